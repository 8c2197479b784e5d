/*
 * Marker subtype of the input registry that adds no methods of its own.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

public interface IInputServerSequenceRegistry extends IInputSequenceRegistry {
}

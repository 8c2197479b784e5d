/*
 * Combines the generic duplex sequence with this package's setters for sequence state and length.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.wsrm.sequence.DuplexSequence;

public interface IDuplexSequence extends DuplexSequence, ISequence {
}

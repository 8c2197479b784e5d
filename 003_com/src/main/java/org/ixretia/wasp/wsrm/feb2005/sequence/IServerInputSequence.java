/*
 * Input sequence type that also exposes the server-side id and message id getters.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

public interface IServerInputSequence extends IInputSequence, IServerSequence {

}

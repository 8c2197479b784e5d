/*
 * Duplex sequence type that also exposes the server-side id and message id getters.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

import org.ixretia.wasp.wsrm.sequence.DuplexSequence;

public interface IServerDuplexSequence extends IServerSequence, DuplexSequence {
}

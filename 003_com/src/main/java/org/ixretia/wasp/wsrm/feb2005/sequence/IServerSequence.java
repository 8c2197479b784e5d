/*
 * Read-only view of a server sequence's id and its input and output message ids.
 */
package org.ixretia.wasp.wsrm.feb2005.sequence;

public interface IServerSequence {

    String getID();

    String getInputMessageId();

    String getOutputMessageId();
}

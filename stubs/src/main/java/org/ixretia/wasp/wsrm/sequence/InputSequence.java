// Stand-in for the host server runtime: the incoming WS-ReliableMessaging sequence of the
// current message, kept in the call context data under "sequence.input" (no members are used).
package org.ixretia.wasp.wsrm.sequence;

public interface InputSequence {
}

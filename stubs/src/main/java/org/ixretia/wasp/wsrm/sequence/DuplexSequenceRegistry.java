// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: the duplex sequences of the clients.
package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.ServiceClient;

public interface DuplexSequenceRegistry {
    DuplexSequence createSequence(ServiceClient client) throws SequenceException;

    DuplexSequence createSequence(String id, ServiceClient client) throws SequenceException;

    DuplexSequence createSequence(String prefix, ServiceClient client, boolean generateSuffix) throws SequenceException;

    DuplexSequence getSequence(String id) throws SequenceException;

    DuplexSequence loadSequence(String id, ServiceClient client) throws SequenceException;

    DuplexSequence[] getSequences(String prefix) throws SequenceException;

    DuplexSequence[] loadSequences(String prefix, ServiceClient client) throws SequenceException;

    DuplexSequence[] getSequences() throws SequenceException;

    DuplexSequence[] loadSequences(ServiceClient client) throws SequenceException;
}

// Stand-in for the host server runtime's WS-ReliableMessaging sequence API: the outgoing sequences of the clients.
package org.ixretia.wasp.wsrm.sequence;

import org.ixretia.wasp.webservice.ServiceClient;

public interface OutputSequenceRegistry {
    OutputSequence createSequence(ServiceClient client) throws SequenceException;

    OutputSequence createSequence(String id, ServiceClient client) throws SequenceException;

    OutputSequence createSequence(String prefix, ServiceClient client, boolean generateSuffix) throws SequenceException;

    OutputSequence getSequence(String id) throws SequenceException;

    OutputSequence loadSequence(String id, ServiceClient client) throws SequenceException;

    OutputSequence[] getSequences(String prefix) throws SequenceException;

    OutputSequence[] loadSequences(String prefix, ServiceClient client) throws SequenceException;

    OutputSequence[] getSequences() throws SequenceException;

    OutputSequence[] loadSequences(ServiceClient client) throws SequenceException;
}

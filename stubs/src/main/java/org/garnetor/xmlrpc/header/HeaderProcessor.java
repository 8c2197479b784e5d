// Stand-in for the host's SOAP header pipeline: a processor of the headers of requests,
// responses and faults.
package org.garnetor.xmlrpc.header;

import org.garnetor.xmlrpc.Message;

public interface HeaderProcessor {
    void processInput(Message message) throws HeaderProcessingException;
    void processOutput(Message message) throws HeaderProcessingException;
    void processInputFault(Message message) throws HeaderProcessingException;
    void processOutputFault(Message message) throws HeaderProcessingException;
}

// Stand-in for the host's SOAP header pipeline: a header that cannot be processed (the call
// fails with a fault).
package org.garnetor.xmlrpc.header;

public class HeaderProcessingException extends Exception {
    public HeaderProcessingException(String message) {
        super(message);
    }
}

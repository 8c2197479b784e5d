// Stand-in for the host web-service runtime: a remote service could not be looked up.
package org.garnetor.webservice.client;

public class WebServiceLookupException extends Exception {
    public WebServiceLookupException(String message, Throwable cause) {
        super(message, cause);
    }
}

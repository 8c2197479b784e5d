// Stand-in for the host server runtime: a service could not be looked up.
package org.ixretia.wasp.webservice;

public class LookupException extends Exception {
    public LookupException(String message) {
        super(message);
    }

    public LookupException(String message, Throwable cause) {
        super(message, cause);
    }
}

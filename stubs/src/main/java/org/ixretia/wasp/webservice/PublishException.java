// Stand-in for the host server runtime: an endpoint could not be published.
package org.ixretia.wasp.webservice;

public class PublishException extends Exception {
    public PublishException(String message) {
        super(message);
    }

    public PublishException(Throwable cause) {
        super(cause);
    }

    public PublishException(String message, Throwable cause) {
        super(message, cause);
    }
}

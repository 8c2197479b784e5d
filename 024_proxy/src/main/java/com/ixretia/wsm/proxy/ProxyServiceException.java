package com.ixretia.wsm.proxy;

import org.garnetor.util.WrappedException;

/**
 * Generic exception class raised when operations on {@link ProxyService} fail.
 */
public class ProxyServiceException extends WrappedException {


    /**
     * Standard exception explaining something.
     */
    public ProxyServiceException(String exception) {
        // Only a message is kept; there is no underlying cause to report.
        super(exception);
    }

    /**
     * Standard exception explaining something with possibly an underlying
     * exception that caused this problem to happen.
     */
    public ProxyServiceException(String exception, Throwable wrap) {
        // The cause is handed to WrappedException, so callers can still reach the original
        // failure.
        super(exception, wrap);
    }

    /**
     * Proxy generic service exception that only wraps some exception.
     */
    public ProxyServiceException(Throwable wrap) {
        super(wrap);
    }

}

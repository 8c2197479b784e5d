package org.ixretia.wasp.admin;

/** Error reported by the administration services. */
public class AdminServiceException extends Exception {
    public AdminServiceException(String message) {
        super(message);
    }

    public AdminServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}

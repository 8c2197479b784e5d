// Stand-in for the installer framework (com.ixretia.ifwk): an error of the installer engine.
package com.ixretia.ifwk;

public class IfwkException extends Exception {
    public IfwkException(String message) {
        super(message);
    }

    public IfwkException(String message, Throwable cause) {
        super(message, cause);
    }
}

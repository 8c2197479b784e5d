/*
 * Checked exception that carries only a message and no cause.
 */
package com.ixretia.wsm.host.structures;

public class ManagedServerException extends Exception {
    public ManagedServerException(String message) {
        super(message);
    }
}

package org.ixretia.wasp.admin.preferences;

import org.ixretia.wasp.admin.AdminServiceException;

/** Server preferences could not be read or written. */
public class PreferencesException extends AdminServiceException {
    public PreferencesException(String message) {
        super(message);
    }

    public PreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the web console framework: a page element could not be set up.
package com.ixretia.web.webbean;

import com.ixretia.web.WebException;

public class InitializationException extends WebException {
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}

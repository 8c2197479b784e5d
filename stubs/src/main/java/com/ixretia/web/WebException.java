// Stand-in for the web console framework: an error while a console page is built.
package com.ixretia.web;

public class WebException extends Exception {
    public WebException(String message) {
        super(message);
    }

    public WebException(String message, Throwable cause) {
        super(message, cause);
    }
}

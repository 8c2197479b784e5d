// Stand-in for the host runtime's checked exception that wraps another one.
package org.garnetor.util;

public class WrappedException extends Exception {
    public WrappedException() { super(); }
    public WrappedException(String message) { super(message); }
    public WrappedException(Throwable cause) { super(cause); }
    public WrappedException(String message, Throwable cause) { super(message, cause); }
}

// Stand-in for the host runtime's unchecked exception that wraps another one.
package org.garnetor.util;

public class RuntimeWrappedException extends RuntimeException {
    public RuntimeWrappedException(String message) { super(message); }
    public RuntimeWrappedException(Throwable cause) { super(cause); }
    public RuntimeWrappedException(String message, Throwable cause) { super(message, cause); }
}

// Stand-in for the host security runtime's unchecked wrapper of another exception.
package org.garnetor.security.util;

public class RuntimeWrappedException extends org.garnetor.util.RuntimeWrappedException {
    public RuntimeWrappedException(String message) { super(message); }
    public RuntimeWrappedException(Throwable cause) { super(cause); }
    public RuntimeWrappedException(String message, Throwable cause) { super(message, cause); }

    public Throwable getException() {
        return getCause();
    }
}

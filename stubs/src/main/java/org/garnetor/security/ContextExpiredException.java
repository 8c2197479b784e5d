// Stand-in for the host security API: a security context expired or is not available.
package org.garnetor.security;

public class ContextExpiredException extends RuntimeException {
    public ContextExpiredException(String message) { super(message); }
}

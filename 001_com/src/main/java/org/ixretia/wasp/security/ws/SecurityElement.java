package org.ixretia.wasp.security.ws;

/**
 * A header element (signature, encrypted data) that uses a security token for its keys.
 */
public abstract class SecurityElement extends ReferrableElement {

    private final SecurityToken token;

    protected SecurityElement(SecurityToken token) {
        this.token = token;
    }

    public SecurityToken getToken() {
        return token;
    }
}

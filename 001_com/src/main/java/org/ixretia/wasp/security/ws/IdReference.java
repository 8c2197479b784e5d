package org.ixretia.wasp.security.ws;

/**
 * An encryption target given by the wsu:Id of the element to encrypt.
 */
public class IdReference extends Reference {

    public IdReference(String id) {
        super(id);
    }
}

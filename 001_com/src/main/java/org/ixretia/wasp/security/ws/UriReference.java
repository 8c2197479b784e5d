package org.ixretia.wasp.security.ws;

/**
 * A signature reference given by URI, for example "#id" for an element with that wsu:Id.
 */
public class UriReference extends Reference {

    public UriReference(String uri) {
        super(uri);
    }
}

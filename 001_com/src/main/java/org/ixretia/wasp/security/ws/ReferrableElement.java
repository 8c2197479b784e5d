package org.ixretia.wasp.security.ws;

/**
 * An element of the wsse:Security header that others can refer to by its wsu:Id.
 */
public abstract class ReferrableElement {

    private String id;

    protected String getId() {
        return id;
    }

    /** Returns the id, first generating a unique one if none is set. */
    protected String getIdForced() {
        if (id == null) {
            id = "Id-" + java.util.UUID.randomUUID();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

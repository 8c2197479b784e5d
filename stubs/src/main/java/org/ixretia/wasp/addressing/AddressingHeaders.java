// Stand-in for the host server runtime: the WS-Addressing headers of a message, kept in the call
// data as "addressing.input" (of the received message) and "addressing.output" (of the one to
// send).
package org.ixretia.wasp.addressing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AddressingHeaders implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /** The kind of a RelatesTo header. */
    public static final class Relationship implements Serializable {
        private static final long serialVersionUID = 1L;
        public static final Relationship RESPONSE = new Relationship("wsa:Reply");
        private final String name;

        private Relationship(String name) {
            this.name = name;
        }

        public boolean equals(Object o) {
            return o instanceof Relationship && ((Relationship) o).name.equals(name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    public String messageID;
    public EndpointReference to;
    public EndpointReference from;
    public EndpointReference replyTo;
    public EndpointReference faultTo;
    public String action;
    private HashMap relatesTo = new HashMap();

    public AddressingHeaders() {
    }

    public AddressingHeaders(EndpointReference to) {
        this.to = to;
    }

    public static String generateUniqueMessageID() {
        return "uuid:" + java.util.UUID.randomUUID();
    }

    /** The id this message relates to in that way (null: a reply). */
    public String getRelatedMessageID(Relationship relationship) {
        return (String) relatesTo.get(relationship == null ? Relationship.RESPONSE : relationship);
    }

    public void setRelatedMessageID(String id, Relationship relationship) {
        relatesTo.put(relationship == null ? Relationship.RESPONSE : relationship, id);
    }

    /** The RelatesTo headers: relationship to id. */
    public Map getRelatedMessageIDs() {
        return relatesTo;
    }

    public Object clone() {
        try {
            AddressingHeaders c = (AddressingHeaders) super.clone();
            c.relatesTo = new HashMap(relatesTo);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

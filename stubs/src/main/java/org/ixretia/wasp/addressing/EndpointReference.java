// Stand-in for the host runtime's WS-Addressing endpoint reference: the address a message is
// sent to or answered at.
package org.ixretia.wasp.addressing;

import java.io.Serializable;

public class EndpointReference implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String address;

    public EndpointReference() {
    }

    public EndpointReference(String address) {
        this.address = address;
    }

    /** The WS-Addressing namespace the server writes. */
    static final String ADDRESSING_URI = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    /** The address of an anonymous endpoint (the open connection). */
    public static final String ANONYMOUS = ADDRESSING_URI + "/role/anonymous";

    /** The endpoint of the client's service. */
    public EndpointReference(org.ixretia.wasp.webservice.ServiceClient client) {
        this.address = client.getServiceURL();
    }

    /** The WS-Addressing namespace in use. */
    public static String computeAddressingURI() {
        return ADDRESSING_URI;
    }

    /** Whether the address is absent or an anonymous one (of any WS-Addressing version). */
    public boolean isAnonymous() {
        return address == null || address.endsWith("/role/anonymous") || address.equals("http://www.w3.org/2005/08/addressing/anonymous");
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof EndpointReference && java.util.Objects.equals(address, ((EndpointReference) o).address);
    }

    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    public String toString() {
        return "EndpointReference(" + address + ")";
    }
}

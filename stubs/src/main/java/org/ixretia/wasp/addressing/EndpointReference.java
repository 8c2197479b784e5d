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

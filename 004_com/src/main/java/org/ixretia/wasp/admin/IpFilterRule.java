/*
 * One allow-or-deny rule of an endpoint's IP filter, held as public address, netmask and allow
 * fields.
 */
package org.ixretia.wasp.admin;

import java.io.Serializable;

/** One rule of an endpoint's IP filter. */
public class IpFilterRule implements Serializable {
    public String address;
    public String netmask;
    public boolean allow;

    public IpFilterRule() {
    }

    public IpFilterRule(String address, String netmask, boolean allow) {
        this.address = address;
        this.netmask = netmask;
        this.allow = allow;
    }
}

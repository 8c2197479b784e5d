package org.ixretia.wasp.admin;

import java.io.Serializable;

/** The IP filter of an endpoint: the default decision and the rules. */
public class IpFilterInfo implements Serializable {
    public boolean allowedByDefault;
    public IpFilterRule[] rules;

    public IpFilterInfo() {
    }

    public IpFilterInfo(boolean allowedByDefault, IpFilterRule[] rules) {
        this.allowedByDefault = allowedByDefault;
        this.rules = rules;
    }
}

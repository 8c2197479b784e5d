package org.ixretia.wasp.admin.old;

import java.io.Serializable;

/** A service as the 3.0 admin service describes it (state: 0 disabled, 1 offline, 2 enabled, 3 active). */
public class ServiceInfo implements Serializable {
    public String name;
    public int state;
    public boolean hasWSDL;
    public ServiceBinding[] bindings;

    /** One endpoint of the service and whether debugging is on there. */
    public static class ServiceBinding implements Serializable {
        public String endpoint;
        public boolean debug;
    }
}

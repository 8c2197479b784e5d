package org.ixretia.security.perm;

/** Monitoring of an endpoint: 1 switch on, 2 switch off, 4 read, 8 reset. */
public class WSMonitoringPermission extends WSMaskPermission {
    public WSMonitoringPermission(String name, int mask) {
        super(name, mask);
    }
}

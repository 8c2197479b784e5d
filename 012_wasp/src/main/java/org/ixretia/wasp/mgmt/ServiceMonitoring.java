package org.ixretia.wasp.mgmt;

/** Service monitoring of the management API (the same operations as the 4.x API). */
public interface ServiceMonitoring extends org.ixretia.wasp.admin.ServiceMonitoring {
}

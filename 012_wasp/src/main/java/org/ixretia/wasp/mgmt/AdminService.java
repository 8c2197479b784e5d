package org.ixretia.wasp.mgmt;

/** The management admin service, published at /mgmt/AdminService. */
public interface AdminService extends ServiceAdministration, ServiceMonitoring, ServiceSecurity, ServerPreferences {
}

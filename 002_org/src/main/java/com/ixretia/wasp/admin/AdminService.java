package com.ixretia.wasp.admin;

import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.ServiceAdministration;
import org.ixretia.wasp.admin.ServiceMonitoring;
import org.ixretia.wasp.admin.ServiceSecurity;

/** The 4.x admin service: the union of the org.ixretia.wasp.admin interfaces. */
public interface AdminService extends ServiceSecurity, ServiceAdministration, ServiceMonitoring, ServerPreferences {
}

/*
 * Starts a server from admin4-server.xml under a permission-checking security SPI and publishes a
 * plain Hello service in the 3.0 admin namespace. The tests then drive that service through three
 * admin fronts: the 4.x AdminService with typed server preferences, the 4.0 service converted to
 * the current API, and the 3.0 ServiceAdminService. Security.granted is shared static state. start
 * grants everything, and any test that narrows it restores it in a finally block so later tests
 * are not refused. Each preference write is checked against the live configuration through
 * Configurator.
 */
package com.ixretia.wasp.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.admin.bc.AdminServiceConvertor;
import com.ixretia.wasp.admin.bc.ConfigurationHelper;
import com.ixretia.wasp.admin.bc.preference.WASP40General_Iface;
import com.ixretia.wasp.admin.old.ServiceAdminService;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.admin.preferences.dispatch.general.GeneralPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.security.SecurityPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.dispatch.transport.TransportPrefsDispatcher;
import com.ixretia.wasp.admin.preferences.general.GeneralPrefs;
import com.ixretia.wasp.admin.preferences.security.SecurityPrefs;
import com.ixretia.wasp.admin.preferences.transport.HttpPrefs;
import com.ixretia.wasp.admin.preferences.transport.TransportPrefs;
import com.ixretia.wasp.webservice.ServiceEndpointImpl;
import com.ixretia.wasp.webservice.ServiceInstanceImpl;
import java.security.AccessControlException;
import java.security.AllPermission;
import java.security.Permission;
import java.security.Permissions;
import java.util.Collections;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.ServerPreferences;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.old.ServiceInfo;
import org.ixretia.wasp.admin.preferences.TaggedList;
import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValue;
import org.ixretia.wasp.webservice.Registry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The 4.x admin service and its server preferences, and the 3.0 admin service, on a running server. */
class AdminService4Test {
    /** Grants the permissions the test grants. */
    static class Security extends WaspSecurity.SPI {
        /**
         * Static so that tests can swap the granted set at run time. The SPI consults whatever set
         * it holds when each check happens.
         */
        static Permissions granted = new Permissions();

        public void checkPermission(Permission p) {
            // Any permission that the granted set does not imply is refused with
            // AccessControlException, so an empty set refuses everything.
            if (!granted.implies(p))
                throw new AccessControlException("Access denied " + p, p);
        }
    }

    /** A service of the 3.0 namespace. */
    public static class Old {
        public String hello() {
            return "hello";
        }
    }

    /**
     * Returns the implementation object behind a published endpoint path, so tests can cast it to
     * its class and call it directly.
     */
    static Object service(String path) throws Exception {
        return Registry.getServiceEndpoint(path).getServiceInstance().getImplementationObject();
    }

    /**
     * Builds the request envelope that the preferences calls take. The type names which
     * preferences are meant, for example ixretia.general. prefs holds the values to set; a read
     * passes null and sends only the type.
     */
    static TaggedStructure request(String type, TaggedStructure prefs) {
        TaggedStructure what = new TaggedStructure();
        what.writeValue(ServerPreferences.tvPREFERENCES_TYPE, type);
        if (prefs != null)
            what.writeValue(ServerPreferences.tvPREFERENCES, prefs);
        return what;
    }

    @BeforeAll
    static void start() throws Exception {
        // A fresh set holding AllPermission, so every check passes until a test narrows it.
        Security.granted = new Permissions();
        Security.granted.add(new AllPermission());
        WaspSecurity.init(new Security());
        Wasp.init(Collections.singletonMap("wasp.config", "admin4-server.xml"));
        // The Hello instance is named in the 3.0 target namespace. The tests later address it by
        // that namespace and the local name Hello.
        Registry.publish(new ServiceEndpointImpl("/old/Hello",
                new ServiceInstanceImpl("{" + ServiceAdminService.WASP30_TARGET_NAMESPACE + "}Hello", new Old())));
    }

    @AfterAll
    static void stop() {
        // Shuts the server down, then clears the security SPI by passing null.
        Wasp.destroy();
        WaspSecurity.init(null);
    }

    @Test
    void forwardsAdministrationAndReadsAndWritesPreferencesByType() throws Exception {
        AdminService admin = (AdminService) service("/admin/AdminService");
        ServiceInstance hello = new ServiceInstance("", ServiceAdminService.WASP30_TARGET_NAMESPACE, "Hello");
        // the 4.x state of an active instance is 3
        assertEquals(3, admin.getServiceInstance(hello).state);
        assertEquals("6.5.4", admin.getServerVersion().version);

        // The general values sit one level down. The GeneralPrefs structure goes under tvGENERAL,
        // inside the structure that is sent as the preferences.
        TaggedStructure set = new TaggedStructure();
        set.writeValue(GeneralPrefsDispatcher.tvGENERAL, new GeneralPrefs(900).toTaggedStructure(new TaggedStructure()));
        admin.setServerPreferences(request("ixretia.general", set));
        // A TTL of 900 lands as the string attribute "900" on the config element of the main
        // registry, which shows the write reached the live configuration.
        assertEquals("900", Configurator.getConfigurable("registry", "main").getConfigElement().getAttribute("defaultServiceTTL"));
        TaggedStructure general = admin.getServerPreferences(request("ixretia.general", null));
        // Reading unwraps the same two levels, first tvPREFERENCES from the reply and then
        // tvGENERAL, before GeneralPrefs decodes the result.
        TaggedStructure prefs = (TaggedStructure) general.readValue(ServerPreferences.tvPREFERENCES);
        GeneralPrefs gp = new GeneralPrefs((TaggedStructure) prefs.readValue(GeneralPrefsDispatcher.tvGENERAL));
        assertEquals(900, gp.getDefaultServiceTTL());

        TaggedStructure security = (TaggedStructure) admin.getServerPreferences(request("ixretia.security", null))
                .readValue(ServerPreferences.tvPREFERENCES);
        SecurityPrefs sp = new SecurityPrefs((TaggedStructure) security.readValue(SecurityPrefsDispatcher.tvSECURITY));
        assertEquals("HttpBasic", sp.getInitiatingSecurityProvider());
        // The configured security group has HttpBasic as its initiating provider and two providers
        // in all.
        assertEquals(2, sp.getSecurityProviders().length);

        TaggedStructure transport = (TaggedStructure) admin.getServerPreferences(request("ixretia.transport", null))
                .readValue(ServerPreferences.tvPREFERENCES);
        // Transport preferences come back as a list of tagged values, each holding one transport
        // structure under tvTRANSPORT. Here the first entry is the HTTP client, with a default
        // timeout of 30.
        TaggedList transports = (TaggedList) transport.readValue(TransportPrefsDispatcher.tvTRANSPORTS);
        TaggedStructure http = (TaggedStructure) ((TaggedValue) transports.getList().get(0)).getValue(TransportPrefsDispatcher.tvTRANSPORT);
        HttpPrefs hp = new HttpPrefs(http);
        assertEquals("TransportHTTPClient", hp.getName());
        assertEquals(Integer.valueOf(30), hp.getDefaultTimeout());

        // With no permissions granted, the same read must be refused. The finally block restores
        // AllPermission so that a failing assertion cannot leave the other tests denied.
        Security.granted = new Permissions();
        try {
            assertThrows(AccessControlException.class, () -> admin.getServerPreferences(request("ixretia.general", null)));
        } finally {
            Security.granted.add(new AllPermission());
        }
    }

    @Test
    void fourZeroAdminServiceIsConvertedToTheCurrentApi() throws Exception {
        // Looks up the 4.0 Administration service at a local address, converted from 4.0 to 4.6.
        // The result is used through the current mgmt AdminService interface.
        org.ixretia.wasp.mgmt.AdminService converted = (org.ixretia.wasp.mgmt.AdminService)
                new AdminServiceConvertor().lookup("Administration", "http://localhost:6060", "4.0", "4.6");
        ServiceInstance hello = new ServiceInstance("", ServiceAdminService.WASP30_TARGET_NAMESPACE, "Hello");
        // Through the converted API the same Hello instance reports state 8, where the 4.x service
        // reports 3.
        assertEquals(8, converted.getServiceInstance(hello).state);

        // Preference beans are fetched by name from the converted service, edited, and written
        // back as a whole with setPreferences.
        WASP40General_Iface general = (WASP40General_Iface) PreferencesHelper.getPreferenceBeanByName(converted, "WASP40General");
        general.setDefaultServiceTTL(700);
        PreferencesHelper.setPreferences(converted, general);
        // The write is checked twice: once on the live config element and once through the 4.x
        // general preferences that ConfigurationHelper reads.
        assertEquals("700", Configurator.getConfigurable("registry", "main").getConfigElement().getAttribute("defaultServiceTTL"));
        assertEquals(700, ConfigurationHelper.getGeneralPrefs((AdminService) service("/admin/AdminService")).getDefaultServiceTTL());

        // the whole security group is set from the element that is passed
        com.garnetor.wasp.config.SecurityModuleConfig security = (com.garnetor.wasp.config.SecurityModuleConfig)
                PreferencesHelper.getPreferenceBeanByName(converted, "SecurityPreferences");
        security.setInitiatingSecurityProvider("SSL");
        PreferencesHelper.setPreferences(converted, security);
        SecurityPrefs stored = ConfigurationHelper.getSecurityPrefs((AdminService) service("/admin/AdminService"));
        assertEquals("SSL", stored.getInitiatingSecurityProvider());
        // After the initiating provider is set to SSL, the stored preferences also show SSL as the
        // first accepting provider.
        assertEquals("SSL", stored.getAcceptingSecurityProviders()[0]);
        // Restores HttpBasic so that the shared server keeps the security preferences the other
        // test expects, whatever order the tests run in.
        security.setInitiatingSecurityProvider("HttpBasic");
        PreferencesHelper.setPreferences(converted, security);
    }

    @Test
    void compatibleServiceAdministrationWorksByServiceName() throws Exception {
        // The 3.0 admin service addresses services by plain service name, not by namespace and
        // instance.
        ServiceAdminService old = (ServiceAdminService) service("/admin/ServiceAdmin");
        ServiceInfo[] services = old.getServices();
        // Exactly one service is listed, the Hello published in start, in state 3 with the
        // endpoint /old/Hello.
        assertEquals(1, services.length);
        assertEquals("Hello", services[0].name);
        assertEquals(3, services[0].state);
        assertEquals("/old/Hello", services[0].bindings[0].endpoint);
        // Disabling sets the state to 0 and enabling brings it back to 3, so the service is left
        // as it was found.
        old.disableService("Hello");
        assertEquals(0, old.getServiceState("Hello"));
        old.enableService("Hello");
        assertEquals(3, old.getServiceState("Hello"));
    }
}

/*
 * Starts one server for all tests with a custom security provider, then drives the management
 * admin service object and checks its effect by posting SOAP echo calls through the server's
 * handler. Security decides each check from the static granted set, which grantAll refills before
 * every test and callerWithoutPermissionIsRefused narrows. Request stands in for a transport
 * connection, recording the status code and the response bytes so a test can read them after the
 * handler returns. Endpoint settings made through the admin service land in the endpoint context's
 * data map, so tests can read them back from the registry.
 */
package com.ixretia.wasp.mgmt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.Permissions;
import java.util.Arrays;
import java.util.Collections;
import javax.security.auth.Subject;
import org.garnetor.config.Configurator;
import org.garnetor.security.Credentials;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.RawInputMessage;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.security.perm.WSBManagePermission;
import org.ixretia.security.perm.WSConfigPermission;
import org.ixretia.security.perm.WSMonitoringPermission;
import org.ixretia.security.perm.WSSecurityMechsPermission;
import org.ixretia.security.perm.WSStatePermission;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The management admin service (/mgmt/AdminService) on a running server. */
public class AdminServiceTest {
    /** The demo service. */
    public static class Echo {
        /**
         * Returns the text unchanged, so two calls with the same text give responses of the same
         * size.
         */
        public String echo(String text) {
            return text;
        }
    }

    /** The security of the server: grants what the test grants, keeps endpoint settings in the endpoint's context. */
    public static class Security extends WaspSecurity.SPI {
        /**
         * Static and shared by every check the server makes; a test that replaces it affects all
         * later checks until grantAll runs again.
         */
        public static Permissions granted = new Permissions();

        public void checkPermission(Permission p) {
            // A permission that no granted entry implies fails with AccessControlException, which
            // callerWithoutPermissionIsRefused expects to reach the caller.
            if (!granted.implies(p))
                throw new AccessControlException("Access denied " + p, p);
        }

        public void setAuthorizationRequired(ServiceEndpointContext c, boolean required) {
            c.getContextData().put("authorization", Boolean.valueOf(required));
        }

        public boolean isAuthorizationRequired(ServiceEndpointContext c) {
            // A context whose "authorization" entry was never set reads as false, because
            // Boolean.TRUE.equals(null) is false.
            return Boolean.TRUE.equals(c.getContextData().get("authorization"));
        }

        public void setAcceptingProviders(ServiceEndpointContext c, String[] names) {
            c.getContextData().put("accepting", names);
        }

        public String[] getAcceptingProviders(ServiceEndpointContext c) {
            // Returns the array exactly as stored, or null when setAcceptingProviders was never
            // called for this context.
            return (String[]) c.getContextData().get("accepting");
        }

        /**
         * Does nothing, since credentials are held per endpoint in context data rather than here.
         */
        public void resetCredentials() {
        }

        /**
         * Accepts any password; the credentials carry the user as name, the mechanism as provider
         * name and a new empty Subject on every call.
         */
        public Credentials acquireServerCredentials(final String user, String password, final String mechanism) {
            return new Credentials() {
                public String getName() { return user; }
                public String getProviderName() { return mechanism; }
                public Subject getSubject() { return new Subject(); }
            };
        }

        public void setCredentials(ServiceEndpointContext c, Credentials[] credentials) {
            // listsControlsAndSecuresServices reads this entry back to check that the associated
            // identity reached the provider.
            c.getContextData().put("credentials", credentials);
        }
    }

    /** A request as a server transport hands it over. */
    static class Request implements ServerConnection {
        final URI uri;
        InputMessage in;
        OutputMessage out;
        /**
         * Collects every byte the server writes, so a test can compare sizes or search the text.
         */
        final ByteArrayOutputStream response = new ByteArrayOutputStream();
        /**
         * Stays 200 unless the server calls setStatusCode, so a request answered without an
         * explicit status reads as success.
         */
        int status = 200;

        Request(String path, String body) throws Exception {
            uri = new Endpoint("http://localhost:6060" + path);
            in = new RawInputMessage(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            // Overrides setStatusCode to store the code in status, where tests read it after
            // handlePost.
            out = new RawOutputMessage(response) {
                public void setStatusCode(int code) {
                    status = code;
                }
            };
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        /**
         * Fixed loopback address, which the deny rule in
         * ipFilterRulesAndInterceptorChainAreControlled matches.
         */
        public String getClientAddress() { return "127.0.0.1"; }
        public TransportMethod getMethod() { return TransportMethod.POST; }
    }

    /**
     * The two empty leading fields plus the path identify the demo instance; ECHO_EP pairs the
     * same path with it as the endpoint the tests control.
     */
    static final ServiceInstance ECHO = new ServiceInstance("", "", "/demo/Echo");
    static final ServiceEndpoint ECHO_EP = new ServiceEndpoint("/demo/Echo", ECHO);

    static AdminService admin() throws Exception {
        // Calls go straight to the implementation object, not over SOAP, yet the provider's
        // permission checks still apply, as callerWithoutPermissionIsRefused shows.
        return (AdminService) Registry.getServiceEndpoint("/mgmt/AdminService").getServiceInstance().getImplementationObject();
    }

    /** Sends a SOAP call of echo to the demo service; the answer's status. */
    static Request echo(String text) throws Exception {
        // The text is placed into the body as is, so tests pass only plain letters; echoLength
        // builds the identical body.
        Request r = new Request("/demo/Echo", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><e:echo xmlns:e=\"urn:e\"><text>" + text + "</text></e:echo></soap:Body></soap:Envelope>");
        // Tests read status and response right after this returns.
        Wasp.getHandler().handlePost(r);
        return r;
    }

    @BeforeAll
    static void start() throws Exception {
        // The provider is installed first, then the server starts from admin-server.xml.
        WaspSecurity.init(new Security());
        Wasp.init(Collections.singletonMap("wasp.config", "admin-server.xml"));
    }

    @AfterAll
    static void stop() {
        // Shuts down in reverse order, clearing the provider after the server is gone.
        Wasp.destroy();
        WaspSecurity.init(null);
    }

    @BeforeEach
    void grantAll() {
        // A fresh set each time keeps one test's narrowed grants from leaking into the next; every
        // entry uses the "*" name with the mask shown.
        Security.granted = new Permissions();
        Security.granted.add(new WSConfigPermission("*", 3));
        Security.granted.add(new WSStatePermission("*", 31));
        Security.granted.add(new WSSecurityMechsPermission("*", 3));
        Security.granted.add(new WSMonitoringPermission("*", 15));
        Security.granted.add(new WSBManagePermission("*", 3));
    }

    @Test
    void listsControlsAndSecuresServices() throws Exception {
        AdminService admin = admin();
        // Relies on ServiceInstanceInfo equality: some listed entry must equal one built from
        // ECHO, 0 and 8.
        assertTrue(Arrays.asList(admin.getServiceInstances()).contains(new ServiceInstanceInfo(ECHO, 0, 8)));
        assertEquals("/demo/Echo", admin.getServiceInstanceEndpoints(ECHO)[0].serviceEndpoint.path);

        // After disabling, the state read with 32 gives 1, a POST gets 503, and the configurable
        // records disabled="true".
        admin.disableServiceInstance(ECHO);
        assertEquals(1, admin.serviceInstanceStateControl(ECHO, 32));
        assertEquals(503, echo("hi").status);
        assertEquals("true", Configurator.getConfigurable("ServiceInstance", "{}/demo/Echo").getConfigElement().getAttribute("disabled"));
        // Enabling makes calls succeed again; stopping then reads 1 like disabling, and starting
        // reads 8, the value listed at the start.
        admin.enableServiceInstance(ECHO);
        assertEquals(200, echo("hi").status);
        admin.stopServiceInstance(ECHO);
        assertEquals(1, admin.serviceInstanceStateControl(ECHO, 32));
        admin.startServiceInstance(ECHO);
        assertEquals(8, admin.serviceInstanceStateControl(ECHO, 32));

        // The returned association hides the password (null) while the credentials still reach the
        // provider through setCredentials.
        admin.setAuthorizationRequired(ECHO_EP, true);
        assertTrue(admin.isAuthorizationRequired(ECHO_EP));
        admin.addIdentityAssociation(ECHO_EP, new IdentityAssociationImpl("HttpBasic", "joe", "secret".getBytes(StandardCharsets.UTF_8)));
        IdentityAssociationImpl[] ias = admin.getIdentityAssociations(ECHO_EP);
        assertEquals("joe", ias[0].identityName);
        assertNull(ias[0].password);
        Credentials[] creds = (Credentials[]) Registry.getServiceEndpoint("/demo/Echo").getContext().getContextData().get("credentials");
        assertEquals("joe", creds[0].getName());
        // The accepted list reads back in the order given; a list naming "SPKM" is refused with
        // AdminServiceException.
        admin.setAcceptingSecurityProviders(ECHO_EP, new String[] {"SSL", "HttpBasic"});
        assertArrayEquals(new String[] {"SSL", "HttpBasic"}, admin.getAcceptingSecurityProviders(ECHO_EP));
        assertThrows(AdminServiceException.class,
                () -> admin.setAcceptingSecurityProviders(ECHO_EP, new String[] {"HttpBasic", "SPKM"}));

        // After the call with 4, the call with 32 reports false and the binding's
        // polymorphismEnabled attribute is "false".
        admin.polymorphismControl(ECHO_EP, 4);
        assertFalse(admin.polymorphismControl(ECHO_EP, 32));
        assertEquals("false", Configurator.getConfigurable("ServiceBinding", "/demo/Echo").getConfigElement().getAttribute("polymorphismEnabled"));
        assertEquals("6.5.4", admin.getServerVersion().version);
    }

    @Test
    void monitoringInterceptorsMeasureRequestsAndSizeLimitRefuses() throws Exception {
        AdminService admin = admin();
        // With both interceptors added by 128, the two identical calls give two hits; the inbound
        // total is twice the request length and the outbound total twice the first response size.
        admin.performanceControl(ECHO_EP, 128);
        admin.dataThroughputControl(ECHO_EP, 128);
        Request first = echo("hello");
        echo("hello");
        assertEquals(2, admin.performanceControl(ECHO_EP, 32).hits);
        ServiceEndpointThroughputLog log = admin.dataThroughputControl(ECHO_EP, 32);
        assertEquals(2, log.hits);
        // echoLength counts characters, which equals the UTF-8 byte count only because the body is
        // ASCII.
        assertEquals(2L * echoLength("hello"), log.totalInBytes);
        assertEquals(2L * first.response.size(), log.totalOutBytes);
        // Calling both controls with 1024 leaves the endpoint with no interceptors, so later tests
        // start clean.
        admin.performanceControl(ECHO_EP, 1024);
        admin.dataThroughputControl(ECHO_EP, 1024);
        assertEquals(0, Registry.getServiceEndpoint("/demo/Echo").getInterceptors().size());

        // The call returns the limit 200; "short" passes, but 200 "x" characters alone make the
        // body exceed 200 bytes, so it gets 400 with "Message too large".
        assertEquals(200, admin.messageSizeInterceptorControl(ECHO_EP, 128, 200));
        assertEquals(200, echo("short").status);
        Request tooLong = echo("x".repeat(200));
        assertEquals(400, tooLong.status);
        assertTrue(tooLong.response.toString("UTF-8").contains("Message too large"));
        // With 1024 the control returns -1 and the same long request passes again.
        assertEquals(-1, admin.messageSizeInterceptorControl(ECHO_EP, 1024, 0));
        assertEquals(200, echo("x".repeat(200)).status);
    }

    @Test
    void ipFilterRulesAndInterceptorChainAreControlled() throws Exception {
        AdminService admin = admin();
        // Matches the fixed loopback client address with a full mask and denies it, so the echo
        // call gets 403.
        IpFilterRule deny = new IpFilterRule("127.0.0.1", "255.255.255.255", false);
        admin.ipFilterInterceptorControl(ECHO_EP, 128, true, new IpFilterRule[] {deny});
        assertEquals(403, echo("hi").status);
        // Reading with 32 shows the stored rule, and the chain read with 32 starts with the IP
        // filter interceptor.
        IpFilterInfo info = admin.ipFilterInterceptorControl(ECHO_EP, 32, true, null);
        assertEquals("127.0.0.1", info.rules[0].address);
        InterceptorInfo[] chain = admin.interceptorControl(ECHO_EP, 32, null);
        assertEquals("com.garnetor.wasp.interceptor.IPFilterInterceptor", chain[0].name);

        // The same rule with 131072 leaves zero rules and calls succeed; 1024 then removes the
        // interceptor, leaving an empty chain.
        admin.ipFilterInterceptorControl(ECHO_EP, 131072, true, new IpFilterRule[] {deny});
        assertEquals(0, admin.ipFilterInterceptorControl(ECHO_EP, 32, true, null).rules.length);
        assertEquals(200, echo("hi").status);
        admin.ipFilterInterceptorControl(ECHO_EP, 1024, true, null);
        assertEquals(0, admin.interceptorControl(ECHO_EP, 32, null).length);
    }

    @Test
    void getAndPostBindingsKeepTheirOwnStoredChains() throws Exception {
        AdminService admin = admin();
        // Same path as ECHO_EP but bound to GET, so its settings go to a separate binding.
        ServiceEndpoint get = new ServiceEndpoint("/demo/Echo", ECHO);
        get.transportMethod = ServiceEndpoint.GET;
        // Adds the size checker on POST, calls interceptorControl with 16384, removes the checker,
        // then adds an IP filter on the GET binding.
        admin.messageSizeInterceptorControl(ECHO_EP, 128, 500);
        admin.interceptorControl(ECHO_EP, 16384, null);
        admin.messageSizeInterceptorControl(ECHO_EP, 1024, 0);
        admin.ipFilterInterceptorControl(get, 128, true, null);
        try {
            // Finds the stored chain named by the POST binding's transportInterceptors attribute
            // and expects its first entry to still be the size checker despite the later GET
            // change; kept stays null, failing the check, when no stored chain has that name.
            String postChain = Configurator.getConfigurable("ServiceBinding", "/demo/Echo").getConfigElement().getAttribute("transportInterceptors");
            com.garnetor.wasp.config.InterceptorChainConfig[] chains = ((com.ixretia.wasp.admin.interceptor.StoreInterceptorChainHelper)
                    Configurator.getConfigurable("config", "main").narrow(com.ixretia.wasp.admin.interceptor.StoreInterceptorChainHelper.class)).getInterceptorChain();
            String kept = null;
            for (int i = 0; i < chains.length; i++)
                if (postChain.equals(chains[i].getName()))
                    kept = chains[i].getInterceptors()[0].getInstanceName();
            assertEquals("com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptor", kept);
        } finally {
            // Runs even if the check fails: removes the GET filter with 1024 and repeats the 16384
            // call on the POST binding.
            admin.ipFilterInterceptorControl(get, 1024, true, null);
            admin.interceptorControl(ECHO_EP, 16384, null);
        }
    }

    static int echoLength(String text) {
        // Must build exactly the body echo sends, since the throughput check compares against it.
        return ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><e:echo xmlns:e=\"urn:e\"><text>" + text + "</text></e:echo></soap:Body></soap:Envelope>").length();
    }

    @Test
    void callerWithoutPermissionIsRefused() throws Exception {
        // Grants state control only for names under "{}/other", so disabling the demo instance is
        // refused.
        Security.granted = new Permissions();
        Security.granted.add(new WSStatePermission("{}/other*", 31));
        assertThrows(AccessControlException.class, () -> admin().disableServiceInstance(ECHO));
        Security.granted.add(new WSStatePermission("{}/demo/*", 4));
        assertEquals(8, admin().serviceInstanceStateControl(ECHO, 32));
        assertThrows(AccessControlException.class, () -> admin().serviceInstanceStateControl(ECHO, 4));
        assertThrows(AccessControlException.class, () -> admin().getServiceEndpoint(ECHO_EP));
    }
}

/*
 * Starts one server for the whole class, with a permission-checking security SPI installed first,
 * then drives the deploy, security-info and ping services through client proxies that lookup
 * resolves against localhost:6060. The package tests build deployable jars in memory with
 * packageJar and upload them as attachments. The security-info test checks answers that come from
 * the SPI's overridden queries. The static Security.granted set is shared by every test and is
 * only ever added to here, so a grant made in one test stays in force for the tests that run after
 * it.
 */
package com.ixretia.wasp.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.wasp.server.PingInterface;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.types.MessageAttachment;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.DeployService;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.security.SecurityProviderInfo;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The deploy, security-info and ping services on a running server. */
class ServicesTest {
    /** The server's security: authentication is supported; an endpoint's providers depend on its method. */
    static class Security extends WaspSecurity.SPI {
        /**
         * Shared by the whole class, and checkPermission consults it on every check; anything
         * added here widens access for all later checks in the same JVM.
         */
        static java.security.Permissions granted = new java.security.Permissions();

        public void checkPermission(java.security.Permission p) {
            // Denial is signalled by an exception, not a return value, so an empty granted set
            // denies every permission that is checked.
            if (!granted.implies(p))
                throw new java.security.AccessControlException("Access denied " + p, p);
        }

        public Map getInstalledSecurityInfo() {
            return Collections.singletonMap("AUTHENTICATION_SUPPORTED", "true");
        }

        public String[] getAnRequirementsForEndpoint(String serverURL, String path, boolean get) {
            // Echoes its inputs so the test can see which path and method reached the SPI: a GET
            // query on /x yields {"/x", "GET"}, and any other query yields POST.
            return new String[] {path, get ? "GET" : "POST"};
        }
    }

    static Object lookup(String path, Class iface) throws Exception {
        // Builds the full URL from the fixed local port and the service path, then resolves a
        // client proxy implementing iface; the caller casts the result.
        return Registry.lookup(ServiceClient.create("http://localhost:6060" + path, iface));
    }

    static byte[] packageJar(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the jar before toByteArray is called, so the archive's central
        // directory is written and the bytes form a complete jar.
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new ZipEntry("WASP-INF/package.xml"));
            // The jar holds only this descriptor, and only the version attribute differs between
            // calls, which is how the redeploy step tells 1.0 from 2.0.
            jar.write(("<package xmlns=\"http://ixretia.com/wasp/package/1.3\" name=\"demo\" targetNamespace=\"urn:demo\""
                    + " version=\"" + version + "\"><service-instance name=\"Echo\" implementation-class=\"demo.Echo\"/>"
                    + "</package>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static MessageAttachment attachment(byte[] data) {
        MessageAttachment a = new MessageAttachment();
        // Each call wraps a fresh stream over the array, so the same bytes can be sent twice, as
        // the duplicate-deploy check does.
        a.setData(new ByteArrayInputStream(data));
        return a;
    }

    @BeforeAll
    static void start() throws Exception {
        // The SPI goes in before Wasp.init, so the server starts with this security in place.
        WaspSecurity.init(new Security());
        Wasp.init(Collections.singletonMap("wasp.config", "services-server.xml"));
    }

    @AfterAll
    static void stop() {
        Wasp.destroy();
        WaspSecurity.init(null);
    }

    @Test
    void deploysListsDownloadsRedeploysAndUndeploysPackages() throws Exception {
        DeployService deploy = (DeployService) lookup("/admin/DeployService", DeployService.class);
        byte[] jar = packageJar("1.0");
        // Uses an empty context and no overwrite; the returned Package identifies the package by
        // context, target namespace and name, as the equality check on the next line shows.
        Package pkg = deploy.deployPackage("", false, attachment(jar));
        assertEquals(new Package("", "urn:demo", "demo"), pkg);
        assertEquals("1.0", deploy.findPackage("urn:demo", "demo", "").version);
        // Deploying the identical jar a second time without overwrite must fail while the first
        // copy is still deployed.
        assertThrows(PackageException.class, () -> deploy.deployPackage("", false, attachment(jar)));

        MessageAttachment download = new MessageAttachment();
        // Fills the supplied attachment with the stored jar, which must come back byte for byte as
        // it was uploaded.
        deploy.getPackage(pkg, download);
        assertArrayEquals(jar, download.getData().readAllBytes());
        MessageAttachment dd = new MessageAttachment();
        // The descriptor is requested in the latest descriptor namespace and must still describe
        // the Echo instance. Asking for the 2.0 namespace is refused with PackageException, even
        // with a null attachment.
        deploy.getPackageDD(pkg, dd, "http://ixretia.com/wasp/package/latest");
        assertTrue(new String(dd.getData().readAllBytes(), StandardCharsets.UTF_8).contains("service-instance name=\"Echo\""));
        assertThrows(PackageException.class, () -> deploy.getPackageDD(pkg, null, "http://ixretia.com/wasp/package/2.0"));

        // Redeploy replaces the 1.0 package in place, so the same Package key now reports version
        // 2.0.
        deploy.redeployPackage("", false, attachment(packageJar("2.0")), false);
        assertEquals("2.0", deploy.getPackage(pkg).version);
        deploy.undeployPackage(pkg, false);
        // After undeploy, the lookup answers null instead of throwing, while a second undeploy of
        // the same key throws.
        assertNull(deploy.getPackage(pkg));
        assertThrows(PackageException.class, () -> deploy.undeployPackage(pkg, false));
    }

    @Test
    void aPackageWhoseServiceCannotBeMadeIsNotDeployed() throws Exception {
        DeployService deploy = (DeployService) lookup("/admin/DeployService", DeployService.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new ZipEntry("WASP-INF/package.xml"));
            // The descriptor binds an endpoint at /demo/gone to an instance whose implementation
            // class this jar does not contain, so making the service fails during deployment.
            jar.write(("<package xmlns=\"http://ixretia.com/wasp/package/1.3\" name=\"broken\" targetNamespace=\"urn:demo\""
                    + " version=\"1.0\"><service-instance name=\"Gone\" implementation-class=\"demo.Gone\"/>"
                    + "<service-endpoint name=\"gone\" path=\"/demo/gone\" service-instance=\"Gone\"/></package>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertThrows(PackageException.class, () -> deploy.deployPackage("", false, attachment(bytes.toByteArray())));
        // The failed deployment leaves nothing behind: the package named broken cannot be found
        // afterwards.
        assertNull(deploy.findPackage("urn:demo", "broken", ""));
    }

    @Test
    void aPackageIsReadUnderAGrantOfItsNamePrefix() throws Exception {
        DeployService deploy = (DeployService) lookup("/admin/DeployService", DeployService.class);
        Package pkg = deploy.deployPackage("", false, attachment(packageJar("1.0")));
        try {
            // Takes the management service's implementation object straight from its registry
            // endpoint, so its getPackage runs in this JVM under the Security SPI rather than over
            // HTTP.
            org.ixretia.wasp.mgmt.AdminService admin = (org.ixretia.wasp.mgmt.AdminService)
                    Registry.getServiceEndpoint("/mgmt/AdminService").getServiceInstance().getImplementationObject();
            // Grants a get permission on the name prefix "{urn:de*", which covers the instance's
            // namespace urn:demo. The grant stays in the shared set for later tests.
            Security.granted.add(new org.ixretia.security.perm.WASPGetPermission("{urn:de*"));
            assertEquals(pkg, admin.getPackage(new ServiceInstance("", "urn:demo", "Echo")));
        } finally {
            // Undeploys in finally so the demo package is not left deployed for the other tests,
            // which deploy the same name and namespace.
            deploy.undeployPackage(pkg, false);
        }
    }

    @Test
    void securityInfoAnswersFromTheSecurityConfiguration() throws Exception {
        SecurityInfoService info = (SecurityInfoService) lookup("/admin/SecurityInfo", SecurityInfoService.class);
        // The provider list comes from the server's security configuration, not from the SPI; the
        // second entry must be the SSL provider.
        SecurityProviderInfo[] providers = info.getSecurityProviders();
        assertEquals(2, providers.length);
        assertEquals("SSL", providers[1].providerName);
        assertEquals("demo.SSLProvider", providers[1].providerClass);
        // An endpoint object with the GET transport method reaches the SPI with get set to true,
        // while the overload that takes only a path answers as POST.
        ServiceEndpoint get = new ServiceEndpoint("/x", null);
        get.transportMethod = ServiceEndpoint.GET;
        assertArrayEquals(new String[] {"/x", "GET"}, info.getAcceptingSPForEndpoint(get));
        assertArrayEquals(new String[] {"/y", "POST"}, info.getAcceptingSPForEndpoint("/y"));
    }

    @Test
    void pingAnswersVersionAndServerInfo() throws Exception {
        // Set before publishing: the ping service reports remote debugging as on, with the port
        // taken from the address value, 8000 here.
        System.setProperty("wasp.debug.remote", "-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=8000");
        try {
            // Unpublishes first so the fresh PingService takes the place of whatever the
            // configuration already published at /ping.
            Wasp.unpublish("/ping");
            Wasp.publish("/ping", new com.garnetor.wasp.server.PingService());
            PingInterface ping = (PingInterface) lookup("/ping", PingInterface.class);
            assertTrue(ping.isAlive());
            assertEquals(org.ixretia.wasp.Version.getVersionDescription(), ping.getVersion());
            assertTrue(ping.getServerInfo().remoteDebug);
            assertEquals(8000, ping.getServerInfo().remoteDebugPort);
            assertTrue(!ping.getServerInfo().adminConsole);
        } finally {
            // Cleared in finally so the debug property does not leak into other tests in the same
            // JVM.
            System.clearProperty("wasp.debug.remote");
        }
    }
}

/*
 * Starts a server with a fresh folder before each test and destroys it after, so no state carries
 * between tests. Helpers compile and jar a one-class package, deploy it through the deploy
 * service, and drive SOAP calls straight into the server's handler without a network. The tests
 * check that an admin preference and a deployed package both survive a restart, and that the
 * service admin sees a package's instance by its descriptor name.
 */
package com.ixretia.wasp.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.admin.old.ServiceAdminService;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.DeployService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A server given a folder keeps its configuration and deployed packages there over a restart. */
class KeptServerTest {
    /**
     * JUnit gives each test a new empty directory; passed as wasp.location, it is where the server
     * keeps its configuration and, through the package repository, its packages under
     * home/packages.
     */
    @TempDir
    Path home;

    @BeforeEach
    void start() throws Exception {
        Map props = new HashMap();
        props.put("wasp.config", "kept-server.xml");
        props.put("wasp.location", home.toString());
        Wasp.init(props);
    }

    @AfterEach
    void stop() {
        Wasp.destroy();
    }

    /**
     * The initial arguments are copied before destroy, and the same map is passed back to init.
     * The restarted server therefore reads the same configuration file and the same folder.
     */
    void restart() throws Exception {
        Map props = new HashMap(Wasp.getInitialArguments());
        Wasp.destroy();
        Wasp.init(props);
    }

    /**
     * Resolves the endpoint registered at the path and returns its implementation object, so a
     * test can call a system service as a plain Java object.
     */
    static Object service(String path) throws Exception {
        return org.ixretia.wasp.webservice.Registry.getServiceEndpoint(path).getServiceInstance().getImplementationObject();
    }

    /** A package of the 3.0 namespace whose service class demo.Hello is only in its jar. */
    byte[] packageJar() throws Exception {
        // Hello is compiled into home/classes, which is not on the test class path. The service
        // can therefore run only if it is loaded through the package's own jar class loader.
        Path src = Files.createDirectories(home.resolve("src/demo"));
        Files.writeString(src.resolve("Hello.java"), "package demo; public class Hello { public String hello() { return \"hello\"; } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", home.resolve("classes").toString(), src.resolve("Hello.java").toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new ZipEntry("WASP-INF/package.xml"));
            // The descriptor declares one instance Hello of class demo.Hello and one endpoint at
            // /demo/hello bound to it.
            jar.write(("<package xmlns=\"http://ixretia.com/wasp/package/1.3\" name=\"demo\" targetNamespace=\""
                    + ServiceAdminService.WASP30_TARGET_NAMESPACE + "\" version=\"1.0\">"
                    + "<service-instance name=\"Hello\" implementation-class=\"demo.Hello\"/>"
                    + "<service-endpoint name=\"hello\" path=\"/demo/hello\" service-instance=\"Hello\"/></package>")
                    .getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new ZipEntry("demo/Hello.class"));
            jar.write(Files.readAllBytes(home.resolve("classes/demo/Hello.class")));
        }
        return bytes.toByteArray();
    }

    /** The answer to a SOAP call of the operation (its arguments in order) of the service at the path. */
    static String call(String path, String operation, String... args) throws Exception {
        // Each argument becomes an <a> element inside the operation element, in the given order.
        // For example, call(p, "op", "x") sends <op><a>x</a></op> in the body.
        StringBuilder body = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + operation + ">");
        for (String a : args)
            body.append("<a>").append(a).append("</a>");
        body.append("</").append(operation).append("></s:Body></s:Envelope>");
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        final org.garnetor.transport.InputMessage in = new org.garnetor.transport.RawInputMessage(
                new java.io.ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8)));
        final org.garnetor.transport.OutputMessage out = new org.garnetor.transport.RawOutputMessage(answer);
        // The handler gets a hand-made POST connection; its URI carries the path the handler
        // dispatches on, and the answer is collected in memory.
        Wasp.getHandler().handlePost(new org.garnetor.transport.server.ServerConnection() {
            public org.garnetor.transport.URI getURI() {
                try {
                    return new org.garnetor.transport.client.Endpoint("http://localhost:6060" + path);
                } catch (java.net.MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }
            public org.garnetor.transport.InputMessage getInputMessage() { return in; }
            public void setInputMessage(org.garnetor.transport.InputMessage m) { }
            public org.garnetor.transport.OutputMessage getOutputMessage() { return out; }
            public void setOutputMessage(org.garnetor.transport.OutputMessage m) { }
            public String getClientAddress() { return "127.0.0.1"; }
            public org.garnetor.transport.TransportMethod getMethod() { return org.garnetor.transport.TransportMethod.POST; }
        });
        return answer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Deploys into the empty context, the repository's system context, so no context prefix is
     * added and the endpoint's path is exactly the descriptor's /demo/hello.
     */
    static void deploy(byte[] jar) throws Exception {
        org.garnetor.wasp.types.MessageAttachment a = new org.garnetor.wasp.types.MessageAttachment();
        a.setData(new java.io.ByteArrayInputStream(jar));
        ((DeployService) service("/mgmt/DeployService")).deployPackage("", false, a);
    }

    @Test
    void anAdminChangeIsThereAfterARestart() throws Exception {
        String registry = "<name>Registry</name><type>registry</type><typeSpecific>main</typeSpecific>"
                + "<configurationIface>com.garnetor.wasp.server.config.ServiceManagerConfig</configurationIface>";
        // Sets the registry's default service TTL to 900 and then restarts; the check passes only
        // if the value was written to the kept configuration.
        call("/mgmt/AdminService", "setPreferences", registry, "<registry defaultServiceTTL=\"900\"/>");
        restart();
        String answer = call("/mgmt/AdminService", "getPreferences", registry);
        assertTrue(answer.contains("defaultServiceTTL=\"900\""), answer);
    }

    @Test
    void theServiceAdminManagesADeployedPackageByItsDescriptorsNames() throws Exception {
        deploy(packageJar());
        // State 3 is what a freshly deployed, enabled instance reports here; after disableService
        // the same instance must report 0.
        String answer = call("/admin/ServiceAdmin", "getPackage", "demo");
        assertTrue(answer.contains("<name>Hello</name>") && answer.contains("<state>3</state>"), answer);
        call("/admin/ServiceAdmin", "disableService", "Hello");
        answer = call("/admin/ServiceAdmin", "getPackage", "demo");
        assertTrue(answer.contains("<state>0</state>"), answer);
    }

    @Test
    void aDeployedPackageRunsTheClassOfItsJarAndIsThereAfterARestart() throws Exception {
        // After the restart, the kept jar under home/packages is installed again. The call
        // succeeds only if demo.Hello is loaded from that jar.
        deploy(packageJar());
        restart();
        String answer = call("/demo/hello", "hello");
        assertTrue(answer.contains("<return>hello</return>"), answer);
    }
}

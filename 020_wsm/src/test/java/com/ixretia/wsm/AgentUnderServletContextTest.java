package com.ixretia.wsm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixretia.transport.servlet.server.ServedServlet;
import com.ixretia.wasp.management.console.web.task.ServedConsole;
import java.nio.charset.StandardCharsets;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.PackageRepository;
import org.junit.jupiter.api.Test;

class AgentUnderServletContextTest {

    /** The status of the answer to a SOAP request with this body. */
    static int post(String url, String body) throws Exception {
        return (Integer) ServedConsole.send(url, "text/xml", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8), null, 60000)[0];
    }

    /** Job: an agent governs a deployed package's endpoint named by its address under the servlet's context. */
    @Test
    void agentGovernsADeployedServiceGivenItsAddress() throws Exception {
        ServedServlet server = new ServedServlet("wasp-server.xml", "127.0.0.1");
        try {
            PackageRepository packages = new PackageRepository();
            Package demo = packages.installPackage("", false, WsmServerTest.packageJar(
                    "<package xmlns=\"http://ixretia.com/wasp/package/1.3\" targetNamespace=\"urn:demo\" name=\"demo\" version=\"1.0\">"
                    + "<service-instance name=\"PingA\" implementation-class=\"com.garnetor.wasp.server.PingService\"/>"
                    + "<service-endpoint name=\"a\" path=\"/demo/PingA\" service-instance=\"PingA\"/></package>"));
            String url = server.base + "/demo/PingA";
            assertEquals(200, post(url, "<isAlive/>"));

            WsmServerTest.proxyManager().publishProxy(null, url, url + "?wsdl", true);
            WsmServerTest.management().configProxy("/demo/PingA", WsmServerTest.configuration("<gp:MessageSize maxSize=\"300\"/>"), true);
            assertEquals(200, post(url, "<isAlive/>"));
            assertEquals(400, post(url, "<isAlive>" + "x".repeat(400) + "</isAlive>"));

            WsmServerTest.proxyManager().unpublishProxy("/demo/PingA");
            packages.uninstallPackage(demo, true);
        } finally {
            WsmServerTest.shutdown();
            server.close();
        }
    }
}

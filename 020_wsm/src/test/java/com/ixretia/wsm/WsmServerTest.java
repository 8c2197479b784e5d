package com.ixretia.wsm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixretia.wasp.monitoring.events.LogEventServerStart;
import com.ixretia.wsm.host.ManagementService;
import com.ixretia.wsm.host.ProxyManager;
import com.ixretia.wsm.host.WsmHost;
import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.RawOutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The web-services management modules on a running server, governing the local service /echo. */
class WsmServerTest {
    static final String GP = "http://schemas.ixretia.com/ws/2005/04/policy";

    /** The governed service. */
    public static class Echo {
        static final java.util.concurrent.CountDownLatch slowStarted = new java.util.concurrent.CountDownLatch(1);
        static volatile boolean slowDone;

        public String echo(String text) throws InterruptedException {
            if (text.equals("slow")) {
                slowStarted.countDown();
                Thread.sleep(800);
                slowDone = true;
            }
            return text;
        }
    }

    /** A request as a server transport hands it over. */
    static class Request implements ServerConnection {
        final Endpoint uri;
        final TransportMethod method;
        final String client;
        InputMessage in;
        OutputMessage out;
        final ByteArrayOutputStream response = new ByteArrayOutputStream();
        final Map headers = new HashMap();
        int status = 200;
        String authorization;
        final Map<String, String> sent = new HashMap<>();

        /** A request to the path (and query) on this server; a full URL is taken as it is. */
        Request(TransportMethod method, String path, String client, String body) throws Exception {
            this.uri = new Endpoint(path.startsWith("/") ? "http://127.0.0.1:6060" + path : path);
            this.method = method;
            this.client = client;
            final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            in = new org.garnetor.transport.RawInputMessage(new ByteArrayInputStream(bytes)) {
                public String getStringHeader(String name) {
                    return name.equalsIgnoreCase("Content-Length") ? String.valueOf(bytes.length)
                            : name.equalsIgnoreCase("Content-Type") ? "text/xml"
                            : name.equalsIgnoreCase("Host") ? "127.0.0.1:6060"
                            : name.equalsIgnoreCase("Authorization") && authorization != null ? authorization
                            : sent.get(name.toUpperCase());
                }

                public Set getHeaderNames() {
                    Set names = new java.util.HashSet(java.util.Arrays.asList("Host", "Content-Length", "Content-Type"));
                    names.addAll(sent.keySet());
                    return names;
                }
            };
            out = new RawOutputMessage(response) {
                public void setStatusCode(int code) {
                    status = code;
                }

                public void setStringHeader(String name, String value) {
                    Request.this.headers.put(name, value);
                }
            };
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        public String getClientAddress() { return client; }
        public TransportMethod getMethod() { return method; }

        Request send() throws IOException {
            if (method == TransportMethod.GET)
                Wasp.getHandler().handleGet(this);
            else
                Wasp.getHandler().handlePost(this);
            return this;
        }

        String text() {
            return response.toString(StandardCharsets.UTF_8);
        }
    }

    static Request get(String pathAndQuery) throws Exception {
        return new Request(TransportMethod.GET, pathAndQuery, "127.0.0.1", "").send();
    }

    static Request echo(String client, String text) throws Exception {
        return echo("http", client, text);
    }

    static Request echo(String scheme, String client, String text) throws Exception {
        return echo(scheme, client, text, null);
    }

    static Request echo(String scheme, String client, String text, String authorization) throws Exception {
        Request r = new Request(TransportMethod.POST, scheme + "://127.0.0.1:6060/echo", client,
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<e:echo xmlns:e=\"urn:e\"><text>" + text + "</text></e:echo></soap:Body></soap:Envelope>");
        r.authorization = authorization;
        return r.send();
    }

    /** The HTTP Basic credentials of the server's user "admin". */
    static final String ADMIN = "Basic " + java.util.Base64.getEncoder().encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8));

    static HttpServer registry;
    static final List<String> beats = Collections.synchronizedList(new ArrayList<>());
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        // the registry that receives the heartbeats: serves its WSDL and records the pings
        registry = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String beatUrl = "http://127.0.0.1:" + registry.getAddress().getPort() + "/registry/uddi/governorBeat";
        registry.createContext("/registry/uddi/governorBeat", exchange -> {
            byte[] answer;
            if (exchange.getRequestMethod().equals("GET")) {
                answer = ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                        + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"urn:beat\" targetNamespace=\"urn:beat\">"
                        + "<message name=\"ping\"><part name=\"wsmHostUrls\" type=\"xsd:anyType\"/>"
                        + "<part name=\"wsmHostId\" type=\"xsd:string\"/><part name=\"causesConfig\" type=\"xsd:boolean\"/></message>"
                        + "<message name=\"pingResponse\"/><portType name=\"PingSink\"><operation name=\"ping\">"
                        + "<input message=\"tns:ping\"/><output message=\"tns:pingResponse\"/></operation></portType>"
                        + "<service name=\"PingSink\"><port name=\"PingSink\" binding=\"tns:b\"><soap:address location=\""
                        + beatUrl + "\"/></port></service></definitions>").getBytes(StandardCharsets.UTF_8);
            } else {
                beats.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<ns:pingResponse xmlns:ns=\"urn:beat\"/></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // the ultimate service behind the forwarding proxy: its WSDL, and an answer to each SOAP request
        registry.createContext("/ultimate", exchange -> {
            byte[] answer;
            int status = 200;
            if (exchange.getRequestMethod().equals("GET")) {
                answer = ("<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                        + " xmlns:tns=\"urn:u\" targetNamespace=\"urn:u\"><service name=\"Ultimate\"><port name=\"p\" binding=\"tns:b\">"
                        + "<soap:address location=\"http://127.0.0.1:" + registry.getAddress().getPort() + "/ultimate\"/></port></service>"
                        + "</definitions>").getBytes(StandardCharsets.UTF_8);
            } else {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                status = request.contains("fail") ? 500 : 200;
                answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<u:answer xmlns:u=\"urn:u\">ultimate got " + request.length() + "</u:answer></soap:Body></soap:Envelope>")
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // the Policy Manager's validation: asks for HTTP Basic credentials, then answers with the report's address
        registry.createContext("/policymgr/rest/validate", exchange -> {
            boolean signedIn = exchange.getRequestHeaders().getFirst("Authorization") != null;
            byte[] answer = ("<validation viewURI=\"http://127.0.0.1:" + registry.getAddress().getPort()
                    + "/report?" + exchange.getRequestURI().getRawQuery().replace("&", "&amp;") + "\"/>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 201 : 401, signedIn ? answer.length : -1);
            if (signedIn)
                exchange.getResponseBody().write(answer);
            exchange.close();
        });
        registry.start();

        // the server's home: its configuration, the governor settings and the monitoring web files
        home = Files.createTempDirectory("wsm");
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/governor.xml"), "<governor>"
                + "<registryUrl>http://127.0.0.1:" + registry.getAddress().getPort() + "/registry</registryUrl>"
                + "<serverId>test-host</serverId><pingPeriod>1</pingPeriod>"
                + "<wsmHostUrls><url>http://127.0.0.1:6060</url></wsmHostUrls>"
                + "<expirationHours>1</expirationHours><monitoringSecurityProvider>no</monitoringSecurityProvider>"
                + "<authorizationRequired>false</authorizationRequired><policyManager><validationEndpointUrl>http://admin:secret@127.0.0.1:"
                + registry.getAddress().getPort() + "/policymgr/rest/validate</validationEndpointUrl></policyManager></governor>");
        Files.createDirectories(home.resolve("web"));
        Path web = Paths.get("023_monitoring/src/main/resources/web");
        try (var files = Files.list(web)) {
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, home.resolve("web").resolve(f.getFileName()));
        }
        Files.copy(Paths.get("020_wsm/src/test/resources/wsm-server.xml"), home.resolve("wsm-server.xml"));

        Map props = new HashMap();
        props.put("wasp.config", home.resolve("wsm-server.xml").toString());
        props.put("wasp.location", home.toString());
        props.put("start.event.delayed", "yes");
        Wasp.init(props);
        org.garnetor.security.pstore.PStore.getInstance(null).getUserStore()
                .setUserProperties("admin", Collections.singletonMap("password", "secret"));

        // the governed service is deployed (its package declares /echo) before the server has started
        new PackageRepository().installPackage("", false, packageJar(
                "<package xmlns=\"http://ixretia.com/wasp/package/descriptor\" targetNamespace=\"urn:e\" name=\"echo\" version=\"1.0\">"
                + "<service-instance name=\"echo\" implementation-class=\"" + Echo.class.getName() + "\"/>"
                + "<service-endpoint name=\"echo\" path=\"/echo\" service-instance=\"echo\"/></package>"));
    }

    /** A package jar holding only this deployment descriptor. */
    static ByteArrayInputStream packageJar(String descriptor) throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream j = new JarOutputStream(jar)) {
            j.putNextEntry(new JarEntry("WASP-INF/package.xml"));
            j.write(descriptor.getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(jar.toByteArray());
    }

    @AfterAll
    static void stop() {
        shutdown();
        registry.stop(0);
    }

    static void shutdown() {
        Wasp.destroy();
    }

    /** Job: a published proxy and the agent of the deployed package are there again after a restart. */
    @Test
    void proxyAndAgentAreThereAgainAfterARestart() throws Exception {
        ensureStarted();
        String ultimate = "http://127.0.0.1:" + registry.getAddress().getPort() + "/ultimate";
        proxyManager().publishProxy("/kept", ultimate, ultimate + "?wsdl", true);
        Map props = new HashMap(Wasp.getInitialArguments());
        shutdown();
        Wasp.init(props);
        started = false;
        ensureStarted();
        assertTrue(proxyManager().containsProxy("/kept"));
        assertTrue(proxyManager().containsProxy("/echo"));
        proxyManager().unpublishProxy("/kept");
    }

    static ProxyManager proxyManager() {
        return ((WsmHost) Context.getInstance(WsmHost.WSM_HOST_CONTEXT_KEY)).getProxyManager();
    }

    static ManagementService management() throws Exception {
        return (ManagementService) Registry.getServiceEndpoint("/management/runtime").getServiceInstance().getImplementationObject();
    }

    static Element configuration(String policy) throws Exception {
        return parse("<Configuration xmlns=\"http://schemas.ixretia.com/ws/2005/04/wsm/host/protocol\"><status>ENABLED</status>"
                + "<wsp:Policy xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\" xmlns:gp=\"" + GP + "\">"
                + policy + "</wsp:Policy></Configuration>").getDocumentElement();
    }

    /** The document, read by a namespace-aware parser. */
    static org.w3c.dom.Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Job 1: the modules load from the configuration; at server start the host reloads its agents and pings. */
    @Test
    void modulesLoadAndHostStartsWithTheServer() throws Exception {
        ServiceEndpoint mgmt = Registry.getServiceEndpoint("/management/runtime");
        assertNotNull(mgmt);
        assertArrayEquals(new String[] {"HttpBasic"}, WaspSecurity.getAcceptingProviders(mgmt.getContext()));
        assertTrue(WaspSecurity.isAuthorizationRequired(mgmt.getContext()));
        assertNotNull(Registry.getServiceEndpoint("/governor/management/login"));
        assertNotNull(MonitoringModule.getPersistenceManager());

        ensureStarted();
        assertTrue(proxyManager().containsProxy("/echo"));
        assertNotNull(Registry.getServiceEndpoint("/echo/policy"));
    }

    static boolean started;

    /** The server has started (the host then reloads the agent of /echo persisted in its configuration). */
    static synchronized void ensureStarted() {
        if (started)
            return;
        started = true;
        EventManager.fireEvent(new LogEventServerStart());
    }

    /** Job 8: the pinger sends heartbeats to the registry address of the settings. */
    @Test
    void pingerSendsHeartbeatsToTheRegistry() throws Exception {
        ensureStarted();
        long end = System.currentTimeMillis() + 10000;
        while (beats.isEmpty() && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertFalse(beats.isEmpty(), "no heartbeat arrived");
        assertTrue(beats.get(0).contains("test-host"), beats.get(0));
        assertTrue(beats.get(0).contains("http://127.0.0.1:6060"), beats.get(0));
    }

    /** Jobs 4 and 6: the agent governs /echo with a policy; each assertion passes a conforming call and refuses a violating one. */
    @Test
    void agentAppliesPolicyToTheLocalEndpoint() throws Exception {
        ensureStarted();
        Element answer = management().configProxy("/echo", configuration(
                "<gp:Monitoring level=\"2\"/><gp:MessageSize maxSize=\"400\"/><gp:ThreadLimit maxThreads=\"1\"/>"
                + "<gp:IPFilter defaultAction=\"deny\"><gp:ipFilterEntry action=\"allow\">"
                + "<gp:address octet1=\"127\" octet2=\"0\" octet3=\"0\" octet4=\"0\"/>"
                + "<gp:netmask octet1=\"255\" octet2=\"0\" octet3=\"0\" octet4=\"0\"/></gp:ipFilterEntry></gp:IPFilter>"), true);
        assertEquals("ConfigurationResponse", answer.getLocalName());
        Element config = management().getProxyConfig("/echo");
        assertEquals(1, config.getElementsByTagNameNS(GP, "IPFilter").getLength());
        assertEquals(1, config.getElementsByTagNameNS(GP, "MessageSize").getLength());

        Request ok = echo("127.0.0.1", "hello");
        assertEquals(200, ok.status);
        assertTrue(ok.text().contains("<return>hello</return>"), ok.text());
        assertEquals(403, echo("192.0.2.7", "hello").status);
        assertEquals(400, echo("127.0.0.1", "x".repeat(500)).status);

        String list = get("/echo/messages").text();
        assertTrue(list.contains("VIOLATION_IPFilter"), list);
        assertTrue(list.contains("VIOLATION_MessageSize"), list);
        assertTrue(list.contains("SUCCESS200"), list);

        // one thread at a time: the permit of each call (also a refused one) is given back
        assertEquals(200, echo("127.0.0.1", "again").status);
        // and a second call waits while another holds the only one
        java.util.concurrent.ExecutorService caller = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.concurrent.Future<Request> slow = caller.submit(() -> echo("127.0.0.1", "slow"));
        Echo.slowStarted.await();
        assertEquals(200, echo("127.0.0.1", "after").status);
        assertTrue(Echo.slowDone);
        caller.shutdown();

        // a new policy replaces the old one: only HTTPS calls pass now, and HTTP Basic is required
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"2\"/><gp:Https/><gp:HttpBasic/>"), true);
        ServiceEndpointContext echoContext = Registry.getServiceEndpoint("/echo").getContext();
        assertTrue(java.util.Arrays.asList(WaspSecurity.getAcceptingProviders(echoContext)).contains("HttpBasic"));
        assertEquals(401, echo("https", "192.0.2.7", "no credentials").status);
        assertEquals(403, echo("http", "192.0.2.7", "plain", ADMIN).status);
        assertEquals(200, echo("https", "192.0.2.7", "secured", ADMIN).status);
        assertTrue(get("/echo/messages").text().contains("VIOLATION_HttpsRestrictor"));
        String wrongPassword = "Basic " + java.util.Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8));
        assertEquals(401, echo("https", "192.0.2.7", "wrong password", wrongPassword).status);
        assertTrue(get("/echo/messages").text().contains("VIOLATION_HttpBasic"));
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"2\"/>"), true);
        assertFalse(java.util.Arrays.asList(WaspSecurity.getAcceptingProviders(echoContext)).contains("HttpBasic"));
    }

    /** A request to /echo carrying this body and these headers (names in upper case). */
    static Request echoWith(String body, String... headers) throws Exception {
        Request r = new Request(TransportMethod.POST, "/echo", "127.0.0.1", body);
        for (int i = 0; i < headers.length; i += 2)
            r.sent.put(headers[i], headers[i + 1]);
        return r.send();
    }

    static final String ECHO = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header/><soap:Body>"
            + "<e:echo xmlns:e=\"urn:e\"><text>hi</text></e:echo></soap:Body></soap:Envelope>";

    /** The answer to the digest challenge of the server, for this user and password. */
    static String digest(String challenge, String user, String password) throws Exception {
        com.garnetor.wasp.security.http.digest.AuthenticateStructure c =
                new com.garnetor.wasp.security.http.digest.AuthenticateStructure(challenge, null);
        com.garnetor.security.httpdigest.AuthorizationStructureImpl a = new com.garnetor.security.httpdigest.AuthorizationStructureImpl();
        com.garnetor.wasp.security.http.digest.ClientInterceptor.resetAuthorizationStructure(c, a, user, "/echo", 1);
        a.setResponse(com.garnetor.security.httpdigest.DigestCalculator.digestCalcResponse(a, user, password, "POST"));
        return a.toString();
    }

    /** The request with its body signed by the client's WS-Security engine, with a shared key. */
    static String signed(String request) throws Exception {
        new com.ixretia.wasp.security.ws.provider.WSSecurityInterceptor();   // the client's, with the global configuration
        com.ixretia.wasp.security.ws.iface.WSSecurity.getInstance().addSecurityTokenHandler(
                new com.ixretia.wasp.security.ws.impl.SymmetricKeyTokenHandler());
        org.ixretia.wasp.webservice.ServiceClient client = org.ixretia.wasp.webservice.ServiceClient.create("http://127.0.0.1:6060/proxy/fwd");
        client.setConfigurable(org.garnetor.config.Configurator.newRuntimeConfigurable());
        org.ixretia.wasp.security.ws.Signature signature = new org.ixretia.wasp.security.ws.Signature(
                new org.ixretia.wasp.security.ws.SharedSecretToken("key1",
                        new javax.crypto.spec.SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), "AES")));
        signature.setSignBody();
        org.ixretia.wasp.security.ws.MessageSecurity security = new org.ixretia.wasp.security.ws.MessageSecurity();
        security.addSecurityElement(signature);
        security.setCallSecurity(client);
        org.ixretia.wasp.webservice.Current.setCallContext(client.getCallContext());
        org.ixretia.wasp.webservice.Current.setServiceClientContext(client.getContext());
        org.ixretia.wasp.webservice.Current.setProcessingType(1);
        try {
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            OutputMessage out = new com.ixretia.wasp.security.ws.provider.WSSecurityOutputMessage(new RawOutputMessage(wire),
                    com.ixretia.wasp.security.ws.iface.WSSecurity.getInstance());
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.close();
            return wire.toString(StandardCharsets.UTF_8);
        } finally {
            org.ixretia.wasp.webservice.Current.setCallContext(null);
            org.ixretia.wasp.webservice.Current.setServiceClientContext(null);
            org.ixretia.wasp.webservice.Current.setProcessingType(0);
        }
    }

    /** Job 6: HTTP Digest and SiteMinder each pass a conforming call, refuse a violating one and record it. */
    @Test
    void securityAssertionsRefuseViolations() throws Exception {
        ensureStarted();
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"2\"/><gp:HttpDigest/>"), true);
        Request challenged = echoWith(ECHO);
        assertEquals(401, challenged.status);
        String challenge = (String) challenged.headers.get("WWW-Authenticate");
        assertEquals(200, echoWith(ECHO, "AUTHORIZATION", digest(challenge, "admin", "secret")).status);
        String wrong = (String) echoWith(ECHO).headers.get("WWW-Authenticate");
        assertEquals(401, echoWith(ECHO, "AUTHORIZATION", digest(wrong, "admin", "wrong")).status);
        assertTrue(get("/echo/messages").text().contains("VIOLATION_HttpDigest"));

        // the sign-in agent in front of the server forwards a signed-in user's name and session
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"2\"/><gp:SiteMinder/>"), true);
        Request signedIn = echoWith(ECHO, "SM-USERDN", "cn=admin,o=test", "SM-AUTHTYPE", "Form",
                "COOKIE", "SMSESSION=" + java.util.UUID.randomUUID() + "; Path=/");
        assertEquals(200, signedIn.status, signedIn.text());
        assertEquals(401, echoWith(ECHO).status);
        assertTrue(get("/echo/messages").text().contains("VIOLATION_Siteminder"));
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"2\"/>"), true);
    }

    /** A SOAP call of the management service at /management/runtime with these credentials. */
    static Request management(String operation, String authorization) throws Exception {
        Request r = new Request(TransportMethod.POST, "/management/runtime", "127.0.0.1",
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + operation + "</soap:Body></soap:Envelope>");
        r.authorization = authorization;
        return r.send();
    }

    /** Job 2: the management service answers SOAP calls at /management/runtime (listing the governed proxies), with HTTP Basic credentials only. */
    @Test
    void managementServiceAnswersSoapCalls() throws Exception {
        ensureStarted();
        String list = "<m:getProxiesForWs xmlns:m=\"http://ixretia.com/wsm/host/ManagementService\">"
                + "<url>" + Registry.getServiceEndpoint("/echo").getServiceURL() + "</url></m:getProxiesForWs>";
        Request refused = management(list, null);
        assertEquals(401, refused.status, refused.text());
        Request r = management(list, ADMIN);
        assertEquals(200, r.status, r.text());
        assertTrue(r.text().contains("<item>/echo</item>"), r.text());
        r = management("<m:getProxyChartPath xmlns:m=\"http://ixretia.com/wsm/host/ManagementService\"><proxyPath>/nowhere</proxyPath>"
                + "</m:getProxyChartPath>", ADMIN);
        assertEquals(500, r.status);
        assertTrue(r.text().contains("ProxyNotDeployedException"), r.text());

        // host configuration, read and written back over SOAP
        String ns = "xmlns:m=\"http://ixretia.com/wsm/host/ManagementService\"";
        String registryUrl = "http://127.0.0.1:" + registry.getAddress().getPort() + "/registry";
        r = management("<m:getConfig " + ns + "/>", ADMIN);
        assertTrue(r.text().contains("<registryUrl>" + registryUrl + "</registryUrl>"), r.text());
        String other = "http://127.0.0.1:1/registry";
        r = management("<m:setConfig " + ns + "><newConfig><registryUrl>" + other + "</registryUrl></newConfig></m:setConfig>", ADMIN);
        assertEquals(200, r.status, r.text());
        assertTrue(management("<m:getConfig " + ns + "/>", ADMIN).text().contains("<registryUrl>" + other + "</registryUrl>"));
        management("<m:setConfig " + ns + "><newConfig><registryUrl>" + registryUrl + "</registryUrl></newConfig></m:setConfig>", ADMIN);

        // a proxy published and unpublished over SOAP
        String ultimate = "http://127.0.0.1:" + registry.getAddress().getPort() + "/ultimate";
        r = management("<m:publishProxy " + ns + "><proxyPath>/soapfwd</proxyPath><serviceUrl>" + ultimate + "</serviceUrl>"
                + "<wsdlUrl>" + ultimate + "?wsdl</wsdlUrl><enabled>true</enabled><force>false</force></m:publishProxy>", ADMIN);
        assertEquals(200, r.status, r.text());
        assertTrue(management("<m:getAllProxyWsPairs " + ns + "/>", ADMIN).text().contains("/soapfwd"));
        assertEquals(200, management("<m:getAllStatistics " + ns + "/>", ADMIN).status);
        r = management("<m:configProxy " + ns + "><proxyPath>/soapfwd</proxyPath><configuration>"
                + "<Configuration xmlns=\"http://schemas.ixretia.com/ws/2005/04/wsm/host/protocol\"><status>ENABLED</status>"
                + "<wsp:Policy xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\" xmlns:gp=\"" + GP + "\">"
                + "<gp:Monitoring level=\"2\"/></wsp:Policy></Configuration>"
                + "</configuration><resetPreviousConfig>true</resetPreviousConfig></m:configProxy>", ADMIN);
        assertEquals(200, r.status, r.text());
        r = management("<m:getProxyConfig " + ns + "><proxyPath>/soapfwd</proxyPath></m:getProxyConfig>", ADMIN);
        assertTrue(r.text().contains("Monitoring") && r.text().contains("level=\"2\""), r.text());
        assertEquals(200, management("<m:unpublishProxy " + ns + "><proxyPath>/soapfwd</proxyPath></m:unpublishProxy>", ADMIN).status);
        assertFalse(management("<m:getAllProxyWsPairs " + ns + "/>", ADMIN).text().contains("/soapfwd"));
    }

    /** Job 3: a published forwarding proxy passes requests on to the ultimate service; a disabled one refuses them. */
    @Test
    void forwardingProxyPassesRequestsOn() throws Exception {
        ensureStarted();
        String ultimate = "http://127.0.0.1:" + registry.getAddress().getPort() + "/ultimate";
        org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(20),
                () -> proxyManager().publishProxy("/fwd", ultimate, ultimate + "?wsdl", true));
        assertTrue(proxyManager().containsProxy("/fwd"));
        String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<u:ask xmlns:u=\"urn:u\">%s</u:ask></soap:Body></soap:Envelope>";
        Request r = new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "hello")).send();
        assertEquals(200, r.status, r.text());
        assertTrue(r.text().contains("ultimate got"), r.text());
        assertEquals(500, new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "fail")).send().status);

        // job 6, XPath filter: a request passes only when one of the expressions holds
        management().configProxy("/fwd", configuration("<gp:Monitoring level=\"2\"/><gp:XPathFilter><gp:namespaces>"
                + "<gp:ns prefix=\"u\" uri=\"urn:u\"/></gp:namespaces><gp:XPath>//u:ask = 'hello'</gp:XPath></gp:XPathFilter>"), true);
        assertEquals(200, new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "hello")).send().status);
        Request refused = new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "other")).send();
        assertEquals(500, refused.status, refused.text());
        assertTrue(get("/proxy/fwd/messages").text().contains("VIOLATION_XPath"));
        // WS-Security, observing requests: the body must be signed
        management().configProxy("/fwd", configuration("<gp:Monitoring level=\"2\"/><gp:WS-Security observeOnly=\"true\" signBody=\"true\"/>"), true);
        Request signed = new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", signed(String.format(body, "hello"))).send();
        assertEquals(200, signed.status, signed.text());
        assertEquals(500, new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "hello")).send().status);
        assertTrue(get("/proxy/fwd/messages").text().contains("VIOLATION_WS-Security"));
        // WS-ReliableMessaging enforced: a request outside a sequence is refused
        management().configProxy("/fwd", configuration("<gp:Monitoring level=\"2\"/><gp:WS-ReliableMessaging enforce=\"true\"/>"), true);
        assertEquals(500, new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "hello")).send().status);
        assertTrue(get("/proxy/fwd/messages").text().contains("VIOLATION_WS-ReliableMessaging"));
        // and one inside a sequence passes: the server's RM handler takes it into the sequence first
        String rm = "http://schemas.xmlsoap.org/ws/2005/02/rm", envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/"
                + "soap/envelope/\" xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:wsrm=\"" + rm + "\">"
                + "<soap:Header><wsa:MessageID>urn:uuid:%s</wsa:MessageID>%s</soap:Header><soap:Body>%s</soap:Body></soap:Envelope>";
        Request create = new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(envelope, "c1", "",
                "<wsrm:CreateSequence><wsrm:AcksTo><wsa:Address>http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous"
                + "</wsa:Address></wsrm:AcksTo></wsrm:CreateSequence>"));
        create.sent.put("SOAPACTION", rm + "/CreateSequence");
        String id = create.send().text().replaceAll("(?s).*Identifier>([^<]+)<.*", "$1");
        assertTrue(create.text().contains("CreateSequenceResponse"), create.text());
        Request inSequence = new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(envelope, "m1",
                "<wsrm:Sequence><wsrm:Identifier>" + id + "</wsrm:Identifier><wsrm:MessageNumber>1</wsrm:MessageNumber></wsrm:Sequence>",
                "<u:ask xmlns:u=\"urn:u\">hello</u:ask>")).send();
        assertEquals(200, inSequence.status, inSequence.text());
        assertTrue(inSequence.text().contains("ultimate got"), inSequence.text());

        proxyManager().setProxyEnabled("/fwd", false);
        assertEquals(503, new Request(TransportMethod.POST, "/proxy/fwd", "127.0.0.1", String.format(body, "hello")).send().status);
        proxyManager().unpublishProxy("/fwd");
        assertFalse(proxyManager().containsProxy("/fwd"));
        assertEquals(null, Registry.getServiceEndpoint("/proxy/fwd"));
    }

    /** Job 5: the policy of a governed endpoint is served to a GET at <endpoint>/policy, other methods are refused. */
    @Test
    void policyServiceAnswersGetOnly() throws Exception {
        ensureStarted();
        Request r = get("/echo/policy?style=basic");
        assertEquals(200, r.status);
        org.w3c.dom.Document policy = parse(r.text());
        assertEquals("xml-stylesheet", policy.getFirstChild().getNodeName(), r.text());
        assertEquals("type=\"text/xsl\" href=\"web/basic.xsl\"", ((org.w3c.dom.ProcessingInstruction) policy.getFirstChild()).getData());
        assertTrue(r.text().contains("Policy"), r.text());
        Request post = new Request(TransportMethod.POST, "/echo/policy", "127.0.0.1", "<x/>").send();
        assertEquals(405, post.status);
        assertEquals("GET", post.headers.get("Allow"));
    }

    /** Job 7: invocations are recorded; the endpoint's monitoring services answer; old rows expire. */
    @Test
    void monitoringRecordsAndServesInvocations() throws Exception {
        ensureStarted();
        echo("127.0.0.1", "recorded");
        assertTrue(get("/echo/messages").text().contains("<messageList"));
        assertEquals(200, get("/echo/simpleStat").status);
        assertEquals(200, get("/echo/runtime?interval=1").status);
        Request page = get("/echo/web/index.html");
        assertEquals(200, page.status);
        assertTrue(page.text().contains("runtime5.html"));
        Request validate = get("/echo/validate?protocol=http:&host=127.0.0.1:6060&id=5&policy=p1");
        assertEquals(200, validate.status);
        assertTrue(String.valueOf(validate.headers.get("Location")).contains("policy=p1"), validate.text());
        assertTrue(URLDecoder.decode(validate.text(), StandardCharsets.UTF_8).contains("/echo/messages?type=wlm&id=5"), validate.text());

        Request login = get("/governor/management/login?targetUrl=http://127.0.0.1:6060/echo/messages&noRedirect=1");
        assertEquals(200, login.status);
        assertTrue(login.text().contains("sessionId="), login.text());

        // raw logging (level 3): the message itself is kept and served by its id
        management().configProxy("/echo", configuration("<gp:Monitoring level=\"3\"/>"), true);
        echo("127.0.0.1", "logged-text");
        String id = get("/echo/messages").text().replaceFirst("(?s).*?<messageRef id=\"([^\"]+)\".*", "$1");
        assertTrue(get("/echo/messages?id=" + id + "&type=text").text().contains("logged-text"));

        InvocationStat old = new InvocationStat();
        old.messageIdPk = "old-row";
        old.endpoint = "/echo";
        old.status = "SUCCESS200";
        old.clientInfo = "127.0.0.1";
        old.startTime = old.endTime = System.currentTimeMillis() - 3 * 3600 * 1000L;
        DbUpdater.insert(old);
        assertTrue(get("/echo/messages").text().contains("old-row"));
        new MonitoringModule.DatabaseExpirator(null, 1).run();
        assertFalse(get("/echo/messages").text().contains("old-row"));
    }

    /** Job 7: a policy address holding '&' reaches the Policy Manager whole. */
    @Test
    void validationPassesAPolicyWithAnAmpersandWhole() throws Exception {
        ensureStarted();
        Request validate = get("/echo/validate?protocol=http:&host=127.0.0.1:6060&id=5&policy=p1%26x");
        assertTrue(String.valueOf(validate.headers.get("Location")).contains("policy=p1%26x"), validate.text());
    }

    /** Job 7: the message list stays well-formed when a recorded detail holds the CDATA end "]]>". */
    @Test
    void messageListKeepsADetailWithCdataEnd() throws Exception {
        ensureStarted();
        InvocationStat stat = new InvocationStat();
        stat.messageIdPk = "cdata-row";
        stat.endpoint = "/echo";
        stat.status = "VIOLATION_XPath";
        stat.clientInfo = "127.0.0.1";
        stat.detail = "a]]>b";
        stat.startTime = stat.endTime = System.currentTimeMillis() - 60000L;
        DbUpdater.insert(stat);
        assertTrue(parse(get("/echo/messages").text()).getDocumentElement().getTextContent().contains("a]]>b"));
    }
}

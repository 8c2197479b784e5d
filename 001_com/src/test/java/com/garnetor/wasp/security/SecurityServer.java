package com.garnetor.wasp.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.ixretia.wasp.Wasp;

/** Starts the server with the security module and hands requests to it (test helper). */
public class SecurityServer {
    /** Server configuration: the security module, its section and the given entries. */
    public static File start(File dir, String entries) throws Exception {
        File config = new File(dir, "wasp-server.xml");
        Files.write(config.toPath(), ("<config name=\"main\">"
                + "<instance key=\"org.ixretia.wasp.webservice.IRegistry\" class=\"com.ixretia.wasp.webservice.RegistryImpl\"/>"
                + "<instance key=\"com.garnetor.wasp.interceptor.InterceptorRepository\""
                + " class=\"com.garnetor.wasp.interceptor.InterceptorRepositoryImpl\"/>"
                + "<securityPreferences name=\"main\">"
                + "<securityProviders providerName=\"SSL\" providerClass=\"com.garnetor.wasp.security.ssl.SSLServerProvider\"/>"
                + "<securityProviders providerName=\"Siteminder\" providerClass=\"com.garnetor.wasp.security.siteminder.SmServerProvider\"/>"
                + "<securityProviders providerName=\"HttpBasic\" providerClass=\"com.garnetor.wasp.security.http.basic.HttpBasicServerProvider\"/>"
                + "<securityProviders providerName=\"HttpDigest\" providerClass=\"com.garnetor.wasp.security.http.digest.HttpDigestServerProvider\"/>"
                + "<securityProviders providerName=\"SoapBasic\" providerClass=\"com.garnetor.wasp.security.soapauth.SoapAuthServerProvider\"/>"
                + "<securityProviders providerName=\"SoapDigest\" providerClass=\"com.garnetor.wasp.security.soapauth.SoapAuthServerProvider\"/>"
                + "<securityProviders providerName=\"Kerberos\" providerClass=\"com.garnetor.wasp.security.kerberos.KerberosServerProvider\"/>"
                + "<properties name=\"DynamicSecurityProviders\" value=\"org.bouncycastle.jce.provider.BouncyCastleProvider\"/>"
                + "<updateablePolicy providerClass=\"org.ixretia.security.policy.AcceptingUpdateablePolicy\"/>"
                + "<PStoreInitParams/>"
                + "<acceptingSecurityProviders>no</acceptingSecurityProviders>"
                + "</securityPreferences>"
                + "<PStore name=\"main\"/>"
                + "<module class=\"com.garnetor.wasp.security.server.SecurityModule\"/>"
                + "<interceptor class=\"com.ixretia.wasp.webservice.ServiceEndpointInterceptor\"/>"
                + entries + "</config>").getBytes(StandardCharsets.UTF_8));
        restart(config);
        return config;
    }

    public static void restart(File config) throws Exception {
        Wasp.destroy();
        org.ixretia.wasp.webservice.Current.setCallContext(null);          // nothing left from other tests
        org.ixretia.wasp.webservice.Current.setServiceClientContext(null);
        org.ixretia.wasp.webservice.Current.setServiceEndpointContext(null);
        org.ixretia.wasp.webservice.Current.setProcessingType(0);
        Wasp.init(Collections.singletonMap("wasp.config", config.getAbsolutePath()));
    }

    /** Serves the server with the given transport on a loopback port. */
    public static com.garnetor.transport.http.server.Jetty serve(com.garnetor.transport.http.server.Jetty transport,
            String scheme) throws Exception {
        transport.setHandler(Wasp.getHandler());
        transport.start(new Endpoint(scheme + "://127.0.0.1:0/"));
        return transport;
    }

    /** A new RSA key and a self-signed X.509 certificate for it, made with the security runtime. */
    public static Object[] selfSigned(String cn) throws Exception {
        java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        java.security.KeyPair kp = g.generateKeyPair();
        com.garnetor.security.x509.X500Name name = new com.garnetor.security.x509.X500Name(
                new org.bouncycastle.asn1.x500.X500Name("CN=" + cn));
        com.garnetor.security.x509.TBSCertificate tbs = new com.garnetor.security.x509.TBSCertificate(0,
                java.math.BigInteger.valueOf(System.nanoTime()), "SHA256WithRSA", name,
                new com.garnetor.security.x509.Validity(30), name, new com.garnetor.security.x509.SubjectPublicKeyInfo(
                        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded())),
                null, null, null);
        byte[] der = new com.garnetor.security.x509.Certificate(tbs, kp.getPrivate()).encode();
        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        return new Object[] {kp.getPrivate(), cert};
    }

    /** Puts the key and certificate in the protected store under the alias, opened by the password. */
    public static void storeKey(String alias, String password, Object[] keyAndCert) throws Exception {
        byte[] salt = new byte[8];
        new java.security.SecureRandom().nextBytes(salt);
        byte[] key = ((java.security.PrivateKey) keyAndCert[0]).getEncoded();
        org.garnetor.security.pstore.PStore.getInstance(null).getKeyStore().setKeyEntry(alias,
                new com.garnetor.security.util.CryptTools(password, salt).encryptBytes(key),
                "RSA".getBytes(StandardCharsets.UTF_8), "PKCS#8".getBytes(StandardCharsets.UTF_8), salt,
                new java.security.cert.Certificate[] {(java.security.cert.Certificate) keyAndCert[1]});
    }

    /** A service that answers with the name of the caller the server authenticated and what it sent. */
    public static class WhoAmI implements ConnectionHandler {
        public void handleGet(ServerConnection c) throws java.io.IOException { handlePost(c); }
        public void handlePut(ServerConnection c) throws java.io.IOException { handlePost(c); }
        public void handleDelete(ServerConnection c) throws java.io.IOException { handlePost(c); }
        public void handlePost(ServerConnection c) throws java.io.IOException {
            String name = org.garnetor.security.server.Current.getInstance().getReceivedCredentials().getName();
            String sent = new String(c.getInputMessage().readAllBytes(), StandardCharsets.UTF_8);
            c.getOutputMessage().write(("hello " + name + (sent.isEmpty() ? "" : ": " + sent)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A request as a server transport hands it over, and the reply it gets. */
    public static class Request implements ServerConnection {
        final URI uri;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Reply reply = new Reply();
        InputMessage in;
        OutputMessage out = reply;

        public Request(String url, String body) throws Exception {
            uri = new Endpoint(url);
            final ByteArrayInputStream data = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            in = new InputMessage() {
                public int getStatusCode() { return 200; }
                public Set getHeaderNames() { return headers.keySet(); }
                public String getStringHeader(String name) {
                    for (Map.Entry<String, String> e : headers.entrySet())
                        if (e.getKey().equalsIgnoreCase(name))
                            return e.getValue();
                    return null;
                }
                public String getContentType() { return getStringHeader("Content-Type"); }
                public int read() { return data.read(); }
            };
        }

        public Reply send() throws Exception {
            Wasp.getHandler().handlePost(this);
            return reply;
        }

        public URI getURI() { return uri; }
        public InputMessage getInputMessage() { return in; }
        public void setInputMessage(InputMessage m) { in = m; }
        public OutputMessage getOutputMessage() { return out; }
        public void setOutputMessage(OutputMessage m) { out = m; }
        public String getClientAddress() { return "127.0.0.1"; }
        public TransportMethod getMethod() { return TransportMethod.POST; }
    }

    /** An outgoing message kept in memory. */
    public static class Reply extends OutputMessage {
        public int status = 200;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final ByteArrayOutputStream body = new ByteArrayOutputStream();

        public void setStatusCode(int code) { status = code; }
        public void setStringHeader(String name, String value) { headers.put(name, value); }
        public void write(int b) { body.write(b); }
        public String text() { return body.toString(StandardCharsets.UTF_8); }
    }
}

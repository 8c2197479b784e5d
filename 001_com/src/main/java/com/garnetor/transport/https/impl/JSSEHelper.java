/*
 * Picks one JSSE provider when the class loads and sends SSL socket-factory creation and peer
 * alternative-name lookups through it. Java 1.4 is tried first, then Sun 1.3; if neither works the
 * provider stays null and both factory methods throw before doing any work. Each factory call
 * wraps fresh key and trust manager bases and passes them to the provider. The peer helpers read
 * the session's peer certificates directly; getPeerName takes the CN from the subject of the first
 * certificate.
 */
package com.garnetor.transport.https.impl;

import com.garnetor.debug.Category;
import com.garnetor.transport.https.impl.java14.JSSEHelperProvider_Java14;
import com.garnetor.transport.https.impl.sun13.JSSEHelperProvider_Sun13;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateFactory;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.X509Certificate;

import org.garnetor.security.Credentials;
import org.garnetor.wasp.WaspSecurity;

/**
 * Hides JSSE API-level differences between Java 1.3 and 1.4.
 */
public class JSSEHelper {

    private static final Category log
    = Category.getCategory(JSSEHelper.class.getName());

    /**
     * Set only by initProvider; null means neither provider passed its canWork check.
     */
    private static JSSEHelperProvider provider = null;

    private static String errorMessage =
    "Unable to create SSL socket factory. This can be caused by:\n Java1.4 - JSSE is not bundled with your JRE or JSSE provider is not listed in jre/lib/security/java.security file\n Java1.3 - JSSE is not installed in your JVM or its JSSE provider is not listed in jre/lib/security/java.security file.";

    static {
       // Static initializers run in textual order, so this block must stay below the log and
       // errorMessage fields that initProvider uses; placed above them, both would still be null
       // here.
       initProvider();
    }
    /**
     * Guard used by both factory methods so that a missing provider surfaces as a checked
     * GeneralSecurityException carrying errorMessage.
     */
    private static void checkProviderExist() throws GeneralSecurityException {
        if (provider == null)
            throw new GeneralSecurityException(errorMessage);
    }

    public static SSLServerSocketFactory createSSLServerSocketFactory(String alias, String password) throws GeneralSecurityException, ClassNotFoundException, NoSuchProviderException {
        checkProviderExist();
        // The server credentials are looked up by alias and password for the "SSL" use; the key
        // manager then presents them, and the trust manager judges client chains.
        Credentials serverCreds = WaspSecurity.acquireServerCredentials(alias, password, "SSL");
        ServerX509KeyManagerBase keyManager = new ServerX509KeyManagerBase(serverCreds);
        X509TrustManagerBase trustManager = new X509TrustManagerBase();

        return provider.createSSLServerSocketFactory(keyManager, trustManager);
    }

    /**
    * Creates a new client socket factory on every call.
    *
    * @return the client SSL socket factory
    *
    * @throws GeneralSecurityException if no JSSE provider is available or the
    *         factory cannot be created
    */
    public static SSLSocketFactory createSSLSocketFactory()
    throws GeneralSecurityException, ClassNotFoundException {
        checkProviderExist();
        // The client key manager takes no arguments and supplies its credentials itself.
        ClientX509KeyManagerBase keyManager = new ClientX509KeyManagerBase();
        X509TrustManagerBase trustManager = new X509TrustManagerBase();

        return provider.createSSLSocketFactory(keyManager, trustManager);
    }

    public static String getPeerName(SSLSocket sslSocket)
    throws SSLException {
        // Element 0 is the peer's own certificate. (getPeerCertificateChain, with javax.security.cert
        // types, throws on Java 17, so getPeerCertificates is read.)
        java.security.cert.Certificate[] xcerts = sslSocket.getSession().getPeerCertificates();

        if (xcerts.length == 0)
            throw new SSLException("No peer certificates available");

        // Element 0 is assumed to be X.509; its subject DN is parsed by getCommonName below.
        return getCommonName(((java.security.cert.X509Certificate) xcerts[0]).getSubjectDN().getName());
    }

    public static String[] getPeerAlternativeNameS(SSLSocket sslSocket)
    throws SSLException {
        // Delegates straight to the provider chosen in initProvider.
        return provider.getPeerAlternativeNames(sslSocket);
    }

    public static java.security.cert.X509Certificate[] getPeerCertificates(SSLSocket sslSocket)
    throws SSLException {
        // A peer that has not been authenticated makes getPeerCertificates throw
        // SSLPeerUnverifiedException, which is an SSLException.
        java.security.cert.Certificate[] xcerts = sslSocket.getSession().getPeerCertificates();
        if (xcerts.length == 0)
             return new java.security.cert.X509Certificate[0];
        java.security.cert.X509Certificate[] ret = new java.security.cert.X509Certificate[xcerts.length];
        java.security.cert.Certificate xcert;
        byte[] encoded;
        CertificateFactory fact;
        try {
            for(int i = 0; i < xcerts.length; i++) {
                xcert = xcerts[i];
                encoded = xcert.getEncoded();
                fact = CertificateFactory.getInstance("X.509");
                // Each certificate is re-encoded and parsed again by an X.509 CertificateFactory,
                // so every element of the result is built by that factory.
                ret[i] = (java.security.cert.X509Certificate)fact.generateCertificate(new ByteArrayInputStream(encoded));
            }
        }catch(Exception e) {
            // Any failure inside the loop, including a cast of a non-X.509 certificate, is
            // reported as an SSLException carrying only the cause's message.
            throw new SSLException("Conversion from javax.security.cert.X509Certificate to java.security.cert.X509Certificate failed. Root cause:" + e.getMessage());
        }


        return ret;
    }

    public static String getCommonName(String x500Name)
        throws SSLException {
        // The name is split on every comma and each part is trimmed. For "OU=Unit, CN=server1"
        // this returns "server1". The match is case-sensitive, so "cn=" is not found, and a comma
        // inside a value also splits it.
        StringTokenizer tknz = new StringTokenizer(x500Name, ",", false); //$NON-NLS-1$
        while (tknz.hasMoreTokens()) {
            String current = tknz.nextToken().trim();
            if (current.startsWith("CN=")) { //$NON-NLS-1$
                return current.substring("CN=".length()); //$NON-NLS-1$
            }
        }
        throw new SSLException("Wrong server certificate, CN was not found in its subject!");
    }

    /**
     * Any exception from a canWork check or a constructor counts as "unavailable", so the search
     * moves to the next option and is logged only at debug level.
     */
    private static void initProvider() {
        log.debug("trying Java1.4 JSSE ...");
        try {
            JSSEHelperProvider_Java14.canWork();
            provider = new JSSEHelperProvider_Java14();
            log.debug("Java1.4 JSSE available");
        } catch (Exception e) {
            log.debug("Java1.4 JSSE unavailable", e);

            try {
                JSSEHelperProvider_Sun13.canWork();
                provider = new JSSEHelperProvider_Sun13();
                log.debug("Sun1.3 JSSE available");
            } catch(Exception e1) {
                log.debug("Sun1.3 JSSE unavailable", e1);
                log.error(errorMessage);
                // The field is reset explicitly, so a failure after the first assignment still
                // leaves the "no provider" state.
                provider = null;
            }

        }
    }
}

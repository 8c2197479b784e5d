// Stand-in for JSSE 1.0 (com.sun.net.ssl, gone from Java 17): an SSL context, carried out by
// the JDK's javax.net.ssl with the JSSE 1.0 managers adapted to it.
package com.sun.net.ssl;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class SSLContext {
    private final javax.net.ssl.SSLContext context;

    private SSLContext(javax.net.ssl.SSLContext context) {
        this.context = context;
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        return new SSLContext(javax.net.ssl.SSLContext.getInstance(protocol));
    }

    public void init(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
        // A null array becomes an empty one, not null, so the installed providers are not searched
        // for default managers as javax.net.ssl.SSLContext.init does when given null.
        javax.net.ssl.KeyManager[] k = new javax.net.ssl.KeyManager[km == null ? 0 : km.length];
        for (int i = 0; i < k.length; i++)
            k[i] = adapt((X509KeyManager) km[i]);
        javax.net.ssl.TrustManager[] t = new javax.net.ssl.TrustManager[tm == null ? 0 : tm.length];
        for (int i = 0; i < t.length; i++)
            t[i] = adapt((X509TrustManager) tm[i]);
        context.init(k, t, random);
    }

    public SSLServerSocketFactory getServerSocketFactory() {
        return context.getServerSocketFactory();
    }

    public SSLSocketFactory getSocketFactory() {
        return context.getSocketFactory();
    }

    private static javax.net.ssl.X509KeyManager adapt(final X509KeyManager m) {
        return new javax.net.ssl.X509KeyManager() {
            public String[] getClientAliases(String t, Principal[] i) { return m.getClientAliases(t, i); }
            public String chooseClientAlias(String[] t, Principal[] i, Socket s) {
                for (String type : t) {
                    String a = m.chooseClientAlias(type, i);
                    if (a != null)
                        return a;
                }
                return null;
            }
            public String[] getServerAliases(String t, Principal[] i) { return m.getServerAliases(t, i); }
            public String chooseServerAlias(String t, Principal[] i, Socket s) { return m.chooseServerAlias(t, i); }
            public X509Certificate[] getCertificateChain(String a) { return m.getCertificateChain(a); }
            public PrivateKey getPrivateKey(String a) { return m.getPrivateKey(a); }
        };
    }

    private static javax.net.ssl.X509TrustManager adapt(final X509TrustManager m) {
        return new javax.net.ssl.X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) throws CertificateException {
                if (!m.isClientTrusted(c))
                    throw new CertificateException("Client certificate is not trusted");
            }
            public void checkServerTrusted(X509Certificate[] c, String a) throws CertificateException {
                if (!m.isServerTrusted(c))
                    throw new CertificateException("Server certificate is not trusted");
            }
            public X509Certificate[] getAcceptedIssuers() { return m.getAcceptedIssuers(); }
        };
    }
}

/*
 * JSSE backend that uses the standard SSLContext API. The static canWork check must pass before
 * JSSEHelper constructs this class. Each factory call wraps the base managers in Java 1.4 adapters
 * and initializes a fresh "SSL" context with them. getPeerAlternativeNames reads string-valued
 * subject alternative names from the peer's first certificate.
 */
package com.garnetor.transport.https.impl.java14;

import com.garnetor.transport.https.impl.ClientX509KeyManagerBase;
import com.garnetor.transport.https.impl.JSSEHelperProvider;
import com.garnetor.transport.https.impl.ServerX509KeyManagerBase;
import com.garnetor.transport.https.impl.X509TrustManagerBase;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Concrete JSSE hook for Java 1.4
 *
 */
public class JSSEHelperProvider_Java14 implements JSSEHelperProvider {

    /**
     * Throws ClassNotFoundException when a JSSE interface is absent and NoSuchAlgorithmException
     * when no provider offers "SSL"; JSSEHelper treats any exception as "cannot work".
     */
    public static void canWork()
        throws Exception {

        Class.forName("javax.net.ssl.X509KeyManager");
        Class.forName("javax.net.ssl.X509TrustManager");
        Class.forName("javax.net.ssl.SSLContext");

        {
            if (SSLContext.getInstance("SSL") == null)
                throw new UnsupportedOperationException("javax.net.ssl.SSLContext.getInstance(\"SSL\") == null");
        }
    }

    public SSLServerSocketFactory createSSLServerSocketFactory(
        ServerX509KeyManagerBase serverKeyManager,
        X509TrustManagerBase trustManager)
        throws GeneralSecurityException, ClassNotFoundException {

        // The adapters expose the base classes through the javax.net.ssl KeyManager and
        // TrustManager interfaces.
        KeyManager km = new X509KeyManager_Java14(serverKeyManager);
        TrustManager tm =  new X509TrustManager_Java14(trustManager);

        SSLContext sslContext = SSLContext.getInstance("SSL");

        // A null SecureRandom makes SSLContext use its default source of randomness. Since every
        // call creates a new context, factories from separate calls share no session state.
        sslContext.init(new KeyManager[] { km }, new TrustManager[] { tm }, null);

        SSLServerSocketFactory fact = sslContext.getServerSocketFactory();

        return fact;
    }

    public SSLSocketFactory createSSLSocketFactory(
        ClientX509KeyManagerBase clientKeyManager,
        X509TrustManagerBase trustManager)
        throws GeneralSecurityException, ClassNotFoundException {

        KeyManager km = new X509KeyManager_Java14(clientKeyManager);
        TrustManager tm = new X509TrustManager_Java14(trustManager);

        SSLContext sslContext = SSLContext.getInstance("SSL");

        sslContext.init(new KeyManager[] { km }, new TrustManager[] { tm }, null);

        SSLSocketFactory sslFactory = sslContext.getSocketFactory();

        return sslFactory;
    }

    /**
     * Returns the string-valued subject alternative names of the peer's
     * first certificate.
     *
     * @param socket The socket used by client
     * @return the string names of the peer, empty if the certificate is not
     *         an X.509 certificate or has no alternative names
     * @throws SSLException If the socket has no peer certificates or the
     *         alternative names cannot be parsed
     *
     * @see java.security.cert.X509Certificate#getSubjectAlternativeNames
     */
    public String[] getPeerAlternativeNames(SSLSocket socket) throws SSLException {
        Certificate [] certs = socket.getSession().getPeerCertificates();

        if (certs.length == 0)
            throw new SSLException ("No peer certificates available");

        if (!(certs[0] instanceof X509Certificate))
            return NO_NAMES;

        try {
            // Each entry is a two-element list of an Integer type and a value. The value is a
            // String for types such as DNS, email, URI or IP, and a byte array otherwise.
            Collection names = ((X509Certificate)certs[0]).getSubjectAlternativeNames();
            if (names == null)
                return NO_NAMES;
            ArrayList result = new ArrayList(names.size());
            Iterator it = names.iterator();
            while(it.hasNext()) {
                List entry = (List)it.next();
                // Non-string values are dropped. For example, [[2,"a.example"],[0,bytes]] yields
                // {"a.example"}.
                Object value = entry.get(1);
                if (value instanceof String)
                    result.add(value);
            }
            // With no strings collected, toArray returns the shared NO_NAMES array itself;
            // otherwise it returns a new array.
            return (String []) result.toArray(NO_NAMES);
        }catch(CertificateParsingException e) {
            throw new SSLException("Failed to get SubjectAlternativeNames: " + e.toString());
        }
    }
    /**
     * Shared zero-length result, returned whenever there are no names.
     */
    private final static String[] NO_NAMES = new String[0];
}

/*
 * Builds SSL server and client socket factories on the legacy com.sun.net.ssl API. canWork checks
 * that the needed classes exist and registers Sun's internal provider when no "SSL" context is
 * available. Each factory call wraps the caller's key-manager base and trust-manager base in
 * X509KeyManager_Sun13 and X509TrustManager_Sun13 adapters. It then initialises a fresh SSLContext
 * with exactly one of each and a new SecureRandom, so no context is shared between factories.
 */
package com.garnetor.transport.https.impl.sun13;

import com.garnetor.transport.https.impl.ClientX509KeyManagerBase;
import com.garnetor.transport.https.impl.JSSEHelperProvider;
import com.garnetor.transport.https.impl.ServerX509KeyManagerBase;
import com.garnetor.transport.https.impl.X509TrustManagerBase;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * JSSEHelper for Sun's components.
 */
public class JSSEHelperProvider_Sun13 implements JSSEHelperProvider {

    /**
     * Each Class.forName throws ClassNotFoundException when a class is absent, and that propagates
     * to the caller as the sign that this provider cannot be used.
     */
    public static void canWork() throws Exception {
        Class.forName("com.sun.net.ssl.X509KeyManager");
        Class.forName("com.sun.net.ssl.TrustManager");
        Class.forName("com.sun.net.ssl.SSLContext");

        try {
            // If no installed provider offers "SSL", the Sun provider is added so that later
            // SSLContext.getInstance("SSL") calls in the factory methods can succeed.
            SSLContext.getInstance("SSL");
        } catch ( NoSuchAlgorithmException e ) {
            Security.addProvider(new Provider());
        }
    }

    public SSLServerSocketFactory createSSLServerSocketFactory(ServerX509KeyManagerBase _serverKeyManagerBase, X509TrustManagerBase _trustManagerBase) throws GeneralSecurityException, ClassNotFoundException {
        KeyManager   km = new X509KeyManager_Sun13(_serverKeyManagerBase);
        TrustManager tm = new X509TrustManager_Sun13(_trustManagerBase);

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(new KeyManager[] {km}, new TrustManager[] {tm}, new SecureRandom());

        // The context's factory is cast to the javax.net.ssl type that the interface returns.
        SSLServerSocketFactory fact = ( SSLServerSocketFactory )sslContext.getServerSocketFactory();

        return fact;

    }

    public SSLSocketFactory createSSLSocketFactory(ClientX509KeyManagerBase _clientKeyManagerBase, X509TrustManagerBase _trustManagerBase) throws GeneralSecurityException, ClassNotFoundException {
        KeyManager   km = new X509KeyManager_Sun13(_clientKeyManagerBase);
        TrustManager tm = new X509TrustManager_Sun13(_trustManagerBase);

        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(new KeyManager[] {km}, new TrustManager[] {tm}, new SecureRandom());

        SSLSocketFactory sslFactory = ( SSLSocketFactory )sslContext.getSocketFactory();
        return sslFactory;
    }

    /**
     * This implementation never extracts alternative names and always returns the same shared
     * zero-length array.
     */
    public String[] getPeerAlternativeNames(SSLSocket socket) throws SSLException {
        return NO_NAMES;
    }


    private static final String[] NO_NAMES = new String[0];

}

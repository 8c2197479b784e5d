/*
 * Contract for a JSSE-version-specific backend: it builds server and client SSL socket factories
 * from the key and trust manager bases and extracts the peer's alternative names.
 */
package com.garnetor.transport.https.impl;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public interface JSSEHelperProvider {
    public SSLServerSocketFactory createSSLServerSocketFactory(
        ServerX509KeyManagerBase serverKeyManager,
        X509TrustManagerBase trustManager)
        throws GeneralSecurityException, ClassNotFoundException;
    public SSLSocketFactory  createSSLSocketFactory(
        ClientX509KeyManagerBase clientKeyManager,
        X509TrustManagerBase trustManager)
        throws GeneralSecurityException, ClassNotFoundException;
    /**
     * Only string-valued names are expected back.
     */
    public String[] getPeerAlternativeNames(SSLSocket socket)
        throws SSLException;
}

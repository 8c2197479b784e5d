/*
 * Adapts an X509TrustManagerBase to the javax.net.ssl X509TrustManager interface, whose check
 * methods refuse a chain by throwing rather than by returning false. The base's boolean answers
 * are turned into CertificateException, and the authType argument is never consulted.
 */
package com.garnetor.transport.https.impl.java14;

import com.garnetor.transport.https.impl.X509TrustManagerBase;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;

/**
 * JSSE trust manager that answers from an X509TrustManagerBase.
 */
public class X509TrustManager_Java14 implements X509TrustManager {
    private final X509TrustManagerBase base;

    public X509TrustManager_Java14(X509TrustManagerBase base) {
        this.base = base;
    }

    /**
     * A false answer from the base becomes a CertificateException, which JSSE takes as a failed
     * check.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!base.isClientTrusted(chain))
            throw new CertificateException("Client certificate is not trusted");
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (!base.isServerTrusted(chain))
            throw new CertificateException("Server certificate is not trusted");
    }

    public X509Certificate[] getAcceptedIssuers() {
        return base.getAcceptedIssuers();
    }
}

/*
 * Adapts an X509TrustManagerBase to the older com.sun.net.ssl X509TrustManager interface; that
 * interface answers with booleans just as the base does, so each answer is returned as it is, with
 * no exception mapping.
 */
package com.garnetor.transport.https.impl.sun13;

import com.garnetor.transport.https.impl.X509TrustManagerBase;
import com.sun.net.ssl.X509TrustManager;
import java.security.cert.X509Certificate;

/**
 * JSSE 1.0 trust manager that answers from an X509TrustManagerBase.
 */
public class X509TrustManager_Sun13 implements X509TrustManager {
    private final X509TrustManagerBase base;

    public X509TrustManager_Sun13(X509TrustManagerBase base) {
        this.base = base;
    }

    public boolean isClientTrusted(X509Certificate[] chain) {
        return base.isClientTrusted(chain);
    }

    public boolean isServerTrusted(X509Certificate[] chain) {
        return base.isServerTrusted(chain);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return base.getAcceptedIssuers();
    }
}

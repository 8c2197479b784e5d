// Stand-in for JSSE 1.0 (com.sun.net.ssl, gone from Java 17): X.509 trust manager.
package com.sun.net.ssl;

import java.security.cert.X509Certificate;

public interface X509TrustManager extends TrustManager {
    boolean isClientTrusted(X509Certificate[] chain);
    boolean isServerTrusted(X509Certificate[] chain);
    X509Certificate[] getAcceptedIssuers();
}

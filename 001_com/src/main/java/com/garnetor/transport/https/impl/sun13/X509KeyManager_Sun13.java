/*
 * Adapts an X509KeyManagerBase to the older com.sun.net.ssl X509KeyManager interface. Each call is
 * forwarded unchanged, except chooseClientAlias, whose single key type is wrapped for the base.
 */
package com.garnetor.transport.https.impl.sun13;

import com.garnetor.transport.https.impl.X509KeyManagerBase;
import com.sun.net.ssl.X509KeyManager;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * JSSE 1.0 key manager that answers from an X509KeyManagerBase.
 */
public class X509KeyManager_Sun13 implements X509KeyManager {
    private final X509KeyManagerBase base;

    public X509KeyManager_Sun13(X509KeyManagerBase base) {
        this.base = base;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return base.getClientAliases(keyType, issuers);
    }

    /**
     * The older interface gives one key type per call, while the base takes an array, so the type
     * is wrapped in a one-element array; for example, "RSA" becomes {"RSA"}.
     */
    public String chooseClientAlias(String keyType, Principal[] issuers) {
        return base.chooseClientAlias(new String[] {keyType}, issuers);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return base.getServerAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers) {
        return base.chooseServerAlias(keyType, issuers);
    }

    public X509Certificate[] getCertificateChain(String alias) {
        return base.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey(String alias) {
        return base.getPrivateKey(alias);
    }
}

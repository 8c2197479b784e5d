/*
 * Adapts an X509KeyManagerBase to the javax.net.ssl X509KeyManager interface, so JSSE's handshake
 * asks the base for aliases, certificate chains and private keys. Each method forwards its
 * arguments unchanged, except that the socket JSSE passes is dropped, because the base's choose
 * methods take no socket.
 */
package com.garnetor.transport.https.impl.java14;

import com.garnetor.transport.https.impl.X509KeyManagerBase;
import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import javax.net.ssl.X509KeyManager;

/**
 * JSSE key manager that answers from an X509KeyManagerBase.
 */
public class X509KeyManager_Java14 implements X509KeyManager {
    private final X509KeyManagerBase base;

    public X509KeyManager_Java14(X509KeyManagerBase base) {
        this.base = base;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return base.getClientAliases(keyType, issuers);
    }

    /**
     * The socket is not forwarded, so the choice of alias depends only on the key types and the
     * issuers.
     */
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return base.chooseClientAlias(keyTypes, issuers);
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return base.getServerAliases(keyType, issuers);
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return base.chooseServerAlias(keyType, issuers);
    }

    public X509Certificate[] getCertificateChain(String alias) {
        return base.getCertificateChain(alias);
    }

    public PrivateKey getPrivateKey(String alias) {
        return base.getPrivateKey(alias);
    }
}

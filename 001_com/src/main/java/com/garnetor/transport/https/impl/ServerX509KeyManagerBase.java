package com.garnetor.transport.https.impl;

import org.garnetor.security.Credentials;

/**
 * Key manager of the HTTPS server: its key and certificates are those of the server credentials
 * it was made with.
 */
public class ServerX509KeyManagerBase extends X509KeyManagerBase {
    private final Credentials credentials;

    public ServerX509KeyManagerBase(Credentials credentials) {
        this.credentials = credentials;
    }

    protected Credentials getCredentials() {
        return credentials;
    }
}

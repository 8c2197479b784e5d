package com.garnetor.wasp.security.smanager;

import org.garnetor.security.Credentials;
import org.ietf.jgss.GSSContext;

/**
 * A security session of the session manager: the GSS context, the service credentials that
 * accept it, its id, its state (2 once established) and when it expires (seconds).
 */
public class ContextData {
    public GSSContext context;
    public long expireTime;
    public String sessionID;
    public int state;
    public long ttl;
    private final Credentials acceptingCredentials;

    public ContextData(Credentials acceptingCredentials, GSSContext context, long ttl) {
        this.acceptingCredentials = acceptingCredentials;
        this.context = context;
        this.ttl = ttl;
        this.state = 1;
        this.expireTime = System.currentTimeMillis() / 1000 + ttl;
    }

    public Credentials getAcceptingCredentials() {
        return acceptingCredentials;
    }
}

/*
 * Checks a DigestAuth SOAP header on input and acknowledges it on output. processInput rejects a
 * header whose creation time is more than MAX_AGE from now, or whose nonce was already recorded
 * within MAX_AGE. It then hands the username, nonce, creation time and digest to a WS-SHA1
 * callback handler, which is set as the call's received credentials. The nonce is left in the call
 * data, where processOutput takes it to write DigestAck, so processOutput needs a successful
 * processInput on the same call first.
 */
package com.garnetor.wasp.security.soapauth;

import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.Current;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.w3c.dom.Element;

/**
 * Server side of SOAP-header digest authentication: the DigestAuth header must be fresh (created
 * within MAX_AGE of now, its nonce not seen within that time) and its digest must match the
 * user's stored password ("NameDigestAN" login, algorithm WS-SHA1). The response acknowledges
 * the nonce.
 */
public class ServerDigestAuthentication {
    /**
     * Five minutes in milliseconds, 300000.
     */
    static final long MAX_AGE = 5 * 60 * 1000L;
    /**
     * Maps each nonce to the time it was recorded; it is shared by all calls in the process and
     * guarded by synchronizing on the map.
     */
    private static final Map seenNonces = new HashMap();
    static final String NONCE_KEY = "soapauth.digest.receivedNonce";

    public static void processInput(Message message) throws HeaderProcessingException {
        Element e = AuthenticationHelper.findHeader(message, "DigestAuth");
        if (e == null)
            throw new HeaderProcessingException("SOAP digest authentication required");
        String user = AuthenticationHelper.required(e, "username");
        String nonce = AuthenticationHelper.required(e, "nonce");
        String created = AuthenticationHelper.required(e, "created");
        long now = System.currentTimeMillis();
        long time;
        try {
            time = ClientDigestAuthentication.utc().parse(created).getTime();
        } catch (ParseException ex) {
            throw new HeaderProcessingException("Bad creation time " + created);
        }
        // The absolute difference accepts clock skew either way: a header created four minutes
        // before or after now passes, and one six minutes off fails.
        if (Math.abs(now - time) > MAX_AGE)
            throw new HeaderProcessingException("Digest authentication expired");
        synchronized (seenNonces) {
            // Entries older than MAX_AGE are purged first, so the map holds only nonces that are
            // still inside the freshness window.
            for (Iterator it = seenNonces.values().iterator(); it.hasNext(); )
                if (((Long) it.next()).longValue() < now - MAX_AGE)
                    it.remove();
            if (seenNonces.containsKey(nonce))
                throw new HeaderProcessingException("Digest nonce replayed");
            // The nonce is recorded before the digest is checked, so a header whose digest fails
            // still uses up its nonce.
            seenNonces.put(nonce, Long.valueOf(now));
        }
        AuthorizationStructureImpl a = new AuthorizationStructureImpl();
        a.setUsername(user);
        a.setNonce(nonce);
        a.setCreated(created);
        a.setResponse(AuthenticationHelper.required(e, "digest"));
        a.setAlgorithm("WS-SHA1");
        try {
            WaspCallbackHandler handler = new WaspCallbackHandler(a, PStore.getInstance("").getUserStore());
            Current.getInstance().setReceivedCredentials(
                    new ReceivedCredentialsImpl(user, AuthenticationHelper.DIGEST_PROVIDER, "NameDigestAN", handler));
        } catch (Exception ex) {
            throw new HeaderProcessingException("Authentication of " + user + " failed");
        }
        // This is reached only after the credentials were set, and processOutput depends on this
        // entry.
        AuthenticationHelper.callData(message).put(NONCE_KEY, nonce);
    }

    public static void processOutput(Message message) throws HeaderProcessingException {
        // Because the nonce is removed rather than read, a stored nonce is acknowledged at most
        // once.
        Object nonce = AuthenticationHelper.callData(message).remove(NONCE_KEY);
        if (nonce == null)
            throw new HeaderProcessingException("No authenticated request to answer");
        AuthenticationHelper.addHeader(message, "DigestAck").setAttribute("nonce", (String) nonce);
    }
}

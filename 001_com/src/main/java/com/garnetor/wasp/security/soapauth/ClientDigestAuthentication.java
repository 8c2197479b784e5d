/*
 * Adds digest authentication to outgoing SOAP requests and checks the reply. processOutput stores
 * the Base64 nonce it sent in the call data under NONCE_KEY; processInput or processInputFault
 * removes it, so each stored nonce is checked against at most one response.
 */
package com.garnetor.wasp.security.soapauth;

import com.garnetor.security.httpdigest.DigestCalculator;
import com.garnetor.util.Base64;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.w3c.dom.Element;

/**
 * Client side of SOAP-header digest authentication: the DigestAuth header carries the name, a
 * fresh nonce, the creation time and Base64(SHA-1(nonce + created + password)), so the password
 * itself is never sent. The server's DigestAck must return the nonce of this request.
 */
public class ClientDigestAuthentication {
    private static final SecureRandom random = new SecureRandom();
    static final String NONCE_KEY = "soapauth.digest.nonce";

    public static void processOutput(Message message) throws HeaderProcessingException {
        AuthData data = AuthenticationHelper.getClientAuthData(null);
        // Unlike the basic client, this also refuses a null password, because the digest is
        // computed from it.
        if (data.getUserName() == null || data.getPassword() == null)
            throw new HeaderProcessingException("No SOAP digest authentication credentials found");
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // The same UTC string, precise to the second, goes both into the digest and into the
        // created attribute.
        String created = utc().format(new Date());
        byte[] digest = DigestCalculator.getWsSha1PasswordDigest(nonce, created, data.getPassword());
        Element e = AuthenticationHelper.addHeader(message, "DigestAuth");
        // The nonce is Base64-encoded once, and that same string is both sent and stored, so
        // processInput compares strings.
        String encodedNonce = Base64.encodeToString(nonce, false);
        e.setAttribute("username", data.getUserName());
        e.setAttribute("nonce", encodedNonce);
        e.setAttribute("created", created);
        e.setAttribute("digest", Base64.encodeToString(digest, false));
        AuthenticationHelper.callData(message).put(NONCE_KEY, encodedNonce);
    }

    public static void processInput(Message message) throws HeaderProcessingException {
        Element ack = AuthenticationHelper.findHeader(message, "DigestAck");
        // The nonce is removed before the check, so it is cleared even on failure; a missing ack,
        // a missing stored nonce or a different nonce each throw.
        Object sent = AuthenticationHelper.callData(message).remove(NONCE_KEY);
        if (ack == null || sent == null || !sent.equals(ack.getAttribute("nonce")))
            throw new HeaderProcessingException("Response does not acknowledge the digest of this request");
    }

    public static void processInputFault(Message message) throws HeaderProcessingException {
        // On a fault, the stored nonce is dropped first, so it does not stay in the call data.
        AuthenticationHelper.callData(message).remove(NONCE_KEY);
        if (AuthenticationHelper.findHeader(message, "AuthenticationFailed") != null)
            throw new HeaderProcessingException("Server refused the SOAP digest authentication");
    }

    static SimpleDateFormat utc() {
        // Builds a new formatter on each call, because SimpleDateFormat keeps mutable state that
        // must not be shared between threads.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}

/*
 * Supplies what the SOAP authentication classes share: the client's kind, name and password taken
 * from credentials, the server's kind taken from the accepting providers, and finding, adding and
 * reading header elements in namespace NS. Provider names map to a kind only through typeOf, so a
 * credential or provider under any other name is skipped.
 */
package com.garnetor.wasp.security.soapauth;

import com.garnetor.wasp.security.server.CurrentImpl;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.garnetor.security.Credentials;
import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.xmlrpc.Message;
import org.garnetor.xmlrpc.header.HeaderProcessingException;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceEndpointContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Common parts of SOAP-header authentication. The client authenticates with the credentials of
 * provider "SoapDigest" or "SoapBasic" (the stub's, else the client Current's); the server
 * demands the kind of the endpoint's accepting provider.
 */
public class AuthenticationHelper {
    public static final String NS = "urn:wasp:security:soapauth";
    public static final String DIGEST_PROVIDER = "SoapDigest";
    public static final String BASIC_PROVIDER = "SoapBasic";

    public static AuthData getClientAuthData(Object stub) {
        Credentials[] creds = null;
        CallContext call = Current.getCallContext();
        // Stub credentials from the call context come first; an empty or missing array falls back
        // to the client Current's credentials.
        if (call != null)
            creds = (Credentials[]) call.getContextData().get("Stub.credentials");
        if (creds == null || creds.length == 0)
            creds = org.garnetor.security.client.Current.getInstance().getCredentials();
        if (creds != null) {
            for (int i = 0; i < creds.length; i++) {
                if (creds[i] == null)
                    continue;
                // Credentials of any other provider are skipped, so they never hide a later
                // SoapDigest or SoapBasic credential.
                int type = typeOf(creds[i].getProviderName());
                if (type == AuthData.NONE)
                    continue;
                Set s = creds[i].getSubject().getPrivateCredentials(NamePasswordCredential.class);
                Iterator it = s.iterator();
                // The first name/password credential of the first matching credentials wins;
                // matching credentials without one are passed over.
                if (it.hasNext()) {
                    NamePasswordCredential c = (NamePasswordCredential) it.next();
                    return new AuthData(type, c.getName(), c.getPassword());
                }
            }
        }
        // With no usable credentials, the result is NONE with a null name and password, and the
        // client classes refuse to send on that.
        return new AuthData(AuthData.NONE, null, null);
    }

    public static AuthData getServerAuthData() {
        ServiceEndpointContext ctx = Current.getServiceEndpointContext();
        String[] providers = ctx == null ? null : CurrentImpl.getAcceptingProviders(ctx);
        if (providers != null) {
            for (int i = 0; i < providers.length; i++) {
                // The first accepting provider of a known kind decides; for example, {"HttpBasic",
                // "SoapDigest", "SoapBasic"} gives DIGEST.
                int type = typeOf(providers[i]);
                if (type != AuthData.NONE)
                    return new AuthData(type, null, null);
            }
        }
        return new AuthData(AuthData.NONE, null, null);
    }

    private static int typeOf(String providerName) {
        if (DIGEST_PROVIDER.equals(providerName))
            return AuthData.DIGEST;
        if (BASIC_PROVIDER.equals(providerName))
            return AuthData.BASIC;
        return AuthData.NONE;
    }

    /** The header element of that local name, or null. */
    static Element findHeader(Message message, String localName) {
        Element header = message.getHeader(false);
        if (header == null)
            return null;
        // Only direct children of the header are scanned, and the first element with this
        // namespace and local name is returned.
        for (Node n = header.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && NS.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName()))
                return (Element) n;
        return null;
    }

    static Element addHeader(Message message, String localName) {
        Element e = message.getDocument().createElementNS(NS, "sa:" + localName);
        // Declares the sa prefix on the element itself, so the prefix is bound wherever the
        // element is serialized.
        e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:sa", NS);
        message.getHeader(true).appendChild(e);
        return e;
    }

    static String required(Element e, String attribute) throws HeaderProcessingException {
        String v = e.getAttribute(attribute);
        // DOM getAttribute returns "" for an absent attribute, so a missing attribute and an empty
        // one both fail.
        if (v.length() == 0)
            throw new HeaderProcessingException("Authentication header misses " + attribute);
        return v;
    }

    static Map callData(Message message) {
        CallContext call = Current.getCallContext();
        // Prefers the current call's context data and falls back to the message's own, which is
        // where the digest client keeps its nonce from output until input.
        return call != null ? call.getContextData() : message.getContextData();
    }
}

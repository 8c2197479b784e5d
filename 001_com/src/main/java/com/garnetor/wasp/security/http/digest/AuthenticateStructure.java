/*
 * Holds the fields of an HTTP Digest challenge. The parsing constructor takes the name/value map
 * from AuthorizationStructureImpl.parse and copies each known parameter; toString rebuilds a
 * header value from the fields and writes the optional ones only when they are set. The peer is
 * only kept for getPeer and is never written out.
 */
package com.garnetor.wasp.security.http.digest;

import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import java.util.Map;

/**
 * The HTTP digest challenge (RFC 2617 "WWW-Authenticate: Digest ..."): parsed from a header
 * value, or filled in by the server and written out by toString().
 */
public class AuthenticateStructure {
    public String algorithm;
    public String domain;
    public String nonce;
    public String opaque;
    public String qop;
    public String realm;
    public boolean stale;
    /**
     * Tells an absent stale parameter apart from stale=false, so toString writes stale only when
     * the parsed header had it or the server set this flag.
     */
    public boolean stalePresent;
    private String peer;

    public AuthenticateStructure() {
    }

    public AuthenticateStructure(String header, String peer) {
        this.peer = peer;
        Map m = AuthorizationStructureImpl.parse(header);
        algorithm = (String) m.get("algorithm");
        domain = (String) m.get("domain");
        nonce = (String) m.get("nonce");
        opaque = (String) m.get("opaque");
        qop = (String) m.get("qop");
        realm = (String) m.get("realm");
        String s = (String) m.get("stale");
        stalePresent = s != null;
        // Only a case-insensitive "true" sets the flag: "TRUE" counts, while "yes" or a missing
        // parameter gives false.
        stale = "true".equalsIgnoreCase(s);
    }

    public String getAlgorithm() { return algorithm; }
    public String getNonce() { return nonce; }
    public String getOpaque() { return opaque; }
    public String getPeer() { return peer; }
    public String getQop() { return qop; }
    public String getRealm() { return realm; }

    public String toString() {
        // The output order is realm, domain, nonce, opaque, stale, algorithm, qop; stale and
        // algorithm are unquoted, e.g. Digest realm="r", nonce="n", stale=true, algorithm=MD5.
        StringBuffer sb = new StringBuffer("Digest realm=\"").append(realm).append('"');
        if (domain != null)
            sb.append(", domain=\"").append(domain).append('"');
        sb.append(", nonce=\"").append(nonce).append('"');
        if (opaque != null)
            sb.append(", opaque=\"").append(opaque).append('"');
        if (stalePresent)
            sb.append(", stale=").append(stale ? "true" : "false");
        if (algorithm != null)
            sb.append(", algorithm=").append(algorithm);
        if (qop != null)
            sb.append(", qop=\"").append(qop).append('"');
        return sb.toString();
    }
}

// Stand-in for the host security runtime's HTTP digest answer (RFC 2617 "Authorization:
// Digest ..." header): parsed from a header value and written back by toString().
package com.garnetor.security.httpdigest;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthorizationStructureImpl {
    private String username, realm, nonce, uri, qop, nc, cnonce, opaque, response, algorithm, peer, method, created;

    public AuthorizationStructureImpl() {
    }

    public AuthorizationStructureImpl(String header, String peer) {
        this.peer = peer;
        Map m = parse(header);
        username = (String) m.get("username");
        realm = (String) m.get("realm");
        nonce = (String) m.get("nonce");
        uri = (String) m.get("uri");
        qop = (String) m.get("qop");
        nc = (String) m.get("nc");
        cnonce = (String) m.get("cnonce");
        opaque = (String) m.get("opaque");
        response = (String) m.get("response");
        algorithm = (String) m.get("algorithm");
    }

    /** The name="value" pairs of a "Digest ..." header value (names in lower case). */
    public static Map parse(String header) {
        Map m = new LinkedHashMap();
        if (header == null)
            return m;
        String s = header.trim();
        if (s.regionMatches(true, 0, "Digest", 0, 6))
            s = s.substring(6);
        int i = 0, n = s.length();
        while (i < n) {
            while (i < n && (s.charAt(i) == ',' || Character.isWhitespace(s.charAt(i))))
                i++;
            int eq = s.indexOf('=', i);
            if (eq < 0)
                break;
            String name = s.substring(i, eq).trim().toLowerCase();
            i = eq + 1;
            String value;
            if (i < n && s.charAt(i) == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0)
                    end = n;
                value = s.substring(i + 1, end);
                i = end + 1;
            } else {
                int end = s.indexOf(',', i);
                if (end < 0)
                    end = n;
                value = s.substring(i, end).trim();
                i = end;
            }
            m.put(name, value);
        }
        return m;
    }

    public static String getNc(int nonceCount) {
        String hex = Integer.toHexString(nonceCount);
        return "00000000".substring(hex.length()) + hex;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("Digest username=\"").append(username).append('"');
        append(sb, "realm", realm, true);
        append(sb, "nonce", nonce, true);
        append(sb, "uri", uri, true);
        append(sb, "algorithm", algorithm, false);
        append(sb, "qop", qop, false);
        append(sb, "nc", nc, false);
        append(sb, "cnonce", cnonce, true);
        append(sb, "response", response, true);
        append(sb, "opaque", opaque, true);
        return sb.toString();
    }

    static void append(StringBuffer sb, String name, String value, boolean quoted) {
        if (value == null)
            return;
        sb.append(", ").append(name).append('=');
        if (quoted)
            sb.append('"').append(value).append('"');
        else
            sb.append(value);
    }

    public String getUsername() { return username; }
    public void setUsername(String v) { username = v; }
    public String getRealm() { return realm; }
    public void setRealm(String v) { realm = v; }
    public String getNonce() { return nonce; }
    public void setNonce(String v) { nonce = v; }
    public String getUri() { return uri; }
    public void setUri(String v) { uri = v; }
    public String getQop() { return qop; }
    public void setQop(String v) { qop = v; }
    public String getNc() { return nc; }
    public void setNc(String v) { nc = v; }
    public String getCnonce() { return cnonce; }
    public void setCnonce(String v) { cnonce = v; }
    public String getOpaque() { return opaque; }
    public void setOpaque(String v) { opaque = v; }
    public String getResponse() { return response; }
    public void setResponse(String v) { response = v; }
    public String getAlgorithm() { return algorithm; }
    public void setAlgorithm(String v) { algorithm = v; }
    public String getPeer() { return peer; }
    public void setPeer(String v) { peer = v; }
    public String getMethod() { return method; }
    public void setMethod(String v) { method = v; }
    public String getCreated() { return created; }
    public void setCreated(String v) { created = v; }
}

// Stand-in for the host security runtime's digest check (HTTP digest, or WS-Security style
// SHA-1(nonce + created + password) for algorithm WS-SHA1): the answer must equal the one
// computed from the user's stored "password".
package com.garnetor.security.jaas;

import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import com.garnetor.security.httpdigest.DigestCalculator;

public class DigestLoginModule extends WaspLoginModule {
    protected String authenticate() {
        AuthorizationStructureImpl a = handler.getAuthorization();
        if (a == null || a.getUsername() == null || a.getResponse() == null || handler.getUserStore() == null)
            return null;
        Object password = handler.getUserStore().getUserProperty(a.getUsername(), "password");
        if (!(password instanceof String))
            return null;
        if ("WS-SHA1".equals(a.getAlgorithm())) {
            byte[] digest = DigestCalculator.getWsSha1PasswordDigest(
                    java.util.Base64.getMimeDecoder().decode(a.getNonce()), a.getCreated(), (String) password);
            return java.util.Base64.getEncoder().encodeToString(digest).equals(a.getResponse().trim())
                    ? a.getUsername() : null;
        }
        String method = a.getMethod() == null ? "POST" : a.getMethod();
        String expected = DigestCalculator.digestCalcResponse(a, a.getUsername(), (String) password, method);
        return expected.equals(a.getResponse()) ? a.getUsername() : null;
    }
}

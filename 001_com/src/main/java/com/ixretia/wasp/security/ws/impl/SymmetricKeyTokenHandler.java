/*
 * Supplies symmetric key security tokens, which can be built only from configuration:
 * createFromConf fills a SymmetricKeyToken from the token's properties and wsu id, while loading
 * from XML always raises an UnsupportedSecurityToken fault.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.garnetor.security.util.Base64;
import com.ixretia.wasp.security.ws.SymmetricKeyToken;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.w3c.dom.Element;

/**
 * Handler for symmetric key token.
 */
public class SymmetricKeyTokenHandler extends SecurityTokenHandlerSPI {

    private static final Category log =
            Category.getCategory("com.ixretia.wasp.security.ws.impl.SymmetricKeyTokenHandler");


    /**
     * Always throws; received messages cannot carry this token type.
     */
    public SecurityTokenSPI createFromXML(Element constructionElement,
            SecurityContext securityContext) throws WSSecurityException {
        throw WSSecurityHelper.reportWsSecurityException(
                "wsse:UnsupportedSecurityToken",
                "Symmetric key security token cannot be loaded from XML",
                log);
    }


    public String getLocalValueType() {
        return "SymmetricKey";
    }

    public SecurityTokenSPI createFromConf(SecurityTokenConf tokenConf,
            SecurityContext securityContext, boolean isExternal) {
        SymmetricKeyToken securityToken =
                new SymmetricKeyToken(securityContext, isExternal);
        PropertyConf[] props = tokenConf.getProperties();
        // The key must be configured as Base64 text in the encodedkey property; without it an
        // InvalidSecurityToken fault is thrown.
        String encKey = WSSecurityHelper.getPropertyValue(props, "encodedkey");
        if (encKey == null) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken",
                    "Symmetric key security token configuration does not" +
                    " specify key", log);
        }
        // The key bytes are decoded from the Base64 string before being set on the token.
        byte[] enckey = Base64.decode(encKey.getBytes());
        securityToken.setEncodedKey(enckey);

        // A missing keyalgorithm property leaves the algorithm null; it is set anyway.
        String keyAlg = WSSecurityHelper.getPropertyValue(props,
                "keyalgorithm");
        securityToken.setKeyAlgorihm(keyAlg);
        // The wsu id is set only when configured.
        String wsuId = tokenConf.getWsuId();
        if (wsuId != null) {
            securityToken.setWsuId(wsuId);
        }

        return securityToken;
    }

    public String getLocalElementName() {
        return "SymmetricKeyToken";
    }
}

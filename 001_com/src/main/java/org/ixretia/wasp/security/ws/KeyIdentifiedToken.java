package org.ixretia.wasp.security.ws;

import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

/**
 * Wraps another security token so that it is referenced by key identifier.
 */
public class KeyIdentifiedToken extends SecurityToken {

    /**
     * Must be non-null: every method except getTokenReferenceModeHint delegates to it.
     */
    protected SecurityToken securityToken;

    /**
     * Constructs KeyIdentifiedToken wrapped around securityToken. <p/>
     *
     * @param securityToken the actual token
     */
    public KeyIdentifiedToken(SecurityToken securityToken) {
        this.securityToken = securityToken;
    }

    /**
     * Resolves the securityToken configuration <p/>
     *
     * @param messageConf message configuration
     * @return returns the security token configuration
     */
    protected SecurityTokenConf getSecurityTokenConf(MessageConf messageConf) {
        return securityToken.getSecurityTokenConf(messageConf);
    }

    protected String getSignatureMethodHint() {
        return securityToken.getSignatureMethodHint();
    }

    protected String getEncryptionMethodHint() {
        return securityToken.getEncryptionMethodHint();
    }

    protected String getKeyEncryptionMethodHint() {
        return securityToken.getKeyEncryptionMethodHint();
    }

    /**
     * The one behaviour this wrapper changes. The wrapped token is always referenced by key
     * identifier, whatever the element.
     */
    protected String getTokenReferenceModeHint(SecurityElement securityElement) {
        return "keyidentifier";
    }

    protected String getIdForced() {
        return securityToken.getIdForced();
    }

    protected String getId() {
        return securityToken.getId();
    }

    public void setId(String id) {
        // The id is stored on the wrapped token, so the wrapper and the wrapped token always
        // report the same id.
        securityToken.setId(id);
    }
}

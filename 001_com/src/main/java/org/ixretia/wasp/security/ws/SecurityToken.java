package org.ixretia.wasp.security.ws;

import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

/**
 * Abstract class representing token elements in the <code>wsse:Security</code> header. It contains parameters for
 * configuration to server and client. For configuration of particular token implementation see {@link
 * org.ixretia.wasp.security.ws.SecurityTokenSPI}.
 */
public abstract class SecurityToken extends ReferrableElement {

    /**
     * Empty typed array for converting property lists with toArray.
     */
    protected static final PropertyConf[] NULL_PROPERTY_CONF_ARRAY = new PropertyConf[0];

    protected SecurityToken() {
    }

    protected abstract SecurityTokenConf getSecurityTokenConf(final MessageConf messageConf);

    protected abstract String getTokenReferenceModeHint(final SecurityElement secElement);

    /**
     * Subclasses may override this. Returning null gives no hint for external references.
     */
    protected String getExternalTokenReferenceModeHint(final SecurityElement secElement) {
        // no hint by default
        return null;
    }

    protected abstract String getSignatureMethodHint();

    protected abstract String getEncryptionMethodHint();

    protected abstract String getKeyEncryptionMethodHint();

}

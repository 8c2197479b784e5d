package com.ixretia.wasp.security.ws;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

/**
 * Implementation of the shared-secret token (the user API's SharedSecretToken): a secret key
 * known to both sides, referenced by key name and never sent in the message. The same key signs
 * (HMAC), verifies, encrypts and decrypts.
 */
public class SymmetricKeyToken extends SecurityTokenSPI {

    private byte[] encodedKey;
    private String keyAlgorithm;

    public SymmetricKeyToken(SecurityContext securityContext, boolean isExternal) {
        super(securityContext, isExternal);
    }

    public void setEncodedKey(byte[] encodedKey) {
        this.encodedKey = encodedKey;
    }

    /** The JCE key algorithm, for example "AES" or "DESede"; null leaves it unnamed. */
    public void setKeyAlgorihm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    private Key getKey() {
        if (encodedKey == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    "Symmetric key security token has no key");
        }
        return new SecretKeySpec(encodedKey, keyAlgorithm != null ? keyAlgorithm : "RAW");
    }

    /** The token has no content of its own: nothing to finish. */
    public void doFinal(int processMode) {
    }

    /** Referenced by key name only. */
    public byte[] getKeyIdentifier() {
        return null;
    }

    public String getValueType() {
        return null;
    }

    public Key getEncryptingKey() {
        return getKey();
    }

    public Key getDecryptingKey() {
        return getKey();
    }

    public Key getSigningKey() {
        return getKey();
    }

    public Key getAuthenticatingKey() {
        return getKey();
    }

    public SecurityTokenConf getReceivedConf() {
        SecurityTokenConf conf = getSecurityContext().getMessageConf().newSecurityToken();
        conf.setType(getType());
        conf.setWsuId(getWsuId());
        return conf;
    }

    public String getType() {
        return "SymmetricKey";
    }
}

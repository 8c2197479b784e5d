/*
 * Describes a symmetric-key token to the message configuration. It picks XML Signature and XML
 * Encryption algorithm URIs from the wrapped SecretKey's algorithm name and length. The token is
 * referenced by key name.
 */
package org.ixretia.wasp.security.ws;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

import org.garnetor.util.Base64;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

public class SharedSecretToken extends SecurityToken {

    private SecretKey secretKey;

    public SharedSecretToken(String keyName, SecretKey secretKey) {
        this.secretKey = secretKey;
        // The key name becomes the token id, so it is also written as the configuration's wsuId.
        setId(keyName);
    }

    /**
     * Builds a "SymmetricKey" token configuration with two properties. "encodedkey" holds the
     * Base64 of the raw key bytes, and "keyalgorithm" holds the key's algorithm name.
     */
    protected SecurityTokenConf getSecurityTokenConf(MessageConf messageConf) {
        SecurityTokenConf tokenConf = messageConf.newSecurityToken();
        if (getId() != null) {
            tokenConf.setWsuId(getId());
        }
        tokenConf.setType("SymmetricKey");

        List properties = new ArrayList();
        PropertyConf propertyConf;

        // use secretKey
        propertyConf = tokenConf.newProperty();
        propertyConf.setPropertyName("encodedkey");
        propertyConf.setPropertyValue(Base64.encodeToString(secretKey.getEncoded()));
        properties.add(propertyConf);

        // use key alg.
        propertyConf = tokenConf.newProperty();
        propertyConf.setPropertyName("keyalgorithm");
        propertyConf.setPropertyValue(secretKey.getAlgorithm());
        properties.add(propertyConf);

        tokenConf.setProperties((PropertyConf[]) properties.toArray(NULL_PROPERTY_CONF_ARRAY));
        return tokenConf;
    }

    protected String getTokenReferenceModeHint(SecurityElement securityElement) {
        return "keyname";
    }

    protected String getSignatureMethodHint() {
        return "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
    }

    protected String getEncryptionMethodHint() {
        // Matches the algorithm name exactly, so "DESede" maps to triple-DES. Any other name apart
        // from "AES" throws NoSuchAlgorithmException, wrapped in WSSecurityException.
        String algorithm = secretKey.getAlgorithm();
        if (algorithm.equals("DESede")) {
            return "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
        } else if (algorithm.equals("AES")) {
            // The key size comes from the encoded length. For example, a 16-byte key gives 16 × 8
            // = 128 bits and aes128-cbc, and 24 bytes gives aes192-cbc. Any size other than 128,
            // 192 or 256 bits throws.
            int keyBits = secretKey.getEncoded().length * 8;
            switch (keyBits) {
                case 128:
                    return "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
                case 192:
                    return "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
                case 256:
                    return "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
                default:
                    throw new WSSecurityException(new InvalidKeyException("key size " + keyBits));
            }
        }
        throw new WSSecurityException(new NoSuchAlgorithmException(algorithm));
    }

    protected String getKeyEncryptionMethodHint() {
        // Returns null: there is no key-encryption algorithm for a shared secret.
        return null;
    }
}

package org.ixretia.wasp.security.ws;

import java.util.ArrayList;

import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

public class UsernameToken extends SecurityToken {

    private String alias;
    private String password;
    private PasswordOption passwordOption;

    // if set tells if does now want and nonce and created properties.
    private boolean noNonceAndCreated;

    /**
     * Constructor for a token without user name and password.
     */
    public UsernameToken(PasswordOption passwordOption) {
        // By default, nonce and created are not suppressed; only setNoNonceAndCreated changes
        // this.
        noNonceAndCreated = false;
        this.passwordOption = passwordOption;
    }

    /**
     * Constructor for a token with the given user name and password. <p/>
     *
     * @param alias          user name
     * @param password       password
     * @param passwordOption password option
     */
    public UsernameToken(String alias, String password, PasswordOption passwordOption) {
        noNonceAndCreated = false;
        this.alias = alias;
        this.password = password;
        this.passwordOption = passwordOption;
    }

    /**
     * Tells the token to be without nonce and created.
     */
    public void setNoNonceAndCreated() {
        noNonceAndCreated = true;
    }


    /**
     * Resolves the securityToken configuration.
     *
     * @param messageConf message configuration
     * @return returns the security token configuration when Username Credentials
     */
    protected SecurityTokenConf getSecurityTokenConf(MessageConf messageConf) {
        // Builds a fresh configuration each call. PasswordType is always present, so the property
        // array is never empty.
        ArrayList properties = new ArrayList();
        PropertyConf propertyConf;
        SecurityTokenConf tc;

        tc = messageConf.newSecurityToken();
        if (getId() != null) {
            tc.setWsuId(getId());
        }

        tc.setType("Username");

        // set password typo
        propertyConf = tc.newProperty();
        propertyConf.setPropertyName("PasswordType");
        // Only PasswordOption.TEXT gives PasswordText. Every other option, including null, gives
        // PasswordDigest.
        if (passwordOption == PasswordOption.TEXT) {
            propertyConf.setPropertyValue("PasswordText");
        } else {
            propertyConf.setPropertyValue("PasswordDigest");
        }
        properties.add(propertyConf);

        // Written only when suppression was requested, with the value "true"; otherwise no such
        // property appears.
        if (noNonceAndCreated) {
            propertyConf = tc.newProperty();
            propertyConf.setPropertyName("noNonceAndCreated");
            propertyConf.setPropertyValue(Boolean.TRUE.toString());
            properties.add(propertyConf);
        }

        // Alias and password are omitted when null. For example, the single-argument constructor
        // yields only PasswordType, plus noNonceAndCreated if set.
        if (alias != null) {
            propertyConf = tc.newProperty();
            propertyConf.setPropertyName("alias");
            propertyConf.setPropertyValue(alias);
            properties.add(propertyConf);
        }
        if (password != null) {
            propertyConf = tc.newProperty();
            propertyConf.setPropertyName("password");
            propertyConf.setPropertyValue(password);
            properties.add(propertyConf);
        }
        tc.setProperties((PropertyConf[]) properties.toArray(NULL_PROPERTY_CONF_ARRAY));
        return tc;
    }


    protected String getTokenReferenceModeHint(SecurityElement securityElement) {
        // This token is referenced by reference mode, for signatures and encryption alike.
        return "reference";
    }

    protected String getSignatureMethodHint() {
        return "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
    }

    protected String getEncryptionMethodHint() {
        // The triple DES hint is fixed, independent of the password option.
        return "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
    }

    protected String getKeyEncryptionMethodHint() {
        // This token gives no key-encryption method hint.
        return null;
    }
}

/*
 * Describes an X.509 certificate token to the message configuration. It identifies the certificate
 * by platform alias or by Base64 certificate text, with an optional password. It also supplies RSA
 * signature and key-transport algorithm URIs, plus a reference mode that depends on whether it
 * serves a signature or an encrypted element.
 */
package org.ixretia.wasp.security.ws;

import java.util.ArrayList;
import java.util.List;

import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;

public class X509Token extends SecurityToken {

    private String alias = null;
    private String base64Value = null;
    private String password = null;

    /**
     * Default constructor. <p/>
     */
    public X509Token() {
    }

    /**
     * Constructor expecting user alias set in platform. <p/>
     */
    public X509Token(String alias) {
        // Only this constructor turns a null alias into "..."; the two-argument constructor keeps
        // a null alias as given.
        this.alias = alias;
        // if alias is not known , set it to default "..."
        if (alias == null) {
            this.alias = "...";
        }
    }

    /**
     * Constructor expecting user alias set in platform and password. <p/>
     */
    public X509Token(String alias, String password) {
        this.alias = alias;
        this.password = password;
    }


    /**
     * Returns security configuration token. <p/>
     *
     * @param messageConf used Message configuration.
     */
    protected SecurityTokenConf getSecurityTokenConf(MessageConf messageConf) {
        SecurityTokenConf tc = messageConf.newSecurityToken();
        if (this.getId() != null) {
            tc.setWsuId(this.getId());
        }

        // X509 type now depends on OASIS WS-S version
        String versionStr = messageConf.getVersion();
        // A missing version, or OASIS 1.0, gives type "X509v3"; any other version gives "X509".
        if (versionStr == null || MessageSecurity.Version.valueOf(versionStr) == MessageSecurity.Version.OASIS_1_0) {
            tc.setType("X509v3");
        } else {
            tc.setType("X509");
        }


        List properties = new ArrayList();
        PropertyConf pc;
        // Using the alias
        if (alias != null) {
            pc = tc.newProperty();
            pc.setPropertyName("alias");
            pc.setPropertyValue(alias);
            properties.add(pc);
        } else {
            // or the certificate itself
            if (base64Value != null) {
                pc = tc.newProperty();
                pc.setPropertyName("base64Certificate");
                pc.setPropertyValue(base64Value);
                properties.add(pc);
            }
        }

        if (password != null) {
            pc = tc.newProperty();
            pc.setPropertyName("password");
            pc.setPropertyValue(password);
            properties.add(pc);
        }

        // Properties are set only when at least one exists. With the default constructor no alias,
        // certificate or password is present, so the configuration carries no properties.
        if (properties.size() > 0) {
            tc.setProperties((PropertyConf[]) properties.toArray(NULL_PROPERTY_CONF_ARRAY));
        }

        return tc;
    }


    /**
     * Signatures reference the token directly and encrypted data uses a key identifier. Any other
     * element type throws WSSecurityException.
     */
    protected String getTokenReferenceModeHint(SecurityElement securityElement) {
        if (securityElement instanceof Signature) {
            return "reference";
        } else if (securityElement instanceof EncryptedData) {
            return "keyidentifier";
        } else {
            throw new WSSecurityException(null, "unknown security element");
        }
    }

    protected String getSignatureMethodHint() {
        return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    }

    protected String getEncryptionMethodHint() {
        return "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
    }

    protected String getKeyEncryptionMethodHint() {
        // RSA PKCS#1 v1.5 is named for transporting the symmetric key, whose data encryption uses
        // triple-DES.
        return "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
    }
}

/*
 * Builds X.509 security tokens either from a received XML element or from a configuration entry.
 * The received path wraps the element in a token and returns null when that fails. The configured
 * path works out a certificate-and-optional-private-key credential and then builds the token from
 * it. The credential comes from a base64 certificate property, the received caller's stored
 * certificate, an alias and password, or the credentials already present, tried in that order. All
 * instances share one certificate factory that is created when the class loads.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;
import com.ixretia.wasp.security.ws.X509SecurityToken;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.security.jaas.PrivateKeyCertsCredential;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.pstore.UserStore;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.w3c.dom.Element;

/**
 * Factory class that constructs instances of X509SecurityToken classes.
 */
public class X509SecurityTokenHandler extends SecurityTokenHandlerSPI {
    private final static Category log = Category.getCategory(X509SecurityTokenHandler.class.getName());

    public X509SecurityTokenHandler() {
    }

    /**
     * Shared by all handlers and filled once by the static initializer; if no X.509 factory
     * exists, class initialization fails and no handler can be created.
     */
    private static CertificateFactory certificateFactory = null;

    static {
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new RuntimeException("Cannot get instance of X.509 certificate factory", e);
        }
    }

    /**
     * Passed into every token this handler builds; subclasses override it to produce other value
     * types.
     */
    public String getLocalValueType() {
        return "X509v3";
    }

    public String getKeyIdentifierValueType() {
        return "X509SubjectKeyIdentifier";
    }

    /**
     * Returns new instance of X.509 Security token.
     */
    public SecurityTokenSPI createFromXML(Element constructionElement, SecurityContext context) {
        // if the token cannot be created, null will be returned
        try {
            // Calls the overridable getters, so a subclass's value types reach the token without
            // duplicating this method.
            return new X509SecurityToken(constructionElement, context, getLocalValueType(), getKeyIdentifierValueType());
        } catch (XMLSecurityException e) {
            log.error("Failed to create X509 security token", e);
        }
        // A null result means the element could not be turned into a token; callers must check for
        // it.
        return null;
    }

    public SecurityTokenSPI createFromConf(SecurityTokenConf conf, SecurityContext context, boolean isExternal) {
        String b64CertVal = WSSecurityHelper.getPropertyValue(conf.getProperties(), "base64Certificate");
        String alias = WSSecurityHelper.getPropertyValue(conf.getProperties(), "alias");
        String pass = WSSecurityHelper.getPropertyValue(conf.getProperties(), "password");
        byte[] cert = null;

        // "..." alias means the certificate of the received credentials
        if ("...".equals(alias) && b64CertVal == null) {
            // The "..." alias with no base64 certificate means "use the certificate stored for the
            // received caller", and the token is then always marked external, whatever the caller
            // passed.
            cert = getReceivedCredsCertificate();
            isExternal = true;
        } else {
            // A base64 certificate takes precedence over any alias; bad base64 is reported as an
            // invalid security token.
            if (b64CertVal != null) {
                try {
                    cert = Base64.decode(b64CertVal);
                } catch (Base64DecodingException e) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", e, log);
                }
            }
        }

        PrivateKeyCertsCredential pkcCred = null;
        if (cert != null) {
            try {
                // A decoded certificate of a type other than X.509 fails the cast and is reported
                // the same way as a parse error.
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert));

                // The current credentials are searched for one with an equal certificate, so that
                // the matching private key is used; the first match wins.
                PrivateKeyCertsCredential[] pkcCreds = (PrivateKeyCertsCredential[]) WSSecurityHelper.getCurrentCredentials(PrivateKeyCertsCredential.class);

                for (int i = 0; i < pkcCreds.length; i++) {
                    if (certificate.equals(pkcCreds[i].getCertificate())) {
                        pkcCred = pkcCreds[i];
                        break;
                    }
                }

                // Without a match, the token gets the certificate alone and a null private key.
                if (pkcCred == null) {
                    // Creating pkcCred from the certificate alone, without private key
                    pkcCred = new PrivateKeyCertsCredential(null, new X509Certificate[]{certificate});
                }
            } catch (ClassCastException cce) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", cce, log);
            } catch (CertificateException ce) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", ce, log);
            }
        } else {
            // This path is reached with no base64 property, or with "..." when the user store held
            // no certificate; in that second case no name credential is built here.
            NamePasswordCredential npCred = null;
            if (alias != null && !"...".equals(alias)) {
                npCred = new NamePasswordCredential(alias, pass);
            }

            // With no usable alias, the first current private-key credential is preferred;
            // otherwise the first current name/password credential is used.
            if (npCred == null) {
                // let's look to existing credentials
                PrivateKeyCertsCredential[] pkcCreds = (PrivateKeyCertsCredential[]) WSSecurityHelper.getCurrentCredentials(PrivateKeyCertsCredential.class);
                if (pkcCreds.length > 0) {
                    pkcCred = pkcCreds[0];
                } else {
                    // fall back to existing name/password credentials
                    NamePasswordCredential[] npCreds = (NamePasswordCredential[]) WSSecurityHelper.getCurrentCredentials(NamePasswordCredential.class);
                    if (npCreds.length > 0) {
                        npCred = npCreds[0];
                    }
                }
            }

            if (pkcCred == null && npCred != null) {
                // The name and password are exchanged for a key credential through the helper; the
                // context must be an internal security context, or the cast throws.
                pkcCred = WSSecurityHelper.createPrivateKeyCertsCredentials(npCred.getName(), npCred.getPassword(), (InternalWSSecurityContext) context);
            }
        }

        // This point is reached when no route yielded a credential, for example when there is no
        // alias and there are no current credentials.
        if (pkcCred == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    "Cannot get PrivateKeyCertCredentail (certificate and optionaly private key)"
                    + " for X509 Security token; wsuId=" + conf.getWsuId(), log);
        }

        X509Certificate certificate = pkcCred.getCertificate();
        PrivateKey privateKey = pkcCred.getPrivateKey();

        X509SecurityToken securityToken = null;
        try {
            // The private key may be null when only a certificate was found.
            securityToken = new X509SecurityToken(context, getLocalValueType(), getKeyIdentifierValueType(), certificate, privateKey, isExternal);
        } catch (XMLSecurityException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", e, log);
        }

        String wsuId = conf.getWsuId();
        // The wsu:Id is set only when configured; otherwise the token keeps whatever id its
        // constructor gives it.
        if (wsuId != null) {
            securityToken.setWsuId(wsuId);
        }

        return securityToken;
    }

    private byte[] getReceivedCredsCertificate() {
        ReceivedCredentials recvCreds = org.garnetor.security.server.Current.getInstance().getReceivedCredentials();
        // With no received credentials there is nothing to look up, so null is returned and the
        // caller falls back to current credentials.
        if (recvCreds != null) {
            try {
                UserStore userStore = PStore.getInstance("").getUserStore();
                // A single stored certificate is preferred; otherwise the first entry of the
                // stored chain is used.
                X509Certificate userCert = (X509Certificate) userStore.getUserProperty(recvCreds.getName(), "X509Certificate");
                if (userCert == null) {
                    X509Certificate[] userCertChain = (X509Certificate[]) userStore.getUserProperty(recvCreds.getName(), "X509CertificateChain");
                    if (userCertChain != null && userCertChain.length > 0) {
                        userCert = userCertChain[0];
                    }
                }
                if (userCert == null) {
                    return null;
                }
                // The encoded bytes are parsed again by createFromConf, so both certificate
                // sources share one path.
                return userCert.getEncoded();
            } catch (BadPasswordException e) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", e);
            } catch (CertificateEncodingException e) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken", e);
            }
        } else {
            return null;
        }
    }
}

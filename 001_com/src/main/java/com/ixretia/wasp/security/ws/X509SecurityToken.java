/*
 * Represents an X.509 binary security token for WS-Security, either built from a local certificate
 * and private key for outgoing messages or wrapped around a received element whose certificate is
 * parsed on first use. The outgoing constructor writes the base64 certificate and its ValueType
 * and EncodingType attributes. getX509Certificate parses the received form only if those
 * attributes match the expected form. Public-key uses (encrypting, authenticating) read the
 * certificate, while private-key uses (signing, decrypting) take the stored key or search the
 * caller's current credentials. The attribute format depends on whether the context's wsse
 * namespace is in RC_SECURITY_URI_LIST: a "prefix:name" form when it is not, and a URI#fragment
 * form when it is.
 */
package com.ixretia.wasp.security.ws;

import com.garnetor.debug.Category;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.security.util.CertUtil;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;
import org.apache.xml.security.utils.ElementProxy;
import com.ixretia.wasp.security.secext.utils.X509CertificateValidator;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.impl.InternalWSSecurityContext;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.garnetor.security.jaas.NamePasswordCredential;
import org.garnetor.security.jaas.PrivateKeyCertsCredential;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.WSSEConf;
import org.w3c.dom.Element;

/**
 * X509SecurityToken implements X.509 Token profile
 */
public class X509SecurityToken extends SecurityTokenSPI {

    private static final Category log = Category.getCategory("com.ixretia.wasp.security.ws.X509SecurityToken");

    /**
     * Suffixes appended to TOKEN_PROFILE_URI by getKeyIdentifierValueType; the v3 form is forced
     * by the outgoing constructor when X509v3 is requested under a non-OASIS_1_0 version.
     */
    public static final String KEY_IDENTIFIER_X509_VALUE_TYPE = "X509SubjectKeyIdentifier";
    public static final String KEY_IDENTIFIER_X509v3_VALUE_TYPE = "X509v3SubjectKeyIdentifier";

    public static final String TOKEN_PROFILE_URI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0";

    /**
     * sha1 digest algorithm instance for key identifier
     */
    private static MessageDigest messageDigest;

    /**
     * certificate factory for parsing X509 certs
     */
    private static CertificateFactory cf;

    /**
     * Set only by the outgoing constructor; when null, getPrivateKey searches the caller's
     * credentials for a key matching the certificate.
     */
    private PrivateKey privateKey = null;

    /**
     * certificate of this token, set on creation or parsed lazily from the element
     */
    private X509Certificate x509Certificate = null;

    /**
     * Suffix of the ValueType, such as "X509" or "X509v3", combined with a prefix or with
     * TOKEN_PROFILE_URI wherever the attribute is written or checked.
     */
    private String localValueType = null;

    private String keyIdentifierValueType = null;

    static {
        // An exception thrown here makes class initialization fail, so the class cannot be used at
        // all if SHA-1 or X.509 support is missing.
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");

            cf = CertificateFactory.getInstance("X.509");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Cannot get instance of SHA-1 message digest", e);
        } catch (CertificateException e) {
            throw new RuntimeException("Cannot get instance of X.509 certificate factory", e);
        }
    }

    /**
     * Creates empty X509SecurityToken. This can fill with default prefix for BaseNamespace.
     *
     * @param context    security context
     * @param valueType  local value type
     * @param certificate certificate
     * @param privateKey private key
     */
    public X509SecurityToken(SecurityContext context, String valueType, String keyIdentifierValueType, X509Certificate certificate, PrivateKey privateKey, boolean isExternal) throws XMLSecurityException {


        super(context, isExternal);

        this.privateKey = privateKey;
        this.localValueType = valueType;
        this.keyIdentifierValueType = keyIdentifierValueType;

        // The context must be an InternalWSSecurityContext, or this cast throws
        // ClassCastException.
        String wssVersion = ((InternalWSSecurityContext)context).getVersion();
        // Example: valueType "X509v3" with a version other than "OASIS_1_0" is written as "X509",
        // and the key identifier type becomes X509v3SubjectKeyIdentifier. If the version is null
        // or "OASIS_1_0", "X509v3" is kept.
        if("X509v3".equals(valueType) &&
                wssVersion != null && !"OASIS_1_0".equals(wssVersion)) {
            // originally it was X509v3 now use X509 instead
            this.localValueType = "X509";
            this.keyIdentifierValueType = KEY_IDENTIFIER_X509v3_VALUE_TYPE;
        }

        // Must follow the field assignments, because setX509Certificate builds the ValueType
        // attribute from localValueType.
        setX509Certificate(certificate);
    }

    /**
     * Receiving side: no certificate or key is held yet; getX509Certificate parses the certificate
     * later from this element's text.
     */
    public X509SecurityToken(Element element, SecurityContext context, String localValueType, String keyIdentifierValueType) throws XMLSecurityException {

        super(element, context);

        this.localValueType = localValueType;
        this.keyIdentifierValueType = keyIdentifierValueType;
    }

    public byte[] getKeyIdentifier() throws WSSecurityException {
        return getKeyIdentifier(getX509Certificate(), getWsuId());
    }

    /**
     * The SubjectKeyIdentifier extension takes precedence; the SHA-1 of the encoded public key is
     * used only when the extension is absent. wsuId is used only in the error message for a null
     * certificate.
     */
    public static byte[] getKeyIdentifier(X509Certificate certificate, String wsuId) {
        if (certificate == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:FailedAuthentication",
                    "cannot get certificate for BinarySecurityToken id=" + wsuId, log);
        }

        byte[] retVal = getSKIExtensionIOP(certificate);
        if( retVal != null ) {
            return retVal;
        }

        // no subject key identifier extension, use SHA-1 of the public key
        Key publicKey = certificate.getPublicKey();

        // The digest is a single static instance shared by all tokens and threads, so it is locked
        // and reset before each use.
        synchronized(messageDigest) {
            messageDigest.reset();
            return messageDigest.digest(publicKey.getEncoded());
        }
    }

    // reads the subject key identifier extension, if present
    private static byte[] getSKIExtensionIOP(X509Certificate certificate) {
        byte[] ext = certificate.getExtensionValue("2.5.29.14");
        if(ext != null) {
            // remove preamble
            byte[] ski = new byte[ext.length - 4];
            System.arraycopy(ext, 4, ski, 0, ski.length);
            return ski;
        }
        return null;
    }

    /**
     * Encryption and authentication use the certificate's public key; decryption and signing below
     * use the private key, which may require a credential lookup.
     */
    public Key getEncryptingKey() throws WSSecurityException {
        return getPublicKey();
    }

    public Key getDecryptingKey() throws WSSecurityException {
        return getPrivateKey();
    }

    public Key getSigningKey() throws WSSecurityException {
        return getPrivateKey();
    }

    public Key getAuthenticatingKey() throws WSSecurityException {
        return getPublicKey();
    }

    /**
     * Read from the element with no namespace; doFinal compares this against the value it expects.
     */
    public String getValueType() {
        return WSSecurityHelper.getAttributeNS((String) null, "ValueType", getElement());
    }

    /**
     * Namespaces outside RC_SECURITY_URI_LIST fall back to the superclass value; otherwise the
     * result is TOKEN_PROFILE_URI#X509SubjectKeyIdentifier or the v3 variant.
     */
    public String getKeyIdentifierValueType() {
        String wsseNamespace = getSecurityContext().getWsseNamespace();
        if(!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
            return super.getKeyIdentifierValueType();
        }

        return TOKEN_PROFILE_URI + "#" + keyIdentifierValueType;
    }

    public String getEncodingType() {
        return WSSecurityHelper.getAttributeNS((String) null, "EncodingType", getElement());
    }

    private void setX509Certificate(X509Certificate x509Certificate) throws XMLSecurityException {
        this.x509Certificate = x509Certificate;
        try {
            // The DER encoding of the certificate becomes the element's base64 text, which
            // getX509Certificate parses on the receiving side.
            addBase64Text(x509Certificate.getEncoded());

            String valueType = null, encodingType = null;

            String wsseNs = getSecurityContext().getWsseNamespace();
            if(!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNs)) {
                // Example: default prefix "wsse" gives "wsse:X509" and "wsse:Base64Binary"; with
                // no prefix the bare local names are used.
                String prefix = ElementProxy.getDefaultPrefix(getBaseNamespace());

                if (prefix == null) {
                    prefix = "";
                } else {
                    prefix += ":";
                }

                valueType = prefix + localValueType;
                encodingType = prefix + "Base64Binary";
            } else {
                // For namespaces in RC_SECURITY_URI_LIST, ValueType becomes
                // TOKEN_PROFILE_URI#localValueType and EncodingType becomes the namespace's spec
                // location followed by #Base64Binary.
                valueType = TOKEN_PROFILE_URI + "#" + localValueType;
                encodingType = WSSecurityHelper.fromNs2SpecLocation(wsseNs) + "#" + "Base64Binary";
            }

            addAnyAttribute("ValueType", valueType);
            addAnyAttribute("EncodingType", encodingType);

        } catch (CertificateEncodingException e) {
            throw new XMLSecurityException(e);
        }
    }

    private PublicKey getPublicKey() throws WSSecurityException {
        return getX509Certificate().getPublicKey();
    }

    /**
     * Search order: the key given at creation, then each PrivateKeyCertsCredential whose
     * certificate equals this one, then a credential built from each NamePasswordCredential. The
     * first non-null key wins, and FailedAuthentication is reported if none is found.
     */
    private PrivateKey getPrivateKey() throws WSSecurityException {
        if (privateKey != null) {
            return privateKey;
        } else {
            X509Certificate certificate = getX509Certificate();

            PrivateKeyCertsCredential[] pkcCreds = (PrivateKeyCertsCredential[])
                    WSSecurityHelper.getCurrentCredentials(PrivateKeyCertsCredential.class);

            for (int i = 0; i < pkcCreds.length; i++)
                if (certificate.equals(pkcCreds[i].getCertificate())) {
                    PrivateKey privKey = pkcCreds[i].getPrivateKey();
                    if (privKey != null) {
                        return privKey;
                    }
                }

            NamePasswordCredential[] npCreds = (NamePasswordCredential[]) WSSecurityHelper.getCurrentCredentials(NamePasswordCredential.class);

            for (int i = 0; i < npCreds.length; i++) {
                // One credential is built per name/password pair through the security context and
                // is kept only if its certificate equals this token's certificate.
                PrivateKeyCertsCredential pkcCred =
                        WSSecurityHelper.createPrivateKeyCertsCredentials(npCreds[i].getName(),
                                npCreds[i].getPassword(), (InternalWSSecurityContext) getSecurityContext());

                if (certificate.equals(pkcCred.getCertificate())) {
                    PrivateKey privKey = pkcCred.getPrivateKey();
                    if (privKey != null) {
                        return privKey;
                    }
                }
            }

            throw WSSecurityHelper.reportWsSecurityException("wsse:FailedAuthentication",
                    "Cannot find any NamePasswordCredential or PrivateKeyCertsCredentials identifying private key", log);
        }
    }

    /**
     * Returns the cached certificate if present. Otherwise it rebuilds the expected attributes,
     * using the element's own prefix rather than the default one, and parses only if the namespace
     * is known and both attributes match exactly.
     */
    public X509Certificate getX509Certificate() throws WSSecurityException {
        if (x509Certificate != null) {
            return x509Certificate;
        } else {
            Element dummy = getElement();

            String valueType = null, encodingType = null;

            String wsseNamespace = getSecurityContext().getWsseNamespace();
            if(!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                String prefix = dummy.getPrefix();
                if (prefix != null) prefix += ":"; else prefix = "";
                // After the previous line the prefix is never null; ":" occurs only when the
                // element prefix was the empty string, and it is reset so that "" does not become
                // ":Base64Binary".
                if (prefix == null || ":".equals(prefix)) {
                    prefix = "";
                }

                encodingType = prefix + "Base64Binary";
                valueType = prefix + localValueType;
            } else {
                valueType = TOKEN_PROFILE_URI + "#" + localValueType;
                encodingType = WSSecurityHelper.fromNs2SpecLocation(wsseNamespace) + "#" + "Base64Binary";
            }

            if(WSSecurity.KNOWN_SECURITY_URI_LIST.contains(dummy.getNamespaceURI())
                    && encodingType.equals(dummy.getAttributeNS(null, "EncodingType"))
                    && valueType.equals(dummy.getAttributeNS(null, "ValueType"))) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(getBytesFromTextChild());
                    // The parsed certificate is cached, so later calls skip both the attribute
                    // check and the parsing.
                    x509Certificate = (X509Certificate) cf.generateCertificate(bais);
                    return x509Certificate;
                } catch (Exception ex) {
                    // Any parse failure is reported as FailedAuthentication, while an attribute
                    // mismatch below is reported as InvalidSecurityToken.
                    throw WSSecurityHelper.reportWsSecurityException("wsse:FailedAuthentication", ex, log);
                }
            }

            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                    "unsupported combination of ValueType and EncodingType", log);
        }
    }

    public void doFinal(int direction) {
        // Only direction 1 triggers certificate checks; any other value leaves the token
        // unchecked.
        if (direction == 1) { // verify certificates of received tokens
            String valueType = null;
            String prefix = getElement().getPrefix();

            if (prefix == null || prefix.length() == 0) {
                prefix = "";
            } else {
                prefix += ":";
            }

            String wsseNamespace = getSecurityContext().getWsseNamespace();
            if(!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                valueType = prefix + localValueType;
            } else {
                valueType = TOKEN_PROFILE_URI + "#" + localValueType;
            }
        

            // Checks run only when the element's ValueType equals the value expected for
            // localValueType under the element's prefix; otherwise this method returns without
            // validating.
            if (valueType.equals(getValueType())) {
                WSSEConf securityConfiguration = WSSecurityHelper.getSecurityConfiguration();
                // Checks stay on unless a configuration exists and its flag is explicitly TRUE; a
                // missing configuration or a null flag both mean the checks run.
                Boolean disableX509CertCheck = Boolean.FALSE;
                if (securityConfiguration!=null) {
                    disableX509CertCheck = securityConfiguration.getDisableCertCheck();
                    if (disableX509CertCheck==null) {
                        disableX509CertCheck = Boolean.FALSE;
                    }
                }

                if (!Boolean.TRUE.equals(disableX509CertCheck)) {
                    X509Certificate certificate = getX509Certificate();

                    try {
                        // The certificate is validated first and then tested for trust; either
                        // failure is reported as InvalidSecurityToken with the subject DN in the
                        // message.
                        X509CertificateValidator.validate(certificate);
                    } catch (CertificateException e) {
                        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                                "The received certificate is not valid: "
                                + certificate.getSubjectDN()
                                + ". " + e.getMessage(), log);
                    }

                    if (!CertUtil.IsCertTrusted(certificate)) {
                        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurityToken",
                                "The received certificate is not trusted: "
                                + certificate.getSubjectDN(), log);
                    }
                }
            }
        }
    }

    /**
     * Records the received certificate as a base64 "base64Certificate" property. If encoding
     * fails, the error is logged and the configuration is returned without properties.
     */
    public SecurityTokenConf getReceivedConf() {
        SecurityTokenConf xsConf = getSecurityContext().getMessageConf().newSecurityToken();
        X509Certificate x509Certificate = getX509Certificate();
        if (x509Certificate != null) {
            PropertyConf newProperty = xsConf.newProperty();
            try {
                newProperty.setPropertyName("base64Certificate");
                newProperty.setPropertyValue(Base64.encode(x509Certificate.getEncoded(), -1));
                xsConf.setProperties(new PropertyConf[]{newProperty});
            } catch (Exception e) {
                log.error("Failed to set received configuration", e);
            }
        }
        return xsConf;
    }

    public String getType() {
        return localValueType;
    }

    public ReceivedCredentials mapUser() {
        try {
            X509Certificate[] certificates = new X509Certificate[1];
            certificates[0] = getX509Certificate();

            // The single received certificate is checked against the key store and user store of
            // the PStore instance obtained with a null argument.
            WaspCallbackHandler cb =
                    new WaspCallbackHandler(certificates, PStore.getInstance(null).getKeyStore(),
                            PStore.getInstance(null).getUserStore());
            return new ReceivedCredentialsImpl("", "WS-Security", "CertsMapping", cb);
        }
        catch (Exception ex) {
            // Any failure, including a missing or unparsable certificate, is logged at debug level
            // and null is returned instead of credentials.
            log.debug("User mapping failed", ex);
        }

        return null;
    }
}

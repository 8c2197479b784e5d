package org.garnetor.xml.security;

import java.security.PublicKey;
import java.util.Map;

import javax.xml.namespace.QName;

import org.garnetor.xml.Tokenizer;

/**
 * One kind of key material inside a ds:KeyInfo (key value, certificate, license location),
 * named by the QName of its element. Instances are registered in KeyContentFactory as
 * prototypes; newInstance gives a fresh one to fill.
 */
public abstract class KeyContent {

    public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    /** Key of the content-data map whose properties apply to every key content. */
    public static final QName ALL_KEYCONTENTS = new QName(DSIG_NS, "*");
    public static final QName DSA_KEYCONTENT = new QName(DSIG_NS, "DSAKeyValue");
    public static final QName RSA_KEYCONTENT = new QName(DSIG_NS, "RSAKeyValue");
    public static final QName X509CERTIFICATE_KEYCONTENT = new QName(DSIG_NS, "X509Data");
    public static final QName LICENSE_LOCATION_KEYCONTENT =
        new QName("http://schemas.xmlsoap.org/ws/2001/10/security", "licenseLocation");

    protected QName qname;

    /** Settings for this content, for example NO_CHECK_TRUSTED_CERTIFICATE. */
    protected Map contentData;

    public QName getName() {
        return qname;
    }

    public void setContentData(Map contentData) {
        this.contentData = contentData;
    }

    public Map getContentData() {
        return contentData;
    }

    /** Reads the content from a tokenizer positioned on its element. */
    public abstract void construct(Tokenizer tokenizedKeyContent) throws SignatureException;

    /** Builds the content from a key or certificate. */
    public abstract void construct(Object keyData) throws SignatureException;

    public abstract KeyContent newInstance();

    public abstract PublicKey getPublicKey() throws SignatureException;

    public abstract String toCanonicalXMLString(String signaturePrefix) throws SignatureException;
}

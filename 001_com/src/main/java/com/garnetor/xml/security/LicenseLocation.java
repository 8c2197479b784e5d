/*
 * Key content whose element text is a URI pointing to a license. construct(Tokenizer) reads the
 * URI, resolves it with UriResolver against a default document taken from contentData, and,
 * depending on the target element, builds either a nested KeyInfo or a BinaryLicense that receives
 * the same property map. getPublicKey and getCertificates then delegate to whichever was built, so
 * contentData must be set before construct or toCanonicalXMLString is called.
 */
package com.garnetor.xml.security;

import java.security.PublicKey;
import java.security.cert.Certificate;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.CertificateContent;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.SignatureException;

/**
 * KeyContent referring to a license located by URI.
 */
public class LicenseLocation extends KeyContent
    implements CertificateContent {
    /** Unknown license type. */
    public static final int LICENSE_UNKNOWN = -1;

    /** License located within &lt;KeyInfo&gt; element.*/
    public static final int LICENSE_KEYINFO = 0;

    /** License located within &lt;binaryLicense&gt; element.*/
    public static final int LICENSE_BINARY = 1;

    /**
     * Set by construct(Tokenizer); getCertificates uses it to choose which of the two fields below
     * to read.
     */
    private int licenseType = LICENSE_UNKNOWN;
    private BinaryLicense binaryLicense = null;
    private KeyInfo keyInfo = null;

    public LicenseLocation() {
        // Marks the instance as LICENSE_LOCATION_KEYCONTENT.
        qname = KeyContent.LICENSE_LOCATION_KEYCONTENT;
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#newInstance()
     */
    public KeyContent newInstance() {
        // Returns a fresh instance with no license resolved yet.
        return new LicenseLocation();
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#construct(java.lang.Object)
     */
    public void construct(Object licencedData)
        throws SignatureException {
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#toCanonicalXMLString(java.lang.String)
     */
    public String toCanonicalXMLString(String signaturePrefix)
        throws SignatureException {

        // Writes a fixed wssec prefix and namespace, ignoring the signaturePrefix argument, and
        // takes the URI text from contentData under LICENSE_LOCATION_URI.
        StringBuffer sb = new StringBuffer();
        sb.append(
            "<wssec:licenseLocation xmlns:wssec=\"http://schemas.xmlsoap.org/ws/2001/10/security\">");

        String uri = (String) contentData.get("LICENSE_LOCATION_URI");

        sb.append(uri);
        sb.append("</wssec:licenseLocation>");
        return sb.toString();
    }

    /**
     *  Check if licenseTokenizer points to <binaryLicense>
     * or <KeyInfo>.
     * @param licenseTokenizer
     * @return LICENSE_TYPE
     */
    private int getLicenseType(Tokenizer licenseTokenizer)
        throws SignatureException {

        try {
            // Both the local name and the namespace must match; e.g. a KeyInfo element in another
            // namespace gives LICENSE_UNKNOWN.
            if (licenseTokenizer.getLocalName().equals("binaryLicense") &&
                    "http://schemas.xmlsoap.org/ws/2001/10/license".equals(licenseTokenizer.getNamespace())) {
                return LICENSE_BINARY;
            } else if (licenseTokenizer.getLocalName().equals("KeyInfo") &&
                    "http://www.w3.org/2000/09/xmldsig#".equals(licenseTokenizer.getNamespace())) {
                return LICENSE_KEYINFO;
            } else {
                return LICENSE_UNKNOWN;
            }
        } catch (Exception e) {
            throw new SignatureException("Error getting LicenseType. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#construct(org.garnetor.xml.Tokenizer)
     */
    public void construct(Tokenizer tokenizedLicense)
        throws SignatureException {
        try {
            // Steps to the text, reads the URI, then steps past the end tag.
            tokenizedLicense.next();

            String uri = tokenizedLicense.readContent();
            tokenizedLicense.next();

            // Document the URI is resolved against, stored in contentData under
            // LICENSE_LOCATION_DEFFAULT_DOCUMENT.
            Tokenizer defaultDocument = (Tokenizer) contentData.get("LICENSE_LOCATION_DEFFAULT_DOCUMENT");
            Tokenizer licenseTokenizer = UriResolver.resolve(uri,
                    defaultDocument);

            // For LICENSE_UNKNOWN neither field is set, so getPublicKey throws and getCertificates
            // returns null.
            licenseType = getLicenseType(licenseTokenizer);

            if (licenseType == LICENSE_KEYINFO) {
                // The nested KeyInfo gets the same property map, so ALL_KEYCONTENTS and per-type
                // entries also apply to its children.
                keyInfo = new KeyInfo(licenseTokenizer, contentData);
            }

            if (licenseType == LICENSE_BINARY) {
                binaryLicense = new BinaryLicense(licenseTokenizer, contentData);
            }
        } catch (Exception e) {
            throw new SignatureException("Error creating LicenseLocation. " +
                ((e.getMessage() != null) ? e.getMessage() : ""), e);
        }
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.KeyContent#getPublicKey()
     */
    public PublicKey getPublicKey() throws SignatureException {
        // The nested KeyInfo is checked first and returns its first content's key.
        if (keyInfo != null) {
            return keyInfo.getPublicKey();
        } else if (binaryLicense != null) {
            return binaryLicense.getPublicKey();
        } else {
            throw new SignatureException(
                "cannot generate key from licenseLocation");
        }
    }

    /* (non-Javadoc)
     * @see org.garnetor.xml.security.CertificateContent#getCertificates()
     */
    public Certificate[] getCertificates() {
        if (licenseType == LICENSE_KEYINFO) {
            if (keyInfo != null) {
                return keyInfo.getCertificates();
            } else {
                return null;
            }
        } else if (licenseType == LICENSE_BINARY) {
            if (binaryLicense != null) {
                return binaryLicense.getCertificates();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}

/*
 * Turns an X509Certificate element into an X509Certificate object, takes one in directly, or
 * writes it back out as an X509Data block. construct(Tokenizer) hands the tokenizer to
 * TokenizerUtil.constructChildrenElements with this object as the processor. constructElement
 * decodes the base64 text, builds the certificate and checks that it is trusted. The certificate
 * field is shared by every method, so a construct call must come first.
 */
package com.garnetor.xml.security;

import com.garnetor.security.util.CertUtil;
import com.garnetor.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.CertificateContent;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.SignatureException;

public class X509CertificateContent extends KeyContent implements TokenizerProcessor, CertificateContent {
    /**
     * Stays null until a construct call succeeds; getPublicKey and toCanonicalXMLString
     * dereference it directly.
     */
    private X509Certificate certificate = null;

    public X509CertificateContent() {
        this.qname = KeyContent.X509CERTIFICATE_KEYCONTENT;
    }

    public void construct(Tokenizer tokenizedKeyContent) throws SignatureException {
        try {
            TokenizerUtil.constructChildrenElements(this, tokenizedKeyContent);
        } catch (Exception e) {
            throw new SignatureException("Error creating X509Certificate. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }

    public KeyContent newInstance() {
        return new X509CertificateContent();
    }

    /**
     * Takes an already built certificate; this path runs no trust check.
     */
    public void construct(Object keyData) throws SignatureException {
        if (!(keyData instanceof X509Certificate)) {
            throw new SignatureException("The given keyData is not instanceof X509Certificate.");
        }
        certificate = (X509Certificate) keyData;
    }

    /**
     * Returns false for any element not named X509Certificate, leaving it unhandled and the
     * tokenizer unmoved.
     */
    public boolean constructElement(Tokenizer tokenizer) throws SignatureException {
        try {
            String name = tokenizer.getLocalName();

            if (!name.equals("X509Certificate")) {
                return false;
            }

            // Steps from the start tag to its text so readContent returns the base64 body.
            tokenizer.next();
            String content = tokenizer.readContent();

            InputStream in = new ByteArrayInputStream(Base64.decode(content.getBytes("UTF-8")));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            certificate = (X509Certificate) cf.generateCertificate(in);
            in.close();
            // Advances past the consumed content before the trust check and the return.
            tokenizer.next();

          
                  // The check is bypassed only when contentData maps NO_CHECK_TRUSTED_CERTIFICATE
                  // to the exact string "true". Any other value, a missing entry or a null map
                  // keeps it.
                  if (this.contentData != null) {
                        String checkCert = (String) this.contentData.get("NO_CHECK_TRUSTED_CERTIFICATE");
                        if (checkCert != null && checkCert.equals("true")) {
                              // Trust check is skipped when explicitly disabled
                              return true;
                        }
                  }

                  // An untrusted certificate throws here, and the catch below wraps that in a
                  // second SignatureException.
                  boolean trusted = CertUtil.IsCertTrusted(certificate);
                  if (!trusted) {
                        throw new SignatureException("Certificate is not trusted.");
                  }
          
            return true;
        } catch (Exception e) {
            throw new SignatureException("Error creating SignatureCertificate. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }
    }

    public String toCanonicalXMLString(String signaturePrefix) throws SignatureException {
        try {
            byte[] encoded = certificate.getEncoded();
            String encodedBase64 = new String(Base64.encode(encoded, false), "UTF-8");

            StringBuffer sb = new StringBuffer();
            String startTag = "";
            String endTag = "";
            // An empty prefix gives bare tags, while prefix "ds" gives <ds:X509Data> wrapping
            // <ds:X509Certificate>.
            if (!signaturePrefix.equals("")) {
                startTag = "<" + signaturePrefix + ":";
                endTag = "</" + signaturePrefix + ":";
            } else {
                startTag = "<";
                endTag = "</";
            }

            sb.append(startTag).append("X509Data>\n");
            sb.append(startTag).append("X509Certificate>");
            sb.append(encodedBase64);
            sb.append(endTag).append("X509Certificate>\n");
            sb.append(endTag).append("X509Data>");
            return sb.toString();
        } catch (Exception e) {
            throw new SignatureException("Error creating KeyInfo. " + (e.getMessage() != null ? e.getMessage() : ""), e);
        }

    }

    public PublicKey getPublicKey() throws SignatureException {

        return certificate.getPublicKey();
    }

    /**
     * Builds a new one-element array on each call.
     */
    public Certificate[] getCertificates() {

        return new Certificate[] { certificate };
    }

}

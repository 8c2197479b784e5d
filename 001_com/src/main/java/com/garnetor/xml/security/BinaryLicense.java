/*
 * Parses a BinaryLicense element from a tokenizer into an X.509 certificate and exposes its public
 * key and a one-element certificate array. The constructor reads the start token, requires the
 * valueType attribute in the license namespace to equal wslic:x509v3, reads the element text as
 * the certificate, then advances the tokenizer. Unless contentData maps
 * NO_CHECK_TRUSTED_CERTIFICATE to the string true, CertUtil.IsCertTrusted must accept the
 * certificate. Every failure, these checks included, reaches the caller as a SignatureException
 * prefixed with the creation error text.
 */
package com.garnetor.xml.security;

import com.garnetor.security.util.CertUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.SignatureException;

public class BinaryLicense {
  
  private X509Certificate certificate = null;
   Map contentData = null;

  public BinaryLicense(Tokenizer tk, Map contentData) throws SignatureException
  {

    try{

      Token tt = new Token();
      tk.readToken(tt);
      
      String value = tt.getAttributeValue("http://schemas.xmlsoap.org/ws/2001/10/license", "valueType");
      if (value == null) {
        throw new SignatureException ("ValueType of the BinaryLicense is unknown");
      }
      
      if (!value.equals("wslic:x509v3")) {
        throw new SignatureException ("This type of BinaryLicense is not implemented.");
      }
      
      tk.next();
      String certString = tk.readContent();
      
      // The element text is taken as bare Base64; the added header and footer let
      // CertificateFactory parse it in its PEM form.
      String encodedCert = "-----BEGIN CERTIFICATE-----\n" + certString + "\n-----END CERTIFICATE-----\n";
      InputStream inStream = new ByteArrayInputStream(encodedCert.getBytes("UTF-8"));

      CertificateFactory cf = CertificateFactory.getInstance("X.509");
    
      certificate = (X509Certificate) cf.generateCertificate(inStream);
      tk.next();
      
      this.contentData = contentData;

      if (contentData != null) {
          String  skipCheck = (String)contentData.get("NO_CHECK_TRUSTED_CERTIFICATE");
          if (skipCheck != null && skipCheck.equals("true")) {
              return;
          }
      }
        boolean ret = CertUtil.IsCertTrusted(certificate);
        if (ret != true) {
            throw new SignatureException ("Certificate is not trusted.");
        }
      
    } catch (Exception ex) {
        throw new SignatureException ("Error creating BinaryLicense. " +
                    (ex.getMessage() != null ? ex.getMessage() : ""), ex);
    }
  }

  
  /**
   * Usable only after a successful constructor, which either sets certificate or throws.
   */
  public PublicKey getPublicKey() throws SignatureException {
    return certificate.getPublicKey();
  }

  
  public Certificate[] getCertificates () {
    return new Certificate[] {certificate};
  }
  
}

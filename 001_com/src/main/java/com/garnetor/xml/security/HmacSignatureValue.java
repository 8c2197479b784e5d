/*
 * Computes an HMAC-SHA1 XML signature value: the SignedInfo bytes are fed to a Mac keyed with the
 * given secret key and the result is returned as Base64 text. Any failure, such as a key the Mac
 * rejects, becomes a SignatureException.
 */
package com.garnetor.xml.security;

import com.garnetor.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;

import org.garnetor.xml.security.SignatureException;

public class HmacSignatureValue extends SignatureValue 
{
    public HmacSignatureValue () {
        signatureAlgorithmId = "HmacSHA1";
    }
    
    public String getSignatureValue (SignedInfo signedInfo, SecretKey secretKey) throws SignatureException {
        try{
            // signatureAlgorithmId, set in the constructor, also serves as the Mac algorithm name.
            Mac mac = Mac.getInstance(signatureAlgorithmId);
            mac.init(secretKey);
            mac.update(signedInfo.getBytes());
            
            byte[] bytesValue = mac.doFinal();      
            return new String(Base64.encode(bytesValue, false), "UTF-8");
        } catch (Exception ex) {
            throw new SignatureException ("Error creating Signature. " +
                        (ex.getMessage() != null ? ex.getMessage() : ""), ex);
        }
    }
}

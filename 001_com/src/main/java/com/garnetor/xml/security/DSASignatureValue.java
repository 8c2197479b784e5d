package com.garnetor.xml.security;

import com.garnetor.security.util.DssSig;
import com.garnetor.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PrivateKey;

import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.xml.security.SignatureException;

public class DSASignatureValue extends SignatureValue {

  public DSASignatureValue () {
    signatureAlgorithmId = "SHA1withDSA";
  }

  
  /**
   * Signs the SignedInfo, then converts the ASN1 signature into the fixed 40-byte r-then-s form
   * used in XML, and Base64 encodes it.
   */
  public String getSignatureValue (SignedInfo signedInfo, PrivateKey privateKey) throws SignatureException {
    try{
      byte[] bytesValue = getSignatureBytesValue(signedInfo, privateKey);  
      
      /* The signature is parsed from its ASN1 form. The signature in XML
           * contains the two raw values r and s following each other,
           * each 20 bytes long.
           */
      DssSig dss = new DssSig(bytesValue);
      byte[] bytesR = dss.getR().toByteArray();
      byte[] bytesS = dss.getS().toByteArray();
      
      // bring both values to exactly 20 bytes
      bytesR = truncateArray(bytesR);
      bytesS = truncateArray(bytesS);
      
      // r fills bytes 0 to 19 and s fills bytes 20 to 39.
      byte[] xmlBytesValue = new byte[40];
      
      System.arraycopy(bytesR, 0, xmlBytesValue, 0, 20);
      System.arraycopy(bytesS, 0, xmlBytesValue, 20, 20);
      byte[] signedValueArr64 = Base64.encode(xmlBytesValue, false);
      
      return new String(signedValueArr64, "UTF-8");
    } catch (Exception ex) {
        throw new SignatureException ("Error creating DSASignatureValue. " +
                    (ex.getMessage() != null ? ex.getMessage() : ""), ex);
    }
  }


  /** This corrects the array to have it 20 bytes long (the missing bytes are added at
   *  the beginning, surplus leading bytes are dropped)
   */
  private byte[] truncateArray(byte[] array) {
    byte[] ret = new byte[20];
    for(int i = 0; i < 20; i++) {
      ret[i] = 0;
    }
    
    // For example, a 21-byte value keeps its last 20 bytes, while a 19-byte value is copied to
    // offset 1 behind one zero byte.
    if (array.length > 20) {
      System.arraycopy(array, array.length - 20, ret, 0, 20);
    } else {
      System.arraycopy(array, 0, ret, 20 - array.length, array.length);
    }
    
    return ret;
  }
  
  
  protected byte[] getSignatureBytes(String signatureValue) throws SignatureException {
    try{
      
      // convert the raw r and s values of SignatureValue back to ASN1 form
      byte[] rsbytes = Base64.decode(signatureValue.getBytes("UTF-8"));
      // Anything other than exactly 40 decoded bytes is rejected before splitting.
      if (rsbytes.length != 40) {
        throw new SignatureException ("Incorrect signature value.");
      }
  
      // The extra leading zero stops BigInteger from reading a value whose first byte is 0x80 or
      // higher as negative.
      byte[] rbytes = new byte[21];
      byte[] sbytes = new byte[21];
      rbytes[0] = 0;
      sbytes[0] = 0;
      System.arraycopy(rsbytes, 0, rbytes, 1, 20);
      System.arraycopy(rsbytes, 20, sbytes, 1, 20);
      
      DssSig dss = new DssSig(new BigInteger(rbytes), new BigInteger(sbytes));
      byte[] asn1Bytes = dss.encode();
  
      return asn1Bytes;
    } catch (UnsupportedEncodingException e) {
        throw new RuntimeWrappedException(e);
    }
  }
}

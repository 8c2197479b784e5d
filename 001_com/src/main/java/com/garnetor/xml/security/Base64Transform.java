package com.garnetor.xml.security;

import com.garnetor.util.Base64;

import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.Transform;

public class Base64Transform extends Transform {


  public Base64Transform () {
    super ("http://www.w3.org/2000/09/xmldsig#base64");
  }


  /**
   * Decodes the Base64 input bytes and returns them as new referenced data. Any failure becomes
   * a SignatureException with the cause attached.
   */
  public ReferencedData transform (ReferencedData input) throws SignatureException {
    try {
      return new ReferencedData( Base64.decode(input.getBytes()) );
    } catch (Exception ex) {
      throw new SignatureException ("Error transforming Base64. " +
                  (ex.getMessage() != null ? ex.getMessage() : ""), ex);
    }
  }

}

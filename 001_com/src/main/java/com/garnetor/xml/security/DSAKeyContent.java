/*
 * Holds the P, Q, G and Y values of a DSA public key for an XML-signature KeyValue, filled either
 * from parsed XML or from a DSAPublicKey object. When parsing, constructElement is called with the
 * tokenizer on a child element and decodes the Base64 text of P, Q, G or Y into a positive
 * BigInteger, reporting false for any other name. toCanonicalXMLString writes back only the values
 * that are set, and getPublicKey passes them to the DSA KeyFactory; every failure surfaces as a
 * SignatureException.
 */
package com.garnetor.xml.security;

import com.garnetor.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.security.KeyContent;
import org.garnetor.xml.security.KeyValueContent;
import org.garnetor.xml.security.SignatureException;

public class DSAKeyContent extends KeyValueContent implements TokenizerProcessor {

  private BigInteger P;
  private BigInteger Q;
  private BigInteger G;
  private BigInteger Y;

  public DSAKeyContent () {
    qname = DSA_KEYCONTENT;
  }
  
  public void construct(Tokenizer tokenizedKeyContent) throws SignatureException
  {
      // Delegates the walk over child elements to TokenizerUtil, passing this object as its
      // TokenizerProcessor.
      TokenizerUtil.constructChildrenElements(this, tokenizedKeyContent);
  }

  /**
   * 
   * @param keyData must be the instance of DSAPublicKey
   * @throws SignatureException
   */
  public void construct(Object keyData) throws SignatureException {
      // Any other key type, or null, is refused before parameters are read.
      if (!(keyData instanceof DSAPublicKey)) {
          throw new SignatureException("the given key is not DSAPublicKey");
      }
      
      DSAPublicKey dsaPublicKey = (DSAPublicKey)keyData;
      // P, Q and G come from the key's parameter set and Y from the key itself, matching the four
      // child elements of the XML form.
      this.P = dsaPublicKey.getParams().getP();
      this.Q = dsaPublicKey.getParams().getQ();
      this.G = dsaPublicKey.getParams().getG();
      this.Y = dsaPublicKey.getY();
  }
  
  public boolean constructElement (Tokenizer tk) throws SignatureException
  {
    try{
      
      // Each branch moves onto the element text, reads the Base64 content, then moves on again; a
      // later child with the same name overwrites the earlier value.
      String childLocalName = tk.getLocalName();
      if (childLocalName.equals("P")) {
        tk.next();
        String PStr = tk.readContent();
        // Signum 1 keeps the value positive whatever the top bit of the first decoded byte, so
        // bytes 0x80 0x01 become 32769 rather than a negative number.
        P = new BigInteger(1, Base64.decode(PStr.getBytes("UTF-8")));
        tk.next();
      }
      else if (childLocalName.equals("Q")) {
        tk.next();
        String QStr = tk.readContent();
        Q = new BigInteger(1, Base64.decode(QStr.getBytes("UTF-8")));
        tk.next();
      }
      else if (childLocalName.equals("G")) {
        tk.next();
        String GStr = tk.readContent();
        G = new BigInteger(1, Base64.decode(GStr.getBytes("UTF-8")));
        tk.next();
      }
      else if (childLocalName.equals("Y")) {
        tk.next();
        String YStr = tk.readContent();
        Y = new BigInteger(1, Base64.decode(YStr.getBytes("UTF-8")));
        tk.next();
      } else {
          // Unknown children are left unconsumed and reported with false so the caller can deal
          // with them.
          return false;
      }
    } catch (Exception ex) {
        throw new SignatureException ("Error creating DSAKezValue. " +
                    (ex.getMessage() != null ? ex.getMessage() : ""), ex);
    }
    return true;
  }

  
  public String toCanonicalXMLString(String signaturePrefix) throws SignatureException {
    try{
      byte[] encodedByteArray = null;
      StringBuffer sb = new StringBuffer();
      String startTag;
      String endTag;
      // An empty prefix gives plain tags such as <P>, a prefix ds gives <ds:P>; a null prefix
      // throws here and is wrapped into a SignatureException.
      if (!signaturePrefix.equals("")) {
        startTag = "<" + signaturePrefix + ":";
        endTag = "</" + signaturePrefix + ":";
      } else {
        startTag = "<";
        endTag = "</";
      }
      sb.append(startTag).append("KeyValue>\n");
      sb.append(startTag).append("DSAKeyValue>\n");
      if (P != null) {
        sb.append(startTag).append("P>");
        // toByteArray gives two's complement, so a value whose top bit is set gains a leading zero
        // byte, e.g. 32769 encodes as 00 80 01; the signum-1 decode in constructElement reads
        // either form back to the same value.
        encodedByteArray = Base64.encode(P.toByteArray(), false);
        sb.append(new String(encodedByteArray, "UTF-8"));
        sb.append(endTag).append("P>\n");
      }
      if (Q != null) {
        sb.append(startTag).append("Q>");
        encodedByteArray = Base64.encode(Q.toByteArray(), false);
        sb.append(new String(encodedByteArray, "UTF-8"));
        sb.append(endTag).append("Q>\n");
      }
      if (G != null) {
        sb.append(startTag).append("G>");
        encodedByteArray = Base64.encode(G.toByteArray(), false);
        sb.append(new String(encodedByteArray, "UTF-8"));
        sb.append(endTag).append("G>\n");
      }
      if (Y != null) {
          sb.append(startTag).append("Y>");
          encodedByteArray = Base64.encode(Y.toByteArray(), false);
          sb.append(new String(encodedByteArray, "UTF-8"));
          sb.append(endTag).append("Y>\n");
      }
      sb.append(endTag).append("DSAKeyValue>\n");
      sb.append(endTag).append("KeyValue>");
      
      return sb.toString();
    } catch (Exception ex) {
        throw new SignatureException ("Error creating DSAKezValue. " +
                    (ex.getMessage() != null ? ex.getMessage() : ""), ex);
    }
  }


  public PublicKey getPublicKey() throws SignatureException {
      try {
          // The spec constructor takes Y first, then P, Q and G.
          DSAPublicKeySpec pkspec = new DSAPublicKeySpec(Y, P, Q, G);
         
          KeyFactory dsaFactory = KeyFactory.getInstance("DSA");
         
          PublicKey pk = dsaFactory.generatePublic(pkspec);
          return pk;
      
      } catch (Exception ex) {
          throw new SignatureException ("Error getPublicKey DSAKeyValue. " +
                    (ex.getMessage() != null ? ex.getMessage() : ""), ex);
      }    
  }

  /**
   * Returns an empty instance; no values are copied from this one.
   */
  public KeyContent newInstance() {
      return new DSAKeyContent();
  }
}

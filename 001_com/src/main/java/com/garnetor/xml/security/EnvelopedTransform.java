/*
 * Implements the enveloped-signature transform: the referenced data is written back out as UTF-8
 * text with each Signature element of the XML-signature namespace and its whole subtree left out.
 * transform hands the input's tokenizer to the nested resolver's toCanonicalForm, which walks
 * start tags, text and end tags until state 1, building start tags with the inherited
 * TokenizerResolver helpers. After every step jumpOverSig skips any signature the tokenizer has
 * reached. Errors other than SignatureException are wrapped into one.
 */
package com.garnetor.xml.security;

import java.io.IOException;
import java.util.Stack;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;
import org.garnetor.xml.TokenizerResolver;
import org.garnetor.xml.security.ReferencedData;
import org.garnetor.xml.security.SignatureException;
import org.garnetor.xml.security.Transform;

public class EnvelopedTransform extends Transform {


  public EnvelopedTransform () {
    super ("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
  }


  public ReferencedData transform(ReferencedData input) throws SignatureException {
    try {
      // remove the Signature element from the referenced data
      Tokenizer source = input.getTokenizer();
      byte[] bytesData = EnvelopedTransformResolver.toCanonicalForm(source, true);

      return new ReferencedData (bytesData);
    } catch (SignatureException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new SignatureException ("transformation error " + 
          (ex.getMessage() == null ? "" : ex.getMessage()), ex);
    }
  }



  private static class EnvelopedTransformResolver extends TokenizerResolver {

    static public byte[] toCanonicalForm(Tokenizer source, boolean addAncestorPrefix) throws TokenizerException, IOException {

      String xmlString = "";
      Token token = new  Token();
      byte state = source.currentState();
      // Only states 2 and 4, which the error text names START_TOKEN and CONTENT, are accepted as
      // starting points.
      if (state != 2 && state != 4) {
        throw new TokenizerException ("Source must be in START_TOKEN or CONTENT state");
      }
  
      PrefixesStack registeredPrefixes = new PrefixesStack();
      Stack tokenNames = new Stack();
  
      // A signature at the very start is skipped before anything is written.
      state = jumpOverSig(source);
      // Only this first start tag can receive the final true flag; every start tag in the loop
      // gets false.
      if (addAncestorPrefix && state == 2) {
        source.readToken(token);
        xmlString += engineCanonicalizeStartToken(source, token, registeredPrefixes, tokenNames, true);
        state = source.next();
      }
  
      while (state != 1) {
        switch (state) {
          case 2:
              source.readToken(token);
              xmlString += engineCanonicalizeStartToken(source, token, registeredPrefixes, tokenNames, false);
              break;
           
          case 4:
              xmlString += normalizeText(source.readContent());
              break;
          
          case 3:
              // The pop relies on each start tag having pushed its name through
              // engineCanonicalizeStartToken; prefixes declared by that tag are then unregistered.
              String tokenName = (String) tokenNames.pop();
              xmlString += "</" + tokenName  + ">";
              registeredPrefixes.unregisterPrefixes();
              break;
        }
        
        // goto next token
        state = source.next();
        // jump over signature
        state = jumpOverSig(source);
      }

      return xmlString.getBytes("UTF-8");
    }


    /**
     * When the tokenizer sits on a Signature start tag in the XML-signature namespace, advances
     * until depth is back at 0 on state 3, steps once more, and repeats for a following signature;
     * otherwise leaves the tokenizer in place and returns its current state.
     */
    private static byte jumpOverSig (Tokenizer source) throws TokenizerException, IOException {
      boolean sigFound = false;
      outer: {
      if (source.currentState() == 2) {
        if (source.getLocalName().equals ("Signature")) {
          String namespace = source.getNamespace();
          if (namespace == null || !namespace.equals ("http://www.w3.org/2000/09/xmldsig#")) {
            break outer;
          }
        } else {
          break outer;
        }
        sigFound = true;
        // A one-element array lets TokenizerUtil.tokenizerNext update the depth in place.
        int[] depth = {0};
        while (true) {
          if (depth[0] < 0) {
            break outer;
          }
          TokenizerUtil.tokenizerNext(source, depth);
          if (depth[0] == 0 && source.currentState() == 3) {
            break;
          }
        }

        source.next();
      }
      }
      
      // Recursing skips a second Signature that directly follows the first.
      if (sigFound) {
        jumpOverSig(source);
      }
      return source.currentState();
    }

  }

}

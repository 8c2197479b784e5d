package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathException;

import java.util.Map;

import net.sf.saxon.expr.Tokenizer;
import net.sf.saxon.om.Name;

/**
 * Rewrites prefix:name as {uri}name so that expressions compare equal regardless of the prefix
 * chosen.
 */
class XPathExpressionPrefixExpander {

  static String expandPrefixes(String xPathQuery, Map namespacePrefixMap)
          throws XPathException
  {
    StringBuffer retVal = new StringBuffer();
    Tokenizer t = new Tokenizer();
    try {
      t.tokenize(xPathQuery, 0, -1);
      // 0 marks the end of input, 101 a name token
      while (t.currentToken!= 0) {
        if (t.currentToken==101) {
          String prefix = Name.getPrefix(t.currentTokenValue);
          int prefixLength = 0;
          if (prefix!=null) prefixLength = prefix.length();
          if (prefixLength>0) {
            String nsUri = (String)namespacePrefixMap.get(prefix);
            // A prefix missing from the map is dropped silently: "p:x" with no entry for p becomes
            // "x".
            if (nsUri!=null) {
              retVal.append("{").append(nsUri).append("}");
            }
          }
          retVal.append(t.currentTokenValue.substring(prefixLength));
        } else {
          // Operator tokens carry no value (null in Saxon 7.9), so their text comes from
          // Tokenizer.tokens. Whitespace is not kept, and the result serves only for equality,
          // hashing and logging.
          if (t.currentTokenValue == null || t.currentTokenValue.length()==0)
            retVal.append(Tokenizer.tokens[t.currentToken]);
          else
            retVal.append(t.currentTokenValue);
        }
        t.next();
      }
      return retVal.toString();
    } catch (net.sf.saxon.xpath.XPathException exc) {
      throw new XPathException(exc);
    }
  }

}

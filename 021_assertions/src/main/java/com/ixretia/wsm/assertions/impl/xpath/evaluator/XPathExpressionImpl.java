package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import net.sf.saxon.xpath.StandaloneContext;
import net.sf.saxon.xpath.XPathEvaluator;

import org.w3c.dom.Node;

/** A thread safe class for dealing with expressions */
public class XPathExpressionImpl implements XPathExpression {

  /**
   * Internal representation of value of XPath expression;
   * something like "/a/b".
   */
  private final String value;

  /**
   * Saxon internal representation of compiled expression.
   */
  private net.sf.saxon.xpath.XPathExpression compiledExpression;
  /**
   * The source the expression was last compiled against, compared by identity, so a new Source
   * object forces recompilation.
   */
  private Source assocSource;
  private Map namespaces;
  /**
   * Value of XPath expression with prefixes of element and attribute names
   * expanded to namespaces.
   */
  private String prefixExpandedValue;


  /**
   * With a null or empty namespace map, the text is kept as is, and prefixed names stay prefixed
   * in the expanded value.
   */
  public XPathExpressionImpl(String value, Map namespaceDeclarations)
    throws XPathException
  {
    this.value = value;
    this.namespaces = namespaceDeclarations;
    // equality is computed from the prefix expanded expression
    if (namespaceDeclarations!=null && namespaceDeclarations.size()>0) {
      prefixExpandedValue =
              XPathExpressionPrefixExpander.expandPrefixes(value,
                      namespaces);
    } else {
      prefixExpandedValue = value;
    }
  }

  public String getValue() {
    return value;
  }

  public String getPrefixExpandedValue() {
    return prefixExpandedValue;
  }

  /**
   * Identity is the expanded text. With a→urn:1 and b→urn:1, "a:x" and "b:x" are equal, both being
   * "{urn:1}x", even though their maps differ.
   */
  public int hashCode() {
    return prefixExpandedValue.hashCode();
  }

  public boolean equals(Object o) {
    if (o instanceof XPathExpressionImpl) {
      return prefixExpandedValue.equals(
              ((XPathExpressionImpl) o).prefixExpandedValue);
    } else return false;
  }

  public String toString() {
    return prefixExpandedValue; // debug format
  }

  /**
   * Namespaces go into the static context before createExpression because prefixes are resolved
   * when the expression is compiled.
   */
  private void compile(XPathEvaluationContextImpl context)
          throws net.sf.saxon.xpath.XPathException
  {
      XPathEvaluator saxonXPathEvaluator = context.getSaxonXPathEvaluator();
      StandaloneContext saxonContext =
          (StandaloneContext)saxonXPathEvaluator.getStaticContext();
      if (namespaces!=null) passNamespacesToContext(namespaces, saxonContext);
      compiledExpression = saxonXPathEvaluator.createExpression(value);
  }

  private void passNamespacesToContext(Map namespaces,
                                       StandaloneContext saxonContext)
  {
      Iterator it = namespaces.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        saxonContext.declareNamespace(
                       (String)entry.getKey(),
                       (String)entry.getValue());
      }

  }

  private void checkRecompile(XPathEvaluationContext context)
          throws XPathException
  {
    Source source = context.getSource();
    if (assocSource != source) {
      try {
        // Only XPathEvaluationContextImpl is supported; any other context fails this cast.
        compile((XPathEvaluationContextImpl)context);
        // Recorded only after a successful compile, so a failed compile is retried on the next
        // call.
        assocSource = source;
      } catch (net.sf.saxon.xpath.XPathException e) {
        throw new XPathException(e);
      }
    }
  }

  /**
   * Synchronized because compiledExpression and assocSource are per-instance state shared by every
   * caller using this expression.
   */
  public synchronized List evaluate(XPathEvaluationContext context)
    throws XPathException
  {
    checkRecompile(context);
    try {
      return convertListElemsToSource(compiledExpression.evaluate());
    } catch (net.sf.saxon.xpath.XPathException e) {
      throw new XPathException(e);
    }
  }

  public synchronized boolean evaluateAsBoolean(XPathEvaluationContext context)
    throws XPathException
  {
    checkRecompile(context);
    Object evalResult;
    try {
      evalResult = compiledExpression.evaluateSingle();
      // A null result is false. Any other non-Boolean result counts as true, including a number 0
      // or an empty string.
      if (evalResult==null || !(evalResult instanceof Boolean)) {
        return evalResult!=null;
      }
      else {
        return ((Boolean)evalResult).booleanValue(); // evaluate in Boolean
      }
    } catch (net.sf.saxon.xpath.XPathException e) {
      throw new XPathException(e);
    }
  }
  /**
   * Return the XPath expression as it was given, with its prefixes.
   * @return the original expression.
   */
  public String getSelectionString() {
    return value;
  }

/**
 * Return the XPath expression with prefixes of names expanded to
 * their namespaces:<pre>
 *  prefix:name -> {nsuri}name
 *</pre>
 * @return the prefix expanded expression.
 */
  public String getPrefixExpandedSelectionString() {
    return prefixExpandedValue;
  }

  /**
 * Return map which maps prefixes 1-to-1 to namespaces used for prefix
 *
 * @return prefix|namespace
*/
  public Map getNamespaceDeclarations() {
    return namespaces;
  }

  /**
 * Not supported - implementation would be very inefficient.
*/
  public void validate(XPathEvaluationContext xPathEvaluationContext)
          throws XPathException, UnsupportedOperationException
  {
    throw new UnsupportedOperationException(
            "implementation would be very inefficient, not implemented"
    );
  }

  /**
   * Conversion of list of nodes returned by<br><code>
   * XPath.evaluate</code><br>to list of elements in the format acceptable by
   * <br><code>TransformerFactory.transform()</code>.
   * @param elemList list of <code>Element</code> returned by <code>
   *                  XPath.evaluate().</code>
   * @return List of all elements prepared for <code>
   *          Transformation.transform</code>
   */
  private static List convertListElemsToSource(List elemList)
  {
    // Nodes become DOMSource, while Sources and atomic values are passed through unchanged.
    Iterator iterator = elemList.iterator();
    List retVal = new LinkedList();
    while (iterator.hasNext()) {
      Object o = iterator.next();
      if (o instanceof Node) {
        Node node = (Node) o;
        retVal.add(new DOMSource(node));
      } else if (o instanceof Source) {
        retVal.add(o);
      } else {
        retVal.add(o);
      }
    }
    return retVal;
  }
}

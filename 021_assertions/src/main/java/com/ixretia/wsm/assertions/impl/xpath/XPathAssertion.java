/*
 * Turns an XPathFilter policy element into an assertion that holds a set of parsed XPath
 * expressions. The constructor collects the prefix-to-URI declarations, checks each expression
 * against them, and parses it into one shared XPathExpressionSet. Each request gets a fresh
 * XPathAssertionHandler that receives that same set. Provider builds assertions from typed beans
 * or parses generic XML into an XPathFilter first.
 */
package com.ixretia.wsm.assertions.impl.xpath;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.XPathFilter;
import com.ixretia.schemas.ws.x2005.x04.policy.XPathFilterDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.HandlerAssertionSkelet;
import com.ixretia.wsm.assertions.xpath.XPathEvaluator;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.assertions.xpath.XPathToolsFactory;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.ixretia.wasp.handler.WaspHandlerInfo;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Implements <code>XPathFilter</code> assertion with respective handlers.
 */
public class XPathAssertion extends HandlerAssertionSkelet {

  public static final int PRIORITY = 100;
  public static final QName NAME = new QName("http://schemas.ixretia.com/ws/2005/04/policy", "XPathFilter");

  // shared XPath tools used by the validating code
  public static final XPathToolsFactory XPATH_TOOLS_FACTORY = XPathToolsFactory.getInstance();
  /**
   * Created once when the class loads and shared by every instance, both to parse expressions and
   * to create validation contexts.
   */
  public static final XPathEvaluator XPATH_EVALUATOR = XPATH_TOOLS_FACTORY.newXPathEvaluator();
  WaspHandlerInfo seHandlerInfo;
  WaspHandlerInfo scHandlerInfo;

  private XPathExpressionSet expressionSet;

  public XPathAssertion(XPathFilter xPathFilter) throws ConfigDataFormatException {
    super(NAME, PRIORITY, xPathFilter);

    {
      // create Handler Info for the assertion (for the ServiceEndpointProcessing and ServiceClientProcessing case)
      this.seHandlerInfo = WaspHandlerInfo.create(xPathAssertionHandlerClass == null ? (xPathAssertionHandlerClass = loadClass("com.ixretia.wsm.assertions.impl.xpath.XPathAssertionHandler")) : xPathAssertionHandlerClass);
      // Both handler infos describe the same handler class; by this second call the class field
      // has already been set by the line above.
      this.scHandlerInfo = WaspHandlerInfo.create(xPathAssertionHandlerClass == null ? (xPathAssertionHandlerClass = loadClass("com.ixretia.wsm.assertions.impl.xpath.XPathAssertionHandler")) : xPathAssertionHandlerClass);
    }

    // Stays empty when the filter declares no namespaces; if a prefix is declared twice, the later
    // URI overwrites the earlier one.
    Map nsMapping = new HashMap();

    if (xPathFilter.isSetNamespaces()) {
      // collect the declared prefix to URI mappings
      XPathFilter.Namespaces.Ns[] nsArray = xPathFilter.getNamespaces().getNsArray();
      for (int i = 0; i < nsArray.length; i++) {
        nsMapping.put(nsArray[i].getPrefix(), nsArray[i].getUri());
      }
    }

    // Declared outside the try so the error message can name the expression that failed; it is
    // still null if the failure comes before the first expression is read.
    String xp = null;
    try {
      // loop over the given Xpath expressions and validate them
      String[] xpathArray = xPathFilter.getXPathArray();

      // create holder of parsed xpath expressions
      XPathExpressionSet expressionSet = XPATH_EVALUATOR.newExpressionSet();

      XPathValidationContext validationContext = XPATH_EVALUATOR.newValidationContext();
      // Validation runs against exactly the prefixes gathered above, so an expression that uses an
      // undeclared prefix fails here and is not parsed.
      validationContext.declareNamespaces(nsMapping);

      // An empty expression array leaves an empty set, which is still kept.
      for (int i = 0; i < xpathArray.length; i++) {

        // validate xpath expression against existence of prefixes
        xp = xpathArray[i];

        // check if the expression is right or not
        validationContext.validate(xp);
        // Validation happens before the add, so the set only ever holds expressions that passed
        // it; the first failure stops the loop and the field below is never assigned.
        expressionSet.addExpression(XPATH_EVALUATOR.newExpression(xp, nsMapping));
      }
      // keep the validated expressions
      this.expressionSet = expressionSet;

    } catch (XPathException e) {
      // Any XPathException, from validating or from parsing, becomes a configuration error naming
      // the offending expression.
      throw new ConfigDataFormatException("invalid XPath expression (" + xp + ") passed", e);
    }
  }

  public Handler getHandlerForProcessing(boolean serviceEndpointProcessing) {
    // A new handler is made for every call, whatever the flag says, but each one shares this
    // assertion's single expression set.
    XPathAssertionHandler xpathAssertionHandler = new XPathAssertionHandler();
    xpathAssertionHandler.setExpressionSet(expressionSet);
    return xpathAssertionHandler;
  }

  public boolean isEquivalent(final Assertion assertion) {

    XPathAssertion xpAssertion = ((XPathAssertion) assertion);
    Set set1 = this.expressionSet.getExpressions();
    Set set2 = xpAssertion.expressionSet.getExpressions();
    // Containment in both directions makes this set equality regardless of order; for example {a,
    // b} and {b, a} are equivalent. Matching depends on the equals method of the expression
    // objects.
    return set1.containsAll(set2) && set2.containsAll(set1);
  }

  public ApplyResult applyToEmplacementUnspecified(ServiceEndpoint clientProxyProcessing, ServiceClient proxyUltimateWsProcessing) throws AssertionApplyException {
    // The ServiceClient argument is not used; only the endpoint goes to applyTo, with true.
    return applyTo(clientProxyProcessing, true);
  }

  public static class Provider extends AssertionProviderSkelet {

    public Provider() {
      super(XPathFilter.type, xPathAssertionClass == null ? (xPathAssertionClass = loadClass("com.ixretia.wsm.assertions.impl.xpath.XPathAssertion")) : xPathAssertionClass, NAME);
    }

    public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) throws ConfigDataFormatException {
      return new XPathAssertion((XPathFilter) assertionAsXmlBean);
    }

    public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject) throws XmlException {
      // Parses the object's DOM node as an XPathFilter document; input that does not fit raises
      // XmlException.
      return XPathFilterDocument.Factory.parse(generalXmlObject.newDomNode()).getXPathFilter();
    }
  }
    static Class xPathAssertionHandlerClass;
    static Class xPathAssertionClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

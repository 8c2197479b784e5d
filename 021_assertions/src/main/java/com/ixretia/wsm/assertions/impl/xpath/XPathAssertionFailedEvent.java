/*
 * Describes a SOAP message that failed an XPath assertion, with a fixed template and two
 * parameters: the serialized message document and the expressions, one per line. Before storage,
 * both parameters pass through a size filter that replaces oversized parts with a quoted NA
 * marker. SOAP and transform errors are only logged, so the event can end up without parameters.
 */
package com.ixretia.wsm.assertions.impl.xpath;

import com.garnetor.debug.Category;
import com.garnetor.util.xml.DOMWriter;
import com.ixretia.wsm.assertions.impl.SourceHelper;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.monitoring.AssertionFailedEvent;

import java.util.Iterator;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPathAssertionFailedEvent extends AssertionFailedEvent {

  private static final String MESSAGE_TEMPLATE = "message {0} did not satisfy the present assertions {1}";
  /**
   * The template is 54 characters long, which sets the limit at 458 characters for the two
   * parameters together.
   */
  private static final int MESSAGE_SIZE_LIMIT = 512 - MESSAGE_TEMPLATE.length();

  public static final String NA_MESSAGE = "'NA'";

  public static final String ASSERTION_TYPE = "XPath";

  // reference for logging
  private static final Category log = Category.getCategory((XPathAssertionFailedEvent.xPathAssertionFailedEventClass == null ? (XPathAssertionFailedEvent.xPathAssertionFailedEventClass = loadClass("com.ixretia.wsm.assertions.impl.xpath.XPathAssertionFailedEvent")) : XPathAssertionFailedEvent.xPathAssertionFailedEventClass).getName());


  /**
   * May be created, when an incoming request does not pass assertions... that
   * situation should be signalized.
   */
  protected XPathAssertionFailedEvent(SOAPMessage message, XPathExpressionSet expressionSet) {
    super(ASSERTION_TYPE);
    try {
      Source content = message.getSOAPPart().getContent();
      DOMSource domSource = SourceHelper.getSourceAsDOMSource(content);
      Node node = domSource.getNode();
      // If the content source points at an element, its owner document is taken so that the
      // Document cast below sees the whole message.
      if (node instanceof Element) {
        node = node.getOwnerDocument();
      }
      // Set before the parameters are computed, so a failure in the next line leaves the template
      // in place but the parameters unset.
      this.message = MESSAGE_TEMPLATE;
      messageParameters = filterMessageParams(DOMWriter.serialize((Document) node, true), expressionSet2String(expressionSet));
    } catch (SOAPException exc) {
      log.warn("problem logging event about unsatisfied XPath expression", exc);
    } catch (TransformerException exc) {
      log.warn("problem logging event about unsatisfied XPath expression", exc);
    }
  }


  private String expressionSet2String(XPathExpressionSet expressionSet) {
    Iterator iter = expressionSet.getExpressions().iterator();
    StringBuffer sb = new StringBuffer();

    while (iter.hasNext()) {
      XPathExpression expression = (XPathExpression) iter.next();
      // Each expression is followed by a newline; an empty set yields an empty string.
      sb.append(expression.getPrefixExpandedSelectionString() + "\n");
    }
    return sb.toString();
  }


  /**
   * Filters oversized message contents see {@link #MESSAGE_SIZE_LIMIT}.
   */
  private Object[] filterMessageParams(String stringifiedSOAP, String stringifiedExpressions) {
    int soapLen = stringifiedSOAP.length();
    int expLen = stringifiedExpressions.length();
    Object[] retVal = new Object[]{stringifiedSOAP, stringifiedExpressions};

    // Example: a SOAP string of 300 characters and expressions of 200 make 500, which reaches 458,
    // and the SOAP fits on its own, so only the expressions become 'NA'. With SOAP at 500 and
    // expressions at 100, the SOAP is replaced. If both are 500, both are replaced.
    if (soapLen + expLen >= MESSAGE_SIZE_LIMIT) {
      // nullify the expressions
      if (soapLen < MESSAGE_SIZE_LIMIT) {
        retVal[1] = NA_MESSAGE;
        // nullify stringified SOAP
      } else if (expLen < MESSAGE_SIZE_LIMIT) {
        retVal[0] = NA_MESSAGE;
        // nullify everything ... not gentle
      } else {
        retVal[0] = NA_MESSAGE;
        retVal[1] = NA_MESSAGE;
      }
    }
    return retVal;
  }
    static Class xPathAssertionFailedEventClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

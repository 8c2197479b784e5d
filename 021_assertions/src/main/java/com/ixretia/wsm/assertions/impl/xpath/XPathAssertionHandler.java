/*
 * Checks each incoming SOAP request against a set of XPath assertions, as a JAX-RPC handler. The
 * set comes from the handler config under EXPRESSION_SET_KEY in init, or is set directly through
 * setExpressionSet. handleRequest passes the set to checkMessage, which evaluates every expression
 * as a boolean over the SOAP part. The request passes if at least one expression is true. If none
 * is true, checkMessage fires XPathAssertionFailedEvent and throws, which aborts the request.
 * Responses and faults are not checked.
 */
package com.ixretia.wsm.assertions.impl.xpath;

import com.garnetor.debug.Category;
import com.garnetor.util.xml.DOMWriter;
import com.ixretia.wsm.assertions.impl.SourceHelper;
import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;

import java.util.Iterator;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XPathAssertionHandler
  implements Handler
{
  /**
   * Logging Category.
   */
  private static final Category log = Category.getCategory(XPathAssertionHandler.class.getName());

  public static final String EXPRESSION_SET_KEY = XPathAssertionHandler.class.getName()+".EXPRESSION_SET_KEY";

  private XPathExpressionSet expressionSet;

  /**
   * Shared by all handler instances and guarded by the synchronized incrementCounter, so each
   * evaluation gets a distinct id that ties its log lines together.
   */
  private static long counter = 1;

  private static synchronized long incrementCounter()
  {
    // Returns the value before incrementing, so the first evaluation is numbered 1.
    return counter++;
  }

  /**
   * Handler interface.
   */
  public void init(HandlerInfo handlerInfo)
  {
    setExpressionSet(
            (XPathExpressionSet) handlerInfo.getHandlerConfig().get(EXPRESSION_SET_KEY)
    );
  }

  /**
   * Set expressions for evaluation.
   * @param expressionSet expressions for evaluation
   */
  public void setExpressionSet(XPathExpressionSet expressionSet) {
    this.expressionSet = expressionSet;
  }

  /**
   * Handler interface.
   */
  public boolean handleRequest(MessageContext messageContext)
          throws SOAPFaultException
  {
    // checkMessage works only with this local reference, not with the field.
    XPathExpressionSet xex = expressionSet;
    checkMessage(messageContext, xex);
    // Returning true lets the handler chain continue; a failed assertion is reported only by the
    // exception thrown from checkMessage.
    return true;
  }
  /**
   * Handler interface.
   */
  public boolean handleResponse(MessageContext messageContext) {
    return true;
  }
  /**
   * Handler interface.
   */
  public boolean handleFault(MessageContext messageContext) {
    return true;
  }
  /**
   * Handler interface.
   */
  public void destroy() {}
  /**
   * Handler interface.
   */
  public QName[] getHeaders() {
    return new QName[0];
  }

/**
 * Check XPath assertions on message.
 * @param context message context
 * @param expressionSet XPath assertion we test on message.
 */
  private void checkMessage(MessageContext context,
                                   XPathExpressionSet expressionSet) {
    // An empty set lets every message through without reading its content.
    if (!expressionSet.isEmpty()) {
      // Both casts require a SOAP message context carrying a WaspSOAPMessage; any other type fails
      // with ClassCastException.
      SOAPMessageContext soapMessageContext = (SOAPMessageContext) context;
      WaspSOAPMessage message = (WaspSOAPMessage) soapMessageContext
              .getMessage();
      // A fresh context per call means no cached Saxon tree or evaluator carries over from an
      // earlier message.
      XPathEvaluationContext xPathEvaluationContext = XPathAssertion.XPATH_TOOLS_FACTORY
              .newEvaluationContext();
      SOAPPart soapPart;
      soapPart = message.getSOAPPart();
      try {
        Source source = soapPart.getContent();
        // The id is built outside the debug branch because the pass and fail messages and the
        // exception text use it too.
        String evalId = "[eval no." + incrementCounter() + "] ";
        if (log.isDebugEnabled()) {
          try {
            // In debug mode the converted DOM source replaces the original and is the one
            // evaluated below; a TransformerException is only logged and evaluation still goes
            // ahead.
            source = SourceHelper.getSourceAsDOMSource(source);
            log.debug(evalId +
                    "evaluating XPath (" +
                    Thread.currentThread().getName() +
                    ") on DOC: ");
            Node node = ((DOMSource) source).getNode();
            log.debug(evalId +
                    DOMWriter.serialize(node instanceof Document ? (Document) node : node.getOwnerDocument(),
                    true));
            log.debug(evalId + "expression set: ");
            for (Iterator iter = expressionSet.getExpressions().iterator();
                 iter.hasNext();) {
              XPathExpression expression = (XPathExpression) iter.next();
              log.debug(evalId + "xpath: " +
                         expression.getPrefixExpandedSelectionString());
            }
          } catch (TransformerException e) {
            log.debug(evalId + e);
          }
        }
        xPathEvaluationContext.setSource(source);
        // The result holds the expressions that evaluated true; with two expressions of which one
        // matches, it has one element and the message passes.
        Set evalResult = XPathAssertion.XPATH_EVALUATOR.evaluateAsBoolean(expressionSet,
                xPathEvaluationContext);
        if (evalResult.isEmpty()) {
          log.debug(evalId + "XPath filter filtered OUT a message");
          // The event is fired before the throw, so listeners learn of the rejected message even
          // though processing stops here.
          EventManager.fireEvent(new XPathAssertionFailedEvent(message, expressionSet));
          throw new RuntimeWrappedException(
                  "message does not satisfy XPath selection criteria " +
                  evalId);
        } else {
          log.debug(evalId + "XPath filter passed");
        }
      }
      catch (SOAPException exc) {
        // Checked SOAP and XPath failures are rethrown unchecked, so the request is aborted as
        // with a failed assertion, but no event is fired.
        throw new RuntimeWrappedException(
                "problem when evaluating XPath on a SOAP message occured",
                exc);
      }
      catch (XPathException e) {
        throw new RuntimeWrappedException(
                "problem when evaluating XPath on a SOAP message occured",
                e);
      }

    }
  }
}

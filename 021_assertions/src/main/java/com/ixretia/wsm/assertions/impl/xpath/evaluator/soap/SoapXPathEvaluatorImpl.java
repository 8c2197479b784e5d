/*
 * Evaluates XPath expressions against SOAP messages by making each message the Source of an
 * evaluation context, then handing off to the generic evaluator in the superclass or to the
 * expression itself. The overloads that take a SOAPMessage create a fresh context from the shared
 * SOAP tools factory. The overloads that take a context look for a message stored under
 * SOAP_MESSAGE_CONTEXT_KEY and, when one is found, replace the context's source with that
 * message's content. prepareXPathEvaluationContext is the one place where a message becomes a
 * Source.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator.soap;

import com.ixretia.wsm.assertions.impl.xpath.evaluator.XPathEvaluatorImpl;
import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;
import com.ixretia.wsm.assertions.xpath.soap.SoapXPathEvaluator;
import com.ixretia.wsm.assertions.xpath.soap.SoapXPathToolsFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;

import org.garnetor.util.RuntimeWrappedException;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;

/**
 * XPathEvalutor suitable for evaluating SOAP message
 */
public class SoapXPathEvaluatorImpl extends XPathEvaluatorImpl implements SoapXPathEvaluator {

    /**
     * key in soap context to store SOAP message for which evaluation should be performed
     */
    public static final String SOAP_MESSAGE_CONTEXT_KEY = "com.ixretia.meo.tools.xml.xpath.impl.message.SOAPMessageXPathEvaluator.SOAPMessage";
    /**
     * Obtained once at class load; here it is used only to make one new evaluation context for
     * each message-based call.
     */
    private final static SoapXPathToolsFactory factory = SoapXPathToolsFactoryImpl.getInstance();

    /**
     * @see com.ixretia.wsm.assertions.xpath.soap.SoapXPathEvaluator#evaluate(com.ixretia.wsm.assertions.xpath.XPathExpressionSet, javax.xml.soap.SOAPMessage)
     */
    public Map evaluate(XPathExpressionSet expressionSet, SOAPMessage message) throws XPathException {
        // The context is new for every call, so nothing carries over from an earlier evaluation;
        // the source is set before delegating because the context interface documents it as the
        // input for evaluation.
        XPathEvaluationContext ec = factory.newEvaluationContext();
        prepareXPathEvaluationContext(message, ec);
        return super.evaluate(expressionSet, ec);
    }

    /**
     * @see com.ixretia.wsm.assertions.xpath.soap.SoapXPathEvaluator#evaluateAsBoolean(com.ixretia.wsm.assertions.xpath.XPathExpressionSet, javax.xml.soap.SOAPMessage)
     */
    public Set evaluateAsBoolean(XPathExpressionSet expressionSet, SOAPMessage message) throws XPathException {
        // Prepared the same way as the Map overload; only the superclass method called is
        // different.
        XPathEvaluationContext ec = factory.newEvaluationContext();
        prepareXPathEvaluationContext(message, ec);
        return super.evaluateAsBoolean(expressionSet, ec);
    }

    /**
     * extracts SOAP message from context and passes processing to the superclass
     * @see com.ixretia.wsm.assertions.xpath.XPathEvaluator#evaluateAsBoolean(com.ixretia.wsm.assertions.xpath.XPathExpressionSet, com.ixretia.wsm.assertions.xpath.XPathEvaluationContext)
     */
    public Set evaluateAsBoolean(XPathExpressionSet expressionSet, XPathEvaluationContext ec) throws XPathException {
        // If there is no value under the key, or the value is not a SOAPMessage, the context keeps
        // whatever source it already has, so callers may set the source directly instead.
        Object attach = ec.get(SOAP_MESSAGE_CONTEXT_KEY);
        if ((attach != null) && (attach instanceof SOAPMessage)) {
            SOAPMessage message = (SOAPMessage)attach;
            // Replaces any source the caller set, so a stored message takes precedence over an
            // explicit source.
            prepareXPathEvaluationContext(message, ec);
        }
        return super.evaluateAsBoolean(expressionSet, ec);
    }

    /**
     * extracts SOAP message from context and passes processing to the superclass
     * @see com.ixretia.wsm.assertions.xpath.XPathEvaluator#evaluate(com.ixretia.wsm.assertions.xpath.XPathExpressionSet, com.ixretia.wsm.assertions.xpath.XPathEvaluationContext)
     */
    public Map evaluate(XPathExpressionSet expressionSet, XPathEvaluationContext ec) throws XPathException {
        // Works like the boolean overload: a stored message, when present, wins over any source
        // already on the context.
        Object attach = ec.get(SOAP_MESSAGE_CONTEXT_KEY);
        if ((attach != null) && (attach instanceof SOAPMessage)) {
            SOAPMessage message = (SOAPMessage)attach;
            prepareXPathEvaluationContext(message, ec);
        }
        return super.evaluate(expressionSet, ec);
    }

    /**
     * @see com.ixretia.wsm.assertions.xpath.XPathEvaluator#newValidationContext()
     */
    public XPathValidationContext newValidationContext() {
        // The SOAP validation context binds a message variable before it validates, so expressions
        // that refer to $message pass validation.
        return new SoapXPathValidationContextImpl();
    }

    /**
     * Single-expression variant: the expression evaluates itself against the prepared context and
     * the superclass is not involved.
     */
    public List evaluate(XPathExpression expression, SOAPMessage message) throws XPathException {
        XPathEvaluationContext ec = factory.newEvaluationContext();
        prepareXPathEvaluationContext(message, ec);
        return expression.evaluate(ec);
    }

    public boolean evaluateAsBoolean(XPathExpression expression, SOAPMessage message) throws XPathException {
        XPathEvaluationContext ec = factory.newEvaluationContext();
        prepareXPathEvaluationContext(message, ec);
        return expression.evaluateAsBoolean(ec);
    }

    private void prepareXPathEvaluationContext(SOAPMessage message, XPathEvaluationContext ec) {
        try {
            // The message must really be a WaspInternalSOAPMessage; any other SOAPMessage
            // implementation fails here with ClassCastException.
            Source source = ((WaspInternalSOAPMessage)message).getStreamSoapPartContent();
            ec.setSource(source);
        } catch (SOAPException e) {
            // The checked SOAPException is wrapped as unchecked, so it gets past the
            // XPathException contract of the public methods.
            throw new RuntimeWrappedException("problem getting content of the xml message", e);
        }
    }
}

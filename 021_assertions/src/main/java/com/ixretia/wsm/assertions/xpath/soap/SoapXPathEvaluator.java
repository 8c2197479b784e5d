package com.ixretia.wsm.assertions.xpath.soap;

import com.ixretia.wsm.assertions.xpath.XPathEvaluator;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

/**
 * SOAP specialized extension of the <code>XPathEvaluator</code> interface.
 */
public interface SoapXPathEvaluator extends XPathEvaluator {


	/**
	 * <p>
	 * Convention that all <code>SoapXPathEvaluator</code> implementations have to follow is that SOAP message passed 
	 * as the context argument to the XPath expression evaluation method is automatically accessible from the XPath expression
	 * as the variable <b>$message</b>. The variable <b>$message</b> can be always directly addressed from any XPath expression
	 * and the name cannot be used for any other variable name.
	 * </p>
	 */
	public static final String METADATA_VARIABLE_NAME = "message";

	/**
	 * Evaluates all XPath expressions in <code>XPathExpressionSet</code> and returns values of these expressions.
	 *
	 * @param expressions Parsed XPath expressions.
	 * @param xml         SOAP message to be evaluated.
	 * @return Map with results of evaluated XPath expressions.
	 * @throws XPathException Thrown, when evaluation of XPath expressions fail.
	 */
	public Map evaluate(
			final XPathExpressionSet expressions,
			SOAPMessage xml) throws XPathException;

	/**
	 * Evaluates the XPath expression and returns its values.
	 * 
	 * @param expressions Parsed XPath expression.
	 * @param xml SOAP message to be evaluated.
	 * @return List with results of the evaluated XPath expression.
	 * @throws XPathException Thrown, when evaluation of XPath expressions fail.
	 */
	public List evaluate(final XPathExpression expressions, SOAPMessage xml)  throws XPathException;

	/**
	 * Evaluates all XPath expressions in <code>XPathExpressionSet</code> as boolean expressions.
	 *
	 * @param expressions Parsed XPath expressions.
	 * @param xml         SOAP message to be evaluated.
	 * @return Set with results of evaluated XPath expressions.
	 * @throws XPathException Thrown, when evaluation of XPath expressions fail.
	 */
	public Set evaluateAsBoolean(
			final XPathExpressionSet expressions,
			SOAPMessage xml) throws XPathException;

	/**
	 * Evaluates the XPath expression as a boolean expression.
	 * 
	 * @param expressions Parsed XPath expression.
	 * @param xml SOAP message to be evaluated.
	 * @return Boolean result of the evaluated XPath expression.
	 * @throws XPathException Thrown, when evaluation of XPath expressions fail.
	 */
	public boolean evaluateAsBoolean(final XPathExpression expressions, SOAPMessage xml)  throws XPathException;
	
	/**
	 * Returns new instance of <code>XPathValidationContext</code> implementation.
	 * 
	 * @return new instance of <code>XPathValidationContext</code> implementation.
	 */
	public XPathValidationContext newValidationContext();
}

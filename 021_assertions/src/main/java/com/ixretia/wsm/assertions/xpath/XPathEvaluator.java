package com.ixretia.wsm.assertions.xpath;

import java.util.Map;
import java.util.Set;

/**
 * XPathEvalutor evaluates XPathExpressions.
 */
public interface XPathEvaluator {

    /**
     * Evaluates set of XPathExpressions. Results of evaluation of all expressions are returned in Map.
     *
     * @param expressionSet
     *            set of xpath expressions
     * @param ec
     *            evaluation context for xpath expressions
     * @return Returns a Map with the evaluated results.
     * @throws XPathException
     *             returned when there is any exception from the evaluation of
     *             xpath expression
     */
    public Map evaluate(XPathExpressionSet expressionSet, XPathEvaluationContext ec)
            throws XPathException;

    /**
     * Evaluates set of expressions and returns set of true/false results. This
     * method should only be called with an expression that returns a boolean.
     *
     * @param expressionSet
     *            the expressions to evaluate as boolean values
     * @param ec
     *            evaluation context for xpath expressions
     * @return the boolean values of expressions
     * @throws XPathException
     *             returned when there is any exception from the evaluation of
     *             xpath expression
     */
    public Set evaluateAsBoolean(XPathExpressionSet expressionSet,
                                 XPathEvaluationContext ec)
            throws XPathException;

    /*
     * Creates an empty XPathExpression set. Normally used in conjunction with a
     * XPathEvaluator to evaluator a set of XPathExpressions.
     *
     * @return an empty XPathExpressionSet
     */
    public XPathExpressionSet newExpressionSet();

    /**
     * Parses an expression and converts it to an XPathExpression data structure.
     *
     * @param xPathExpression
     *            the xpath expression
     * @param namespaceDeclarationMap
     *            A map of namespace identifier to namespaces.
     * @return an XPathExpression object
     * @throws XPathException
     */
    public XPathExpression newExpression(String xPathExpression, Map namespaceDeclarationMap)
    throws XPathException;


    /**
     * Creates a validation context for this type of XPathExpressions.
     * @return a new XPathValidationContext
     */
    public XPathValidationContext newValidationContext();

}

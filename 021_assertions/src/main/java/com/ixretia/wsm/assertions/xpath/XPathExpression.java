package com.ixretia.wsm.assertions.xpath;

import java.util.List;
import java.util.Map;

/**
 * This interface represents a single XPath expression
 * for a given framework.
 */
public interface XPathExpression {

    /**
     * Evalutate this expression and return
     * a list of values.
     *
     * @param ec EvaluationContext for xpath expression
     * @return list of results
     */
    public List evaluate(XPathEvaluationContext ec) throws XPathException;

    /**
     * Evaluates result as boolean
     * @param context
     * @return true, false if expression evaluates to this boolean
     * @throws XPathException xpath engine related exception
     */
    public boolean evaluateAsBoolean(XPathEvaluationContext context) throws XPathException;

    /**
     * get original selection string
     *
     * @return the selectionString
     */
    public String getSelectionString();

    /**
     * get prefix expanded selection string
     *
     * @return the selectionString expanded with namespace prefixes - e.g. ns0 -> namespace:
     */
    public String getPrefixExpandedSelectionString();

    /**
     * get namespace declarations for expression
     *
     * @return map of prefix -> declared namespace
     */
    public Map getNamespaceDeclarations();

    /**
     * Implementations may decline validation with UnsupportedOperationException, so callers must
     * handle it as well as XPathException for invalid expressions.
     */
    public void validate(XPathEvaluationContext evaluationContext) throws XPathException, UnsupportedOperationException;

}

package com.ixretia.wsm.assertions.xpath;

import java.util.Map;

/**
 * XPathValidationContext used during validation of XPathExpression
 */
public interface XPathValidationContext {
    /**
     * Make a variable name available for validation
     * @param qName
     * @param obj
     */
    public void declareVariable(String qName, Object obj);

    /**
     * Sets namespace declarations for expected XPathExpressions
     * @param namespaces map of prefix -> declared namespace
     */
    public void declareNamespaces(Map namespaces);

    /**
     * Clears all declared namespaces
     */
    public void clearAllNamespaces();

    /**
     * Validation of the XPathExpression according to the declared variables
     * and declared namespaces
     * @param xPathExpression    xPath expression to be validated
     * @throws XPathException    if the xPathExpression is not a valid XPath
     */
    public void validate(String xPathExpression) throws XPathException;
}

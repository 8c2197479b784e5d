package com.ixretia.wsm.assertions.xpath;

import java.util.Set;

/**
 * abstraction of set of XPathExpressions
 */
public interface XPathExpressionSet {

	/**
	 * Add an expression to the set of expressions.
	 *
	 * @param expression
	 */
	public void addExpression(XPathExpression expression);


	/**
	 * @return set of XPathExpression
	 */
	public Set getExpressions();

	/**
	 * Remove an expression from the set
	 * @param expr
	 * @return true if removed false otherwise
	 */
	public boolean removeExpression(XPathExpression expr);

	/**
	 * Are there any expressions in the set
	 * @return true if the set is empty
	 */
	public boolean isEmpty();

    /**
     * meant to be used when deep copy of expressions is needed
     * @return copy of this XPathExpressionSet
     */
    public XPathExpressionSet copy();

}

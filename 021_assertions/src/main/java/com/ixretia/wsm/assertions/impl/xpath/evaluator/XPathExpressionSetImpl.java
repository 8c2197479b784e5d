/*
 * Holds XPath expressions in a HashSet, so equal expressions are stored once; for
 * XPathExpressionImpl equality compares the prefix-expanded text.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class XPathExpressionSetImpl implements XPathExpressionSet {

  Set container = new HashSet();

  public void addExpression(XPathExpression exp) {
    container.add(exp);
  }

  public Set getExpressions() {
    // A read-only view, so later additions and removals show through it.
    return Collections.unmodifiableSet(container);
  }

  public boolean removeExpression(XPathExpression exp) {
    return container.remove(exp);
  }

  public boolean isEmpty() {
    return container.isEmpty();
  }

  protected Object clone() {
    return copy();
  }

  public XPathExpressionSet copy() {
    XPathExpressionSetImpl retVal = new XPathExpressionSetImpl();
    // Shallow copy: both sets share the same expression objects.
    retVal.container.addAll(container);
    return retVal;
  }
}

/*
 * Evaluates every expression of an expression set against one context and collects the ones that
 * match. It also creates the evaluator's sets, expressions and validation contexts.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathEvaluator;
import com.ixretia.wsm.assertions.xpath.XPathException;
import com.ixretia.wsm.assertions.xpath.XPathExpression;
import com.ixretia.wsm.assertions.xpath.XPathExpressionSet;
import com.ixretia.wsm.assertions.xpath.XPathValidationContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementaion of XPathEvaluator;
 */
public class XPathEvaluatorImpl implements XPathEvaluator {

  public Map evaluate(
          XPathExpressionSet set, XPathEvaluationContext context)
    throws XPathException
  {
    Map retVal = new HashMap();
    Set xPathExpressions = set.getExpressions();
    for (Iterator iterator = xPathExpressions.iterator(); iterator.hasNext();) {
      XPathExpression expression = (XPathExpression) iterator.next();
      List list = expression.evaluate(context);
      // Only non-empty results are kept, so an empty map means no expression selected anything.
      if (!list.isEmpty()) {
        //result not empty, so we filter this one from algorithm
        retVal.put(expression, list);
      }
    }
    return retVal;
  }
  public Set evaluateAsBoolean(
          XPathExpressionSet set, XPathEvaluationContext context)
    throws XPathException
  {
    Set retVal = new HashSet();
    Iterator iterator = set.getExpressions().iterator();
    while (iterator.hasNext()) {
      XPathExpression expression = (XPathExpression) iterator.next();
      // Every expression is evaluated, in the set's iteration order, and the first XPathException
      // stops the loop. An empty result set means none matched, which XPathAssertionHandler treats
      // as failure.
      if (expression.evaluateAsBoolean(context)) {
        //result is true, so we filter this one from algorithm
        retVal.add(expression);
      }
    }
    return retVal;
  }
  public XPathExpressionSet newExpressionSet(){
    return new XPathExpressionSetImpl();
  }
  public XPathExpression newExpression(String xPathExpression,
                                        Map namespaceMap)
    throws XPathException
  {
    return new XPathExpressionImpl(xPathExpression, namespaceMap);
  }
  public XPathValidationContext newValidationContext() {
    return new XPathValidationContextImpl();
  }
}

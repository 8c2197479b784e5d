package com.ixretia.wsm.assertions.impl.xpath.evaluator;

import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.XPathEvaluator;
import com.ixretia.wsm.assertions.xpath.XPathToolsFactory;

/**
 * Default implementation of factory for XPath tools.
 */
public class XPathToolsFactoryImpl extends XPathToolsFactory {
  /**
   * Create a new instance of XPathEvaluator.
   *
   * @return new instance of XPathEvaluator.
   */
  public XPathEvaluator newXPathEvaluator() {
    // The evaluator holds no state, so separate instances behave identically.
    return new XPathEvaluatorImpl();
  }
  /**
   * Create a new instance of XPathEvaluationContext.
   *
   * @return new instance of XPathEvaluationContext
   */
  public XPathEvaluationContext newEvaluationContext() {
    // Each call returns an empty context with no source, variables or cached evaluator.
    return new XPathEvaluationContextImpl();
  }
}

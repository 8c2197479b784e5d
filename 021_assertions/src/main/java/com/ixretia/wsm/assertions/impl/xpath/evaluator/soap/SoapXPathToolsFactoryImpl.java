/*
 * Concrete SOAP tools factory whose methods each return a new SoapXPathEvaluatorImpl or a new
 * generic XPathEvaluationContextImpl, so callers never share an evaluator or a context.
 */
package com.ixretia.wsm.assertions.impl.xpath.evaluator.soap;

import com.ixretia.wsm.assertions.impl.xpath.evaluator.XPathEvaluationContextImpl;
import com.ixretia.wsm.assertions.xpath.XPathEvaluationContext;
import com.ixretia.wsm.assertions.xpath.soap.SoapXPathEvaluator;
import com.ixretia.wsm.assertions.xpath.soap.SoapXPathToolsFactory;

public class SoapXPathToolsFactoryImpl extends SoapXPathToolsFactory {
    public SoapXPathEvaluator newXPathEvaluator() {
        return new SoapXPathEvaluatorImpl();
    }

    public XPathEvaluationContext newEvaluationContext() {
        return new XPathEvaluationContextImpl();
    }
}

/*
 * Wraps a ThreadLimit policy element as an assertion whose work is done by one
 * ThreadLimitInterceptor, built once in the constructor and returned for every service-endpoint
 * request. Provider builds these assertions either from an already typed bean or from a generic
 * XML object that it parses first.
 */
package com.ixretia.wsm.assertions.impl.threadlimit;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.ThreadLimit;
import com.ixretia.schemas.ws.x2005.x04.policy.ThreadLimitDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.InterceptorAssertionSkelet;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Implements <code>ThreadLimit</code> assertion with its interceptor.
 */
public class ThreadLimitAssertion extends InterceptorAssertionSkelet {

  public static final int PRIORITY = 1000;
  public static final QName NAME = new QName("http://schemas.ixretia.com/ws/2005/04/policy", "ThreadLimit");


  /**
   * Built once per assertion and always handed out as the same instance, so every request routed
   * through this assertion shares one ThreadLimitSemaphore and one limit.
   */
  private Interceptor threadLimitInterceptor;

  public ThreadLimitAssertion(ThreadLimit threadLimitXmlBean) throws ConfigDataFormatException {
    // The interceptor below reads the bean back from the superclass; its constructor rejects a
    // missing or non-positive maxThreads with ConfigDataFormatException and caps values above
    // Integer.MAX_VALUE.
    super(NAME, PRIORITY, threadLimitXmlBean);

    // create threadLimitInterceptor with given data
    threadLimitInterceptor = new ThreadLimitInterceptor((ThreadLimit) getAssertionAsXmlBean());
  }

  public ApplyResult applyToEmplacementUnspecified(ServiceEndpoint clientProxyProcessing, ServiceClient proxyUltimateWsProcessing) throws AssertionApplyException {
    // The ServiceClient argument is not used; only the endpoint is passed on, together with true.
    return applyTo(clientProxyProcessing, true);
  }

  public boolean isEquivalent(final Assertion assertion) {
    // Equivalence depends only on the maxThreads values, compared with BigInteger.equals; the
    // argument must be a ThreadLimitAssertion or the cast throws ClassCastException.
    return ((ThreadLimit) this.getAssertionAsXmlBean()).getMaxThreads().equals(((ThreadLimit) ((ThreadLimitAssertion) assertion).getAssertionAsXmlBean()).getMaxThreads());
  }

  public Interceptor getInterceptorForProcessing(boolean serviceEndpointProcessing) {
    // Client-side processing is refused with IllegalStateException; the interceptor only works on
    // server connections.
    if (!serviceEndpointProcessing)
      throw new IllegalStateException("ThreadLimit assertion cannot be applied to other than serviceEndpointProcessing");

    return threadLimitInterceptor;
  }

  public static class Provider extends AssertionProviderSkelet {

    public Provider() {
      super(ThreadLimit.type, threadLimitAssertionClass == null ? (threadLimitAssertionClass = loadClass("com.ixretia.wsm.assertions.impl.threadlimit.ThreadLimitAssertion")) : threadLimitAssertionClass, NAME);
    }

    public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) throws ConfigDataFormatException {
      return new ThreadLimitAssertion((ThreadLimit) assertionAsXmlBean);
    }

    public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject) throws XmlException {
      // Parses the object's DOM node as a ThreadLimit document and returns its root element; input
      // of any other shape ends in XmlException.
      return ThreadLimitDocument.Factory.parse(generalXmlObject.newDomNode()).getThreadLimit();
    }

  }
    static Class threadLimitAssertionClass;
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError; the static field above
     * caches the result after the first call.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

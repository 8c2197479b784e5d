package com.ixretia.wsm.assertions.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;

import javax.xml.namespace.QName;

import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Skelet class for interceptor-based assertions.
 * Subclass of this has to produce the interceptor for concrete processing.
 */
public abstract class InterceptorAssertionSkelet extends AssertionSkelet {

    public InterceptorAssertionSkelet(QName assertionQName, int priority, GovernanceAssertionBase assertionData) {
        super(assertionQName, priority, assertionData);
    }

    /**
     * @param serviceEndpointProcessing true if service endpoint processing
     * @return new instance of interceptor for given processing
     */
    public abstract Interceptor getInterceptorForProcessing(boolean serviceEndpointProcessing);

    /**
     * Apply that is common for all interceptor assertions, it only need to insert
     * assertion interceptor to chain. Other details are delegated to subclass.
     * @param processing where the interceptor has to be inserted
     * @param serviceEndpointProcessing true if service endpoint processing
     * @throws AssertionApplyException if anything is wrong
     */
    protected Assertion.ApplyResult applyTo(Processing processing,
                                  boolean serviceEndpointProcessing) throws AssertionApplyException {

        // code for adding interceptor to processing
        Interceptor interceptor = getInterceptorForProcessing(serviceEndpointProcessing);
        // The fixed index 3 sets where the interceptor sits in the chain. This exact instance goes
        // to the eliminator, which later passes it to remove.
        processing.getInterceptors().insert(interceptor, 3);

        // return the value to make possible to engine eliminate policy
        return new AssertionSkelet.ApplyResultImpl(
            new InterceptorAssertionEliminator(serviceEndpointProcessing, interceptor), null, null);
    }

    /**
     * Simple eliminator for interceptor based assertions.
     */
    public class InterceptorAssertionEliminator implements Assertion.Eliminator {

        /**
         * Member variables, filled in CTOR.
         */
        private final boolean serviceEndpointProcessing;
        /**
         * Holds the instance that applyTo inserted, so removal targets that interceptor and not a
         * new one from getInterceptorForProcessing.
         */
        private Interceptor interceptor;

        /**
         * CTOR
         * @param serviceEndpointProcessing true if service endpoint processing
         * @param interceptor created interceptor
         */
        public InterceptorAssertionEliminator(boolean serviceEndpointProcessing, Interceptor interceptor) {
            this.serviceEndpointProcessing = serviceEndpointProcessing;
            this.interceptor = interceptor;
        }

        /**
         * Remove this assertion from client or service. Method knows which is target
         * because that is given in CTOR.
         * @param endpoint for removing
         * @param client for removing
         * @throws WaspInternalException if the interceptor cannot be removed
         * @return true if was removed
         */
        public boolean removeAssertion(ServiceEndpoint endpoint,
                                       ServiceClient client) throws WaspInternalException {

            // The flag captured at apply time picks the target, and only the matching argument is
            // used. The cast gives the conditional the common type Processing so getInterceptors()
            // can be called on either branch.
            return (serviceEndpointProcessing ? (Processing)endpoint : client).getInterceptors().remove(interceptor);
        }
    }
}

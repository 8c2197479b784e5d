/*
 * Base for assertions that enforce authentication by adding a named security provider to an
 * endpoint's list of accepting providers. Each subclass supplies the provider name. Applying the
 * assertion puts that name at the head of the list, and the SecurityEliminator built once in the
 * constructor removes it again when the assertion is withdrawn. Failures while updating the list
 * are not thrown but carried in the returned apply result.
 */
package com.ixretia.wsm.assertions.impl.security;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.impl.AssertionSkelet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.garnetor.wasp.WaspSecurity;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Parent of the security assertions.
 */
public abstract class AbstractSecurityAssertion extends AssertionSkelet {
    private String providerName;
    /**
     * Created once per assertion and passed to every endpoint-side ApplyResult, so each removal
     * targets the same provider name.
     */
    private SecurityEliminator eliminator = null;


    public AbstractSecurityAssertion(QName name, int priority,
                                     GovernanceAssertionBase assertionAsXmlBean,
                                     String providerName) {
        super(name, priority, assertionAsXmlBean);
        this.providerName = providerName;
        eliminator = new SecurityEliminator(this.providerName);
    }


    /**
     * Returns the exception instead of throwing it, and null on success, so applyTo can fold the
     * outcome into the ApplyResult.
     */
    protected Exception registerProvider(Processing processing, String providerName) {
        ServiceEndpoint se = (ServiceEndpoint) processing;
        try {
            // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size
            // and cannot accept an insert.
            List current = new ArrayList(Arrays.asList(WaspSecurity.getAcceptingProviders(se.getContext())));
            if (!current.contains(providerName)) {//i.e. noop if provider is already registered
                // Inserting at index 0 gives this provider first place: accepting ["A","B"] with
                // "HttpBasic" becomes ["HttpBasic","A","B"]. When the name is already present the
                // order is left alone, but the list is still written back.
                current.add(0, providerName);
            }
            WaspSecurity.setAcceptingProviders(se.getContext(), (String[])current.toArray(new String[0]));
        } catch(Exception e) {
            return e;
        }
        return null;
    }


    public ApplyResult applyToEmplacementUnspecified(ServiceEndpoint endpoint, ServiceClient client) throws AssertionApplyException {
        return applyTo(endpoint, true);
    }


    /**
     * Constructs appropriate apply result.
     *
     * @param processing a place where assertion can be applied
     * The assertion is applied only if serviceEndpointProcessing is true. Otherwise the assertion is ignored.
     * @return ApplyResult implementation.
     */
    protected ApplyResult applyTo(Processing processing, boolean serviceEndpointProcessing) {
        // Client-side application changes nothing and returns a result with no eliminator, message
        // or exception.
        if (serviceEndpointProcessing) {
            Exception exception = null;
            exception = registerProvider(processing, providerName);
            if (exception != null) {
                // The eliminator is attached even on failure, together with the exception and its
                // message.
                return new ApplyResultImpl(eliminator, exception.getMessage(), exception);
            } else {
                return new ApplyResultImpl(eliminator, null, null);
            }
        } else {
            return new ApplyResultImpl(null, null, null);
        }
    }
}

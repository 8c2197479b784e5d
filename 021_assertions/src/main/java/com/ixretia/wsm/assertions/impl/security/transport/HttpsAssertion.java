/*
 * Rejects endpoint calls whose connection URI is not https, using one shared transport interceptor
 * inserted into the endpoint's interceptor chain. Endpoint-side application inserts the
 * interceptor and returns an eliminator that removes that same instance; other processing returns
 * null. On a rejected call, the interceptor fires an authentication-failure event with the
 * caller's details and then aborts the connection with an IOException. The nested Provider parses
 * the Https policy element and builds the assertion.
 */
package com.ixretia.wsm.assertions.impl.security.transport;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.Https;
import com.ixretia.schemas.ws.x2005.x04.policy.HttpsDocument;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.AssertionSkelet;

import java.io.IOException;
import java.security.Principal;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.WaspSecurity;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Check if call is performed through HTTPS and if no, fire an AuthFailed event and reject the call.
 */
@SuppressWarnings("unchecked")
public class HttpsAssertion extends AssertionSkelet {

    public static final String PROVIDER_NAME = "Https";
    public static final QName NAME = new QName("http://schemas.ixretia.com/ws/2005/04/policy"
            , PROVIDER_NAME);

    /**
     * A single stateless instance is shared by every endpoint the assertion is applied to. The
     * eliminator relies on this identity when it removes the interceptor.
     */
    private static TransportInterceptor INTERCEPTOR = new TransportInterceptor() {

        public void intercept(Connection c, InterceptorChain chain, int position)
            throws StopProcessingException, IOException {
            if (!"https".equals(c.getURI().getScheme())) {
                // Stays empty unless the connection is a ServerConnection, because only that type
                // supplies a client address.
                String clientAddress = "";
                if (c instanceof ServerConnection) {
                    clientAddress = ((ServerConnection)c).getClientAddress();
                }
                Principal user = WaspSecurity.getInvokerFirstPrincipal();
                // Fallback name used when no invoker principal is available.
                String userName = "<unknown>";
                if (null != user) {
                    userName = user.getName();
                }
                LogEventAuthFailed event = new LogEventAuthFailed(userName, "HttpsRestrictor",
                        clientAddress, c.getURI().toExternalForm());
                // The event is fired before throwing, so the rejection is logged even though the
                // call never reaches the service.
                EventManager.fireEvent(event);
                throw new IOException("Communication channel must be protected with HTTPS");
            }
        }


        // The interceptor needs no configuration and holds no resources, so load and destroy do
        // nothing.
        public void load(Configurable config) throws WaspInternalException {
        }


        public void destroy() {
        }
    };


    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            super(
                    Https.type,
                    httpsAssertionClass == null
                    ? httpsAssertionClass = classForName("com.ixretia.wsm.assertions.impl.security.transport.HttpsAssertion")
                    : httpsAssertionClass,
                    NAME
            );
        }


        public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) {
            return new HttpsAssertion((Https) assertionAsXmlBean);
        }


        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject)
            throws XmlException {
            return HttpsDocument.Factory.parse(generalXmlObject.newDomNode())
                .getHttps();
        }
    }


    public HttpsAssertion(Https https) {
        super(NAME, 1, https); 
    }


    public ApplyResult applyToEmplacementUnspecified(final ServiceEndpoint endpoint, ServiceClient client)
        throws AssertionApplyException {
        // An unspecified emplacement is treated as endpoint-side; the client argument is not used.
        return applyTo(endpoint, true);
    }


    protected ApplyResult applyTo(Processing processing, boolean serviceEndpointProcessing) {
        if (serviceEndpointProcessing) {
            // Inserted at position 1 of the endpoint's interceptor chain.
            processing.getInterceptors().insert(INTERCEPTOR, 1);
            return new ApplyResultImpl(
                    new Eliminator() {
                        public boolean removeAssertion(ServiceEndpoint endpoint, ServiceClient client)
                            throws WaspInternalException {
                            // Removes the shared instance from whichever endpoint is passed in.
                            endpoint.getInterceptors().remove(INTERCEPTOR);
                            return true;
                        }
                    }, null, null
            );
        } else {
            // Client-side processing is not supported, and the result is null rather than an
            // ApplyResult, so callers must check for null.
            return null;
        }
    }


    public boolean isEquivalent(Assertion assertion) {
        // No settings are compared: any HttpsAssertion is equivalent, while null or another type
        // is not.
        if (assertion == null)
            return false;
        else if (!(assertion instanceof HttpsAssertion))
            return false;
        else
            return true;
    }


    static Class httpsAssertionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Converts the checked exception into an Error so the helper can be called inside the
            // super(...) arguments.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

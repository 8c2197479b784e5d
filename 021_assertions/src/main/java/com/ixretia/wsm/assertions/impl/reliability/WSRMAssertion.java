/*
 * Turns a WS-ReliableMessaging policy element into an assertion that guards service endpoints with
 * a request handler. The nested Provider ties the XML bean type to this class and qualified name.
 * It parses generic XML into the typed bean and builds the assertion, whose constructor copies the
 * enforce flag from that bean. getHandlerForProcessing then supplies a fresh WSRMAssertionHandler
 * carrying that flag, and only for endpoint-side processing.
 */
package com.ixretia.wsm.assertions.impl.reliability;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.WSReliableMessaging;
import com.ixretia.schemas.ws.x2005.x04.policy.WSReliableMessagingDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.HandlerAssertionSkelet;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.Handler;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Assertion implementation for <b>WS-ReliableMessaging</b>. 
 */
@SuppressWarnings("unchecked")
public class WSRMAssertion extends HandlerAssertionSkelet {

    public static final QName NAME = new QName(
            "http://schemas.ixretia.com/ws/2005/04/policy",
            "WS-ReliableMessaging");

    public static final int PRIORITY = 100;

    /**
     * Starts as true but is always overwritten in the constructor from the bean. It is copied into
     * every handler and is the only value isEquivalent compares.
     */
    private boolean enforce = true;



    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            // The Class argument is resolved on first construction and cached in the static field,
            // so later Provider instances reuse it. A helper method is needed because no try/catch
            // can come before the super call.
            super(WSReliableMessaging.type,
                  wsrmAssertionClass == null ? wsrmAssertionClass = classForName(
                          "com.ixretia.wsm.assertions.impl.reliability.WSRMAssertion") : wsrmAssertionClass,
                  NAME);
        }


        public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean)
            throws ConfigDataFormatException {
            return new WSRMAssertion((WSReliableMessaging)assertionAsXmlBean);
        }


        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject)
            throws XmlException {
            // Parses a DOM copy of the generic element as a WS-ReliableMessaging document. Content
            // that does not match that schema raises XmlException.
            return WSReliableMessagingDocument.Factory.parse(generalXmlObject.newDomNode())
                .getWSReliableMessaging();
        }
    }


    public WSRMAssertion(WSReliableMessaging assertionAsXmlBean) {
        super(NAME, PRIORITY, assertionAsXmlBean);
        enforce = assertionAsXmlBean.getEnforce();
    }


    public Assertion.ApplyResult applyToEmplacementUnspecified(ServiceEndpoint endpoint,
                                                               ServiceClient client)
        throws AssertionApplyException {
        // An unspecified emplacement is treated as endpoint-side, so the handler is always
        // requested with serviceEndpointProcessing true; the client argument is not used.
        return applyTo(endpoint, true);
    }


    public Handler getHandlerForProcessing(boolean serviceEndpointProcessing) {
        // Client-side processing is refused with an IllegalStateException, so this assertion can
        // only guard endpoints.
        if (!serviceEndpointProcessing) {
            throw new IllegalStateException(
                    "WS-ReliableMessaging assertion cannot be applied to other than serviceEndpointProcessing");
        }
        // A new handler is built on each call, so installations never share handler state.
        WSRMAssertionHandler assertionHandler = new WSRMAssertionHandler();
        assertionHandler.setEnforce(enforce);
        return assertionHandler;
    }


    public boolean isEquivalent(Assertion assertion) {
        // The argument must be a WSRMAssertion, or the cast fails. Two such assertions are
        // equivalent exactly when their enforce flags match.
        WSRMAssertion that = (WSRMAssertion)assertion;
        return this.enforce == that.enforce;
    }


    static Class wsrmAssertionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so the helper can be called inside the
            // super(...) argument list without declaring it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

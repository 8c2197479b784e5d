/*
 * Rejects inbound calls that do not belong to a WS-ReliableMessaging sequence when enforcement is
 * on, and lets every outbound message through. setEnforce must be called before messages are
 * handled, since the flag otherwise defaults to false and nothing is rejected.
 */
package com.ixretia.wsm.assertions.impl.reliability;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.MessageContext;

import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.handler.WaspGenericHandler;
import org.ixretia.wasp.webservice.Current;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.wsrm.sequence.InputSequence;

/**
 * GovernanceAssertion implementation for WS Reliable Messaging.
 */
public class WSRMAssertionHandler extends WaspGenericHandler {

    private static final String WSRM_HEADER_NAMESPACE = "http://schemas.xmlsoap.org/ws/2003/03/rm";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    boolean enforce;

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }


    /**
     * A call counts as reliable only if an InputSequence is stored under "sequence.input" in the
     * current call context. With enforce false, every message is accepted.
     */
    public boolean handleInput(MessageContext context) {

        ServiceEndpoint endpoint = (ServiceEndpoint) Current.getServiceEndpointContext().getServiceEndpoint();
        InputSequence inputSequence = (InputSequence)Current.getCallContext().getContextData().get("sequence.input");
        if (inputSequence == null && enforce) {
            // The failure event is fired before the exception, so monitoring records the
            // rejection. The JAXRPCException then aborts processing of the request.
            EventManager.fireEvent(new WSRMAssertionFailedEvent());
            throw new JAXRPCException(
                "Endpoint " + endpoint.getPath() + " requires WS-RM messaging! It does not allow non-reliable messages."
            );
        }
        return true;
    }


    public boolean handleOutput(MessageContext context) {
        return true;
    }


}

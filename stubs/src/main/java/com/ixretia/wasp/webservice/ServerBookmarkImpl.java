// Stand-in for the host server runtime: the bookmark of a server's handler chain. Input goes to
// the endpoint's service: a javax.xml.messaging.ReqRespListener gets the SOAP message and its
// answer (if any) comes back; a OnewayListener gets it and nothing comes back. Output is
// POSTed to the "addressing.output" To address of the call data, unless that is anonymous, in
// which case it is the answer on the open connection and is handed back. The last message put
// out is kept (getLastOutput).
package com.ixretia.wasp.webservice;

import javax.xml.messaging.OnewayListener;
import javax.xml.messaging.ReqRespListener;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointContext;

public class ServerBookmarkImpl extends Bookmark {
    private static final long serialVersionUID = 1L;

    private transient WaspContextHolder lastOutput;

    /** The last message put out, or null. */
    public WaspContextHolder getLastOutput() {
        return lastOutput;
    }

    public ServiceEndpointContext getServiceEndpointContext() {
        return processing instanceof ServiceEndpoint ? ((ServiceEndpoint) processing).getContext() : null;
    }

    public WaspContextHolder handleInput(WaspContextHolder holder) {
        Object service = null;
        try {
            if (processing instanceof ServiceEndpoint && ((ServiceEndpoint) processing).getServiceInstance() != null)
                service = ((ServiceEndpoint) processing).getServiceInstance().getImplementationObject();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the service of " + processing, e);
        }
        SOAPMessage answer = null;
        if (service instanceof ReqRespListener)
            answer = ((ReqRespListener) service).onMessage(holder.getSoapMessage());
        else if (service instanceof OnewayListener)
            ((OnewayListener) service).onMessage(holder.getSoapMessage());
        else
            throw new IllegalStateException("No SOAP message service at " + processing);
        if (answer == null)
            return null;
        if (!(answer instanceof WaspSOAPMessage))
            answer = new WaspInternalSOAPMessage(answer, holder.getSoapMessage().getMessageFactory(), holder.getSoapMessage().getXMLProtocol());
        return WaspContextHolder.createClone(holder, answer);
    }

    public WaspContextHolder handleOutput(WaspContextHolder holder, Processing processing) throws java.rmi.RemoteException {
        AddressingHeaders out = (AddressingHeaders) holder.getCallContextData().get("addressing.output");
        EndpointReference to = out == null ? null : out.to;
        lastOutput = holder;
        if (to == null || to.isAnonymous())
            return holder;
        try {
            ServiceClient client = ServiceClient.create(to.getAddress());
            new WaspProviderConnection().beginSend(holder.getSoapMessage(), client);
            return null;
        } catch (Exception e) {
            throw new java.rmi.RemoteException("Cannot send to " + to.getAddress(), e);
        }
    }
}

// Stand-in for the host server runtime: the bookmark of a server's handler chain. Input goes on
// through the endpoint's JAX-RPC handlers (their requests in order, the answer back through them
// in reverse) to the service: a javax.xml.messaging.ReqRespListener gets the SOAP message and its
// answer (if any) comes back; a OnewayListener gets it and nothing comes back. While it runs, the
// thread processes the holder's call for the endpoint (Current), and still does afterwards; the
// answer shares the call's data. Output is POSTed to the
// "addressing.output" To address of the call data, unless that is anonymous, in which case it is
// the answer on the open connection and is handed back. The last message put out is kept
// (getLastOutput).
package com.ixretia.wasp.webservice;

import java.util.function.UnaryOperator;
import javax.xml.messaging.OnewayListener;
import javax.xml.messaging.ReqRespListener;
import javax.xml.soap.SOAPMessage;
import javax.xml.rpc.handler.Handler;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;
import org.ixretia.wasp.rpc.handler.soap.WaspSOAPMessageContext;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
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

    private final transient Object service;

    public ServerBookmarkImpl() {
        this(null);
    }

    /** Input goes to that service (null: the endpoint's). */
    public ServerBookmarkImpl(Object service) {
        this.service = service;
    }

    public WaspContextHolder handleInput(WaspContextHolder holder) {
        Object service = this.service;
        try {
            if (service == null && processing instanceof ServiceEndpoint && ((ServiceEndpoint) processing).getServiceInstance() != null)
                service = ((ServiceEndpoint) processing).getServiceInstance().getImplementationObject();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the service of " + processing, e);
        }
        if (!(service instanceof ReqRespListener) && !(service instanceof OnewayListener))
            throw new IllegalStateException("No SOAP message service at " + processing);
        CallContext call = Current.getCallContext();
        if (call == null || call.getContextData() != holder.getCallContextData())
            Current.setCallContext(call = new CallContextImpl(holder.getCallContextData(), null));
        if (processing instanceof ServiceEndpoint)
            Current.setServiceEndpointContext(((ServiceEndpoint) processing).getContext());
        Current.setProcessingType(2);
        Handler[] handlers = processing == null ? new Handler[0] : processing.getHandlers().getHandlerInstances();
        WaspSOAPMessageContext context = new WaspSOAPMessageContext(holder.getSoapMessage(), () -> new ServerBookmarkImpl(this.service));
        context.initProperties(holder.getMessageProperties());
        final Object target = service;
        SOAPMessage answer = handle(handlers, context, request -> {
            if (target instanceof ReqRespListener)
                return ((ReqRespListener) target).onMessage(request);
            ((OnewayListener) target).onMessage(request);
            return null;
        });
        return answer == null ? null : new WaspContextHolder(call, context.getProperties(), answer);
    }

    /**
     * Runs the request through the handlers in order and, when all pass, on to next; the answer
     * (next's, or what a handler that stopped the chain left) goes back through the handlers that
     * saw the request, in reverse. A plain SAAJ answer is wrapped as the request's kind of message.
     * Returns the answer, or null for none.
     */
    public static SOAPMessage handle(Handler[] handlers, WaspSOAPMessageContext context, UnaryOperator<SOAPMessage> next) {
        WaspSOAPMessage request = (WaspSOAPMessage) context.getMessage();
        int passed = 0;
        while (passed < handlers.length && handlers[passed].handleRequest(context))
            passed++;
        SOAPMessage answer = passed == handlers.length ? next.apply(context.getMessage()) : context.getMessage();
        if (answer == null)
            return null;
        if (!(answer instanceof WaspSOAPMessage))
            answer = new WaspInternalSOAPMessage(answer, request.getMessageFactory(), request.getXMLProtocol());
        context.setMessage(answer);
        for (int i = Math.min(passed, handlers.length - 1); i >= 0; i--)
            if (!handlers[i].handleResponse(context))
                break;
        return context.getMessage();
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

// Stand-in for the host server runtime: the bookmark of a client's handler chain. Output is sent
// on from the bookmark's place in the chain (the handlers from WS-Addressing on) to the client's
// service; the answer comes back through them. Input is the answer handed to the waiting
// call: it completes the conversation of the call data ("runtime.invocation.async.asyncresult"
// among the message properties), if any.
package com.ixretia.wasp.webservice;

import com.ixretia.wasp.async.AsyncConversationImpl;
import java.util.Map;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.messaging.WaspProviderConnection;
import org.ixretia.wasp.rpc.handler.Bookmark;
import org.ixretia.wasp.rpc.handler.WaspContextHolder;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;

public class ClientBookmarkImpl extends Bookmark {
    private static final long serialVersionUID = 1L;

    /** The policy of the client's output: "policy.input" of the call data becomes "policy.output". */
    public static void setupOutputPolicy(Map callContextData) {
        if (callContextData.get("policy.output") == null && callContextData.get("policy.input") != null)
            callContextData.put("policy.output", callContextData.get("policy.input"));
    }

    public WaspContextHolder handleInput(WaspContextHolder holder) {
        Object conversation = holder.getMessageProperties().get("runtime.invocation.async.asyncresult");
        if (conversation instanceof AsyncConversationImpl)
            ((AsyncConversationImpl) conversation).onMessage(holder.getSoapMessage());
        return null;
    }

    public WaspContextHolder handleOutput(WaspContextHolder holder, Processing processing) throws java.rmi.RemoteException {
        ServiceClient client = (ServiceClient) (processing != null ? processing : this.processing);
        try {
            SOAPMessage answer = new WaspProviderConnection().callFromBookmark(holder.getSoapMessage(), client, holder.getCallContextData());
            return answer == null ? null : WaspContextHolder.createClone(holder, answer);
        } catch (Exception e) {
            throw new java.rmi.RemoteException("Cannot send to " + client.getServiceURL(), e);
        }
    }
}

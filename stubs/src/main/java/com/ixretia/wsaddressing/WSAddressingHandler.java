// Stand-in for the host server runtime's WS-Addressing handler. In a handler chain it reads the
// wsa headers of a received message into "addressing.input" of the call data (a wsa:Action is the
// SOAPAction of a message that came without one, e.g. an answer), and writes "addressing.output"
// into the headers of a message sent (its SOAPAction as wsa:Action).
package com.ixretia.wsaddressing;

import java.util.Iterator;
import java.util.Map;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import org.ixretia.wasp.addressing.AddressingHeaders;
import org.ixretia.wasp.addressing.EndpointReference;
import org.ixretia.wasp.handler.WaspGenericHandler;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;

public class WSAddressingHandler extends WaspGenericHandler {
    private static final String WSA = EndpointReference.computeAddressingURI();

    /** The address written for an anonymous (or absent) address under that addressing namespace. */
    public static String deNormalizeAnonymousAddress(String addressingUri, String address) {
        if (address != null && !new EndpointReference(address).isAnonymous())
            return address;
        return "http://www.w3.org/2005/08/addressing".equals(addressingUri)
                ? addressingUri + "/anonymous" : addressingUri + "/role/anonymous";
    }

    public boolean handleInput(MessageContext context) {
        CallContext call = Current.getCallContext();
        try {
            SOAPHeader header = ((SOAPMessageContext) context).getMessage().getSOAPHeader();
            if (call == null || header == null)
                return true;
            AddressingHeaders in = new AddressingHeaders();
            boolean found = false;
            for (Iterator i = header.examineAllHeaderElements(); i.hasNext();) {
                SOAPHeaderElement h = (SOAPHeaderElement) i.next();
                if (!WSA.equals(h.getElementQName().getNamespaceURI()))
                    continue;
                found = true;
                String name = h.getElementQName().getLocalPart();
                if (name.equals("MessageID"))
                    in.messageID = h.getValue();
                else if (name.equals("To"))
                    in.to = new EndpointReference(h.getValue());
                else if (name.equals("Action"))
                    in.action = h.getValue();
                else if (name.equals("RelatesTo"))
                    in.setRelatedMessageID(h.getValue(), null);
                else if (name.equals("From"))
                    in.from = address(h);
                else if (name.equals("ReplyTo"))
                    in.replyTo = address(h);
                else if (name.equals("FaultTo"))
                    in.faultTo = address(h);
            }
            if (found)
                call.getContextData().put("addressing.input", in);
            javax.xml.soap.SOAPMessage m = ((SOAPMessageContext) context).getMessage();
            if (in.action != null && m instanceof org.ixretia.wasp.soap.WaspSOAPMessage && ((org.ixretia.wasp.soap.WaspSOAPMessage) m).getSOAPAction() == null)
                ((org.ixretia.wasp.soap.WaspSOAPMessage) m).setSOAPAction(in.action);
            return true;
        } catch (SOAPException e) {
            throw new JAXRPCException(e);
        }
    }

    public boolean handleOutput(MessageContext context) {
        CallContext call = Current.getCallContext();
        AddressingHeaders out = call == null ? null : (AddressingHeaders) call.getContextData().get("addressing.output");
        if (out == null)
            return true;
        try {
            javax.xml.soap.SOAPMessage m = ((SOAPMessageContext) context).getMessage();
            SOAPHeader header = m.getSOAPHeader() != null ? m.getSOAPHeader() : m.getSOAPPart().getEnvelope().addHeader();
            String action = m instanceof org.ixretia.wasp.soap.WaspSOAPMessage ? ((org.ixretia.wasp.soap.WaspSOAPMessage) m).getSOAPAction() : null;
            if (action != null && action.length() > 0 && !header.getChildElements(new QName(WSA, "Action")).hasNext())
                header.addHeaderElement(new QName(WSA, "Action", "wsa")).addTextNode(action);
            if (out.messageID != null)
                header.addHeaderElement(new QName(WSA, "MessageID", "wsa")).addTextNode(out.messageID);
            if (out.to != null && out.to.getAddress() != null)
                header.addHeaderElement(new QName(WSA, "To", "wsa")).addTextNode(out.to.getAddress());
            for (Iterator i = out.getRelatedMessageIDs().values().iterator(); i.hasNext();)
                header.addHeaderElement(new QName(WSA, "RelatesTo", "wsa")).addTextNode((String) i.next());
            if (out.replyTo != null)
                header.addHeaderElement(new QName(WSA, "ReplyTo", "wsa")).addChildElement(new QName(WSA, "Address", "wsa"))
                        .addTextNode(deNormalizeAnonymousAddress(WSA, out.replyTo.getAddress()));
            return true;
        } catch (SOAPException e) {
            throw new JAXRPCException(e);
        }
    }

    private static EndpointReference address(SOAPElement e) {
        for (Iterator i = e.getChildElements(); i.hasNext();) {
            Object c = i.next();
            if (c instanceof SOAPElement && "Address".equals(((SOAPElement) c).getElementQName().getLocalPart()))
                return new EndpointReference(((SOAPElement) c).getValue());
        }
        return new EndpointReference();
    }
}

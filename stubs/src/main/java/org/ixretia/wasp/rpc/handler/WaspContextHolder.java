// Stand-in for the host server runtime: a context holder together with the SOAP message it
// belongs to.
package org.ixretia.wasp.rpc.handler;

import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.soap.WaspSOAPMessage;

public class WaspContextHolder extends ContextHolder {
    private static final long serialVersionUID = 1L;

    private transient WaspSOAPMessage soapMessage;

    public WaspContextHolder() {
    }

    /** The message with the data of that call (not copied) and those message properties. */
    public WaspContextHolder(org.ixretia.wasp.webservice.CallContext call, java.util.Map messageProperties, SOAPMessage message) {
        super(call, messageProperties, false);
        this.soapMessage = (WaspSOAPMessage) message;
    }

    protected WaspContextHolder(ContextHolder other, SOAPMessage message) {
        super(other, true);
        this.soapMessage = (WaspSOAPMessage) message;
    }

    /** A copy of the holder's maps with the message. */
    public static WaspContextHolder createClone(ContextHolder holder, SOAPMessage message) {
        return new WaspContextHolder(holder, message);
    }

    public WaspSOAPMessage getSoapMessage() {
        return soapMessage;
    }

    public void setSoapMessage(SOAPMessage message) {
        this.soapMessage = (WaspSOAPMessage) message;
    }

    public void setSOAPAction(String action) {
        soapMessage.setSOAPAction(action);
    }
}

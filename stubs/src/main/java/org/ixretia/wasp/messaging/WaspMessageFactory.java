// Stand-in for the host server runtime: the factory of the server's SOAP messages
// (WaspSOAPMessage) of one XML protocol, over the SAAJ implementation's factory.
package org.ixretia.wasp.messaging;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import org.ixretia.wasp.soap.WaspInternalSOAPMessage;

public class WaspMessageFactory extends MessageFactory {
    private final MessageFactory saaj;
    private final String protocol;

    /** protocol "soap12" gives SOAP 1.2 messages; anything else SOAP 1.1 ("soap11"). */
    public WaspMessageFactory(String protocol) throws SOAPException {
        this.protocol = "soap12".equals(protocol) ? "soap12" : "soap11";
        this.saaj = MessageFactory.newInstance("soap12".equals(this.protocol)
                ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL);
    }

    public SOAPMessage createMessage() throws SOAPException {
        return new WaspInternalSOAPMessage(saaj.createMessage(), this, protocol);
    }

    public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
        return new WaspInternalSOAPMessage(saaj.createMessage(headers, in), this, protocol);
    }
}

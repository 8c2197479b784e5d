// Stand-in for the host SOAP engine: the server's JAXM provider connection, which can also send
// a message through a service client (its address, handlers and context).
package org.ixretia.wasp.messaging;

import javax.xml.messaging.JAXMException;
import javax.xml.messaging.ProviderConnection;
import javax.xml.soap.SOAPMessage;

import org.ixretia.wasp.webservice.ServiceClient;

public interface WaspProviderConnection extends ProviderConnection {

    /** Sends the message to the client's service and returns the answer (null for none). */
    SOAPMessage call(SOAPMessage message, ServiceClient client) throws JAXMException;
}

// Stand-in for the host SOAP engine: the server's SOAP message (a SAAJ message).
package org.ixretia.wasp.soap;

import javax.xml.soap.SOAPMessage;

public abstract class WaspSOAPMessage extends SOAPMessage {
}

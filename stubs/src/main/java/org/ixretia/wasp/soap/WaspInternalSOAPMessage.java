// Stand-in for the host SOAP engine: the server's own SOAP message, whose SOAP part can also be
// read as a stream source without building a DOM.
package org.ixretia.wasp.soap;

import javax.xml.soap.SOAPException;
import javax.xml.transform.Source;

public abstract class WaspInternalSOAPMessage extends WaspSOAPMessage {

    /** The content of the SOAP part (the envelope) as a source. */
    public abstract Source getStreamSoapPartContent() throws SOAPException;
}

// Stand-in for the host server runtime: the server's internal view of a SOAP message.
package org.ixretia.wasp.soap;

import java.util.Map;
import javax.xml.soap.SOAPException;

public interface WaspInternalSOAPMessage {
    /** Whether the body holds a fault (the argument is unused). */
    boolean hasFault(Object unused) throws SOAPException;

    /** Attributes the server keeps with the message while it is processed. */
    Map getAttributes();

    /** Frees what the message holds; it is not used afterwards. */
    void release();

    Object clone();
}

package com.ixretia.wasp.wsrm.feb2005;

import com.ixretia.wasp.wsrm.feb2005.provider.Constants;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

/**
 * WS-RM utility class.
 * 
 */

public class Utils {
    /**
     * Gets the sequence Id from the specified sequence header element.
     *
     * @param envelope the message (not used)
     * @param sequenceHeader the sequence header element
     * @return the sequence Id
     * @throws SOAPException the identifier element is missing or not unique
     */
    public static String getSequenceId(SOAPEnvelope envelope, SOAPElement sequenceHeader) throws SOAPException {
        // The envelope is not used. Identifier must occur exactly once under the header; its text
        // value is returned.
        SOAPElement identifier = getElement(sequenceHeader, Constants.identifierName);
        return identifier.getValue();
    }

    /**
     * Get the specified SOAP element within the specified SOAP element.
     * @param name the SOAP element name
     * @param e the SOAP element
     * @return the SOAP element
     * @exception SOAPException, the specified element doesn't exist or is not unique.
     */
    public static SOAPElement getElement(SOAPElement e, Name name) throws SOAPException {
        // Only direct children with exactly this name are considered.
        Iterator it = e.getChildElements(name);
        if (!it.hasNext()) {
            throw new SOAPException("The " + name.getLocalName() + " element is missing!");
        }
        SOAPElement element = (SOAPElement)it.next();
        // A second match is rejected rather than taking the first, so the element must be unique.
        if (it.hasNext()) {
            throw new SOAPException("There is too many " + name.getLocalName() + " elements!");
        }
        return element;
    }
}

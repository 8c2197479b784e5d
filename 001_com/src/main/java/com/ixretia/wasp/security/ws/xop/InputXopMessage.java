package com.ixretia.wasp.security.ws.xop;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XOP message in incoming direction. This class is used in stub (client)
 * and in skeleton (server).
 */
public class InputXopMessage extends XopMessage {

    /**
     * Constructs InputXopMessage from xop infoset and specified parts.
     * @param xopInfoset a document representing XOP infoset, not null
     * @param parts a list of XopMessage.Part object, not null
     */
    public InputXopMessage(Document xopInfoset, List parts) {
        super(xopInfoset, parts);
    }

    /**
     * Always does nothing.
     * @see com.ixretia.wasp.security.ws.xop.XopMessage#saveRestoreInfo(org.w3c.dom.Node, com.ixretia.wasp.security.ws.xop.XopMessage.PartHeaders)
     */
    void saveRestoreInfo(Node parentNode, PartHeaders mimeHeaders) {
        // empty
    }

    private Iterator partsIter = null;

    /**
     * Returns the next not served etiher in the business logic part XOP much part.
     * Successive calls of this methods returns successive parts. After all parts had
     * been returned, the last call of this method returns null.
     * @return the nest part of the XOP aggregation, or null if no more parts remain
     */
    public XopMessage.Part getNextPart() {
        // The first call takes the unused parts, which clears the superclass parts array.
        // toXmlInfoset must therefore run before the first call here.
        if (partsIter == null) {
            partsIter = getUnusedParts().iterator();
        } else {
            // Each later call first drops the part returned by the previous call. A part stays in
            // the list only until the next one is requested.
            partsIter.remove();
        }
        if (!partsIter.hasNext()) {
            return null;
        } else {
            return (XopMessage.Part) partsIter.next();
        }
    }

}

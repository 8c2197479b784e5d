/*
 * Provides a DOM NodeFilter that accepts only elements with one given namespace URI and local
 * name. Its shared instances, one for xop:Include and one for xenc CipherValue, are passed to
 * NodeIterators that walk a document and return just those elements.
 */
package com.ixretia.wasp.security.ws.xop;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/**
 * A simple filter accepting elements with one specified local name
 * and namespace.
 */
class ElementNameNodeFilter implements NodeFilter {

    public static final NodeFilter XOP_INCLUDE = 
        new ElementNameNodeFilter(XopHelper.XOP_NS, XopHelper.XOP_INCLUDE_LOCAL);

    private static final String XMLENC_NS = "http://www.w3.org/2001/04/xmlenc#";

    private static final String CIPHER_VALUE = "CipherValue";

    public static final NodeFilter XENC_CIPHER_VALUE = 
        new ElementNameNodeFilter(XMLENC_NS, CIPHER_VALUE);

    public ElementNameNodeFilter(String namespace, String localName) {
        this.localName = localName;
        this.namespace = namespace;
    }

    private String localName;
    private String namespace;

    /* (non-Javadoc)
     * @see org.w3c.dom.traversal.NodeFilter#acceptNode(org.w3c.dom.Node)
     */
    public short acceptNode(Node n) {
        // Document and fragment roots are skipped, not accepted, and all other non-element nodes
        // are rejected.
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                return acceptElement((Element) n);
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
                return NodeFilter.FILTER_SKIP;
            default:
                return NodeFilter.FILTER_REJECT;

        }
    }

    private short acceptElement(Element el) {
        // Non-namespace-aware nodes can have a null local name or namespace; equals(null) is
        // false, so such elements are skipped.
        if (this.localName.equals(el.getLocalName()) &&
                this.namespace.equals(el.getNamespaceURI())) {
            return NodeFilter.FILTER_ACCEPT;
        } else {
            return NodeFilter.FILTER_SKIP;
        }
    }
}

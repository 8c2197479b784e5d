/*
 * Holds the XOP namespace, names and static helpers shared by the XOP message classes. They test a
 * MIME content type for XOP, read the referenced id from an xop:Include element, build new
 * xop:Include elements, and create an iterator over all xop:Include elements in a document.
 * createXopInclude and getReferencedId are inverses: one adds the "cid:" scheme to the href and
 * the other strips it.
 */
package com.ixretia.wasp.security.ws.xop;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Helper methods for XOP processing.
 */
public final class XopHelper {

    // no instances allowed
    private XopHelper() {
    }

    static final String XOP_NS = "http://www.w3.org/2004/08/xop/include";
    static final String XOP_NS_PREFIX_DECL = "xmlns:xop";
    static final String XOP_INCLUDE_LOCAL = "Include";
    static final String XOP_INCLUDE_QUALIFIED = "xop:" + XOP_INCLUDE_LOCAL;
    static final String HREF_ATTRIBUTE = "href";

    private static final String XOP_CONTENT_TYPE = "application/xop+xml";
    private static final String CID_SCHEME = "cid:";

    /**
     * Return true when the content type is the XOP content type.
     * @param contentType
     * @return true/false
     */
    public static boolean isXopContentType(String contentType) {
        // A prefix test, so a type with parameters such as "application/xop+xml; charset=UTF-8"
        // still matches; null gives false.
        return (contentType != null)
            && contentType.startsWith(XOP_CONTENT_TYPE);
    }

    /**
     * Return referenced URI from include XOP element.
     * @param el
     * @return referenced URI
     */
    static String getReferencedId(Element el) {
        // DOM returns an empty string for a missing attribute, so an absent or empty href fails
        // the check below.
        String href = el.getAttributeNS(null, HREF_ATTRIBUTE);
        if (href.length() == 0) {
            throw new IllegalArgumentException(
                "xop:Include must have a valid href attribute");
        }
        // Strips the scheme so the id can match Content-Id headers; for example, "cid:a1@host"
        // becomes "a1@host". Hrefs without "cid:" are returned unchanged.
        if (href.startsWith(CID_SCHEME)) {
            href = href.substring(CID_SCHEME.length());
        }
        return href;
    }

    /*
     * Returns a node iterator for parsing XOP Includes.
     */
    static NodeIterator getXopIncludeIterator(Document xopInfoset) {
        // Requires a DocumentTraversal DOM, since the iterator depends on it.
        if (!(xopInfoset instanceof DocumentTraversal)) {
            throw new IllegalArgumentException(
                "The DOM implementation used does not support DocumentTraversal interface.");
        }
        DocumentTraversal traversal = (DocumentTraversal) xopInfoset;
        NodeIterator xopIncludeIter =
            traversal.createNodeIterator(
                xopInfoset,
                NodeFilter.SHOW_ELEMENT,
                ElementNameNodeFilter.XOP_INCLUDE,
                true);
        return xopIncludeIter;
    }

    /*
     * Returns a new xop:Include element.
     */
    static Element createXopInclude(Document doc, String hrefValue) {
        Element include =
            doc.createElementNS(XopHelper.XOP_NS, XopHelper.XOP_INCLUDE_QUALIFIED);
        // Declares the xop prefix on the element itself, so the qualified name still resolves
        // wherever the element is inserted.
        include.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XopHelper.XOP_NS_PREFIX_DECL, XopHelper.XOP_NS);
        // Adds the "cid:" scheme that getReferencedId later removes.
        include.setAttributeNS(null, XopHelper.HREF_ATTRIBUTE, CID_SCHEME + hrefValue);
        return include;
    }

}

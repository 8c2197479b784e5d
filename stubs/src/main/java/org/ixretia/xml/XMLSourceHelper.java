// Stand-in for the host runtime's helpers for javax.xml.transform sources.
package org.ixretia.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import org.w3c.dom.Document;

public final class XMLSourceHelper {
    private XMLSourceHelper() {
    }

    /** The source as a DOM source whose node is its root element. */
    public static DOMSource transformToDOMSource(Source source) throws TransformerException {
        org.w3c.dom.Node node;
        if (source instanceof DOMSource) {
            node = ((DOMSource) source).getNode();
        } else {
            DOMResult result = new DOMResult();
            TransformerFactory.newInstance().newTransformer().transform(source, result);
            node = result.getNode();
        }
        if (node instanceof Document)
            node = ((Document) node).getDocumentElement();
        return new DOMSource(node, source.getSystemId());
    }

    /** A DOM source of a new empty element of that name. */
    public static DOMSource createDOMSource(String namespace, String qualifiedName)
            throws javax.xml.parsers.ParserConfigurationException {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().newDocument();
        d.appendChild(d.createElementNS(namespace, qualifiedName));
        return new DOMSource(d.getDocumentElement());
    }
}

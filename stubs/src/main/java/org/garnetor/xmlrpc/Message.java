// Stand-in for the host's SOAP message as the header pipeline sees it: the envelope document
// and the data of the call it belongs to.
package org.garnetor.xmlrpc;

import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Message {
    public static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final Document document;
    private final Map contextData;

    public Message(Document document, Map contextData) {
        this.document = document;
        this.contextData = contextData == null ? new HashMap() : contextData;
    }

    public Document getDocument() {
        return document;
    }

    public Map getContextData() {
        return contextData;
    }

    /** The envelope's Header element; with create, one is added when there is none. */
    public Element getHeader(boolean create) {
        Element env = document.getDocumentElement();
        for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "Header".equals(n.getLocalName()) && SOAP_ENV.equals(n.getNamespaceURI()))
                return (Element) n;
        if (!create)
            return null;
        Element h = document.createElementNS(SOAP_ENV, env.getPrefix() == null ? "Header" : env.getPrefix() + ":Header");
        env.insertBefore(h, env.getFirstChild());
        return h;
    }
}

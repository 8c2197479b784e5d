// Stand-in for the host runtime's stream tokenizer (com.garnetor.xml.ReaderTokenizer),
// written over the JDK's StAX parser.
package com.garnetor.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.garnetor.xml.Token;
import org.garnetor.xml.Tokenizer;
import org.garnetor.xml.TokenizerException;

public class ReaderTokenizer extends Tokenizer {
    private final XMLStreamReader reader;
    private byte state;

    public ReaderTokenizer(InputStream in) throws TokenizerException {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
            f.setProperty(XMLInputFactory.IS_COALESCING, true);
            reader = f.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new TokenizerException(e.getMessage(), e);
        }
    }

    public ReaderTokenizer(java.io.Reader in) throws TokenizerException {
        try {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
            f.setProperty(XMLInputFactory.IS_COALESCING, true);
            reader = f.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new TokenizerException(e.getMessage(), e);
        }
    }

    /** In-scope namespaces (prefix, null for the default, to URI) of the open elements. */
    private final java.util.LinkedList scopes = new java.util.LinkedList();

    public byte currentState() {
        return state;
    }

    public String getLocalName() throws TokenizerException {
        if (state != 2 && state != 3)
            throw new TokenizerException("not at an element start or end");
        return reader.getLocalName();
    }

    public String getNamespace() throws TokenizerException {
        if (state != 2 && state != 3)
            throw new TokenizerException("not at an element start or end");
        String ns = reader.getNamespaceURI();
        return ns == null ? "" : ns;
    }

    public String readContent() throws TokenizerException {
        if (state != 4)
            throw new TokenizerException("not at content");
        return reader.getText();
    }

    public byte next() throws TokenizerException, IOException {
        try {
            if (state == 3 && !scopes.isEmpty())
                scopes.removeLast();
            while (reader.hasNext()) {
                switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        java.util.Map scope = scopes.isEmpty() ? new java.util.HashMap() : new java.util.HashMap((java.util.Map) scopes.getLast());
                        for (int i = 0; i < reader.getNamespaceCount(); i++) {
                            String p = reader.getNamespacePrefix(i);
                            scope.put(p == null || p.length() == 0 ? null : p, reader.getNamespaceURI(i) == null ? "" : reader.getNamespaceURI(i));
                        }
                        scopes.addLast(scope);
                        return state = 2;
                    case XMLStreamConstants.END_ELEMENT: return state = 3;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA: return state = 4;
                    default: // comments, processing instructions, whitespace outside elements
                }
            }
            return state = 1;
        } catch (XMLStreamException e) {
            throw new TokenizerException(e.getMessage(), e);
        }
    }

    public void readToken(Token token) throws TokenizerException {
        if (state != 2 && state != 3)
            throw new TokenizerException("not at an element start or end");
        String ns = reader.getNamespaceURI();
        token.set(ns == null ? "" : ns, reader.getLocalName());
        java.util.List attributes = new java.util.ArrayList();
        java.util.Map declared = new java.util.HashMap();
        if (state == 2) {
            for (int i = 0; i < reader.getAttributeCount(); i++) {
                String ans = reader.getAttributeNamespace(i);
                String ap = reader.getAttributePrefix(i);
                String local = reader.getAttributeLocalName(i);
                attributes.add(new String[] {ans == null ? "" : ans, local,
                        ap == null || ap.length() == 0 ? local : ap + ":" + local, reader.getAttributeValue(i)});
            }
            for (int i = 0; i < reader.getNamespaceCount(); i++) {
                String p = reader.getNamespacePrefix(i);
                declared.put(p == null || p.length() == 0 ? null : p, reader.getNamespaceURI(i) == null ? "" : reader.getNamespaceURI(i));
            }
        }
        String prefix = reader.getPrefix();
        token.setDetails(prefix == null || prefix.length() == 0 ? null : prefix, attributes, declared,
                scopes.isEmpty() ? new java.util.HashMap() : (java.util.Map) scopes.getLast());
    }
}

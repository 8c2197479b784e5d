package com.ixretia.wasp.security.secext.c14n.implementations;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.Node;

/**
 * Exclusive XML canonicalization (Apache XML Security's engine) with an overridable text hook:
 * before a subtree is canonicalized, each text node is offered to outputTextToWriter, and a text
 * node for which the hook writes nothing is left out of the canonical form.
 */
public abstract class Canonicalizer20010315Excl
        extends org.apache.xml.security.c14n.implementations.Canonicalizer20010315Excl {

    /** Where outputTextToWriter writes while a text node is being offered to it. */
    protected OutputStream _writer;

    public Canonicalizer20010315Excl(boolean includeComments) {
        super(includeComments);
    }

    /** Writes the text as canonical XML character data. */
    void outputTextToWriter(String text) throws IOException {
        _writer.write(text.getBytes("UTF8"));
    }

    public byte[] engineCanonicalizeSubTree(Node rootNode) throws CanonicalizationException {
        List dropped = new ArrayList();
        try {
            collectDropped(rootNode, dropped);
        } catch (IOException e) {
            throw new CanonicalizationException("empty", new Object[] {e.toString()});
        }
        // detach the dropped text nodes for the run, and put them back afterwards
        Node[] parents = new Node[dropped.size()];
        Node[] nexts = new Node[dropped.size()];
        for (int i = 0; i < parents.length; i++) {
            Node n = (Node) dropped.get(i);
            parents[i] = n.getParentNode();
            nexts[i] = n.getNextSibling();
            parents[i].removeChild(n);
        }
        try {
            return super.engineCanonicalizeSubTree(rootNode);
        } finally {
            for (int i = parents.length - 1; i >= 0; i--) {
                parents[i].insertBefore((Node) dropped.get(i), nexts[i]);
            }
        }
    }

    private void collectDropped(Node node, List dropped) throws IOException {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                _writer = out;
                outputTextToWriter(n.getNodeValue());
                _writer = null;
                if (out.size() == 0) {
                    dropped.add(n);
                }
            } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                collectDropped(n, dropped);
            }
        }
    }
}

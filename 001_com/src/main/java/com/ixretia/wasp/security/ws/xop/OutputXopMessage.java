package com.ixretia.wasp.security.ws.xop;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ixretia.wasp.util.AttachmentIdHelper;

import org.garnetor.transport.OutputMessage;
import org.garnetor.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * XOP message on outgoing direction. It is used in stub (client) and skeleton (server).
 */
public class OutputXopMessage extends XopMessage {

    /**
     * Constructs OutputXopMessage from xop infoset and specified parts.
     * @param xopInfoset a document representing XOP infoset, not null
     * @param parts a list of XopMessage.Part object, not null
     */
    public OutputXopMessage(Document xopInfoset, List parts) {
        super(xopInfoset, parts);
        // During toXmlInfoset, saveRestoreInfo adds one entry here for every xop:Include that was
        // expanded.
        this.xopRestoreInfo = new ArrayList();
    }

    private static class XopIncludeRestoreInfo {
        PartHeaders partHeaders;
        WeakReference includeParent;

        public XopIncludeRestoreInfo(PartHeaders partHeaders, Node includeParent) {
            this.partHeaders = partHeaders;
            // The parent is held weakly. If the application drops that node, restoreXop skips the
            // entry instead of keeping the node alive.
            this.includeParent = new WeakReference(includeParent);
        }
    }

    private List xopRestoreInfo = null;

    void saveRestoreInfo(Node parentNode, PartHeaders mimeHeaders) {
        xopRestoreInfo.add(new XopIncludeRestoreInfo(mimeHeaders, parentNode));
    }

    private List parts = null;

    /**
     * Restores the text node of base64Binary type containing optimized data in specified cxml infoset.
     * After this method call, no more MIME parts should be returned (or written) by this object.
     * @param xmlInfoset the document containing XMLINfoset for which the parts data should be restored
     * @return
     */
    public Document restoreXop(Document xmlInfoset) {
        // The restore info is cleared at the end of restoreXop, so a second call throws here.
        if (this.xopRestoreInfo == null) {
            throw new IllegalStateException("xmlRestoreInfo is null");
        }
        this.parts = new ArrayList(this.xopRestoreInfo.size());
        Iterator infoIter = this.xopRestoreInfo.iterator();
        while (infoIter.hasNext()) {
            XopIncludeRestoreInfo info = (XopIncludeRestoreInfo) infoIter.next();
            Node parent = (Node) info.includeParent.get();
            // A skipped parent keeps its data inline as base64 text. Its part slot was already
            // cleared by toXmlInfoset, so no MIME part is written for it.
            if ((parent == null) || (!parent.hasChildNodes())) {
                continue;
            }
            if (!hasOnlyTextChildren(parent)) {
                continue;
            }

            // the following code will not work if parent contains element or other node
            // types, so such parents are skipped above.
            parent.normalize();
            Text text = (Text) parent.getFirstChild();
            // After normalize, empty text nodes may be removed, which can leave the parent without
            // children.
            if (text == null) {
                continue;
            }
            // todo: binaryData is redundant there.
            byte[] binaryData = Base64.decode(text.getData());

            // The original headers are reused, so the new include references the same Content-Id
            // as the incoming part.
            Part part = new Part(info.partHeaders, binaryData);
            parts.add(part);
            Element xopInclude = XopHelper.createXopInclude(xmlInfoset, part.headers.getHeader("Content-Id"));
            parent.replaceChild(xopInclude, text);
        }
        // Restored parts come first, in include order. Parts never referenced by an include follow
        // in their original order.
        parts.addAll(getUnusedParts());
        this.xopRestoreInfo = null;
        return xmlInfoset;
    }

    // true if all child nodes of parent are text nodes
    private boolean hasOnlyTextChildren(Node parent) {
        NodeList childNodes = parent.getChildNodes();
        int limit = childNodes.getLength();
        for (int nodePos = 0; nodePos < limit; nodePos++) {
            if (childNodes.item(nodePos).getNodeType() != Node.TEXT_NODE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Optimizes a Base64Binary values. This is will modify the source document in such way
     * that this values will be moved from the document as separate MIME parts and replaced
     * with references (XOP Includes). This method must be called before the correct structure
     * of this message can be written.
     *
     * This method works only with the documents created with xerces.
     * @param doc
     * @param treshold
     * @param maxAttachments
     * @return the source Document object.
     */
    public Document xopOptimizeCipherValue(Document doc,
                                           int treshold,
                                           int maxAttachments) {
        // A negative threshold turns optimization off. The threshold counts base64 characters, not
        // decoded bytes; 1024 moves values of at least 1024 characters, about 768 bytes.
        if (treshold < 0) return doc;
        if (!(doc instanceof DocumentTraversal)) {
            throw new IllegalArgumentException(
                    "The DOM implementation used does not support DocumentTraversal interface.");
        }
        DocumentTraversal traversal = (DocumentTraversal) doc;
        NodeIterator cipherDataIter = traversal.createNodeIterator(doc,
                NodeFilter.SHOW_ELEMENT, ElementNameNodeFilter.XENC_CIPHER_VALUE, true);
        int createdAttachments = 0;
        Node node;
        // maxAttachments caps the number of new parts; zero or less moves none.
        while (((node = cipherDataIter.nextNode()) != null) && (createdAttachments < maxAttachments)) {
            node.normalize();
            // Only a CipherValue whose sole child after normalize is text is moved. Empty or mixed
            // content stays inline.
            if (node.getChildNodes().getLength() != 1) {
                continue;
            }
            Node n = node.getFirstChild();
            if (n instanceof Text) {
                Text t = (Text) n;
                String data = t.getData();
                if (data.length() < treshold) {
                    continue;
                }
                byte[] binary = Base64.decode(data);

                String contentId = AttachmentIdHelper.getNextContentId();

                XopMessage.PartHeaders headers = new XopMessage.PartHeaders();
                headers.setHeader("Content-Id", contentId);
                headers.setHeader("Content-Type", "application/octet-stream");
                // This appends to the list built by restoreXop, so restoreXop must run before this
                // method.
                this.parts.add(new XopMessage.Part(headers, binary));
                Element include = XopHelper.createXopInclude(doc, contentId);
                // The live iterator visits the inserted xop:Include next, and the filter skips it.
                node.replaceChild(include, t);
                ++createdAttachments;
            }
        }
        return doc;
    }

    /**
     * Writes (streams to the) parts of this XopMessage to the specified output. After
     * the method has returned, this object has no more parts.
     * @param outMsg
     * @throws IOException
     */
    public void writePartsTo(OutputMessage outMsg) throws IOException {
        // The parts list exists only between restoreXop and the end of this method, so this can
        // run once.
        if (this.parts == null) {
            throw new IllegalStateException("parts is null");
        }
        Iterator partIter = this.parts.iterator();
        while (partIter.hasNext()) {
            // A new MIME part must be started before its headers and body are written.
            outMsg.nextPart();
            Part cp = (Part) partIter.next();
            cp.headers.pushToOutput(outMsg);
            outMsg.write(cp.data);
            // Each part is removed once written, so its data is not kept after streaming.
            partIter.remove();
        }
        this.parts = null;
    }
}

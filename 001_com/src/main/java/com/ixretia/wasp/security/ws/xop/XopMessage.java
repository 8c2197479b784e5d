package com.ixretia.wasp.security.ws.xop;

import com.garnetor.debug.Category;
import com.garnetor.transport.util.URLDecoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.NodeIterator;

/**
 * An abstarct class for OutputXopMessage and InputXopMessage. Represents the structure
 * of XOP package and contains the message parts. 
 */
public abstract class XopMessage {

    private static final Category log = Category.getCategory(XopMessage.class.getName());  

    /**
     * A class representing one MIME package. It consists of some HTTP/MIME headers
     * and the body.
     */
    public static class Part {
        public PartHeaders headers;
        public byte[] data;

        /**
         * Constructs a new Part of XOP package.
         * @param headers MIME headers of this package, not null
         * @param data the body of the MIME package, not null
         */
        public Part(PartHeaders headers, byte[] data) {
            this.headers = headers;
            this.data = data;
        }
    }

    private Document xopInfoset;
    /**
     * A slot becomes null once toXmlInfoset consumes its part. The whole array is null after
     * getUnusedParts.
     */
    private Part[] parts;
    private Map contentId2PartNum;


    /**
     * Constructs new Xop
     * @param xopInfoset
     * @param parts
     */
    public XopMessage(Document xopInfoset, List parts) {
        if (xopInfoset == null) {
            throw new NullPointerException("xopInfoset parameter must not be null");
        }
        this.xopInfoset = xopInfoset;
        // The list is copied to an array, so later changes to the list have no effect. Every
        // element must be a Part, and a null list throws NullPointerException.
        this.parts = (Part[]) parts.toArray(new Part[parts.size()]);
        createContentId2PartNum();
    }

    private void createContentId2PartNum() {
        // This capacity keeps the map under the default 0.75 load factor; 6 parts give 6*4/3+1 =
        // 9.
        this.contentId2PartNum = new HashMap(this.parts.length * 4 / 3 + 1);
        for (int pos = 0; pos < parts.length; pos++) {
            Part curPart = parts[pos];
            String contentId = curPart.headers.getContentId();
            // A part without a Content-Id cannot be referenced and is reachable only through
            // getUnusedParts. With a duplicate Content-Id the later part wins.
            if (contentId != null) {
                this.contentId2PartNum.put(contentId, new Integer(pos));
            }
        }
    }

    /**
     * Creates the XMLInfoset from the XOP message. The structure of XOP Message is removed
     * and originally optimized data is expanded and placed in appropriate places in the
     * resulting document. After this method is called, MIME parts are not reachable from this object.
     * @return
     * @throws IOException
     */
    public Document toXmlInfoset() throws IOException {
        // xopInfoset is cleared at the end of this method, so conversion happens only once.
        if (this.xopInfoset == null) {
            throw new IllegalStateException("xopInfoset is null, probably already converted");
        }
        NodeIterator xopIncludeIter = XopHelper.getXopIncludeIterator(xopInfoset);
        Element includeElem;
        while ((includeElem = (Element) xopIncludeIter.nextNode()) != null) {
            String contentId = XopHelper.getReferencedId(includeElem);
            // An exact match is tried first, then the URL-decoded id.
            Integer partPosWrp = (Integer) this.contentId2PartNum.get(contentId);
            if (partPosWrp == null) {
                // maybe the attachment id was URI-encoded
                partPosWrp = (Integer) this.contentId2PartNum.get(URLDecoder.decode(contentId));
            }
            // By this point earlier includes may already be replaced, so the document is left
            // partly converted.
            if (partPosWrp == null) {
                throw new IOException(
                    "XOP include references Content-Id not found in MIME package: "
                        + contentId);
            }
            int partPos = partPosWrp.intValue();
            Part part = parts[partPos];
            if (part == null) {
                throw new IOException(
                    "XOP include references Content-Id already used in MIME package: "
                        + contentId);
            }
            // Clearing the slot keeps the part out of getUnusedParts and releases the array's
            // reference to it.
            parts[partPos] = null;
            byte[] base64data = Base64.encode(part.data, false);
            part.data = null;
            String base64DataString;
            try {
                // Every JVM supports US-ASCII, and base64 output is ASCII, so the fallback is not
                // expected to run.
                base64DataString = new String(base64data, "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                log.warn(e);
                base64DataString = new String(base64data);
            }
            base64data = null;
            Text base64Text = xopInfoset.createTextNode(base64DataString);
            Node parentNode = includeElem.getParentNode();
            parentNode.replaceChild(base64Text, includeElem);

            // OutputXopMessage records the parent so an include can be put back later.
            // InputXopMessage ignores it.
            saveRestoreInfo(parentNode, part.headers);
        }
        Document xmlInfoset = this.xopInfoset;
        this.xopInfoset = null;
        this.contentId2PartNum = null;
        return xmlInfoset;
    }

    /*
     * Used internaly to save information for reverse operation.
     */
    abstract void saveRestoreInfo(Node parentNode, PartHeaders mimeHeaders);

    /**
     * Provides the access to not used (or already used) parts of the original
     * MIME package. After this method is called, Parts are no more accessible via
     * this XopMesage object.
     * @return
     */
    List getUnusedParts() {
        // This can run only once. Afterwards toXmlInfoset can no longer resolve parts.
        if (parts == null) {
            throw new IllegalStateException("parts is null");
        }
        List result = new ArrayList(parts.length);
        for (int partPos = 0; partPos < parts.length; partPos++) {
            Part curPart = parts[partPos];
            if (curPart != null) {
                result.add(curPart);
            }
        }
        this.parts = null;
        return result;
    }

    /**
     * A case insensitive representation of Headers of the MIME package.
     */
    public static class PartHeaders {

        public PartHeaders() {
        }

        private List headers = new ArrayList();
        private Map header2value = new HashMap();

        /**
         * Add new MIME header into this object.
         * @param name the name of the header, not null
         * @param value the value to set for this header
         */
        public void setHeader(String name, String value) {
            // Lookup uses the trimmed lower-case name, but the first spelling is kept for output.
            // Setting "Content-ID" and then "content-id" writes "Content-ID" with the later value.
            String normName = name.trim().toLowerCase();
            if (!this.header2value.containsKey(normName)) {
                this.headers.add(name);
            }
            header2value.put(normName, value);
        }

        /**
         * Returns the value of the specified header, arbitrary case can be used.
         * @param name the name of the header for which to return a value, not null
         * @return the value of the header, or null if not found
         */
        public String getHeader(String name) {
            name = name.trim().toLowerCase();
            return (String) this.header2value.get(name);
        }

        /**
         * Return the CONTENT-ID header of the MIME package.
         * @return the content-id or null if no such header
         */
        String getContentId() {
            return getHeader("Content-Id");
        }

        public void pushToOutput(OutputMessage out) {
            // Headers are written in first-insertion order with their original spelling.
            Iterator headerIter = this.headers.iterator();
            while (headerIter.hasNext()) {
                String headerName = (String)headerIter.next();
                String headerValue = getHeader(headerName);
                out.setStringHeader(headerName, headerValue);
            }
        }

        public void pullFromInput(InputMessage in) throws IOException {
            // Each input header goes through setHeader, so a repeated name keeps only its last
            // value.
            for (Iterator hni = in.getHeaderNames().iterator(); hni.hasNext();) {
                String name = (String) hni.next();
                String value = in.getStringHeader(name);
                setHeader(name, value);
            }
        }

        public Set getHeaderNames() {
            // The keys are the normalized lower-case names, not the spellings that pushToOutput
            // writes.
            return this.header2value.keySet();
        }

    }
}

// Stand-in for the vendor's fork of the Apache XML Security 1.2.x encryption model
// (secext.encryption.XMLCipher): a public factory that builds the encryption objects of one
// document, reads them from and writes them to XML Encryption elements, and serializes the
// element (or element content) to be encrypted.
package com.ixretia.wasp.security.secext.encryption;

import java.util.Iterator;

import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.utils.ElementProxy;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Builds, reads and writes this package's XML Encryption objects for one DOM document. getFactory
 * returns a Factory bound to that document. Its newX methods construct empty objects. Its
 * Element-taking methods read Id, Type, EncryptionMethod (with ds:DigestMethod and OAEPparams),
 * ds:KeyInfo and CipherData from the first matching child elements, and take every reference of a
 * ReferenceList, throwing on any other xenc child. Its toElement methods write the same structure
 * back, with each xenc element carrying its own namespace declaration. A CipherData without a
 * CipherValue is read as the reference type with no content, and writing always emits a
 * CipherValue, left empty when none is set. serialize turns an element, or only its children, into
 * XML text without a declaration.
 */
public class XMLCipher {

    public static final String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
    public static final String DS_NS = "http://www.w3.org/2000/09/xmldsig#";

    private XMLCipher() {
    }

    public static Factory getFactory(Document doc) {
        return new Factory(doc);
    }

    /** The element itself, or only its children when content is true, as XML text. */
    public static String serialize(Element element, boolean content) throws XMLEncryptionException {
        try {
            DOMImplementationLS ls = (DOMImplementationLS) element.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
            LSSerializer serializer = ls.createLSSerializer();
            serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
            if (!content) {
                return serializer.writeToString(element);
            }
            StringBuilder sb = new StringBuilder();
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                sb.append(serializer.writeToString(child));
            }
            return sb.toString();
        } catch (RuntimeException e) {
            throw new XMLEncryptionException("empty", new Object[] {"cannot serialize element: " + e}, e);
        }
    }

    public static class Factory {

        private final Document doc;

        Factory(Document doc) {
            this.doc = doc;
        }

        public CipherData newCipherData(int type) {
            return new CipherData(type);
        }

        public CipherValue newCipherValue(String base64) {
            return new CipherValue(base64.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        public EncryptedData newEncryptedData(CipherData data) throws XMLEncryptionException {
            return new EncryptedData(data);
        }

        public EncryptedKey newEncryptedKey(CipherData data) throws XMLEncryptionException {
            return new EncryptedKey(data);
        }

        public EncryptionMethod newEncryptionMethod(String algorithm) {
            return new EncryptionMethod(algorithm);
        }

        public ReferenceList newReferenceList() {
            return new ReferenceList();
        }

        public EncryptedData newEncryptedData(Element element) throws XMLEncryptionException {
            EncryptedData ed = new EncryptedData(readCipherData(element));
            readType(ed, element);
            return ed;
        }

        public EncryptedKey newEncryptedKey(Element element) throws XMLEncryptionException {
            EncryptedKey ek = new EncryptedKey(readCipherData(element));
            readType(ek, element);
            Element rl = child(element, XENC_NS, "ReferenceList");
            if (rl != null) {
                ek.setReferenceList(newReferenceList(rl));
            }
            return ek;
        }

        public ReferenceList newReferenceList(Element element) throws XMLEncryptionException {
            ReferenceList list = new ReferenceList();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE || !XENC_NS.equals(n.getNamespaceURI())) {
                    continue;
                }
                String uri = ((Element) n).getAttributeNS(null, "URI");
                if ("DataReference".equals(n.getLocalName())) {
                    list.add(ReferenceList.newDataReference(uri));
                } else if ("KeyReference".equals(n.getLocalName())) {
                    list.add(ReferenceList.newKeyReference(uri));
                } else {
                    throw new XMLEncryptionException("empty", new Object[] {"unexpected " + n.getLocalName() + " in ReferenceList"});
                }
            }
            return list;
        }

        public Element toElement(EncryptedData data) {
            return writeType(data, "EncryptedData");
        }

        public Element toElement(EncryptedKey key) {
            Element e = writeType(key, "EncryptedKey");
            if (key.getReferenceList() != null) {
                e.appendChild(toElement(key.getReferenceList()));
            }
            return e;
        }

        public Element toElement(ReferenceList list) {
            Element e = xenc("ReferenceList");
            for (Iterator it = list.getReferences(); it.hasNext();) {
                Reference r = (Reference) it.next();
                Element re = xenc(r.getRefType() == Reference.KEY_REFERENCE ? "KeyReference" : "DataReference");
                re.setAttributeNS(null, "URI", r.getURI());
                e.appendChild(re);
            }
            return e;
        }

        private Element xenc(String localName) {
            String prefix = ElementProxy.getDefaultPrefix(XENC_NS);
            if (prefix == null || prefix.length() == 0) {
                prefix = "xenc";
            }
            Element e = doc.createElementNS(XENC_NS, prefix + ":" + localName);
            e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, XENC_NS);
            return e;
        }

        private Element writeType(EncryptedType t, String localName) {
            Element e = xenc(localName);
            if (t.getId() != null) {
                e.setAttributeNS(null, "Id", t.getId());
            }
            if (t.getType() != null) {
                e.setAttributeNS(null, "Type", t.getType());
            }
            EncryptionMethod m = t.getEncryptionMethod();
            if (m != null) {
                Element me = xenc("EncryptionMethod");
                me.setAttributeNS(null, "Algorithm", m.getAlgorithm());
                if (m.getOAEPDigestAlgorithm() != null) {
                    String dsPrefix = ElementProxy.getDefaultPrefix(DS_NS);
                    Element dm = doc.createElementNS(DS_NS, (dsPrefix == null || dsPrefix.length() == 0 ? "ds" : dsPrefix) + ":DigestMethod");
                    dm.setAttributeNS(null, "Algorithm", m.getOAEPDigestAlgorithm());
                    me.appendChild(dm);
                }
                if (m.getOAEPparams() != null) {
                    Element op = xenc("OAEPparams");
                    op.appendChild(doc.createTextNode(new String(m.getOAEPparams(), java.nio.charset.StandardCharsets.UTF_8)));
                    me.appendChild(op);
                }
                e.appendChild(me);
            }
            if (t.getKeyInfo() != null) {
                e.appendChild(t.getKeyInfo().getElement());
            }
            Element cd = xenc("CipherData");
            Element cv = xenc("CipherValue");
            if (t.getCipherData().getCipherValue() != null) {
                cv.appendChild(doc.createTextNode(new String(t.getCipherData().getCipherValue().getValue(), java.nio.charset.StandardCharsets.UTF_8)));
            }
            cd.appendChild(cv);
            e.appendChild(cd);
            return e;
        }

        private CipherData readCipherData(Element element) throws XMLEncryptionException {
            Element cd = child(element, XENC_NS, "CipherData");
            if (cd == null) {
                throw new XMLEncryptionException("empty", new Object[] {element.getLocalName() + " has no CipherData"});
            }
            Element cv = child(cd, XENC_NS, "CipherValue");
            if (cv == null) {
                return new CipherData(CipherData.REFERENCE_TYPE);
            }
            CipherData data = new CipherData(CipherData.VALUE_TYPE);
            data.setCipherValue(newCipherValue(cv.getTextContent().trim()));
            return data;
        }

        private void readType(EncryptedType t, Element element) throws XMLEncryptionException {
            if (element.hasAttributeNS(null, "Id")) {
                t.setId(element.getAttributeNS(null, "Id"));
            }
            if (element.hasAttributeNS(null, "Type")) {
                t.setType(element.getAttributeNS(null, "Type"));
            }
            Element me = child(element, XENC_NS, "EncryptionMethod");
            if (me != null) {
                EncryptionMethod m = new EncryptionMethod(me.getAttributeNS(null, "Algorithm"));
                Element dm = child(me, DS_NS, "DigestMethod");
                if (dm != null) {
                    m.setOAEPDigestAlgorithm(dm.getAttributeNS(null, "Algorithm"));
                }
                Element op = child(me, XENC_NS, "OAEPparams");
                if (op != null) {
                    m.setOAEPparams(op.getTextContent().trim().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
                t.setEncryptionMethod(m);
            }
            Element ki = child(element, DS_NS, "KeyInfo");
            if (ki != null) {
                try {
                    t.setKeyInfo(new KeyInfo(ki, ""));
                } catch (XMLSecurityException e) {
                    throw new XMLEncryptionException("empty", new Object[] {"bad KeyInfo"}, e);
                }
            }
        }

        private static Element child(Element parent, String ns, String localName) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
                    return (Element) n;
                }
            }
            return null;
        }
    }
}

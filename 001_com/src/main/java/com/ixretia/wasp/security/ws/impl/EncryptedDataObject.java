/*
 * Builds and applies XML Encryption EncryptedData for WS-Security messages, in two directions. The
 * configuration constructor checks an outgoing EncryptedDataConf and prepares an EncryptedData
 * holder with its algorithm, id, type and target id. The element constructor loads a received
 * EncryptedData element instead. doFinal picks encryption or decryption by mode. Encryption only
 * runs after setReferenced; it resolves the target by id, serializes and encrypts it, and puts the
 * EncryptedData element in its place. Decryption reparses the plaintext using the namespaces in
 * scope, splices it into the document and records a configuration describing what was received in
 * the security context.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.EncryptionMethodParams;
import com.ixretia.wasp.security.secext.algorithms.encryption.params.OAEPParams;
import com.ixretia.wasp.security.secext.encryption.EncryptedData;
import com.ixretia.wasp.security.secext.encryption.EncryptionMethod;
import com.ixretia.wasp.security.secext.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.Base64;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.provider.WSProviderHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EncryptedDataObject extends EncryptedTypeObject {
    /**
     * Logger passed to every reportWsSecurityException call, so each reported failure in this
     * class is logged under this class name.
     */
    private static final Category cat = Category.getCategory(EncryptedDataObject.class.getName());
    /**
     * Taken from the configuration; when null, doFinalEncryption generates random bytes if the
     * algorithm's IV length is above zero.
     */
    protected byte[] encryptingIV; // IV (initialization vector)
    protected String targetId;
    /**
     * True means only the children of the target are encrypted (Content type); false means the
     * whole target element is replaced (Element type).
     */
    protected boolean processContent;
    /**
     * Set only by the received-data constructor; doFinalDecryption and getReceivedConf rely on it
     * and its parent.
     */
    protected Element encryptedDataElement;
    protected WSKeyInfo wsKeyInfo;
    protected XMLCipher.Factory factory;
    /**
     * Starts false and is changed only by setReferenced; doFinalEncryption refuses to run while it
     * is still false.
     */
    protected boolean referenced;

    /**
     * Outgoing constructor: validates the algorithm properties and the choice of target, fills the
     * EncryptedData holder, and registers this object with the security context only when every
     * check has passed.
     */
    public EncryptedDataObject(SecurityContext securityContext, OrderedElementConf conf) throws WSSecurityException {
        super(securityContext, conf);
        try {
            EncryptedDataConf encryptedDataConf = (EncryptedDataConf) conf;
            this.wsKeyInfo = new WSKeyInfoImpl(this, encryptedDataConf.getKeyInfo());
            referenced = false;
            // The factory is bound to the message document, so every element it creates later
            // belongs to that document and can be inserted into it.
            factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());
            EncryptedData ed = factory.newEncryptedData(factory.newCipherData(1));
            // A configuration with no algorithm gets the Triple DES CBC URI.
            String encryptionMethodAlgorithm = encryptedDataConf.getEncryptionMethodAlgorithm(); // default: Triple DES
            if (encryptionMethodAlgorithm == null) {
                encryptionMethodAlgorithm = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
            }
            EncryptionMethod em = factory.newEncryptionMethod(encryptionMethodAlgorithm);
            //fill encryption method params
            PropertyConf[] emprop = encryptedDataConf.getEncryptionMethodProperties();
            //check if algorithm uses any properties
            if (em.getAlgorithm().equals("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p")) {
                // RSA-OAEP branch: only the property names OAEPParams and OAEPDigest are accepted,
                // and any other name aborts construction.
                String digest = null;
                byte[] params = null;
                if (emprop != null) {
                    for (int i = 0; i < emprop.length; i++) {
                        if ("OAEPParams".equals(emprop[i].getPropertyName())) {
                            // Decoding here makes malformed Base64 fail during construction,
                            // through the Base64DecodingException handler, instead of during
                            // encryption.
                            params = Base64.decode(emprop[i].getPropertyValue());
                        } else if ("OAEPDigest".equals(emprop[i].getPropertyName())) {
                            digest = emprop[i].getPropertyValue();
                        } else {
                            throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm",
                                    "encryptedKey has encryption method properties that selected algorithm does not supports",
                                    cat);
                        }
                    }
                }
                // The digest is required even when no properties are configured at all, so an OAEP
                // configuration with a null property array fails here.
                if (digest == null) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm",
                            "RSA-OAEP algorithm's digest parameter is mandatory",
                            cat);
                }
                // OAEP params are optional and are re-encoded to Base64 bytes only when they were
                // supplied.
                if (params != null) {
                    em.setOAEPparams(Base64.encode(params).getBytes());
                }
                em.setOAEPDigestAlgorithm(digest);
            } else {
                //check if there are unused props and throw exception
                if (emprop != null && emprop.length != 0) {
                    // Any algorithm other than RSA-OAEP must carry no properties; a null or empty
                    // array is accepted.
                    throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm",
                            "encryptedKey has encryption method properties that selected algorithm does not supports",
                            cat);
                }
            }
            ed.setEncryptionMethod(em);
            ed.setId(encryptedDataConf.getWsuId());
            // A null EncryptElementContent counts as false, which gives the Element type URI.
            boolean type = (encryptedDataConf.getEncryptElementContent() == null) ? false : encryptedDataConf.getEncryptElementContent().booleanValue();
            ed.setType("http://www.w3.org/2001/04/xmlenc#" + (type ? "Content" : "Element"));

            setEncryptedTypeHolder(ed);
            // The IV may be null here; the fallback for that case happens in doFinalEncryption.
            this.encryptingIV = encryptedDataConf.getIV();
            this.processContent = (encryptedDataConf.getEncryptElementContent() == null) ? false : encryptedDataConf.getEncryptElementContent().booleanValue();
            // Exactly one target must be chosen: encryptBody and a TargetId together fail, and
            // neither of them fails too.
            boolean encryptBody = (encryptedDataConf.getEncryptBody() == null) ? false : encryptedDataConf.getEncryptBody().booleanValue();
            if (encryptBody) {
                if (encryptedDataConf.getEncryptionTargetId() != null) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                            "both encryptBody and TargetId set for encryptedData; id=" + conf.getWsuId(),
                            cat);
                }
                // Encrypting the body is only allowed as content encryption, so the Body element
                // itself stays in the envelope.
                if (!processContent) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                            "Only message Body element's content can be encrypted",
                            cat);
                }
                // In the body case, the id that the security context returns from getWsuIdFor(0)
                // becomes the target id.
                String bodyId = getSecurityContext().getWsuIdFor(0);
                this.setTargetId(bodyId);
            } else {
                if (encryptedDataConf.getEncryptionTargetId() == null) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                            "neither body or targetId was set for encryptedData; id=" + conf.getWsuId(),
                            cat);
                }
                setTargetId(encryptedDataConf.getEncryptionTargetId());
            }
        } catch (XMLEncryptionException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        } catch (Base64DecodingException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
        // Registration comes last, so a constructor that throws leaves nothing registered in the
        // context.
        getSecurityContext().addSecurityObject(this);
    }

    public void doFinal() throws WSSecurityException {
        // Mode 0 selects encryption; every other mode value selects decryption.
        if (getMode() == 0) {
            doFinalEncryption();
        } else {
            doFinalDecryption();
        }
    }

    //constructor for received encrypted data
    public EncryptedDataObject(SecurityContext securityContext, Element element) throws WSSecurityException {
        // Received-data constructor: wraps an existing EncryptedData element, so the algorithm,
        // type and KeyInfo come from the message rather than from a configuration.
        super(securityContext, element);
        try {
            this.encryptedDataElement = element;
            factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());
            EncryptedData encryptedData = factory.newEncryptedData(encryptedDataElement);
            // A null result from the factory is reported as a load failure instead of surfacing
            // later as a null dereference.
            if (encryptedData == null) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "encryptedData load failed", cat);
            }
            setEncryptedTypeHolder(encryptedData);
            processContent = (getType() == 2);
            // Key information is read from the received element's own KeyInfo child.
            wsKeyInfo = new WSKeyInfoImpl(this, encryptedData.getKeyInfo());
        } catch (XMLEncryptionException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
        getSecurityContext().addSecurityObject(this);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    protected void doFinalEncryption() throws WSSecurityException {
        // Encryption requires that an EncryptedKey or ReferenceList has called setReferenced
        // beforehand.
        if (!referenced) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", "EncryptedData is not referenced from neither EncryptedKey nor ReferenceList, wsu:Id=" + this.getWsuId(), cat);
        }
        // The key info is finalized before its wrapped form is attached to the holder, so the
        // EncryptedData element emitted below already carries it.
        wsKeyInfo.doFinal();
        getEncryptedTypeHolder().setKeyInfo(wsKeyInfo.getWrappedKeyInfo());

        String trgId = getTargetId();
        Key encryptionKey = null;
        // Key lookup order: first the key transported by an associated EncryptedKey, then the key
        // info's encrypting key when the first gives null; if both are null, encryption fails.
        if (getEncryptingKey() != null) {
            encryptionKey = getEncryptingKey().getTransportedKey(this);
        }
        if (encryptionKey == null) {
            encryptionKey = wsKeyInfo.getEncryptingKey();
        }
        if (encryptionKey == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "cannot get key for encryption of EncryptedData; id=" + this.getWsuId(),
                    cat);
        }
        com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod em = getEncryptionMethod();
        if (!em.getUsableInEncryptedData()) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "EncryptedData algorithm is not usable; id=" + this.getWsuId(),
                    cat);
        }
        // in case that this EnryptedDataObject has no IV, generate one
        if (encryptingIV == null && em.getIvLength() > 0) {
            // Example: an algorithm reporting an IV length of 8 gets 8 random bytes here; with an
            // IV length of 0 the IV stays null and the two-argument encryptB64 is used.
            encryptingIV = WSSecurityHelper.getRandomBytes(em.getIvLength());
        }

//start encryption
        String encryptedData;
        byte[] contentData = null;
        // The target is resolved by id only at this point, so the element must already be in the
        // message document when doFinal runs.
        Element processedElement = WSIdResolver.getElementById(getSecurityContext().getMessageDocument(), trgId);
        if (processedElement == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "cannot resolve element id=" + trgId,
                    cat);
        }
        try {
            // With processContent true only the children are serialized; the text is encoded as
            // UTF-8 before it is encrypted.
            contentData = XMLCipher.serialize(processedElement, processContent).getBytes("UTF-8");
            encryptedData = null;
        } catch (XMLEncryptionException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        } catch (UnsupportedEncodingException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
//perform encryption
        try {
            if (encryptingIV == null) {
                encryptedData = em.encryptB64(contentData, encryptionKey);
            } else {
                encryptedData = em.encryptB64(contentData, encryptionKey, encryptingIV);
            }
        } catch (XMLSecurityException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
//add CipherValue and create EncryptedData element
        try {
            // The cipher value has to be set before toElement, because that call builds the
            // EncryptedData element from the holder's current state.
            getEncryptedTypeHolder().getCipherData().setCipherValue(factory.newCipherValue(encryptedData));
        } catch (XMLEncryptionException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
        Element encDataElement;
        encDataElement = factory.toElement((EncryptedData) getEncryptedTypeHolder());
        if (processContent) {
            // Always takes the current first child, because each removal shifts the rest; the loop
            // ends when the target is empty, and then the EncryptedData element becomes its only
            // child.
            for (Node child = processedElement.getFirstChild(); child != null; child = processedElement.getFirstChild()) {
                processedElement.removeChild(child);
            }
            processedElement.appendChild(encDataElement);
        } else {
            // Element mode swaps the whole target for the EncryptedData element, so the target
            // must have a parent node.
            Node parent = processedElement.getParentNode();
            parent.replaceChild(encDataElement, processedElement);
        }
    }

    protected void doFinalDecryption() throws WSSecurityException {
        try {
            // Decryption follows the same order: finalize the key info, then choose a key.
            this.wsKeyInfo.doFinal();
            Key encryptionKey;
            // Unlike encryption there is no fallback here: when an EncryptedKey is present, a null
            // transported key fails even if the key info could supply one.
            if (getEncryptingKey() != null) {
                encryptionKey = getEncryptingKey().getTransportedKey(this);
            } else {
                encryptionKey = wsKeyInfo.getDecryptingKey();
            }
            if (encryptionKey == null) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                        "cannot get key for decryption of EncryptedData; id=" + this.getWsuId(),
                        cat);
            }
            com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod em = getEncryptionMethod();
            if (!em.getUsableInEncryptedData()) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:UnsupportedAlgorithm",
                        "EncryptedData algorithm is not usable; id=" + this.getWsuId(),
                        cat);
            }
            // The stored cipher value bytes are treated as UTF-8 Base64 text and passed to
            // decryptB64.
            byte[] encryptedData = getEncryptedTypeHolder().getCipherData().getCipherValue().getValue();
            byte[] decryptedData = em.decryptB64(new String(encryptedData, "UTF-8"), encryptionKey);

            //replace encrypted part in XML document with decrypted and deserialized result
            Element parent = (Element) encryptedDataElement.getParentNode();
            // The plaintext is parsed against the parent, so namespace prefixes declared above the
            // EncryptedData element resolve inside the decrypted fragment.
            Element xmlReplacement = getReplacement(new String(decryptedData, "UTF-8"), parent);
            Document currentDoc = encryptedDataElement.getOwnerDocument();
            Element targetNode = null;
            if (processContent) {    //EncryptedData encrypts Element content
                //replace encrypted data with children of replacement node
                NodeList nl = xmlReplacement.getChildNodes();
                //insert all children of dummyNode into current document and remove EncryptedData
                for (int i = 0; i < nl.getLength(); i++) {
                    // Nodes come from a separate parsed document, so each one is imported before
                    // it is inserted; inserting before the EncryptedData element keeps their
                    // original order.
                    Node newnode = currentDoc.importNode(nl.item(i), true);
                    parent.insertBefore(newnode, encryptedDataElement);
                }
                parent.removeChild(encryptedDataElement);
                // For content decryption, the parent element that now holds the decrypted content
                // is what gets recorded as the target.
                targetNode = parent;
            } else { //EncryptedData encrypts Element
                // Element mode needs exactly one child node in the parsed wrapper; surrounding
                // whitespace text or several elements give a count other than 1, and the method
                // fails.
                if (xmlReplacement.getChildNodes().getLength() != 1) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                            "EncryptedData encrypts element but there is not just one Element after decryption",
                            cat);
                }
                targetNode = (Element) currentDoc.importNode(xmlReplacement.getFirstChild(), true);
                parent.replaceChild(targetNode, encryptedDataElement);
            }
            // The decrypted target is described as a configuration, so the received message's
            // encryption can be checked or reproduced later.
            getSecurityContext().addReceivedEncryptedDataConf(getReceivedConf(targetNode));
        } catch (UnsupportedEncodingException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        } catch (XMLSecurityException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
    }

    /**
     * Wraps the plaintext in a dummy root that repeats every namespace declaration in scope at the
     * insertion point. Example: if ancestors declare xmlns:s="A" and xmlns="B", the parser sees
     * <dummy xmlns:s="A" xmlns="B">plaintext</dummy>. Parse or parser-configuration failures are
     * reported as wsse:InvalidSecurity.
     */
    private Element getReplacement(String decryptedDOMString, Element insertionPoint) {
        //compose replacement document
        //get all namespace declaration from insertion point ant its ancestors ane create dummy node with this declaration
        HashMap namespaces = new HashMap();
        // The map is a HashMap, so the order of declarations on the dummy element is not fixed; it
        // does not affect parsing.
        getDefinedNS(insertionPoint, namespaces);
        StringBuffer sb = new StringBuffer("<dummy");
        Iterator it = namespaces.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String val = (String) namespaces.get(key);
            sb.append(' ').append(key).append("=\"").append(val).append('"');
        }
        sb.append('>').append(decryptedDOMString).append("</dummy>");
        Document xmlReplacementDom = null;
        try {
            DocumentBuilder db = WSProviderHelper.getDocumentBuilder();
            xmlReplacementDom = db.parse(new ByteArrayInputStream(sb.toString().getBytes("UTF-8")));
        } catch (ParserConfigurationException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        } catch (SAXException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        } catch (IOException e) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
        }
        // The caller takes the plaintext's nodes from the children of this dummy element.
        return xmlReplacementDom.getDocumentElement();
        //      end of compose replacement
    }

    /**
     * Recurses to the root before reading this node's attributes, so declarations nearer the node
     * overwrite outer ones of the same name. Example: root xmlns:a="1" and child xmlns:a="2" leave
     * "2" in the map.
     */
    private void getDefinedNS(Node node, HashMap namespaces) {
        if (node.getParentNode() != null) {
            getDefinedNS(node.getParentNode(), namespaces);
        }
        NamedNodeMap attrs = node.getAttributes();
        // The null check covers the document node and other node types whose getAttributes returns
        // null.
        for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            // Only attributes in the xmlns namespace are kept, keyed by their full name such as
            // xmlns or xmlns:p.
            if (attr != null && attr.getNamespaceURI() != null && attr.getNamespaceURI().equals("http://www.w3.org/2000/xmlns/")) {
                String name = attr.getNodeName();
                String val = attr.getNodeValue();
                namespaces.put(name, val);
            }
        }
    }

    protected EncryptedDataConf getReceivedConf(Element targetNode) {
        // Builds a fresh configuration describing the received EncryptedData, and also sets this
        // object's target id as a side effect.
        EncryptedDataConf conf = this.getSecurityContext().getMessageConf().newEncryptedData();
        conf.setWsuId(this.getWsuId());
        // When this object has no wsu id, the id is read directly from the received element.
        if (conf.getWsuId() == null) {
            conf.setWsuId(WSSecurityHelper.getWsuIdFromElement(encryptedDataElement));
        }

        // The target id is taken from the WSU-namespace Id attribute first, then from an
        // unqualified Id; it may stay null if neither is present.
        String id = WSSecurityHelper.getAttributeNS(WSSecurity.KNOWN_WSU_URI, "Id", targetNode);
        if (id == null) {
            id = WSSecurityHelper.getAttributeNS((String) null, "Id", targetNode);
        }
        setTargetId(id);
        conf.setEncryptionTargetId(id);
        conf.setEncryptBody(Boolean.FALSE);
        //check if it encrypts body of soap message
        if ("Body".equals(targetNode.getLocalName()) && getSecurityContext().getSoapNamespaceUri().equals(targetNode.getNamespaceURI())) {
            Node bodyParent = targetNode.getParentNode();
            Node bodyRoot = bodyParent.getParentNode();
            if ("Envelope".equals(bodyParent.getLocalName()) && getSecurityContext().getSoapNamespaceUri().equals(bodyParent
                    .getNamespaceURI()) && bodyRoot.getNodeType() == Node.DOCUMENT_NODE
                    ) {
                conf.setEncryptBody(Boolean.TRUE);
            }
        }
        conf.setEncryptElementContent(new Boolean(processContent));
        com.ixretia.wasp.security.secext.algorithms.encryption.EncryptionMethod em = getEncryptionMethod();
        conf.setEncryptionMethodAlgorithm(em.getAlgorithmURI());
        //set encryption method properties - supported only for OAEP
        EncryptionMethodParams emParams = em.getParams();
        // Only OAEP parameters are copied. The digest property comes first in the array, then the
        // params. When neither is present, no property array is set.
        if (emParams instanceof OAEPParams) {
            String digestMethod = ((OAEPParams) emParams).getDigestMethodURI();
            byte[] paramBytes = ((OAEPParams) emParams).getOAEPParamBytes();
            PropertyConf pDigest = null;
            if (digestMethod != null) {
                pDigest = conf.newEncryptionMethodProperty();
                pDigest.setPropertyName("OAEPDigest");
                pDigest.setPropertyValue(digestMethod);
            }
            PropertyConf pPbytes = null;
            // Parameter bytes that are empty are treated as absent.
            if (paramBytes != null && paramBytes.length > 0) {
                pPbytes = conf.newEncryptionMethodProperty();
                pPbytes.setPropertyName("OAEPParams");
                pPbytes.setPropertyValue(Base64.encode(paramBytes));
            }
            if (pDigest != null && pPbytes != null) {
                conf.setEncryptionMethodProperties(new PropertyConf[]{pDigest, pPbytes});
            } else if (pDigest != null) {
                conf.setEncryptionMethodProperties(new PropertyConf[]{pDigest});
            } else if (pPbytes != null) {
                conf.setEncryptionMethodProperties(new PropertyConf[]{pPbytes});
            }
        }
        KeyInfoConf kiconf = conf.newKeyInfo();
        // The key info configuration is attached only when setupKeyInfoConf reports that it filled
        // something.
        if (wsKeyInfo.setupKeyInfoConf(kiconf)) {
            conf.setKeyInfo(kiconf);
        }
        return conf;
    }

    /**
     * Set this encrypted data as referenced
     */
    public void setReferenced() {
        // Called by whatever references this data; doFinalEncryption rejects objects on which it
        // was never called.
        referenced = true;
    }
}

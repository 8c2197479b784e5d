/*
 * Implements the WS-Security STR dereference transform for the Apache XML Security signature
 * engine. From the input node set it takes the first wsse Reference or KeyIdentifier element,
 * which must sit inside a wsse:SecurityTokenReference. It resolves the token that element points
 * to, first among the tokens held by the call's security context and then by scanning the Security
 * header, and returns the canonicalized token element in place of the reference. The security
 * context is read from the current call context under WSSECURITY_CONTEXT_KEY and decides both the
 * namespaces matched and the transform URI reported. A token element with no parent is appended
 * under the reference element for canonicalization, and clean() removes it again.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.InvalidTransformException;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.utils.Base64;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.XMLUtils;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * TransformSTR class is a special implementation of the transform which is used
 * in WS Security. This transformation could be used like a normal transform.
 * <PRE>
 * &lt;!-- Signature --&gt;
 * &lt;Signature Id="SIG_02"&gt;
 * &lt;SignedInfo&gt;
 * &lt;CanonicalizationMethod Algorithm=
 *          "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"/&gt;
 * &lt;SignatureMethod Algorithm=
 *          "http://www.w3.org/2000/09/xmldsig#rsa-sha1"/&gt;
 *    &lt;Reference URI="#EXAMPLE_API_TOKEN"&gt;
 *       &lt;!-- This URI references securitytoken --&gt;
 *       &lt;Transforms&gt;
 *          &lt;Transform Algorithm=
 *          "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#STR-Transform"&gt;
 *             &lt;wsse:TransformationParameters&gt;
 *                &lt;ds:CanonicalizationMethod Algorithm=
 *                "http://www.w3.org/2001/10/xml-exc-c14n#"/&gt;
 *             &lt;/wsse:TransformationParameters&gt;
 *          &lt;/Transform&gt;
 *       &lt;/Transforms&gt;
 *       &lt;DigestMethod Algorithm="http://www.w3.org/2000/09/xmldsig#sha1"/&gt;
 *       &lt;DigestValue&gt;...&lt;/DigestValue&gt;
 *     &lt;/Reference&gt;<br/>
 *       &lt;!--
 *       This Reference URI references the
 *       &lt;wsse:SecurityTokenReference&gt; from KeyInfo
 *       --/&gt;&gt;
 *       &lt;Reference URI="#STR"&gt;
 *       &lt;Transforms&gt;
 *       &lt;!--
 *       The transform here is responsible to clone the
 *       signature key
 *       --/&gt;&gt;
 *       &lt;Transform Algorithm="#STR-Transform"&gt;
 *       &lt;d:TransformationParameters&gt;
 *       &lt;ds:CanonicalizationMethod Algorithm=
 *       "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"/&gt;
 *       &lt;/wsse:TransformationParameters&gt;
 *       &lt;/Transform&gt;
 *       &lt;/Transforms&gt;
 *       &lt;DigestMethod Algorithm=
 *       "http://www.w3.org/2000/09/xmldsig#sha1"/&gt;
 *       &lt;DigestValue&gt;
 *          J81RQU4fHjeCqC0QmEEteswLqqg=
 *       &lt;/DigestValue&gt;
 *       &lt;/Reference&gt;<br/>
 *       &lt;/SignedInfo&gt;
 *       &lt;SignatureValue&gt;...&lt;/SignatureValue&gt;<br/>
 *       &lt;KeyInfo Id='InfoSIG_02'&gt;
 *       &lt;wsse:SecurityTokenReference
 *       Id='STR'
 *       wsse:Usage="http://.../X509v3"&gt;
 *       &lt;wsse:Reference URI="#EXAMPLE_API_TOKEN"
 *       ValueType="..."/>
 *       &lt;/wsse:SecurityTokenReference&gt;
 *       &lt;/KeyInfo&gt;<br/>
 *       &lt;/Signature&gt;
 * </PRE>
 */
public class TransformSTR extends TransformSpi {

    /**
     * Logger passed to WSSecurityHelper.reportWsSecurityException, so faults raised here are
     * logged under this class's category.
     */
    private static final Category log = Category.
            getCategory("com.ixretia.wasp.security.ws.impl.TransformSTR");

    /**
     * SecurityTokenReference element that a parentless token element was appended to by a
     * transform on this instance; it stays null until that happens, and clean() does nothing while
     * it is null.
     */
    private Element strElement = null;

    /**
     * Token element appended under strElement; clean() detaches it from there.
     */
    private Node resultNode = null;

    /**
     * Algorithm URI that engineGetURI reports when the context's wsse namespace is in
     * WSSecurity.RC_SECURITY_URI_LIST; any other namespace gets the 2003 STR-Transform URI
     * instead.
     */
    public static final String RC_STR_TRANSFORM_URI =
            "http://docs.oasis-open.org/wss/2004/01/" +
                    "oasis-200401-wss-soap-message-security-1.0#STR-Transform";

    /**
     * Method wantsOctetStream
     *
     * @return
     */
    public boolean wantsOctetStream() {
        return false;
    }

    /**
     * Method wantsNodeSet
     *
     * @return
     */
    public boolean wantsNodeSet() {
        // The transform walks the referenced nodes as DOM nodes to find the reference element, so
        // it asks the engine for a node set rather than octets.
        return true;
    }

    /**
     * Method returnsOctetStream
     *
     * @return
     */
    public boolean returnsOctetStream() {
        return false;
    }

    /**
     * Method returnsNodeSet
     *
     * @return
     */
    public boolean returnsNodeSet() {
        return true;
    }

    /**
     * Method enginePerformTransform
     *
     * @param input
     * @return
     * @throws IOException
     * @throws CanonicalizationException
     * @throws InvalidCanonicalizerException
     * @throws TransformationException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    protected XMLSignatureInput enginePerformTransform(XMLSignatureInput input)
            throws IOException, CanonicalizationException,
            InvalidCanonicalizerException, TransformationException,
            ParserConfigurationException, SAXException {

        //SecurityToken data
        SecurityContext securityContext =
                (SecurityContext) Current.getCallContext().getContextData().
                get("WSSECURITY_CONTEXT_KEY");

        // Without a security context, the OASIS 1.0 secext and utility namespaces are used, and no
        // token can be resolved.
        String wsseNamespace = null, wsuNamespace = null;
        // When a context is present, its own wsse and wsu namespaces are the ones matched below,
        // so the namespace the message actually uses decides what counts as a Reference or
        // KeyIdentifier.
        if (securityContext != null) {
            wsseNamespace = securityContext.getWsseNamespace();
            wsuNamespace = securityContext.getWsuNamespace();
        } else {
            wsseNamespace = "http://docs.oasis-open.org/wss/2004/01/"
                    + "oasis-200401-wss-wssecurity-secext-1.0.xsd";
            wsuNamespace = "http://docs.oasis-open.org/wss/2004/01/"
                    + "oasis-200401-wss-wssecurity-utility-1.0.xsd";
        }


        // The set is searched in its iterator's order, so if it holds both a Reference and a
        // KeyIdentifier, whichever comes first is used.
        Set inputSet = input.getNodeSet();
        Iterator iterator = null;
        Node currentNode = null;
        Element keyIdentifierElement = null, referenceElement = null;

        // An empty set fails here with a plain TransformationException instead of the
        // wsse:InvalidSecurity fault raised further down.
        if (inputSet.size() == 0) {
            throw new TransformationException("input node set contains no nodes");
        }

        iterator = inputSet.iterator();
        // This local shadows the field of the same name; the field is only assigned further down,
        // when a detached token element is appended.
        Element strElement = null;
        while (iterator.hasNext()) {
            currentNode = (Node) iterator.next();
            // Text, comment and other non-element nodes are skipped, since only elements can be
            // Reference or KeyIdentifier.
            if ((currentNode == null)
                    || (currentNode.getNodeType() != Node.ELEMENT_NODE)) {
                continue;
            }

            Element currentElement = (Element) currentNode;
            String namespaceURI = currentElement.getNamespaceURI();
            String localName = currentElement.getLocalName();
            // The loop breaks on the first match of either kind, so at most one of
            // referenceElement and keyIdentifierElement is non-null afterwards.
            if (wsseNamespace.equals(namespaceURI) && "Reference".equals(localName)) {
                referenceElement = currentElement;
                break;
            } else if (wsseNamespace.equals(namespaceURI) && "KeyIdentifier".equals(localName)) {
                keyIdentifierElement = currentElement;
                break;
            }

        }
        // The SecurityTokenReference is taken to be the parent of the element found. The check
        // that follows clears it when that parent is not a SecurityTokenReference in the wsse
        // namespace, which leads to the InvalidSecurity fault.
        if (keyIdentifierElement != null) {
            strElement = (Element) keyIdentifierElement.getParentNode();
        } else if (referenceElement != null) {
            strElement = (Element) referenceElement.getParentNode();
        }
        if (strElement != null && (!wsseNamespace.equals(strElement.getNamespaceURI())
                || !"SecurityTokenReference".equals(strElement.getLocalName()))) {
            strElement = null;
        }
        if (strElement == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "The URI in the reference doesn't reference "
                    + "SecurityTokenReference", log);
        }

        SecurityTokenSPI resultSecurityTokenSPI = null;

        // A KeyIdentifier finds its token by comparing key identifier bytes; a Reference finds it
        // by wsu Id.
        if (referenceElement == null) {
            // there is keyIdentifier

            if (keyIdentifierElement == null) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                        "The content of SecurityTokenReference is neither Reference "
                        + "or KeyIdentifier", log);
            }

            byte keyIdentifier[] = null;
            String wssePrefix = ElementProxy.getDefaultPrefix(wsseNamespace);
            String encodingType = null;
            // For namespaces outside the known list, EncodingType must equal the prefixed form,
            // e.g. "wsse:Base64Binary". For listed namespaces it must be the spec location
            // followed by "#Base64Binary". An empty or absent attribute is accepted, and Base64 is
            // assumed.
            if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                encodingType = new StringBuffer().append(wssePrefix).append(":").append("Base64Binary").toString();
            } else {
                encodingType = new StringBuffer().append(WSSecurityHelper.fromNs2SpecLocation(wsseNamespace)).append("#").append("Base64Binary").toString();
            }
            String encoding = keyIdentifierElement.getAttributeNS(null, "EncodingType");
            if (encoding != null && !encoding.equals("") && !encoding.equals(encodingType)) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                        "KeyIdentifier supports Base64Encoding only", log);
            }
            try {
                // Decodes the element's text content. A Base64DecodingException becomes a
                // wsse:InvalidSecurity fault, and a null result becomes a
                // wsse:SecurityTokenUnavailable fault.
                keyIdentifier = Base64.decode(keyIdentifierElement);
                if (keyIdentifier == null) {
                    throw WSSecurityHelper.reportWsSecurityException("wsse:SecurityTokenUnavailable",
                            "cannot get keyIdentifier value for keyInfo", log);
                }
            } catch (Base64DecodingException e) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, log);
            }

            //search SecurityToken
            SecurityTokenSPI securityTokens[] = securityContext == null ? new SecurityTokenSPI[0] : ((InternalWSSecurityContext) securityContext).getSecurityTokens();
            SecurityTokenSPI securityTokenSPI = null;
            // Context tokens are tried in array order, and the first whose key identifier bytes
            // equal the decoded ones wins, compared by content. Without a context the array is
            // empty, and the header fallback below is skipped too.
            for (int i = 0; i < securityTokens.length; i++) {
                securityTokenSPI = securityTokens[i];
                if (Arrays.equals(keyIdentifier, securityTokenSPI.getKeyIdentifier())) {
                    resultSecurityTokenSPI = securityTokenSPI;
                    break;
                }
            }
            // If no token in the context matches, the BinarySecurityToken and UsernameToken
            // children of the Security header are parsed and searched directly.
            if (resultSecurityTokenSPI == null && securityContext != null) {
                SecurityTokenObject securityTokenObject = searchSecurityHeader(securityContext, null, keyIdentifier);
                if (securityTokenObject != null) {
                    resultSecurityTokenSPI = securityTokenObject.getSecurityToken();
                }
            }
            if (resultSecurityTokenSPI == null) {
                throw new TransformationException("empty", new Object[]{"Security token for STR transform was not resolved"});
            }
        } else {
            // Only same-document fragments are accepted. "#tok1" gives id "tok1", while an empty
            // or absent URI (getAttributeNS returns "") or any URI without a leading '#' leaves id
            // null and is rejected.
            String uri = referenceElement.getAttributeNS(null, "URI");
            String id = null;
            if (uri != null && uri.startsWith("#")) {
                id = uri.substring(1);
            }
            if (id == null) {
                throw new TransformationException("The uri must be a fragment : " + uri);
            }

            SecurityTokenSPI securityTokenSPI = null;
            SecurityTokenSPI securityTokenSPIs[] = securityContext == null ? new SecurityTokenSPI[0] : ((InternalWSSecurityContext) securityContext).getSecurityTokens();
            // The first context token whose wsu Id equals id exactly is taken. A token with a null
            // wsu Id never matches, because equals is called on id.
            for (int i = 0; i < securityTokenSPIs.length; i++) {
                securityTokenSPI = securityTokenSPIs[i];
                if (id.equals(securityTokenSPI.getWsuId())) {
                    resultSecurityTokenSPI = securityTokenSPI;
                    break;
                }
            }

            // Same header fallback as the KeyIdentifier branch, this time matching by wsu Id only.
            if (resultSecurityTokenSPI == null && securityContext != null) {
                SecurityTokenObject tokenObject = searchSecurityHeader(securityContext, id, null);
                if (tokenObject != null) {
                    resultSecurityTokenSPI = tokenObject.getSecurityToken();
                }
            }

            if (resultSecurityTokenSPI == null) {
                throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                        "SecurityToken not found : Id = " + id, log);
            }
        }

        // A token element that has no parent is appended under the SecurityTokenReference and
        // remembered in the fields so that clean() can detach it. A token already in a tree is
        // canonicalized where it stands, and the fields are left as they were.
        Node resultNode = resultSecurityTokenSPI.getElement();
        if (resultNode.getParentNode() == null) {
            strElement.appendChild(resultNode);
            this.strElement = strElement;
            this.resultNode = resultNode;
        }

        NamedNodeMap namedNodeMap = resultNode.getAttributes();
        // For external tokens, every attribute except ValueType and namespace declarations
        // is taken off before canonicalization and put back afterwards.
        // They are copied into an array first because a NamedNodeMap is live, and removing
        // from it while indexing would skip entries.
        Node[] nodes = new Node[namedNodeMap.getLength()];
        // Any exception from stripping, parameter lookup or canonicalization is wrapped in a
        // TransformationException. The finally block runs on both success and failure, so an
        // external token gets its attributes back either way.
        try {

            if (resultSecurityTokenSPI.isExternal()) {
                for (int i = 0; i < namedNodeMap.getLength(); i++) {
                    nodes[i] = namedNodeMap.item(i);
                }

                // Example: for an external token with wsu:Id, EncodingType, ValueType and
                // xmlns:wsu, only ValueType and xmlns:wsu remain on the element while it is
                // canonicalized.
                for (int i = 0; i < nodes.length; i++) {
                    Node node = nodes[i];
                    String localName = node.getLocalName();
                    if (node.getNodeType() == Node.ATTRIBUTE_NODE && !"ValueType".equals(localName) && !node.getNodeName().startsWith("xmlns")) {
                        ((Element) resultNode).removeAttributeNode((Attr) node);
                    }
                }
            }

            // The canonicalization URI is taken from the Transform element's children. For
            // unlisted namespaces it comes from the first ds CanonicalizationMethod among those
            // children. For listed namespaces a wsse TransformationParameters child must contain
            // exactly one ds CanonicalizationMethod. If neither is found the algorithm stays null,
            // and performTransform returns the element uncanonicalized.
            String canonicalizationAlgorithm = null;
            if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                Element parameter = XMLUtils.selectNode(_transformObject.getElement().getFirstChild(), "http://www.w3.org/2000/09/xmldsig#", "CanonicalizationMethod", 0);
                if (parameter != null) {
                    canonicalizationAlgorithm = parameter.getAttribute("Algorithm");
                }
            } else {
                Element parameter = XMLUtils.selectNode(_transformObject.getElement().getFirstChild(), wsseNamespace, "TransformationParameters", 0);
                if (parameter != null) {
                    Node subParameters[] = WSSecurityHelper.getElementNS(WSSecurityImpl.getDsNamespace(), "CanonicalizationMethod", parameter);
                    if (subParameters != null && subParameters.length == 1) {
                        canonicalizationAlgorithm = ((Element) subParameters[0]).getAttribute("Algorithm");
                    }
                }
            }
            // The token element is canonicalized on its own, so the output covers the token's
            // subtree rather than the reference that pointed to it.
            XMLSignatureInput retVal = performTransform(canonicalizationAlgorithm, (Element) resultNode);

            retVal = addDefaultNamespace(retVal);

            return retVal;
        } catch (Exception e) {
            throw new TransformationException("", e);
        } finally {
            // Puts back, with setAttributeNode, each attribute saved in the array that is not
            // ValueType and not a namespace declaration, so the token element ends up with the
            // attributes it had before the transform.
            if (resultSecurityTokenSPI.isExternal()) {
                for (int i = 0; i < nodes.length; i++) {
                    Node node = nodes[i];

                    String localName = node.getLocalName();
                    if (node.getNodeType() == Node.ATTRIBUTE_NODE && !"ValueType".equals(((Attr) node).getName()) && !node.getNodeName().startsWith("xmlns")) {
                        ((Element) resultNode).setAttributeNode((Attr) node);
                    }
                }
            }
        }
    }

    /**
     * Adds default namespace to top element.
     *
     * @param retVal
     * @return
     * @throws IOException
     * @throws CanonicalizationException
     * @throws InvalidCanonicalizerException
     */
    private XMLSignatureInput addDefaultNamespace(XMLSignatureInput retVal)
            throws IOException, CanonicalizationException,
            InvalidCanonicalizerException {
        // The whole canonical output is decoded as UTF-8 and searched as text, so an xmlns=" found
        // anywhere in it, not only on the top element, counts as present.
        String canonicalizedStr = new String(retVal.getBytes(), "UTF-8");
        int index = canonicalizedStr.indexOf("xmlns=\"");
        if (index == -1) {
            // The empty default namespace declaration is inserted before the first space, which
            // falls right after the top element's name. For example, <wsse:BinarySecurityToken
            // ValueType="v"> becomes <wsse:BinarySecurityToken xmlns="" ValueType="v">.
            int spaceIndex = canonicalizedStr.indexOf(' ');
            canonicalizedStr = canonicalizedStr.substring(0, spaceIndex) + " xmlns=\"\"" + canonicalizedStr.substring(spaceIndex, canonicalizedStr.length());
            // The edited text becomes a new octet-stream input. When a declaration is already
            // present, the input is returned unchanged.
            retVal = new XMLSignatureInput(canonicalizedStr.getBytes("UTF-8"));
        }
        return retVal;
    }

    /**
     * Method performTransform
     *
     * @param canonicalizationAlgorithm
     * @param resultNode
     * @return the result of the transformation as an {@link XMLSignatureInput}.
     * @throws InvalidTransformException
     * @throws IOException
     * @throws CanonicalizationException
     * @throws InvalidCanonicalizerException
     * @throws TransformationException
     * @throws TransformerException
     */
    protected XMLSignatureInput performTransform(String canonicalizationAlgorithm,
            Element resultNode) throws InvalidTransformException, IOException,
            CanonicalizationException, InvalidCanonicalizerException,
            TransformationException, TransformerException {

        //Transform C14n
        if (canonicalizationAlgorithm != null) {
            // A Transform for the chosen canonicalization URI is built in the token's owner
            // document and run over a node-set input holding just the token element.
            Transform transform = new Transform(resultNode.getOwnerDocument(), canonicalizationAlgorithm, null);
            XMLSignatureInput retVal = transform.performTransform(new XMLSignatureInput(resultNode));
            return retVal;
        }
        // With no algorithm, the element is wrapped as a node-set input and not canonicalized at
        // all.
        return new XMLSignatureInput(resultNode);

    }

    /**
     * Search in the Security header an SecurityToken that matched with KeyInfo
     *
     * @param securityContext       the security context
     * @param id                    the wsu id to match, or <code>null</code>
     * @param receivedKeyIdentifier the key identifier to match, or <code>null</code>
     * @return the matching <code>BinarySecurityToken</code> or <code>UsernameToken</code>
     *         object or <code>null</code> if the Element was not found
     */
    private SecurityTokenObject searchSecurityHeader(SecurityContext securityContext, String id, byte[] receivedKeyIdentifier) {
        // Only direct children of the context's Security element are examined, in document order.
        // Exactly one of id and receivedKeyIdentifier is non-null at each call site, and a null
        // one disables that test. The first BinarySecurityToken or UsernameToken in the wsse
        // namespace that matches the other is returned.
        Element securityElement = ((InternalWSSecurityContext) securityContext).getSecurityElement();
        NodeList nodeList = securityElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) nodeList.item(i);
                String localName = element.getLocalName();
                if (securityContext.getWsseNamespace().equals(element.getNamespaceURI()) && ("BinarySecurityToken".equals(localName) || "UsernameToken".equals(localName))) {
                    SecurityTokenObject tokenObject = null;
                    // A SecurityTokenObject is built for every candidate element before matching,
                    // so each scanned token element is parsed even when it does not match.
                    SecurityTokenSPI tokenSPI = (tokenObject = new SecurityTokenObject(securityContext, element)).getSecurityToken();
                    if (id != null) {
                        if (id.equals(tokenSPI.getWsuId())) {
                            return tokenObject;
                        }
                    }
                    if (receivedKeyIdentifier != null) {
                        if (Arrays.equals(receivedKeyIdentifier, tokenSPI.getKeyIdentifier())) {
                            return tokenObject;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Method engineGetURI
     *
     * @return
     */
    protected String engineGetURI() {
        // The URI depends on the current call's context, so the same instance can report different
        // URIs in different calls.
        SecurityContext securityContext =
                (SecurityContext) Current.getCallContext().getContextData()
                .get("WSSECURITY_CONTEXT_KEY");

        String wsseNamespace = null;
        if (securityContext != null) {
            wsseNamespace = securityContext.getWsseNamespace();
        }

        // A missing context leaves the namespace null for this list lookup; otherwise the
        // context's wsse namespace decides between the 2003 URI and RC_STR_TRANSFORM_URI.
        if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
            return "http://schemas.xmlsoap.org/2003/06/STR-Transform";
        } else {
            return RC_STR_TRANSFORM_URI;
        }
    }

    /**
     * Method clean
     */
    public void clean() {
        // Detaches the token element that a transform on this instance appended under its
        // SecurityTokenReference; it does nothing if no such append has happened.
        if (strElement != null) {
            strElement.removeChild(resultNode);
        }
    }
}

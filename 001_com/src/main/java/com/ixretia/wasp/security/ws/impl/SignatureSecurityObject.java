/*
 * Builds one XML signature from a SignatureConf and places it in the WS-Security header, or checks
 * one parsed from a received element. The configuration constructor turns an optional default
 * reference to the SOAP body, then each ReferenceConf, into signature references through
 * processReference, and registers the object with the SecurityContext. The element constructor
 * only wraps the received signature and its key info. doFinal later chooses by mode: generation
 * writes the element, copies key info, signs and unregisters, while receipt verifies the value,
 * may set caller credentials and records a SignatureConf rebuilt from the received element.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.XPathContainer;
import org.apache.xml.security.utils.XMLUtils;
import com.ixretia.wasp.security.ws.iface.WSSecurity;

import java.security.Key;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.KeyInfoConf;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.ReferenceConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.TransformConf;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignatureSecurityObject extends WSSecurityObject {

    private static final Category log = Category
            .getCategory("com.ixretia.wasp.security.ws.impl.SignatureSecurityObject");

    /**
     * The signature being built or checked; it stays null when the configuration constructor
     * returns early because there is nothing to sign, and doFinalGenerate then does nothing.
     */
    private XMLSignature signature = null;

    /**
     * Id of the signature, taken from the configuration or generated when none is configured, and
     * returned by getWsuId; only the configuration constructor sets it.
     */
    private String sigWsuId = null;

    /**
     * Document in which the signature, transforms and XPath containers are created; only the
     * configuration constructor sets it, and processReference depends on it.
     */
    private Document message = null;

    /**
     * Key source: on generation it supplies the signing key and the key info children to copy, and
     * on receipt the authenticating key and the security token.
     */
    private WSKeyInfo keyInfo = null;

    /**
     * True only when a configured id should be written as the Id attribute; a generated id is kept
     * in sigWsuId but never written to the element.
     */
    private boolean generateWsuId = true;

    /**
     * Description of a received signature, built on the first call to getReceivedSignatureConf and
     * reused afterwards.
     */
    private SignatureConf receivedSignatureConf = null;

    /**
     * Wraps a received signature element, using the element's namespace as base URI, and registers
     * WSIdResourceResolver for dereferencing reference URIs during verification; any failure
     * becomes an InvalidSecurity fault.
     */
    public SignatureSecurityObject(SecurityContext ctx, Element elem)
            throws WSSecurityException {
        super(ctx, elem);
        try {
            signature = new XMLSignature(elem, elem.getNamespaceURI());
            signature.addResourceResolver(new WSIdResourceResolver());
            // Unlike the configuration constructor, this path does not add the object to the
            // security context.
            keyInfo = new WSKeyInfoImpl(this, signature.getKeyInfo());
        } catch (Exception ex) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", ex, log);
        }
    }

    /**
     * Builds an outgoing signature from configuration; the cast requires cfg to be a
     * SignatureConf.
     */
    public SignatureSecurityObject(SecurityContext securityContext,
            OrderedElementConf cfg) throws WSSecurityException {
        super(securityContext, cfg);
        message = getSecurityContext().getMessageDocument();

        SignatureConf signatureConf = (SignatureConf) cfg;

        // A missing signBody flag counts as false.
        Boolean signBody = signatureConf.getSignBody();
        if (signBody == null) {
            signBody = Boolean.FALSE;
        }
        try {
            ReferenceConf[] refcfgs = signatureConf.getReferences();
            // With no references and no body to sign, the object stays unregistered and signature
            // and keyInfo stay null.
            if (refcfgs == null && !signBody.booleanValue()) {
                return;
            }

            String signatureMethod = signatureConf.getSignatureMethod();
            String canonicalizationMethod = signatureConf
                    .getCanonicalizationMethod();
            // Unset algorithms default to RSA-SHA1 signing and exclusive canonicalization.
            if (signatureMethod == null) {
                signatureMethod = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
            }
            if (canonicalizationMethod == null) {
                canonicalizationMethod = "http://www.w3.org/2001/10/xml-exc-c14n#";
            }

            signature = new XMLSignature(message, "", signatureMethod,
                    canonicalizationMethod);
            signature.addResourceResolver(new WSIdResourceResolver());

            // The body reference is added before the configured ones, so it comes first in
            // SignedInfo; a body id of id-1 yields a reference to #id-1.
            if (signBody.booleanValue()) {
                String bodyId = processBodyId();
                ReferenceConf referenceCfg = createDefaultReferenceTo(bodyId);
                processReference(referenceCfg, signature, securityContext);
            }

            sigWsuId = signatureConf.getWsuId();
            // With no configured id, one is generated for getWsuId and error messages, and
            // clearing generateWsuId keeps it off the element.
            if (sigWsuId == null) {
                generateWsuId = false;
                sigWsuId = WSSecurityImpl.genId();
            }

            // A null reference array counts as zero references.
            for (int i = 0; i < (refcfgs == null ? 0 : refcfgs.length); i++) {
                ReferenceConf refcfg = refcfgs[i];
                processReference(refcfg, signature, securityContext);
            }

            keyInfo = new WSKeyInfoImpl(this, signatureConf.getKeyInfo());
            // Reached only after every reference was added, so a failing reference leaves the
            // object unregistered.
            getSecurityContext().addSecurityObject(this);
        } catch (XMLSecurityException ex) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", ex);
        }

    }

    /**
     * Mode 0 builds and signs; any other mode verifies a received signature.
     */
    public void doFinal() throws WSSecurityException {
        if (getMode() == 0) {
            doFinalGenerate();
        } else {
            doFinalReceive();
        }
    }

    /**
     * Verifies the received signature with the key resolved by keyInfo; a missing key, a false
     * check and a library error each end in a fault, and only a valid signature reaches the
     * credential and conf steps.
     */
    private void doFinalReceive() throws WSSecurityException {
        // Finishes the key info before its key and token are read.
        keyInfo.doFinal();
        Key secretKey = keyInfo.getAuthenticatingKey();
        if (secretKey == null) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken",
                    "Unable to get either the certificate or secret key", log);
        }
        try {
            if (!signature.checkSignatureValue(secretKey)) {
                String msg = "Signature verification failed";
                throw WSSecurityHelper
                        .reportWsSecurityException(
                                "wsse:FailedCheck", msg);
            }
        } catch (XMLSignatureException ex) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:FailedCheck", ex, log);
        }
        SecurityTokenSPI securityTokenSPI = keyInfo.getSecurityTokenSPI();
        Current securityCurrent = Current.getInstance();
        // Credentials come from the token only when none are set yet for the current call and the
        // received signature covers the SOAP body; a null mapping leaves them unset.
        if (securityTokenSPI != null
                && securityCurrent.getReceivedCredentials() == null
                && getReceivedSignatureConf().getSignBody()) {
            ReceivedCredentials receivedCredentials = securityTokenSPI
                    .mapUser();
            if (receivedCredentials != null) {
                securityCurrent.setReceivedCredentials(receivedCredentials);
            }
        }
        // Records what was received so the context holds the algorithms, references and body
        // coverage of this signature.
        getSecurityContext().addReceivedSignatureConf(
                getReceivedSignatureConf());
    }

    /**
     * Rebuilds a SignatureConf from the received element: algorithms, wsu id, each reference with
     * its digest and transforms, whether the body is covered, and key info when keyInfo can
     * describe it.
     */
    private SignatureConf getReceivedSignatureConf() {
        if (receivedSignatureConf != null) {
            return receivedSignatureConf;
        }
        receivedSignatureConf = getSecurityContext().getMessageConf()
                .newSignature();

        SignedInfo signedInfo = signature.getSignedInfo();
        // The new conf is already cached at this point, so only this first call can return null.
        if (signedInfo == null) {
            return null;
        }

        // build signature conf from received element

        receivedSignatureConf.setCanonicalizationMethod(signedInfo
                .getCanonicalizationMethodURI());
        receivedSignatureConf.setSignatureMethod(signedInfo
                .getSignatureMethodURI());

        Element element = signature.getElement();
        receivedSignatureConf.setWsuId(WSSecurityHelper
                .getWsuIdFromElement(element));

        Vector references = new Vector();
        for (int i = 0; i < signedInfo.getLength(); i++) {
            try {
                // Each reference conf is added to the list before it is filled, so one whose
                // reading throws is still kept, partly filled, after the error is logged.
                ReferenceConf referenceConf = receivedSignatureConf
                        .newReference();
                references.add(referenceConf);

                Reference ref = signedInfo.item(i);
                referenceConf.setRefUri(ref.getURI());
                MessageDigestAlgorithm mda = ref.getMessageDigestAlgorithm();
                if (mda != null) {
                    referenceConf.setDigestAlgorithm(mda.getAlgorithmURI());
                }

                // Scans the transformed content of every reference, not only the current one, and
                // sets the flag when any node set holds a Body element in the context's SOAP
                // namespace; content that cannot yield a node set is skipped.
                boolean bodySigned = false;
                for (int j = 0; j < signedInfo.getLength(); j++) {
                    XMLSignatureInput input = signedInfo
                            .getReferencedContentAfterTransformsItem(j);
                    Set set = null;
                    try {
                        set = input.getNodeSet();
                    } catch (Exception ex) {
                        continue;
                    }
                    if (set == null) {
                        continue;
                    }
                    for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                        Node node = (Node) iterator.next();
                        if (node.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        if ("Body".equals(node.getLocalName())
                                && getSecurityContext().getSoapNamespaceUri()
                                        .equals(node.getNamespaceURI())) {
                            bodySigned = true;
                        }
                    }
                }

                // Records each transform's algorithm; for the XPath transform the text of its
                // XPath child element is copied as well.
                Transforms transforms = ref.getTransforms();
                if (transforms != null) {
                    Vector trans = new Vector();
                    for (int j = 0; j < transforms.getLength(); j++) {
                        Transform t = transforms.item(j);
                        TransformConf transformConf = referenceConf
                                .newTransform();
                        trans.add(transformConf);

                        transformConf.setAlgorithm(t.getURI());

                        if ("http://www.w3.org/TR/1999/REC-xpath-19991116".equals(t.getURI())) {
                            NodeList childs = t.getElement().getChildNodes();
                            for (int jj = 0; jj < childs.getLength(); jj++) {
                                Node child = childs.item(jj);

                                if (child.getNodeType() == Node.ELEMENT_NODE
                                        && "XPath".equals(child
                                                .getLocalName())) {
                                    transformConf.setXPath(WSSecurityHelper
                                            .getTextNodeValue((Element) child));
                                }
                            }
                        } else if ("http://schemas.xmlsoap.org/2003/06/STR-Transform"
                                .equals(t.getURI())) {
                        } else if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#STR-Transform"
                                .equals(t.getURI())) {
                        }
                    }
                    referenceConf.setTransforms((TransformConf[]) trans
                            .toArray(new TransformConf[0]));
                }

                // Sign-body flag and key info are written on each pass, so the values left are
                // those of the last reference.
                receivedSignatureConf.setSignBody(bodySigned ? Boolean.TRUE
                        : Boolean.FALSE);

                KeyInfoConf keyInfoConf = receivedSignatureConf.newKeyInfo();
                if (keyInfo.setupKeyInfoConf(keyInfoConf)) {
                    receivedSignatureConf.setKeyInfo(keyInfoConf);
                }

            } catch (XMLSecurityException ex) {
                log.error("", ex);
            }
        }
        receivedSignatureConf.setReferences((ReferenceConf[]) references
                .toArray(new ReferenceConf[0]));

        return receivedSignatureConf;
    }

    /**
     * Finishes an outgoing signature: writes its Id, hands the element to the context, resolves
     * the signing key, copies key info and computes the value, then unregisters the object.
     */
    private void doFinalGenerate() throws WSSecurityException {
        if (signature == null) {
            return;
        }

        Element signatureElement = signature.getElement();
        // Only a configured id is written; generated ids stay internal.
        if (generateWsuId) {
            signatureElement.setAttribute("Id", sigWsuId);
        }

        // The element is handed to the context before the key info is filled and the signature
        // value computed.
        getSecurityContext().prependSecurityElement(signatureElement);

        keyInfo.doFinal();
        Key sigKey = keyInfo.getSigningKey();
        // Without a private or secret key nothing can be signed; the fault message carries the
        // signature id.
        if (sigKey == null) {
            String msg = "The security token referenced "
                    + "in the key info has no mapping to the private or secret key "
                    + sigWsuId;
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken", msg);
        }
        // Only element children are copied; text such as whitespace between them is dropped.
        Element element = keyInfo.getWrappedKeyInfo().getElement();
        
        // copy the element children of the wrapped key info into the signature's key info
        NodeList nodeList = element.getChildNodes();
        // This local shadows the keyInfo field: it is the signature's own ds:KeyInfo, which
        // receives the copied elements.
        KeyInfo keyInfo = signature.getKeyInfo();
        for (int j = 0; j < nodeList.getLength(); j++) {
            if (nodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
                keyInfo.addUnknownElement((Element)nodeList.item(j));
            }
        }
        
        try {
            signature.sign(sigKey);
        } catch (XMLSignatureException ex) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", ex, log);
        }
        
        // Unregisters the object once signed, matching the registration done by the configuration
        // constructor.
        getSecurityContext().removeSecurityObject(this);
    }

    public String getWsuId() {
        return sigWsuId;
    }

    /**
     * Adds one reference to the signature, building its transform chain from the conf; an
     * unsupported transform becomes an UnsupportedAlgorithm fault, and a null digest algorithm
     * defaults to SHA-1.
     */
    private void processReference(ReferenceConf referenceConf,
            XMLSignature signature, SecurityContext securityContext)
            throws XMLSignatureException {
        Transforms transforms = null;
        TransformConf[] transformConfs = referenceConf.getTransforms();

        if (transformConfs != null) {
            // Transforms exist only when transform confs are given; otherwise null goes to
            // addDocument and the reference has no transforms.
            transforms = new Transforms(message);

            for (int j = 0; j < transformConfs.length; j++) {
                TransformConf transformConf = transformConfs[j];
                if (transformConf == null) {
                    continue;
                }
                String transformAlg = transformConf.getAlgorithm();
                try {
                    // Entries with no algorithm are skipped without adding a transform.
                    if (transformAlg == null) {
                        ;
                    } else if (transformAlg
                            .equals("http://www.w3.org/TR/1999/REC-xpath-19991116")) {
                        // The XPath transform takes its namespace bindings from xpathNsMap
                        // properties and its expression from the conf.
                        XPathContainer xpath = new XPathContainer(message);
                        setXPathNamespaces(xpath, transformConf.getProperties());
                        xpath.setXPath(transformConf.getXPath());
                        transforms.addTransform(transformAlg, xpath
                                .getElementPlusReturns());
                    } else if (transformAlg
                            .equals("http://schemas.xmlsoap.org/2003/06/STR-Transform")) {
                        // With a strCanonicalizationAlg property, the STR transform gets a
                        // parameter element naming that canonicalization; without it the transform
                        // is added bare.
                        String canonicalizationMethod = WSSecurityHelper
                                .getPropertyValue(transformConf.getProperties(),
                                        "strCanonicalizationAlg");
                        if (canonicalizationMethod != null) {

                            Element parameter = null;
                            String wsseNamespace = securityContext
                                    .getWsseNamespace();
                            // For namespaces outside RC_SECURITY_URI_LIST the parameter is a bare
                            // ds:CanonicalizationMethod; otherwise it is wrapped in a
                            // wsse-prefixed TransformationParameters element.
                            if (!WSSecurity.RC_SECURITY_URI_LIST
                                    .contains(wsseNamespace)) {
                                parameter = XMLUtils
                                        .createElementInSignatureSpace(message,
                                                "CanonicalizationMethod");
                                parameter.setAttribute(
                                        "Algorithm",
                                        canonicalizationMethod);
                            } else {
                                Document messageDocument = securityContext
                                        .getMessageDocument();
                                parameter = messageDocument.createElementNS(
                                        wsseNamespace,
                                        WSSecurityImpl.getWssePrefix()
                                                + ":"
                                                + "TransformationParameters");
                                Element canonicalizationMethodParameter = XMLUtils
                                        .createElementInSignatureSpace(message,
                                                "CanonicalizationMethod");
                                parameter
                                        .appendChild(canonicalizationMethodParameter);
                                canonicalizationMethodParameter
                                        .setAttribute(
                                                "Algorithm",
                                                canonicalizationMethod);
                                // In the wrapped form the algorithm becomes the OASIS
                                // STR-Transform URI, so the added transform no longer uses the
                                // configured URI.
                                transformAlg = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#STR-Transform";
                            }
                            transforms.addTransform(transformAlg, parameter);
                            // Skips the bare addTransform below, which would add the transform a
                            // second time.
                            continue;
                        }
                        transforms.addTransform(transformAlg);
                    } else {
                        transforms.addTransform(transformAlg);
                    }
                } catch (TransformationException ex) {
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:UnsupportedAlgorithm", ex, log);
                }
            }
        }
        String digestAlgorithm = referenceConf.getDigestAlgorithm();
        if (digestAlgorithm == null) {
            digestAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";
        }
        signature.addDocument(referenceConf.getRefUri(), transforms,
                digestAlgorithm);
    }

    /**
     * Binds XPath prefixes from xpathNsMap properties split on "=": "ds=urn:x" binds ds to urn:x,
     * "a=b=c" binds a to b, and a value without a second token, such as "ds" or "=x", is ignored.
     */
    private void setXPathNamespaces(XPathContainer xpath,
            PropertyConf[] properties) {
        if (properties == null) {
            return;
        }
        for (int i = 0; i < properties.length; i++) {
            PropertyConf property = properties[i];
            if (property == null) {
                continue;
            }
            if ("xpathNsMap".equals(property.getPropertyName())) {
                String value = property.getPropertyValue();
                StringTokenizer st = new StringTokenizer(value, "=");
                if (st.hasMoreTokens()) {
                    String key = st.nextToken();
                    if (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        try {
                            xpath.setXPathNamespaceContext(key, token);
                        } catch (XMLSecurityException ex) {
                            throw WSSecurityHelper.reportWsSecurityException(
                                    "wsse:InvalidSecurity", ex, log);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns the wsu id the context gives for index 0, which the generation constructor uses as
     * the body reference target.
     */
    public String processBodyId() {
        String bodyId = getSecurityContext().getWsuIdFor(0);
        return bodyId;
    }

    private ReferenceConf createDefaultReferenceTo(String bodyId) {
        // Builds the default body reference: "#" plus the id, SHA-1 digest and one exclusive
        // canonicalization transform; the ReferenceConf class is looked up once and cached in
        // referenceConfClass.
        Configurable config = Configurator.newRuntimeConfigurable();

        // narrows the configurable to the concrete object
        ReferenceConf referenceConf = (ReferenceConf) config.narrow(referenceConfClass == null ?
                (referenceConfClass = classForName("org.ixretia.wasp.security.ws.conf.ReferenceConf"))
                :
                referenceConfClass);
                 
        referenceConf.setRefUri('#' + bodyId);

        referenceConf
                .setDigestAlgorithm("http://www.w3.org/2000/09/xmldsig#sha1");

        TransformConf transformConf = referenceConf.newTransform();
        transformConf
                .setAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");
        referenceConf.setTransforms(new TransformConf[] {transformConf});

        return referenceConf;
    }
    
    /**
     * Cached Class for ReferenceConf, filled on first use by createDefaultReferenceTo.
     */
    static Class referenceConfClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError, so callers need not handle a checked
     * exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}

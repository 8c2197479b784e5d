/*
 * Builds or reads a WS-Security header in a SOAP envelope DOM and serves as the shared context
 * that token, signature, encryption and reference-list objects are built against. The first
 * constructor prepares an outgoing message: it resolves version and namespaces, finds or creates
 * the SOAP Header, and appends a new Security element for later objects to fill. The second
 * constructor wraps a received Security element, and decryptAndVerify then walks its children in
 * document order, registers the resulting objects by wsu id, passes the collected configurations
 * to an optional validator and detaches the Security element. Received configurations share one
 * order counter, which runValidator reverses before validation.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.iface.WSSecurityHeader;
import com.ixretia.wasp.security.ws.iface.WSTimestampHeader;
import com.ixretia.wasp.security.ws.session.TokenCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.garnetor.config.Configurator;
import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.ixretia.wasp.security.ws.IncomingValidator;
import org.ixretia.wasp.security.ws.SecurityTokenHandlerSPI;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptedDataConf;
import org.ixretia.wasp.security.ws.conf.EncryptedKeyConf;
import org.ixretia.wasp.security.ws.conf.ExternalSecurityTokensConf;
import org.ixretia.wasp.security.ws.conf.MessageConf;
import org.ixretia.wasp.security.ws.conf.OrderedElementConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.security.ws.conf.SignatureConf;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;
import org.ixretia.wasp.webservice.CallContext;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSSecurityHeaderImpl implements WSSecurityHeader, InternalWSSecurityContext {
    private static final Category log = Category.getCategory("com.ixretia.wasp.security.ws.impl.WSSecurityHeader");
    private Document message = null;
    private Vector tokenHandlers;
    private String wssVersion = null;
    private String wsseNamespace;
    private String wsuNamespace;
    private WSSEGlobalConf globalConfiguration;

    private Element documentElement = null;
    private String soapNamespaceUri = null;
    private String soapPrefix = null;
    private Element constructionElement = null;
    /**
     * Security objects keyed by wsu id; a second object with the same id replaces the first, as
     * HashMap.put does.
     */
    private Map securityObjects = new HashMap();
    /**
     * Holds only received signatures, also keyed by wsu id, so getSignature and getSignatures see
     * nothing on the sending side.
     */
    private Map signatures = new HashMap();

    private Element bodyElement = null;
    /**
     * Starts with the tokens added by addSecurityToken(SecurityTokenSPI); on receipt it also gets
     * every token from the TokenCache.
     */
    private List securityTokens = null;

    private Element headerElement = null;

    private PStore pStore;

    private MessageConf messageConf = null;

    /**
     * Received configurations grouped by kind; each gets its position from the shared order
     * counter below.
     */
    Vector tokenConfs = new Vector();
    Vector signatureConfs = new Vector();
    Vector dataConfs = new Vector();
    Vector encryptedKeyConfs = new Vector();
    Vector referenceListConfs = new Vector();
    /**
     * Incremented by every addReceived*Conf call, so the numbers record arrival order across all
     * five kinds, not within one kind.
     */
    int order = 0;

    public WSSecurityHeaderImpl(Document message, Vector tokenHandlers, String wssVersion,
                                String wsseNamespace, String wsuNamespace, String role, Boolean mustUnderstand, 
				WSSEGlobalConf globalConf,
                                Element timestampElement) throws WSSecurityException {
        this.message = message;
        this.tokenHandlers = tokenHandlers;
	this.wsseNamespace = wsseNamespace;
	this.wsuNamespace = wsuNamespace;
	// Must run before createHeaderElement, which reads getWsseNamespace and getWsuNamespace when
	// it builds the Security element; setVersion fills them in when the arguments are null.
	setVersion(wssVersion);
	globalConfiguration = globalConf;
        createHeaderElement(role, mustUnderstand);
        // The Security element is appended after any existing header children; anything added
        // later with prependSecurityElement goes before its current content.
        headerElement.appendChild(constructionElement);

	//insert timestamp element only for new versions
	if (WSSecurity.LATE_DRAFT_SECURITY_URI_LIST.contains(this.wsseNamespace) && timestampElement != null) {
	    prependSecurityElement(timestampElement);
	}

	securityTokens = new LinkedList();

	try {
	    // A BadPasswordException from the store is reported as wsse:InvalidSecurity and thrown, so
	    // the header is never built without a store.
	    pStore = PStore.getInstance(null);
	} catch (BadPasswordException e) {
	    throw WSSecurityHelper.reportWsSecurityException(
		    "wsse:InvalidSecurity", e, log);
	}
    }

    public WSSecurityHeaderImpl(Element soapHeaderElement, Element securityHeaderElement, Vector tokenHandlers, 
				String wsseNamespace, 
				WSSEGlobalConf globalConf, 
				long clockSkew) throws WSSecurityException {
        this.tokenHandlers = tokenHandlers;
	this.wsseNamespace = wsseNamespace;
	globalConfiguration = globalConf;
	if (!WSSecurity.RC_SECURITY_URI_LIST.contains(this.wsseNamespace)) {
	    this.wsuNamespace = new StringBuffer().append(wsseNamespace.substring(0, wsseNamespace.length() - 6))
		    .append("utility").toString();
	} else {
	    this.wsuNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	}

        // In this receiving form documentElement and wssVersion stay null, and bodyElement is only
        // set later by decryptAndVerify.
        this.message = securityHeaderElement.getOwnerDocument();
        this.constructionElement = securityHeaderElement;
        this.headerElement = soapHeaderElement;

        this.soapPrefix = soapHeaderElement.getPrefix();
        this.soapNamespaceUri = soapHeaderElement.getNamespaceURI();

	securityTokens = new LinkedList();
	try {
	    pStore = PStore.getInstance(null);
	} catch (BadPasswordException e) {
	    throw WSSecurityHelper.reportWsSecurityException(
		    "wsse:InvalidSecurity", e, log);
	}

        // Stores the received namespaces under the keys that setVersion reads, so a header built
        // later in the same call context with null namespaces reuses them.
        Map callContextData = Current.getCallContext().getContextData();
        callContextData.put("wasp.security.ws.received.wssens", this.wsseNamespace);
        callContextData.put("wasp.security.ws.received.wsuns", this.wsuNamespace);
    }

    /**
     * Scans only element children of the envelope that share its namespace and records Body and
     * Header. When a role is given, any existing Security header in a known namespace that has no
     * soap role attribute causes wsse:InvalidSecurity. If there is no Header, one is created with
     * the envelope's prefix and inserted before Body; if Body was not found either, insertBefore
     * with a null reference appends it at the end.
     */
    private void createHeaderElement(String role, Boolean mustUnderstand) {
        documentElement = message.getDocumentElement();
        soapNamespaceUri = documentElement.getNamespaceURI();
        soapPrefix = documentElement.getPrefix();
        NodeList childs = documentElement.getChildNodes();

        for (int i = 0, limit = childs.getLength(); i < limit; i++) {
            Node child = childs.item(i);

            if (child.getNodeType() == Node.ELEMENT_NODE &&
		    soapNamespaceUri.equals(child.getNamespaceURI())) {
                String childLocalName = child.getLocalName();
                if (childLocalName.equals("Body")) {
                    bodyElement = (Element) child;
                } else if (childLocalName.equals("Header")) {
                    headerElement = (Element) child;

                    if (role != null) {
                        NodeList headerChilds = child.getChildNodes();
                        for (int j = 0, jlimit = headerChilds.getLength(); j < jlimit; j++) {
                            Node headerChild = headerChilds.item(j);
                            if (headerChild.getNodeType() == Node.ELEMENT_NODE) {
                                if (headerChild.getLocalName().equals("Security") &&
				    WSSecurity.KNOWN_SECURITY_URI_LIST.contains(headerChild.getNamespaceURI())) {
                                    // The check happens only when this header has a role; with a
                                    // null role, an existing role-less Security header is left
                                    // alone.
                                    if (!((Element)headerChild).hasAttributeNS(soapNamespaceUri, "role")) {
                                        throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                                            "There is already a security header without defined soap:role");
                                    }                                
                                }                                
                            }
 
                        }                    
                        
                    }
                }
            }
        }

        if (headerElement == null) {
            if (soapPrefix == null || soapPrefix.length() == 0) {
                headerElement = message.createElementNS(soapNamespaceUri, "Header");
            } else {
                headerElement = message.createElementNS(soapNamespaceUri, soapPrefix + ":" + "Header");
            }                
            documentElement.insertBefore(headerElement, bodyElement);
        }


        // The Security element declares the wsse and wsu prefixes itself, so its children can use
        // them wherever it is placed.
        constructionElement = message.createElementNS(getWsseNamespace(), new StringBuffer().append(
                WSSecurityImpl.getWssePrefix()).append
        (":").append("Security").toString());
        constructionElement.setAttributeNS("http://www.w3.org/2000/xmlns/", new StringBuffer().append
        ("xmlns:").append(WSSecurityImpl.getWssePrefix()).toString(), 
					   getWsseNamespace());
        constructionElement.setAttributeNS("http://www.w3.org/2000/xmlns/", new StringBuffer().append
        ("xmlns:").append(WSSecurityImpl.getWsuPrefix()).toString(), 
					   getWsuNamespace());

        // An envelope in the default namespace has no prefix to qualify mustUnderstand and role
        // with, so one is chosen and declared on Security. "soap" becomes "soapx" if it equals the
        // wsu prefix, and then the wsu prefix is appended if it equals the wsse prefix, so it
        // never clashes with either.
        if (soapPrefix == null || soapPrefix.length() == 0) {
            // no soap namespaceuri prefix established
            soapPrefix = "soap";
            if (WSSecurityImpl.getWsuPrefix().equals(soapPrefix)) {
                soapPrefix = new StringBuffer().append(soapPrefix).append('x').toString();
            }
            if (WSSecurityImpl.getWssePrefix().equals(soapPrefix)) {
                soapPrefix = new StringBuffer().append(soapPrefix).append(WSSecurityImpl.getWsuPrefix()).toString();
            }

            constructionElement.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + soapPrefix, soapNamespaceUri);
        }

        // A null mustUnderstand counts as true. The SOAP 1.1 envelope namespace takes "1"; any
        // other envelope namespace takes "true".
        if (mustUnderstand == null || mustUnderstand.booleanValue() == true) {
            String mustUnderstandStr = null;
            if ("http://schemas.xmlsoap.org/soap/envelope/".equals(soapNamespaceUri)) {
                mustUnderstandStr = "1";
            } else {
                mustUnderstandStr = "true";
            }

            constructionElement.setAttributeNS(soapNamespaceUri,
                    new StringBuffer().append(soapPrefix).append(":").append("mustUnderstand")
                    .toString(), mustUnderstandStr);
        }

        if (role != null) {
            constructionElement.setAttributeNS(soapNamespaceUri,
                    new StringBuffer().append(soapPrefix).append(":").append("role").toString(),
                    role);
        }
    }

    /**
     * Needs the receiving constructor so that constructionElement is the received Security
     * element. The context entry is visible to code running during processing and is removed in
     * the finally block even on failure. If validation or any child fails, the exception
     * propagates before removeHeader, so the Security element stays in the message.
     */
    public void decryptAndVerify() throws WSSecurityException {
        NodeList childs = constructionElement.getChildNodes();

        //inject security context into call context
        CallContext callContext = Current.getCallContext();
        callContext.getContextData().put("WSSECURITY_CONTEXT_KEY", this);
        try {

        //find body element
        try {
            NodeList elementsByTagNameNS = message.getDocumentElement().getElementsByTagNameNS(soapNamespaceUri, "Body");
            // Body is accepted only when exactly one match exists; any exception here is
            // swallowed, and the missing-Body check below then reports it.
            if (elementsByTagNameNS != null && elementsByTagNameNS.getLength() == 1) {
                bodyElement = (Element) elementsByTagNameNS.item(0);
            }
        } catch (Throwable e) {
        }

        if (bodyElement == null) {
            throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity",
                    "Cannot find SOAP message Body", log);
        }

        ExternalSecurityTokensConf externalSecurityTokens = WSSecurityHelper.getExternalSecurityTokensConf();

        // Tokens configured as external are built and finished before any header child, so
        // children that refer to them by wsu id can find them in securityObjects.
        if (externalSecurityTokens != null) {
            SecurityTokenConf[] securityTokenConfs = externalSecurityTokens.getSecurityTokens();

            for (int i = 0; i < securityTokenConfs.length; i++) {
                SecurityTokenObject tokenObject = new SecurityTokenObject(this, securityTokenConfs[i], true);
                securityObjects.put(tokenObject.getWsuId(), tokenObject);
                tokenObject.doFinal();
            }
        }

	securityTokens.addAll(TokenCache.getInstance().tokens());

	// A fresh MessageConf for each call; it is filled from the received configurations only when a
	// validator exists.
	messageConf = (MessageConf) Configurator.newRuntimeConfigurable().narrow(MessageConf.class);

            //iterate over all security header childs and process them
            for (int i = 0; i < childs.getLength(); i++) {
                Node child = null;
                if ((child = childs.item(i))
                        .getNodeType() == Node.ELEMENT_NODE) {
                    String localName = child.getLocalName();
                    String namespaceURI = child.getNamespaceURI();

                    //process only known elements
		    if (localName != null &&
			(localName.equals("BinarySecurityToken") || localName.equals("UsernameToken")) && 
                            WSSecurity.KNOWN_SECURITY_URI_LIST.contains(namespaceURI)) {
			SecurityTokenObject tokenObject = 
                                new SecurityTokenObject(this, (Element) child);
			securityObjects.put(tokenObject.getWsuId(), tokenObject);
                        tokenObject.doFinal();
		    } else if (localName != null && 
			localName.equals("Signature") && 
			WSSecurity.KNOWN_DS_URI_LIST.contains(namespaceURI)) {
                        //verify dsig
                        SignatureSecurityObject signatureObject = 
                                new SignatureSecurityObject(this, (Element) child);
                        securityObjects.put(signatureObject.getWsuId(), signatureObject);
                        signatures.put(signatureObject.getWsuId(), signatureObject);
                        signatureObject.doFinal();
		    } else if ("EncryptedKey".equals(localName) && 
			       (WSSecurityImpl.encNamespace.equals(namespaceURI))) {
		        //decrypting EncryptedKeys
		        EncryptedKeyObject ekh = new EncryptedKeyObject(this, (Element) child);
			ekh.doFinal();
		    } else if ("EncryptedData".equals(localName) && 
			       (WSSecurityImpl.encNamespace.equals(namespaceURI))) {
			//EncryptedData elements in the header are skipped
		    } else if ("ReferenceList".equals(localName) && WSSecurityImpl.encNamespace.equals(namespaceURI)) {
			ReferenceListObject rlo = new ReferenceListObject(this, (Element) child);
			rlo.doFinal();
		    } else if ("Timestamp".equals(localName) && WSSecurity.KNOWN_WSU_URI_LIST.contains(namespaceURI)) {
			WSTimestampHeader timestampHeader = new WSTimestampHeaderImpl((Element)child);
			//apply additional checkings for timestamps, may throw exception if timestamp is invalid
			timestampHeader.validate();
		    } else {
			// Elements that match none of the fixed kinds are processed only if a registered token
			// handler claims their local name; anything else is ignored.
			if (localName != null && isRegisteredHandler(localName)) {
			    SecurityTokenObject tokenObject =
				    new SecurityTokenObject(this, (Element)child);
			    securityObjects.put(tokenObject.getWsuId(), tokenObject);
			    tokenObject.doFinal();
			}
		    }
                }
            }

	    try {
		// Reports a validator failure as wsse:FailedCheck and then rethrows the same exception.
		runValidator(getValidatorInstance());
	    } catch (WSSecurityException e) {
		WSSecurityHelper.reportWsSecurityException("wsse:FailedCheck", e, log);
		throw e;
	    }
            //remove security header from message
            removeHeader();
        } finally {
            callContext.getContextData().remove("WSSECURITY_CONTEXT_KEY");
        }
    }

     /**
      * Returns the instance supplied by the helper if there is one, otherwise builds the
      * configured class through its no-argument constructor, or returns null when no class is
      * configured. Reflection failures and a class that is not an IncomingValidator are reported
      * as wsse:FailedCheck.
      */
     public static IncomingValidator getValidatorInstance() { 
        IncomingValidator validator = WSSecurityHelper.getValidatorInstance(); 
        if (validator != null) { 
            return validator; 
        } 
 
        Class validatorClass = WSSecurityHelper.getValidatorClassConf(); 
        if (validatorClass == null) { 
            return null; 
        } 
 
        try { 
            validator = (IncomingValidator) validatorClass.newInstance(); 
        } catch (InstantiationException e) { 
            throw WSSecurityHelper.reportWsSecurityException("wsse:FailedCheck", e, log); 
        } catch (IllegalAccessException e) { 
            throw WSSecurityHelper.reportWsSecurityException("wsse:FailedCheck", e, log); 
        } catch (ClassCastException e) { 
            throw WSSecurityHelper.reportWsSecurityException("wsse:FailedCheck", e, log); 
        } 
        return validator; 
    } 

    /**
     * With no validator it returns before correctOrder, so the recorded orders and messageConf
     * stay untouched. Each non-empty group is copied into messageConf, and empty groups leave the
     * matching messageConf property unchanged.
     */
    private void runValidator(IncomingValidator validator) { 
        if (validator == null) return; 

	int totalSize = signatureConfs.size() + encryptedKeyConfs.size() + 
		dataConfs.size() + tokenConfs.size() + referenceListConfs.size();
	correctOrder(signatureConfs, totalSize);
	correctOrder(encryptedKeyConfs, totalSize);
	correctOrder(dataConfs, totalSize);
	correctOrder(tokenConfs, totalSize);
	correctOrder(referenceListConfs, totalSize);

	if (signatureConfs.size() != 0) {
	    messageConf.setSignatures((SignatureConf[])signatureConfs.toArray(new SignatureConf[0]));
	}
	if (encryptedKeyConfs.size() != 0) {
	    messageConf.setEncryptedKeys((EncryptedKeyConf[])encryptedKeyConfs.toArray(new EncryptedKeyConf[0]));
	}
	if (dataConfs.size() != 0) {
	    messageConf.setEncryptedData((EncryptedDataConf[])dataConfs.toArray(new EncryptedDataConf[0]));
	}
	if (tokenConfs.size() != 0) {
	    messageConf.setSecurityTokens((SecurityTokenConf[])tokenConfs.toArray(new SecurityTokenConf[0]));
	}
	if (referenceListConfs.size() != 0) {
	    messageConf.setReferenceLists((ReferenceListConf[])referenceListConfs.toArray(new ReferenceListConf[0]));
	}
        validator.validate(messageConf); 
    }

    /**
     * Turns arrival order into reverse order counted from one: with five received configurations,
     * orders 0 through 4 become 5 through 1. Calling it twice on the same data restores the
     * original numbers, so it must run only once per message.
     */
    private void correctOrder(Vector confs, int totalSize) {
	for (int i = 0; i < confs.size(); i++) {
	    OrderedElementConf signatureConf = (OrderedElementConf)confs.elementAt(i);
	    signatureConf.setOrder(new Integer(totalSize - signatureConf.getOrder().intValue()));
	}	
    }

    /**
     * Returns the new object without calling doFinal and without adding it to securityObjects
     * here, unlike the received-token path in decryptAndVerify.
     */
    public Object addSecurityToken(SecurityTokenConf securityTokenConf, boolean isExternal) throws WSSecurityException {
        SecurityTokenObject header = new SecurityTokenObject(this, securityTokenConf, isExternal);

        return header;
    }

    public Object createSignature(SignatureConf signatureConfig) throws WSSecurityException {
        SignatureSecurityObject signature = new SignatureSecurityObject(this, signatureConfig);

        return signature;
    }

    public Object getSignature(String wsuId) {
        return signatures.get(wsuId);
    }

    public Object[] getSignatures() {
        return signatures.values().toArray();
    }

    public MessageConf getMessageConf() {
        return messageConf;
    }

    /**
     * Only the Security element is detached; the SOAP Header stays, even if it is now empty.
     */
    private void removeHeader() {
        headerElement.removeChild(constructionElement);
    }

    public Element getSecurityElement() {
        return constructionElement;
    }

     public Object createEncryptedKey(EncryptedKeyConf conf) throws WSSecurityException {
	 EncryptedKeyObject encryptedKeyObject = new EncryptedKeyObject(this, conf);
	 return encryptedKeyObject;
    }

    public Object createEncryptedData(EncryptedDataConf conf) throws WSSecurityException {
	EncryptedDataObject encryptedDataObject = new EncryptedDataObject(this, conf);
	return encryptedDataObject;
    }
    
    public Object createReferenceList(ReferenceListConf conf) throws WSSecurityException {
        ReferenceListObject referenceListObject = new ReferenceListObject(this, conf);
        return referenceListObject;
    }
    
    public Document getMessage() {
        return message;
    }

    public WSSecurityObject[] getSecurityObjects() throws WSSecurityException {
        return (WSSecurityObject[]) securityObjects.values().toArray(new WSSecurityObject[0]);
    }

    public void addSecurityObject(WSSecurityObject securityObject) throws WSSecurityException {
        securityObjects.put(securityObject.getWsuId(), securityObject);
    }

    public void removeSecurityObject(WSSecurityObject securityObject) throws WSSecurityException {
        if (securityObject != null) {
            securityObjects.remove(securityObject.getWsuId());
        }
    }

    public Element resolveElementById(String id) throws WSSecurityException {
        return WSIdResolver.getElementById(message, id);
    }

    public WSSecurityObject resolveSecurityObjectById(String id) throws WSSecurityException {
	return (WSSecurityObject)securityObjects.get(id);
    }

    /**
     * Uses isAssignableFrom, so subclasses of the given class match too; the result follows
     * HashMap iteration order, which is unspecified.
     */
    public WSSecurityObject[] resolveSecurityObjectByType(Class securityObjectBaseClass) throws WSSecurityException {
        Iterator it = securityObjects.values().iterator();

        LinkedList retVal = new LinkedList();

        while (it.hasNext()) {
            WSSecurityObject wsSecurityObject = (WSSecurityObject) it.next();

            if (securityObjectBaseClass.isAssignableFrom(wsSecurityObject.getClass())) {
                retVal.add(wsSecurityObject);
            }
        }

        return (WSSecurityObject[]) retVal.toArray(new WSSecurityObject[0]);
    }

    /**
     * Inserts before the current first child, so several calls leave the last prepended element
     * first.
     */
    public void prependSecurityElement(Element securityElement) throws WSSecurityException {
	Node firstChild = constructionElement.getFirstChild();
	if (firstChild == null) {
	    constructionElement.appendChild(securityElement);
	} else {
	    constructionElement.insertBefore(securityElement, firstChild);
	}
    }

    public Document getMessageDocument() throws WSSecurityException {
        return message;
    }

    /**
     * Only part id 0, the Body, is supported; any other id returns null.
     */
    public String getWsuIdFor(int messagePartId) {
        switch (messagePartId) {
            case 0:
                return processBodyId();
        }

        return null;
    }

    /**
     * Returns the store obtained once in the constructor.
     */
    public PStore getPStore() throws WSSecurityException {
	return pStore;
    }

    public void addSecurityToken(SecurityTokenSPI securityToken) throws WSSecurityException {
	securityTokens.add(securityToken);
    }

    public void removeSecurityToken(SecurityTokenSPI securityToken) throws WSSecurityException {
	securityTokens.remove(securityToken);
    }

    public SecurityTokenSPI[] getSecurityTokens() throws WSSecurityException {
	return (SecurityTokenSPI[])securityTokens.toArray(new SecurityTokenSPI[0]);
    }

    /**
     * Always returns null, whatever the id.
     */
    public Object getImplementationSpecificObject(int objectId) throws WSSecurityException {
	return null;
    }

    /**
     * toArray with a typed array throws ArrayStoreException if the vector holds anything that is
     * not a SecurityTokenHandlerSPI.
     */
    public SecurityTokenHandlerSPI[] getTokenHandlers() {
	return (SecurityTokenHandlerSPI[])tokenHandlers.toArray(new SecurityTokenHandlerSPI[0]);
    }

    /**
     * Always returns null.
     */
    public WSKeyInfo getDefaultWSKeyInfo() {
       return null;
    }

    public String getWsseNamespace() {
	return wsseNamespace;
    }

    public String getWsuNamespace() {
	return wsuNamespace;
    }

    public String getSoapPrefix() {
        return soapPrefix;
    }

    public String getSoapNamespaceUri() {
        return soapNamespaceUri;
    }

    public Element getDocumentElement() {
        return documentElement;
    }

    /**
     * Reuses an existing wsu:Id, so repeated calls return the same value. Otherwise it declares
     * the wsu prefix on Body if that declaration is missing and adds a wsu:Id of "Body-" followed
     * by a generated id. Needs bodyElement to be set, by createHeaderElement when sending or by
     * decryptAndVerify when receiving.
     */
    private String processBodyId() {
        Attr wsuIdAttr = bodyElement.getAttributeNodeNS(getWsuNamespace(), "Id");

        if (wsuIdAttr == null) {
            if (bodyElement.getAttributeNodeNS("http://www.w3.org/2000/xmlns/", WSSecurityImpl.getWsuPrefix()) == null) {
                bodyElement.setAttributeNS("http://www.w3.org/2000/xmlns/",
                        "xmlns:" + WSSecurityImpl.getWsuPrefix(), getWsuNamespace());
            }

            wsuIdAttr = message.createAttributeNS(getWsuNamespace(),
                    new StringBuffer().append(WSSecurityImpl.getWsuPrefix()).append(":").append("Id")
                            .toString());
            wsuIdAttr.setValue(new StringBuffer().append("Body-").append(WSSecurityImpl.genId())
                    .toString());
            bodyElement.setAttributeNode(wsuIdAttr);
        }

        return wsuIdAttr.getValue();
    }

    public WSSEGlobalConf getGlobalConfiguration() {
	return globalConfiguration;
    }

    /**
     * Null configurations are ignored and do not use up an order number.
     */
    public void addReceivedSecurityTokenConf(SecurityTokenConf tokenConf) {
	if (tokenConf == null) return;
	tokenConf.setOrder(new Integer(order++));
	tokenConfs.add(tokenConf);
    }

   public void addReceivedSignatureConf(SignatureConf signatureConf) {
       if (signatureConf == null) return;
	signatureConf.setOrder(new Integer(order++));
	signatureConfs.add(signatureConf);
    }

   public void addReceivedEncryptedDataConf(EncryptedDataConf dataConf) {
       if (dataConf == null) return;
       dataConf.setOrder(new Integer(order++));
       dataConfs.add(dataConf);
   }

   public void addReceivedEncryptedKeyConf(EncryptedKeyConf keyConf) {
       if (keyConf == null) return;
       keyConf.setOrder(new Integer(order++));
       encryptedKeyConfs.add(keyConf);
   }

   public void addReceivedReferenceListConf(ReferenceListConf refListConf) {
       if (refListConf == null) return;
       refListConf.setOrder(new Integer(order++));
       referenceListConfs.add(refListConf);
   }

    public String getVersion() {
	return wssVersion;
    }

    /**
     * The version comes from the argument, then the received version in the call context, then
     * "OASIS_1_0". If either namespace is still null, both are replaced from the call context. If
     * either is still null after that, both come from the version maps. For example, a wsse
     * namespace passed in with a null wsu namespace is overwritten as well.
     */
    public void setVersion(String version) {
	if (version == null) {
	    Map contextData = Current.getCallContext().getContextData();
	    version = (String)contextData.get("wasp.security.ws.received.version");
	}
	if (version == null) {
	    version = "OASIS_1_0";
	}
	wssVersion = version;
	if (wsseNamespace == null || wsuNamespace == null) {
	    //set namespaces from call context
	    Map contextData = Current.getCallContext().getContextData();
	    wsseNamespace = (String)contextData.get("wasp.security.ws.received.wssens");
	    wsuNamespace = (String)contextData.get("wasp.security.ws.received.wsuns");
	}
	if (wsseNamespace == null || wsuNamespace == null) {
	    wsseNamespace = (String)WSSecurity.VERSION2WSE_URI_MAP.get(version);
	    wsuNamespace = (String)WSSecurity.VERSION2WSU_URI_MAP.get(version);
	}
    }

    /**
     * Compares the local name with each handler's element name in turn and stops at the first
     * match.
     */
    private boolean isRegisteredHandler(String localName) {
	SecurityTokenHandlerSPI[] handlerSPIs = getTokenHandlers();
	for (int i = 0; i < handlerSPIs.length; i++) {
	    SecurityTokenHandlerSPI handlerSPI = handlerSPIs[i];
	    if (localName.equals(handlerSPI.getLocalElementName())) {
		return true;
	    }
	}
	return false;
    }
}

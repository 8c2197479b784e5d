/*
 * Adapts an XML Encryption ReferenceList to the WS-Security object model in both directions. Built
 * from configuration, it requires each reference to be a local "#id" that names an
 * EncryptedDataObject or EncryptedKeyObject already registered in the context. In mode 0, doFinal
 * prepends the serialised list to the security element. Built from a received element, doFinal
 * instead resolves each reference to its element in the message and processes it with a fresh
 * EncryptedDataObject or EncryptedKeyObject. It then records a ReferenceListConf describing the
 * list.
 */
package com.ixretia.wasp.security.ws.impl;

import com.garnetor.debug.Category;
import com.ixretia.wasp.security.secext.encryption.Reference;
import com.ixretia.wasp.security.secext.encryption.ReferenceList;
import com.ixretia.wasp.security.secext.encryption.XMLCipher;
import org.apache.xml.security.encryption.XMLEncryptionException;

import java.util.Iterator;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.EncryptionReferenceConf;
import org.ixretia.wasp.security.ws.conf.ReferenceListConf;
import org.w3c.dom.Element;

/**
 * WSSecurityObject encapsulating ReferenceList element. It acts as adaptor for XMLCipher
 * code to plug into WS Security framework.
 */
public class ReferenceListObject extends WSSecurityObject {
	/**
	 * The logger category takes this class's name, with the Class object cached in
	 * referenceListObjectClass after the first lookup.
	 */
	private static final Category cat = Category.getCategory((ReferenceListObject.referenceListObjectClass == null
			    											 ? ReferenceListObject.referenceListObjectClass = classForName("com.ixretia.wasp.security.ws.impl.ReferenceListObject") 
			    											 : ReferenceListObject.referenceListObjectClass).getName());
	/**
	 * Only the configuration constructor sets this. For a received list it stays null, and
	 * getReceivedConf reads the id from the element instead.
	 */
	private String wsuId;
	private ReferenceList referenceList;
	/**
	 * Bound to the message document and used both to parse the received element and to serialise
	 * the built list.
	 */
	protected XMLCipher.Factory factory;  
	/**
	 * Only the element constructor sets this, and getReceivedConf relies on it to fall back for
	 * the wsu id.
	 */
	protected Element referenceListElement;

	public ReferenceListObject(SecurityContext context, ReferenceListConf configuration) throws WSSecurityException {
		super(context, configuration);
		factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());
		
		this.wsuId = configuration.getWsuId();
		
		EncryptionReferenceConf[] conf = configuration.getReferences();
		// Missing references are treated as an empty array, which gives an empty ReferenceList.
		if (conf == null)
			conf = new EncryptionReferenceConf[0];
		
		this.referenceList = new ReferenceList();
		
		for (int i = 0; i < conf.length; i++) {
			String uri = conf[i].getRefUri();

			// Only same-document references are accepted. The leading "#" is stripped before the
			// lookup, so "#enc-1" looks up the id "enc-1".
			if (!uri.startsWith("#"))
				throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","ReferenceList can have local references only", cat);
				
			// The target must already be registered in the context, so its encrypted object has to
			// be created before this list is.
			WSSecurityObject obj = getSecurityContext().resolveSecurityObjectById(uri.substring(1));
			Reference ref = null;
			
			if (obj == null) 
				throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","ReferenceList's reference \""+uri+"\" not found", cat);
			
			// Only data references mark their target as referenced; key references leave the
			// EncryptedKeyObject unchanged.
			if (obj instanceof EncryptedDataObject) {
				ref = ReferenceList.newDataReference(uri);
				((EncryptedDataObject)obj).setReferenced();
			} else if (obj instanceof EncryptedKeyObject){
				ref = ReferenceList.newKeyReference(uri);
			} else {
				throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","ReferenceList's reference \""+uri+"\" does not refere to EncryptedData or EncryptedKey", cat);
			}
			 
			this.referenceList.add(ref);
		}
	}

	public ReferenceListObject(SecurityContext context, Element refereceListElement) throws WSSecurityException {
        super (context, refereceListElement);
        try {
            this.factory = XMLCipher.getFactory(getSecurityContext().getMessageDocument());
            this.referenceListElement = refereceListElement;
            referenceList = factory.newReferenceList(refereceListElement);
        } catch (XMLEncryptionException e) {
			throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity", e, cat);
		}
	}
    
	public void doFinal() throws WSSecurityException {
		// In mode 0 the list is emitted into the security element. Any other mode treats it as
		// received and processes what it references.
		if (getMode() == 0) {
			getSecurityContext().prependSecurityElement(factory.toElement(referenceList));
		} else {
			Iterator it = referenceList.getReferences();
			
			while (it.hasNext()) {
				Reference ref = (Reference)it.next();
				
				String uri = ref.getURI();
				if (!uri.startsWith("#")) 
					throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","ReferenceList supports local reference only", cat);
				
				// The lookup resolves a DOM element in the message, not a registered security
				// object, because received targets have no object yet.
				Element el = getSecurityContext().resolveElementById(uri.substring(1));
				if (el == null) 
					throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","ReferenceList does not refere to element in message", cat);
				
				String localName = el.getLocalName();
				String namespace = el.getNamespaceURI();
				// reference type 2 is a data reference, 1 a key reference
				if (ref.getRefType() == 2 && "http://www.w3.org/2001/04/xmlenc#".equals(namespace) && "EncryptedData".equals(localName)) {
					// Each target is decrypted or processed at once, in list order. A failure
					// throws before later references are handled.
					EncryptedDataObject edo = new EncryptedDataObject(getSecurityContext(), el);
					edo.doFinal();					
				} else if (ref.getRefType() == 1   && "http://www.w3.org/2001/04/xmlenc#".equals(namespace) && "EncryptedKey".equals(localName)) {
					EncryptedKeyObject eko = new EncryptedKeyObject(getSecurityContext(), el);
					eko.doFinal();					
				} else {
					throw WSSecurityHelper.reportWsSecurityException("wsse:InvalidSecurity","referenceList does not refere to encryptedData or encryptedKey", cat);
				}
			}
			// The conf is recorded only after every reference has been processed successfully.
			getSecurityContext().addReceivedReferenceListConf(getReceivedConf());
		}
	}
	
	
	public String getWsuId() {
		return wsuId;
	}

	/**
	 * The iterator gives no size, so the references are counted first to size the array and then
	 * walked again to fill it. For example, three references give an array of length 3. Only each
	 * URI is copied, not its reference type.
	 */
	protected ReferenceListConf getReceivedConf() {
		ReferenceListConf conf = getSecurityContext().getMessageConf().newReferenceList();
		
		int cnt  = 0;
		for (Iterator i = referenceList.getReferences(); i.hasNext();) {
			i.next();
			cnt++;
		}
		
		EncryptionReferenceConf[] er = new EncryptionReferenceConf[cnt]; 
		conf.setReferences(er);
		conf.setWsuId(getWsuId());
		if (conf.getWsuId() == null) conf.setWsuId(WSSecurityHelper.getWsuIdFromElement(referenceListElement));
		
		int i = 0;
		for (Iterator it = referenceList.getReferences(); it.hasNext();) {
			Reference ref = (Reference)it.next();

			String uri = ref.getURI();

			er[i] = conf.newReference();
			er[i].setRefUri(uri);
			i++;
		}
		return conf;
	}

	static Class referenceListObjectClass;
	
	/**
	 * A missing class becomes a NoClassDefFoundError, thrown during static initialisation.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}

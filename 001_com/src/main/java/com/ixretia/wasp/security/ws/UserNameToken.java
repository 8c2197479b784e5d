/*
 * Models a WS-Security UsernameToken for both outgoing and incoming messages. On the receiving
 * side, the Element constructor runs processXML, which reads the child elements into fields;
 * doFinal with a nonzero usage then turns those fields into received credentials on Current. On
 * the sending side, the setters fill the fields, finalizeCreation formats the creation time and
 * computes the password digest, and doFinal(0) writes the child elements. The key getters pick one
 * of two derivations based on the context version: a PWDPSHA1 derivation from the password or
 * digest, nonce and created, or an iterated SHA-1 over the password and a 16-byte salt whose first
 * byte marks the key's purpose. The first derived key is cached in secretKey, and the static
 * validate method checks nonces against a cache shared by all instances.
 */
package com.ixretia.wasp.security.ws;

import com.garnetor.debug.Category;
import com.garnetor.security.httpdigest.AuthorizationStructureImpl;
import com.garnetor.security.httpdigest.DigestCalculator;
import com.garnetor.security.jaas.WaspCallbackHandler;
import com.garnetor.security.server.ReceivedCredentialsImpl;
import com.garnetor.security.util.Base64;
import org.apache.xml.security.exceptions.XMLSecurityException;
import com.ixretia.wasp.security.secext.utils.HexDump;
import com.ixretia.wasp.security.ws.iface.WSSecurity;
import com.ixretia.wasp.security.ws.impl.InternalWSSecurityContext;
import com.ixretia.wasp.security.ws.impl.PWDPSHA1Generator;
import com.ixretia.wasp.security.ws.impl.PWDPSHA1ParameterSpec;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;
import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.security.pstore.PStore;
import org.garnetor.security.server.Current;
import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.security.ws.WSSecurityException;
import org.ixretia.wasp.security.ws.conf.PropertyConf;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SecurityToken UserName.
 */
public class UserNameToken extends SecurityTokenSPI {
    /**
     * Logger passed to WSSecurityHelper.reportWsSecurityException, so failures reported by this
     * class are logged under its category.
     */
    private static final Category log =
        Category.getCategory("com.ixretia.wasp.security.ws.UserNameToken");

    /**
     * Prefix that the password Type attribute must start with when the wsse namespace is in
     * RC_SECURITY_URI_LIST; the text after '#' then selects the type, as in TOKEN_PROFILE_URI +
     * "#PasswordDigest".
     */
    public final static String TOKEN_PROFILE_URI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0";
    /**
     * Salt length in bytes for the salted derivation; getSalt rejects any other length and reports
     * it in bits (16 * 8 = 128).
     */
    private final static int SALT_LENGTH = 16;
    /**
     * Used when no Iteration element is received, and by getSecretKeyOasis when iteration is still
     * -1.
     */
    private final static int DEFAULT_ITERATION = 1000;
    /**
     * The salt's first byte records the key's purpose; getSalt compares it with the prefix of the
     * key being derived.
     */
    private final static byte SIGNING_PREFIX_BYTE = 1;
    private final static byte ENCRYPTING_PREFIX_BYTE = 2;
	/**
	 * These fields are filled either by the setters on the sending side or by processXML on the
	 * receiving side.
	 */
	private String username = null;
	private String password = null;
	private byte[] nonce = null;
	private Date created = null;
    private byte[] salt = null;
    /**
     * -1 means no explicit count; doFinal then writes no Iteration element.
     */
    private int iteration = -1;

    /**
     * Computed locally by finalizeCreation; getSecretKeyBc prefers it over receivedPasswordDigest,
     * which holds the Base64-decoded text of an incoming Password element.
     */
    private byte[] passwordDigest = null;
    private byte[] receivedPasswordDigest = null;
    /**
     * Stays -1 until setPassword, processPasswordElement or finalizeRestoration2 assigns PT_TEXT
     * or PT_DIGEST; finalizeRestoration2 requires it to still be -1.
     */
    private int passwordType = -1;
	
	/**
	 * Set only by finalizeCreation and written as the Created text by appendNonceAndCreated, so
	 * finalizeCreation must run before doFinal(0) whenever created is set.
	 */
	private String formattedCreated = null;

    /**
     * Derived on the first getSecretKey call and returned unchanged afterwards, whatever prefix
     * later calls pass; in doFinal(0), null means no key was derived for this token.
     */
    private Key secretKey = null;

    /**
	 * Element names.
	 */
	private static final String ELEMENT_USERNAME = "Username";
	private static final String ELEMENT_NONCE = "Nonce";
	private static final String ELEMENT_PASSWORD = "Password";
	private static final String ELEMENT_TYPE = "Type";
    private static final String ELEMENT_SALT = "Salt";
    private static final String ELEMENT_ITERATION = "Iteration";

	/**
	 * Password attributes.
	 */
	private static final String ATTR_PASSWORD_TYPE = "Type";
	
	/**
	 * Various password types.
	 */
	public final static int PT_DIGEST = 1;
	public final static int PT_TEXT = 0;
	
	/**
	 * Makes processXML run its parsing only once per instance.
	 */
	private boolean xmlProcessed = false;

	static {
        // Runs once when the class loads, before any salt is hex-encoded in doFinal or decoded in
        // processSaltElement.
        HexDump.setWithByteSeparator(false);
    }

	/**
	 * Construct the UserNameToken.
	 * @param element UsernameToken element
	 * 
	 * @param securityContext security context
	 * 
	 * @throws XMLSecurityException
	 *             occurs during an XML validity failure
	 */
	public UserNameToken(Element element, SecurityContext securityContext)
    throws XMLSecurityException
    {
		// The superclass keeps the element; processXML then parses it at once, so a wrongly named
		// or namespaced element fails construction with XMLSecurityException.
		super(element, securityContext);
		processXML();
	}

	public UserNameToken(SecurityContext securityContext, boolean isExternal)
    {
        // Sending-side constructor; every field keeps its default until the setters run.
        super(securityContext, isExternal);
    }


	/**
	 * Describes the received token as type Username with an alias property holding the username
	 * and a PasswordType property; any type other than PT_DIGEST, including the unset -1, is
	 * reported as PasswordText.
	 */
	public SecurityTokenConf getReceivedConf()
	    {
	        final SecurityTokenConf tokenConf = getSecurityContext().getMessageConf().newSecurityToken();
	        final PropertyConf typePropertyConf = tokenConf.newProperty();
	        final PropertyConf usernamePropertyConf = tokenConf.newProperty();

	        tokenConf.setType(ELEMENT_USERNAME);
	        tokenConf.setProperties(new PropertyConf[]{typePropertyConf, usernamePropertyConf});
	        if (passwordType == PT_DIGEST) {
	            typePropertyConf.setPropertyName("PasswordType");
	            typePropertyConf.setPropertyValue("PasswordDigest");
	        } else {
	            typePropertyConf.setPropertyName("PasswordType");
	            typePropertyConf.setPropertyValue("PasswordText");
	        }
	        usernamePropertyConf.setPropertyName("alias");
	        usernamePropertyConf.setPropertyValue(username);
	        // This second call replaces the array set earlier, so the alias property comes first
	        // in the returned conf.
	        tokenConf.setProperties(new PropertyConf[]{usernamePropertyConf, typePropertyConf});

	        return tokenConf;
	    }

    /**
     * This token supplies neither a key identifier nor a value type.
     */
    public byte[] getKeyIdentifier() {
        return null;
    }

    public String getValueType() {
        return null;
    }

    public Key getEncryptingKey() throws WSSecurityException {
        // With salted derivation, the sender first makes sure a salt carrying the encrypting
        // marker exists; BC derivation needs no salt.
        if (!useBcDerivation()) {
            finalizeCreation2(ENCRYPTING_PREFIX_BYTE);
        }
        return getSecretKey(ENCRYPTING_PREFIX_BYTE);
    }

    public Key getDecryptingKey() throws WSSecurityException {
        // On the receiving side, the salted derivation loads the password from the user store by
        // username; the received salt is then checked by getSalt during derivation.
        if (!useBcDerivation()) {
            finalizeRestoration2();
        }
        return getSecretKey(ENCRYPTING_PREFIX_BYTE);
    }

    public Key getSigningKey() throws WSSecurityException {
        // Same as getEncryptingKey, except that a newly made salt carries the signing marker.
        if (!useBcDerivation()) {
            finalizeCreation2(SIGNING_PREFIX_BYTE);
        }
        return getSecretKey(SIGNING_PREFIX_BYTE);
    }

    public Key getAuthenticatingKey() throws WSSecurityException {
        if (!useBcDerivation()) {
            finalizeRestoration2();
        }
        return getSecretKey(SIGNING_PREFIX_BYTE);
    }


    public void doFinal(int usage) {
		// Usage 0 writes the token's children into the outgoing document; any other value
		// authenticates the received token by storing credentials on Current.
		if (usage == 0) {
			Element usernameElement = getDocument().createElementNS(
	                getSecurityContext().getWsseNamespace(), 
	                WSSecurityImpl.getWssePrefix()+":"+ELEMENT_USERNAME);
			
			usernameElement.setNodeValue(username);
			//	append string to document
			usernameElement.appendChild(getDocument().createTextNode(username));
			//add to list for this SecurityToken
			addAnyElement(usernameElement);
            // Without a derived key, or with BC derivation, the token carries the password
            // together with nonce and created; the salted form carries nonce, created, salt and
            // iteration but no password, which matches processXML rejecting Password alongside
            // Salt.
            if (secretKey == null) {
                // case when tokenRef is used in the keyInfo. 
                appendPassword();
                appendNonceAndCreated();
            } else if (useBcDerivation()) {
                appendPassword();
                appendNonceAndCreated();
            } else {
			    //	append nonce and created
    			appendNonceAndCreated();
    			    			
    			// salt
                Element el = getDocument().createElementNS(getSecurityContext().getWsseNamespace(), WSSecurityImpl.getWssePrefix()+":"+ELEMENT_SALT);
                // Hex-encoded so that processSaltElement on the receiver can decode it with
                // HexDump.hexStringToByteArray.
                String encodedSalt = HexDump.toHexString(salt);
                el.appendChild(getDocument().createTextNode(encodedSalt));
                addAnyElement(el);
    			
    			// iteration
                if (iteration != -1) {
                    el = getDocument().createElementNS(getSecurityContext().getWsseNamespace(), WSSecurityImpl.getWssePrefix()+":"+ELEMENT_ITERATION);
                    el.appendChild(getDocument().createTextNode(Integer.toString(iteration)));
                    addAnyElement(el);
                }
            }
		} else {
			try{
				// For a text password, mapUser builds credentials from the username and the clear
				// password; if its state check fails it returns null, and that null is stored on
				// Current.
				if (passwordType == PT_TEXT) {
					//password was set as Plain Text. Validation should
					// be done here as we have clear text password.
                    ReceivedCredentials recCred = mapUser();
					Current.getInstance().setReceivedCredentials(recCred);
				} else if (passwordType == PT_DIGEST) {
					//password was digest.
					AuthorizationStructureImpl authorizationStructure = new AuthorizationStructureImpl();
					authorizationStructure.setNonce(new String(Base64.encode(nonce), "UTF-8"));
					authorizationStructure.setUsername(username);
					authorizationStructure.setCreated(WSSecurityImpl.getUtcDateFormat().format(created));
					authorizationStructure.setResponse(new String(Base64.encode(receivedPasswordDigest), "UTF-8"));
					authorizationStructure.setAlgorithm("WS-SHA1");
					WaspCallbackHandler handler = new WaspCallbackHandler(authorizationStructure, PStore.getInstance("").getUserStore());
				
					Current current = Current.getInstance();
					ReceivedCredentials recCred = 
			            new ReceivedCredentialsImpl(username, "WS-Security", "NameDigestAN", handler);
			        current.setReceivedCredentials(recCred);
				}
            } catch (WSSecurityException e) {
                // WSSecurityException passes through unchanged; any other failure is reported as
                // wsse:FailedAuthentication for this username.
                throw e;
			} catch (Exception e) {
                throw WSSecurityHelper.reportWsSecurityException(
                        "wsse:FailedAuthentication", e, username, log);
			}
		}		
	}
	
	/**
	 * @param username username
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	
    /**
     * @param password password
     * @param passwordType one of PT_DIGEST or PT_TEXT
     */
    public void setPassword(String password, int passwordType) {
        // finalizeCreation accepts only PT_DIGEST or PT_TEXT as the type; any other value makes it
        // throw.
        this.password = password;
        this.passwordType = passwordType;
    }

	/**
	 * @param nonce number used once
	 */
	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}

	/**
	 * @param date created date
	 */
	public void setCreated(Date date) {
		created = date;
	}

    /**
     * @param iteration iteration
     */
    public void setIteration(int iteration) {
        this.iteration = iteration;
    }

    /**
	 * Formats the created date and computes the password digest if needed.
	 */
	public void finalizeCreation() {
		// Must run after the setters and before doFinal(0). The digest is
		// DigestCalculator.getWsSha1PasswordDigest over the nonce, the formatted UTC creation time
		// and the clear password.
		if (created != null) {
			formattedCreated = WSSecurityImpl.getUtcDateFormat().format(created);
            // A null result from the formatter is treated as a formatting failure.
            if (formattedCreated == null) {
                throw new RuntimeException("An error occured when processing date: " + created.toString() + " " + WSSecurityImpl.getUtcDateFormat().toPattern());
            }
		}
		switch (passwordType) {
			case PT_TEXT:
				break;
			case PT_DIGEST:
                // A digest needs all three inputs; any missing one is reported as
                // wsse:InvalidSecurity.
                if (nonce == null || created == null || password == null) {
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:InvalidSecurity", 
                            "For the digested password, nonce, created and password must be set. You probably disabled created and nonce creation and used the digested password",
                            log);
                } else {
                    passwordDigest = DigestCalculator.getWsSha1PasswordDigest(nonce, formattedCreated, password);
                }
				break;
			// Also reached when setPassword was never called and the type is still -1.
			default:
				throw WSSecurityHelper.reportWsSecurityException(
                        "wsse:InvalidSecurity", 
                        "Unknown password type, must be either PasswordDigest or PasswordText", log);
		}
	}

    public String getBaseLocalName() {
        return "UsernameToken";

    }

	/**
	 * @return created
	 */
	public Date getCreated(){
		return created;
	}
	
	/**
	 * @return nonce
	 */
	public byte[] getNonce(){
		return nonce;
	}

	/**
	 * Processes the XML in this instance.
	 */
	private void processXML() throws XMLSecurityException {
		if (xmlProcessed) {
			return;
		} 
		
		xmlProcessed = true;
		
		// The root must be a UsernameToken in a namespace from KNOWN_SECURITY_URI_LIST; anything
		// else throws XMLSecurityException.
		if (WSSecurityImpl.KNOWN_SECURITY_URI_LIST.contains(getElement().getNamespaceURI()) 
			&&
			getElement().getLocalName().equals("UsernameToken")) {
			Element passwordElement = null;
			Element usernameElement = null;
			Element createdElement = null;
			Element nonceElement = null;
            Element saltElement = null;
            Element iterationElement = null;
            
			NodeList childs = getElement().getChildNodes();
			int limit = childs.getLength();
			// Only direct children are scanned, and unknown ones are ignored. A recognized name in
			// a wrong namespace throws, and a repeated name keeps its last occurrence.
			for(int i = 0; i < limit; i++){
				Node child = childs.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element el = (Element) child;
                    String elLocalName = el.getLocalName();
                    if (ELEMENT_PASSWORD.equals(elLocalName)) {
                        // password element must have correct namespace 
                        checkElNamespaceInKnowSecurityUriList(el);
                        passwordElement = el;
                    } else if (ELEMENT_USERNAME.equals(elLocalName)) {
                        // username element must have correct namespace 
                        checkElNamespaceInKnowSecurityUriList(el);
                        usernameElement = el;
                    } else if ("Created".equals(elLocalName)) {
                        // created element must have correct namespace 
                        checkElNamespaceInList(el, WSSecurity.KNOWN_WSU_URI_LIST);
                        createdElement = el;
                    } else if (ELEMENT_NONCE.equals(elLocalName)) {
                        // nonce element must have correct namespace 
                        checkElNamespaceInKnowSecurityUriList(el);
                        nonceElement = el;
                    } else if (ELEMENT_SALT.equals(elLocalName)) {
                        // salt element must have correct namespace 
                        checkElNamespaceInKnowSecurityUriList(el);
                        saltElement = el;
                    } else if (ELEMENT_ITERATION.equals(elLocalName)) {
                        // iteration element must have correct namespace 
                        checkElNamespaceInKnowSecurityUriList(el);
                        iterationElement = el;
                    }
				}
			}
		
			// Password and Salt are mutually exclusive, since a salt marks the salted derivation,
			// where the receiver looks up the password itself.
			if (passwordElement != null && saltElement != null) {
                throw WSSecurityHelper.reportWsSecurityException(
                        "wsse:InvalidSecurityToken", 
                        "Password cannot be present when key derivation is used", log);
			}
			
			// Every process method accepts null; the iteration step also needs saltElement to
			// check that Iteration comes with Salt.
			processPasswordElement(passwordElement);
			processUsernameElement(usernameElement);
			processCreatedElement(createdElement);
			processNonceElement(nonceElement);
			processSaltElement(saltElement);
			processIterationElement(iterationElement, saltElement);

		} else {
			throw new XMLSecurityException(
			    "The element has uncorrect namespace or local name" + "{" + getElement().getNamespaceURI() + "}" + getElement().getLocalName());
		}
	}


    private void checkElNamespaceInKnowSecurityUriList(Element el) throws XMLSecurityException {
        checkElNamespaceInList(el, WSSecurity.KNOWN_SECURITY_URI_LIST);
    }

    private void checkElNamespaceInList(Element el, List nsList) throws XMLSecurityException {
        if (!nsList.contains(el.getNamespaceURI())) {
            throw new XMLSecurityException(el.getLocalName() + " element has incorrect namespace: " + el.getNamespaceURI());
        }
    }


    /**
     * The Type attribute is read in one of two forms. If the context's wsse namespace is not in
     * RC_SECURITY_URI_LIST, it is a prefixed name such as prefix:PasswordDigest. Otherwise it must
     * start with TOKEN_PROFILE_URI, and the text after '#' selects the type. A missing or empty
     * Type means text in both forms.
     */
    private void processPasswordElement(Element passwordElement) {
        if (passwordElement != null) {
            String wsseNamespace = getSecurityContext().getWsseNamespace();
            String tmpVal = passwordElement.getAttribute(ATTR_PASSWORD_TYPE);
            if (!WSSecurity.RC_SECURITY_URI_LIST.contains(wsseNamespace)) {
                if ((WSSecurityImpl.getWssePrefix()+":"+"PasswordDigest").equals(tmpVal)) {
                    passwordType = PT_DIGEST;
                    String tmpStr = WSSecurityHelper.getTextNodeValue(passwordElement);
                    if (tmpStr != null) {
                        // If the element has no text node, receivedPasswordDigest stays null, and
                        // getSecretKeyBc later reports that no password digest is available.
                        receivedPasswordDigest = com.garnetor.util.Base64.decode(tmpStr.getBytes());
                    }
                } else if ((WSSecurityImpl.getWssePrefix()+":"+"PasswordText").equals(tmpVal)) {
                    passwordType = PT_TEXT;
                    password = WSSecurityHelper.getTextNodeValue(passwordElement);
                }  else if (tmpVal == null || tmpVal.length() == 0) {
                    passwordType = PT_TEXT;
                    password = WSSecurityHelper.getTextNodeValue(passwordElement);
                } else {
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:UnsupportedSecurityToken", 
                            "Unsupported password type " + tmpVal, log);
                }
            } else {
                // A value such as TOKEN_PROFILE_URI + "#Other" passes this prefix test but is
                // rejected below, because its suffix is neither PasswordDigest nor PasswordText.
                if (tmpVal == null || tmpVal.length() == 0 || tmpVal.startsWith(TOKEN_PROFILE_URI)) {
                    // ok
                } else {
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:UnsupportedSecurityToken", 
                            "Unsupported password type " + tmpVal, log);
                }
                
                String valueType = null;
                if (tmpVal != null && tmpVal.length() != 0) {
                    // The first '#' splits the URI; for example, TOKEN_PROFILE_URI +
                    // "#PasswordText" gives the valueType "PasswordText".
                    int index = tmpVal.indexOf('#');
                    if (index == -1) {
                        throw WSSecurityHelper.reportWsSecurityException(
                                "wsse:UnsupportedSecurityToken", 
                                "Unsupported password type " + tmpVal, log);
                    } else {
                        valueType = tmpVal.substring(index + 1);
                    }
                }
                
                if ("PasswordDigest".equals(valueType)) {
                    passwordType = PT_DIGEST;
                    String tmpStr = WSSecurityHelper.getTextNodeValue(passwordElement);
                    if (tmpStr != null) {
                        receivedPasswordDigest = com.garnetor.util.Base64.decode(tmpStr.getBytes());
                    }
                } else if (("PasswordText").equals(valueType)) {
                    passwordType = PT_TEXT;
                    password = WSSecurityHelper.getTextNodeValue(passwordElement);
                }  else if (tmpVal == null || tmpVal.length() == 0) {
                    passwordType = PT_TEXT;
                    password = WSSecurityHelper.getTextNodeValue(passwordElement);
                } else {
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:UnsupportedSecurityToken", 
                            "Unsupported password type " + tmpVal, log);
                }
            }
        }
    }


    private void processUsernameElement(Element usernameElement) {
        if (usernameElement != null) {
			username = WSSecurityHelper.getTextNodeValue(usernameElement);
		}
    }


    private void processCreatedElement(Element createdElement) throws XMLSecurityException {
        if (createdElement != null) {
            try {
                // A parse failure resets created to null and rethrows the error wrapped in
                // XMLSecurityException.
                created = WSSecurityHelper.parseDate(WSSecurityHelper.getTextNodeValue(createdElement));
            } catch (Exception e) {
                created = null; 
                throw new XMLSecurityException(e);
            }
        }
    }


    private void processNonceElement(Element nonceElement) throws XMLSecurityException {
        if (nonceElement != null) {
            String tmpVal = WSSecurityHelper.getTextNodeValue(nonceElement);
            if (tmpVal != null) {
                try {
                    // The nonce is Base64-decoded from the text's UTF-8 bytes; an element without
                    // text leaves the nonce null.
                    nonce = com.garnetor.util.Base64.decode(tmpVal.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new XMLSecurityException(e);
                }
            }
        }
    }


    private void processSaltElement(Element saltElement) {
        if (saltElement != null) {
            String tmpVal = WSSecurityHelper.getTextNodeValue(saltElement);
            if (tmpVal != null) {
                salt = HexDump.hexStringToByteArray(tmpVal);
            }
            // a salt means key derivation of the OASIS 1.0 errata version
            Map callContentData = org.ixretia.wasp.webservice.Current.getCallContext().getContextData();
            callContentData.put("wasp.security.ws.received.version", "OASIS_1_0_ERRATA");
            ((InternalWSSecurityContext)getSecurityContext()).setVersion("OASIS_1_0_ERRATA");
        }
    }


    private void processIterationElement(Element iterationElement, Element saltElement) throws XMLSecurityException {
        if (iterationElement != null) {
            // Iteration is rejected without Salt. With no Iteration element, the count becomes
            // DEFAULT_ITERATION even when no salt was sent.
            if (saltElement == null) {
                throw WSSecurityHelper.reportWsSecurityException(
                        "wsse:InvalidSecurityToken", 
                        "Salt must be specified together with Iteration", log);
            }
            try {
                // Non-numeric text, or a missing text node (parseInt(null)), raises
                // NumberFormatException, which is rethrown as XMLSecurityException.
                iteration = Integer.parseInt(WSSecurityHelper.getTextNodeValue(iterationElement));
            } catch (NumberFormatException e) {
                throw new XMLSecurityException(e);
            }
        } else {
            iteration = DEFAULT_ITERATION;
        }
    }

    /**
     * Validates nonce versus nonce cache.
     * @param nonce nonce
     * @param created creation date of the nonce
     * @param addToCache whether a valid nonce is added to the cache
     * @param expirationLimit the limit for nonce expiration
     * @return boolean
     */
    public static boolean validate(byte[] nonce, Date created, boolean addToCache, long expirationLimit) {
        // The whole check is synchronized on the static cache, which every instance and thread
        // shares.
        synchronized(nonceCache){
			if (nonce == null || created == null) {
				return false;
			}
            long currentTime = WSSecurityImpl.getUtcCalendar().getCurrentTimeInMillis();
            // For example, with a limit of 300000 ms, a nonce created 400000 ms ago returns false
            // and leaves the cache untouched; a creation time in the future gives a negative age
            // and passes this check.
            if (currentTime - created.getTime() > expirationLimit) {
                return false; //invalid anyway
            }
			//reject a repeated nonce and drop expired entries
			for(Iterator it = nonceCache.iterator(); it.hasNext();) {
                NonceWrapper nonceWrapper = (NonceWrapper) it.next();
                if (Arrays.equals(nonceWrapper.nonce, nonce)) {
                    return false;
				}
                if (nonceWrapper.created != null && currentTime - nonceWrapper.created.getTime() > expirationLimit) {
                    it.remove();
                }
			}
			//add nonce to array
			if (addToCache) {
                nonceCache.add(new NonceWrapper(nonce, created));
			}

			return true;
		}
	}

    /**
     * Just wrapper with two fields: nonce and created.
     */
    private static class NonceWrapper {
        public byte[] nonce = null;
        public Date created;
        
        public NonceWrapper(byte[] nonce, Date created) {
            super();
            this.nonce = nonce;
            this.created = created;
        }
        
    }

	/**
	 * Contains the last nonce values.
	 * Used to check for replay attack.
	 */
	private static LinkedList nonceCache = new LinkedList(); 

    public String getType() {
        // Same string that getReceivedConf uses as the token type.
        return ELEMENT_USERNAME;
    }

    /**
     * Uses the same two Type forms that processPasswordElement parses. Any type other than
     * PT_TEXT, including -1, writes the Base64 of passwordDigest, which finalizeCreation must
     * already have computed.
     */
    private void appendPassword() {
        Element passwordElement = getDocument().createElementNS(
                getSecurityContext().getWsseNamespace(), 
                WSSecurityImpl.getWssePrefix()+":"+ELEMENT_PASSWORD);
        
        if (passwordType == PT_TEXT) {
            String valueType = null;
            if (WSSecurity.RC_SECURITY_URI_LIST.contains(getSecurityContext().getWsseNamespace())) {
                valueType = TOKEN_PROFILE_URI+"#PasswordText";
            } else {
                valueType = WSSecurityImpl.getWssePrefix()+":"+"PasswordText";
            }
            passwordElement.setAttribute(ATTR_PASSWORD_TYPE, valueType);
            passwordElement.appendChild(getDocument().createTextNode(password));
        } else {
            String valueType = null;
            if (WSSecurity.RC_SECURITY_URI_LIST.contains(getSecurityContext().getWsseNamespace())) {
                valueType = TOKEN_PROFILE_URI+"#PasswordDigest";
            } else {
                valueType = WSSecurityImpl.getWssePrefix()+":"+"PasswordDigest";
            }
            passwordElement.setAttribute(ATTR_PASSWORD_TYPE, valueType);
            passwordElement.appendChild(getDocument().createTextNode(com.garnetor.util.Base64.encodeToString(passwordDigest, false)));
        }
        
        addAnyElement(passwordElement);
    }

    private void appendNonceAndCreated() {
        // Each element is optional. Created goes into the wsu namespace, and its text is
        // formattedCreated, not the raw Date.
        if (nonce != null) {
            Element nonceElement = getDocument().createElementNS(getSecurityContext().getWsseNamespace(), WSSecurityImpl.getWssePrefix()+":"+ELEMENT_NONCE);
            String encodedNonce = new String(com.garnetor.util.Base64.encode(nonce, false));
            nonceElement.appendChild(getDocument().createTextNode(encodedNonce));
            addAnyElement(nonceElement);
        }
        
        if (created != null) {
            Element createdElement = getDocument().createElementNS(getSecurityContext().getWsuNamespace(), WSSecurityImpl.getWsuPrefix()+":"+"Created");
            createdElement.appendChild(getDocument().createTextNode(formattedCreated));
            addAnyElement(createdElement);
        }
    }

    /**
     * A null version or OASIS_1_0 selects BC derivation; any other version, such as
     * OASIS_1_0_ERRATA set by processSaltElement, selects the salted one.
     */
    private boolean useBcDerivation() {
        String version = ((InternalWSSecurityContext)getSecurityContext()).getVersion();
        return (version == null || "OASIS_1_0".equals(version));
    }

    /**
     * Derives the key only once; later calls return the cached key even when they pass a different
     * prefix.
     */
    private Key getSecretKey(byte prefix) {
        if (secretKey == null) {
            if (useBcDerivation()) {
                secretKey = getSecretKeyBc();
            } else {
                secretKey = getSecretKeyOasis(prefix);
            }
        }
        return secretKey;
    }


    /**
     * Applies SHA-1 repeatedly to the password's UTF-8 bytes followed by the salt. For example, a
     * 1-byte password and a 16-byte salt give a 17-byte first input; each later round hashes the
     * previous 20-byte result. Encryption keeps the first 16 bytes as an AES key, and signing uses
     * all 20 as an HmacSHA1 key.
     */
    private Key getSecretKeyOasis(byte prefix) {
        if (password == null) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", 
                    "No password", log);
        }
        
        try {
            byte[] pwd = password.getBytes("UTF-8");
            // This local variable hides the field; getSalt checks the length and the purpose byte
            // first.
            byte[] salt = getSalt(prefix);
            byte[] base = new byte[pwd.length+salt.length];
            System.arraycopy(pwd, 0, base, 0, pwd.length);
            System.arraycopy(salt, 0, base, pwd.length, salt.length);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // An unset iteration (-1) means DEFAULT_ITERATION rounds, matching the receiver's
            // default.
            for (int i = 0; i < (iteration == -1 ? DEFAULT_ITERATION : iteration); i++) {
                base = digest.digest(base);
            }
            if (prefix == ENCRYPTING_PREFIX_BYTE) {
                return new SecretKeySpec(base, 0, 16, "AES");
            } else {
                return new SecretKeySpec(base, "HmacSHA1");
            }
        } catch (UnsupportedEncodingException e) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", e, log);
        } catch (NoSuchAlgorithmException e) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", e, log);
        }
    }
    

    /**
     * The secret is the password's UTF-8 bytes for a text password, or else the local or received
     * digest. The seed is the nonce bytes followed by the UTF-8 created string. With the label
     * WS-Security, these produce a 16-byte key from PWDPSHA1Generator.
     */
    private Key getSecretKeyBc() throws WSSecurityException {
        try {
            String formattedCreated = this.formattedCreated;
            // On the receiving side finalizeCreation does not run, so created is formatted here.
            if (formattedCreated == null) {
                formattedCreated = WSSecurityImpl.getUtcDateFormat().format(this.created);
            }
            if (formattedCreated == null) {
                String msg = "An error occured when formating date: " + this.created.toString() + " " + WSSecurityImpl.getUtcDateFormat().toPattern();
                throw WSSecurityHelper.reportWsSecurityException(
                        "wsse:InvalidSecurity", 
                        msg, log);
            }
            
            byte[] pwd = null;
            if (passwordType == PT_TEXT) {
                // Only the text case checks nonce and created up front. In the digest case a
                // missing nonce fails when the seed is built, and like any exception here it is
                // reported as wsse:InvalidSecurity.
                if (nonce == null || this.created == null || password == null) {
                    String msg = "For the digested password, nonce, created and password must be set. You probably disabled created and nonce creation and used the digested password";
                    throw WSSecurityHelper.reportWsSecurityException(
                            "wsse:InvalidSecurity", 
                            msg, log);
                }
                pwd = password.getBytes("UTF-8");
            } else {
                if (passwordDigest == null) {
                    if (receivedPasswordDigest == null) {
                        throw WSSecurityHelper.reportWsSecurityException(
                                "wsse:InvalidSecurity", 
                                "No password digest available", log);
                    } else {
                        pwd = receivedPasswordDigest;
                    }
                } else {
                    pwd = passwordDigest;
                }
            }
            
            String label = "WS-Security";
            byte[] created = formattedCreated.getBytes("UTF-8");
            byte[] seed = new byte[nonce.length+created.length];
            System.arraycopy(nonce, 0, seed, 0, nonce.length);
            System.arraycopy(created, 0, seed, nonce.length, created.length);
            int keySize = 16;
            PWDPSHA1ParameterSpec spec = new PWDPSHA1ParameterSpec(pwd, label, seed, keySize);
            
            PWDPSHA1Generator keyGen = new PWDPSHA1Generator();
            keyGen.init(spec);
            
            return keyGen.generateKey();
        } catch (Exception e) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", e, log);
        }
    }

    private void finalizeCreation2(byte prefix) {
        // Makes the salt only once: the purpose byte followed by 15 random bytes. An existing salt
        // is kept whatever prefix is passed.
        if (salt == null) {
            // initialize salt
            salt = new byte[SALT_LENGTH];
            salt[0] = prefix;
            byte[] randomBytes = WSSecurityHelper.getRandomBytes(salt.length-1);
            System.arraycopy(randomBytes, 0, salt, 1, randomBytes.length);
        }
    }

    private void finalizeRestoration2() {
        // Requires a username from the XML and no password or type set yet, as for a token that
        // carried Salt instead of Password; otherwise it throws IllegalStateException.
        if (username == null || password != null || passwordType != -1) {
            throw new IllegalStateException();
        }
        
        // set password 
        try {
            // The password comes from the user store's "password" property; if that is null, the
            // type stays -1 and getSecretKeyOasis reports "No password".
            password = (String)PStore.getInstance("").getUserStore().getUserProperty(username, "password");
        } catch (Exception e) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", e, log);
        }
        if (password != null) {
            passwordType = PT_TEXT;
        }
    }


    private byte[] getSalt(byte prefix) {
        // A missing salt, a wrong length or a wrong purpose byte is each reported as
        // wsse:InvalidSecurityToken.
        if (salt == null) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken", 
                    "Salt must not be null", log);
        } else if (salt.length != SALT_LENGTH) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken", 
                    "Salt must be " + SALT_LENGTH * 8 + " bits", log);
        } else if (salt[0] != prefix) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurityToken", 
                    "Salt 1st byte is not 0x" + Byte.toString(prefix), log);
        } else {
            return salt;
        }
    }

    /** 
     * Maps the received principal needed for authentication and authorization process.
     *
     * @return received credentials
     * @throws WSSecurityException
     */
    public ReceivedCredentials mapUser() throws WSSecurityException {
        // Needs a username and a clear-text password; otherwise it logs the state with the
        // password masked and returns null instead of throwing.
        if (username == null || password == null || passwordType != PT_TEXT) {
            log.error("Invalid state [username=" + username + ":password=" + (password == null ? null : "***") + ":passwordType=" + passwordType);
            return null;
        }

        try {
            // The handler receives the username, the clear password, the user store and the call
            // context data; the credentials are labeled WS-Security / NamePasswordAN, and a
            // BadPasswordException becomes wsse:InvalidSecurity.
            WaspCallbackHandler handler = new WaspCallbackHandler(username, password, PStore.getInstance("").getUserStore(), 
                                                                  org.ixretia.wasp.webservice.Current.getCallContext().getContextData());
            return new ReceivedCredentialsImpl(username, "WS-Security", "NamePasswordAN", handler);
        } catch (BadPasswordException e) {
            throw WSSecurityHelper.reportWsSecurityException(
                    "wsse:InvalidSecurity", e, log);
        }
    }

}

package org.ixretia.wasp.security.ws;

import com.garnetor.debug.Category;
import com.garnetor.util.UUID;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;
import org.apache.xml.security.utils.XMLUtils;
import com.ixretia.wasp.security.ws.impl.SecurityTokenElementProxy;
import com.ixretia.wasp.security.ws.impl.WSSecurityHelper;
import com.ixretia.wasp.security.ws.impl.WSSecurityImpl;

import java.security.Key;

import org.garnetor.security.server.ReceivedCredentials;
import org.ixretia.wasp.security.ws.conf.SecurityTokenConf;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A generic class wrapper for the "BinarySecurityToken" from WS-Security It wraps it up in elements that it can add content
 * to. Non "BinarySecurityToken"-type SecurityToken are based that get full access to their element and therefore can
 * modify and read the element.
 *
 *  <p/>
 * Most of the time, and from specified previous methods, its only job is to get all data needed to serve for encryption
 * and signing, but there are also possibilities to place something to the element.
 */
public abstract class SecurityTokenSPI {

    // log4 category
    private static Category cat = Category.getCategory(classForName("org.ixretia.wasp.security.ws.SecurityTokenSPI").getName());
    /**
     * Null when constructed from an existing element with a null context; getBaseNamespace then
     * falls back to the call context.
     */
    private SecurityContext securityContext;
    private SecurityTokenElementProxy elementProxy;
    /**
     * Only the generating constructor can set this; parsed tokens are never external.
     */
    private boolean isExternal;

    /**
     * Values for doFinal's processMode: PM_GENERATE for an outgoing token, PM_RECEIVE for one read
     * from a message.
     */
    public final static int PM_GENERATE = 0;
    public final static int PM_RECEIVE = 1;

    private static final String EMPTY_STRING = "";
    private static final String PREFIX_SEPARATOR_STRING = ":";

    /**
     * Creates the element *and* add it to the document, so most of methods doesn't operate with "real" element, but exactly
     * with "added" one.
     */
    public SecurityTokenSPI(SecurityContext securityContext, boolean isExternal) {
        // The proxy creates the element in the message document. The context must be assigned
        // before setUniqueWsuId, which reads it through setWsuId.
        elementProxy = new SecurityTokenElementProxy(this, securityContext.getMessageDocument());
        this.securityContext = securityContext;
        this.isExternal = isExternal;
        // Runs during construction and calls the overridable getBaseLocalName, so an override must
        // not depend on subclass fields, which are not yet initialized.
        setUniqueWsuId();
    }

    /**
     * Creates this SecurityToken from an already existing element.
     */
    public SecurityTokenSPI(Element element, SecurityContext securityContext) {
        try {
            // No wsu:Id is generated here; the element keeps whatever Id it already carries.
            elementProxy = new SecurityTokenElementProxy(this, element, EMPTY_STRING);
        } catch (XMLSecurityException e) {
            // The parse error is only logged; callers see the standard fault code
            // wsse:InvalidSecurityToken.
            cat.error(EMPTY_STRING, e);
            // this is one of WSS faults
            throw new WSSecurityException("wsse:InvalidSecurityToken", "An invalid security token was provided");
        }
        this.securityContext = securityContext;
        this.isExternal = false;
    }

    /**
     * This method is to invoked to finish the element after insertion.
     *
     * @param processMode processMode might be {@link #PM_RECEIVE} or {@link #PM_GENERATE}.
     * @throws WSSecurityException in case anything goes wrong.
     */
    public abstract void doFinal(int processMode) throws WSSecurityException;

    /**
     * Returns the element proxied by this SecurityToken. <p/>
     *
     * @return the element proxied by this SecurityToken.
     */
    public Element getElement() {
        return elementProxy.getElement();
    }

    /**
     * Returns the document, which contains the element proxied by this SecurityToken.
     *
     * @return the document, which contains the element proxied by this SecurityToken.
     */
    public Document getDocument() {
        return elementProxy.getDocument();
    }

    /**
     * Returns the security context. <p/>
     *
     * @return the security context.
     */
    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    /**
     * Sets a unique OASIS wsu:Id for the BinarySecurityToken. Is called from the constructor.
     */
    public void setUniqueWsuId() {
        // Produces, for example, "BinarySecurityToken-" followed by a fresh UUID. Each call
        // replaces the previous Id.
        this.setWsuId(getBaseLocalName() + "-" + UUID.uuidgen());
    }

    /**
     * Sets the specified OASIS wsu:Id for the BinarySecurityToken.
     *
     * @param wsuId the Values for the OASIS wsu:Id attribute.
     */
    public void setWsuId(final String wsuId) {
        // Uses the wsu namespace configured in the context, with the prefix from WSSecurityImpl.
        addAnyAttribute(getSecurityContext().getWsuNamespace(), WSSecurityImpl.getWsuPrefix(), "Id", wsuId);
    }

    /**
     * Returns the OASIS wsu:Id ofthe BinarySecurityToken
     *
     * @return the value of the wsu:Id attribute
     */
    public String getWsuId() {
        // Reads with the context namespace that setWsuId writes with, then falls back to the
        // fixed WSSecurityImpl.KNOWN_WSU_URI.
        SecurityContext context = getSecurityContext();
        if (context != null) {
            String id = WSSecurityHelper.getAttributeNS(context.getWsuNamespace(), "Id", getElement());
            if (id != null) {
                return id;
            }
        }
        return WSSecurityHelper.getAttributeNS(WSSecurityImpl.KNOWN_WSU_URI,
                "Id", getElement());
    }

    /**
     * Returns the key identifier for this token.
     *
     * @return the key identifier.
     */
    public abstract byte[] getKeyIdentifier();


    /**
     * Returns the key identifier value type, if {@link #getKeyIdentifier()} returns non-null value.
     *
     * @return the string that should be used for ValueType attribute of tokens SecurityTokenReference. Return non-null value
     *         if non-null key identifier was returned.
     */
    public abstract String getValueType();

    /**
     * Adds any xml attribute expressed in namespace defined by given namespace URI, prefix and local name.
     * Prefix or namespace URI can be null. If either of them is null, the attribute is added out of any namespace.
     *
     * @param attrNamespaceURI    namespace URI
     * @param attrNamespacePrefix namespace prefix or null
     * @param attrLocalName       attribute local name
     * @param attrValue           attribute value
     */
    public void addAnyAttribute(String attrNamespaceURI, String attrNamespacePrefix, String attrLocalName, String attrValue) {
        // Both parts or neither: for example ("urn:x", null, "Id", v) drops the URI too and writes
        // a plain Id attribute.
        if (attrNamespaceURI == null || attrNamespacePrefix == null) {
            attrNamespaceURI = null;
            attrNamespacePrefix = null;
        }

        if (attrNamespacePrefix != null) {
            // Builds the qualified name, for example "wsu" and "Id" give "wsu:Id".
            attrLocalName = attrNamespacePrefix + PREFIX_SEPARATOR_STRING + attrLocalName;
        }
        getElement().setAttributeNS(attrNamespaceURI, attrLocalName, attrValue);
    }


    /**
     * Adds any xml attribute out of any namespace.
     *
     * @param attrName  attribute name
     * @param attrValue attribute value.
     */
    public void addAnyAttribute(String attrName, String attrValue) {
        addAnyAttribute(null, null, attrName, attrValue);
    }

    /**
     * Adds any xml element.
     *
     * @param element added element.
     */
    public void addAnyElement(Element element) {
        getElement().appendChild(element);
        // Each appended child is followed by XMLUtils.addReturnToElement on this token's element.
        XMLUtils.addReturnToElement(getElement());
    }

    /**
     * Adds element expressed in namespace defined by given namespace URI, prefix and local name. It returns the added
     * element, so that it can be filled.
     *
     * @param namespaceURI namespace URI
     * @param prefix       namespace prefix
     * @param localName    element local name
     * @return added element
     */
    public Element addAnyElement(String namespaceURI, String prefix, String localName) {
        // A null or empty prefix gives an unprefixed name. The element is created in this token's
        // own document so that appendChild accepts it.
        Element el = getDocument().createElementNS(namespaceURI, ((prefix != null && prefix.length() != 0) ? prefix + PREFIX_SEPARATOR_STRING + localName : localName));
        addAnyElement(el);
        return el;
    }


    /**
     * Base 64 content to current elemnent
     */
    public void addBase64Text(byte[] rawBytes) {
        elementProxy.addBase64Text(rawBytes);
    }

    /**
     * Gets the bytes from inner text node transformed from base64Text.
     *
     * @return the byte[] of binary data
     */
    public byte[] getBytesFromTextChild() {
        try {
            // Decoding errors surface as the fault wsse:InvalidSecurityToken; the cause is only
            // logged.
            return elementProxy.getBytesFromTextChild();
        } catch (XMLSecurityException e) {
            cat.error(EMPTY_STRING, e);
            // this is one of WSS faults
            throw new WSSecurityException("wsse:InvalidSecurityToken", "An invalid security token was provided");
        }
    }

    /**
     * Obtains the default namespace prefix for a namespace.
     *
     * @param namespace to search for
     * @return null if no prefix is known.
     */
    public static String getDefaultPrefix(String namespace) {
        return ElementProxy.getDefaultPrefix(namespace);
    }

    /**
     * Returns the key that should be used for encrypting this token when including it with securing message.
     *
     * @return encrypting key.
     * @throws WSSecurityException if anything goes wrong.
     */
    public abstract Key getEncryptingKey() throws WSSecurityException;

    /**
     * Returns the key that should be used for decrypting this token.
     *
     * @return decrypting key.
     * @throws WSSecurityException if anything goes wrong.
     */
    public abstract Key getDecryptingKey() throws WSSecurityException;


    /**
     * Returns the key that should be used for signing using this token.
     *
     * @return signing key.
     * @throws WSSecurityException if anything goes wrong.
     */
    public abstract Key getSigningKey() throws WSSecurityException;

    /**
     * Returns the key that should be used for authenticating using this token.
     *
     * @return authenticating key.
     * @throws WSSecurityException if anything goes wrong.
     */
    public abstract Key getAuthenticatingKey() throws WSSecurityException;


    /**
     * Returns the configuration from received token
     *
     * @return token configuration
     */
    public abstract SecurityTokenConf getReceivedConf();


    /**
     * Gets type of this token.
     */
    public abstract String getType();


    /**
     * Returns the namespace used for wsse namespace.
     */
    public String getBaseNamespace() {
        SecurityContext securityContext = getSecurityContext();
        if (securityContext == null) {
            // Fallback for tokens built without a context. If this lookup also yields null, the
            // next line throws NullPointerException.
            securityContext = (SecurityContext) Current.getCallContext().getContextData().get("WSSECURITY_CONTEXT_KEY");
        }
        return securityContext.getWsseNamespace();
    }

    /**
     * Gets the local name of this token's element
     */
    public String getBaseLocalName() {
        // Also used to build the generated wsu:Id during construction.
        return "BinarySecurityToken";
    }

    public boolean isExternal() {
        return isExternal;
    }

    /**
     * Returns the value type to be used with the key identifier of this token. The default implementation returns the
     * value of getValueType().
     *
     * @return the value type that should be used with the getKeyIdentifier() value.
     */
    public String getKeyIdentifierValueType() {
        return getValueType();  //if null returned the key identifier will never be used
    }

    /**
     * Maps the user represented by this Security Token to a system user.
     *
     * @return the user determined by this token or {@code null}
     */
    public ReceivedCredentials mapUser() {
        // The default maps no user; subclasses override to supply credentials.
        return null;
    }

    /**
     *
     * Tells whether this token is currently relevant for security processing.
     */
    public boolean isCurrent() {
        // The default treats every token as relevant.
        return true;
    }

    /**
     * Used in the static initializer, where a checked exception cannot propagate, so it is
     * rethrown as an Error.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

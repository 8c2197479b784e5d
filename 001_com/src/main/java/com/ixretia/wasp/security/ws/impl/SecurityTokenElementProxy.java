package com.ixretia.wasp.security.ws.impl;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.utils.ElementProxy;

import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wrapper of SecurityTokenSPI objects allowing to treat them as ElementProxy
 * in term of XML Digital Signatures.
 */


public class SecurityTokenElementProxy extends ElementProxy
{
    /**
     * Constructor SecurityTokenElementProxy
     *
     * @param token SecurityTokenSPI token to wrap
     * @param doc SOAP Document to use
     */
    public SecurityTokenElementProxy(SecurityTokenSPI token, Document doc) {
        // The token is kept as the proxy's user object; the getters below cast it back, which
        // holds because both constructors store a SecurityTokenSPI. Apache's ElementProxy has no
        // user-object constructor, so the token is stored before the element is created.
        _userObject = token;
        _doc = doc;
        _state = MODE_CREATE;
        _constructionElement = createElementForFamily(doc, getBaseNamespace(), getBaseLocalName());
    }

    /**
     * Creates security token proxy and reloads state of the wrapped
     * SecurityTokenSPI from given element.
     * 
     * @param token SecurityTokenSPI token to wrap
     * @param element element to load state from
     * @param BaseURI baseURI
     * @exception XMLSecurityException
     */
    public SecurityTokenElementProxy(SecurityTokenSPI token, Element element, String BaseURI) throws XMLSecurityException {
        // State is reloaded from the given element through the wrapped token.
        _userObject = token;
        setElement(element, BaseURI);
    }

    /** The wrapped SecurityTokenSPI. */
    private Object _userObject;

    /**
     * Returns the namespace of the wrapped SecurityTokenSPI
     * @return type of underlying security token (implementation specific)
     */
    public String getBaseNamespace()
    {
        return ((SecurityTokenSPI)_userObject).getBaseNamespace();
    }

    /**
     * Returns the local name of the wrapped SecurityTokenSPI
     * @return element name of underlying security token element (implementation specific)
     */
    public String getBaseLocalName()
    {
        return ((SecurityTokenSPI)_userObject).getBaseLocalName();
    }
}

package com.ixretia.wasp.security.ws.impl;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Resolves same-document references ("#id") of signatures through WSIdResolver, which also finds
 * elements by their wsu:Id. Apache XML Security's own fragment resolver does not know wsu:Id, so
 * SignatureSecurityObject gives it to each signature, which asks it first.
 */
public class WSIdResourceResolver extends ResourceResolverSpi {

    public boolean engineCanResolve(Attr uri, String baseURI) {
        String value = uri == null ? null : uri.getNodeValue();
        return value != null && value.startsWith("#") && value.length() > 1 && !value.startsWith("#xpointer(");
    }

    public XMLSignatureInput engineResolve(Attr uri, String baseURI) throws ResourceResolverException {
        String value = uri.getNodeValue();
        Element element = WSIdResolver.getElementById(uri.getOwnerDocument(), value.substring(1));
        if (element == null) {
            throw new ResourceResolverException("empty", new Object[] {"Cannot resolve element with ID " + value.substring(1)}, uri, baseURI);
        }
        XMLSignatureInput input = new XMLSignatureInput(element);
        input.setExcludeComments(true);
        input.setMIMEType("text/xml");
        input.setSourceURI(baseURI != null ? baseURI.concat(value) : value);
        return input;
    }
}

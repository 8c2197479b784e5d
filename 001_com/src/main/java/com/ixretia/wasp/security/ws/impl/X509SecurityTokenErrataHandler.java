/*
 * Handles X.509 tokens that use the OASIS 1.0 errata value types: it returns its own value-type
 * strings, which the parent's token construction picks up through overriding. Before parsing, it
 * records the errata version marker in the current call's context data.
 */
package com.ixretia.wasp.security.ws.impl;

import java.util.Map;

import org.ixretia.wasp.security.ws.SecurityContext;
import org.ixretia.wasp.security.ws.SecurityTokenSPI;
import org.ixretia.wasp.webservice.Current;
import org.w3c.dom.Element;

/**
 * X.509 security token handler for the OASIS 1.0 errata value types.
 */
public class X509SecurityTokenErrataHandler extends X509SecurityTokenHandler
{
    public String getLocalValueType()
    {
        return "X509";
    }

    public String getKeyIdentifierValueType()
    {
        return "X509v3SubjectKeyIdentifier";
    }

    public SecurityTokenSPI createFromXML(Element constructionElement, SecurityContext context)
    {
        Map ctx = Current.getCallContext().getContextData();
        // This marker is written on every parse, before the parent builds the token, so it is set
        // even when parsing then returns null.
        ctx.put("wasp.security.ws.received.version", "OASIS_1_0_ERRATA");
        return super.createFromXML(constructionElement, context);
    }
}

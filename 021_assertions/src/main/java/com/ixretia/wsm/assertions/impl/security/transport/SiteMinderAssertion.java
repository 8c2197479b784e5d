/*
 * Maps the SiteMinder policy element to an assertion that registers the "Siteminder" security
 * provider on an endpoint. Applying and removing it are handled by AbstractSecurityAssertion. The
 * nested Provider connects the XML bean type to this class and qualified name, parses generic XML
 * into the typed bean, and builds the assertion with priority 1.
 */
package com.ixretia.wsm.assertions.impl.security.transport;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.SiteMinder;
import com.ixretia.schemas.ws.x2005.x04.policy.SiteMinderDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.security.AbstractSecurityAssertion;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of the assertion for the HTTP SiteMinder authentication.
 */

@SuppressWarnings("unchecked")
public class SiteMinderAssertion extends AbstractSecurityAssertion {

    /**
     * Spelled with a lowercase m, unlike NAME's local part "SiteMinder". This exact string is what
     * gets added to and removed from the accepting-provider list.
     */
    public static final String PROVIDER_NAME = "Siteminder";
    public static final QName NAME = new QName(
            "http://schemas.ixretia.com/ws/2005/04/policy", "SiteMinder");

    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            // The Class object is found on first construction and cached in the static field for
            // later Provider instances.
            super(SiteMinder.type,
                    siteMinderAssertionClass == null
                    ? siteMinderAssertionClass = classForName("com.ixretia.wsm.assertions.impl.security.transport.SiteMinderAssertion")
                    : siteMinderAssertionClass,
                    NAME);
        }


        public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) {
            return new SiteMinderAssertion((SiteMinder)assertionAsXmlBean);
        }


        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject)
            throws XmlException {
            // Parses a DOM copy of the element as a SiteMinder document. Content that does not
            // match raises XmlException.
            return SiteMinderDocument.Factory.parse(generalXmlObject.newDomNode())
                .getSiteMinder();
        }
    }


    public SiteMinderAssertion(SiteMinder siteMinderXmlBean) {
        super(NAME, 1, siteMinderXmlBean, PROVIDER_NAME);
    }


    public boolean isEquivalent(Assertion assertion) {
        // The assertion has no settings to compare, so any SiteMinderAssertion is equivalent. Null
        // or another assertion type is not.
        if (assertion == null)
            return false;
        else if (!(assertion instanceof SiteMinderAssertion))
            return false;
        else
            return true;
    }
    
    
    static Class siteMinderAssertionClass; 
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an Error so the helper fits inside the super(...)
            // argument list.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}

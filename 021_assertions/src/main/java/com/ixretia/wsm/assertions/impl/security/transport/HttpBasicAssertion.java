/*
 * Maps the HttpBasic policy element to an assertion that registers the "HttpBasic" security
 * provider on an endpoint. Applying and removing the assertion are left entirely to
 * AbstractSecurityAssertion. The nested Provider ties the XML bean type to this class and
 * qualified name, parses generic XML into the typed bean, and builds the assertion with priority
 * 1.
 */
package com.ixretia.wsm.assertions.impl.security.transport;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.HttpBasic;
import com.ixretia.schemas.ws.x2005.x04.policy.HttpBasicDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.security.AbstractSecurityAssertion;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of the assertion for the HTTP Basic authentication.
 */
 
@SuppressWarnings("unchecked")
public class HttpBasicAssertion extends AbstractSecurityAssertion {

    /**
     * Serves both as the provider name added to the accepting list and as the local part of NAME.
     */
    public static final String PROVIDER_NAME = "HttpBasic";
    public static final QName NAME = new QName(
            "http://schemas.ixretia.com/ws/2005/04/policy", PROVIDER_NAME);

    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            // The Class object is looked up on first construction and cached in the static field
            // for later Provider instances.
            super(HttpBasic.type,
                    httpBasicAssertionClass == null
                    ? httpBasicAssertionClass = classForName("com.ixretia.wsm.assertions.impl.security.transport.HttpBasicAssertion")
                    : httpBasicAssertionClass,
                    NAME);
        }


        public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) {
            return new HttpBasicAssertion((HttpBasic)assertionAsXmlBean);
        }


        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject)
            throws XmlException {
            // Parses a DOM copy of the element as an HttpBasic document. Content that does not
            // match raises XmlException.
            return HttpBasicDocument.Factory.parse(generalXmlObject.newDomNode())
                .getHttpBasic();
        }
    }


    public HttpBasicAssertion(HttpBasic httpBasicXmlBean) {
        super(NAME, 1, httpBasicXmlBean, PROVIDER_NAME);
    }


    public boolean isEquivalent(Assertion assertion) {
        // The assertion carries no settings of its own, so any other HttpBasicAssertion is
        // equivalent. Null or any other type is not.
        if (assertion == null)
            return false;
        else if (!(assertion instanceof HttpBasicAssertion))
            return false;
        else
            return true;
    }


    static Class httpBasicAssertionClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error, so the helper can be used inside the
            // super(...) arguments without declaring it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

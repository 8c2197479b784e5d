/*
 * Maps the HttpDigest policy element to an assertion that registers the "HttpDigest" security
 * provider on an endpoint. Applying it and removing it again are inherited from
 * AbstractSecurityAssertion. The nested Provider links the XML bean type to this class and
 * qualified name, turns generic XML into the typed bean, and builds the assertion with priority 1.
 */
package com.ixretia.wsm.assertions.impl.security.transport;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.HttpDigest;
import com.ixretia.schemas.ws.x2005.x04.policy.HttpDigestDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.security.AbstractSecurityAssertion;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of the assertion for the HTTP Digest authentication.
 */

@SuppressWarnings("unchecked")
public class HttpDigestAssertion extends AbstractSecurityAssertion {

    /**
     * Used both as the provider name put at the head of the accepting list and as the local part
     * of NAME.
     */
    public static final String PROVIDER_NAME = "HttpDigest";
    public static final QName NAME = new QName(
            "http://schemas.ixretia.com/ws/2005/04/policy", PROVIDER_NAME);


    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            // Resolves the Class once, on first construction, and keeps it in the static field for
            // every later Provider.
            super(HttpDigest.type,
                    httpDigestAssertionClass == null
                    ? httpDigestAssertionClass = classForName("com.ixretia.wsm.assertions.impl.security.transport.HttpDigestAssertion")
                    : httpDigestAssertionClass,
                    NAME);
        }


        public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) {
            return new HttpDigestAssertion((HttpDigest)assertionAsXmlBean);
        }


        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject)
            throws XmlException {
            // Parses a DOM copy of the element as an HttpDigest document. Content that does not
            // match raises XmlException.
            return HttpDigestDocument.Factory.parse(generalXmlObject.newDomNode())
                .getHttpDigest();
        }
    }


    public HttpDigestAssertion(HttpDigest httpDigestXmlBean) {
        super(NAME, 1, httpDigestXmlBean, PROVIDER_NAME);
    }


    public boolean isEquivalent(Assertion assertion) {
        // No configuration is compared, so every HttpDigestAssertion is equivalent to every other.
        // Null and other assertion types are not.
        if (assertion == null)
            return false;
        else if (!(assertion instanceof HttpDigestAssertion))
            return false;
        else
            return true;
    }


    static Class httpDigestAssertionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an Error so the helper can run inside the
            // super(...) argument list.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

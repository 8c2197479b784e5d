package com.ixretia.wsm.assertions.impl.ipfilter;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilter;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilterAction;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilterDocument;
import com.ixretia.schemas.ws.x2005.x04.policy.IPFilterEntry;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.InterceptorAssertionSkelet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * IpFilterAssertion.
 */
public class IpFilterAssertion extends InterceptorAssertionSkelet {

    /**
     * QName of this assertion.
     * Should be as same as name in xsd define.
     */
    public static final QName NAME = new QName("http://schemas.ixretia.com/ws/2005/04/policy", "IPFilter");

    /**
     * Priority of IPFilterAssertion
     */
    public static final int PRIORITY = 10;

    /**
     * Default action for all messages that does not fit to entries.
     */
    private final boolean allowByDefault;

    /**
     * List of IP filter entries.
     */
    private List ipFilterEntries = Collections.synchronizedList(new ArrayList());

    /**
     * Constructor.
     */
    public IpFilterAssertion(GovernanceAssertionBase assertion) {
        super(NAME, PRIORITY, assertion);
        // The argument must be an IPFilter bean, or this cast throws ClassCastException.
        final IPFilter beanyIpFilter = (IPFilter)assertion;

        IPFilterEntry[] ipFilterEntryArray = beanyIpFilter.getIpFilterEntryArray();
        for (int i = 0; i < ipFilterEntryArray.length; i++) {
            // XML order is kept. The interceptor checks entries in this order and the first match
            // decides.
            this.ipFilterEntries.add(new IpFilterEntry(ipFilterEntryArray[i]));
        }

        // Any action other than ALLOW makes unmatched clients be denied.
        this.allowByDefault = beanyIpFilter.getDefaultAction() == IPFilterAction.ALLOW;
    }

    /**
     * Applies this assertion <b>without</b> specified emplacement; it is always applied to the endpoint.
     * @param endpoint assertion target ServiceEndpoint to apply assertion
     * @param client assertion target ServiceClient; not used
     *
     * @return non-null result of assertion apply
     *
     * @throws AssertionApplyException if anything prevents from assertion apply
     */
    public Assertion.ApplyResult applyToEmplacementUnspecified(ServiceEndpoint endpoint,
                                                     ServiceClient client) throws AssertionApplyException {
        // emplacement is unspecified, we can apply assertion where whe want
        return applyTo(endpoint, true);
    }

    /**
     * @param serviceEndpointProcessing true if service endpoint processing, otherwise client
     * @return interceptor for given processing
     */
    public Interceptor getInterceptorForProcessing(boolean serviceEndpointProcessing) {
        // Every interceptor gets this same synchronized list, not a copy, and the flag is ignored.
        // Endpoint and client interceptors therefore behave the same.
        return new IpFilterInterceptor(this.allowByDefault, this.ipFilterEntries);
    }

    /**
     * @param assertion for comparing
     * @return true if this and assertion are equivalent
     */
    public boolean isEquivalent(Assertion assertion) {
        // The argument must be an IpFilterAssertion. Entries are compared as sets, so order and
        // duplicates do not affect equivalence.
        IpFilterAssertion that = (IpFilterAssertion) assertion;
        return this.allowByDefault == that.allowByDefault
                && this.ipFilterEntries.containsAll(that.ipFilterEntries)
                && that.ipFilterEntries.containsAll(this.ipFilterEntries);
    }

    public static class Provider extends AssertionProviderSkelet {

        public Provider() {
            // The Class object is resolved by name on first use and then cached in
            // ipFilterAssertionClass.
            super(IPFilter.type, ipFilterAssertionClass == null ? (ipFilterAssertionClass = classForName("com.ixretia.wsm.assertions.impl.ipfilter.IpFilterAssertion")) : ipFilterAssertionClass, NAME);
        }

        public Assertion createAssertion(GovernanceAssertionBase assertionEmbodiment) throws ConfigDataFormatException {
            return new IpFilterAssertion(assertionEmbodiment);
        }

        public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject) throws XmlException {
            // Parses a DOM copy of the generic XmlObject as an IPFilter document and returns its
            // root element.
            return IPFilterDocument.Factory.parse(generalXmlObject.newDomNode()).getIPFilter();
        }
    }

    static Class ipFilterAssertionClass;

    static Class classForName(java.lang.String s) {
        try {
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError (ex.getMessage());
        }
    }
}

// Stand-in for the host server runtime's WS-Policy framework: one assertion of a policy, read from and written as an XML
// element. Its usage is the element's wsp:Usage attribute; without one (as in the later WS-Policy
// versions, which have no usage) the assertion is in effect: Observed.
package org.ixretia.wasp.policy;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import org.w3c.dom.Element;

public abstract class PolicyAssertion {
    public static final String WSP_NAMESPACE = "http://schemas.xmlsoap.org/ws/2002/12/policy";

    private PolicyUsage usage;

    public PolicyUsage getUsage() {
        return usage;
    }

    public void setUsage(PolicyUsage usage) {
        this.usage = usage;
    }

    /** The assertion as an XML element. */
    public abstract Source getContent() throws PolicyException;

    protected void readStandardAttributes(DOMSource source) throws PolicyException {
        Element e = (Element) source.getNode();
        String value = e.getAttributeNS(WSP_NAMESPACE, "Usage");
        PolicyUsage u = value.length() == 0 ? PolicyUsage.OBSERVED : PolicyUsage.fromString(value);
        if (u == null)
            throw new PolicyException("Unknown wsp:Usage " + value);
        setUsage(u);
    }

    protected void writeStandardAttributes(DOMSource source) {
        if (usage != null)
            ((Element) source.getNode()).setAttributeNS(WSP_NAMESPACE, "wsp:Usage", "wsp:" + usage);
    }
}

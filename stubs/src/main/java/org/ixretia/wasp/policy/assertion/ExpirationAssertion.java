// Stand-in for the host server runtime's WS-Policy framework: the time a subject's policy (here a sequence) expires.
package org.ixretia.wasp.policy.assertion;

import java.util.Date;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTime;
import org.garnetor.wasp.serialization.xsdbuiltin.DateTimeException;
import org.ixretia.wasp.policy.PolicyAssertion;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.policy.PolicyUsage;
import org.ixretia.xml.XMLSourceHelper;
import org.w3c.dom.Element;

/**
 * Holds one expiry date, either given directly or parsed from the xsd:dateTime text of a
 * wsp:Expires element, whose missing wsp:Usage means Observed; getContent writes the date and
 * usage back as such an element.
 */
public class ExpirationAssertion extends PolicyAssertion {
    private static final String NS = "http://schemas.xmlsoap.org/ws/2002/12/policy";
    private Date expires;

    public ExpirationAssertion(Date expires, PolicyUsage usage) {
        this.expires = expires;
        setUsage(usage);
    }

    /** Reads a wsp:Expires element holding an xsd:dateTime. */
    public ExpirationAssertion(Source content) throws PolicyException {
        try {
            DOMSource dom = XMLSourceHelper.transformToDOMSource(content);
            Element e = (Element) dom.getNode();
            if (!"Expires".equals(e.getLocalName()) || !NS.equals(e.getNamespaceURI()))
                throw new PolicyException("Not a wsp:Expires element");
            expires = new DateTime(e.getTextContent()).toJavaUtilDate();
            readStandardAttributes(dom);
        } catch (javax.xml.transform.TransformerException | DateTimeException e) {
            throw new PolicyException(e);
        }
    }

    public Date getExpires() {
        return expires;
    }

    public Source getContent() throws PolicyException {
        try {
            DOMSource dom = XMLSourceHelper.createDOMSource(NS, "wsp:Expires");
            ((Element) dom.getNode()).setTextContent(new DateTime(expires).toString());
            writeStandardAttributes(dom);
            return dom;
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new PolicyException(e);
        }
    }
}

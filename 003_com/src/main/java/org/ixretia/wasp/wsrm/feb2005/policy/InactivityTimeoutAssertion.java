package org.ixretia.wasp.wsrm.feb2005.policy;

import com.garnetor.util.ElementHelper;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.ixretia.wasp.policy.PolicyAssertion;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.policy.PolicyUsage;
import org.ixretia.xml.XMLSourceHelper;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Represents the <code>wsrm:InactivityTimeout</code> policy assertion.
 */
public class InactivityTimeoutAssertion extends PolicyAssertion {
    /**
     * QName of <code>wsrm:InactivityTimeout</code> element.
     */
    private final static QName ELEMENT_QNAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "InactivityTimeout");
    private final static String ELEMENT_TAGNAME = "wsrm:" + ELEMENT_QNAME.getLocalPart();
    private final static String MILLISECONDS_ATTRIBUTE = "Milliseconds";

    private long inactivityTimeout;

    /**
     * Creates <code>InactivityTimeoutAssertion</code> from XML document node.
     *
     * @param content source of the <code>wsrm:InactivityTimeout</code> node
     */
    public InactivityTimeoutAssertion(Source content) throws PolicyException  {
        load(content);
    }

    /**
     * Creates <code>InactivityTimeoutAssertion</code>.
     *
     * @param inactivityTimeout inactivity timeout in milliseconds
     * @param usage assertion usage
     */
    public InactivityTimeoutAssertion(long inactivityTimeout, PolicyUsage usage) {
        setUsage(usage);

	this.inactivityTimeout = inactivityTimeout;
    }

    /**
     * Returns inactivity timeout.
     *
     * @return inactivity timeout in milliseconds
     */
    public long getInactivityTimeout() {
	return inactivityTimeout;
    }

    /** Loads assertion from DOM tree.
     * @throws PolicyException when the assertion cannot be loaded
     */
    private void load(Source content) throws PolicyException {
        try {
            DOMSource domSource = XMLSourceHelper.transformToDOMSource(content);
            Element element = (Element)domSource.getNode();

            if ((element == null) || !(ElementHelper.getTagName(element).equals(ELEMENT_QNAME))) {
                throw new PolicyException("There is no " + ELEMENT_QNAME + " element in " + content.getSystemId());
            }

            inactivityTimeout = Long.parseLong(element.getAttribute(MILLISECONDS_ATTRIBUTE));

            readStandardAttributes(domSource);
        }catch (TransformerException e) {
            throw new PolicyException(e);
        }catch (DOMException e) {
            throw new PolicyException(e);
        }catch (NumberFormatException e) {
            throw new PolicyException(e);
        }
    }

    /** Creates policy assertion content as XML document node.
     */
    public Source getContent() throws PolicyException  {
        try {
            DOMSource domSource = XMLSourceHelper.createDOMSource(ELEMENT_QNAME.getNamespaceURI(), ELEMENT_TAGNAME);
            Element element = (Element)domSource.getNode();
            element.getOwnerDocument();
            element.setAttribute(MILLISECONDS_ATTRIBUTE, Long.toString(inactivityTimeout));

            writeStandardAttributes(domSource);

            return domSource;
        }catch (ParserConfigurationException e) {
            throw new PolicyException(e);
        }catch (DOMException e) {
            throw new PolicyException(e);
        }
    }

    /**
     * Overrides the hash code functionality in <code>Object</code>.
     * See the hash code method for a class at {@link java.lang.Object#hashCode()}
     *
     * @return the hash code for the given object
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Overrides the equals method in <code>Object</code>
     * defines a comparation for objects of <code>PolicyAssertion<code> type.
     *
     * @param obj the object to compare to
     * @return <code>true</code> if the objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof InactivityTimeoutAssertion)) {
            return true;
        }

        return false;
    }
}

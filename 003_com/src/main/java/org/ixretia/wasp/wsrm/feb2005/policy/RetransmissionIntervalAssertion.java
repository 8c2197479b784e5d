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
 * Represents the <code>wsrm:BaseRetransmissionInterval</code> policy assertion.
 */
public class RetransmissionIntervalAssertion extends PolicyAssertion {
    /**
     * QName of <code>wsrm:BaseRetransmissionInterval</code> element.
     */
    private final static QName ELEMENT_QNAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "BaseRetransmissionInterval");
    private final static String ELEMENT_TAGNAME = "wsrm:" + ELEMENT_QNAME.getLocalPart();
    private final static String MILLISECONDS_ATTRIBUTE = "Milliseconds";

    private long retransmissionInterval;

    /**
     * Creates <code>RetransmissionIntervalAssertion</code> from XML document node.
     *
     * @param content source of the <code>wsrm:BaseRetransmissionInterval</code> node
     */
    public RetransmissionIntervalAssertion(Source content) throws PolicyException {
        load(content);
    }

    /**
     * Creates <code>RetransmissionIntervalAssertion</code>.
     *
     * @param retransmissionInterval retransmission interval in milliseconds
     * @param usage assertion usage
     */
    public RetransmissionIntervalAssertion(long retransmissionInterval, PolicyUsage usage) {
        setUsage(usage);

        this.retransmissionInterval = retransmissionInterval;
    }

    /**
     * Returns retransmission interval.
     *
     * @return retransmission interval in milliseconds
     */
    public long getRetransmissionInterval() {
        return retransmissionInterval;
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

            retransmissionInterval = Long.parseLong(element.getAttribute(MILLISECONDS_ATTRIBUTE));
	    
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
    public Source getContent() throws PolicyException {
        try {
            DOMSource domSource = XMLSourceHelper.createDOMSource(ELEMENT_QNAME.getNamespaceURI(), ELEMENT_TAGNAME);
            Element element = (Element)domSource.getNode();
            element.getOwnerDocument();

            element.setAttribute(MILLISECONDS_ATTRIBUTE, Long.toString(retransmissionInterval));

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
        if ((obj != null) && (obj instanceof RetransmissionIntervalAssertion)) {
            return true;
        }

        return false;
    }
}

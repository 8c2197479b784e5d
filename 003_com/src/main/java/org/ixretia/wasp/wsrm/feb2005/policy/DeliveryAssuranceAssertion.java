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
 * Represents the <code>wsrm:DeliveryAssurance</code> policy assertion.
 */
public class DeliveryAssuranceAssertion extends PolicyAssertion {
    /**
     * QName of <code>wsrm:DeliveryAssurance</code> element.
     */
    private final static QName ELEMENT_QNAME = new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", "DeliveryAssurance");
    private final static String ELEMENT_TAGNAME = "wsrm:" + ELEMENT_QNAME.getLocalPart();
    private final static String VALUE_ATTRIBUTE = "Value";

    private DeliveryAssurance deliveryAssurance;

    /**
     * Creates <code>DeliveryAssuranceAssertion</code> from XML document node.
     *
     * @param content source of the <code>wsrm:DeliveryAssurance</code> node
     */
    public DeliveryAssuranceAssertion(Source content) throws PolicyException {
        load(content);
    }

    /**
     * Creates <code>DeliveryAssuranceAssertion</code>.
     *
     * @param deliveryAssurance delivery assurance feature
     * @param usage assertion usage
     */
    public DeliveryAssuranceAssertion(DeliveryAssurance deliveryAssurance, PolicyUsage usage) {
        setUsage(usage);

	this.deliveryAssurance = deliveryAssurance;
    }

    /**
     * Returns delivery assurance.
     *
     * @return delivery assurance
     */
    public DeliveryAssurance getDeliveryAssurance() {
	return deliveryAssurance;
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

            String strValue = element.getAttribute(VALUE_ATTRIBUTE);

            int colonIndex = strValue.indexOf(':');

            if (colonIndex == -1) {
                deliveryAssurance = DeliveryAssurance.fromValue(new QName(ELEMENT_QNAME.getNamespaceURI(), strValue));
            }else {
				String localName = strValue.substring(colonIndex + 1);

                deliveryAssurance = DeliveryAssurance.fromValue(new QName("http://schemas.xmlsoap.org/ws/2005/02/rm", localName));
            }

	    if (deliveryAssurance == null) {
                throw new PolicyException("There is unkonw DeliveryAssurance value: " + strValue + " in " + content.getSystemId());
            }

            readStandardAttributes(domSource);
        }catch (TransformerException e) {
            throw new PolicyException(e);
        }catch (DOMException e) {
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

            String strValue = "wsrm:" + deliveryAssurance.getValue().getLocalPart();

            element.setAttribute(VALUE_ATTRIBUTE, strValue);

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
        if (!deliveryAssurance.equals(DeliveryAssurance.InOrder)) {
            return 0;
        }

        return 1;
    }

    /**
     * Overrides the equals method in <code>Object</code>
     * defines a comparation for objects of <code>PolicyAssertion<code> type.
     *
     * @param obj the object to compare to
     * @return <code>true</code> if the objects are equal, <code>false</code> otherwise
     */
    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof DeliveryAssuranceAssertion)) {
	    DeliveryAssuranceAssertion other = (DeliveryAssuranceAssertion)obj;
	    
	    if (this == other) {
		return true;
	    }

	    if (deliveryAssurance.equals(other.getDeliveryAssurance())) {
		return true;
	    }

	    if (other.getDeliveryAssurance().equals(DeliveryAssurance.AtLeastOnce) && deliveryAssurance.equals(DeliveryAssurance.ExactlyOnce)) {
		return true;
	    }

	    if (other.getDeliveryAssurance().equals(DeliveryAssurance.AtMostOnce) && deliveryAssurance.equals(DeliveryAssurance.ExactlyOnce)) {
		return true;
	    }

	    if (other.getDeliveryAssurance().equals(DeliveryAssurance.ExactlyOnce) && (deliveryAssurance.equals(DeliveryAssurance.AtLeastOnce) || deliveryAssurance.equals(DeliveryAssurance.AtMostOnce))) {
		return true;
	    }

        }

        return false;
    }
}

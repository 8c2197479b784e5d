/*
 * Turns a Monitoring policy element into an assertion that sets a monitoring level on whatever
 * processing it is applied to. The constructor fixes the level once, falling back to 2 when the
 * element or its level is missing, and both apply methods push that level through MonitoringSetup.
 * The nested Provider parses XML into the element and builds the assertion. The shared apply
 * result never reports failure, and when asked to remove the assertion it sets the level to 0.
 */
package com.ixretia.wsm.assertions.impl.monitoring;

import com.garnetor.debug.Category;
import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.schemas.ws.x2005.x04.policy.Monitoring;
import com.ixretia.schemas.ws.x2005.x04.policy.MonitoringDocument;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;
import com.ixretia.wsm.assertions.ConfigDataFormatException;
import com.ixretia.wsm.assertions.impl.AssertionProviderSkelet;
import com.ixretia.wsm.assertions.impl.AssertionSkelet;
import com.ixretia.wsm.monitoring.MonitoringSetup;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.garnetor.wasp.WaspInternalException;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class MonitoringAssertion extends AssertionSkelet {
	private static final Category log = Category.getCategory(MonitoringAssertion.class.getName());
	
	public static QName NAME=new QName("http://schemas.ixretia.com/ws/2005/04/policy", "Monitoring");
	
	private int level;

	/**
	 * Holds no per-instance state, so one instance serves every assertion and every apply call.
	 */
	private static MonitoringApplyResult APPLY_RESULT=new MonitoringApplyResult();
	
	public MonitoringAssertion(Monitoring mAssertion) {
		super(NAME, 50000, mAssertion);

		// sanity check; 2 is the 'basic' monitoring level
		int level = 2;
		// Missing data only logs a warning instead of throwing, so the assertion can always be
		// built.
		if (mAssertion == null) {
			log.warn("Null data supplied when creating new MonitoringAssertion, using default 'basic' monitoring level.");
		} else if (mAssertion.getLevel() == null) {
			log.warn("No monitoring level when creating new MonitoringAssertion, using default 'basic' monitoring level.");
		} else {
			level =	mAssertion.getLevel().intValue();
		}	 
		this.level = level;
	}

	protected ApplyResult applyTo(Processing processing, boolean serviceEndpointProcessing) throws AssertionApplyException {
		MonitoringSetup.setLevel(processing, level);
		return APPLY_RESULT;
	}
	
	/**
	 * Only the client-proxy endpoint gets the level; proxyUltimateWsProcessing is left untouched.
	 */
	public ApplyResult applyToEmplacementUnspecified(ServiceEndpoint clientProxyProcessing, ServiceClient proxyUltimateWsProcessing) throws AssertionApplyException {
		MonitoringSetup.setLevel(clientProxyProcessing, level);
		return APPLY_RESULT;
	}

	public boolean isEquivalent(Assertion o) {
		// Also rejects null, because instanceof is false for null; two monitoring assertions are
		// equivalent exactly when their levels match.
		if (!(o instanceof MonitoringAssertion)) {
			return false;
		}
		MonitoringAssertion monitoringAssertion=(MonitoringAssertion)o;
		if (level!=monitoringAssertion.level) {
			return false;
		}
		return true;
	}
	
	public int hashCode() {
		// Returning the level keeps hashing consistent with isEquivalent: assertions with equal
		// levels hash alike.
		return level;
	}
	
	public static class Provider extends AssertionProviderSkelet{
		public Provider() {
			super(Monitoring.type, MonitoringAssertion.class, NAME);
		}
	
		public Assertion createAssertion(GovernanceAssertionBase assertionAsXmlBean) throws ConfigDataFormatException {
			// The cast is unchecked, so the bean passed in must be a Monitoring element.
			return new MonitoringAssertion((Monitoring)assertionAsXmlBean);
		}
	
		public GovernanceAssertionBase createAssertion(XmlObject generalXmlObject) throws XmlException {
			// Reparses the generic object's DOM as a Monitoring document and takes its root
			// element; malformed input surfaces as XmlException.
			return MonitoringDocument.Factory.parse(generalXmlObject.newDomNode()).getMonitoring();
		}
	}
	
	private static class MonitoringApplyResult implements ApplyResult,Eliminator {
		public Eliminator getEliminator() { return this;}
		public boolean failed() { return false;}
		public Exception getFailReason() { return null;}
		public String getFailMessage() { return null;}

		/**
		 * Undoes the apply step for the client-proxy endpoint and always reports success.
		 */
		public boolean removeAssertion(ServiceEndpoint clientProxyProcessing, ServiceClient proxyUltimateWsProcessing) throws WaspInternalException {
			// level 0 switches monitoring off
			MonitoringSetup.setLevel(clientProxyProcessing, 0);
			return true;
		}
	}
	
		
}

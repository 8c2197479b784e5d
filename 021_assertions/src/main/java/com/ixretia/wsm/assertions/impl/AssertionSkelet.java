/*
 * Holds an assertion's name, priority, source XML bean and an emplacement code, and routes applyTo
 * by that code. Code 1 applies to the ServiceEndpoint, 2 to the ServiceClient, and 3 to both, with
 * rollback of the first if the second fails. Any other code goes to applyToEmplacementUnspecified,
 * which throws unless it is overridden. equals needs the shared fields to match and also
 * isEquivalent. ApplyResultImpl carries the eliminator that undoes an application, and it counts
 * as failed when a message or a reason is set.
 */
package com.ixretia.wsm.assertions.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.AssertionEmplacement;
import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionApplyException;

import javax.xml.namespace.QName;

import org.garnetor.wasp.WaspInternalException;
import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.ServiceClient;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Abstract base class for assertion implementations.
 * The main feature is functional extension of {@link AssertionSkelet#applyTo(ServiceEndpoint, ServiceClient)}
 * method. Implemented {@link AssertionSkelet#applyTo(ServiceEndpoint, ServiceClient)}
 * consults {@link AssertionSkelet#getEmplacement()} return value and calls further methods:
 * <ul>
 *        <li>{@link AssertionSkelet#applyTo(Processing, boolean)}
 *        <li>{@link AssertionSkelet#safeApplyBiplacedAssertion(ServiceEndpoint, ServiceClient)}
 *        <li>{@link AssertionSkelet#applyToEmplacementUnspecified(ServiceEndpoint, ServiceClient)}
 * </ul>
 */
public abstract class AssertionSkelet implements Assertion {
	
	protected static final Category log = Category
			.getCategory(Assertion.class.getName());

	private final QName name;

	private final GovernanceAssertionBase xmlBeanAssertion;

	protected final int priority;

	protected final int emplacement;

	public AssertionSkelet(QName name, int priority,
			GovernanceAssertionBase assertionAsXmlBean) {
		this.name = name;
		this.priority = priority;
		this.xmlBeanAssertion = assertionAsXmlBean;
		// The code is read once from the bean, so later changes to the bean's emplacement do not
		// change routing.
		emplacement = getEmplacementType(assertionAsXmlBean.getEmplacement());
	}

	public final QName getName() {
		return name;
	}

	public final GovernanceAssertionBase getAssertionAsXmlBean() {
		return xmlBeanAssertion;
	}

	public final int getPriority() {
		return priority;
	}

	public final int getEmplacement() {
		return emplacement;
	}

	protected abstract ApplyResult applyTo(Processing processing, boolean serviceEndpointProcessing )
			throws AssertionApplyException;
	

	public final ApplyResult applyTo(ServiceEndpoint clientProxyProcessing,
		ServiceClient proxyUltimateWsProcessing)
			throws AssertionApplyException {
		switch (emplacement) {
		case 1:
			return applyTo(clientProxyProcessing, true);
		case 2:
			return applyTo(proxyUltimateWsProcessing, false);
		case 3:
			return safeApplyBiplacedAssertion(clientProxyProcessing,
				proxyUltimateWsProcessing);
		default: 
			return applyToEmplacementUnspecified(clientProxyProcessing,
				proxyUltimateWsProcessing);
		}
	}

	private ApplyResult safeApplyBiplacedAssertion(
		ServiceEndpoint clientProxyProcessing,
		ServiceClient proxyUltimateWsProcessing)
			throws AssertionApplyException {
		// The endpoint side goes first. If it reports failure, its result is returned as is and
		// the client side is never tried. An exception here propagates directly, since nothing
		// needs undoing yet.
		ApplyResult applyResult1 = applyTo(clientProxyProcessing, true);
		if (applyResult1.failed()) //nothing applied yet, nothing to roll back
			return applyResult1;

		ApplyResult applyResult2 = null;
		AssertionApplyException e = null;
		try {
			// The exception is caught rather than propagated so the endpoint side can be rolled
			// back before it is rethrown.
			applyResult2 = applyTo(proxyUltimateWsProcessing, false);
		}
		catch (AssertionApplyException caught) {
			e = caught;
		}

		if ((e == null) && (!applyResult2.failed())) {
			//if success both apply operations
			final ApplyResult finalApplyResult2 = applyResult2;
			// The combined eliminator always runs the second removal, because its && evaluates
			// that call before retVal. It returns true only when both removals return true. An
			// exception from the first removal skips the second.
			return new ApplyResultImpl(new Eliminator() {
				public boolean removeAssertion(
					ServiceEndpoint clientProxyProcessing,
					ServiceClient proxyUltimateWsProcessing)
						throws WaspInternalException {
					boolean retVal = applyResult1.getEliminator()
							.removeAssertion(clientProxyProcessing,
								proxyUltimateWsProcessing);
					return finalApplyResult2.getEliminator().removeAssertion(
						clientProxyProcessing, proxyUltimateWsProcessing)
							&& retVal;
				}
			}, null, null);
		}

		// Reached when the client side either threw or returned a failed result; only the endpoint
		// side needs undoing.
		log.warn("problem applying composite assertion, doing rollback");
		try {
			applyResult1.getEliminator().removeAssertion(clientProxyProcessing,
				proxyUltimateWsProcessing);
		}
		catch (WaspInternalException rollbackException) {
			// If the apply and the rollback both threw, the apply exception becomes the cause and
			// the rollback exception is only logged. Otherwise the rollback exception is wrapped.
			if (e != null) {
				log.error("exception during rollback: ", rollbackException);
				throw new AssertionApplyException(
					"serious problem occured when doing rollback of composite assertion",
					e);
			}
			throw new AssertionApplyException(
				"serious problem occured when doing rollback of composite assertion",
				rollbackException);
		}
		log.warn("composite assertion rollback successful");
		// Example with code 3: the endpoint succeeds and the client returns a failed result, so
		// the endpoint is rolled back and the client's failed result comes back here.
		if (e != null)
			throw e;
		else
			return applyResult2;
	}

	public ApplyResult applyToEmplacementUnspecified(
		ServiceEndpoint clientProxyProcessing,
		ServiceClient proxyUltimateWsProcessing)
			throws AssertionApplyException {
		throw new AssertionApplyException(
			"unspecified emplacement is not supported on assertion "
					+ this.getName());
	}

	/**
	 * Enum values 1 to 3 keep their number; null and any other value become 0, which sends applyTo
	 * to its default branch.
	 */
	private static int getEmplacementType(AssertionEmplacement.Enum beanyEmplacement)
	{
		if (beanyEmplacement == null) return 0;
		switch (beanyEmplacement.intValue())
		{
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default: 
			return 0;
		}
	}

	public final boolean equals(Object other) {
		if (other instanceof Assertion)
			return compareCommonMembers((Assertion) other)
					&& isEquivalent((Assertion) other);
		else
			return false;
	}

	protected boolean compareCommonMembers(Assertion assertion) {
		return name.equals(assertion.getName())
				&& priority == assertion.getPriority()
				&& emplacement == assertion.getEmplacement();
	}

	public class ApplyResultImpl implements ApplyResult {
		private Eliminator eliminator;

		private String failMessage;

		private Exception failReason;

		public ApplyResultImpl(Eliminator eliminator,
				String failMessage, Exception failReason) {
			this.eliminator = eliminator;
			this.failMessage = failMessage;
			this.failReason = failReason;
		}

		public Eliminator getEliminator() {
			return eliminator;
		}

		public boolean failed() {
			// A result with both fields null counts as success, whatever its eliminator is.
			return (failMessage != null) || (failReason != null);
		}

		public Exception getFailReason() {
			return failReason;
		}

		public String getFailMessage() {
			return failMessage;
		}
	}

}

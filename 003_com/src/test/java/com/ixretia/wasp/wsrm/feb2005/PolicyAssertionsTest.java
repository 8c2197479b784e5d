/*
 * Checks how WS-RM policy assertions become Policy values. read wraps the given assertion XML in a
 * wsp:Policy element that declares the wsp and wsrm prefixes, parses it with namespace awareness
 * and passes it to EffectivePolicy.read together with the recognised assertion classes.
 * Policy.setupPolicy then copies what is found into the fields of a Policy. The tests cover
 * Observed assertions, a value given without a prefix, Ignored assertions that keep the defaults,
 * and a Required usage that is refused.
 */
package com.ixretia.wasp.wsrm.feb2005;

import static org.junit.jupiter.api.Assertions.*;

import com.ixretia.wasp.wsrm.feb2005.provider.Policy;
import java.io.ByteArrayInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.wsrm.feb2005.policy.AcknowledgementIntervalAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.DeliveryAssuranceAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.ExponentialBackoffAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.InactivityTimeoutAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.RetransmissionIntervalAssertion;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The WS-RM policy assertions read from a policy and applied to the RM policy values. */
class PolicyAssertionsTest {
    /**
     * The assertion classes EffectivePolicy.read may build; each wsrm element in the tests
     * corresponds to one of these five.
     */
    static final Class[] ASSERTIONS = {InactivityTimeoutAssertion.class, RetransmissionIntervalAssertion.class,
        AcknowledgementIntervalAssertion.class, ExponentialBackoffAssertion.class, DeliveryAssuranceAssertion.class};

    static EffectivePolicy read(String assertions) throws Exception {
        String xml = "<wsp:Policy xmlns:wsp='http://schemas.xmlsoap.org/ws/2002/12/policy'"
                + " xmlns:wsrm='http://schemas.xmlsoap.org/ws/2005/02/rm'>" + assertions + "</wsp:Policy>";
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed because the assertions are identified by the RM namespace,
        // whether it comes from a prefix or from a default xmlns.
        f.setNamespaceAware(true);
        Element policy = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        return EffectivePolicy.read(policy, ASSERTIONS);
    }

    @Test
    void observedAssertionsSetThePolicyValues() throws Exception {
        EffectivePolicy ep = read(
                "<wsrm:InactivityTimeout Milliseconds='5000' wsp:Usage='wsp:Observed'/>"
                + "<wsrm:BaseRetransmissionInterval Milliseconds='700' wsp:Usage='wsp:Observed'/>"
                + "<wsrm:AcknowledgementInterval Milliseconds='200' wsp:Usage='wsp:Observed'/>"
                + "<wsrm:ExponentialBackoff wsp:Usage='wsp:Observed'/>"
                + "<wsrm:DeliveryAssurance Value='wsrm:InOrder' wsp:Usage='wsp:Observed'/>");
        Policy policy = new Policy();
        // Starting deliveryAssurance at 0 ensures that equality with DA_INORDER afterwards comes
        // from the assertion.
        policy.deliveryAssurance = 0;
        Policy.setupPolicy(policy, ep);
        assertEquals(5000, policy.inactivityTimeout);
        assertEquals(700, policy.retransmissionInterval);
        assertEquals(200, policy.acknowledgementInterval);
        assertTrue(policy.exponentialBackoff);
        assertEquals(Policy.DA_INORDER, policy.deliveryAssurance);
    }

    @Test
    void observedDeliveryAssuranceReplacesTheDefault() throws Exception {
        Policy policy = new Policy();
        // Uses a new Policy's default delivery assurance; after an Observed AtLeastOnce, inOrder()
        // must be false.
        Policy.setupPolicy(policy, read("<wsrm:DeliveryAssurance Value='wsrm:AtLeastOnce' wsp:Usage='wsp:Observed'/>"));
        assertFalse(policy.inOrder());
    }

    @Test
    void deliveryAssuranceValueWithoutPrefixIsRead() throws Exception {
        Policy policy = new Policy();
        policy.deliveryAssurance = 0;
        // The element uses the RM namespace as its default namespace, and the Value is plain
        // 'InOrder' without a prefix; it must still map to DA_INORDER.
        Policy.setupPolicy(policy, read("<DeliveryAssurance xmlns='http://schemas.xmlsoap.org/ws/2005/02/rm'"
                + " Value='InOrder' wsp:Usage='wsp:Observed'/>"));
        assertEquals(Policy.DA_INORDER, policy.deliveryAssurance);
    }

    @Test
    void ignoredAssertionsKeepTheDefaultsAndOtherUsagesAreRefused() throws Exception {
        Policy policy = new Policy();
        Policy.setupPolicy(policy, read("<wsrm:InactivityTimeout Milliseconds='5000' wsp:Usage='wsp:Ignored'/>"));
        // 86400000 ms is 24 hours (86400000 / 3600000 = 24); an Ignored 5000 leaves this default
        // in place. With Required usage, setupPolicy throws PolicyException.
        assertEquals(86400000L, policy.inactivityTimeout);
        assertThrows(PolicyException.class, () -> Policy.setupPolicy(new Policy(),
                read("<wsrm:InactivityTimeout Milliseconds='5000' wsp:Usage='wsp:Required'/>")));
    }
}

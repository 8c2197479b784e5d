package com.ixretia.wasp.wsrm.feb2005.provider;

import java.io.Serializable;
import java.util.Date;

import org.ixretia.wasp.policy.EffectivePolicy;
import org.ixretia.wasp.policy.PolicyException;
import org.ixretia.wasp.policy.PolicyUsage;
import org.ixretia.wasp.policy.assertion.ExpirationAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.AcknowledgementIntervalAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.DeliveryAssurance;
import org.ixretia.wasp.wsrm.feb2005.policy.DeliveryAssuranceAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.ExponentialBackoffAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.InactivityTimeoutAssertion;
import org.ixretia.wasp.wsrm.feb2005.policy.RetransmissionIntervalAssertion;

/**
 * WS-RM Policy which will be assigned to sequence.
 */
public class Policy implements Serializable {

    /**
     * Serial ID version for serialization.
     */
    private static final long serialVersionUID = 406248573112499033L;

    /**
     * Constant matching a value of the 'deliveryAssurance' member variable.
     */
    public static final int DA_ATMOSTONCE  = 0x001;

    /**
     * Constant matching a value of the 'deliveryAssurance' member variable.
     */
    public static final int DA_ATLEASTONCE = 0x002;

    /**
     * Constant matching a value of the 'deliveryAssurance' member variable.
     */
    public static final int DA_INORDER     = 0x004;

    /**
     * Sequence will expire at this date.
     */
    public Date expires = new Date (System.currentTimeMillis () + 31536000000l);
  
    /**
     * What kind of the delivery assurance is currently required.
     * It can be a disjunction of values defined by constants above.
     * By default, delivery assurance is InOrder, AtMostOnce and AtLeastOnce
     * which yields a ExactlyOnceInOrder assurance.
     */
    public int deliveryAssurance = DA_ATMOSTONCE | DA_ATLEASTONCE | DA_INORDER;

    /**
     * After this period of inactivity the sequence should be deleted automatically.
     */
    public long inactivityTimeout = (long) 86400000; // 24 hours

    /**
     * The interval between automatic retransmission attempts for a source.
     */
    public long retransmissionInterval = 3000; // 3 seconds

    /**
     * If 'true' then exponential "back-off" will be applied to the retransmission
     * behavior of a source, or the acknowledgment behavior of a destination.
     */
    public boolean exponentialBackoff = false;

    /**
     * The interval between sending acknowledgments of received messages.
     */
    public long acknowledgementInterval = 1000; // 1 second

    /**
     * Fills policy instance with assigned values.
     *
     * @param policy  policy instance to fill
     * @param ep      Effective policy to read values from
     * @throws PolicyException    thrown when an assertion has a usage other than OBSERVED or IGNORED
     */    
    public static void setupPolicy (Policy policy, EffectivePolicy ep) throws PolicyException {
        // A null result from setSatisfied leaves the field at its default; IGNORED does the same.
        // Any usage other than OBSERVED or IGNORED throws, so the first such assertion aborts
        // setup and leaves earlier fields already changed.
        ExpirationAssertion expires = (ExpirationAssertion)
                                       ep.setSatisfied(new ExpirationAssertion((Date)null, null));
        if (expires != null) {
            if (expires.getUsage().equals(PolicyUsage.OBSERVED)) {
                policy.expires = expires.getExpires();
            } else if (!expires.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for ExpirationAssertion"); 
            }
        }     

        // ExactlyOnce maps to both the AtMostOnce and AtLeastOnce bits. The bits of the observed
        // assertions are collected and replace the default 0x007 only when any is observed.
        int assurance = 0;
        DeliveryAssuranceAssertion da = (DeliveryAssuranceAssertion)
                                     ep.setSatisfied(new DeliveryAssuranceAssertion(DeliveryAssurance.ExactlyOnce, null));
        if (da != null) {
            if (da.getUsage().equals(PolicyUsage.OBSERVED)) {
                assurance |= DA_ATMOSTONCE | DA_ATLEASTONCE;
            } else if (!da.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for DeliveryAssuranceAssertion"); 
            }
        }     
        // AtLeastOnce adds bit 0x002 only.
        da = (DeliveryAssuranceAssertion)
                                    (ep.setSatisfied(new DeliveryAssuranceAssertion(DeliveryAssurance.AtLeastOnce, null)));
        if (da != null) {
            if (da.getUsage().equals(PolicyUsage.OBSERVED)) {
                assurance |= DA_ATLEASTONCE;
            } else if (!da.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for DeliveryAssuranceAssertion"); 
            }
        }     
        // AtMostOnce adds bit 0x001 only.
        da = (DeliveryAssuranceAssertion)
                                     ep.setSatisfied(new DeliveryAssuranceAssertion(DeliveryAssurance.AtMostOnce, null));
        if (da != null) {
            if (da.getUsage().equals(PolicyUsage.OBSERVED)) {
                assurance |= DA_ATMOSTONCE;
            } else if (!da.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for DeliveryAssuranceAssertion"); 
            }
        }     
        // InOrder adds bit 0x004, which is the bit that inOrder() tests.
        da = (DeliveryAssuranceAssertion)
                                     ep.setSatisfied(new DeliveryAssuranceAssertion(DeliveryAssurance.InOrder, null));
        if (da != null) {
            if (da.getUsage().equals(PolicyUsage.OBSERVED)) {
                assurance |= DA_INORDER;
            } else if (!da.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for DeliveryAssuranceAssertion"); 
            }
        }     

        if (assurance != 0) {
            policy.deliveryAssurance = assurance;
        }

        // The value is taken as milliseconds, like the 86400000 default (24 h). toString divides
        // it by 1000 to report seconds.
        InactivityTimeoutAssertion it = (InactivityTimeoutAssertion)
                                        ep.setSatisfied(new InactivityTimeoutAssertion(0l, null));
        if (it != null) {
            if (it.getUsage().equals(PolicyUsage.OBSERVED)) {
                policy.inactivityTimeout = it.getInactivityTimeout();
            } else if (!it.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for InactivityTimeoutAssertion"); 
            }
        }    

        // Milliseconds; the default 3000 is 3 s. An OBSERVED assertion replaces it as is.
        RetransmissionIntervalAssertion ri = (RetransmissionIntervalAssertion)
                                             ep.setSatisfied(new RetransmissionIntervalAssertion(0l, null));
        if (ri != null) {
            if (ri.getUsage().equals(PolicyUsage.OBSERVED)) {
                policy.retransmissionInterval = ri.getRetransmissionInterval();
            } else if (!ri.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for RetransmissionIntervalAssertion"); 
            }
        }    

        // This assertion carries no value. OBSERVED only turns backoff on, and nothing here turns
        // it back off.
        ExponentialBackoffAssertion eb = (ExponentialBackoffAssertion)
                                         ep.setSatisfied(new ExponentialBackoffAssertion((PolicyUsage) null));
        if (eb != null) {
            if (eb.getUsage().equals(PolicyUsage.OBSERVED)) {
                policy.exponentialBackoff = true;
            } else if (!eb.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for ExponentialBackoffAssertion"); 
            }
        }    

        // Milliseconds; the default 1000 is 1 s.
        AcknowledgementIntervalAssertion ai = (AcknowledgementIntervalAssertion)
                                              ep.setSatisfied(new AcknowledgementIntervalAssertion(0l, null));
        if (ai != null) {
            if (ai.getUsage().equals(PolicyUsage.OBSERVED)) {
                policy.acknowledgementInterval = ai.getAcknowledgementInterval();
            } else if (!ai.getUsage().equals(PolicyUsage.IGNORED)) {
                throw new PolicyException("There is not allowed another than OBSERVED or IGNORED usage for AcknowledgementIntervalAssertion"); 
            }
        } 
    }

    /**
     * Outputs Policy instance as a string.
     */
    public String toString () {
        // The divisions are integer, so sub-second parts are dropped: 1500 ms prints as 1 and 999
        // ms prints as 0. The assurance value prints as a decimal bit mask, so the default prints
        // as 7.
        return new StringBuffer(64)
                   .append("expires=").append(expires)
                   .append(", assurance=").append(deliveryAssurance)
                   .append(", inactivity[s]=").append(inactivityTimeout/1000)
                   .append(", retransmission[s]=").append(retransmissionInterval/1000)
                   .append(", expBackoff=").append(exponentialBackoff)
                   .append(", acknowledgement[s]=").append(acknowledgementInterval/1000).toString();
    }
    
    /**
     * Returns true whether support of relation "InOrder" for message
     * delivering is required. 
     * @return true whether support of relation "InOrder" is required.
     */
    public boolean inOrder () {
        // With the default mask 0x007, 0x007 & 0x004 = 4, which is greater than 0, so this returns
        // true.
        return (deliveryAssurance & DA_INORDER) > 0;
    }

}

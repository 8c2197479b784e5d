// Stand-in for the host server runtime's WS-Policy framework: the policies attached to subjects. A subject with no policy has
// an empty one.
package org.ixretia.wasp.policy;

import java.util.HashMap;
import java.util.Map;

public final class PolicyManager {
    private static final Map policies = new HashMap();

    private PolicyManager() {
    }

    public static synchronized EffectivePolicy getEffectivePolicy(DefaultDomainExpression subject) {
        EffectivePolicy ep = (EffectivePolicy) policies.get(subject);
        return ep != null ? ep : new EffectivePolicy();
    }

    public static synchronized void setPolicy(DefaultDomainExpression subject, EffectivePolicy policy) {
        policies.put(subject, policy);
    }
}

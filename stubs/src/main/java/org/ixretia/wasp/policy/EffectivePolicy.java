// Stand-in for the host server runtime's WS-Policy framework: the assertions that apply to a subject. setSatisfied takes an
// assertion of the kind wanted (a probe) and gives the policy's first assertion that equals it
// (the assertion's equals decides what it satisfies), or null.
package org.ixretia.wasp.policy;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import javax.xml.transform.dom.DOMSource;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EffectivePolicy {
    private final List assertions = new ArrayList();
    private final List satisfied = new ArrayList();

    public EffectivePolicy() {
    }

    public void add(PolicyAssertion assertion) {
        assertions.add(assertion);
    }

    public PolicyAssertion setSatisfied(PolicyAssertion probe) {
        for (int i = 0; i < assertions.size(); i++) {
            PolicyAssertion a = (PolicyAssertion) assertions.get(i);
            if (a.equals(probe)) {
                satisfied.add(a);
                return a;
            }
        }
        return null;
    }

    /**
     * Reads a wsp:Policy element: each child element becomes the assertion of the first of the
     * given classes (each with a constructor taking a javax.xml.transform.Source) that accepts it.
     */
    public static EffectivePolicy read(Element policy, Class[] assertionTypes) throws PolicyException {
        EffectivePolicy ep = new EffectivePolicy();
        for (Node n = policy.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            PolicyAssertion found = null;
            for (int i = 0; found == null && i < assertionTypes.length; i++) {
                try {
                    Constructor c = assertionTypes[i].getConstructor(javax.xml.transform.Source.class);
                    found = (PolicyAssertion) c.newInstance(new DOMSource(n));
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // not this kind of assertion
                } catch (ReflectiveOperationException e) {
                    throw new PolicyException(e);
                }
            }
            if (found == null)
                throw new PolicyException("Unknown assertion " + n.getNodeName());
            ep.add(found);
        }
        return ep;
    }
}

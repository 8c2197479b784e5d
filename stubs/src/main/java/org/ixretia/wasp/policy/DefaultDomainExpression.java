// Stand-in for the host server runtime's WS-Policy framework: the policy subject of the whole server (its default domain).
package org.ixretia.wasp.policy;

public class DefaultDomainExpression {
    public boolean equals(Object o) {
        return o instanceof DefaultDomainExpression;
    }

    public int hashCode() {
        return 1;
    }
}

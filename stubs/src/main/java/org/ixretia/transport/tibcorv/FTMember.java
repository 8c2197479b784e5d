// Stand-in for the host runtime's TIBCO Rendezvous API (org.ixretia.transport.tibcorv.FTMember):
// a listener's membership in a fault-tolerance group.
package org.ixretia.transport.tibcorv;

public interface FTMember {
    boolean isActive();
}

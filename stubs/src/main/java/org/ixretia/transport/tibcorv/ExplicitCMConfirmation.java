// Stand-in for the host runtime's TIBCO Rendezvous API
// (org.ixretia.transport.tibcorv.ExplicitCMConfirmation): handed to service code to confirm a
// certified message once it has been processed.
package org.ixretia.transport.tibcorv;

import com.tibco.tibrv.TibrvException;

public interface ExplicitCMConfirmation {
    boolean confirm() throws TibrvException;
}

// Stand-in for TIBCO Rendezvous (com.tibco.tibrv, not on Maven Central): an in-process message bus.
package com.tibco.tibrv;

public interface TibrvFtMemberCallback {
    /** action: 1 prepare to activate, 2 activate, 3 deactivate. */
    void onFtAction(TibrvFtMember member, String groupName, int action);
}

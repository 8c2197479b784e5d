// Stand-in for the host runtime's configuration view of a TIBCO Rendezvous fault-tolerance group
// (org.ixretia.transport.tibcorv.config.FTConfig).
package org.ixretia.transport.tibcorv.config;

public interface FTConfig {
    String getGroupName();

    Integer getWeight();

    Integer getActiveGoal();

    Float getHeartbeatInterval();

    Float getPreparationInterval();

    Float getActivationInterval();
}

// Stand-in for the host server runtime: configuration view of the security session manager
// (section "SessionManagerConfig"/"main"); times in seconds.
package com.garnetor.wasp.server.config;

public interface SessionManagerConfig {
    long getContextTTL();
    long getSweepInterval();
    String getDefaultIdentityName();
    String getDefaultIdentityPassword();
}

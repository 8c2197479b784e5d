// Stand-in for the host server runtime: configuration view of the HTTP digest provider
// (times in seconds).
package org.garnetor.wasp.security.http.digest;

public interface HttpDigestConfig {
    String getAlgorithm();
    String getQop();
    long getContextTTL();
    long getSweepInterval();
}

/*
 * A Pinger whose sink is a DynamicPingSink. That sink resolves a remote PingSink proxy from a WSDL
 * URL, and lookup and ping failures are logged and retried on the next period instead of reaching
 * the ping thread.
 */
package com.ixretia.wsm.host.ping;

import org.ixretia.logging.Category;
import org.ixretia.wasp.webservice.LookupException;
import org.ixretia.wasp.webservice.ServiceClient;

public class RobustWsPinger extends Pinger {

    private static final Category log = Category.getCategory(RobustWsPinger.class.getName());

    public RobustWsPinger(int pingPeriod, String[] serverUrls, String serverId) {
        super(pingPeriod, new DynamicPingSink(), serverUrls, serverId);
    }

    /**
     * The cast holds because the constructor always passes a DynamicPingSink.
     */
    public void setPingSinkInfo(String pingSinkWsdlUrl) {
        ((DynamicPingSink)pingSink).setPingSinkInfo(pingSinkWsdlUrl);
    }

    /**
     * Follows getCause to the innermost throwable: if A wraps B and B wraps C, C's message is
     * returned, which may be null.
     */
    private static String getRootCauseDescription(Exception e) {
        Throwable t = e;
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage();
    }

    /**
     * Ping sink that looks up the remote ping endpoint lazily and repeats
     * the lookup on the next ping after any failure.
     */
    public static class DynamicPingSink implements PingSink {

        /**
         * The URL stays null until setPingSinkInfo is called, and pingSink is the cached proxy.
         * Both are read and written only in synchronized methods.
         */
        String pingSinkWsdlUrl;
        PingSink pingSink;

        public synchronized void ping(String[] wsmHostUrls, String wsmHostId, boolean causesConfig) {
            // The proxy is looked up lazily on the first ping, and again on any ping after a
            // failure cleared it.
            if (pingSink == null) pingSink = lookupPingSink();
            if (pingSink != null) {
                try {
                    pingSink.ping(wsmHostUrls, wsmHostId, causesConfig);
                } catch (Exception e) {
                    log.warn("ping did not complete well, will try again later, " + getRootCauseDescription(e));
                    // Clearing the proxy forces a fresh lookup on the next ping instead of reusing
                    // a broken one.
                    pingSink = null;   //reset pingSink for next time
                }
            } else {
                log.warn("pingSink could not be looked up, will try again later");
            }
        }

        private PingSink lookupPingSink() {
            // With no URL set, or a failed lookup, null is returned and ping logs a warning
            // instead of pinging.
            if (pingSinkWsdlUrl != null) {
                ServiceClient pingClient = ServiceClient.create(pingSinkWsdlUrl);
                try {
                    return (PingSink) pingClient.createProxy(PingSink.class);
                } catch (LookupException e) {
                    log.warn("could not lookup ping endpoint, " + getRootCauseDescription(e));
                    return null;
                }
            }
            return null;
        }

        public synchronized void setPingSinkInfo(String pingSinkWsdlUrl) {
            this.pingSinkWsdlUrl = pingSinkWsdlUrl;
            // The cached proxy is cleared so the next ping binds to the new URL.
            pingSink = null;
        }
    }
}

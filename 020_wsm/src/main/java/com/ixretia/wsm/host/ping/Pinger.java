/*
 * A thread that calls a PingSink once every pingPeriod seconds with this host's URLs and id. The
 * flag passed is true while the host is not managed and false once it is managed, and the
 * shutting-down state ends the loop. State is read and written under the Pinger's monitor, so
 * other threads can switch it while it runs.
 */
package com.ixretia.wsm.host.ping;

import com.garnetor.debug.Category;

public class Pinger extends Thread {

    private static final Category log = Category.getCategory(Pinger.class.getName());

    public static final int STATE_NON_MANAGED = 1;

    public static final int STATE_MANAGED = 2;

    public static final int STATE_SHUTTING_DOWN = 3;

    /**
     * Starts as STATE_NON_MANAGED; a value matching no case makes the loop only sleep.
     */
    private int state;

    private final int pingPeriod;

    protected final PingSink pingSink;

    private final String[] serverUrls;

    private final String serverId;

    public Pinger(int pingPeriod, PingSink pingSink, String[] serverUrls, String serverId) {
        this.pingPeriod = pingPeriod;
        this.pingSink = pingSink;
        this.serverUrls = serverUrls;
        this.serverId = serverId;
        state = Pinger.STATE_NON_MANAGED;
    }

    public synchronized int getPingerState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
        if (state == Pinger.STATE_SHUTTING_DOWN) {
            // The interrupt cuts short a sleep already in progress. If it lands during a ping, the
            // flag stays set and the next sleep throws at once, so run returns in either case.
            interrupt();
        }
    }

    public void run() {
        while (true) {
            try {
                switch (getPingerState()) {
                    case Pinger.STATE_NON_MANAGED:
                        pingSink.ping(serverUrls, serverId, true);
                        break;
                    case Pinger.STATE_MANAGED:
                        pingSink.ping(serverUrls, serverId, false);
                        break;
                    case Pinger.STATE_SHUTTING_DOWN:
                        return;
                }
            } catch (Exception e) {
                // Any ping failure is logged and the loop goes on to the next period.
                log.warn("unexpected exception occured in the Ping thread, ignoring", e);
            }
            try {
                // The period is in seconds, so 60 gives a sleep of 60000 ms.
                sleep(pingPeriod * 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }


}

package com.ixretia.transport.tibcorv;

import org.ixretia.transport.tibcorv.config.FTConfig;

/**
 * Configuration of the TIBCO Rendezvous transport.
 */
public interface TibcoConfig {
    /** The first subject element of the server's subjects (default "wasp"). */
    String getSubjectPrefix();

    /** Bytes per chunk; unset or 0 sends each message whole. */
    Integer getChunkSize();

    /** Seconds to wait for a reply, a missing chunk or a confirmation (default 30). */
    Integer getReplyTimeout();

    /** The certified-messaging name; unset sends over plain RVD. */
    String getCmName();

    /** Whether received certified messages are confirmed only through ExplicitCMConfirmation. */
    boolean isExplicitConfirmation();

    /** The fault-tolerance group of the server's listener; unset: always active. */
    FTConfig getFaultTolerance();

    /** Messages sent before a pause; unset or 0: no throttling. */
    Integer getBatchSize();

    Integer getBatchPause();

    /** Where the fast producer reports its backlog (field "waiting"). */
    String getFastProducerSubject();
}

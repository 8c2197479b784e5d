package com.ixretia.wsm.host.structures;

/**
 * Exception signaling that statistics are disabled when their query is performed.
 *
 * @see com.ixretia.wsm.host.ManagementService#getProxyStatistics
 */
public class StatisticsNotEnabledException extends Exception {
    /**
     * Carries only a message; no underlying cause is attached.
     */
    public StatisticsNotEnabledException(String message) {
        super(message);
    }
}

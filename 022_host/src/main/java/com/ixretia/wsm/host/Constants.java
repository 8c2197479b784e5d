package com.ixretia.wsm.host;

/**
 * WSMonitor constants class.
 */
public class Constants {
    //---------------------------------------------------------------------
    // Common constants
    //---------------------------------------------------------------------

    /**
     * PROXY established context.
     * It is appended as prefix for direct proxy paths and as suffix directly under host context in relative proxy paths
     */
    public static final String PROXY_CONTEXT = "proxy";

    /**
     * Relative path of the Registry ping service.
     */
    public static final String REGISTRY_PING_SERVICE_PATH = "/uddi/governorBeat";

    //---------------------------------------------------------------------
    // Host Manager constants
    //---------------------------------------------------------------------

    /**
     * Relative path of the Host Manager endpoint.
     */
    public static final String MANAGEMENT_SERVICE_PATH = "/management/runtime";
}

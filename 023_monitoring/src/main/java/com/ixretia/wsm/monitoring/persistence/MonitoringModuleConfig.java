package com.ixretia.wsm.monitoring.persistence;

/**
 * Settings of the monitoring module. Values use boxed types, so any getter can return null and
 * callers must check before unboxing.
 */
public interface MonitoringModuleConfig {
    /**
     * @return maximum number of hours that a message can be present in the log.
     */
    Integer getExpirationHours();

    /**
     * Sets maximum number of hours that a message can be present in the log.
     */
    void setExpirationHours(Integer expirationHours);

    /**
     * @return true if https transport must be used for message monitoring
     */
    Boolean getHttpsMonitoringRequired();

    /**
     * Sets if https transport must be used for message monitoring
     */
    void setHttpsMonitoringRequired(Boolean requiredHttpsMonitoring);

    /**
     * @return security provider that should be used for message monitoring
     */
    String getMonitoringSecurityProvider();

    /**
     * Sets security provider that should be used for message monitoring
     */
    void setMonitoringSecurityProvider(String monitoringSecurityProvider);


    /**
     * @return true if authorization is required for accessing monitored data.
     */
    Boolean getAuthorizationRequired();

    /**
     * Sets if authorization is required for accessing monitored data
     */
    void setAuthorizationRequired(Boolean authorizationRequired);


    /**
     * Sets period of time for running login session sweep task.
     */
    void setLoginSessionSweepPeriod(Long sweepPeriod);


    /**
     * @return period of time for running login session sweep task.
     */
    Long getLoginSessionSweepPeriod();

    /**
     * Sets the time after which the login session expires.
     */
    void setLoginSessionTtl(Long timeToLed);

    /**
     * @return the time after which the login session expires.
     */
    Long getLoginSessionTtl();

    /**
     * Host URLs, policy manager and context are read-only here; no setters are declared for them.
     */
    WsmHostUrls getWsmHostUrls();

    PolicyManager getPolicyManager();

    String getWsmHostContext();
    
    public interface WsmHostUrls {
        /**
         * An array, so several host URLs can be listed.
         */
        String[] getUrl();
    }

    public interface PolicyManager {
        String getVersion();
        String getValidationEndpointUrl();
        /**
         * Policies wraps the Policy array, so a policy is reached as getPolicies().getPolicy()[i].
         */
        Policies getPolicies();

        public interface Policies {
            Policy[] getPolicy();

            public interface Policy {
                /**
                 * Each policy pairs a name with a URL.
                 */
                String getName();
                String getUrl();
            }
        }

    }
}

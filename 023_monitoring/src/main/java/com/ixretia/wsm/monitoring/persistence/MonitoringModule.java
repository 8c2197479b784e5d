/*
 * Loads the governor configuration into static settings and prepares the server-wide monitoring
 * pieces: stored-chunk expiration, login sessions, the login service and its transport security.
 * load must run before init, because load creates the expirator task and session manager that init
 * schedules on the shared timer. init then creates the monitoring tables, registers the two
 * violation listeners and publishes the login endpoint. destroy cancels the tasks and clears the
 * persistence manager. The static security flags and the session interceptor are also read by
 * setupMonitoringServiceSecurity, which other monitoring services call when they are published.
 */
package com.ixretia.wsm.monitoring.persistence;

import com.garnetor.debug.Category;
import com.ixretia.database.config.ConfigHelper;
import com.ixretia.database.config.ConfigurationException;
import com.ixretia.persistence.PersistenceException;
import com.ixretia.persistence.PersistenceManager;
import com.ixretia.wasp.monitoring.events.LogEventAuthFailed;
import com.ixretia.wsm.monitoring.AssertionFailedEvent;
import com.ixretia.wsm.monitoring.interceptor.CallContextSetup;
import com.ixretia.wsm.monitoring.persistence.apis.DbUpdater;
import com.ixretia.wsm.monitoring.persistence.structs.InvocationStat;
import com.ixretia.wsm.monitoring.persistence.structs.LogMessageData;
import com.ixretia.wsm.monitoring.persistence.structs.MessageStatistics;
import com.ixretia.wsm.monitoring.security.AuthorizationInterceptor;
import com.ixretia.wsm.monitoring.security.HttpsRedirectInterceptor;
import com.ixretia.wsm.monitoring.security.SessionAuthenticationService;
import com.ixretia.wsm.monitoring.security.SessionManager;
import com.ixretia.wsm.monitoring.security.SessionSecurityInterceptor;

import java.io.File;
import java.security.NoSuchProviderException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.garnetor.wasp.Context;
import org.garnetor.wasp.Module;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.WaspSecurity;
import org.ixretia.monitoring.Event;
import org.ixretia.monitoring.EventListener;
import org.ixretia.monitoring.EventManager;
import org.ixretia.wasp.Wasp;
import org.ixretia.wasp.webservice.PublishException;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Monitoring/logging module, sets up the monitoring database tables,
 * expiration of stored SOAP communication chunks and security
 * of monitoring services.
 */
public class MonitoringModule implements Module {
    private final static Category log = Category.getCategory(MonitoringModule.class.getName());

    /**
     * Configuration xml file name for WSGovernor configuration.
     */
    private static final String CONFIG_FILE = "governor.xml";
    /**
     * Subdirectory of Wasp home directory where from Wasp gets its configuration
     */
    private static final String CONFIG_SUBDIR = "conf";
    /**
     * Logged message when unable to load configuration
     */
    private static final String CONFIG_FAIL_MSG = "Cannot load governor configuration from ";


    /**
     * Database tables to be used by this module.
     */
    private static final Class[] TABLES = new Class[] {InvocationStat.class, LogMessageData.class, MessageStatistics.class};

    /**
     * Database expirator timer.
     */
    private DatabaseExpirator expiratorTask = null;

    /**
     * Module's base location. Used for loading sources.
     */
    private static File baseLocation = null;

    /**
     * Defines type of security to be required for administration services
     */
    public static String MONITORING_SERVICES_SECURITY_PROVIDER = "HttpBasic";  // can be "no" => in such case null will be used

    /**
     * Defines whether the monitoring services can be used only
     * over HTTPS.
     *
     * By default, HTTPS is required (value = true).
     */
    public static boolean MONITORING_SERVICES_REQUIRE_HTTPS = true;

    /**
     * Defines whether an authorization must be enforced
     * for management services.
     */
    public static boolean MONITORING_SERVICES_REQUIRE_AUTHORIZATION = true;

    /**
     * TTL of user session.
     */
    public static long LOGIN_SESSION_TTL = 30 * 60 * 1000L; // 30 min
    /**
     * Interval in milliseconds between session manager sweeps; init schedules the session manager
     * with this value as both delay and period.
     */
    public static long LOGIN_SESSION_SWEEP_PERIOD = 10 * 1000L; // 10 sec

    /**
     * Base of HTTPS url to which the unsecured request will be redirected.
     */
    private static String HTTPS_BASE_URL = null;

    /**
     * PolicyManager version.
     */
    public static String POLICY_MANAGER_VERSION = null;


    /**
     * PolicyManager validation endpoint url.
     */
    public static String POLICY_MANAGER_VALIDATION_ENDPOINT_URL = null;

    /**
     * PolicyManager policies.
     */
    public static MonitoringModuleConfig.PolicyManager.Policies.Policy[] POLICY_MANAGER_POLICIES = null;


    /**
     * Manager of user authorization sessions.
     */
    private static SessionManager sessionManager;

    /**
     * Session-based security interceptor (for use in custom
     * monitoring services without embedded authorization).
     */
    private static SessionSecurityInterceptor sessionSecurityInterceptor;

    /**
     * Global synchronization monitor for DB.
     */
    public static Object persManagerLock = new Object();

    /**
     * Persistence manager used to access database.
     */
    private static PersistenceManager persManager = null;

    /**
     * WS-Manager's policy violation listener.
     */
    PolicyViolationListener policyViolationListener = new PolicyViolationListener();

    /**
     * WS-Manager's security violation listener.
     */
    SecurityViolationListener securityViolationListener = new SecurityViolationListener();



    /**
     * Module configuration load method.
     */
    public void load(org.garnetor.config.Configurable config) throws org.garnetor.wasp.WaspInternalException {
        // Registers governor.xml first, so the "governor" lookup in the two-argument load can find
        // it.
        tailorConfigHelper();

        // Starts from the current static value, so a null config keeps any earlier base location.
        File baseLocation = MonitoringModule.baseLocation;

        if (config != null) {
            // The reference location plus "/web" is parsed as an endpoint URL, and only its path
            // part becomes the resources directory.
            String loc = config.getReferenceLocation()+ "/web";
            try {
                baseLocation = new File(new org.garnetor.transport.client.Endpoint(loc).getPath());
            } catch (java.net.MalformedURLException e) {
                // A reference location that cannot be parsed as a URL stops module loading.
                throw new org.garnetor.wasp.WaspInternalException(
                        "Unable to constrcut resources directory from " + loc, e);
            }
        }

        load(baseLocation,config);
    }


    /**
     * Module configuration load method.
     */
    public void load(File baseLocation, org.garnetor.config.Configurable config) throws org.garnetor.wasp.WaspInternalException {
        // Stored even when null; getBaseLocation returns whatever was set here.
        MonitoringModule.baseLocation = baseLocation;

        // Default retention used when the configuration gives no positive value.
        int expirationHours = 100;

        if (config != null) {
            // The passed config is only checked for null; every value below comes from the
            // "governor" configurable that tailorConfigHelper registered.
            MonitoringModuleConfig cfg = null;
            try {
                  cfg = (MonitoringModuleConfig)ConfigHelper.getConfigurable("governor").narrow(MonitoringModuleConfig.class);
            } catch (ConfigurationException e) {
                log.error("Unable to get configuration", e);
                throw new WaspInternalException(e);
            }
            Integer hours = cfg.getExpirationHours();
            // A missing, zero or negative setting keeps the 100-hour default.
            if (hours != null && hours.intValue()>0)
                expirationHours = hours.intValue();

            // Each security setting is replaced only when it is present, so an absent entry keeps
            // the field initializer's default.
            if (cfg.getHttpsMonitoringRequired() != null ) {
                MONITORING_SERVICES_REQUIRE_HTTPS = cfg.getHttpsMonitoringRequired().booleanValue();
            }

            if (cfg.getAuthorizationRequired() != null ) {
                MONITORING_SERVICES_REQUIRE_AUTHORIZATION = cfg.getAuthorizationRequired().booleanValue();
            }


            if ( cfg.getMonitoringSecurityProvider() != null ) {
                String val = cfg.getMonitoringSecurityProvider();
                // An empty value or "no" in any case disables provider setup, both for the login
                // endpoint in init and in setupMonitoringServiceSecurity.
                if ( val.length() == 0 || "no".equalsIgnoreCase(val) ) {
                    MONITORING_SERVICES_SECURITY_PROVIDER = null;
                } else {
                    MONITORING_SERVICES_SECURITY_PROVIDER = val;
                }
            }


            if (cfg.getWsmHostUrls() != null) {
                MonitoringModuleConfig.WsmHostUrls wsmHostUrls = cfg.getWsmHostUrls();
                if ( wsmHostUrls != null ) {
                    String[] urls = wsmHostUrls.getUrl();
                    if ( urls != null ) {
                        for (int i=0; i<urls.length; i++) {
                            String url = urls[i];
                            if ( url.toUpperCase().startsWith("HTTPS") ) {
                                int endIndex = url.indexOf(cfg.getWsmHostContext());
                                if ( endIndex > -1 ) {
                                    HTTPS_BASE_URL = url.substring(0, endIndex-1);
                                } else {
                                    // Without the context in the URL, the whole URL becomes the
                                    // redirect base.
                                    HTTPS_BASE_URL = url;
                                }
                                // Later HTTPS URLs are ignored. If no URL is HTTPS, HTTPS_BASE_URL
                                // keeps its earlier value, initially null.
                                break;
                            }
                        }
                    }
                }
            }

            if (cfg.getLoginSessionTtl() != null ) {
                long ttl = cfg.getLoginSessionTtl().longValue();
                // The configured value is in seconds with a floor of 5, then converted to
                // milliseconds. Example: 2 becomes 5 and then 5000.
                if ( ttl < 5)
                    ttl = 5;
                LOGIN_SESSION_TTL = ttl * 1000;
            }

            if (cfg.getLoginSessionSweepPeriod() != null ) {
                long sweepPeriod = cfg.getLoginSessionSweepPeriod().longValue();
                // The same 5-second floor and conversion apply to the sweep period.
                if ( sweepPeriod < 5)
                    sweepPeriod = 5;
                LOGIN_SESSION_SWEEP_PERIOD = sweepPeriod * 1000;
            }

            if ( cfg.getPolicyManager() != null ) {
                POLICY_MANAGER_VALIDATION_ENDPOINT_URL = cfg.getPolicyManager().getValidationEndpointUrl();
                POLICY_MANAGER_VERSION = cfg.getPolicyManager().getVersion();
                // When no version is configured, it is inferred from the endpoint URL: a URL
                // ending in "/enforcement" means "1.0", and any other URL means "2.x".
                if (POLICY_MANAGER_VERSION == null && POLICY_MANAGER_VALIDATION_ENDPOINT_URL != null ) {
                    if ( POLICY_MANAGER_VALIDATION_ENDPOINT_URL.endsWith("/enforcement")) {
                        POLICY_MANAGER_VERSION = "1.0";
                    } else {
                        POLICY_MANAGER_VERSION = "2.x";
                    }
                }
                // Policies are only logged here; they are left in the static field for other code
                // to read.
                MonitoringModuleConfig.PolicyManager.Policies polices = cfg.getPolicyManager().getPolicies();
                if ( polices != null ) {
                    POLICY_MANAGER_POLICIES = polices.getPolicy();
                    if ( POLICY_MANAGER_POLICIES == null ) {
                        log.debug("......cannot get Policies from config.......");
                    } else {
                        log.debug(".....pocet policies je "+ (POLICY_MANAGER_POLICIES.length+1));
                        for (int i=0;i<POLICY_MANAGER_POLICIES.length;i++) {
                            log.debug("..."+POLICY_MANAGER_POLICIES[i].getName());
                        }
                    }
                }
            }

        }

        // Only created here; init schedules it on the shared timer, so init fails if load did not
        // run first.
        this.expiratorTask = new DatabaseExpirator(this, expirationHours);

        try {
            // The session TTL is already in milliseconds at this point.
            sessionManager = new SessionManager(LOGIN_SESSION_TTL);
        } catch (Exception e) {
            throw new WaspInternalException("Unable to initialize session manager.", e);
        }

        // Shared by setupMonitoringServiceSecurity. Until load runs it is null, and HttpBasic
        // services then fall back to accepting providers on their context.
        sessionSecurityInterceptor = new SessionSecurityInterceptor(sessionManager);
    }


    /**
     * Module initialization routine.
     */
    public void init() throws org.garnetor.wasp.WaspInternalException {
        // ensure database tables existence
        PersistenceManager manager = PersistenceManager.getInstance();
        try {
            // Creates the monitoring tables for invocation statistics, logged message chunks and
            // message statistics. A failure is logged with its cause, but the thrown exception
            // carries only the message.
            manager.createTables(TABLES);
        } catch (PersistenceException e) {
            log.error("Unable to create monitoring tables.", e);
            throw new WaspInternalException("Unable to create monitoring tables!");
        };

        // Uses the same wasp-wide timer that getTimer returns.
        Timer timer = (Timer)Context.getInstance(Timer.class.getName());
        // 1800000 ms is 30 minutes: the first expiration sweep runs half an hour after init and
        // repeats every half hour.
        timer.schedule(expiratorTask, 1800000, 1800000);
        // Set only after the tables exist, so getPersistenceManager returns null before a
        // successful init.
        persManager = manager;

        // setup event listeners
        setupEventListeners();

        // session mngr sweeper
        getTimer().schedule(sessionManager, LOGIN_SESSION_SWEEP_PERIOD, LOGIN_SESSION_SWEEP_PERIOD);

        // Authentication service setup
        ServiceEndpoint loginEndpoint = ServiceEndpoint.create("/governor/management/login",
                        new SessionAuthenticationService(sessionManager, MONITORING_SERVICES_REQUIRE_AUTHORIZATION));

        // The login endpoint accepts only the configured provider. With the provider disabled, no
        // authentication provider is set on its context.
        if ( MONITORING_SERVICES_SECURITY_PROVIDER != null) {
            try {
                WaspSecurity.setAcceptingProviders(loginEndpoint.getContext(),
                        new String[] { MONITORING_SERVICES_SECURITY_PROVIDER } );
            } catch (Exception e) {
                throw new WaspInternalException("Unable to setup security for login service (path /governor/management/login)", e);
            }
        }

        if ( MONITORING_SERVICES_REQUIRE_HTTPS ) {
            // Inserted at index 0 so that the HTTPS redirect is placed before any other
            // interceptor on the login endpoint.
            loginEndpoint.getInterceptors().insert(0, new HttpsRedirectInterceptor(HTTPS_BASE_URL), 3);
        }

        try {
            // A publish failure aborts init after the listeners and timers are already in place.
            Registry.publish(loginEndpoint);
        } catch (PublishException e) {
            throw new WaspInternalException("Unable to publish login service (path /governor/management/login)", e);
        }
    }


    /**
     * Destruction routine.
     */
    public void destroy() {
        // Holds the same lock as getPersistenceManager, so readers see either the live manager or
        // null. Listeners are removed only while the expirator still exists, so a second destroy
        // does not remove them again.
        synchronized (MonitoringModule.persManagerLock) {
            if (expiratorTask != null) {
                expiratorTask.cancel();
                expiratorTask = null;
                destroyEventListeners();
            }
            persManager = null;
        }

        if ( sessionManager != null ) {
            // Stops the periodic session sweeps that init scheduled on the shared timer.
            sessionManager.cancel();
        }
    }

    /**
     * Returns monitoring and logging module's persistence manager.
     */
    public static PersistenceManager getPersistenceManager() {
        // Returns null before init completes and after destroy.
        synchronized (MonitoringModule.persManagerLock) {
            return persManager;
        }
    }

    /**
     * Set by load; null until load has run.
     */
    public static File getBaseLocation() {
        return baseLocation;
    }

    /**
     * Returns wasp-wide shared timer.
     * @return timer instance
     */
    public static Timer getTimer() {
        // Looked up on every call rather than cached.
        return (Timer)Context.getInstance(Timer.class.getName());
    }

    /**
     * Convenience method that calls the setupMonitoringServiceSecurity(proxyPath, se, true).
     */
    public static void setupMonitoringServiceSecurity(String proxyPath, ServiceEndpoint se) throws NoSuchProviderException {
        // Calling this form always sets up providers and authorization as well.
        setupMonitoringServiceSecurity(proxyPath, se, true);
    }

    /**
     * Sets up security for a monitoring web service.
     */
    public static void setupMonitoringServiceSecurity(final String proxyPath,
                                                      final ServiceEndpoint se,
                                                      boolean setupSecurityProviders) throws NoSuchProviderException {
        // Provider and authorization interceptors are added only when requested and a provider is
        // configured; the HTTPS redirect below is applied in every case.
        if (setupSecurityProviders && MONITORING_SERVICES_SECURITY_PROVIDER != null) {
            if (MONITORING_SERVICES_SECURITY_PROVIDER.equals("HttpBasic")
                    && sessionSecurityInterceptor != null) // default http auth security
            {
                // For HttpBasic, the session interceptor is appended at the end of the chain
                // instead of setting accepting providers on the context.
                se.getInterceptors().insert(Integer.MAX_VALUE, sessionSecurityInterceptor, 3);
            } else {
                // Any other provider name goes to WaspSecurity. An unknown name surfaces as
                // NoSuchProviderException.
                WaspSecurity.setAcceptingProviders(se.getContext(),
                      new String[] { MONITORING_SERVICES_SECURITY_PROVIDER} );
            }

            // setup authorization if required
            if ( MONITORING_SERVICES_REQUIRE_AUTHORIZATION ) {
                // add 'authorization' interceptor
                se.getInterceptors().insert(Integer.MAX_VALUE,
                      new AuthorizationInterceptor(proxyPath), 1);
            }
        }

        // HTTPS request redirection if required
        if ( MONITORING_SERVICES_REQUIRE_HTTPS ) {
            // Inserted at the front so the HTTPS redirect comes before the security interceptors
            // added above.
            se.getInterceptors().insert(0, new HttpsRedirectInterceptor(HTTPS_BASE_URL), 3);
        }
    }


    /**
     * Setup of even listeners
     */
    private void setupEventListeners() {
        // These two event ids are the only events the listeners receive. destroyEventListeners
        // must use the same ids and listener instances to remove them.
        EventManager.addListener("WSM0001", policyViolationListener);
        EventManager.addListener("WSP5001", securityViolationListener);
    }


    /**
     * Uninstalls event listeners.
     */
    private void destroyEventListeners() {
        EventManager.removeListener("WSM0001", policyViolationListener);
        EventManager.removeListener("WSP5001", securityViolationListener);
    }

    /**
     * Builds the configuration directory from the Wasp location, removing a "file:" prefix.
     * Example: "file:/opt/wasp" gives "/opt/wasp/conf" on a system whose separator is "/".
     */
    private void tailorConfigHelper() throws WaspInternalException {
        String separator = System.getProperty("file.separator");
        String waspLocation = Wasp.getWaspLocation();
        if (waspLocation.startsWith("file:")) {
            waspLocation = waspLocation.substring("file:".length());
        }
        String configDir = waspLocation + separator + CONFIG_SUBDIR;
        try {
            ConfigHelper.addConfig(configDir, CONFIG_FILE);
        } catch (ConfigurationException e) {
            log.error(CONFIG_FAIL_MSG, e);
            // Unlike the log entry, the thrown message includes the full path that could not be
            // loaded.
            throw new WaspInternalException(CONFIG_FAIL_MSG + configDir + separator +
                    CONFIG_FILE, e);
        }
        log.info("Governor configuration loaded from " + configDir + separator + CONFIG_FILE);
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //////////////// Policy violation listener ///////////////////////////////////////////

    /**
     * Policy violation (assertion failure) listener.
     * Passes policy violation events to the call context.
     */
    private class PolicyViolationListener implements EventListener {

        /**
         * Records the policy violation.
         */
        public void handle(Event event) {

            // Only assertion failures are recorded, and only when the current call has monitoring
            // listeners; other events are logged as errors.
            if (event instanceof AssertionFailedEvent) {
                if (CallContextSetup.getMonitoringListeners() != null) {
                    AssertionFailedEvent e = (AssertionFailedEvent)event;
                    // The assertion type becomes the violation type, and it is stored together
                    // with the client address and the message text.
                    CallContextSetup.setPolicyViolation(e.getAssertionType(), e.getClientAddress(), e.getMessageText());
                }
            } else {
                log.error("Unable to handle security violation: " + event);
            }
        }

        public void init(Object config) {
            // configuration is obtained from the global one
        }

        public void destroy() {
            // nothing
        }
    }




    //////////////////////////////////////////////////////////////////////////////////////
    //////////////// Security listener ///////////////////////////////////////////////////
    private class SecurityViolationListener implements EventListener {

        /**
         * Records the security violation.
         */
        public void handle(Event event) {

            if (event instanceof LogEventAuthFailed) {
                // Recorded only when the current call has monitoring listeners, the same condition
                // the policy listener uses.
                if (CallContextSetup.getMonitoringListeners() != null) {
                    LogEventAuthFailed e = (LogEventAuthFailed)event;
                    // The event's parameters are formatted positionally: {0} is the user, {1} the
                    // provider, {2} the client IP and {3} the service.
                    String detail = MessageFormat.format("Authentication failed: Client IP: {2}; User {0}; provider: {1}; Service: {3}", event.getMessageParameters());
                    // The provider name is used as the violation type, so authentication failures
                    // are recorded alongside policy violations.
                    CallContextSetup.setPolicyViolation(e.getProviderName(), e.getClientIP(), detail);
                }
            } else {
                log.error("Unable to handle security violation: " + event);
            }
        }

        public void init(Object config) {
            // configuration is obtained from the global one
        }

        public void destroy() {
            // nothing
        }
    }

    /**
     * Timer task that periodically deletes old chunks of messages
     * from database.
     */
    public static class DatabaseExpirator extends TimerTask {
        /**
         * Retention period in milliseconds, fixed when the task is built.
         */
        private long expirationSkew;

        private final MonitoringModule outer;

        /**
         * The outer module is stored, but run does not use it.
         */
        public DatabaseExpirator(MonitoringModule outer, int expirationHours) {
            this.outer = outer;
            // 60L forces long arithmetic, so large hour counts do not overflow int. Example: the
            // default 100 hours gives 360,000,000 ms.
            expirationSkew = expirationHours * 60L * 60 * 1000; // how many miliseconds to keep
        }

        public void run() {
            // Cutoff time: only chunks created before now minus the retention period are eligible.
            // Example: with 100 hours, anything older than 100 hours.
            long upperBoundary = System.currentTimeMillis() - expirationSkew;
            log.debug("Invoked in order to delete item older than " + upperBoundary);
            // DbUpdater performs the deletion with this cutoff; the second argument is passed as
            // null.
            DbUpdater.sweepData(upperBoundary, null);
        }
    }
}

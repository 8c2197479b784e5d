/*
 * Turns monitoring on and off for a service endpoint. Setup inserts two shared interceptors,
 * schedules periodic statistics listeners and publishes five companion endpoints under the
 * endpoint's own path, and unsetup undoes each of these steps. The monitoring level is kept as an
 * Integer in the endpoint's context data, written by setLevel and read back by getLevel. The
 * listeners object is parked in that same context data so that unsetup, a separate later call, can
 * find and destroy it. A Processing object that is not a ServiceEndpoint is ignored, and getLevel
 * returns 0 for it.
 */
package com.ixretia.wsm.monitoring;

import com.garnetor.debug.Category;
import com.ixretia.wsm.monitoring.interceptor.CallContextSetup;
import com.ixretia.wsm.monitoring.interceptor.PerformanceInterceptor;
import com.ixretia.wsm.monitoring.interceptor.RawDebugInterceptor;
import com.ixretia.wsm.monitoring.persistence.MonitoringModule;
import com.ixretia.wsm.monitoring.runtime.MonitoringListeners;
import com.ixretia.wsm.monitoring.services.FileGetService;
import com.ixretia.wsm.monitoring.services.MessagesService;
import com.ixretia.wsm.monitoring.services.RuntimeStatisticsService;
import com.ixretia.wsm.monitoring.services.SimpleStatisticsService;
import com.ixretia.wsm.monitoring.services.ValidationService;

import java.util.Map;

import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.webservice.Interceptors;
import org.ixretia.wasp.webservice.Processing;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

public class MonitoringSetup {
    private static final Category log = Category.getCategory(MonitoringSetup.class.getName());

    /**
     * Monitoring level (com.ixretia.wsm.monitoring.level) property name in
     * <code>ServiceEndpoint</code> context data map.
     */
    private static final String MONITORING_LEVEL = "com.ixretia.wsm.monitoring.level";

    /**
     * These two instances are shared by every endpoint passed to setup, and unsetup removes these
     * same objects, so the array must not be rebuilt between the two calls.
     */
    private static Interceptor[] INTERCEPTORS = {new PerformanceInterceptor(), new RawDebugInterceptor(),};

    /**
     * An utility function to set monitoring recording level programmatically.
     *
     * @param processing the <code>Processing</code> object to which
     *                   a monitoring is set.
     * @param level      value of monitoring level <code>int</code>.
     */
    public static void setLevel(Processing processing, int level) {
        // Only a ServiceEndpoint has context data to hold the level, so any other Processing is
        // silently left unchanged.
        if (processing instanceof ServiceEndpoint) {
            Map context = ((ServiceEndpoint) processing).getContext().getContextData();
            context.put(MONITORING_LEVEL, new Integer(level));
        }
    }

    /**
     * An utility function to test monitoring recording level.
     *
     * @param processing the <code>Processing</code> object to which
     *                   a monitoring recording level test is set.
     * @return monitoring level <code>int</code> value.
     */
    public static int getLevel(Processing processing) {
        // 0 is returned when the object is not a ServiceEndpoint, when no level was ever set, or
        // when the stored value is not an Integer.
        int retVal = 0;

        if (processing instanceof ServiceEndpoint) {
            Map context = ((ServiceEndpoint) processing).getContext().getContextData();
            Object val = context.get(MONITORING_LEVEL);
            if (val instanceof Integer) {
                retVal = ((Integer) val).intValue();
            }
        }

        return retVal;
    }

    /**
     * Adds all interceptors to the <code>Processing</code> object and
     * publishes all configured management pannels for the <code>Processing</code>'object.
     *
     * @param processing the <code>Processing</code> object to be setup
     */
    public static void setup(final Processing processing) {
        if (processing instanceof ServiceEndpoint) {
            // add interceptors
            Interceptors interceptors = processing.getInterceptors();
            // Each shared interceptor is inserted with identical arguments, so the relative order
            // of the two follows the array order.
            for (int i = 0; i < INTERCEPTORS.length; i++) {
                Interceptor interceptor = INTERCEPTORS[i];
                interceptors.insert(Integer.MAX_VALUE, interceptor, 3);
            }

            // publish management tools
            ServiceEndpoint proxy = (ServiceEndpoint) processing;
            final String path = proxy.getPath();
            final Map contextData = proxy.getContext().getContextData();

            // setup statistics measurements
            final MonitoringListeners monitoringListeners = MonitoringListeners.create(proxy);
            // The listeners run on the module's shared timer with 60000 as both the first delay
            // and the repeat period, and they stay scheduled until unsetup destroys them.
            MonitoringModule.getTimer().schedule(monitoringListeners, 60000, 60000);
            // Stored under the CallContextSetup key so that unsetup can later retrieve and destroy
            // this exact instance.
            contextData.put(CallContextSetup.ENDPOINTCONTEXT_RUNTIME_STAT, monitoringListeners);

            // The path is kept outside the try blocks so that each error message names the
            // endpoint that failed. Each endpoint is published in its own try block, so one
            // failure is logged and the remaining endpoints are still published.
            String toPublishPath = null;
            try {
                // add abilility to edit messages in storage
                toPublishPath = path + MESSAGES_SERVICE_SUFFIX;
                ServiceEndpoint seMessages = ServiceEndpoint.create(toPublishPath, new MessagesService(path));
                MonitoringModule.setupMonitoringServiceSecurity(path, seMessages);
                Registry.publish(seMessages);
            } catch (Exception e) {
                log.error("Unable to publish monitoring endpoint " + toPublishPath, e);
            }

            try {
                // publish static content of Web UI
                toPublishPath = path + WEB_SERVICE_SUFFIX;
                ServiceEndpoint seWeb = ServiceEndpoint.create(toPublishPath, new FileGetService(MonitoringModule.getBaseLocation(), path + WEB_SERVICE_SUFFIX_BASE));
                // Unlike the other companion endpoints, this one is passed an extra false argument
                // to the security setup.
                MonitoringModule.setupMonitoringServiceSecurity(path, seWeb, false);
                Registry.publish(seWeb);
            } catch (Exception e) {
                log.error("Unable to publish monitoring endpoint " + toPublishPath, e);
            }

            try {
                // publish information about running web service in form of xml
                toPublishPath = path + SIMPLESTAT_SERVICE_SUFFIX;
                ServiceEndpoint seStat = ServiceEndpoint.create(toPublishPath, new SimpleStatisticsService(path));
                MonitoringModule.setupMonitoringServiceSecurity(path, seStat);
                Registry.publish(seStat);
            } catch (Exception e) {
                log.error("Unable to publish monitoring endpoint " + toPublishPath, e);
            }

            try {
                // publish information about running web service runtime in form of xml
                toPublishPath = path + RUNTIMESTAT_SERVICE_SUFFIX;
                // Receives the same listeners instance that was scheduled above, rather than the
                // path that the other services get.
                ServiceEndpoint seRuntime = ServiceEndpoint.create(toPublishPath, new RuntimeStatisticsService(monitoringListeners));
                MonitoringModule.setupMonitoringServiceSecurity(path, seRuntime);
                Registry.publish(seRuntime);
            } catch (Exception e) {
                log.error("Unable to publish monitoring endpoint " + toPublishPath, e);
            }

            try {
                // publish validation tool
                toPublishPath = path + VALIDATION_SERVICE_SUFFIX;
                // The validation service is built from the endpoint path, like the messages and
                // simple statistics services.
                ServiceEndpoint seRuntime = ServiceEndpoint.create(toPublishPath, new ValidationService(path));
                MonitoringModule.setupMonitoringServiceSecurity(path, seRuntime);
                Registry.publish(seRuntime);
            } catch (Exception e) {
                log.error("Unable to publish validation endpoint " + toPublishPath, e);
            }
        }
    }

    /**
     * Removes all interceptors and management panels from the <code>Processing</code> object.
     *
     * @param processing the <code>Processing</code> object to be unsetup
     */
    public static void unsetup(final Processing processing) {
        if (processing instanceof ServiceEndpoint) {
            // remove interceptors
            Interceptors interceptors = processing.getInterceptors();
            // Removes the same shared instances that setup inserted.
            for (int i = 0; i < INTERCEPTORS.length; i++) {
                Interceptor interceptor = INTERCEPTORS[i];
                interceptors.remove(interceptor);
            }

            // unpublish management tools
            ServiceEndpoint proxy = (ServiceEndpoint) processing;
            final String path = proxy.getPath();
            final Map contextData = proxy.getContext().getContextData();

            // remove statistics measurements
            Object o = contextData.get(CallContextSetup.ENDPOINTCONTEXT_RUNTIME_STAT);
            // The listeners are destroyed before their key is removed, and nothing happens when
            // setup never stored them.
            if (o instanceof MonitoringListeners) {
                ((MonitoringListeners) o).destroy();
                contextData.remove(CallContextSetup.ENDPOINTCONTEXT_RUNTIME_STAT);
            }

            // Each path here must use the same suffix as in setup, or the published endpoint stays
            // registered. As in setup, every unpublish has its own try block, so one failure does
            // not stop the rest.
            String unpublishPath = null;
            try {
                // unpublish messages editor
                unpublishPath = path + MESSAGES_SERVICE_SUFFIX;
                Registry.unpublish(unpublishPath);
            } catch (Exception e) {
                log.warn("Unable to unpublish monitoring endpoint " + unpublishPath, e);
            }

            try {
                // unpublish web UI files
                unpublishPath = path + WEB_SERVICE_SUFFIX;
                Registry.unpublish(unpublishPath);
            } catch (Exception e) {
                // A failure for the web UI is logged only at debug level, while the other
                // unpublish failures are logged as warnings.
                log.debug("Unable to unpublish monitoring endpoint " + unpublishPath, e);
            }

            try {
                // unpublish statistics xml
                unpublishPath = path + SIMPLESTAT_SERVICE_SUFFIX;
                Registry.unpublish(unpublishPath);
            } catch (Exception e) {
                log.warn("Unable to unpublish monitoring endpoint " + unpublishPath, e);
            }

            try {
                // unpublish runtime statistics xml
                unpublishPath = path + RUNTIMESTAT_SERVICE_SUFFIX;
                Registry.unpublish(unpublishPath);
            } catch (Exception e) {
                log.warn("Unable to unpublish monitoring endpoint " + unpublishPath, e);
            }

            try {
                // unpublish validation tool
                unpublishPath = path + VALIDATION_SERVICE_SUFFIX;
                Registry.unpublish(unpublishPath);
            } catch (Exception e) {
                log.warn("Unable to unpublish monitoring endpoint " + unpublishPath, e);
            }
        }
    }

    private static final String MESSAGES_SERVICE_SUFFIX = "/messages";

    private static final String WEB_SERVICE_SUFFIX_BASE = "/web";

    private static final String WEB_SERVICE_SUFFIX = WEB_SERVICE_SUFFIX_BASE + "/*";

    private static final String SIMPLESTAT_SERVICE_SUFFIX = "/simpleStat";

    private static final String RUNTIMESTAT_SERVICE_SUFFIX = "/runtime";

    private static final String VALIDATION_SERVICE_SUFFIX = "/validate";

}

/*
 * Serves the admin service-management interface by reading and writing stored configuration
 * sections rather than querying running services. Service instances are "ServiceInstance" top
 * entries keyed by a name that DescriptorConverter encodes from context, target namespace and
 * name. Endpoints are bindings in a POST section and a GET section, and they are tied to an
 * instance when the binding's service class ref equals that same encoded name. Enable, disable and
 * polymorphism calls only change flags on the narrowed config views, and the runtime controls
 * always throw AdminServiceException. Class objects for the narrowed views are looked up once and
 * kept in two shared static fields.
 */
package com.ixretia.wasp.admin.utils;

import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.garnetor.wasp.server.config.ServiceInstanceConfig;
import com.ixretia.wasp.dd.DescriptorConverter;

import java.util.HashMap;

import org.garnetor.config.Configurable;
import org.garnetor.config.IConfigurator;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.ServiceAdministration;

/**
 * Every method works from the configurator passed in at construction, and no state is kept per
 * call. The only other mutable state is the pair of static Class caches near the end of the class.
 */
public class ConfigServiceAdministration implements ServiceAdministration {

    /**
     * Section name under which each service instance config is stored, keyed by the encoded
     * instance name.
     */
    private static final String SERVICE_INSTANCE = "ServiceInstance";
    /**
     * Section holding the ordinary (POST) endpoint bindings, keyed by endpoint path.
     */
    private static final String POST_SERVICE_ENDPOINT = "ServiceBinding";
    /**
     * Section holding GET endpoint bindings, which descriptors flag with transportMethod 4.
     */
    private static final String GET_SERVICE_ENDPOINT = "GetServiceBinding";
    /**
     * When true, both endpoint listings make a second pass over the GET section after the POST
     * section.
     */
    private static final boolean CHECK_GET_SERVICE_ENDPOINTS = true;

    /**
     * Source of every section read or written here; it is assigned only in the constructor and
     * never checked for null.
     */
    private IConfigurator configurator;

    public ConfigServiceAdministration(IConfigurator configurator) {
        this.configurator = configurator;
    }

    /**
     * Builds the key used both to look up an instance section and to match a binding's service
     * class ref. The endpoint listings rely on this encoding matching whatever the bindings store,
     * so any change here must keep those two uses in step.
     */
    private static String encodeServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) {
        return DescriptorConverter.encodeName(serviceInstance.context, serviceInstance.targetNamespace, serviceInstance.name);
    }

    /**
     * Every value is fixed except the Java and OS fields, which come from
     * org.ixretia.wasp.Version; the configurator is not consulted.
     */
    public org.ixretia.wasp.admin.Version getServerVersion() {
        return new org.ixretia.wasp.admin.Version("WASP", "Ixretia Server for Java", "SSJ-6.5.4-20060829-1824", "6.5.4",
                "6.5.4", org.ixretia.wasp.Version.javaVersion, org.ixretia.wasp.Version.osName,
                org.ixretia.wasp.Version.osVersion);
    }

    /**
     * Lists all instance sections as descriptors decoded from their stored names, passing 0 for
     * both numeric ServiceInstanceInfo arguments.
     */
    public org.ixretia.wasp.admin.ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        Configurable[] sis = configurator.getTopEntries(SERVICE_INSTANCE);
        // Sized for the worst case; entries that do not narrow to ServiceInstanceConfig are
        // skipped, so fewer slots may be filled.
        org.ixretia.wasp.admin.ServiceInstanceInfo[] toRet = new org.ixretia.wasp.admin.ServiceInstanceInfo[sis.length];
        int realCnt = 0;

        // One holder serves every entry: its fields are copied into a new ServiceInstance right
        // after each decode, before the next entry reuses it.
        com.ixretia.wasp.dd.DescriptorConverter.NameHolder holder = new com.ixretia.wasp.dd.DescriptorConverter.NameHolder();
        for (int i = 0; i < sis.length; i++) {
            // Loads the class on first use and keeps it in the static cache for later calls and
            // for other instances.
            ServiceInstanceConfig sc = (ServiceInstanceConfig) sis[i].narrow(serviceInstanceConfigClass == null ? (serviceInstanceConfigClass =
                    classForName("com.garnetor.wasp.server.config.ServiceInstanceConfig")) : serviceInstanceConfigClass);
            if (sc != null) {
                DescriptorConverter.decodeName(sc.getName(), holder);
                org.ixretia.wasp.admin.ServiceInstanceInfo sii = new org.ixretia.wasp.admin.ServiceInstanceInfo(
                        new org.ixretia.wasp.admin.ServiceInstance(holder.context, holder.targetNamespace, holder.name), 0, 0);
                toRet[realCnt] = sii;
                realCnt++;
            }
        }
        // Trims unused slots; with 5 entries of which 3 narrow, a 3-element array is returned. If
        // all narrow, the original array is returned as is.
        if (realCnt != toRet.length) {
            org.ixretia.wasp.admin.ServiceInstanceInfo[] newToRet = new org.ixretia.wasp.admin.ServiceInstanceInfo[realCnt];
            System.arraycopy(toRet, 0, newToRet, 0, realCnt);
            toRet = newToRet;
        }
        return toRet;
    }

    /**
     * Returns null for a missing instance instead of throwing, unlike getServiceEndpoint, which
     * throws for a missing binding.
     */
    public org.ixretia.wasp.admin.ServiceInstanceInfo getServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance)
            throws AdminServiceException {
        if (serviceInstance == null) {
            throw new AdminServiceException("Service instance descriptor can't be null!");
        }
        if (serviceInstance.name == null) {
            throw new AdminServiceException("Service instance name can't be null!");
        }
        // The narrow helper turns a missing section into null, so no null check is needed on the
        // configurable itself.
        ServiceInstanceConfig sc = (ServiceInstanceConfig) narrow(configurator.getConfigurable(SERVICE_INSTANCE,
                encodeServiceInstance(serviceInstance)), ServiceInstanceConfig.class);
        if (sc == null) {
            return null;
        }
        // The result wraps the caller's own descriptor object rather than one decoded from the
        // stored name.
        return new org.ixretia.wasp.admin.ServiceInstanceInfo(serviceInstance, 0, 0);
    }

    public int serviceInstanceStateControl(org.ixretia.wasp.admin.ServiceInstance serviceInstance, int controlOperation)
            throws AdminServiceException {
        throw new AdminServiceException("serviceInstanceStateControl method is unsupported");
    }

    /**
     * Does nothing when no section exists for the instance. Only the stored disabled flag changes;
     * no running service is touched here.
     */
    public void enableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        if (serviceInstance == null) {
            throw new AdminServiceException("Service instance descriptor can't be null!");
        }
        if (serviceInstance.name == null) {
            throw new AdminServiceException("Service instance name can't be null!");
        }
        ServiceInstanceConfig sc = (ServiceInstanceConfig) narrow(configurator.getConfigurable(SERVICE_INSTANCE,
                encodeServiceInstance(serviceInstance)), ServiceInstanceConfig.class);
        if (sc == null) {
            return;
        }
        sc.setDisabled(false);
    }

    /**
     * Mirror of enableServiceInstance: a missing section is ignored silently and only the stored
     * flag is set.
     */
    public void disableServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        if (serviceInstance == null) {
            throw new AdminServiceException("Service instance descriptor can't be null!");
        }
        if (serviceInstance.name == null) {
            throw new AdminServiceException("Service instance name can't be null!");
        }
        ServiceInstanceConfig sc = (ServiceInstanceConfig) narrow(configurator.getConfigurable(SERVICE_INSTANCE,
                encodeServiceInstance(serviceInstance)), ServiceInstanceConfig.class);
        if (sc == null) {
            return;
        }
        sc.setDisabled(true);
    }

    public void startServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        throw new AdminServiceException("startServiceInstance method is unsupported");
    }

    public void stopServiceInstance(org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {
        throw new AdminServiceException("stopServiceInstance method is unsupported");
    }

    /**
     * Collects every binding whose service class ref equals the instance's encoded name, with POST
     * matches first and GET matches after them.
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo[] getServiceInstanceEndpoints(
            org.ixretia.wasp.admin.ServiceInstance serviceInstance) throws AdminServiceException {

        if (serviceInstance == null) {
            throw new AdminServiceException("Service instance descriptor can't be null!");
        }
        if (serviceInstance.name == null) {
            throw new AdminServiceException("Service instance name can't be null!");
        }

        // Starts with room for 2 and doubles when full; 5 matches grow it 2 → 4 → 8, and the final
        // trim leaves 5.
        org.ixretia.wasp.admin.ServiceEndpointInfo[] toRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[2];
        Configurable[] ses = configurator.getTopEntries(POST_SERVICE_ENDPOINT);
        int realCnt = 0;
        // Encoded once here and compared against every binding in both passes.
        String encodedName = encodeServiceInstance(serviceInstance);
        for (int i = 0; i < ses.length; i++) {
            ServiceBindingConfig sbc = (ServiceBindingConfig) ses[i].narrow(serviceBindingConfigClass == null ? (serviceBindingConfigClass =
                    classForName("com.garnetor.wasp.server.config.ServiceBindingConfig")) : serviceBindingConfigClass);
            if (sbc == null) {
                continue;
            }
            if (sbc.getServiceClassRef().equals(encodedName)) {
                boolean debug;
                // A failure reading the debug flag is treated as false, so one bad binding does
                // not abort the whole listing.
                try {
                    debug = sbc.isDebug();
                } catch (Exception e) {
                    debug = false;
                }
                org.ixretia.wasp.admin.ServiceEndpointInfo sei = new org.ixretia.wasp.admin.ServiceEndpointInfo(
                        new org.ixretia.wasp.admin.ServiceEndpoint(sbc.getName(), serviceInstance), debug);
                if (realCnt == toRet.length) {
                    org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt *
                            2];
                    System.arraycopy(toRet, 0, newToRet, 0, realCnt);
                    toRet = newToRet;
                }
                toRet[realCnt] = sei;
                realCnt++;
            }
        }
        // The GET pass appends to the same array and counter, so growth and trimming cover both
        // passes together.
        if (CHECK_GET_SERVICE_ENDPOINTS) {
            ses = configurator.getTopEntries(GET_SERVICE_ENDPOINT);
            for (int i = 0; i < ses.length; i++) {
                ServiceBindingConfig sbc = (ServiceBindingConfig) ses[i].narrow(serviceBindingConfigClass == null ? (serviceBindingConfigClass =
                        classForName("com.garnetor.wasp.server.config.ServiceBindingConfig")) : serviceBindingConfigClass);
                if (sbc == null) {
                    continue;
                }
                if (sbc.getServiceClassRef().equals(encodedName)) {
                    boolean debug;
                    try {
                        debug = sbc.isDebug();
                    } catch (Exception e) {
                        debug = false;
                    }
                    // The descriptor is built first so its transport method can be set before it
                    // is wrapped.
                    org.ixretia.wasp.admin.ServiceEndpoint se = new org.ixretia.wasp.admin.ServiceEndpoint(sbc.getName(),
                            serviceInstance);
                    // transport method 4 marks GET endpoints
                    se.transportMethod = 4;
                    org.ixretia.wasp.admin.ServiceEndpointInfo sei = new org.ixretia.wasp.admin.ServiceEndpointInfo(se, debug);
                    if (realCnt == toRet.length) {
                        org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt *
                                2];
                        System.arraycopy(toRet, 0, newToRet, 0, realCnt);
                        toRet = newToRet;
                    }
                    toRet[realCnt] = sei;
                    realCnt++;
                }
            }
        }
        // Trims to the number found; with no matches the result is an empty array, never null.
        if (realCnt != toRet.length) {
            org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt];
            System.arraycopy(toRet, 0, newToRet, 0, realCnt);
            toRet = newToRet;
        }
        return toRet;
    }

    /**
     * Same two-pass scan as getServiceInstanceEndpoints, but it matches each binding against any
     * of the given instances in one lookup instead of rescanning per instance.
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo[] getServiceInstancesEndpoints(
            org.ixretia.wasp.admin.ServiceInstance[] serviceInstances) throws AdminServiceException {

        // An empty input returns at once without reading any section.
        if (serviceInstances.length == 0) return new org.ixretia.wasp.admin.ServiceEndpointInfo[0];

        // Maps encoded name to descriptor. Null entries and entries with null names are skipped
        // silently. Two descriptors that encode to the same key collapse into one, the later one
        // winning, so each binding is reported at most once.
        HashMap matching = new HashMap();
        for (int i = 0; i < serviceInstances.length; i++) {
            if ((serviceInstances[i] != null) && (serviceInstances[i].name != null))
                matching.put(encodeServiceInstance(serviceInstances[i]), serviceInstances[i]);
        }

        // Starts with room for 15 and doubles when full; 16 matches grow it to 30, and the final
        // trim leaves 16.
        org.ixretia.wasp.admin.ServiceEndpointInfo[] toRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[15];
        Configurable[] ses = configurator.getTopEntries(POST_SERVICE_ENDPOINT);
        int realCnt = 0;
        for (int i = 0; i < ses.length; i++) {
            ServiceBindingConfig sbc = (ServiceBindingConfig) ses[i].narrow(serviceBindingConfigClass == null ? (serviceBindingConfigClass =
                    classForName("com.garnetor.wasp.server.config.ServiceBindingConfig")) : serviceBindingConfigClass);
            if (sbc == null) {
                continue;
            }
            // The binding's service class ref is used directly as the map key; a binding that
            // matches none of the requested instances gives null and is skipped.
            org.ixretia.wasp.admin.ServiceInstance serviceInstance = (org.ixretia.wasp.admin.ServiceInstance) matching.get(sbc.getServiceClassRef());
            if (serviceInstance != null) {
                boolean debug;
                try {
                    debug = sbc.isDebug();
                } catch (Exception e) {
                    debug = false;
                }
                org.ixretia.wasp.admin.ServiceEndpointInfo sei = new org.ixretia.wasp.admin.ServiceEndpointInfo(
                        new org.ixretia.wasp.admin.ServiceEndpoint(sbc.getName(), serviceInstance), debug);
                if (realCnt == toRet.length) {
                    org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt *
                            2];
                    System.arraycopy(toRet, 0, newToRet, 0, realCnt);
                    toRet = newToRet;
                }
                toRet[realCnt] = sei;
                realCnt++;
            }
        }
        // GET bindings are appended after all POST matches, marked with transport method 4 the
        // same way as in the single-instance listing.
        if (CHECK_GET_SERVICE_ENDPOINTS) {
            ses = configurator.getTopEntries(GET_SERVICE_ENDPOINT);
            for (int i = 0; i < ses.length; i++) {
                ServiceBindingConfig sbc = (ServiceBindingConfig) ses[i].narrow(serviceBindingConfigClass == null ? (serviceBindingConfigClass =
                        classForName("com.garnetor.wasp.server.config.ServiceBindingConfig")) : serviceBindingConfigClass);
                if (sbc == null) {
                    continue;
                }
                org.ixretia.wasp.admin.ServiceInstance serviceInstance = (org.ixretia.wasp.admin.ServiceInstance) matching.get(sbc.getServiceClassRef());
                if (serviceInstance != null) {
                    boolean debug;
                    try {
                        debug = sbc.isDebug();
                    } catch (Exception e) {
                        debug = false;
                    }
                    org.ixretia.wasp.admin.ServiceEndpoint se = new org.ixretia.wasp.admin.ServiceEndpoint(sbc.getName(),
                            serviceInstance);
                    // transport method 4 marks GET endpoints
                    se.transportMethod = 4;
                    org.ixretia.wasp.admin.ServiceEndpointInfo sei = new org.ixretia.wasp.admin.ServiceEndpointInfo(se, debug);
                    if (realCnt == toRet.length) {
                        org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt *
                                2];
                        System.arraycopy(toRet, 0, newToRet, 0, realCnt);
                        toRet = newToRet;
                    }
                    toRet[realCnt] = sei;
                    realCnt++;
                }
            }
        }
        // Trims to the count found; when nothing matched, a zero-length array is returned.
        if (realCnt != toRet.length) {
            org.ixretia.wasp.admin.ServiceEndpointInfo[] newToRet = new org.ixretia.wasp.admin.ServiceEndpointInfo[realCnt];
            System.arraycopy(toRet, 0, newToRet, 0, realCnt);
            toRet = newToRet;
        }
        return toRet;
    }

    /**
     * Transport method 4 selects the GET section and any other value selects the POST section; the
     * path is the key in either. A missing binding throws here rather than returning null.
     */
    public org.ixretia.wasp.admin.ServiceEndpointInfo getServiceEndpoint(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint)
            throws AdminServiceException {
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Provided service endpoint descriptor is null.");
        }
        if (serviceEndpoint.path == null) {
            throw new AdminServiceException("Service endpoint path can't be null!");
        }
        ServiceBindingConfig sbc = null;
        switch (serviceEndpoint.transportMethod) {
            case 4:
                sbc = (ServiceBindingConfig) narrow(configurator.getConfigurable(GET_SERVICE_ENDPOINT, serviceEndpoint.path), ServiceBindingConfig.class);
                break;
            default:
                sbc = (ServiceBindingConfig) narrow(configurator.getConfigurable(POST_SERVICE_ENDPOINT, serviceEndpoint.path), ServiceBindingConfig.class);
                break;
        }
        if (sbc == null) {
            throw new AdminServiceException("Configuration of " + serviceEndpoint.path + " not found");
        }
        // As in the listings, a failure reading the debug flag counts as false instead of failing
        // the call.
        boolean debug;
        try {
            debug = sbc.isDebug();
        } catch (Exception e) {
            debug = false;
        }

        // The result wraps the caller's descriptor unchanged; only the debug flag comes from
        // configuration.
        org.ixretia.wasp.admin.ServiceEndpointInfo sei = new org.ixretia.wasp.admin.ServiceEndpointInfo(serviceEndpoint, debug);
        return sei;
    }

    public org.ixretia.wasp.admin.InterceptorInfo[] interceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint,
            int controlOperation, org.ixretia.wasp.admin.InterceptorInfo interceptorInfo) throws AdminServiceException {
        throw new AdminServiceException("interceptorControl method is unsupported");
    }

    public int messageSizeInterceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation,
            int maxMessageLength) throws AdminServiceException {
        throw new AdminServiceException("messageSizeInterceptorControl method is unsupported");
    }

    public org.ixretia.wasp.admin.IpFilterInfo ipFilterInterceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint,
            int controlOperation, boolean allowedByDefault, org.ixretia.wasp.admin.IpFilterRule[] ipFilterRules)
            throws AdminServiceException {
        throw new AdminServiceException("ipFilterInterceptorControl method is unsupported");
    }

    public org.ixretia.wasp.admin.Package getPackage(org.ixretia.wasp.admin.ServiceInstance serviceInstance)
            throws AdminServiceException {
        throw new AdminServiceException("getPackage method is unsupported");
    }

    /**
     * Finds the binding the same way as getServiceEndpoint, then applies the control operation and
     * returns the flag as it stands afterwards.
     */
    public boolean polymorphismControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint, int controlOperation)
            throws AdminServiceException {
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }
        if (serviceEndpoint.path == null) {
            throw new AdminServiceException("Service endpoint path can't be null!");
        }
        ServiceBindingConfig sbc = null;
        switch (serviceEndpoint.transportMethod) {
            case 4:
                sbc = (ServiceBindingConfig) narrow(configurator.getConfigurable(GET_SERVICE_ENDPOINT, serviceEndpoint.path), ServiceBindingConfig.class);
                break;
            default:
                sbc = (ServiceBindingConfig) narrow(configurator.getConfigurable(POST_SERVICE_ENDPOINT, serviceEndpoint.path), ServiceBindingConfig.class);
                break;
        }
        if (sbc == null) {
            throw new AdminServiceException("Configuration of " + serviceEndpoint.path + " not found");
        }

        // Operation 32 only reads, 2 enables and 4 disables. Any other value throws before the
        // binding is changed, so an invalid call leaves the flag as it was.
        switch (controlOperation) {
            case 32:
                break;
            case 2:
                sbc.setPolymorphismEnabled(true);
                break;
            case 4:
                sbc.setPolymorphismEnabled(false);
                break;
            default:
                throw new AdminServiceException("Unsupported control operation");
        }

        // Read back after the write so the return value reflects the stored state; an unset flag
        // (null) is reported as false.
        Boolean retVal = sbc.isPolymorphismEnabled();
        if (retVal == null) {
            return false;
        } else {
            return retVal.booleanValue();
        }
    }

    public String[] getEndpointOperations(String endpointPath) throws AdminServiceException {
        throw new AdminServiceException("getEndpointOperations method is unsupported");
    }

    /**
     * Filled on the first call that needs ServiceInstanceConfig and reused afterwards. Because it
     * is static and unsynchronized, two threads may both load it, and each gets the same Class
     * object.
     */
    static Class serviceInstanceConfigClass;

    /**
     * Same lazy cache for ServiceBindingConfig, shared by both endpoint listing methods.
     */
    static Class serviceBindingConfigClass;

    /** The section seen through the view, or null when there is no section. */
    private static Object narrow(Configurable c, Class view) {
        return c == null ? null : c.narrow(view);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError, an unchecked error, so the lazy
     * lookups inside the narrow expressions need no throws clause or try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

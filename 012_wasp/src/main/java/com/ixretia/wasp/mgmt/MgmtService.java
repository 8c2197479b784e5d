/*
 * Shared base for the management helpers, bridging admin-side records (ServiceInstance,
 * ServiceEndpoint) and the runtime objects listed by Registry. Three repositories are fetched from
 * Context once, when the class is initialized, and shared by all subclasses. Runtime lookups scan
 * every registered endpoint and match by encoded instance name or by path, while the ToInfo
 * methods turn runtime objects back into admin info records. Class objects needed for narrowing
 * and type checks are resolved by name through classForName and cached in static fields on first
 * use.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.interceptor.InterceptorRepository;
import com.garnetor.wasp.server.config.GetServiceBindingConfig;
import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.ixretia.wasp.dd.DescriptorConverter;

import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.PackageException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.dd.DeploymentDescriptor;
import org.ixretia.wasp.webservice.Interceptors;
import org.ixretia.wasp.webservice.Registry;

/**
 * Generic management service methods.
 */
public abstract class MgmtService {

    /**
     * Used to warn when a runtime lookup finds no match.
     */
    private final static Category cat = Category.getCategory(
            "com.ixretia.wasp.admin.MgmtService");

    /**
     * Looked up once when the class initializes; the cast fails at that moment if Context returns
     * an object of another type.
     */
    protected static Configurator configurator = (Configurator) Context.getInstance("org.garnetor.config.Configurator");

    protected static InterceptorRepository interceptorRepository = (InterceptorRepository) Context.getInstance("com.garnetor.wasp.interceptor.InterceptorRepository");

    protected static PackageRepository packageRepository = (PackageRepository) Context.getInstance("org.ixretia.wasp.admin.PackageRepository");

    /**
     * Returns the configuration stored under the "ServiceBinding" group for the endpoint path,
     * narrowed to ServiceBindingConfig, or null when none exists; a null path is rejected with
     * AdminServiceException before any lookup.
     */
    protected ServiceBindingConfig getPostServiceEndpointConfig(ServiceEndpoint endpoint) throws AdminServiceException {
        if (endpoint.path == null) {
            throw new AdminServiceException("Service endpoint descriptor name can't be null!");
        }
        Configurable c = configurator.getConfigurable("ServiceBinding", endpoint.path);
        // The narrow target class is resolved once and kept in serviceBindingConfigClass.
        return c != null ? (ServiceBindingConfig) c.narrow(serviceBindingConfigClass == null ? (serviceBindingConfigClass = classForName("com.garnetor.wasp.server.config.ServiceBindingConfig")) : serviceBindingConfigClass) : null;
    }

    /**
     * Same steps as getPostServiceEndpointConfig, but reads the "GetServiceBinding" group and
     * narrows to GetServiceBindingConfig.
     */
    protected GetServiceBindingConfig getGetServiceEndpointConfig(ServiceEndpoint endpoint) throws AdminServiceException {
        if (endpoint.path == null) {
            throw new AdminServiceException("Service endpoint descriptor name can't be null!");
        }
        Configurable c = configurator.getConfigurable("GetServiceBinding", endpoint.path);
        return c != null ? (GetServiceBindingConfig) c.narrow(getServiceBindingConfigClass == null ? (getServiceBindingConfigClass = classForName("com.garnetor.wasp.server.config.GetServiceBindingConfig")) : getServiceBindingConfigClass) : null;
    }

    /**
     * Resolves the name through the interceptor repository and reports whether that interceptor,
     * compared by equals, is installed on the endpoint; an unknown name or an endpoint without
     * interceptors gives false, and a null name an IllegalArgumentException.
     */
    public boolean detectInterceptor(org.ixretia.wasp.webservice.ServiceEndpoint endpoint, String interceptorName) {
        if (interceptorName == null) {
            throw new IllegalArgumentException("Interceptor can not be null.");
        }
        Interceptor inter = interceptorRepository.getInterceptor(interceptorName);
        if (inter == null) {
            return false;
        }
        Interceptors interceptors = endpoint.getInterceptors();
        if (interceptors == null) {
            return false;
        }
        for (int n = 0; n < interceptors.size(); n++) {
            if (inter.equals(interceptors.get(n))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each installed interceptor with the given one using the installed object's equals,
     * so no repository lookup is involved.
     */
    public boolean detectInterceptor(org.ixretia.wasp.webservice.ServiceEndpoint endpoint, Interceptor interceptor) {
        Interceptors interceptors = endpoint.getInterceptors();
        if (interceptors == null) {
            return false;
        }
        for (int n = 0; n < interceptors.size(); n++) {
            if (interceptors.get(n).equals(interceptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks a single slot: true only when the interceptor at position has exactly
     * interceptorClass, so subclasses do not match, unlike detectDebug. Example: with two
     * interceptors installed, position 2 returns false because size 2 <= 2.
     */
    public boolean detectInterceptor(org.ixretia.wasp.webservice.ServiceEndpoint endpoint, Class interceptorClass, int position) {
        Interceptors interceptors = endpoint.getInterceptors();
        if (interceptors == null || interceptors.size() <= position) {
            return false;
        }
        Interceptor inter = interceptors.get(position);
        if (inter == null) {
            return false;
        }
        if (inter.getClass().equals(interceptorClass)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the encoded string from context, namespace and name that compareInstances matches
     * against a runtime instance's toString().
     */
    public String getServiceInstanceName(ServiceInstance serviceInstance) {
        return DescriptorConverter.encodeName(serviceInstance.context, serviceInstance.targetNamespace, serviceInstance.name);
    }

    /**
     * Loads the package's deployment descriptor and looks the service up by its plain name only,
     * ignoring context and namespace; a missing descriptor, a null or empty map, or any
     * PackageException all yield false.
     */
    public boolean detectServiceWithinPackage(PackageInfo packageInfo, ServiceInstance serviceInstance) {
        try {
            DeploymentDescriptor smartBean = packageRepository.getPackageDDAsObject(packageInfo.pckg);
            if (smartBean == null) {
                return false;
            }
            Map services = smartBean.getServiceInstances();
            if (services == null) {
                return false;
            }
            if (services.size() <= 0) {
                return false;
            }
            Object service = services.get(serviceInstance.name);
            if (service == null) {
                return false;
            }
            return true;
        } catch (PackageException ex) {
            return false;
        }
    }

    /**
     * Rebuilds the admin identity by decoding the runtime instance's toString() into context, name
     * and namespace, the reverse of encodeName; null input gives null.
     */
    public ServiceInstanceInfo serviceInstanceToInfo(org.ixretia.wasp.webservice.ServiceInstance instanceRT) {
        if (instanceRT == null) {
            return null;
        }
        ServiceInstanceInfo ret = new ServiceInstanceInfo();
        // decode the name of service instance
        DescriptorConverter.NameHolder nh = new DescriptorConverter.NameHolder();
        DescriptorConverter.decodeName(instanceRT.toString(), nh);
        ret.serviceInstance = new ServiceInstance();
        ret.serviceInstance.context = nh.context;
        ret.serviceInstance.name = nh.name;
        ret.serviceInstance.targetNamespace = nh.targetNamespace;
        // Request counts are not gathered here and always start at 0.
        ret.requests = 0;
        // the runtime state is passed on unchanged
        ret.state = instanceRT.getState();
        return ret;
    }

    public ServiceEndpointInfo serviceEndpointToInfo(
            org.ixretia.wasp.webservice.ServiceEndpoint endpoint) {
        ServiceEndpointInfo ret = new ServiceEndpointInfo();
        // Debug status is derived from the installed interceptors, not from stored configuration.
        ret.debug = detectDebug(endpoint);
        ServiceInstance si = null;
        if (endpoint.getServiceInstance() != null) {
            // serviceInstanceToInfo returns null only for null input, which the check above
            // excludes.
            si = serviceInstanceToInfo(endpoint.getServiceInstance()).serviceInstance;
        }
        ret.serviceEndpoint = new ServiceEndpoint(endpoint.getPath(), si);
        // map the runtime service type to the admin transport method
        if (endpoint.getServiceType() == 1) {
            // Service types 0 and 1 both map to 2, and type 2 maps to 4; any other type leaves the
            // value that the ServiceEndpoint constructor set.
            ret.serviceEndpoint.transportMethod = 2;
        } else if (endpoint.getServiceType() == 0) {
            ret.serviceEndpoint.transportMethod = 2;
        } else if (endpoint.getServiceType() == 2) {
            ret.serviceEndpoint.transportMethod = 4;
        }
        return ret;
    }

    /**
     * Asks, if endpoint is in debug mode for this endpoint.
     *
     * @param endpoint endpoint
     * @return true if a debug interceptor is present on the endpoint
     */
    private boolean detectDebug(org.ixretia.wasp.webservice.ServiceEndpoint endpoint) {
        Interceptors interceptors = endpoint.getInterceptors();
        if (interceptors == null) {
            return false;
        }
        for (int i = 0; i < interceptors.size(); i++) {
            Interceptor interceptor = interceptors.get(i);
            if (interceptor == null) {
                continue;
            }
            // isAssignableFrom also counts subclasses of the debug interceptor; the class is
            // resolved once and cached in debugInterceptorClass.
            if ((debugInterceptorClass == null ? (debugInterceptorClass = classForName("com.garnetor.wasp.interceptor.DebugInterceptor")) : debugInterceptorClass).
                    isAssignableFrom(interceptor.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every registered endpoint and returns the first runtime instance that matches the
     * admin record; it logs a warning and returns null when none matches.
     */
    public org.ixretia.wasp.webservice.ServiceInstance getRTServiceInstance(ServiceInstance serviceInstance) {
        org.ixretia.wasp.webservice.ServiceEndpoint[] endpoints = Registry.getServiceEndpoints();
        for (int i = 0; i < endpoints.length; i++) {
            org.ixretia.wasp.webservice.ServiceEndpoint serviceEndpoint = endpoints[i];
            org.ixretia.wasp.webservice.ServiceInstance serviceInstanceRT = serviceEndpoint.getServiceInstance();
            if (serviceInstanceRT != null) {
                if (compareInstances(serviceInstance, serviceInstanceRT)) {
                    return serviceInstanceRT;
                }
            }
        }
        cat.warn(serviceInstance + " not found in runtime.");
        return null;
    }

    /**
     * Two instances match when the runtime toString() equals the name encoded from the admin
     * instance's context, namespace and name; exactly one null side gives false.
     */
    public boolean compareInstances(ServiceInstance serviceInstance, org.ixretia.wasp.webservice.ServiceInstance serviceInstanceRT) {
        if (serviceInstance == null && serviceInstanceRT != null) {
            return false;
        }
        if (serviceInstance != null && serviceInstanceRT == null) {
            return false;
        }
        String nameDD = DescriptorConverter.encodeName(serviceInstance.context,
                serviceInstance.targetNamespace, serviceInstance.name);
        if (serviceInstanceRT.toString().equals(nameDD)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Endpoints match by path string equality alone; a null argument or a null admin path gives
     * false.
     */
    public boolean compareEndpoints(ServiceEndpoint serviceEndpoint, org.ixretia.wasp.webservice.ServiceEndpoint serviceEndpointRT) {
        if (serviceEndpoint == null || serviceEndpointRT == null) {
            return false;
        }
        if (serviceEndpoint.path == null) {
            return false;
        }
        if (serviceEndpoint.path.equals(
                serviceEndpointRT.getPath())) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Linear scan for the first registered endpoint with the same path; it logs a warning and
     * returns null if there is none.
     */
    public org.ixretia.wasp.webservice.ServiceEndpoint getRTServiceEndpoint(ServiceEndpoint serviceEndpoint) {
        org.ixretia.wasp.webservice.ServiceEndpoint[] endpoints = Registry.getServiceEndpoints();
        for (int i = 0; i < endpoints.length; i++) {
            org.ixretia.wasp.webservice.ServiceEndpoint serviceEndpointRT = endpoints[i];
            if (compareEndpoints(serviceEndpoint, serviceEndpointRT)) {
                return serviceEndpointRT;
            }
        }
        cat.warn(serviceEndpoint + " not found in runtime.");
        return null;
    }

    /**
     * Used by both classes for lazy Class lookups; a missing class becomes NoClassDefFoundError,
     * which is an Error and so is not caught by handlers for Exception types.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Caches start null and are filled on first use by the conditional expressions above.
     */
    static Class serviceBindingConfigClass;

    static Class getServiceBindingConfigClass;

    static Class debugInterceptorClass;
}

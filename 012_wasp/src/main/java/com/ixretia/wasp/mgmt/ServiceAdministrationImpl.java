package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.server.config.ServiceInstanceConfig;
import com.ixretia.wasp.admin.utils.WsdlHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.garnetor.config.Configurable;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.mgmt.ServiceAdministration;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;

/**
 * Core service administration implementation.
 * <p/>
 * Usage of this service restricted to the administrator.
 * <p/>
 *
 * @see org.ixretia.wasp.mgmt.ServiceAdministration
 */

public class ServiceAdministrationImpl extends MgmtService implements ServiceAdministration
{
    // Fields

    Category cat = Category.getCategory(ServiceAdministrationImpl.class.getName());

    /**
     * Created lazily by getInstance and shared by every caller, ServiceMonitoringImpl included.
     */
    private static ServiceAdministrationImpl instance;
    /**
     * Used as the limit for every waitForState call in this class; 0x7d0 is 2000. It is not final,
     * so all state changes share whatever value it holds.
     */
    private static long SERVICE_STATE_TIMEOUT = 0x7d0L;

    // Constructors

    /**
     * Singleton.
     */
    public static ServiceAdministrationImpl getInstance()
    {
        // The class lock is taken on every call, so two threads calling at first use cannot each
        // create an instance.
        synchronized (ServiceAdministrationImpl.class)
        {
            if (instance == null)
                instance = new ServiceAdministrationImpl();

            return instance;
        }
    }

    private ServiceAdministrationImpl()
    {
    }

    // Operations

    /**
     * Returns server version information.
     */
    public Version getServerVersion()
    {
        // The product fields are fixed literals; only the Java and OS fields come from the running
        // platform.
        return new Version(
                           "WASP",
                           "Ixretia Server for Java",
                           "SSJ-6.5.4-20060829-1824",
                           "6.5.4",
                           "6.5.4",
                           org.ixretia.wasp.Version.javaVersion,
                           org.ixretia.wasp.Version.osName,
                           org.ixretia.wasp.Version.osVersion
                           );
    } // getServerVersion

    /**
     * Returns currently deployed service instances
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of general admin
     *         operation failure
     */
    public ServiceInstanceInfo[] getServiceInstances()
        throws AdminServiceException
    {
        final ServiceEndpoint[] serviceEndpoints = Registry.getServiceEndpoints();

        // A null answer from the registry gives an empty array, never null.
        if (serviceEndpoints == null)
            return new ServiceInstanceInfo[0];

        // Several endpoints can share one service instance. contains() relies on equals(), so each
        // instance is listed once, in the order its first endpoint appears.
        final Collection ret = new Vector();

        for (int i = 0; i < serviceEndpoints.length; i++)
        {
            final ServiceEndpoint serviceEndpoint = serviceEndpoints[i];
            final ServiceInstanceInfo instance = serviceInstanceToInfo(serviceEndpoint.getServiceInstance());

            if (!ret.contains(instance))
                ret.add(instance);
        }
        
        return (ServiceInstanceInfo[])ret.toArray(new ServiceInstanceInfo[0]);
    } // getServiceInstances

    /**
     * Returns specific service instance informastion.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of general admin
     *         operation failure
     */
    public ServiceInstanceInfo getServiceInstance(final ServiceInstance serviceInstance)
            throws AdminServiceException
    {
        cat.debug("Entering getServiceInstance... ");

        final ServiceEndpoint[] serviceEndpoints = Registry.getServiceEndpoints();

        // The first endpoint whose runtime instance matches wins. Endpoints without a runtime
        // instance are skipped.
        for (int i = 0; i < serviceEndpoints.length; i++)
        {
            final ServiceEndpoint serviceEndpoint = serviceEndpoints[i];
            final org.ixretia.wasp.webservice.ServiceInstance serviceInstanceRT
                = serviceEndpoint.getServiceInstance();
                
            if ((serviceInstanceRT != null) && compareInstances(serviceInstance, serviceInstanceRT))
            {
                return serviceInstanceToInfo(serviceInstanceRT);
            }
        }
        cat.warn(serviceInstance + " not found in runtime.");
        // An instance that is not deployed gives null, not an exception, so callers must check for
        // it.
        return null;
    }

    /**
     * Service instance control.
     *
     * @param  serviceInstance
     *           descriptor identifing service instance.
     * @param  controlOperation
     *           requested service instance control operation:
     *           one of {START|STOP|ENABLE|DISABLE|GET_STATUS}
     * @return int value of service instance status in case
     *           @controlOperation==GET_STATUS, otherwise -1
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public int serviceInstanceStateControl(ServiceInstance serviceInstance, int controlOperation)
            throws AdminServiceException
    {
        org.ixretia.wasp.webservice.ServiceInstance rtServiceInstance
            = getRTServiceInstance(serviceInstance);

        if (serviceInstance == null)
            throw new AdminServiceException("Service instance can't be null!");

        // The codes are single bit values (2, 4, 8, 16, 32). Only one may be passed; a combined
        // value falls to default and is rejected.
        switch (controlOperation)
        {
            case 2: // enable
                enableServiceInstance(serviceInstance);
                break;
            case 4: // disable
                disableServiceInstance(serviceInstance);
                break;
            case 8: // start
                // Start does the same work as enable.
                startServiceInstance(serviceInstance);
                break;
            case 16: // stop
                stopServiceInstance(serviceInstance);
                break;
            case 32: // status
                // Only the status query returns a state; every other operation returns -1.
                if (rtServiceInstance == null)
                    throw new AdminServiceException(serviceInstance +
                                                    " not found in runtime");
                return rtServiceInstance.getState();
            default:
                throw new AdminServiceException("Unknown control operation.");
        }

        return -1;
    } // serviceInstanceStateControl

    /**
     *  Administers enablement of given @serviceInstance
     *  at runtime.
     *  Persists new service state to the configuration file.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public void enableServiceInstance(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering enableServiceInstance...");

        org.ixretia.wasp.webservice.ServiceInstance serviceRTInstance
            = getRTServiceInstance(serviceInstance);

        if (serviceRTInstance == null)
            throw new AdminServiceException(serviceInstance +
                                            " not found in runtime");

        try
        {
            // The order matters. The new state is persisted only after the runtime has reached it,
            // so if enable or waitForState throws, the configuration is left as it was. Every
            // exception is rethrown as AdminServiceException.
            serviceRTInstance.enable();
            serviceRTInstance.waitForState(12, SERVICE_STATE_TIMEOUT);
            this.persistentServiceInstanceState(serviceRTInstance, false);
        }
        catch (Exception e)
        {
            throw new AdminServiceException("Unable to enable service instance " + serviceRTInstance, e);
        }

    } // enableServiceInstance

    /**
     *  Administers starting of given @serviceInstance
     *  at runtime.
     *  Persists new service state to the configuration file.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public void startServiceInstance(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering startServiceInstance...");

        // start is like an alias to enableServiceInstance()
        enableServiceInstance(serviceInstance);
    }

    /**
     * Administers disabling of given @serviceInstance
     * at runtime.
     * Persists new service state to the configuration file.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public void disableServiceInstance(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering disableServiceInstance...");
        
        org.ixretia.wasp.webservice.ServiceInstance serviceRTInstance
            = getRTServiceInstance(serviceInstance);

        if (serviceRTInstance == null)
            throw new AdminServiceException(serviceInstance +
                                            " not found in runtime");
        try
        {
            // Same order as enable: change the runtime, wait, then persist disabled=true.
            serviceRTInstance.disable();
            serviceRTInstance.waitForState(1, SERVICE_STATE_TIMEOUT);
            this.persistentServiceInstanceState(serviceRTInstance, true);
        }
        catch (Exception e)
        {
            throw new AdminServiceException("Unable to enable service instance " + serviceRTInstance, e);
        }
    } // disableServiceInstance


    /** Set service instance state to persistent configuration.*/
    private void persistentServiceInstanceState(org.ixretia.wasp.webservice.ServiceInstance serviceRTInstance, boolean disabled)
    {
        // Without a Configurable the runtime change still stands but is not recorded in
        // configuration. Only a warning is logged.
        final Configurable configurable = serviceRTInstance.getConfigurable();
        
        if (configurable != null)
        {
            // The disabled flag is set on the narrowed ServiceInstanceConfig view of this
            // instance's configuration.
            final ServiceInstanceConfig instanceConfig =
                    (ServiceInstanceConfig)configurable.narrow(ServiceInstanceConfig.class);
            instanceConfig.setDisabled(disabled);
        } 
        else
            cat.warn(serviceRTInstance+" has no persistent configuration.");
    }

    /**
     * Administers stopping of given @serviceInstance
     * at runtime
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public void stopServiceInstance(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering stopServiceInstance...");

        org.ixretia.wasp.webservice.ServiceInstance serviceRTInstance
            = getRTServiceInstance(serviceInstance);
        
        if (serviceRTInstance == null)
            throw new AdminServiceException(serviceInstance +
                                            " not found in runtime");

        try
        {
            // Unlike disable, stop never writes the persisted state, so a stopped instance keeps
            // its configured enabled or disabled flag.
            serviceRTInstance.kill();
            serviceRTInstance.waitForState(1, SERVICE_STATE_TIMEOUT);

        }
        catch (Exception e)
        {
            throw new AdminServiceException("Unable to enable service instance " + serviceRTInstance, e);
        }
    } //stopServiceInstance


    /**
     * Returns all endpoints belonging to specified service instance.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public ServiceEndpointInfo[] getServiceInstanceEndpoints(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering getServiceInstancesEndpoints... ");
        // The Vector keeps registry order. Endpoints whose info comes back null are left out.
        final Collection ret = new Vector();

        ServiceEndpoint serviceEndpoint;
        ServiceEndpointInfo serviceEndpointInfo;

        ServiceEndpoint[] serviceEndpoints = Registry.getServiceEndpoints();

        for (int i = 0; i < serviceEndpoints.length; i++)
        {
            serviceEndpoint = serviceEndpoints[i];

            final org.ixretia.wasp.webservice.ServiceInstance serviceInstanceRT = 
                 serviceEndpoint.getServiceInstance();

            if ((serviceInstanceRT != null) && compareInstances(serviceInstance, serviceInstanceRT))
            {
                serviceEndpointInfo = serviceEndpointToInfo(serviceEndpoint);
                if (serviceEndpointInfo != null)
                {
                    cat.debug("  " + serviceEndpointInfo);
                    ret.add(serviceEndpointInfo);
                }
            }
        }

        return (ServiceEndpointInfo[])ret.toArray(new ServiceEndpointInfo[0]);
    }

    /**
     * Returns WSDL operations of specified service endpoint.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public String[] getEndpointOperations(String endpointPath)
        throws AdminServiceException
    {
        cat.debug("Entering getEndpointOperations...");
        
        final Definition def;
        try
        {
            // Any failure in the lookup or the WSDL fetch, runtime exceptions included, is
            // reported as "Cannot retrieve WSDL".
            def = Registry.getServiceEndpoint(endpointPath).getWSDL();
        }
        catch (Exception e)
        {
            throw new AdminServiceException("Cannot retrieve WSDL", e);
        }

        final QName[] operations = WsdlHelper.extractWsdlOperationsQNames(def, null);

        // When there are no operations the result is an empty array rather than null.
        if (operations == null || operations.length == 0)
            return new String[0];
        else
        {
            final String[] retVal = new String[operations.length];
            for (int i = 0; i < operations.length; i++)
            {
                // Only local names are kept, so operations that share a local part in different
                // namespaces appear twice.
                retVal[i] = operations[i].getLocalPart();
            }

            return retVal;
        }
    }


    /**
     * Returns all endpoints for specified set of service instances.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] serviceInstances)
        throws AdminServiceException
    {
        // Keyed by endpoint path, so an endpoint matched by more than one requested instance
        // appears once and the last put wins. The result follows HashMap order, not registry
        // order.
        final Map ret = new HashMap();

        ServiceEndpoint serviceEndpoint;
        ServiceInstance serviceInstance;
        ServiceEndpointInfo serviceEndpointInfo;

        ServiceEndpoint[] serviceEndpoints = Registry.getServiceEndpoints();

        // Each endpoint is compared with every requested instance: endpoints × instances
        // comparisons.
        for (int i = 0; i < serviceEndpoints.length; i++)
        {
            serviceEndpoint = serviceEndpoints[i];

            for (int j = 0; j < serviceInstances.length; j++)
            {
                serviceInstance = serviceInstances[j];
                final org.ixretia.wasp.webservice.ServiceInstance serviceInstanceRT = 
                    serviceEndpoint.getServiceInstance();
 
                if (serviceInstanceRT != null && compareInstances(serviceInstance, serviceInstanceRT))
                {
                    serviceEndpointInfo = serviceEndpointToInfo(serviceEndpoint);
                    if (serviceEndpointInfo != null)
                        ret.put(serviceEndpointInfo.serviceEndpoint.path,
                                serviceEndpointInfo);
                }
            }
        }

        return (ServiceEndpointInfo[])ret.values().toArray(new ServiceEndpointInfo[0]);
    }

    /**
     * Returns endpoint of specified service endpoint.
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public ServiceEndpointInfo getServiceEndpoint(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint)
        throws AdminServiceException
    {
        cat.debug("Entering getServiceEndpoint...");

        // Returns null when the descriptor does not resolve to a deployed endpoint.
        ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint != null)
            return serviceEndpointToInfo(endpoint);
        else
            return null;
    }

    /**
     * Interceptor control.
     *
     * @param  serviceEndpoint
     *           service endpoint with which is requested interceptor associated
     * @param  controlOperation
     *           one of { ADD | REMOVE | GET_STATUS }
     * @return  information about interecptor
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public InterceptorInfo[] interceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint,
                                                int controlOperation,
                                                InterceptorInfo interceptorInfo)
        throws AdminServiceException
    {
        // Delegates to the shared InterceptorControl; nothing is checked here.
        return InterceptorControl.getInstance().interceptorControl(serviceEndpoint, controlOperation, interceptorInfo);
    }

    /**
     * Message length interceptor control.
     *
     * @param  serviceEndpoint
     *           service endpoint with which is requested interceptor associated
     * @param  controlOperation
     *           one of { ADD | REMOVE | GET_STATUS }
     * @param  maxMessageLength
     *           the max length of message will be accepted
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public int messageSizeInterceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint,
                                             int controlOperation,
                                             int maxMessageLength)
        throws AdminServiceException
    {
        return InterceptorControl.getInstance().messageSizeInterceptorControl(serviceEndpoint, controlOperation, maxMessageLength);

    }

    public IpFilterInfo ipFilterInterceptorControl(org.ixretia.wasp.admin.ServiceEndpoint serviceEndpoint,
                                                   int controlOperation,
                                                   boolean allowedByDefault,
                                                   IpFilterRule[] ipFilterRules)
        throws AdminServiceException
    {
        cat.debug("entering ipFilterInterceptorControl...");
        return InterceptorControl.getInstance().ipFilterInterceptorControl(serviceEndpoint, controlOperation, allowedByDefault, ipFilterRules);
    }

    /**
     * Returns package descriptor of given service @serviceInstance
     *
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public org.ixretia.wasp.admin.Package getPackage(ServiceInstance serviceInstance)
        throws AdminServiceException
    {
        cat.debug("Entering getPackage");

        if (serviceInstance == null)
            throw new AdminServiceException("Provided service instance "
                                            + "descriptor is null.");

        // A null context means the service was not deployed from a package. Null is then a normal
        // answer, not an error.
        if (serviceInstance.context == null)
            // service isn't from package
            return null;

        final PackageInfo[] packageInfos = packageRepository.getPackages(serviceInstance.context);

        // A null package list is an error. An empty list is not: it simply yields null below.
        if (packageInfos == null)
            throw new AdminServiceException("Unable to get packages from given "
                                            + "context.");

        // find proper package
        for (int i = 0; i < packageInfos.length; i++)
            if (detectServiceWithinPackage(packageInfos[i], serviceInstance))
                // got it
                return packageInfos[i].pckg;

        // not from package
        return null;
        
    } // getPackage

    /**
     * Polymorhism interceptor control.
     *
     * @param  endpoint
     *           service endpoint with which is requested interceptor associated
     * @param  controlOperation
     *           one of { ADD | REMOVE | GET_STATUS }
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *           thrown in case of admin operation failure
     */
    public boolean polymorphismControl(org.ixretia.wasp.admin.ServiceEndpoint endpoint, int controlOperation)
        throws AdminServiceException
    {
        return PolymorphismControl.getInstance().polymorphismControl(endpoint, controlOperation);
    }

} // class ServiceAdministrationImpl

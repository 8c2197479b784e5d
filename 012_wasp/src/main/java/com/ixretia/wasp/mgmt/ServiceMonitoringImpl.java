/*
 * Lets an administrator switch per-endpoint monitoring on and off through one lazily created
 * singleton. Each control method checks the endpoint descriptor, looks up the live endpoint with
 * the inherited getRTServiceEndpoint, and picks an action from a numeric operation code. Adding a
 * monitor registers its interceptor in the shared interceptorRepository, creates a record for the
 * endpoint path in that interceptor class's static store, and attaches the interceptor to the
 * endpoint's chain; removing does the reverse. Debug control also updates the endpoint's binding
 * configuration and reads the resulting flag back through ServiceAdministrationImpl.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.interceptor.DebugInterceptor;
import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.ixretia.wasp.admin.interceptor.DataThroughputInterceptor;
import com.ixretia.wasp.admin.interceptor.PerformanceInterceptor;
import com.ixretia.wasp.webservice.InterceptorsImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.mgmt.ServiceMonitoring;

/**
 * Core service monitoring implementation.
 * <p/>
 * Usage of this service restricted to the administrator.
 * <p/>
 *
 * @see org.ixretia.wasp.mgmt.ServiceMonitoring
 */
public class ServiceMonitoringImpl extends MgmtService implements ServiceMonitoring

{
    // Fields

    private static final Category cat = Category.getCategory(ServiceMonitoringImpl.class.getName());

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static ServiceMonitoringImpl instance;

    // Constructors

    private ServiceMonitoringImpl()
    {
    }

    /**
     * Singleton operation.
     */
    public static ServiceMonitoringImpl getInstance()
    {
        // Locking on the class object makes the null check and the creation one atomic step, so
        // two concurrent first callers cannot each build an instance; both branches return the
        // same object.
        synchronized (ServiceMonitoringImpl.class)
        {
            if (instance == null)
            {
                instance = new ServiceMonitoringImpl();
                return instance;
            }

            return instance;
        }
    }

    // Operations

    /**
     * Debugger control.
     *
     * @param  serviceEndpoint
     *            service endpoint to be debugged
     * @param  controlOperation
     *            requested debugger operation: one of
     *            {ADD|REMOVE|REMOVE_CONTENT|GET_STATUS}.
     * @return
     *            <code>true</code> if debugger
     *            is assigned to given @serviceEndpoint
     *            otherwise returns <code>false</code>
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *           thrown in case of general admin operation failure
     */
    public boolean debugControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException
    {

        // The check comes first because the clean-log case reads serviceEndpoint.path directly.
        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint can't be null!");

        // Codes 2 and 4 turn debugging on and off, 4096 empties the debug log for the path, and 32
        // changes nothing; every case that does not throw falls through to the lookup after the
        // switch, so the result reflects the state after the change.
        switch (controlOperation)
        {
            case 2:
                // set debug
                setDebug(serviceEndpoint, true);
                break;
            case 4:
                // remove debug
                setDebug(serviceEndpoint, false);
                break;
            case 4096:
                // clean debug log
                try
                {
                    // The log file is cleaned by endpoint path through the shared debug
                    // interceptor; an IOException from the clean is wrapped in an
                    // AdminServiceException.
                    DebugInterceptor debug = (DebugInterceptor)interceptorRepository.getInterceptor("debugInterceptor");
                    debug.cleanFile(serviceEndpoint.path);
                    // The break sits inside the try, so it is reached only after a successful
                    // clean.
                    break;
                }
                catch (IOException e)
                {
                    throw new AdminServiceException("Unable to clean debug log.", e);
                }
            case 32:
                // status only
                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
        // The debug flag is read back from the administration singleton; if it finds no endpoint
        // (null info), the method returns false.
        ServiceEndpointInfo endpointInfo = ServiceAdministrationImpl.getInstance().getServiceEndpoint(serviceEndpoint);
        if (endpointInfo != null)
            return endpointInfo.debug;
        else
            return false;
    }

    /**
     * Data through put deamon control.
     *
     * @param  serviceEndpoint
     *            service endpoint where data through put
     *            information is controlled.
     * @param  controlOperation
     *            requested data through put operation: one of
     *            {ADD |REMOVE|RESET_STATISTICS|GET_STATUS}.
     *
     * @return an object holding throughput statistic if controlOperation is <br>
     *         GET_STATUS;
     *         null in any other case.
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint serviceEndpoint, int controlOperation)
        throws AdminServiceException
    {

        // The live endpoint is used only by the add and remove cases; reset and status work from
        // the path alone.
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);
        
        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint can't be null!");

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint path can't be null!");

        // 128 attaches the throughput interceptor, 1024 detaches it, 8192 clears its statistics
        // and 32 returns them; every other successful case returns null.
        switch (controlOperation)
        {
            case 128: // add interceptor

                try
                {
                    // If the endpoint already has the interceptor, the method returns without
                    // changing the repository or the record, so a repeated add leaves the existing
                    // statistics and the chain untouched.
                    if (this.detectInterceptor(endpoint, "dataThroughputInterceptor"))
                        return null;

                    // The interceptor is registered in the repository only if absent, then a
                    // record is created for the path, and only then is the interceptor attached to
                    // the endpoint's chain by name.
                    interceptorRepository.addInterceptorIfNotExists("dataThroughputInterceptor",
                         DataThroughputInterceptor.class);
                    DataThroughputInterceptor.addRecord(serviceEndpoint.path);
                    ((InterceptorsImpl)endpoint.getInterceptors()).addInterceptor("dataThroughputInterceptor",
                         3);
                }
                catch (Exception e)
                {
                    // Any exception from detection, registration or attachment ends up here and is
                    // reported under this single message.
                    throw new AdminServiceException("Unable to get ws context for this path.");
                }
                break;
            case 1024: // remove interceptor

                // The record is removed before and outside the try, so it is gone even if
                // detaching the interceptor then fails.
                DataThroughputInterceptor.removeRecord(serviceEndpoint.path);
                try
                {
                    DataThroughputInterceptor dataThroughputInterceptor =
                        (DataThroughputInterceptor)interceptorRepository.getInterceptor("dataThroughputInterceptor");
                    endpoint.getInterceptors().remove(dataThroughputInterceptor);
                }
                catch (Exception e)
                {
                    throw new AdminServiceException("Unable to remove dataThroughputInterceptor.", e);
                }
                break;
            case 8192: // reset statistics

                // Only the stored statistics for the path are cleared; the endpoint's interceptor
                // chain is not touched.
                DataThroughputInterceptor.resetRecord(serviceEndpoint.path);
                break;
            case 32: // status
                // The status case returns the stored record for the path directly and so never
                // reaches the null return at the end.
                return DataThroughputInterceptor.getRecord(serviceEndpoint.path);
            default:
                throw new AdminServiceException("Unknown control operation.");
        }

        return null;
    } // dataThroughputControl

    /**
     * Performance interceptor control.
     *
     * @param  serviceEndpoint
     *            service endpoint monitored.
     * @param  controlOperation
     *            requested performance interceptor operation: one of
     *            {ADD|REMOVE|RESET_STATISTICS|GET_STATUS}.
     * @return an object holding performance statistic if controlOperation is <br>
     *         GET_STATUS;
     *         null in any other case.
     * @exception org.ixretia.wasp.admin.AdminServiceException
     *         thrown in case of admin operation failure
     */
    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint serviceEndpoint, int controlOperation)
        throws AdminServiceException
    {
        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint can't be null!");

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint path can't be null!");

        // Unlike the throughput method, the descriptor and its path are checked before the live
        // endpoint is looked up.
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint =
            getRTServiceEndpoint(serviceEndpoint);

        switch (controlOperation)
        {
            case 128: // add interceptor
                try
                {
                    // A repeated add returns early, so the endpoint does not get a second
                    // performance interceptor and its record is not recreated.
                    if (detectInterceptor(endpoint, "performanceInterceptor"))
                        return null;

                    interceptorRepository.addInterceptorIfNotExists("performanceInterceptor",
                            PerformanceInterceptor.class);
                    // As with throughput, the path record is created before the interceptor is
                    // attached to the chain.
                    PerformanceInterceptor.addRecord(serviceEndpoint.path);
                    ((InterceptorsImpl)endpoint.getInterceptors()).addInterceptor("performanceInterceptor",
                            3);
                }
                catch (Exception e)
                {
                    throw new AdminServiceException("Unable to insert performanceInterceptor.", e);
                }
                break;
            case 1024: // remove interceptor

                // The performance record is dropped even when removing the interceptor from the
                // chain throws.
                PerformanceInterceptor.removeRecord(serviceEndpoint.path);
                
                try
                {
                    PerformanceInterceptor performancer =
                        (PerformanceInterceptor) interceptorRepository.getInterceptor("performanceInterceptor");
                    // The instance removed is the one held in the shared repository, the same one
                    // that the add case attached by name.
                    endpoint.getInterceptors().remove(performancer);
                }
                catch (Exception e)
                {
                    throw new AdminServiceException("Unable to remove performanceInterceptor.", e);
                }
                break;
            case 8192: // reset statistics

                PerformanceInterceptor.resetRecord(serviceEndpoint.path);
                break;
            case 32: // status
                return PerformanceInterceptor.getRecord(serviceEndpoint.path);
            default:
                throw new AdminServiceException("Unknown control operation.");
        }

        return null;
    } // performanceControl

    // private operations

    private void setDebug(ServiceEndpoint serviceEndpoint, boolean debug) throws AdminServiceException
    {

        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint descriptor can't be null!");

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint descriptor name can't be null!");

        // This stays null when neither binding-config lookup finds a configuration for the
        // endpoint.
        ServiceBindingConfig serviceEndpointConfig = null;
        
        //get debug interceptor
        DebugInterceptor debugInterceptor = (DebugInterceptor)interceptorRepository.getInterceptor("debugInterceptor");

        // no interceptor there
        if (debugInterceptor == null)
        {
            // Without a registered debug interceptor, neither the chain nor the configuration
            // changes, so debugControl then reports the endpoint's existing debug flag.
            cat.warn("Can't enable debugging for the service " +
                     serviceEndpoint);
            return;
        }

        // The runtime endpoint's interceptor chain is changed first; the persisted binding flag is
        // updated afterwards.
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (debug)
        {
            ((InterceptorsImpl)endpoint.getInterceptors()).addInterceptor("debugInterceptor",
                                        3);
        }
        else
            endpoint.getInterceptors().remove(debugInterceptor);
      
        // transport method 2 is POST
        if (serviceEndpoint.transportMethod == 2)
            serviceEndpointConfig = getPostServiceEndpointConfig(serviceEndpoint);
        else
            serviceEndpointConfig = (ServiceBindingConfig)getGetServiceEndpointConfig(serviceEndpoint);
        
        // If no binding configuration was found, only the runtime chain changes and the setting is
        // not persisted.
        if (serviceEndpointConfig != null)
            serviceEndpointConfig.setDebug(debug);

        // Enabling also makes sure the per-endpoint debug file exists; disabling leaves any
        // existing file alone.
        if (debug)
        {
            String fileURL = debugInterceptor.getFileUrl(endpoint.getPath());
            if (fileURL == null)
                return;
            try
            {
                // The path part of the interceptor's file URL becomes the local file name. An
                // IOException is only logged, so debugging stays enabled even when the file cannot
                // be created.
                File f = new File(new URL(fileURL).getPath());
                if (!f.exists())
                    f.createNewFile();
            }
            catch (IOException e)
            {
                cat.error("Unable to create debug file.", e);
            }
        }
    }
}

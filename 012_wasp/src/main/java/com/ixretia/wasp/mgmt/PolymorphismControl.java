package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.server.config.ServiceBindingConfig;

import java.util.Map;

import org.garnetor.config.Configurable;
import org.garnetor.wasp.Context;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.webservice.IPersistentConfiguration;

/**
 * Class is used for controlling polymorphism feature at deployed service endpoints.
 * PolymorphismControl can be used to enable, disable and inspect polymorphism state of a service endpoint.
 * <p><b>Polymorphism</b> feature is very helpful in case when inheritance from built-in data types is performed.
 * <br>For additional information, please look at
 * <a href="{@docRoot}/../docs/program-guide/popular_content/key-features.html#polymorphism">
 * Polymorphism</a>
 * chapter in Wasp Programmer's Guide.
 * @see org.ixretia.wasp.mgmt.AdminService
 * @see com.ixretia.wasp.mgmt.MgmtService
 */
public class PolymorphismControl extends MgmtService {
    private static Category cat = Category.getCategory(PolymorphismControl.class.getName());

    private static PolymorphismControl instance = null;

    /**
     * Get instance of PolymorphismControl.
     * @return Instance of PolymorphismControl class
     */
    public static PolymorphismControl getInstance() {
        // The null test and the creation happen under one class lock, so concurrent first calls
        // create a single instance. The private constructor keeps this the only way to obtain one.
        synchronized (InterceptorControl.class) {
            if (instance == null) {
                instance = new PolymorphismControl();
            }
        }
        return instance;
    }

    private PolymorphismControl() {
        super();
    }

    /**
     * Generic method for controlling polymorphism support.
     * One of possible operations:
     * <ul>
     * <li>DebugControl.ON will enable polymorphism support at given service endpoint</li>
     * <li>DebugControl.OFF will disable polymorphism support at given service endpoint</li>
     * <li>DebugControl.CURRENT will return current polymorphism support at given service endpoint</li>
     * </ul>
     * Exceptions are thrown when:
     * <ul>
     * <li>service endpoint or its path is <code>null</code>,</li>
     * <li>transport method of the service endpoint is <code>GET</code>,</li>
     * <li>control operation is unknown</li>
     * </ul>
     * @param serviceEndpoint    identification of service endpoint which will be used for controlling polymorphism support
     * @param controlOperation    DebugControl.OFF, DebugControl.ON or DebugControl.CURRENT
     * @return boolean value dependent on operation
     * @throws AdminServiceException
     */
    public boolean polymorphismControl(ServiceEndpoint serviceEndpoint, final int controlOperation)
            throws AdminServiceException {
        return doPolymorphismControl(serviceEndpoint,controlOperation);
    }

    /**
     * Validation runs before the runtime endpoint is resolved, so a rejected request touches
     * neither the stored configuration nor the endpoint context. The null check comes first
     * because the later checks read the endpoint's fields.
     */
    private boolean doPolymorphismControl(ServiceEndpoint serviceEndpoint, final int controlOperation)
            throws AdminServiceException {
        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint can't be null!");

        // transport method 4 is GET
        if (serviceEndpoint.transportMethod == 4)
            throw new AdminServiceException("It is not possible to control polymorphism support for this endpoint because its transport method is GET.");

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint path can't be null!");

        ServiceBindingConfig serviceBindingConfig = null;
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);
        if (endpoint == null)
            throw new AdminServiceException("Service endpoint " + serviceEndpoint.path + " not found!");

        IPersistentConfiguration configuration = (IPersistentConfiguration)
                Context.getInstance("org.ixretia.wasp.webservice.IPersistentConfiguration");

        Configurable configurable =
                ((IPersistentConfiguration)
                        configuration).getServiceEndpointConfiguration(endpoint);
        // An endpoint without persistent configuration yields no ServiceBindingConfig. Set
        // operations then change only the runtime context and log a warning.
        if (configurable != null) serviceBindingConfig = (ServiceBindingConfig)configurable.narrow(ServiceBindingConfig.class); 
        
        Map endpointContext = endpoint.getContext()
                .getContextData();

        // Operation 2 enables, 4 disables and 32 reads. Any other value is rejected only after the
        // endpoint has been resolved.
        switch (controlOperation) {
            case 2:
                if (serviceBindingConfig != null) serviceBindingConfig.setPolymorphismEnabled(true);
                else cat.warn("Service endpoint " + endpoint.getPath() + " is not persistent.");
                // The runtime flag is updated even when no persistent configuration exists, so the
                // change reaches the running endpoint either way.
                endpointContext.put(
                        "com.garnetor.wasp.server.WSServiceConfigurationImpl.doPolymorphism",
                        Boolean.TRUE);
                // Set operations always return false; the return value means something only for
                // the read.
                return false;
            case 4:
                if (serviceBindingConfig != null) serviceBindingConfig.setPolymorphismEnabled(false);
                else cat.warn("Service endpoint " + endpoint.getPath() + " is not persistent.");
                endpointContext.put(
                        "com.garnetor.wasp.server.WSServiceConfigurationImpl.doPolymorphism",
                        Boolean.FALSE);
                return false;
            case 32:
                final Boolean polymorphism =
                        (Boolean) endpointContext.get("com.garnetor.wasp.server.WSServiceConfigurationImpl.doPolymorphism");
                // The read looks only at the runtime context, never at the persistent
                // configuration. A missing key counts as enabled, so an endpoint that was never
                // toggled reports true.
                return (polymorphism == null) ? true : polymorphism.booleanValue();
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
    }
}

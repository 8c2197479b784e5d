/*
 * Manages the interceptor chains of running service endpoints and saves the results to the
 * configuration. The work is split by interceptor kind: IP filter interceptors, general
 * interceptors, and the message size checker. Each public method takes an integer operation code
 * and switches on it. The admin endpoint is first resolved to its runtime endpoint. Interceptors
 * are then looked up in, or registered into, the shared interceptorRepository by name and inserted
 * into or removed from the endpoint's Interceptors list. Finally, storeInterceptorChain or
 * storeIpFilterInterceptor writes the result into package configuration, and Configurator.flush
 * commits it.
 */
package com.ixretia.wasp.mgmt;

import com.garnetor.debug.Category;
import com.garnetor.wasp.config.InterceptorChainConfig;
import com.garnetor.wasp.interceptor.IPFilterInterceptor;
import com.garnetor.wasp.server.config.ServiceBindingConfig;
import com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptor;
import com.ixretia.wasp.admin.interceptor.StoreInterceptorChainHelper;
import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.wasp.webservice.InterceptorsImpl;

import java.util.Iterator;
import java.util.Set;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.Interceptor;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.webservice.IPersistentConfiguration;
import org.ixretia.wasp.webservice.Interceptors;

/**
 * Class controls interceptors for services and it defines their functionality
 * in management goal.
 */
public class InterceptorControl extends MgmtService {

    /**
     * Logger used to trace chain storage and to report a missing class space while storing IP
     * filter settings.
     */
    private Category cat = Category.getCategory(InterceptorControl.class.getName());
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static InterceptorControl instance = null;

    /**
     * One MsgSizeCheckerInterceptor is registered under this key and shared by all endpoints. The
     * per-path limits are kept through MsgSizeCheckerInterceptor's static setLimit, getLimit and
     * removeLimit, keyed by service path.
     */
    private static final String MSG_SIZE_INTERCEPTOR_NAME = "msgSizeCheckerInterceptor";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private InterceptorControl() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still produce a single
     * instance. messageSizeInterceptorControl uses the same lock.
     */
    public static InterceptorControl getInstance() {
        synchronized (InterceptorControl.class) {
            if (instance == null) {
                instance = new InterceptorControl();
            }
        }

        return instance;
    }
    
    /**
     * The operation codes are 128 (add), 1024 (remove), 65536 (add rule), 131072 (remove rule) and
     * 32 (get info). Only 32 can return an IpFilterInfo. Every other code, including unknown ones,
     * ends in null or an exception.
     */
    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, boolean allowedByDefault, IpFilterRule[] ipFilterRules) throws AdminServiceException {

        // Check and convert admin SE to RT SE
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);
        
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }
        
        if (serviceEndpoint.path == null) {
            throw new AdminServiceException("Service endpoint path can't be null!");
        }
        
        IPFilterInterceptor interceptor = null;
        // The name is keyed by path and binding, so each path and method gets its own
        // IPFilterInterceptor. For example, path "/svc" with transportMethod 4 gives
        // "ipFilterInterceptor{/svc}GET". Any value without bit 4, such as 1, gives
        // "ipFilterInterceptor{/svc}POST".
        String interceptorName = null;
        
        // build name of interceptor that we will search for (transport method bit 4 means GET)
        interceptorName = new StringBuffer().append("ipFilterInterceptor{").append(serviceEndpoint.path).append("}")
                                    .append((serviceEndpoint.transportMethod & 4) != 0 ? "GET" : "POST").toString();
        
        switch (controlOperation) {
        case 128: // add
            try {
                // If the interceptor is already in the endpoint chain, this returns without
                // touching its rules or the stored configuration.
                if (detectInterceptor(endpoint, interceptorName)) {
                    return null;
                }

                // The repository may still hold an interceptor under this name even when it is not
                // in the chain. In that case it is reused and updated. A null ipFilterRules keeps
                // the reused interceptor's rules but gives a new interceptor null rules.
                interceptor = (IPFilterInterceptor) interceptorRepository.getInterceptor(interceptorName);
                
                IPFilterInterceptor.Rule [] rules = null;
                
                if (interceptor == null) {
                    if (ipFilterRules != null) {
                        // Each admin rule becomes one runtime rule at the same index. A null
                        // element throws, and the outer catch turns that into an
                        // AdminServiceException.
                        rules = new IPFilterInterceptor.Rule[ipFilterRules.length];
                        for (int i = 0; i < ipFilterRules.length; i++) {
                            rules[i] = new IPFilterInterceptor.Rule(ipFilterRules[i].address, ipFilterRules[i].netmask, ipFilterRules[i].allow);
                        }
                    }
                                       
                    interceptor = new IPFilterInterceptor(allowedByDefault, rules);
                    interceptorRepository.addInterceptor(interceptorName, interceptor);
                } else {
                    interceptor.setAllowedByDefault(allowedByDefault);
                    if (ipFilterRules != null) {
                        rules = new IPFilterInterceptor.Rule[ipFilterRules.length];
                        for (int i = 0; i < ipFilterRules.length; i++) {
                            rules[i] = new IPFilterInterceptor.Rule(ipFilterRules[i].address, ipFilterRules[i].netmask, ipFilterRules[i].allow);
                        }
                        interceptor.setRules(rules);
                    }
                }

                // insert as an incoming interceptor
                InterceptorsImpl interceptors = (InterceptorsImpl) endpoint.getInterceptors();
                // Direction 1 marks the interceptor as incoming, the same bit that
                // storeInterceptorChain maps to setIn.
                interceptors.addInterceptor(interceptorName, 1);
                
                // store the interceptor configuration
                storeIpFilterInterceptor(serviceEndpoint, interceptor, interceptorName);

                // also store the interceptor chain
                try {
                    // Runtime failures from storing the chain are rethrown. Any exception in this
                    // block is reported with the generic message below, without its cause.
                    storeInterceptorChain(serviceEndpoint);
                } catch (RuntimeException ex ) {
                    throw new AdminServiceException("Unable to store the chain.", ex);
                }
            } catch (Exception e) {
                throw new AdminServiceException("Unable to get ws context for this path.");
            }
            
            break;
        case 1024: // remove
            try {
                // The object is looked up by name before the repository entry is dropped, because
                // after removeInterceptor the lookup would find nothing. The chain is then
                // re-stored so the saved configuration no longer lists it.
                endpoint.getInterceptors().remove(interceptorRepository.getInterceptor(interceptorName));
                interceptorRepository.removeInterceptor(interceptorName);
                
                try {
                    storeInterceptorChain(serviceEndpoint);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to store the chain.", e);
                }
            } catch (Exception e) {
                throw new AdminServiceException("Unable to remove interceptor.", e);
            }
            
            break;
        case 65536: // add rule
            
            // This needs only the repository entry. It does not check that the interceptor is in
            // the endpoint chain.
            interceptor = (IPFilterInterceptor) interceptorRepository.getInterceptor(interceptorName);

            if (interceptor == null) {
                throw new AdminServiceException("IP filter interceptor is not in chain for this binding.");
            }
            
            // Exactly one non-null rule is accepted. An array of two rules, for example, goes to
            // the rejection below.
            if (ipFilterRules != null && ipFilterRules.length == 1 && ipFilterRules[0] != null) {
                try {
                    // The live interceptor changes at once and its rules are then saved. The chain
                    // is not re-stored because its membership is unchanged.
                    interceptor.addRule(ipFilterRules[0].address, ipFilterRules[0].netmask, ipFilterRules[0].allow);
                    
                    // store the interceptor configuration
                    storeIpFilterInterceptor(serviceEndpoint, interceptor, interceptorName);
                    
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to add the rule - it is not valid!");
                }
            } else {
                throw new AdminServiceException("Array of rules must contain right one valid rule!");
            }
                        
            break;
        case 131072: // remove rule
                
            interceptor = (IPFilterInterceptor) interceptorRepository.getInterceptor(interceptorName);

            if (interceptor == null) {
                throw new AdminServiceException("IP filter interceptor is not in chain for this binding.");
            }

            if (ipFilterRules != null && ipFilterRules.length == 1 && ipFilterRules[0] != null) {

                try {
                    // Rules are matched by address and netmask only, so the allow flag of the
                    // given rule plays no part.
                    interceptor.removeRule(ipFilterRules[0].address, ipFilterRules[0].netmask);
                    
                    // store the interceptor configuration
                    storeIpFilterInterceptor(serviceEndpoint, interceptor, interceptorName);
                    
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove the rule - it is not valid!");
                }
            } else {
                throw new AdminServiceException("Array of rules must contain right one valid rule!");
            }
            break;
        case 32: // get info

            try {
                // Info is returned only when the interceptor is both in the endpoint chain and in
                // the repository. Otherwise the result is null.
                if (detectInterceptor(endpoint, interceptorName)) {
                    
                    interceptor = (IPFilterInterceptor) interceptorRepository.getInterceptor(interceptorName);
                
                    if (interceptor == null) {
                        return null;
                    }
                    
                    IPFilterInterceptor.Rule [] rules = interceptor.getRules();
                    // Each runtime rule is copied into an admin IpFilterRule, keeping the rule
                    // order.
                    IpFilterRule [] result = new IpFilterRule[rules.length];
                
                    for (int i = 0; i < rules.length; i++) {
                        result[i] = new IpFilterRule(rules[i].address, rules[i].netmask, rules[i].allow);
                    }
                
                    return new IpFilterInfo(interceptor.getAllowedByDefault(), result);
                } else {
                    return null;
                }
            } catch (Exception e) {
                throw new AdminServiceException("Unable to get IP filter interceptor info!", e);
            }
        }
        
        // Reached after the add, remove and rule operations, and for unrecognised codes.
        return null;
    }
    
    /**
     * Manages interceptors for service.
     */
    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, InterceptorInfo interceptorInfo) throws AdminServiceException {
        
        // Listing available interceptors (64) is the only operation that works without an
        // endpoint. The others need endpointRT.
        if (serviceEndpoint == null && controlOperation != 64) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }
        
        // Check and convert admin SE to RT SE
        org.ixretia.wasp.webservice.ServiceEndpoint endpointRT = null;
        if (serviceEndpoint != null) {
            endpointRT = getRTServiceEndpoint(serviceEndpoint);
        }

        InterceptorInfo[] infos = null;
        String[] interceptorNames = null;

        Interceptor interceptor;
        switch (controlOperation) {
            case 32: { // get chain interceptors
                return getInterceptorChainInterceptors(serviceEndpoint);
            }
            case 64: { // get available interceptors
                Set inters = interceptorRepository.getInterceptorNames();
                // Lists repository keys, not what is in any chain. Each info carries only a name,
                // so direction and position keep their defaults.
                interceptorNames = (String[]) inters.toArray(new String[0]);

                if (interceptorNames != null) {
                    infos = new InterceptorInfo[interceptorNames.length];
                    for (int i = 0; i < interceptorNames.length; i++) {
                        infos[i] = new InterceptorInfo();
                        infos[i].name = interceptorNames[i];
                    }
                }
                return infos;
            }
            case 128: { // add
                cat.debug(" ADD operation...");
                // findInterceptor accepts either a repository key or a fully qualified class name.
                interceptor = findInterceptor(interceptorInfo);

                if (interceptor == null) {
                    throw new AdminServiceException("Unknown interceptor: " + interceptorInfo.name);
                }

                // Checks whether this exact interceptor object is already in the endpoint chain.
                if (detectInterceptor(endpointRT, interceptor)) {
                    throw new AdminServiceException("Interceptor " + interceptor.getClass().getName() + " is already registered to endpoint " + endpointRT.getPath());
                } else {
                    try {
                        // When the interceptor was found by class name, that class name has no
                        // entry yet, so the same object is also registered under it. Later lookups
                        // by that name then succeed directly.
                        if (interceptorRepository.getInterceptor(interceptorInfo.name) == null) {
                            interceptorRepository.addInterceptor(interceptorInfo.name, interceptor);
                        }
                        InterceptorsImpl interceptors = (InterceptorsImpl) endpointRT.getInterceptors();
                        // Unlike the IP filter and size operations, the caller chooses the
                        // direction and position. This changes only the runtime chain; code 16384
                        // is needed to save it.
                        interceptors.addInterceptor(interceptorInfo.name, interceptorInfo.direction, interceptorInfo.position);
                    } catch (Exception e) {
                        throw new AdminServiceException("Interceptor " + interceptorInfo.name + " can not be inserted to endpoint" + endpointRT.getPath(), e);
                    }
                    return null;
                }
            }
            case 16384: { // store
                try {
                    storeInterceptorChain(serviceEndpoint);
                    return null;
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to store the chain.", e);
                }
            }
            case 1024: { // remove
                try {
                    // Removal is by index, not by name: position 0 removes the first interceptor.
                    // The change is not saved.
                    endpointRT.getInterceptors().remove(interceptorInfo.position);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove interceptor " + serviceEndpoint, e);
                }

                return null;
            }
            case 2048: { // remove all
                // A null list counts as already empty. Otherwise the head is removed until size
                // reaches 0. Nothing is saved.
                Interceptors interceptors = endpointRT.getInterceptors();
                if (interceptors == null) {
                    return null;
                }

                while (interceptors.size() > 0) {
                    interceptors.remove(0);
                }

                return null;
            }

            default:
                throw new AdminServiceException("Unknown control operation.");
        }
    }

    /**
     * Try to find and return interceptor in interceptor repository.
     * Return null when unable to find it.
     * 
     * @return Interceptor whether interceptor is in repository or null in opposite case.
     */
    private Interceptor findInterceptor(InterceptorInfo interceptorInfo) {
        // check if interceptor is in repository
        Interceptor interceptor = interceptorRepository.getInterceptor(interceptorInfo.name);
        // A direct key lookup is tried first because it is cheaper than the scan.
        if (interceptor != null) {
            return interceptor;
        }

        // get all registered interceptor names
        Set names = interceptorRepository.getInterceptorNames();
        Interceptor interceptorTmp;
        Iterator iterator = names.iterator();
        // Fallback: every registered interceptor's class name is compared with the requested name.
        // If several instances share a class, the Set's iteration order decides which one is
        // returned.
        while (iterator.hasNext()) {
            // get next interceptor name
            String name = (String) iterator.next();
            // find interceptor
            interceptorTmp = (Interceptor) interceptorRepository.getInterceptor(name);
            if (interceptorTmp != null) {
                // check class names
                if (interceptorTmp.getClass().getName().equals(interceptorInfo.name)) {
                    return interceptorTmp;
                }
            }
        }

        return null;
    }

    /**
     * Builds one InterceptorInfo per chain entry, with the position equal to the chain index.
     * storeInterceptorChain saves these names as instance names.
     */
    private InterceptorInfo[] getInterceptorChainInterceptors(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }

        // Check and convert admin SE to RT SE
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        Interceptors interceptors = endpoint.getInterceptors();
        InterceptorInfo[] infos = new InterceptorInfo[interceptors.size()];

        InterceptorInfo interceptorInfo;

        // The persistent configuration service is fetched from the Context by its interface name.
        IPersistentConfiguration persistentConfiguration = (IPersistentConfiguration) Context.getInstance("org.ixretia.wasp.webservice.IPersistentConfiguration");
        Configurable configurable;
        String name;
        for (int i = 0; i < interceptors.size(); i++) {
            // A configured entry at this index supplies its instance name. Without one, the
            // interceptor's class name is used instead.
            configurable = persistentConfiguration.getInterceptorConfiguration(i, endpoint);
            name = null;
            if (configurable != null) {
                name = configurable.getName();
            } else {
                name = interceptors.get(i).getClass().getName();
            }

            interceptorInfo = new InterceptorInfo(name, interceptors.getDirection(i), i);
            infos[i] = interceptorInfo;
        }

        return infos;
    }

    /**
     * Saves the endpoint's current chain without the interceptors already listed in the
     * server-wide chain "serverTransportInterceptors". If nothing is left, the binding is unlinked
     * from any chain. Otherwise a chain named after the path is written into the package
     * configuration and the binding points to it.
     */
    private void storeInterceptorChain(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        Configurable configurable = null;
        StoreInterceptorChainHelper storeInterceptorChainHelper = null;
        String chainName = null;
        boolean wacChainPresent = false;
        InterceptorChainConfig.InterceptorConfig[] interceptorConfig;
        InterceptorChainConfig[] chains;

        InterceptorChainConfig[] chainInterceptorsConf2 = null;
        InterceptorInfo[] interceptorsSer = getInterceptorChainInterceptors(serviceEndpoint);

        if (interceptorsSer != null || interceptorsSer.length != 0) {
            chainName = "serverTransportInterceptors";
            configurable = configurator.getConfigurable("InterceptorChain", chainName);

            InterceptorChainConfig chain = (InterceptorChainConfig) configurable.narrow(InterceptorChainConfig.class);

            if (chain != null) { // first we have to check if in searched
                // chain are not interceptors from
                // default chain and if yes then we have to remove
                // these interceptors from stored chain on the service
                // level (we don't want store in this chain interceptor
                // that is in default chain)
                InterceptorChainConfig.InterceptorConfig[] chainCfgInter = chain.getInterceptors();
                if (chainCfgInter != null && chainCfgInter.length > 0) {
                    // Worked example: the default chain holds "a" and "b" and the endpoint chain
                    // is [a, x, b]. Matches are nulled, so count becomes 2 and the array becomes
                    // [null, x, null], which is compacted to [x]. If every entry matches, the list
                    // becomes null.
                    int count = 0;

                    for (int j = 0; j < chainCfgInter.length; j++) {
                        if (chainCfgInter[j].getInstanceName() != null) {

                            for (int k = 0; k < interceptorsSer.length; k++) {

                                if (interceptorsSer[k] != null && chainCfgInter[j].getInstanceName().equals(interceptorsSer[k].name)) {
                                    count++;
                                    interceptorsSer[k] = null;
                                }
                            }
                        }
                    }

                    if (interceptorsSer.length - count > 0) {
                        InterceptorInfo[] tmpinfo = new InterceptorInfo[interceptorsSer.length - count];
                        int i = 0;
                        for (int k = 0; k < interceptorsSer.length; k++) {
                            if (interceptorsSer[k] != null)
                                tmpinfo[i++] = interceptorsSer[k];
                        }

                        interceptorsSer = tmpinfo;
                    } else {
                        interceptorsSer = null;
                    }
                }
            }
        }

        // transportMethod 4 selects the GET binding and anything else selects POST, falling back
        // to GET when no POST config exists. Setting "" unlinks the binding, and any earlier chain
        // entry stays in the package configuration.
        if (interceptorsSer == null || interceptorsSer.length == 0) {
            // transport method 4 means GET
            if (serviceEndpoint.transportMethod == 4) {
                configurable = getGetServiceEndpointConfig(serviceEndpoint);
            } else {
                configurable = getPostServiceEndpointConfig(serviceEndpoint);
            }

            if (configurable == null) {
                configurable = getGetServiceEndpointConfig(serviceEndpoint);
            }

            if (configurable != null) {
                ((ServiceBindingConfig) configurable).setTransportInterceptors("");
            }

            Configurator.flush();
            return;
        } else {
            String packageName;
            // The package configuration name is encoded from the service instance's package. It is
            // "main" when there is no package or when both targetNamespace and name are null.
            org.ixretia.wasp.admin.Package pkg = SecureAdminServiceImpl.getApiInstance().getPackage(serviceEndpoint.serviceInstance);
            if (pkg != null && (pkg.targetNamespace != null || pkg.name != null)) {
                packageName = DescriptorConverter.encodeName(pkg.context, pkg.targetNamespace, pkg.name);
            } else {
                // default
                packageName = "main";
            }

            configurable = configurator.getConfigurable("config", packageName);

            // Without a package config or a StoreInterceptorChainHelper, this returns without
            // writing or flushing. The runtime chain is then left unsaved.
            if (configurable == null) {
                return;
            }

            storeInterceptorChainHelper = (StoreInterceptorChainHelper) configurable.narrow(StoreInterceptorChainHelper.class);

            if (storeInterceptorChainHelper == null) {
                return;
            }
        }

        // Each binding of a service path gets its own named chain; the GET binding's name ends in
        // "[GET]", so GET and POST of one path keep their own chains.
        chainName = "wacInterceptorChain[" + serviceEndpoint.path + "]" + (serviceEndpoint.transportMethod == 4 ? "[GET]" : "");

        // The new chain object is created before the existing list is read, so it can be placed
        // into that list.
        InterceptorChainConfig chain = storeInterceptorChainHelper.newInterceptorChain();
        chains = storeInterceptorChainHelper.getInterceptorChain();

        if (chains != null) {
            cat.debug("Chains != null...");
            chainInterceptorsConf2 = new InterceptorChainConfig[chains.length + 1];
            cat.debug("Detect whether " + chainName + " is already there...");
            // Existing chains are copied into an array one slot longer until one has the same
            // name. On a match, the new chain takes that slot in the original array, which is then
            // used as-is. For example, [c1, old] becomes [c1, new] with length 2. Without a match,
            // [c1] becomes [c1, new].
            for (int i = 0; i < chains.length; i++) {
                if (chains[i].getName() != null) {
                    if (chains[i].getName().equals(chainName)) {
                        // Clears the name on the replaced chain object before dropping it from the
                        // array.
                        chains[i].setName(null);
                        wacChainPresent = true;
                        chains[i] = chain;
                        break;
                    }
                }
                chainInterceptorsConf2[i] = chains[i];
            }

            if (wacChainPresent) {
                cat.debug(" Detected (" + chainName + ")!");
                chainInterceptorsConf2 = chains;
            } else {
                cat.debug(" Not found (" + chainName + ")!");
                chainInterceptorsConf2[chains.length] = chain;
            }
        } else {
            cat.debug("Chains == null...");
            chainInterceptorsConf2 = new InterceptorChainConfig[1];
            chainInterceptorsConf2[0] = chain;
        }

        // The name is set after placement. Because of the name check above, a path has at most one
        // stored chain per binding.
        chain.setName(chainName);
        chain.setClassName("com.garnetor.wasp.interceptor.TransportInterceptorChainImpl");

        interceptorConfig = new InterceptorChainConfig.InterceptorConfig[interceptorsSer.length];

        // direction bit 1 means incoming, bit 2 outgoing
        for (int i = 0; i < interceptorsSer.length; i++) {
            interceptorConfig[i] = chain.newInterceptor();
            interceptorConfig[i].setInstanceName(interceptorsSer[i].name);
            interceptorConfig[i].setIn((interceptorsSer[i].direction & 1) != 0);
            interceptorConfig[i].setOut((interceptorsSer[i].direction & 2) != 0);
        }

        chain.setInterceptors(interceptorConfig);

        // Writes the updated chain list back through the helper. The binding is linked only after
        // this.
        storeInterceptorChainHelper.setInterceptorChain(chainInterceptorsConf2);

        if (serviceEndpoint.transportMethod == 4) {
            configurable = getGetServiceEndpointConfig(serviceEndpoint);
        } else {
            configurable = getPostServiceEndpointConfig(serviceEndpoint);
        }

        // Set name of chain to the ServiceBindingConfig
        if (configurable != null) {
            ((ServiceBindingConfig) configurable).setTransportInterceptors(chainName);
        }
        
        // Commits both the chain list and the binding's chain name.
        Configurator.flush();
    }

    /**
     * The operation codes are 128 (add), 1024 (remove) and 32 (get). Apart from the early returns
     * in add, the result is the path's current limit after the operation.
     */
    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, int maxMessageLength) throws AdminServiceException {
        cat.debug("Entering messageSizeInterceptorControl...");
        
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }
        
        if (serviceEndpoint.path == null) {
            throw new AdminServiceException("Service endpoint path can't be null!");
        }

        // Check and convert admin SE to RT SE
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);
        if (endpoint == null) {
            throw new AdminServiceException("Service endpoint " + serviceEndpoint.path + " was not found.");
        }

        switch (controlOperation) {
            case 128: // add

                // A negative limit changes nothing and returns -1.
                if (maxMessageLength < 0) {
                    return -1;
                }

                try {
                    // If the checker is already in the chain, the existing limit is returned and
                    // the new maxMessageLength is ignored.
                    if (detectInterceptor(endpoint, MSG_SIZE_INTERCEPTOR_NAME)) {
                        return MsgSizeCheckerInterceptor.getLimit(serviceEndpoint.path);
                    }

                    MsgSizeCheckerInterceptor msgSizeCheckerInterceptor;
                    // The path's limit is set before the interceptor is made sure of. If a later
                    // step fails, the limit stays set.
                    MsgSizeCheckerInterceptor.setLimit(serviceEndpoint.path, maxMessageLength);
                    // The class lock makes the check and the registration happen together, so
                    // concurrent adds cannot register two instances under the shared name.
                    synchronized (InterceptorControl.class) {
                        msgSizeCheckerInterceptor = (MsgSizeCheckerInterceptor) interceptorRepository.getInterceptor(MSG_SIZE_INTERCEPTOR_NAME);
                        if (msgSizeCheckerInterceptor == null) {
                            msgSizeCheckerInterceptor = new MsgSizeCheckerInterceptor();
                            interceptorRepository.addInterceptor(MSG_SIZE_INTERCEPTOR_NAME, msgSizeCheckerInterceptor);
                        }
                    }

                    // insert as an incoming interceptor
                    InterceptorsImpl interceptors = (InterceptorsImpl) endpoint.getInterceptors();
                    // Inserted as incoming, the same direction used for the IP filter.
                    interceptors.addInterceptor(MSG_SIZE_INTERCEPTOR_NAME, 1);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to register msgSizeCheckerInterceptor for '" + serviceEndpoint.path + "'.", e);
                }
                
                break;
            case 1024: // remove

                // The limit is removed first, even if removing the interceptor from the chain then
                // fails.
                MsgSizeCheckerInterceptor.removeLimit(serviceEndpoint.path);
                try {
                    Interceptor interceptor = (Interceptor) interceptorRepository.getInterceptor(MSG_SIZE_INTERCEPTOR_NAME);
                    if (interceptor == null) {
                        // Throwing here funnels a missing registration into the catch below, which
                        // reports it generically.
                        throw new IllegalArgumentException(MSG_SIZE_INTERCEPTOR_NAME + "  isn't registered on service endpoint " + endpoint.getPath());
                    }
                    // The shared instance is taken out of this endpoint's chain only. Its
                    // repository entry stays for other endpoints.
                    endpoint.getInterceptors().remove(interceptor);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove interceptor.");
                }
                break;
            case 32: // get

                break;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }

        // After remove, this returns whatever getLimit yields for a path whose limit was removed.
        return MsgSizeCheckerInterceptor.getLimit(serviceEndpoint.path);
    }
    
    /**
     * Stores IP filter interceptor to Service Descriptor.
     * 
     * @param serviceEndpoint Service endpoint associated to this interceptor.
     * @param ipFilterInterceptor Ip filter interceptor to store.
     * @param interceptorName Name of interceptor 
     */
    private void storeIpFilterInterceptor(ServiceEndpoint serviceEndpoint, IPFilterInterceptor ipFilterInterceptor, String interceptorName) throws AdminServiceException {
        
        String packageName;
        Configurable configurable;
                
        org.ixretia.wasp.admin.Package pkg = ServiceAdministrationImpl.getInstance().getPackage(serviceEndpoint.serviceInstance);
        if (pkg != null && (pkg.targetNamespace != null || pkg.name != null)) {
            packageName = DescriptorConverter.encodeName(pkg.context, pkg.targetNamespace, pkg.name);
        } else {
            // default
            packageName = "main";
        }

        configurable = configurator.getConfigurable("config", packageName);

        // Without a package config, nothing is stored or flushed.
        if (configurable == null) {
            return;
        }
        
        // Used as the namespace when the helper is missing or has no class space.
        String namespace = "root";

        StoreInterceptorChainHelper storeInterceptorChainHelper = (StoreInterceptorChainHelper) configurable.narrow(StoreInterceptorChainHelper.class);

        if (storeInterceptorChainHelper != null) {
            try {
                namespace = storeInterceptorChainHelper.getClassSpace().getName();
            } catch (java.lang.NullPointerException e) {
                cat.error("Unable to get class space when storing interceptor chain.", e);
            }
        }
        
        try {
            // The interceptor writes its own settings under interceptorName. A
            // WaspInternalException means it does not support storing, so it is silently skipped.
            ipFilterInterceptor.store(configurable, interceptorName, namespace);
        } catch (WaspInternalException ee) {
            // no store allowed for this interceptor --- ignore
        }
        
        // Flushes even when store was skipped.
        Configurator.flush();
    }
}

/*
 * Reports the deployment system context and the counts of contexts and packages as SNMP scalars.
 * getInstance follows the service registry to the implementation object behind
 * "/mgmt/DeployService" and returns null at any missing link or failed lookup.
 * getWaspPackagesSystemContext turns that null, or a null context, into "". The two counts come
 * from tables AgentMib holds and do not use the service.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;

import org.ixretia.wasp.admin.DeployService;
import org.ixretia.wasp.webservice.Registry;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceInstance;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspPackagesObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspPackagesObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspPackagesObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    public static DeployService getInstance() {
        ServiceEndpoint endpoint = Registry.getServiceEndpoint("/mgmt/DeployService");
        if (endpoint == null) return null;
        
        ServiceInstance instance = endpoint.getServiceInstance();
        if (instance == null) return null;
        
        Object o;
        try {
            // Any exception while fetching the implementation is treated like a missing service,
            // so the SNMP request gets "" instead of an error.
            o = instance.getImplementationObject();
        } catch (Exception e) {
            return null;
        }
        // instanceof is also false for null, so a null implementation and an object of another
        // type both produce null.
        return o instanceof DeployService ? (DeployService)o : null;
    }
    
    
    /** wasp.packages.systemContext */
    public synchronized String getWaspPackagesSystemContext() {
        DeployService deployService = getInstance();
        if (deployService == null) return "";
        String ret = deployService.getSystemContext();
        return ret == null ? "" : ret;
    }


    /** wasp.packages.contextsNumber */
    public synchronized SnmpUInt getWaspPackagesContextsNumber() {
        return new SnmpUInt(AgentMib.getWaspPackagesContextsTable().getRowCount());
    }


    /** wasp.packages.packagesNumber */
    public synchronized SnmpUInt getWaspPackagesNumber() {
        return new SnmpUInt(AgentMib.getWaspPackagesTable().getRowCount());
    }


}

/*
 * Reports the updateable security policy's provider class and property count as SNMP values. The
 * provider class is reached in three steps: the preference bean, its
 * SecurityModuleConfig.UpdateablePolicy, then getProviderClass. A null at any step, or an
 * AdminServiceException from the lookup, yields an empty string.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.UpdateablePolicy;

import org.ixretia.wasp.admin.AdminServiceException;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspSecUpdPolicyObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspSecUpdPolicyObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspSecUpdPolicyObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.security.updPolicy.providerClass */
    public synchronized String getWaspUpdPolicyProviderClass() {
    	try {
    		Object o = PreferencesHelper.getPreferenceBeanByName(
    			AdminServiceImpl.getApiInstance(), "SecurityUpdateablePolicy");
    		if (o == null)
    			return "";
    		// The preferences wrapper and the config object are both named UpdateablePolicy, so
    		// the config type is written fully qualified.
    		SecurityModuleConfig.UpdateablePolicy policy = ((UpdateablePolicy)o).getUpdateablePolicy();
    		if (policy == null)
    			return "";
    		String name = policy.getProviderClass();
    		return name == null ? "" : name;
    	} catch (AdminServiceException e) {
    		return "";
    	}
    }


    /** Number of updateable policy properties */
    public synchronized SnmpUInt getWaspUpdPolicyPropertiesNumber() {
        // The count comes from a table AgentMib holds and does not depend on the bean lookup
        // above.
        return new SnmpUInt(AgentMib.getWaspUpdPolicyPropertiesTable().getRowCount());
    }


}

/*
 * Reports security provider information as SNMP scalars. The total and accepting provider counts
 * come from tables AgentMib holds. The initiating provider name is read from the
 * "SecurityProviders" preference bean on each request. A lookup failure, a missing bean or an
 * unset provider name each produce an empty string.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;

import org.ixretia.wasp.admin.AdminServiceException;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspSecProvidersObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspSecProvidersObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspSecProvidersObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.security.providersNumber */
    public synchronized SnmpUInt getWaspSecProvidersNumber() {
        return new SnmpUInt(AgentMib.getWaspSecProvidersTable().getRowCount());
    }

    /** wasp.security.initiatingProvider */
    public synchronized String getWaspSecInitiatingProvider() {
    	try {
    		// An AdminServiceException from this lookup is caught below and mapped to "", the same
    		// as a null bean; the cast to SecurityProviders assumes the bean has that type.
    		Object o = PreferencesHelper.getPreferenceBeanByName(
    			AdminServiceImpl.getApiInstance(), "SecurityProviders");
    		if (o == null)
    			return "";
    		String provider = ((SecurityProviders)o).getInitiatingSecurityProvider();
    		return provider == null ? "" : provider;
    	} catch (AdminServiceException e) {
    		return "";
    	}
    }


    /** wasp.security.acceptingProvidersNumber */
    public synchronized SnmpUInt getWaspSecAcceptingProvidersNumber() {
        return new SnmpUInt(AgentMib.getWaspSecAcceptingProvidersTable().getRowCount());
    }


}

/*
 * Publishes two Kerberos security settings and an identity count as SNMP scalars. The private
 * getPreferenceBean fetches the "SecurityKerberosProvider" bean through PreferencesHelper on each
 * call. Both setting getters fall back to "" or PLAIN when that lookup returns null. The
 * identities count is read from a table AgentMib holds.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import org.garnetor.wasp.security.kerberos.KerberosConfig;
import org.ixretia.wasp.admin.AdminServiceException;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspKerberosObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspKerberosObjsGroupMBean
{

    /** Private state value: encrypted */
    static final int ENCRYPTED = 1;
    
    /** Private state value: plain */
    static final int PLAIN = 2;


    /**
     * Constructs the object.
     */
    public IxretiaWaspKerberosObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    private KerberosConfig getPreferenceBean() {
    	try {
	    	Object o = PreferencesHelper.getPreferenceBeanByName(
	    		AdminServiceImpl.getApiInstance(), "SecurityKerberosProvider");
	    	// An AdminServiceException from the lookup is caught and reported as null, so callers
	    	// need only the null check; a bean of a type other than KerberosConfig would still
	    	// make this cast throw.
	    	return (KerberosConfig)o;
    	} catch (AdminServiceException e) {
    		return null;
    	}

    }
    
    
    /** wasp.kerberos.serviceRealm */
    public synchronized String getWaspKerberosServiceRealm() {
    	KerberosConfig p = getPreferenceBean();
    	if (p == null)
    		 return "";
    	String ret = p.getServiceRealm();
        return ret == null ? "" : ret;
    }


    /** wasp.kerberos.privateState */
    public synchronized int getWaspKerberosPrivateState() {
    	KerberosConfig p = getPreferenceBean();
        if (p == null)
        	return 2;
    	// This returns ENCRYPTED (1) when getPrivateState() is true and PLAIN (2) otherwise; the
    	// literal 2 returned for an absent bean is the same value as PLAIN.
    	return p.getPrivateState() ? ENCRYPTED : PLAIN;
    }


    /** wasp.kerberos.identities */
    public synchronized SnmpUInt getWaspKerberosIdentitiesNumber() {
        return new SnmpUInt(AgentMib.getWaspKerberosIdentitiesTable().getRowCount());
    }


}

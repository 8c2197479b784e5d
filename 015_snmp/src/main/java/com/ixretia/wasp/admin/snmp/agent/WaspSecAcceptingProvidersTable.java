/*
 * Publishes the accepting security providers from the "SecurityProviders" preference bean as SNMP
 * table rows. The constructor adds no rows, so the table is empty until the first update. Each
 * update deletes all rows and rebuilds them from the current provider array.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;

import org.ixretia.wasp.admin.AdminServiceException;

public  class WaspSecAcceptingProvidersTable extends SnmpTable implements WaspSecAcceptingProvidersTableMBean {
	

    public WaspSecAcceptingProvidersTable(OIDTreeNode root, String name, Object args[]) {
        super(root, name);
        setUpdateInterval(10 * 1000);   // 10s
    }
    
    public void update(SnmpPdu pdu, SnmpOID index) {
    	super.update(pdu, index);
    	deleteAllRows();
    	addRows();
    }
    
    /**
     * Returns without adding rows when the bean or provider array is null, or when the lookup
     * throws AdminServiceException. Because update has already deleted the rows, the table then
     * stays empty.
     */
    private void addRows(){
    	String name;
    	String[] providers;
    	
    	try {
    		Object o = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityProviders");
    		if (o == null) return;
    		providers = ((SecurityProviders)o).getAcceptingSecurityProviders();
    		if (providers == null) return;
    	} catch(AdminServiceException aee){
    		return;
    	}
    	
    	// The provider at position i becomes row i+1, so ["a", null] yields row 1 named "a" and
    	// row 2 with an empty name.
    	for(int i=0; i<providers.length; i++){
    		name = providers[i];
    		if (name == null) name = "";
    		WaspSecAcceptingProvidersEntry entry = new WaspSecAcceptingProvidersEntry(this, new SnmpUInt(i+1), name);
    		entry.addRow(); 
    	}

    }
    
    public SnmpTableEntry newEntryInstance() {
        return new WaspSecAcceptingProvidersEntry(this);
    }

/**
 * Casts the entry and reads it under the entry's lock; any other entry class throws
 * ClassCastException.
 */
public SnmpUInt getWaspSecAcceptingProvidersIndex(SnmpTableEntry entry) {
synchronized (entry) {
WaspSecAcceptingProvidersEntry rowEntry = (WaspSecAcceptingProvidersEntry) entry;
return rowEntry._waspSecAcceptingProvidersIndex;
}
}

public String getWaspSecAcceptingProvider(SnmpTableEntry entry) {
synchronized (entry) {
WaspSecAcceptingProvidersEntry rowEntry = (WaspSecAcceptingProvidersEntry) entry;
return rowEntry._waspSecAcceptingProvider;
}
}


}

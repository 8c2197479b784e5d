/*
 * Publishes the key store serializers from the "SecurityPStoreInitParams" preference bean as SNMP
 * table rows. The constructor adds no rows, so the table is empty until the first update. Each
 * update runs the base update, drops every row and rebuilds the rows from the current serializer
 * array.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams;

import org.ixretia.wasp.admin.AdminServiceException;

public  class WaspKeyStoreSerializersTable extends SnmpTable implements WaspKeyStoreSerializersTableMBean {
	

    public WaspKeyStoreSerializersTable(OIDTreeNode root, String name, Object args[]) {
        super(root, name);
        setUpdateInterval(10 * 1000);   // 10s
    }
    
    /**
     * Rows are deleted before rebuilding, so a failed lookup in addRows leaves the table empty
     * rather than holding old rows.
     */
    public void update(SnmpPdu pdu, SnmpOID index) {
    	super.update(pdu, index);
    	deleteAllRows();
    	addRows();
    }
    
    /**
     * Returns without adding rows when the bean, its init params or the serializer array is null,
     * or when the admin lookup throws AdminServiceException.
     */
    private void addRows(){
    	String name;
    	String className;
    	
    	SecurityModuleConfig.PropertySerializer[] serializers;
    	try {
    		Object o = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityPStoreInitParams");
    		if (o == null) return;
    		SecurityModuleConfig.PStoreInitParams params = ((PStoreInitParams)o).getPStoreInitParams();
    		if (params == null) return;
    		serializers = params.getPropertySerializers();
    		if (serializers == null) return;
    	} catch(AdminServiceException aee){
    		return;
    	}
    	
    	// Row indices are i+1, so serializers [a, b] become rows 1 and 2. A null name or class is
    	// stored as an empty string, so no column holds null.
    	for(int i=0; i<serializers.length; i++){
    		name = serializers[i].getSerializerName();
    		if (name == null) name = "";
    		className = serializers[i].getProviderClass();
    		if (className == null) className = "";
    		WaspKeyStoreSerializersEntry entry = new WaspKeyStoreSerializersEntry(this, new SnmpUInt(i+1), name, className);
    		entry.addRow(); 
    	}

    }
    
    public SnmpTableEntry newEntryInstance() {
        return new WaspKeyStoreSerializersEntry(this);
    }

/**
 * Each getter casts the entry and reads it under the entry's lock, so an entry of another class
 * throws ClassCastException.
 */
public SnmpUInt getWaspKeyStoreSerializersIndex(SnmpTableEntry entry) {
synchronized (entry) {
WaspKeyStoreSerializersEntry rowEntry = (WaspKeyStoreSerializersEntry) entry;
return rowEntry._waspKeyStoreSerializersIndex;
}
}

public String getWaspKeyStoreSerializerName(SnmpTableEntry entry) {
synchronized (entry) {
WaspKeyStoreSerializersEntry rowEntry = (WaspKeyStoreSerializersEntry) entry;
return rowEntry._waspKeyStoreSerializerName;
}
}

public String getWaspKeyStoreSerializerClass(SnmpTableEntry entry) {
synchronized (entry) {
WaspKeyStoreSerializersEntry rowEntry = (WaspKeyStoreSerializersEntry) entry;
return rowEntry._waspKeyStoreSerializerClass;
}
}


}

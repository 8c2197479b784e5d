/*
 * Lists the contexts reported by the deploy service from IxretiaWaspPackagesObjsGroup.getInstance
 * as SNMP table rows. Rows are filled once in the constructor. Every update rebuilds them by
 * deleting all rows and adding them again.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

import org.ixretia.wasp.admin.DeployService;

public  class WaspPackagesContextsTable extends SnmpTable implements WaspPackagesContextsTableMBean {
	

    public WaspPackagesContextsTable(OIDTreeNode root, String name, Object args[]) {
        super(root, name);
        addRows();
        setUpdateInterval(10 * 1000);   // 10s
    }
    
    public void update(SnmpPdu pdu, SnmpOID index) {
    	super.update(pdu, index);
    	deleteAllRows();
    	addRows();
    }
    
    /**
     * Adds nothing when there is no deploy service or the context array is null, which after
     * deleteAllRows leaves the table empty. The context at array position i becomes row i+1, so
     * position 0 is row 1, and a null context is stored as an empty string.
     */
    private void addRows(){
    	DeployService deployService = IxretiaWaspPackagesObjsGroup.getInstance();
    	if (deployService == null) return;
    	String[] contexts;
    	WaspPackagesContextsEntry entry;
		contexts = deployService.getContexts();
		if (contexts == null) return;
    	for (int i=0; i<contexts.length; i++){
			String context = contexts[i];
			if (context == null) context = "";			
			entry = new WaspPackagesContextsEntry(this, new SnmpUInt(i+1), context);
			entry.addRow(); 			
		}	
    }
    
    public SnmpTableEntry newEntryInstance() {
        return new WaspPackagesContextsEntry(this);
    }

/**
 * Casts the entry and reads it under the entry's lock; an entry of any other class throws
 * ClassCastException.
 */
public SnmpUInt getWaspPackagesContextsIndex(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesContextsEntry rowEntry = (WaspPackagesContextsEntry) entry;
return rowEntry._waspPackagesContextsIndex;
}
}

public String getWaspPackagesContext(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesContextsEntry rowEntry = (WaspPackagesContextsEntry) entry;
return rowEntry._waspPackagesContext;
}
}


}

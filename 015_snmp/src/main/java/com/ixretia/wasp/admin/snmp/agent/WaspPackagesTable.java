/*
 * Exposes every package reported by the deploy service as an SNMP table row. The constructor fills
 * the rows once, and each update deletes all rows and rebuilds them from getAllPackages, so the
 * table matches the packages as of the last refresh. Each getter casts the supplied entry to
 * WaspPackagesEntry and returns one column while holding the entry's lock.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

import java.util.Date;

import org.ixretia.wasp.admin.DeployService;
import org.ixretia.wasp.admin.PackageInfo;

public  class WaspPackagesTable extends SnmpTable implements WaspPackagesTableMBean {
	

    public WaspPackagesTable(OIDTreeNode root, String name, Object args[]) {
        super(root, name);
        addRows();
        setUpdateInterval(10 * 1000);   // 10s
    }
    
    /**
     * The base update runs first and the rows are then replaced; if addRows finds nothing, the
     * table is left empty.
     */
    public void update(SnmpPdu pdu, SnmpOID index) {
    	super.update(pdu, index);
    	deleteAllRows();
    	addRows();
    }
    
    /**
     * Name, target namespace and context come from the nested pckg object, and the other values
     * come from the PackageInfo itself. Every null string becomes an empty string. Returns without
     * adding rows when the service or the package array is null.
     */
    private void addRows(){
    	DeployService deployService = IxretiaWaspPackagesObjsGroup.getInstance();
    	if (deployService == null) return;
    	WaspPackagesEntry entry;
    	PackageInfo[] packages;
		packages = deployService.getAllPackages();
		if (packages == null) return;
    	for (int i=0; i<packages.length; i++){
			String name = packages[i].pckg.name;
			if (name == null) name = "";
			String targetNamespace = packages[i].pckg.targetNamespace;
			if (targetNamespace == null) targetNamespace = "";
			String context = packages[i].pckg.context;
			if (context == null) context = "";
			String version = packages[i].version;
			if (version == null) version = "";
			// The timestamp is read as milliseconds since the epoch and turned into Date's default
			// text form in the local time zone, so 0 shows the epoch instant in that zone.
			long timestampL = packages[i].timestamp;
			String timestamp = new Date(timestampL).toString();
			String docUrl = packages[i].docURL;
			if (docUrl == null) docUrl = "";
			String displayName = packages[i].displayName;
			if (displayName == null) displayName = "";
			String description = packages[i].description;
			if (description == null) description = "";
			// The package at array position i becomes row i+1, so three packages give rows 1, 2
			// and 3.
			entry = new WaspPackagesEntry(this, new SnmpUInt(i+1), name, targetNamespace, context, version, timestamp, docUrl, displayName, description);
			entry.addRow(); 			
		}	
    }

    public SnmpTableEntry newEntryInstance() {
        return new WaspPackagesEntry(this);
    }

/**
 * Throws ClassCastException for an entry that is not a WaspPackagesEntry. The lock keeps the read
 * from overlapping other code synchronized on the same entry.
 */
public SnmpUInt getWaspPackagesIndex(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackagesIndex;
}
}

public String getWaspPackageName(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageName;
}
}

public String getWaspPackageTargetNamespace(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageTargetNamespace;
}
}

public String getWaspPackageContext(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageContext;
}
}

public String getWaspPackageVersion(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageVersion;
}
}

public String getWaspPackageTimestamp(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageTimestamp;
}
}

public String getWaspPackageDocUrl(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageDocUrl;
}
}

public String getWaspPackageDisplayName(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageDisplayName;
}
}

public String getWaspPackageDescription(SnmpTableEntry entry) {
synchronized (entry) {
WaspPackagesEntry rowEntry = (WaspPackagesEntry) entry;
return rowEntry._waspPackageDescription;
}
}


}

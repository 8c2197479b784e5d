package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspPackagesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspPackagesTableMBean {
    SnmpUInt getWaspPackagesIndex(SnmpTableEntry entry);
    String getWaspPackageName(SnmpTableEntry entry);
    String getWaspPackageTargetNamespace(SnmpTableEntry entry);
    String getWaspPackageContext(SnmpTableEntry entry);
    String getWaspPackageVersion(SnmpTableEntry entry);
    String getWaspPackageTimestamp(SnmpTableEntry entry);
    String getWaspPackageDocUrl(SnmpTableEntry entry);
    String getWaspPackageDisplayName(SnmpTableEntry entry);
    String getWaspPackageDescription(SnmpTableEntry entry);
}

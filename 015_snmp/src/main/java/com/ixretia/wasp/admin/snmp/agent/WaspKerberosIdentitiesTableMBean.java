package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 * Management interface of WaspKerberosIdentitiesTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspKerberosIdentitiesTableMBean {
    SnmpUInt getWaspKerberosIdentitiesIndex(SnmpTableEntry waspKerberosIdentitiesEntry);
    String getWaspKerberosIdentityUri(SnmpTableEntry waspKerberosIdentitiesEntry);
    String getWaspKerberosIdentity(SnmpTableEntry waspKerberosIdentitiesEntry);
}

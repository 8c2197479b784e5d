package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTimeTicks;

/**
 * Management interface of WaspServicesPerformanceTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspServicesPerformanceTableMBean {
    int getWaspServicePerfState(SnmpTableEntry e);
    int getWaspServicePerfControl(SnmpTableEntry e);
    void setWaspServicePerfControl(SnmpTableEntry e, int value);
    int getWaspServicePerfHits(SnmpTableEntry e);
    SnmpCounter32 getWaspServicePerfTotal(SnmpTableEntry e);
    SnmpTimeTicks getWaspServicePerfTimestamp(SnmpTableEntry e);
    SnmpGauge32 getWaspServicePerfLast(SnmpTableEntry e);
    SnmpGauge32 getWaspServicePerfSlowest(SnmpTableEntry e);
    SnmpGauge32 getWaspServicePerfAverage(SnmpTableEntry e);
    SnmpGauge32 getWaspServicePerfFastest(SnmpTableEntry e);
}

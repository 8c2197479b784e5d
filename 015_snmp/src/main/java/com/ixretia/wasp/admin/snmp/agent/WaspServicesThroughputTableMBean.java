/*
 * Declares the per-row accessors of the services throughput table; each takes one row's
 * SnmpTableEntry and answers one column, and the control column is the one column with a setter.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTimeTicks;

/**
 * Management interface of WaspServicesThroughputTable: the getters the SNMP agent reads for the columns of a row (and the setters it writes).
 */
public interface WaspServicesThroughputTableMBean {
    int getWaspServiceThroughState(SnmpTableEntry waspServicesThroughputEntry);
    int getWaspServiceThroughControl(SnmpTableEntry waspServicesThroughputEntry);
    /**
     * The test writes 1 here to switch throughput monitoring on (the state column then reads 1 and
     * the service endpoint gains an interceptor) and 3 to switch it off.
     */
    void setWaspServiceThroughControl(SnmpTableEntry waspServicesThroughputEntry, int newValue);
    int getWaspServiceThroughHits(SnmpTableEntry waspServicesThroughputEntry);
    /**
     * Counter32 values wrap to zero after 4294967295, so take differences between reads.
     */
    SnmpCounter32 getWaspServiceThroughTotalIn(SnmpTableEntry waspServicesThroughputEntry);
    SnmpCounter32 getWaspServiceThroughTotalOut(SnmpTableEntry waspServicesThroughputEntry);
    SnmpTimeTicks getWaspServiceThroughTimestamp(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughLastIn(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughLastOut(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughShortestIn(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughShortestOut(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughLongestIn(SnmpTableEntry waspServicesThroughputEntry);
    SnmpGauge32 getWaspServiceThroughLongestOut(SnmpTableEntry waspServicesThroughputEntry);
}

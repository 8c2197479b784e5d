/*
 * Holds one row of the services performance table, whose rows are tied one to one to rows of the
 * services table. Its index suffix is not stored but taken from the services row at the same
 * position, which also registers this row as a dependent of that base row. The fields carry state,
 * control, hit count, total, timestamp and timing gauges, though the getters of
 * WaspServicesPerformanceTable compute those values live instead of reading these fields.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpInt;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTimeTicks;

public class WaspServicesPerformanceEntry extends SnmpTableEntry {

    /**
     * These initializers are repeated by the single-argument constructor; the full constructor
     * replaces them with the supplied objects.
     */
    protected int _waspServicePerfState = 0;
    protected int _waspServicePerfControl = 0;
    protected int _waspServicePerfHits = 0;
    protected SnmpCounter32 _waspServicePerfTotal = new SnmpCounter32();
    protected SnmpTimeTicks _waspServicePerfTimestamp = new SnmpTimeTicks();
    protected SnmpGauge32 _waspServicePerfLast = new SnmpGauge32();
    protected SnmpGauge32 _waspServicePerfSlowest = new SnmpGauge32();
    protected SnmpGauge32 _waspServicePerfAverage = new SnmpGauge32();
    protected SnmpGauge32 _waspServicePerfFastest = new SnmpGauge32();

    public WaspServicesPerformanceEntry(SnmpTable parentTable) {

        super(parentTable);

        this._waspServicePerfState = 0;
        this._waspServicePerfControl = 0;
        this._waspServicePerfHits = 0;
        this._waspServicePerfTotal = new SnmpCounter32();
        this._waspServicePerfTimestamp = new SnmpTimeTicks();
        this._waspServicePerfLast = new SnmpGauge32();
        this._waspServicePerfSlowest = new SnmpGauge32();
        this._waspServicePerfAverage = new SnmpGauge32();
        this._waspServicePerfFastest = new SnmpGauge32();
    }


    public WaspServicesPerformanceEntry(SnmpTable parentTable,
                                        int waspServicePerfState,
                                        int waspServicePerfControl,
                                        int waspServicePerfHits,
                                        SnmpCounter32 waspServicePerfTotal,
                                        SnmpTimeTicks waspServicePerfTimestamp,
                                        SnmpGauge32 waspServicePerfLast,
                                        SnmpGauge32 waspServicePerfSlowest,
                                        SnmpGauge32 waspServicePerfAverage,
                                        SnmpGauge32 waspServicePerfFastest) {

        super(parentTable);


        this._waspServicePerfState = waspServicePerfState;
        this._waspServicePerfControl = waspServicePerfControl;
        this._waspServicePerfHits = waspServicePerfHits;
        this._waspServicePerfTotal = waspServicePerfTotal;
        this._waspServicePerfTimestamp = waspServicePerfTimestamp;
        this._waspServicePerfLast = waspServicePerfLast;
        this._waspServicePerfSlowest = waspServicePerfSlowest;
        this._waspServicePerfAverage = waspServicePerfAverage;
        this._waspServicePerfFastest = waspServicePerfFastest;
    }


    private SnmpTable getBaseTable() {
        // The base table is always the services table obtained from AgentMib.
        WaspServicesTable baseTable = AgentMib.getWaspServicesTable();
        return baseTable;
    }

    private SnmpTableEntry getBaseTableEntry(int index) {
        SnmpTable table = getBaseTable();
        return table.getRow(index);
    }

    public String getIndexSuffix() {
        // On first call, the number of rows this table already holds is taken as the position of
        // the matching base row. For example, with 3 services rows and 2 performance rows, base
        // row 2 supplies the suffix; with 3 performance rows, 3 > 2 and null is returned because
        // no base row is left.
        if (this._suffix.length() == 0) {
            SnmpTable baseTable = getBaseTable();
            int count = baseTable.getRowCount();
            int currentNumOfRows = this._table.getRowCount();

            if (currentNumOfRows > count - 1) {
                return null;
            }

            // Linking the row as a dependent of its base row and copying the base suffix gives
            // both tables the same index for the same service.
            SnmpTableEntry baseEntry = getBaseTableEntry(currentNumOfRows);
            baseEntry.addDependentRow(this._table, this);

            this._suffix = baseEntry.getIndexSuffix();
        }

        return this._suffix;
    }


    public void set(int col, SnmpDataType data) {

        // Columns 0 to 2 must be SnmpInt and are unwrapped; columns 3 to 8 are stored as the given
        // objects after a cast; unknown columns are ignored.
        switch (col) {

            case 0:
                this._waspServicePerfState = ((SnmpInt) data).getValue();
                break;
            case 1:
                this._waspServicePerfControl = ((SnmpInt) data).getValue();
                break;
            case 2:
                this._waspServicePerfHits = ((SnmpInt) data).getValue();
                break;
            case 3:
                this._waspServicePerfTotal = (SnmpCounter32) data;
                break;
            case 4:
                this._waspServicePerfTimestamp = (SnmpTimeTicks) data;
                break;
            case 5:
                this._waspServicePerfLast = (SnmpGauge32) data;
                break;
            case 6:
                this._waspServicePerfSlowest = (SnmpGauge32) data;
                break;
            case 7:
                this._waspServicePerfAverage = (SnmpGauge32) data;
                break;
            case 8:
                this._waspServicePerfFastest = (SnmpGauge32) data;
                break;
        }
    }
}

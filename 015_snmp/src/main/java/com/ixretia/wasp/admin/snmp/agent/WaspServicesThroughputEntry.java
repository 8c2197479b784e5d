/*
 * Row of the throughput table that has no index of its own and borrows the index suffix of the
 * services table row at the same position. Its fields hold column values only when the library
 * writes them through set(); the throughput table's getters compute their values from the admin
 * service instead. The first call to getIndexSuffix() links the row to its base row and caches the
 * suffix.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.ireasoning.protocol.snmp.SnmpInt;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpTimeTicks;

public class WaspServicesThroughputEntry extends SnmpTableEntry
{
  /**
   * Column values default to 0 and to fresh library objects until a constructor argument or set()
   * replaces them.
   */
  protected int _waspServiceThroughState = 0;
  protected int _waspServiceThroughControl = 0;
  protected int _waspServiceThroughHits = 0;
  protected SnmpCounter32 _waspServiceThroughTotalIn = new SnmpCounter32();
  protected SnmpCounter32 _waspServiceThroughTotalOut = new SnmpCounter32();
  protected SnmpTimeTicks _waspServiceThroughTimestamp = new SnmpTimeTicks();
  protected SnmpGauge32 _waspServiceThroughLastIn = new SnmpGauge32();
  protected SnmpGauge32 _waspServiceThroughLastOut = new SnmpGauge32();
  protected SnmpGauge32 _waspServiceThroughShortestIn = new SnmpGauge32();
  protected SnmpGauge32 _waspServiceThroughShortestOut = new SnmpGauge32();
  protected SnmpGauge32 _waspServiceThroughLongestIn = new SnmpGauge32();
  protected SnmpGauge32 _waspServiceThroughLongestOut = new SnmpGauge32();

  public WaspServicesThroughputEntry(SnmpTable table)
  {
    super(table);
  }

  /**
   * Stores the given value objects by reference in the fields, in the same column order that set()
   * uses.
   */
  public WaspServicesThroughputEntry(SnmpTable table,
    int waspServiceThroughState, int waspServiceThroughControl,
    int waspServiceThroughHits,
    SnmpCounter32 waspServiceThroughTotalIn,
    SnmpCounter32 waspServiceThroughTotalOut,
    SnmpTimeTicks waspServiceThroughTimestamp,
    SnmpGauge32 waspServiceThroughLastIn,
    SnmpGauge32 waspServiceThroughLastOut,
    SnmpGauge32 waspServiceThroughShortestIn,
    SnmpGauge32 waspServiceThroughShortestOut,
    SnmpGauge32 waspServiceThroughLongestIn,
    SnmpGauge32 waspServiceThroughLongestOut)
  {
    super(table);

    _waspServiceThroughState = waspServiceThroughState;
    _waspServiceThroughControl = waspServiceThroughControl;
    _waspServiceThroughHits = waspServiceThroughHits;
    _waspServiceThroughTotalIn = waspServiceThroughTotalIn;
    _waspServiceThroughTotalOut = waspServiceThroughTotalOut;
    _waspServiceThroughTimestamp = waspServiceThroughTimestamp;
    _waspServiceThroughLastIn = waspServiceThroughLastIn;
    _waspServiceThroughLastOut = waspServiceThroughLastOut;
    _waspServiceThroughShortestIn = waspServiceThroughShortestIn;
    _waspServiceThroughShortestOut = waspServiceThroughShortestOut;
    _waspServiceThroughLongestIn = waspServiceThroughLongestIn;
    _waspServiceThroughLongestOut = waspServiceThroughLongestOut;
  }

  /**
   * Looked up from AgentMib on each call, so it always refers to the services table currently
   * registered there.
   */
  private SnmpTable getBaseTable()
  {
    WaspServicesTable table = AgentMib.getWaspServicesTable();
    return table;
  }

  private SnmpTableEntry getBaseTableEntry(int index)
  {
    SnmpTable table = getBaseTable();
    return table.getRow(index);
  }

  /**
   * On the first call, the position of this row is taken as this table's current row count. With 3
   * services rows and 2 throughput rows it pairs with base row 2. Once this table already holds 3
   * rows, 3 > 3 - 1, so it returns null. The result therefore depends on the row count at the
   * moment of that first call. A non-empty _suffix is returned as cached.
   */
  public String getIndexSuffix()
  {
    if (_suffix.length() == 0)
    {
      SnmpTable baseTable = getBaseTable();
      int count = baseTable.getRowCount();
      int currentNumOfRows = _table.getRowCount();
      if (currentNumOfRows > (count - 1))
      {
        return null;
      }

      SnmpTableEntry baseEntry = getBaseTableEntry(currentNumOfRows);
      // Registers this row with its base row before copying the suffix, so both rows share the
      // same index.
      baseEntry.addDependentRow(_table, this);
      _suffix = baseEntry.getIndexSuffix();
    }

    return _suffix;
  }

  /**
   * Index is the zero-based column position matching the field order; an index outside 0..11 is
   * ignored, and a value of the wrong SNMP type throws ClassCastException.
   */
  public void set(int index, SnmpDataType value)
  {
    switch (index)
    {
      case 0:
        _waspServiceThroughState = ((SnmpInt) value).getValue();

        break;
      case 1:
        _waspServiceThroughControl = ((SnmpInt) value).getValue();

        break;
      case 2:
        _waspServiceThroughHits = ((SnmpInt) value).getValue();

        break;
      case 3:
        _waspServiceThroughTotalIn = (SnmpCounter32) value;

        break;
      case 4:
        _waspServiceThroughTotalOut = (SnmpCounter32) value;

        break;
      case 5:
        _waspServiceThroughTimestamp = (SnmpTimeTicks) value;

        break;
      case 6:
        _waspServiceThroughLastIn = (SnmpGauge32) value;

        break;
      case 7:
        _waspServiceThroughLastOut = (SnmpGauge32) value;

        break;
      case 8:
        _waspServiceThroughShortestIn = (SnmpGauge32) value;

        break;
      case 9:
        _waspServiceThroughShortestOut = (SnmpGauge32) value;

        break;
      case 10:
        _waspServiceThroughLongestIn = (SnmpGauge32) value;

        break;
      case 11:
        _waspServiceThroughLongestOut = (SnmpGauge32) value;

        break;
    }
  }
}

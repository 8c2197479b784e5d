/*
 * Row of the system properties table holding an index, a key and a value. Its index suffix is
 * derived from the index value the first time it is requested and then cached. set() writes
 * columns 0 to 2, and any other index is ignored.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspSystemPropertiesEntry extends SnmpTableEntry
{
  protected SnmpUInt _waspSystemPropertiesIndex = new SnmpUInt();
  protected String _waspSystemPropertiesKey = "";
  protected String _waspSystemPropertiesValue = "";

  public WaspSystemPropertiesEntry(SnmpTable table)
  {
    super(table);
  }

  public WaspSystemPropertiesEntry(SnmpTable table,
    SnmpUInt waspSystemPropertiesIndex, String waspSystemPropertiesKey,
    String waspSystemPropertiesValue)
  {
    super(table);

    _waspSystemPropertiesIndex = waspSystemPropertiesIndex;
    _waspSystemPropertiesKey = waspSystemPropertiesKey;
    _waspSystemPropertiesValue = waspSystemPropertiesValue;
  }

  /**
   * Built as "." plus the index string and cached, so a later set() of the index does not change
   * an already computed suffix.
   */
  public String getIndexSuffix()
  {
    if (_suffix.length() == 0)
    {
      _suffix =
        "." + SnmpTableEntry.getIndexString(
        new StringBuffer("").append(_waspSystemPropertiesIndex).
        toString(), false);
    }

    return _suffix;
  }

  /**
   * The key and value columns store the text form of whatever SNMP value is written; the index
   * column must be an SnmpUInt, or the cast throws.
   */
  public void set(int index, SnmpDataType value)
  {
    switch (index)
    {
      case 0:
        _waspSystemPropertiesIndex = (SnmpUInt)value;

        break;
      case 1:
        _waspSystemPropertiesKey = value.toString();

        break;
      case 2:
        _waspSystemPropertiesValue = value.toString();

        break;
    }
  }
}

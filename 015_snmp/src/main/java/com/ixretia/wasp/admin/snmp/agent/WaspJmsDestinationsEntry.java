/*
 * Holds one row of the JMS destinations table: a 1-based index plus five string columns for the
 * destination's name, factory, type, user and durable id. These are protected fields that the
 * table class reads directly. A row is either filled through the full constructor or created empty
 * and filled column by column through set.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;


public class WaspJmsDestinationsEntry extends SnmpTableEntry {

  protected SnmpUInt _waspJmsDestinationsIndex = new SnmpUInt();

  protected String _waspJmsDestinationName = "";

  protected String _waspJmsDestinationFactory = "";

  protected String _waspJmsDestinationType = "";

  protected String _waspJmsDestinationUser = "";

  protected String _waspJmsDestinationDurableId = "";

  public WaspJmsDestinationsEntry(SnmpTable table) {
    super(table);
  }

  public WaspJmsDestinationsEntry(SnmpTable table, SnmpUInt waspJmsDestinationsIndex, String waspJmsDestinationName, String waspJmsDestinationFactory, String waspJmsDestinationType, String waspJmsDestinationUser, String waspJmsDestinationDurableId) {
    super(table);
    _waspJmsDestinationsIndex = waspJmsDestinationsIndex;
    _waspJmsDestinationName = waspJmsDestinationName;
    _waspJmsDestinationFactory = waspJmsDestinationFactory;
    _waspJmsDestinationType = waspJmsDestinationType;
    _waspJmsDestinationUser = waspJmsDestinationUser;
    _waspJmsDestinationDurableId = waspJmsDestinationDurableId;
  }

  /**
   * Returns the index suffix of this entry, building it on first use.
   */
  public String getIndexSuffix() {
    // The suffix is built once and cached in the inherited _suffix. Index 4 gives the string "4"
    // to getIndexString, and a later set(0, ...) leaves the cached suffix as it was.
    if (_suffix.length() == 0) {
      _suffix = new StringBuffer().append(".").append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspJmsDestinationsIndex).toString(), false)).toString();
    }
    return _suffix;
  }
  
  /**
   * Sets the value of this entry with the given index.
   */
  public void set(int index, SnmpDataType value){
    // Columns 0 to 5 follow the constructor order, and other numbers are ignored. A value at 0
    // that is not an SnmpUInt throws ClassCastException, and null at columns 1 to 5 throws
    // NullPointerException.
    switch(index){
      case 0:  
        _waspJmsDestinationsIndex = (com.ireasoning.protocol.snmp.SnmpUInt)value;
        break;
      case 1:  
        _waspJmsDestinationName = value.toString();
        break;
      case 2:  
        _waspJmsDestinationFactory = value.toString();
        break;
      case 3:  
        _waspJmsDestinationType = value.toString();
        break;
      case 4:  
        _waspJmsDestinationUser = value.toString();
        break;
      case 5:  
        _waspJmsDestinationDurableId = value.toString();
        break;
    }
  }


}

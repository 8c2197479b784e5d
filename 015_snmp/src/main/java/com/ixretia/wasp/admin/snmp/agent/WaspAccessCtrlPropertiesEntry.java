/*
 * Holds one row of the access controller properties table: a 1-based index plus a property name
 * and value. All three are protected fields that the table class reads directly.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;


public class WaspAccessCtrlPropertiesEntry extends SnmpTableEntry {

  protected SnmpUInt _waspAccessCtrlPropertiesIndex = new SnmpUInt();

  protected String _waspAccessCtrlPropertyName = "";

  protected String _waspAccessCtrlPropertyValue = "";

  public WaspAccessCtrlPropertiesEntry(SnmpTable table) {
    super(table);
  }

  public WaspAccessCtrlPropertiesEntry(SnmpTable table, SnmpUInt waspAccessCtrlPropertiesIndex, String waspAccessCtrlPropertyName, String waspAccessCtrlPropertyValue) {
    super(table);
    _waspAccessCtrlPropertiesIndex = waspAccessCtrlPropertiesIndex;
    _waspAccessCtrlPropertyName = waspAccessCtrlPropertyName;
    _waspAccessCtrlPropertyValue = waspAccessCtrlPropertyValue;
  }

  /**
   * Returns the index suffix of this entry, building it on first use.
   */
  public String getIndexSuffix() {
    // The suffix is built once from the index and cached in the inherited _suffix, so a later
    // set(0, ...) does not change it. For index 3, the string passed to getIndexString is "3".
    if (_suffix.length() == 0) {
      _suffix = new StringBuffer().append(".").append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspAccessCtrlPropertiesIndex).toString(), false)).toString();
    }
    return _suffix;
  }
  
  /**
   * Sets the value of this entry with the given index.
   */
  public void set(int index, SnmpDataType value){
    // Column numbers outside 0 to 2 are ignored. Case 0 throws ClassCastException for a value that
    // is not an SnmpUInt, and cases 1 and 2 throw NullPointerException for null.
    switch(index){
      case 0:  
        _waspAccessCtrlPropertiesIndex = (com.ireasoning.protocol.snmp.SnmpUInt)value;
        break;
      case 1:  
        _waspAccessCtrlPropertyName = value.toString();
        break;
      case 2:  
        _waspAccessCtrlPropertyValue = value.toString();
        break;
    }
  }


}

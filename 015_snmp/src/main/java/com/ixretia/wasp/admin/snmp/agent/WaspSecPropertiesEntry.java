/*
 * Holds one row of a security properties table: an unsigned integer index plus a property name and
 * a property value, both strings empty by default. Filled rows come from the four-argument
 * constructor. The one-argument constructor and set let a blank row be filled by column position.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspSecPropertiesEntry extends SnmpTableEntry {

   
protected SnmpUInt _waspSecPropertiesIndex = new SnmpUInt();
   
protected String _waspSecPropertyName = "";
   
protected String _waspSecPropertyValue = "";
    
    
    
    public WaspSecPropertiesEntry(final SnmpTable table) {
       
super(table);
    }

    public WaspSecPropertiesEntry(SnmpTable table
, SnmpUInt waspSecPropertiesIndex
, String waspSecPropertyName
, String waspSecPropertyValue
        ) {
       
super(table);
        
this._waspSecPropertiesIndex = waspSecPropertiesIndex;
        
this._waspSecPropertyName = waspSecPropertyName;
        
this._waspSecPropertyValue = waspSecPropertyValue;
        
     }

    /**
     * Builds the suffix as a dot plus getIndexString of the index's text on the first call and
     * caches it in _suffix. Later changes to the index through set therefore do not affect it.
     */
    public String getIndexSuffix() {
        if (_suffix.length() == 0) {
            _suffix = new StringBuffer().append(".").
            append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspSecPropertiesIndex).toString(), false)).
            toString();
        }
        return _suffix;
    }

    /**
     * Column 0 must be an SnmpUInt or the cast fails. Columns 1 and 2 take the value's string
     * form, and other column numbers change nothing.
     */
    public void set(int columnIndex, SnmpDataType columnValue) {
        switch (columnIndex) {
       
        case 0: // waspSecPropertiesIndex
            this._waspSecPropertiesIndex = (SnmpUInt) columnValue;
            return;
        
        case 1: // waspSecPropertyName
            this._waspSecPropertyName = columnValue.toString();
            return;
        
        case 2: // waspSecPropertyValue
            this._waspSecPropertyValue = columnValue.toString();
            return;
        
        }
    }

}

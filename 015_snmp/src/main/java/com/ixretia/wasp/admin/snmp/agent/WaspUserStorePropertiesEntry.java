/*
 * Holds one row of the user store properties table: an index plus a property name and value.
 * WaspUserStorePropertiesTable builds filled rows and reads these fields through its getters,
 * while set writes one column by position.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspUserStorePropertiesEntry extends SnmpTableEntry {

    public WaspUserStorePropertiesEntry(SnmpTable table) { super(table); }
    
    //
    // WaspUserStorePropertiesEntry column fields
    //
    protected SnmpUInt _waspUserStorePropertiesIndex = new SnmpUInt();
    protected String _waspUserStorePropertyName = "";
    protected String _waspUserStorePropertyValue = "";
    
    public WaspUserStorePropertiesEntry(SnmpTable table,
		       SnmpUInt waspUserStorePropertiesIndex,
		       String waspUserStorePropertyName,
		       String waspUserStorePropertyValue) {
	super(table);
	_waspUserStorePropertiesIndex = waspUserStorePropertiesIndex;
	_waspUserStorePropertyName = waspUserStorePropertyName;
	_waspUserStorePropertyValue = waspUserStorePropertyValue;
    }
    
    /**
     * The suffix comes from the index held at the first call and is then reused from _suffix, even
     * if set later changes the index.
     */
    public String getIndexSuffix() {
	if(_suffix.length() == 0) {
	    _suffix = "." + getIndexString(new StringBuffer().append("").append(_waspUserStorePropertiesIndex).toString(), false);
	}
	return _suffix;
    }
    
    /**
     * Position 0 must be an SnmpUInt or the cast fails; positions 1 and 2 take the value's string
     * form; other positions are ignored.
     */
    public void set(int index, SnmpDataType value) {
	switch(index) {
	    case 0: _waspUserStorePropertiesIndex = (SnmpUInt)value; break;
	    case 1: _waspUserStorePropertyName = value.toString(); break;
	    case 2: _waspUserStorePropertyValue = value.toString(); break;
	}
    }

}

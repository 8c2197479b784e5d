/*
 * Holds one row of the updateable policy properties table: an index plus a property name and
 * value. WaspUpdPolicyPropertiesTable builds filled rows and reads these fields through its
 * getters, while set writes one column by position.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspUpdPolicyPropertiesEntry extends SnmpTableEntry {

    public WaspUpdPolicyPropertiesEntry(SnmpTable table) { super(table); }
    
    //
    // WaspUpdPolicyPropertiesEntry column fields
    //
    protected SnmpUInt _waspUpdPolicyPropertiesIndex = new SnmpUInt();
    protected String _waspUpdPolicyPropertyName = "";
    protected String _waspUpdPolicyPropertyValue = "";
    
    public WaspUpdPolicyPropertiesEntry(SnmpTable table,
		       SnmpUInt waspUpdPolicyPropertiesIndex,
		       String waspUpdPolicyPropertyName,
		       String waspUpdPolicyPropertyValue) {
	super(table);
	_waspUpdPolicyPropertiesIndex = waspUpdPolicyPropertiesIndex;
	_waspUpdPolicyPropertyName = waspUpdPolicyPropertyName;
	_waspUpdPolicyPropertyValue = waspUpdPolicyPropertyValue;
    }
    
    /**
     * The suffix comes from the index held at the first call and is then reused from _suffix, even
     * if set later changes the index.
     */
    public String getIndexSuffix() {
	if(_suffix.length() == 0) {
	    _suffix = "." + getIndexString(new StringBuffer().append("").append(_waspUpdPolicyPropertiesIndex).toString(), false);
	}
	return _suffix;
    }
    
    /**
     * Position 0 must be an SnmpUInt or the cast fails; positions 1 and 2 take the value's string
     * form; other positions are ignored.
     */
    public void set(int index, SnmpDataType value) {
	switch(index) {
	    case 0: _waspUpdPolicyPropertiesIndex = (SnmpUInt)value; break;
	    case 1: _waspUpdPolicyPropertyName = value.toString(); break;
	    case 2: _waspUpdPolicyPropertyValue = value.toString(); break;
	}
    }

}

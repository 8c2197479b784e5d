/*
 * Holds one row of a token handlers table, a numeric index and a handler string, filled either by
 * the full constructor or one column at a time through set.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspWsSecTokenHandlersEntry extends SnmpTableEntry {

    /**
     * Leaves the index and handler at their field defaults until set writes them.
     */
    public WaspWsSecTokenHandlersEntry(SnmpTable table) { super(table); }
    
    //
    // WaspWsSecTokenHandlersEntry column fields
    //
    protected SnmpUInt _waspWsSecTokenHandlersIndex = new SnmpUInt();
    protected String _waspWsSecTokenHandler = "";
    
    public WaspWsSecTokenHandlersEntry(SnmpTable table,
		       SnmpUInt waspWsSecTokenHandlersIndex,
		       String waspWsSecTokenHandler) {
	super(table);
	_waspWsSecTokenHandlersIndex = waspWsSecTokenHandlersIndex;
	_waspWsSecTokenHandler = waspWsSecTokenHandler;
    }
    
    /**
     * The suffix comes from the index held at the first call and is then reused from _suffix.
     */
    public String getIndexSuffix() {
	if(_suffix.length() == 0) {
	    _suffix = "." + getIndexString(new StringBuffer().append("").append(_waspWsSecTokenHandlersIndex).toString(), false);
	}
	return _suffix;
    }
    
    /**
     * Position 0 must be an SnmpUInt or the cast fails; position 1 takes the value's string form;
     * other positions are ignored.
     */
    public void set(int index, SnmpDataType value) {
	switch(index) {
	    case 0: _waspWsSecTokenHandlersIndex = (SnmpUInt)value; break;
	    case 1: _waspWsSecTokenHandler = value.toString(); break;
	}
    }

}

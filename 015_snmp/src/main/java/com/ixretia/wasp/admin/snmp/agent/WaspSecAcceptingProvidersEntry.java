/*
 * Holds one row of the accepting security providers table: an unsigned integer index and a
 * provider name that is empty by default. The table creates filled rows with the three-argument
 * constructor. The one-argument constructor and set cover rows filled column by column.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspSecAcceptingProvidersEntry extends SnmpTableEntry {

   
protected SnmpUInt _waspSecAcceptingProvidersIndex = new SnmpUInt();
   
protected String _waspSecAcceptingProvider = "";
    
    
    
    public WaspSecAcceptingProvidersEntry(final SnmpTable table) {
       
super(table);
    }

    public WaspSecAcceptingProvidersEntry(SnmpTable table
, SnmpUInt waspSecAcceptingProvidersIndex
, String waspSecAcceptingProvider
        ) {
       
super(table);
        
this._waspSecAcceptingProvidersIndex = waspSecAcceptingProvidersIndex;
        
this._waspSecAcceptingProvider = waspSecAcceptingProvider;
        
     }

    /**
     * Computes the dot-prefixed suffix from the index on the first call and caches it in _suffix;
     * later calls reuse it.
     */
    public String getIndexSuffix() {
        if (_suffix.length() == 0) {
            _suffix = new StringBuffer().append(".").
            append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspSecAcceptingProvidersIndex).toString(), false)).
            toString();
        }
        return _suffix;
    }

    /**
     * Column 0 must hold an SnmpUInt or the cast throws. Column 1 stores the string form, and
     * other columns are ignored.
     */
    public void set(int columnIndex, SnmpDataType columnValue) {
        switch (columnIndex) {
       
        case 0: // waspSecAcceptingProvidersIndex
            this._waspSecAcceptingProvidersIndex = (SnmpUInt) columnValue;
            return;
        
        case 1: // waspSecAcceptingProvider
            this._waspSecAcceptingProvider = columnValue.toString();
            return;
        
        }
    }

}

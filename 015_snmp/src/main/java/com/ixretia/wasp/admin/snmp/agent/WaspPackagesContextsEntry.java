/*
 * Holds one row of the package contexts table: an unsigned integer index and a context string that
 * is empty by default. The table builds filled rows through the three-argument constructor. The
 * one-argument constructor and set serve rows that are filled column by column.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspPackagesContextsEntry extends SnmpTableEntry {

   
protected SnmpUInt _waspPackagesContextsIndex = new SnmpUInt();
   
protected String _waspPackagesContext = "";
    
    
    
    public WaspPackagesContextsEntry(final SnmpTable table) {
       
super(table);
    }

    public WaspPackagesContextsEntry(SnmpTable table
, SnmpUInt waspPackagesContextsIndex
, String waspPackagesContext
        ) {
       
super(table);
        
this._waspPackagesContextsIndex = waspPackagesContextsIndex;
        
this._waspPackagesContext = waspPackagesContext;
        
     }

    /**
     * Computes the dot-prefixed suffix from the index on the first call and caches it in _suffix,
     * reusing it afterwards.
     */
    public String getIndexSuffix() {
        if (_suffix.length() == 0) {
            _suffix = new StringBuffer().append(".").
            append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspPackagesContextsIndex).toString(), false)).
            toString();
        }
        return _suffix;
    }

    /**
     * Column 0 needs an SnmpUInt value or the cast fails. Column 1 keeps the value's string form,
     * and other columns are ignored.
     */
    public void set(int columnIndex, SnmpDataType columnValue) {
        switch (columnIndex) {
       
        case 0: // waspPackagesContextsIndex
            this._waspPackagesContextsIndex = (SnmpUInt) columnValue;
            return;
        
        case 1: // waspPackagesContext
            this._waspPackagesContext = columnValue.toString();
            return;
        
        }
    }


}

/*
 * Holds one row of a key store serializers table: an unsigned integer index, a serializer name and
 * a provider class name, with both strings empty by default. The owning table builds filled rows
 * through the four-argument constructor. The one-argument constructor and set let a blank row be
 * filled column by column.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspKeyStoreSerializersEntry extends SnmpTableEntry {

   
/**
 * Row index; the owning table assigns array position plus one.
 */
protected SnmpUInt _waspKeyStoreSerializersIndex = new SnmpUInt();
   
protected String _waspKeyStoreSerializerName = "";
   
protected String _waspKeyStoreSerializerClass = "";
    
    
    
    public WaspKeyStoreSerializersEntry(final SnmpTable table) {
       
super(table);
    }

    public WaspKeyStoreSerializersEntry(SnmpTable table
, SnmpUInt waspKeyStoreSerializersIndex
, String waspKeyStoreSerializerName
, String waspKeyStoreSerializerClass
        ) {
       
super(table);
        
this._waspKeyStoreSerializersIndex = waspKeyStoreSerializersIndex;
        
this._waspKeyStoreSerializerName = waspKeyStoreSerializerName;
        
this._waspKeyStoreSerializerClass = waspKeyStoreSerializerClass;
        
     }

    /**
     * On the first call, builds the suffix as a dot followed by getIndexString of the index's
     * text, then caches it in the inherited _suffix. Later calls return the cached value even if
     * set has since changed the index.
     */
    public String getIndexSuffix() {
        if (_suffix.length() == 0) {
            _suffix = new StringBuffer().append(".").
            append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspKeyStoreSerializersIndex).toString(), false)).
            toString();
        }
        return _suffix;
    }

    /**
     * Column 0 must carry an SnmpUInt or the cast throws. Columns 1 and 2 store the value's string
     * form, and any other column number is ignored.
     */
    public void set(int columnIndex, SnmpDataType columnValue) {
        switch (columnIndex) {
       
        case 0: // waspKeyStoreSerializersIndex
            this._waspKeyStoreSerializersIndex = (SnmpUInt) columnValue;
            return;
        
        case 1: // waspKeyStoreSerializerName
            this._waspKeyStoreSerializerName = columnValue.toString();
            return;
        
        case 2: // waspKeyStoreSerializerClass
            this._waspKeyStoreSerializerClass = columnValue.toString();
            return;
        
        }
    }

}

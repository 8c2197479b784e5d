/*
 * Holds one row of the packages table: an unsigned integer index and eight string columns
 * describing a package, each empty by default. The table creates filled rows with the ten-argument
 * constructor. The one-argument constructor and set let a blank row be filled column by column.
 * The timestamp column is kept as text, not as a number.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspPackagesEntry extends SnmpTableEntry {

   
/**
 * Row index, assigned by the table as array position plus one.
 */
protected SnmpUInt _waspPackagesIndex = new SnmpUInt();
   
protected String _waspPackageName = "";
   
protected String _waspPackageTargetNamespace = "";
   
protected String _waspPackageContext = "";
   
protected String _waspPackageVersion = "";
   
/**
 * Already-formatted timestamp text; the table stores the string form of a Date here.
 */
protected String _waspPackageTimestamp = "";
   
protected String _waspPackageDocUrl = "";
   
protected String _waspPackageDisplayName = "";
   
protected String _waspPackageDescription = "";
    
    
    
    public WaspPackagesEntry(final SnmpTable table) {
       
super(table);
    }

    /**
     * Stores each argument as given without null checks; the table replaces null values with empty
     * strings before calling.
     */
    public WaspPackagesEntry(SnmpTable table
, SnmpUInt waspPackagesIndex
, String waspPackageName
, String waspPackageTargetNamespace
, String waspPackageContext
, String waspPackageVersion
, String waspPackageTimestamp
, String waspPackageDocUrl
, String waspPackageDisplayName
, String waspPackageDescription
        ) {
       
super(table);
        
this._waspPackagesIndex = waspPackagesIndex;
        
this._waspPackageName = waspPackageName;
        
this._waspPackageTargetNamespace = waspPackageTargetNamespace;
        
this._waspPackageContext = waspPackageContext;
        
this._waspPackageVersion = waspPackageVersion;
        
this._waspPackageTimestamp = waspPackageTimestamp;
        
this._waspPackageDocUrl = waspPackageDocUrl;
        
this._waspPackageDisplayName = waspPackageDisplayName;
        
this._waspPackageDescription = waspPackageDescription;
        
     }

    /**
     * The suffix is a dot followed by getIndexString of the index's text. It is computed on the
     * first call and cached in _suffix, so a later change to the index through set does not alter
     * it.
     */
    public String getIndexSuffix() {
        if (_suffix.length() == 0) {
            _suffix = new StringBuffer().append(".").
            append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspPackagesIndex).toString(), false)).
            toString();
        }
        return _suffix;
    }

    /**
     * Column numbers 0 to 8 follow the constructor's argument order. Column 0 must be an SnmpUInt
     * or the cast fails, the other columns store the value's string form, and numbers outside 0 to
     * 8 are ignored.
     */
    public void set(int columnIndex, SnmpDataType columnValue) {
        switch (columnIndex) {
       
        case 0: // waspPackagesIndex
            this._waspPackagesIndex = (SnmpUInt) columnValue;
            return;
        
        case 1: // waspPackageName
            this._waspPackageName = columnValue.toString();
            return;
        
        case 2: // waspPackageTargetNamespace
            this._waspPackageTargetNamespace = columnValue.toString();
            return;
        
        case 3: // waspPackageContext
            this._waspPackageContext = columnValue.toString();
            return;
        
        case 4: // waspPackageVersion
            this._waspPackageVersion = columnValue.toString();
            return;
        
        case 5: // waspPackageTimestamp
            this._waspPackageTimestamp = columnValue.toString();
            return;
        
        case 6: // waspPackageDocUrl
            this._waspPackageDocUrl = columnValue.toString();
            return;
        
        case 7: // waspPackageDisplayName
            this._waspPackageDisplayName = columnValue.toString();
            return;
        
        case 8: // waspPackageDescription
            this._waspPackageDescription = columnValue.toString();
            return;
        
        }
    }

}

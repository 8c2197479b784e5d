/*
 * Holds one row of the security providers table: an unsigned index plus provider name and class
 * strings. The single-argument constructor makes an empty row for the library to fill through set,
 * and the full constructor is the one WaspSecProvidersTable uses when rebuilding.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspSecProvidersEntry extends SnmpTableEntry {

    protected SnmpUInt _waspSecProvidersIndex;
    protected String _waspSecProviderName;
    protected String _waspSecProviderClass;


    public WaspSecProvidersEntry(SnmpTable parentTable) {

        super(parentTable);

        this._waspSecProvidersIndex = new SnmpUInt();
        this._waspSecProviderName = "";
        this._waspSecProviderClass = "";
    }


    public WaspSecProvidersEntry(SnmpTable parentTable, SnmpUInt waspSecProvidersIndex, String waspSecProviderName, String waspSecProviderClass) {
        super(parentTable);
        this._waspSecProvidersIndex = waspSecProvidersIndex;
        this._waspSecProviderName = waspSecProviderName;
        this._waspSecProviderClass = waspSecProviderClass;
    }


    public String getIndexSuffix() {

        // The suffix is derived from the index only once and then cached, so a later change of the
        // index through set leaves it unchanged.
        if (this._suffix.length() == 0) {
            this._suffix = "." + SnmpTableEntry.getIndexString("" + this._waspSecProvidersIndex, false);
        }

        return this._suffix;
    }


    public void set(int col, SnmpDataType data) {

        // Columns 0 to 2 map to index, name and class; any other column is ignored, and column 0
        // must arrive as an SnmpUInt or the cast throws.
        switch (col) {

            case 0:
                this._waspSecProvidersIndex = (SnmpUInt) data;
                break;
            case 1:
                this._waspSecProviderName = data.toString();
                break;
            case 2:
                this._waspSecProviderClass = data.toString();
                break;
        }
    }


}

/*
 * Holds one row of the services table: an unsigned index, path, URL, class, a numeric state with
 * its text form, accepting and initiating provider strings and a numeric authentication flag. The
 * single-argument constructor gives an empty row that the library fills column by column through
 * set, while the full constructor takes every value at once. WaspServicesPerformanceEntry copies
 * the index suffix of these rows, so both tables use the same index for a service.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpInt;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

public class WaspServicesEntry extends SnmpTableEntry {

    protected SnmpUInt _waspServicesIndex;
    protected String _waspServicePath;
    protected String _waspServiceUrl;
    protected String _waspServiceClass;
    /**
     * The initializers of the two int fields are repeated by the single-argument constructor, and
     * the full constructor overwrites them.
     */
    protected int _waspServiceState = 0;
    protected String _waspServiceStateString;
    protected String _waspServiceAcceptingProviders;
    protected String _waspServiceInitiatingProvider;
    protected int _waspServiceAuthRequired = 0;

    public WaspServicesEntry(SnmpTable parentTable) {

        super(parentTable);

        this._waspServicesIndex = new SnmpUInt();
        this._waspServicePath = "";
        this._waspServiceUrl = "";
        this._waspServiceClass = "";
        this._waspServiceState = 0;
        this._waspServiceStateString = "";
        this._waspServiceAcceptingProviders = "";
        this._waspServiceInitiatingProvider = "";
        this._waspServiceAuthRequired = 0;
    }


    public WaspServicesEntry(SnmpTable parentTable,
                             SnmpUInt waspServicesIndex,
                             String waspServicePath,
                             String waspServiceUrl,
                             String waspServiceClass,
                             int waspServiceState,
                             String waspServiceStateString,
                             String waspServiceAcceptingProviders,
                             String waspServiceInitiatingProvider,
                             int waspServiceAuthRequired) {

        super(parentTable);

        this._waspServicesIndex = waspServicesIndex;
        this._waspServicePath = waspServicePath;
        this._waspServiceUrl = waspServiceUrl;
        this._waspServiceClass = waspServiceClass;
        this._waspServiceState = waspServiceState;
        this._waspServiceStateString = waspServiceStateString;
        this._waspServiceAcceptingProviders = waspServiceAcceptingProviders;
        this._waspServiceInitiatingProvider = waspServiceInitiatingProvider;
        this._waspServiceAuthRequired = waspServiceAuthRequired;
    }


    public String getIndexSuffix() {
        // The suffix is built from the index on first call and cached in _suffix; setting column 0
        // afterwards does not change it. WaspServicesPerformanceTable.getIndex parses this suffix,
        // after the leading dot, as an integer minus one to find the row position.
        if (this._suffix.length() == 0) {
            this._suffix = "." + SnmpTableEntry.getIndexString("" + this._waspServicesIndex, false);
        }
        return this._suffix;
    }


    public void set(int col, SnmpDataType data) {
        // Column numbers follow the field order, 0 for the index up to 8 for the authentication
        // flag; unknown columns are ignored.
        switch (col) {
            case 0:
                this._waspServicesIndex = (SnmpUInt) data;
                break;
            case 1:
                this._waspServicePath = data.toString();
                break;
            case 2:
                this._waspServiceUrl = data.toString();
                break;
            case 3:
                this._waspServiceClass = data.toString();
                break;
            case 4:
                // Integer columns 4 and 8 must arrive as SnmpInt and are unwrapped to int; any
                // other type makes the cast throw ClassCastException.
                this._waspServiceState = ((SnmpInt) data).getValue();
                break;
            case 5:
                this._waspServiceStateString = data.toString();
                break;
            case 6:
                this._waspServiceAcceptingProviders = data.toString();
                break;
            case 7:
                this._waspServiceInitiatingProvider = data.toString();
                break;
            case 8:
                this._waspServiceAuthRequired = ((SnmpInt) data).getValue();
                break;
        }
    }


}

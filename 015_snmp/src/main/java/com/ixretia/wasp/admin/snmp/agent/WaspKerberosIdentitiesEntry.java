/*
 * Holds one row of the Kerberos identities table: a 1-based index, an identity URI and an identity
 * string. These are protected fields read directly by the table class, set either through the
 * constructor or column by column through set.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.SnmpDataType;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;


public class WaspKerberosIdentitiesEntry extends SnmpTableEntry {

  protected SnmpUInt _waspKerberosIdentitiesIndex = new SnmpUInt();

  protected String _waspKerberosIdentityUri = "";

  protected String _waspKerberosIdentity = "";

  public WaspKerberosIdentitiesEntry(SnmpTable table) {
    super(table);
  }

  public WaspKerberosIdentitiesEntry(SnmpTable table, SnmpUInt waspKerberosIdentitiesIndex, String waspKerberosIdentityUri, String waspKerberosIdentity) {
    super(table);
    _waspKerberosIdentitiesIndex = waspKerberosIdentitiesIndex;
    _waspKerberosIdentityUri = waspKerberosIdentityUri;
    _waspKerberosIdentity = waspKerberosIdentity;
  }

  /**
   * Returns the index suffix of this entry, building it on first use.
   */
  public String getIndexSuffix() {
    // The suffix is computed on the first call from the index text, for example "2" for index 2.
    // It is then cached in _suffix and not rebuilt when set(0, ...) changes the index.
    if (_suffix.length() == 0) {
      _suffix = new StringBuffer().append(".").append(SnmpTableEntry.getIndexString(new StringBuffer().append("").append(_waspKerberosIdentitiesIndex).toString(), false)).toString();
    }
    return _suffix;
  }
  
  /**
   * Sets the value of this entry with the given index.
   */
  public void set(int index, SnmpDataType value){
    // Unknown column numbers fall through silently. Column 0 must be an SnmpUInt, and columns 1
    // and 2 must be non-null.
    switch(index){
      case 0:  
        _waspKerberosIdentitiesIndex = (com.ireasoning.protocol.snmp.SnmpUInt)value;
        break;
      case 1:  
        _waspKerberosIdentityUri = value.toString();
        break;
      case 2:  
        _waspKerberosIdentity = value.toString();
        break;
    }
  }


}

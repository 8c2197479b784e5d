/*
 * Lists the service identities of the "SecurityKerberosProvider" preference bean as an SNMP table
 * that is refreshed by dropping and re-adding every row. update runs the superclass logic, then
 * deleteAllRows, then addRows. addRows maps each identity preference to a
 * WaspKerberosIdentitiesEntry with a URI column and an identity column. The two column getters and
 * the index getter each read a single row under that row's lock.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import org.garnetor.wasp.security.kerberos.KerberosConfig;
import org.ixretia.wasp.admin.AdminServiceException;


public class WaspKerberosIdentitiesTable extends SnmpTable implements WaspKerberosIdentitiesTableMBean{


  public WaspKerberosIdentitiesTable(OIDTreeNode root, String oid, Object[] args) {
    super(root,oid);     
    
    setUpdateInterval(10000);
  }

  public void update(SnmpPdu pdu, SnmpOID currentOID) {
    super.update(pdu, currentOID);
    
    // Order matters here: rows are cleared before addRows, so when the lookup fails or yields null
    // the table ends up empty.
    this.deleteAllRows();
    this.addRows();
  }
    
  private void addRows() {
      KerberosConfig.IdentityPreference[] prefs;

      // AdminServiceException, a null bean and a null identity array all end addRows with no rows
      // added. Only a ClassCastException from an unexpected bean type escapes the try block.
      try {
          Object o = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl
              .getApiInstance(), "SecurityKerberosProvider");
          if (o == null) return;

          KerberosConfig preferenceBean = (KerberosConfig) o;
          prefs = preferenceBean.getServiceIdentities();
          if (prefs == null) return;

      } catch (AdminServiceException e) {
          return;
      }
      
      for (int i = 0; i < prefs.length; i++) {
          String uri = prefs[i].getUri();
          if (uri == null) uri = "";

          String identity = prefs[i].getIdentity();
          if (identity == null) identity = "";

          // Indexes follow array order starting at 1, so identities [a, b] become rows 1 and 2.
          // Null URI or identity values are stored as empty strings.
          WaspKerberosIdentitiesEntry entry = new WaspKerberosIdentitiesEntry(this, new SnmpUInt( i+1), uri, identity);
          entry.addRow();
      }
  }
  
  public SnmpTableEntry newEntryInstance() {
    return new WaspKerberosIdentitiesEntry(this);
  }
  
  /**
  * Returns the value of waspKerberosIdentitiesIndex for given waspKerberosIdentitiesEntry
  *
  */  
  public SnmpUInt getWaspKerberosIdentitiesIndex(SnmpTableEntry waspKerberosIdentitiesEntry) {
    SnmpUInt sui;
    
    // Only the row is locked. A row of another entry class makes the cast throw
    // ClassCastException.
    synchronized(waspKerberosIdentitiesEntry) {
      WaspKerberosIdentitiesEntry entry=(WaspKerberosIdentitiesEntry)waspKerberosIdentitiesEntry;
      sui = entry._waspKerberosIdentitiesIndex;
    }
    return sui;
  }
    
/* 
*-----------------------------------------------------
*Below methods return the values of properties for given 
*tables entry(i.e. row). NOTE: they lock 
*on the given table row only.
*------------------------------------------------------
*/  
  
  /**
  * Returns the value of waspKerberosIdentityUri for given waspKerberosIdentitiesEntry
  *
  */  
  public String getWaspKerberosIdentityUri(SnmpTableEntry waspKerberosIdentitiesEntry) {
    String s;
    
    synchronized(waspKerberosIdentitiesEntry) {
      WaspKerberosIdentitiesEntry entry=(WaspKerberosIdentitiesEntry)waspKerberosIdentitiesEntry;
      s = entry._waspKerberosIdentityUri;
    }
    return s;
  }
    
  /**
  * Returns the value of waspKerberosIdentity for given waspKerberosIdentitiesEntry
  *
  */  
  public String getWaspKerberosIdentity(SnmpTableEntry waspKerberosIdentitiesEntry) {
    String s;
    
    synchronized(waspKerberosIdentitiesEntry) {
      WaspKerberosIdentitiesEntry entry=(WaspKerberosIdentitiesEntry)waspKerberosIdentitiesEntry;
      s = entry._waspKerberosIdentity;
    }
    return s;
  }
    
}

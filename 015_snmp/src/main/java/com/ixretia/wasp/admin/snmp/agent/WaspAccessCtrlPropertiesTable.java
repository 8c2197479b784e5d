/*
 * Exposes the properties of the configured access controller as an SNMP table that is rebuilt from
 * scratch on every update. update hands off to the superclass and clears all rows. addRows then
 * reads the "SecurityAccessControllers" preference bean and adds one WaspAccessCtrlPropertiesEntry
 * per property. The column getters read the fields of a single row while holding that row's lock,
 * and newEntryInstance supplies empty rows of the matching type.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.Property;
import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.AccessControllers;

import org.ixretia.wasp.admin.AdminServiceException;


public class WaspAccessCtrlPropertiesTable extends SnmpTable implements WaspAccessCtrlPropertiesTableMBean{


  public WaspAccessCtrlPropertiesTable(OIDTreeNode root, String oid, Object[] args) {
    super(root,oid);     
    
    setUpdateInterval(10000);
  }

  public void update(SnmpPdu pdu, SnmpOID currentOID) {
    super.update(pdu, currentOID);
    
    // Rows are removed before the lookup. If the bean, its controller or its properties are null,
    // or the lookup fails, the table is left empty rather than holding stale rows.
    this.deleteAllRows();
    this.addRows();
  }

  private void addRows() {
    SecurityModuleConfig.AccessController ac = null;
    Property[] props;

    // Any null link in the chain (bean, access controller, properties array) ends addRows with no
    // rows added. AdminServiceException is swallowed the same way.
    try {
        Object o = PreferencesHelper.
          getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityAccessControllers");
        if (o == null) return;

         AccessControllers acs = (AccessControllers) o;

        ac = acs.getAccessController();
        if (ac == null) return;

        props = ac.getProperties();
        if (props == null) return;
        
    } catch (AdminServiceException e) {
      return;
    }
    
    for (int i = 0; i < props.length; i++) {
      String name = props[i].getName();
      if (name == null) name = "";
      
      String value = props[i].getValue();
      if (value == null) value = "";

      // The row index is the array position plus one, so three properties get indexes 1, 2 and 3.
      // Removing the first property shifts the others down on the next update.
      WaspAccessCtrlPropertiesEntry entry = new WaspAccessCtrlPropertiesEntry(this, new SnmpUInt(i+1), name, value);
      entry.addRow();
    }
  }
  
  public SnmpTableEntry newEntryInstance() {
    return new WaspAccessCtrlPropertiesEntry(this);
  }
  
  /**
  * Returns the value of waspAccessCtrlPropertiesIndex for given waspAccessCtrlPropertiesEntry
  *
  */  
  public SnmpUInt getWaspAccessCtrlPropertiesIndex(SnmpTableEntry waspAccessCtrlPropertiesEntry) {
    SnmpUInt sui;
    
    // Locks on the row only, not the table. A row that is not a WaspAccessCtrlPropertiesEntry
    // makes the cast throw ClassCastException.
    synchronized(waspAccessCtrlPropertiesEntry) {
      WaspAccessCtrlPropertiesEntry entry=(WaspAccessCtrlPropertiesEntry)waspAccessCtrlPropertiesEntry;
      sui = entry._waspAccessCtrlPropertiesIndex;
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
  * Returns the value of waspAccessCtrlPropertyName for given waspAccessCtrlPropertiesEntry
  *
  */  
  public String getWaspAccessCtrlPropertyName(SnmpTableEntry waspAccessCtrlPropertiesEntry) {
    String s;
    
    synchronized(waspAccessCtrlPropertiesEntry) {
      WaspAccessCtrlPropertiesEntry entry=(WaspAccessCtrlPropertiesEntry)waspAccessCtrlPropertiesEntry;
      s = entry._waspAccessCtrlPropertyName;
    }
    return s;
  }
    
  /**
  * Returns the value of waspAccessCtrlPropertyValue for given waspAccessCtrlPropertiesEntry
  *
  */  
  public String getWaspAccessCtrlPropertyValue(SnmpTableEntry waspAccessCtrlPropertiesEntry) {
    String s;
    
    synchronized(waspAccessCtrlPropertiesEntry) {
      WaspAccessCtrlPropertiesEntry entry=(WaspAccessCtrlPropertiesEntry)waspAccessCtrlPropertiesEntry;
      s = entry._waspAccessCtrlPropertyValue;
    }
    return s;
  }
    
}

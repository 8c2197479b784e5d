/*
 * Publishes the JMS destinations from the "TransportJMS" preference bean as an SNMP table whose
 * rows are discarded and rebuilt on each update. update calls the superclass first, then
 * deleteAllRows, then addRows. addRows walks the destination array and adds one
 * WaspJmsDestinationsEntry per element, with an index based on its position. Null strings from the
 * configuration are stored as empty strings, so the column getters never hand out null for rows
 * made here. Each column getter casts the given row and copies one field while synchronized on
 * that row, leaving the table itself unlocked.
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

import org.garnetor.transport.jms.JMSConfig;
import org.ixretia.wasp.admin.AdminServiceException;


public class WaspJmsDestinationsTable extends SnmpTable implements WaspJmsDestinationsTableMBean{
  

  public WaspJmsDestinationsTable(OIDTreeNode root, String oid, Object[] args) {
    super(root,oid);     
    
    setUpdateInterval(10000);
  }

  public void update(SnmpPdu pdu, SnmpOID currentOID) {
    super.update(pdu, currentOID);
    
    // Clearing comes before the lookup, so a failed or empty lookup in addRows leaves zero rows
    // instead of the previous set.
    this.deleteAllRows();
    this.addRows();
  }
    
  private void addRows() {
      JMSConfig.DestConfig[] dest;

      // A null bean, a null destination array or an AdminServiceException each end addRows quietly
      // with nothing added. An empty array also adds nothing.
      try {
          Object o = PreferencesHelper
                  .getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "TransportJMS");
          if (o == null) return;

          JMSConfig preferenceBean = (JMSConfig) o;
          dest = preferenceBean
              .getDestinations();

          if (dest == null) return;

      } catch (AdminServiceException e) {
          return;
      }
      

      // Each field of each destination is null-checked separately, so one missing value blanks
      // only that column, not the whole row.
      for (int i = 0; i < dest.length; i++) {
          String name = dest[i].getJMSDestName();
          if (name == null) name = "";

          String factory = dest[i].getJMSDestFactoryName();
          if (factory == null) factory = "";

          String type = dest[i].getType();
          if (type == null) type = "";

          String user = dest[i].getUsername();
          if (user == null) user = "";

          String durableId = dest[i].getDurableId();
          if (durableId == null) durableId = "";

          // The index is i+1, so the first destination is row 1 and the fifth is row 5. Because
          // the index follows array order, reordering the configuration renumbers the rows.
          WaspJmsDestinationsEntry entry = new WaspJmsDestinationsEntry(this, new SnmpUInt(i+1), name, factory, type, user, durableId);
          entry.addRow();
      }
  }
    
  /**
   * Returns an empty row of this table's type, whose index comes from new SnmpUInt() and whose
   * strings are blank.
   */
  public SnmpTableEntry newEntryInstance() {
    return new WaspJmsDestinationsEntry(this);
  }
  
  /**
  * Returns the value of waspJmsDestinationsIndex for given waspJmsDestinationsEntry
  *
  */  
  public SnmpUInt getWaspJmsDestinationsIndex(SnmpTableEntry waspJmsDestinationsEntry) {
    SnmpUInt sui;
    
    // Synchronizes on the row passed in. An entry of another class makes the cast throw
    // ClassCastException.
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      sui = entry._waspJmsDestinationsIndex;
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
  * Returns the value of waspJmsDestinationName for given waspJmsDestinationsEntry
  *
  */  
  public String getWaspJmsDestinationName(SnmpTableEntry waspJmsDestinationsEntry) {
    String s;
    
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      s = entry._waspJmsDestinationName;
    }
    return s;
  }
    
  /**
  * Returns the value of waspJmsDestinationFactory for given waspJmsDestinationsEntry
  *
  */  
  public String getWaspJmsDestinationFactory(SnmpTableEntry waspJmsDestinationsEntry) {
    String s;
    
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      s = entry._waspJmsDestinationFactory;
    }
    return s;
  }
    
  /**
  * Returns the value of waspJmsDestinationType for given waspJmsDestinationsEntry
  *
  */  
  public String getWaspJmsDestinationType(SnmpTableEntry waspJmsDestinationsEntry) {
    String s;
    
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      s = entry._waspJmsDestinationType;
    }
    return s;
  }
    
  /**
  * Returns the value of waspJmsDestinationUser for given waspJmsDestinationsEntry
  *
  */  
  public String getWaspJmsDestinationUser(SnmpTableEntry waspJmsDestinationsEntry) {
    String s;
    
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      s = entry._waspJmsDestinationUser;
    }
    return s;
  }
    
  /**
  * Returns the value of waspJmsDestinationDurableId for given waspJmsDestinationsEntry
  *
  */  
  public String getWaspJmsDestinationDurableId(SnmpTableEntry waspJmsDestinationsEntry) {
    String s;
    
    synchronized(waspJmsDestinationsEntry) {
      WaspJmsDestinationsEntry entry=(WaspJmsDestinationsEntry)waspJmsDestinationsEntry;
      s = entry._waspJmsDestinationDurableId;
    }
    return s;
  }
    
}

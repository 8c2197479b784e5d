/*
 * Publishes the configured WS-Security token handler names as an SNMP table that is rebuilt from
 * the admin preferences on each update. update lets the base table run, drops every row, then
 * addRows reads the handler list from the "SecurityWS-Security" preference bean and adds one entry
 * per handler, indexed from 1. The two getters lock on the given entry and read its index or
 * handler field.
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

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.security.ws.conf.WSSEGlobalConf;

/**
 * Token handlers table
 */
public class WaspWsSecTokenHandlersTable extends SnmpTable implements WaspWsSecTokenHandlersTableMBean {

  public WaspWsSecTokenHandlersTable(OIDTreeNode root, String oid, Object[] args) {
    super(root, oid);

    setUpdateInterval(10000L);
  }


  public void update(SnmpPdu pdu, SnmpOID id) {
    super.update(pdu, id);
    // Clearing first keeps handlers removed from the configuration from lingering as rows of an
    // earlier update.
    deleteAllRows();
    // rebuild the rows from the current configuration
    addRows();
  }

  private void addRows() {
    String[] handlers;
    // A missing bean, a null or empty handler list, or an AdminServiceException each end the
    // rebuild early, so after update the table stays empty.
    try {
      Object prefs = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityWS-Security");
      if (prefs == null)
        return;

      handlers = ((WSSEGlobalConf) prefs).getSecurityTokenHandlers();

      if (handlers == null || handlers.length == 0)
        return;
    } catch (AdminServiceException e) {
      return;
    }

    for (int i = 0; i < handlers.length;++i) {
        String _th = (handlers[i] == null)?"":handlers[i]; // null handler names are stored as empty strings
      WaspWsSecTokenHandlersEntry aEntry =
        new WaspWsSecTokenHandlersEntry(this,	new  SnmpUInt(i+1),	_th);
      aEntry.addRow();
    }
  }

  public SnmpTableEntry newEntryInstance() {
    return new WaspWsSecTokenHandlersEntry(this);
  }

  public SnmpUInt getWaspWsSecTokenHandlersIndex( SnmpTableEntry waspWsSecTokenHandlersEntry) {
       // Reads happen under the entry's own monitor, so other code locking the same entry sees a
       // consistent field.
       synchronized (waspWsSecTokenHandlersEntry) {
           WaspWsSecTokenHandlersEntry	ent = (WaspWsSecTokenHandlersEntry) waspWsSecTokenHandlersEntry;
           return ent._waspWsSecTokenHandlersIndex;
       }
  }

  public String getWaspWsSecTokenHandler( SnmpTableEntry waspWsSecTokenHandlersEntry) {
       synchronized (waspWsSecTokenHandlersEntry) {
           WaspWsSecTokenHandlersEntry	ent = (WaspWsSecTokenHandlersEntry) waspWsSecTokenHandlersEntry;
           return ent._waspWsSecTokenHandler;
       }
  }

}

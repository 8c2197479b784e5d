/*
 * Publishes the configured security providers as an SNMP table that is rebuilt on each refresh.
 * update lets the base class run, clears every row, then adds one WaspSecProvidersEntry per
 * provider returned by the SecurityProviders preference bean, numbered from 1. The getters cast
 * the entry and read its fields under that entry's monitor, so only WaspSecProvidersEntry rows may
 * be passed.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;

import org.ixretia.wasp.admin.AdminServiceException;

public class WaspSecProvidersTable extends SnmpTable implements WaspSecProvidersTableMBean {

    public WaspSecProvidersTable(OIDTreeNode root, String oidStr, Object[] args) {
        super(root, oidStr);
        setUpdateInterval(10 * 1000);
    }


    // Override update()
    public void update(SnmpPdu reqPdu, SnmpOID columns) {
        super.update(reqPdu, columns);
        // Clearing first keeps the table an exact copy of the current providers; without it every
        // refresh would add the same providers again.
        deleteAllRows();
        addRows();
    }


    //Add entries
    private void addRows() {
        SecurityModuleConfig.SecurityProvider[] provs;
        try {
            // A missing bean, a null provider array or an AdminServiceException returns early, and
            // because the rows were already deleted the table stays empty until a later refresh
            // succeeds.
            Object provsBean = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityProviders");
            if (provsBean == null) {
                return;
            }

            provs = ((SecurityProviders) provsBean).getSecurityProviders();
            if (provs == null) {
                return;
            }

        } catch (AdminServiceException e) {
            return;
        }

        // Row indexes follow array order from 1, so the first provider is index 1; null names or
        // classes become empty strings.
        for (int i = 0; i < provs.length; i++) {
            String provName = provs[i].getProviderName();
            if (provName == null) {
                provName = "";
            }

            String provClass = provs[i].getProviderClass();
            if (provClass == null) {
                provClass = "";
            }

            WaspSecProvidersEntry sd = new WaspSecProvidersEntry(this, new SnmpUInt(i + 1), provName, provClass);
            sd.addRow();
        }
    }

    // Create new TableEntry
    public SnmpTableEntry newEntryInstance() {
        return new WaspSecProvidersEntry(this);
    }


    // Implement getters
    public SnmpUInt getWaspSecProvidersIndex(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecProvidersEntry entry = (WaspSecProvidersEntry) e;
            return entry._waspSecProvidersIndex;
        }
    }


    public String getWaspSecProviderName(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecProvidersEntry entry = (WaspSecProvidersEntry) e;
            return entry._waspSecProviderName;
        }
    }


    public String getWaspSecProviderClass(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecProvidersEntry entry = (WaspSecProvidersEntry) e;
            return entry._waspSecProviderClass;
        }
    }

}

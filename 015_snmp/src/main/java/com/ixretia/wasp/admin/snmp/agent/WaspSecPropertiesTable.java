/*
 * Publishes the security properties preference as an SNMP table that is rebuilt on each refresh.
 * update lets the base class run, then deletes every row and re-adds one WaspSecPropertiesEntry
 * per property read through PreferencesHelper, numbered from 1. The getters cast the entry passed
 * in and read its fields while holding that entry's monitor, so each must be given a
 * WaspSecPropertiesEntry.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.garnetor.wasp.config.Property;
import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;
import com.ixretia.wasp.mgmt.AdminServiceImpl;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.Properties;

import org.ixretia.wasp.admin.AdminServiceException;

public class WaspSecPropertiesTable extends SnmpTable implements WaspSecPropertiesTableMBean {


    public WaspSecPropertiesTable(OIDTreeNode root, String oidStr, Object[] args) {
        super(root, oidStr);
        setUpdateInterval(10 * 1000);
    }


    // Override update()

    public void update(SnmpPdu reqPdu, SnmpOID columns) {
        super.update(reqPdu, columns);
        // Rows are cleared before re-adding, so properties removed from the preferences disappear
        // and indexes restart at 1 instead of piling up as duplicates.
        deleteAllRows();
        addRows();
    }


    // Add entries

    private void addRows() {
        Property[] props;
        try {
            // A missing bean, a null property array or an AdminServiceException ends the method
            // early; since update has already deleted all rows, the table is then left empty.
            Object propsBean = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityProperties");
            if (propsBean == null) {
                return;
            }

            props = ((Properties) propsBean).getProperties();
            if (props == null) {
                return;
            }

        } catch (AdminServiceException e) {
            return;
        }        

        // Each property becomes a row indexed i + 1, so the third property gets index 3; null
        // names or values are stored as empty strings.
        for (int i = 0; i < props.length; i++) {
            String propName = props[i].getName();
            if (propName == null) propName = "";
            String propValue = props[i].getValue();
            if (propValue == null) propValue = "";
            
            WaspSecPropertiesEntry sd = new WaspSecPropertiesEntry(this, new SnmpUInt(i + 1), propName, propValue);
            sd.addRow();
        }
    }

    // Create new TableEntry

    public SnmpTableEntry newEntryInstance() {
        return new WaspSecPropertiesEntry(this);
    }


    // Implement getters

    public SnmpUInt getWaspSecPropertiesIndex(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecPropertiesEntry entry = (WaspSecPropertiesEntry) e;
            return entry._waspSecPropertiesIndex;
        }
    }


    public String getWaspSecPropertyName(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecPropertiesEntry entry = (WaspSecPropertiesEntry) e;
            return entry._waspSecPropertyName;
        }
    }


    public String getWaspSecPropertyValue(SnmpTableEntry e) {
        synchronized (e) {
            WaspSecPropertiesEntry entry = (WaspSecPropertiesEntry) e;
            return entry._waspSecPropertyValue;
        }
    }


}

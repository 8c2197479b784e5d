/*
 * Publishes the properties of the security store init parameters, fetched from the admin
 * preferences, as an SNMP table of index, name and value. The constructor only sets the refresh
 * interval, so rows appear only after the first update call. Each update deletes all rows and
 * rebuilds them from the current parameters.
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
import com.ixretia.wasp.mgmt.preferences.security.PStoreInitParams;

import org.ixretia.wasp.admin.AdminServiceException;

public class WaspUserStorePropertiesTable extends SnmpTable implements WaspUserStorePropertiesTableMBean {

    public WaspUserStorePropertiesTable(OIDTreeNode node, String name,
			 Object[] params)
	{
	    super(node, name);
	    setUpdateInterval(10000);
	}

    public void update(SnmpPdu pdu, SnmpOID tableOid) {
	super.update(pdu,tableOid);
	deleteAllRows();
	addRows();

    }

    /**
     * A missing bean, parameter object or property array, or an AdminServiceException, returns
     * with no rows, leaving the table empty after update's deleteAllRows until a later refresh
     * succeeds.
     */
    private void addRows(){
	Property[] pp;
	try {
	    // The bean is looked up by the name SecurityPStoreInitParams and cast to PStoreInitParams;
	    // a bean of another type fails the cast, which is not caught here.
	    Object obj = PreferencesHelper.getPreferenceBeanByName(AdminServiceImpl.getApiInstance(), "SecurityPStoreInitParams");
	    if (null==obj) return;
	    PStoreInitParams psii=(PStoreInitParams)obj;
	    SecurityModuleConfig.PStoreInitParams pspsi= psii.getPStoreInitParams();
	    if (null==pspsi) return;
	    pp=pspsi.getProperties();
	    if (null==pp) return;
	} catch (AdminServiceException e){return;}
	// Row indices are array positions plus one, so two properties give rows 1 and 2; a null name
	// or value becomes an empty string.
	for (int i=0; i<pp.length; i++) {
	    String pname = pp[i].getName();
	    if (null == pname) {
		pname = "";
	    }
	    String pvalue = pp[i].getValue();
	    if (null == pvalue) {
		pvalue = "";
	    }
	    WaspUserStorePropertiesEntry entry =
		new WaspUserStorePropertiesEntry(this,new SnmpUInt(i+1),
				    pname, pvalue);
	    entry.addRow();
	}
	return;
    }

    public SnmpTableEntry newEntryInstance() { return new WaspUserStorePropertiesEntry(this); }

    
    //
    // Attribute WaspUserStorePropertiesIndex column access methods (get() and (if writable) set())
    //
    
    public SnmpUInt getWaspUserStorePropertiesIndex(SnmpTableEntry entry) {
	// Reads under the entry's monitor; only WaspUserStorePropertiesEntry rows pass the cast.
	synchronized(entry) {
	    WaspUserStorePropertiesEntry ent = (WaspUserStorePropertiesEntry)entry;
	    return ent._waspUserStorePropertiesIndex;
	}
    }
    
    
    
    
    //
    // Attribute WaspUserStorePropertyName column access methods (get() and (if writable) set())
    //
    
    public String getWaspUserStorePropertyName(SnmpTableEntry entry) {
	synchronized(entry) {
	    WaspUserStorePropertiesEntry ent = (WaspUserStorePropertiesEntry)entry;
	    return ent._waspUserStorePropertyName;
	}
    }
    
    
    
    
    //
    // Attribute WaspUserStorePropertyValue column access methods (get() and (if writable) set())
    //
    
    public String getWaspUserStorePropertyValue(SnmpTableEntry entry) {
	synchronized(entry) {
	    WaspUserStorePropertiesEntry ent = (WaspUserStorePropertiesEntry)entry;
	    return ent._waspUserStorePropertyValue;
	}
    }
        


}

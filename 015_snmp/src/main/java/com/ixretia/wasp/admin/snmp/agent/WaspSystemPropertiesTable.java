/*
 * Publishes the JVM's system properties as an SNMP table, one row per property with a numeric
 * index, the key and the value. The constructor fills the rows at once and sets the refresh
 * interval. Each update call first passes the request to the base table, then deletes every row
 * and rebuilds them from System.getProperties(), so the rows follow the current properties. The
 * column getters read fields straight from WaspSystemPropertiesEntry rows, and newEntryInstance
 * supplies empty rows of that type.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpTable;
import com.ireasoning.protocol.snmp.SnmpTableEntry;
import com.ireasoning.protocol.snmp.SnmpUInt;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class WaspSystemPropertiesTable extends SnmpTable implements WaspSystemPropertiesTableMBean {

    public WaspSystemPropertiesTable(OIDTreeNode node, String name,
			 Object[] params)
	{
	    super(node, name);
	    addRows();
	    setUpdateInterval(5000);
	}

    public void update(SnmpPdu pdu, SnmpOID tableOid) {
	super.update(pdu,tableOid);
	deleteAllRows();
	addRows();
    }

    /**
     * Rows are numbered from 1 in the entry set's iteration order, so three properties get indices
     * 1, 2 and 3, and a key's index can change after properties are added or removed.
     */
    private void addRows(){
	Properties sys_props=System.getProperties();
	// A null or empty property set returns with no rows, and because update has already deleted
	// the old rows the table is then empty.
	if (null==sys_props || sys_props.isEmpty()) return;
	int count = 1;
	Iterator i=sys_props.entrySet().iterator();
	while (i.hasNext()){
	    Map.Entry current=(Map.Entry)i.next();
	    // A null key or value becomes an empty string; a key or value that is not a String fails
	    // the cast.
	    String key=(String)current.getKey();
	    if (null==key) key="";
	    String value=(String)current.getValue();
	    if (null==value) value="";
	    WaspSystemPropertiesEntry entry =
		new WaspSystemPropertiesEntry(this,new SnmpUInt(count++),
					      key,value);
	    entry.addRow();
	}

	return;
    }
    public SnmpTableEntry newEntryInstance() { return new WaspSystemPropertiesEntry(this); }

    
    //
    // Attribute WaspSystemPropertiesIndex column access methods (get() and (if writable) set())
    //
    
    public SnmpUInt getWaspSystemPropertiesIndex(SnmpTableEntry entry) {
	// Reads the field under the entry's monitor; an entry of any other type fails the cast.
	synchronized(entry) {
	    WaspSystemPropertiesEntry ent = (WaspSystemPropertiesEntry)entry;
	    return ent._waspSystemPropertiesIndex;
	}
    }
    
    
    
    
    //
    // Attribute WaspSystemPropertiesKey column access methods (get() and (if writable) set())
    //
    
    public String getWaspSystemPropertiesKey(SnmpTableEntry entry) {
	synchronized(entry) {
	    WaspSystemPropertiesEntry ent = (WaspSystemPropertiesEntry)entry;
	    return ent._waspSystemPropertiesKey;
	}
    }
    
    
    
    
    //
    // Attribute WaspSystemPropertiesValue column access methods (get() and (if writable) set())
    //
    
    public String getWaspSystemPropertiesValue(SnmpTableEntry entry) {
	synchronized(entry) {
	    WaspSystemPropertiesEntry ent = (WaspSystemPropertiesEntry)entry;
	    return ent._waspSystemPropertiesValue;
	}
    }
    
}

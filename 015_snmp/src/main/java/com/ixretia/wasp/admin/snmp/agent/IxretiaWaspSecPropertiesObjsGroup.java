package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspSecPropertiesObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspSecPropertiesObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspSecPropertiesObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.security.propertiesNumber */
    public synchronized SnmpUInt getWaspSecPropertiesNumber() {
        // Publishes the number of security properties as an SNMP unsigned integer, read on each
        // request from the row count of a table AgentMib holds; no other state is involved.
        return new SnmpUInt(AgentMib.getWaspSecPropertiesTable().getRowCount());
    }


}

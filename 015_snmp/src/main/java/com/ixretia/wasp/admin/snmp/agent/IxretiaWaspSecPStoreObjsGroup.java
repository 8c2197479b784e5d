/*
 * Publishes two security counts as SNMP unsigned integers: user-store properties and key-store
 * serializers. Each getter reads the row count of its own table from AgentMib on every request.
 * The values therefore follow those tables and are never stored in the group, and both getters are
 * synchronized on the group instance.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspSecPStoreObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspSecPStoreObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspSecPStoreObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.security.userStore.propertiesNumber */
    public synchronized SnmpUInt getWaspUserStorePropertiesNumber() {
        return new SnmpUInt(AgentMib.getWaspUserStorePropertiesTable().getRowCount());
    }


    /** wasp.security.keyStoreSerializersNumber */
    public synchronized SnmpUInt getWaspKeyStoreSerializersNumber() {
        return new SnmpUInt(AgentMib.getWaspKeyStoreSerializersTable().getRowCount());
    }


}

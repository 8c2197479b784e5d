/*
 * Publishes the row count of the services table held by AgentMib as an SNMP unsigned integer, read
 * again on every request under the group's lock.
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
public class IxretiaWaspServicesObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspServicesObjsGroupMBean
{


    /**
     * Constructs the object. 
     */
    public IxretiaWaspServicesObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.services.servicesNumber */
    public synchronized SnmpUInt getWaspServicesNumber() {
        // The group holds no data of its own; the table is the only source for this count.
        return new SnmpUInt(AgentMib.getWaspServicesTable().getRowCount());
    }


}

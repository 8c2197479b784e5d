/*
 * Exposes the JMS transport settings as read-only SNMP scalar values. Each getter fetches the
 * configuration bean stored under the "TransportJMS" key from
 * IxretiaWaspFileClientObjsGroup.getPreferenceBean on every call, so values follow the current
 * configuration and nothing is cached in the group. All getters are synchronized on the group
 * instance. When the bean is absent, string getters answer "", the yes/no getters answer 2 and the
 * numeric getters answer 0. The destinations count comes instead from the row count of a table
 * AgentMib holds, and no call order between getters is required.
 */
package com.ixretia.wasp.admin.snmp.agent;

import com.ireasoning.protocol.snmp.OIDTreeNode;
import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpUInt;

import org.garnetor.transport.config.TransportConfig;
import org.garnetor.transport.jms.JMSConfig;

/**
 *
 * Description:        Group of objects
 *
 */
public class IxretiaWaspJmsObjsGroup
    extends SnmpBaseGroup
    implements IxretiaWaspJmsObjsGroupMBean
{

    /** Name of the group */
    static final String NAME = "TransportJMS";


    /**
     * Constructs the object. 
     */
    public IxretiaWaspJmsObjsGroup(OIDTreeNode root, String oid, Object objs[]) {
        // Only the tree root and OID are handed to SnmpBaseGroup; the group keeps no state of its
        // own because each getter reads configuration when it is called.
        super (root, oid);
    }


    //---  Objects gettters  ---//
    //--------------------------//
    /** wasp.transport.jms.name */
    public synchronized String getWaspJmsName() {
        // The lookup key is the same string as NAME; a missing bean comes back as null, and the
        // next check turns that into "" so this getter never returns null.
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getName();
        // A bean with no name set also maps to "", so a manager sees the same value for an absent
        // bean and an unset field.
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.class */
    public synchronized String getWaspJmsClass() {
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getClassName();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.classSpace */
    public synchronized String getWaspJmsClassSpace() {
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getClassSpaceName();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.schema */
    public synchronized String getWaspJmsSchema() {
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getScheme();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.isPreloaded */
    public synchronized int getWaspJmsIsPreloaded() {
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            // 2 is the false value of the 1/2 truth encoding used below, so an absent bean reads
            // as not preloaded.
            return 2;
        }
        return p.getPreload() ? 1 : 2;
    }


    /** wasp.transport.jms.isDefaultServer */
    public synchronized int getWaspJmsIsDefaultServer() {
        TransportConfig p = IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return 2;
        }
        // Boolean.TRUE.equals gives 2 both for a null getDefaultServer() and for FALSE; only an
        // explicit TRUE gives 1.
        return Boolean.TRUE.equals(p.getDefaultServer()) ? 1 : 2;
    }


    /** wasp.transport.jms.baseContext */
    public synchronized String getWaspJmsBaseContext() {
        // From here on the bean is cast to JMSConfig to reach the JMS-specific fields; a bean of
        // any other TransportConfig type would make the cast throw ClassCastException instead of
        // returning the default.
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getBaseContext();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.clientTimeout */
    public synchronized SnmpUInt getWaspJmsClientTimeout() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return new SnmpUInt(0L);
        }
        // The client timeout is wrapped as an unsigned SNMP integer exactly as the bean reports
        // it, with no unit conversion.
        return new SnmpUInt(p.getClientTimeout());
    }


    /** wasp.transport.jms.deliveryMode */
    public synchronized String getWaspJmsDeliveryMode() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getDeliveryMode();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.durableId */
    public synchronized String getWaspJmsDurableId() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getDurableId();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.destFactory */
    public synchronized String getWaspJmsDestFactory() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getJMSDestFactoryName();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.dest */
    public synchronized String getWaspJmsDest() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getJMSDestName();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.msgExpiration */
    public synchronized int getWaspJmsMsgExpiration() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            // An absent bean reports 0 here, and the priority getter below does the same, so a
            // manager cannot tell a configured 0 from a missing configuration.
            return 0;
        }
        return p.getMessageExpiration();
    }


    /** wasp.transport.jms.msgPriority */
    public synchronized int getWaspJmsMsgPriority() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return 0;
        }
        return p.getMessagePriority();
    }


    /** wasp.transport.jms.serverId */
    public synchronized String getWaspJmsServerId() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getServerID();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.type */
    public synchronized String getWaspJmsType() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getType();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.user */
    public synchronized String getWaspJmsUser() {
        JMSConfig p = (JMSConfig)IxretiaWaspFileClientObjsGroup.getPreferenceBean("TransportJMS");
        if (p == null) {
            return "";
        }
        String ret = p.getUsername();
        return ret == null ? "" : ret;
    }


    /** wasp.transport.jms.destinationsNumber */
    public synchronized SnmpUInt getWaspJmsDestinationsNumber() {
        // Unlike the other getters, this one does not touch the preference bean: it counts the
        // rows of the destinations table from AgentMib, so it does not depend on the bean lookup
        // succeeding.
        return new SnmpUInt(AgentMib.getWaspJmsDestinationsTable().getRowCount());
    }


}

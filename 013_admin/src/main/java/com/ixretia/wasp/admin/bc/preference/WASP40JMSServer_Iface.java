/*
 * Typed get and set pairs for the 4.0 JMS server transport preferences, using boxed types so an
 * unset value reads as null.
 */
package com.ixretia.wasp.admin.bc.preference;

/** Bean view of the 4.0 JMS server transport preferences in their current XML form. */
public interface WASP40JMSServer_Iface {
    String getName();

    void setName(String value);
    String getClassName();

    void setClassName(String value);
    Long getBufferLimit();

    void setBufferLimit(Long value);
    Integer getPacketSize();

    void setPacketSize(Integer value);
    Integer getMessageExpiration();

    void setMessageExpiration(Integer value);
    Integer getMessagePriority();

    void setMessagePriority(Integer value);
    Long getClientTimeout();

    void setClientTimeout(Long value);
    /**
     * Beyond the client view, the server view adds destination name, destination factory name,
     * base context, communication type and server ID.
     */
    String getJMSDestName();

    void setJMSDestName(String value);
    String getJMSDestFactoryName();

    void setJMSDestFactoryName(String value);
    String getBaseContext();

    void setBaseContext(String value);
    String getCommunicationType();

    void setCommunicationType(String value);
    String getServerID();

    void setServerID(String value);
}

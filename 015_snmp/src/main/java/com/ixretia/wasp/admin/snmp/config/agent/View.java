package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * An SNMPv3 view (element &lt;view&gt;): subtrees included or excluded.
 */
public interface View {

    String getName();

    void setName(String value);

    String getType();

    void setType(String value);

    String getSubTree();

    void setSubTree(String value);

    String getMask();

    void setMask(String value);
}

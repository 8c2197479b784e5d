package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * A subtree served by another agent (element &lt;proxy&gt;); communities are stored encrypted.
 */
public interface Proxy {

    String getIpAddress();

    void setIpAddress(String value);

    String getPort();

    void setPort(String value);

    String getIncluded();

    void setIncluded(String value);

    String getSubTree();

    void setSubTree(String value);

    String getTimeout();

    void setTimeout(String value);

    String getReadCommunity();

    void setReadCommunity(String value);

    String getWriteCommunity();

    void setWriteCommunity(String value);
}

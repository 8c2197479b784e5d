package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * An SNMPv3 access group (element &lt;group&gt;) with its read, write and notify views.
 */
public interface Group {

    String getName();

    void setName(String value);

    String getSecurityLevel();

    void setSecurityLevel(String value);

    String getMatch();

    void setMatch(String value);

    String getContextPrefix();

    void setContextPrefix(String value);

    String getReadView();

    void setReadView(String value);

    String getWriteView();

    void setWriteView(String value);

    String getNotifyView();

    void setNotifyView(String value);
}

/*
 * Declares the snmpAgent element: one properties object, repeatable trap sinks, views, groups,
 * users and proxies held as arrays, and one trap proxy.
 */
package com.ixretia.wasp.admin.snmp.config.agent;

/**
 * The agent configuration (element &lt;snmpAgent&gt; of the SNMP module configuration).
 */
public interface SnmpAgent {

    Properties getProperties();

    TrapSink[] getTrapSink();

    /**
     * Replaces the whole array.
     */
    void setTrapSink(TrapSink[] value);

    /**
     * Only creates an element; it joins the list once a new array holding it is passed to
     * setTrapSink.
     */
    TrapSink newTrapSink();

    SnmpV3TrapSink[] getSnmpV3TrapSink();

    void setSnmpV3TrapSink(SnmpV3TrapSink[] value);

    SnmpV3TrapSink newSnmpV3TrapSink();

    View[] getView();

    void setView(View[] value);

    View newView();

    Group[] getGroup();

    void setGroup(Group[] value);

    Group newGroup();

    User[] getUser();

    void setUser(User[] value);

    User newUser();

    Proxy[] getProxy();

    void setProxy(Proxy[] value);

    Proxy newProxy();

    TrapProxy getTrapProxy();

    void setTrapProxy(TrapProxy value);

    TrapProxy newTrapProxy();
}

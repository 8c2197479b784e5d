// Stand-in for the iReasoning SNMP agent library (com.ireasoning.protocol.snmp), not served by Maven Central:
// the agent's settings. A subclass supplies them through the do* and get* hooks (properties,
// trap sinks, SNMPv3 users, views, groups, proxies; read on reloadConfig) and stores the changes
// that add*/remove* make; doSave is called after each change.
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultAgentConfig {
    private Map properties = new HashMap();
    private TrapSink[] trapSinks = new TrapSink[0];
    /** The SNMPv3 users, views and groups, and the proxies, as read on the last reload. */
    private Map[] users, views, groups, proxies;
    private boolean loaded;

    public DefaultAgentConfig() {
    }

    /** Reads the settings again from the hooks. */
    public synchronized void reloadConfig() throws IOException {
        loaded = true;
        doReloadConfig();
        Map p = doGetPropertiesProps();
        properties = p == null ? new HashMap() : new HashMap(p);
        List<TrapSink> sinks = new ArrayList<>();
        Map[] v12 = doGetTrapSinkProps();
        for (int i = 0; v12 != null && i < v12.length; i++)
            sinks.add(new TrapSink(v12[i], false));
        Map[] v3 = doGetSnmpV3TrapSinkProps();
        for (int i = 0; v3 != null && i < v3.length; i++)
            sinks.add(new TrapSink(v3[i], true));
        trapSinks = sinks.toArray(new TrapSink[0]);
        users = getUsers();
        views = getViews();
        groups = getGroups();
        proxies = doGetProxyProps();
    }

    private synchronized void load() {
        if (!loaded) {
            try {
                reloadConfig();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A property of the agent ("port", "readCommunity", ...), null when unset or empty. */
    public synchronized String getProperty(String name) {
        load();
        Object v = properties.get(name);
        return v == null || v.toString().trim().length() == 0 ? null : v.toString().trim();
    }

    public synchronized void setPropertyValue(String name, String value) {
        load();
        properties.put(name, value);
    }

    private int intProperty(String name, int dflt) {
        String v = getProperty(name);
        return v == null ? dflt : Integer.parseInt(v);
    }

    public int getPort() {
        return intProperty("port", 161);
    }

    public int getMasterAgentPort() {
        return intProperty("masterAgentPort", 705);
    }

    public int getRemoteMasterAgentPort() {
        return intProperty("remoteMasterAgentPort", 705);
    }

    public String getRemoteMasterAgentIpAddress() {
        String v = getProperty("remoteMasterAgentIpAddress");
        return v == null ? "localhost" : v;
    }

    public String getReadCommunity() {
        String v = getProperty("readCommunity");
        return v == null ? "public" : v;
    }

    public String getWriteCommunity() {
        String v = getProperty("writeCommunity");
        return v == null ? "private" : v;
    }

    public byte[] getEngineID() {
        String v = getProperty("engineID");
        return (v == null ? "ireasoning-standin" : v).getBytes(StandardCharsets.UTF_8);
    }

    public synchronized TrapSink[] getTrapSinks() {
        load();
        return trapSinks;
    }

    public void addTrapSink(Map attributes) {
        if (doAddTrapSink(attributes))
            doSave();
    }

    public void removeTrapSink(String hostname, int port, int version) {
        if (doRemoveTrapSink(hostname, port, version))
            doSave();
    }

    public void addView(Map attributes) {
        if (doAddView(attributes))
            doSave();
    }

    public void removeView(String name) {
        if (doRemoveView(name))
            doSave();
    }

    public void addGroup(Map attributes) {
        if (doAddGroup(attributes))
            doSave();
    }

    public void removeGroup(String name) {
        if (doRemoveGroup(name))
            doSave();
    }

    public void addUser(Map attributes) {
        if (doAddUser(attributes))
            doSave();
    }

    public void removeUser(String name) {
        if (doRemoveUser(name))
            doSave();
    }

    public void addProxy(ProxyEntry entry) {
        if (doAddProxy(entry))
            doSave();
    }

    public void removeProxy(ProxyEntry entry) {
        if (doRemoveProxy(entry))
            doSave();
    }

    // Hooks for the subclass that keeps the settings.
    protected void doReloadConfig() {
    }

    protected void doSave() {
    }

    protected Map doGetPropertiesProps() {
        return null;
    }

    protected Map[] doGetTrapSinkProps() {
        return null;
    }

    protected Map[] doGetSnmpV3TrapSinkProps() {
        return null;
    }

    public Map[] getUsers() {
        return null;
    }

    public Map[] getViews() {
        return null;
    }

    public Map[] getGroups() {
        return null;
    }

    protected Map[] doGetProxyProps() {
        return null;
    }

    protected boolean doAddTrapSink(Map attributes) {
        return false;
    }

    protected boolean doRemoveTrapSink(String hostname, int port, int version) {
        return false;
    }

    protected boolean doAddView(Map attributes) {
        return false;
    }

    protected boolean doRemoveView(String name) {
        return false;
    }

    protected boolean doAddGroup(Map attributes) {
        return false;
    }

    protected boolean doRemoveGroup(String name) {
        return false;
    }

    protected boolean doAddUser(Map attributes) {
        return false;
    }

    protected boolean doRemoveUser(String name) {
        return false;
    }

    protected boolean doAddProxy(ProxyEntry entry) {
        return false;
    }

    protected boolean doRemoveProxy(ProxyEntry entry) {
        return false;
    }
}

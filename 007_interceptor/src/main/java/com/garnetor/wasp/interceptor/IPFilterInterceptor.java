// The interceptor that admits or refuses requests by the
// caller's IPv4 address. The first rule whose address matches under its netmask decides;
// without a matching rule the default decides. A refused request is answered with 403.
package com.garnetor.wasp.interceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Decides for each request whether the caller's IPv4 address may proceed. The address is turned
 * into a 32-bit int and checked against an ordered rule list: the first rule whose address matches
 * under its netmask gives the answer, and with no match the allowedByDefault flag decides. A
 * refused caller gets status 403 on its output message, if there is one, and then a
 * StopProcessingException. The rules and the default are guarded by this object's lock, and store
 * writes both into a DOM configuration section.
 */
public class IPFilterInterceptor implements TransportInterceptor {
    /** A rule: callers whose address equals this address under the netmask are allowed or not. */
    public static class Rule {
        public String address;
        public String netmask;
        public boolean allow;

        public Rule(String address, String netmask, boolean allow) {
            this.address = address;
            this.netmask = netmask;
            this.allow = allow;
            // Parsing both strings here makes a malformed address or netmask fail at construction
            // with IllegalArgumentException, instead of later in matches.
            toInt(address);
            toInt(netmask);
        }

        boolean matches(int caller) {
            int mask = toInt(netmask);
            return (caller & mask) == (toInt(address) & mask);
        }
    }

    private boolean allowedByDefault;
    /**
     * Order matters: isAllowed returns at the first match, so earlier rules win over later ones.
     * Holds Rule objects and is guarded by this.
     */
    private final List rules = new ArrayList();

    public IPFilterInterceptor(boolean allowedByDefault, Rule[] rules) {
        this.allowedByDefault = allowedByDefault;
        setRules(rules);
    }

    public void load(Configurable config) {
    }

    public void destroy() {
    }

    public void intercept(Connection connection, InterceptorChain chain, int position) throws IOException, StopProcessingException {
        // Only server connections carry a client address; other connections, and a null address,
        // pass unchecked.
        String caller = connection instanceof ServerConnection ? ((ServerConnection) connection).getClientAddress() : null;
        if (caller != null && !isAllowedOrDefault(caller)) {
            if (connection.getOutputMessage() != null) {
                connection.getOutputMessage().setStatusCode(403);
                // Closing the output message sends the 403 before the exception ends processing.
                connection.getOutputMessage().close();
            }
            throw new StopProcessingException("Address " + caller + " is not allowed");
        }
    }

    private boolean isAllowedOrDefault(String address) {
        try {
            return isAllowed(address);
        } catch (IllegalArgumentException e) {
            return getAllowedByDefault();
        }
    }

    /** Whether a caller at the IPv4 address is admitted. */
    public synchronized boolean isAllowed(String address) {
        int caller = toInt(address);
        for (int i = 0; i < rules.size(); i++) {
            Rule r = (Rule) rules.get(i);
            if (r.matches(caller))
                return r.allow;
        }
        return allowedByDefault;
    }

    public synchronized boolean getAllowedByDefault() {
        return allowedByDefault;
    }

    public synchronized void setAllowedByDefault(boolean allowed) {
        allowedByDefault = allowed;
    }

    public synchronized Rule[] getRules() {
        // Returns a new array, so callers can't change the list through it; the Rule objects
        // themselves are shared.
        return (Rule[]) rules.toArray(new Rule[rules.size()]);
    }

    public synchronized void setRules(Rule[] newRules) {
        rules.clear();
        // A null array leaves no rules, so only the default decides.
        if (newRules != null)
            for (int i = 0; i < newRules.length; i++)
                rules.add(newRules[i]);
    }

    public synchronized void addRule(String address, String netmask, boolean allow) {
        rules.add(new Rule(address, netmask, allow));
    }

    public synchronized void removeRule(String address, String netmask) {
        // Walks backwards so that removing an entry doesn't shift the entries still to be visited.
        // Every rule with exactly these strings is removed, duplicates included; strings are
        // compared as written, not as parsed addresses.
        for (int i = rules.size() - 1; i >= 0; i--) {
            Rule r = (Rule) rules.get(i);
            if (r.address.equals(address) && r.netmask.equals(netmask))
                rules.remove(i);
        }
    }

    /**
     * Writes this filter into the section as <ipFilter name=".." classSpace=".."
     * allowedByDefault=".."> with one <rule> per rule, replacing an earlier one of that name.
     */
    public synchronized void store(Configurable configurable, String name, String classSpace) throws WaspInternalException {
        Element section = configurable.getConfigElement();
        // Only the first ipFilter element with this name is removed; the new one is appended at
        // the end of the section.
        for (Node n = section.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "ipFilter".equals(n.getNodeName()) && name.equals(((Element) n).getAttribute("name"))) {
                section.removeChild(n);
                break;
            }
        Element filter = section.getOwnerDocument().createElement("ipFilter");
        filter.setAttribute("name", name);
        filter.setAttribute("classSpace", classSpace);
        filter.setAttribute("allowedByDefault", String.valueOf(allowedByDefault));
        for (int i = 0; i < rules.size(); i++) {
            Rule r = (Rule) rules.get(i);
            Element rule = section.getOwnerDocument().createElement("rule");
            rule.setAttribute("address", r.address);
            rule.setAttribute("netmask", r.netmask);
            rule.setAttribute("allow", String.valueOf(r.allow));
            filter.appendChild(rule);
        }
        section.appendChild(filter);
    }

    static int toInt(String address) {
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4)
            throw new IllegalArgumentException("Not an IPv4 address: " + address);
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = Integer.parseInt(parts[i]);
            if (b < 0 || b > 255)
                throw new IllegalArgumentException("Not an IPv4 address: " + address);
            value = (value << 8) | b;
        }
        return value;
    }
}

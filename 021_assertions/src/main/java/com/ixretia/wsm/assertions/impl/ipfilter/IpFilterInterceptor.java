/*
 * Filters incoming server connections by client IP address. It resolves the client's address,
 * packs its bytes into an int and walks the filter entries in list order, and the first entry
 * whose masked address matches decides whether to allow or deny. If no entry matches, the default
 * action decides. A denial, or a client address that cannot be resolved, fires a failed event and
 * throws IOException.
 */
package com.ixretia.wsm.assertions.impl.ipfilter;

import com.garnetor.debug.Category;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Connection;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.WaspInternalException;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.StopProcessingException;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.monitoring.EventManager;

/**
 * Configuration:
 * none.
 */
public class IpFilterInterceptor implements TransportInterceptor {

    /**
     * The Class object is looked up by name once through classForName and cached in
     * ipFilterInterceptorClass.
     */
    private static final Category log = Category.getCategory(
          (IpFilterInterceptor.ipFilterInterceptorClass == null ? (IpFilterInterceptor.ipFilterInterceptorClass = classForName("com.ixretia.wsm.assertions.impl.ipfilter.IpFilterInterceptor")) : IpFilterInterceptor.ipFilterInterceptorClass)
    .getName());

    private final List ipFilterEntries;
    private final boolean allowedByDefault;

    /**
     * The list is stored as given, not copied, so the interceptor sees later changes the assertion
     * makes to it.
     */
    public IpFilterInterceptor(boolean allowedByDefault, List ipFilterEntries) {
        this.allowedByDefault = allowedByDefault;
        this.ipFilterEntries = ipFilterEntries;
    }

    /**
     * Configures the interceptor
     *
     * @param config configuration
     * @throws org.garnetor.wasp.WaspInternalException
     */
    public void load(Configurable config) throws WaspInternalException {
    }

    /**
     * Closes the interceptor
     *
     */
    public void destroy() {
    }

    /**
     * Intercept the transport
     *
     * @param connection transport description
     * @param chain      the Interceptor chain
     * @param position   interceptor position on current chain
     */
    public void intercept(Connection connection, InterceptorChain chain, int position) throws StopProcessingException, IOException {

        ServerConnection con;
        try {
            // Client-side connections fail this cast. The interceptor then removes itself from the
            // chain at its own position and returns without filtering.
            con = (ServerConnection) connection;
        } catch (ClassCastException e) {
            log.error("Not configured for ServiceEndpoint, unregistering.");
            chain.remove(position);
            return;
        }

        // check the client address
        String waspClientAddress = con.getClientAddress();

        InetAddress clientAddress = null;
        try {
            clientAddress = InetAddress.getByName(waspClientAddress);
        } catch (UnknownHostException e) {
            EventManager.fireEvent(
                new IPFilterAssertionFailedEvent(
                    "Client request from {0} blocked according IP filtering rules, unknown client IP.",
                    new Object[] {waspClientAddress}
                )
            );
            throw new IOException(
                "Client request from " + waspClientAddress + " blocked according IP filtering rules," +
                    " unknown client IP.");
        }

        byte curAddr[] = clientAddress.getAddress();
        int ip = 0;
        for (int i = 0; i < curAddr.length; i++) {

            int b = curAddr[i];
            // Java bytes are signed, so a byte such as -64 is raised to 192 before it is packed.
            if (b < 0) {
                b = b + 256;
            }

            ip = ip << 8 | b;
        }

        // Copying to an array lets the loop run without holding the list's lock.
        IpFilterEntry[] currAssertions = (IpFilterEntry[])ipFilterEntries.toArray(new IpFilterEntry[0]);

        for (int i = 0; i < currAssertions.length; i++) {
            IpFilterEntry cur = currAssertions[i];
            // The first matching entry decides, allow or deny. A netmask of 0 with address 0
            // matches every client. Other entries apply to IPv4 clients only.
            if ((curAddr.length == 4 || cur.getNetmask() == 0) && (ip & cur.getNetmask()) == cur.getAddress()) {
                // An allowing match returns at once, so later entries and the default are never
                // consulted.
                if (cur.isAllow()) {
                    return;
                }

                log.debug("IPFilter filtered out a message");
                EventManager.fireEvent(new IPFilterAssertionFailedEvent(waspClientAddress, cur));
                throw new IOException("Request from " + clientAddress + " is not allowed according to IP filtering rules.");
            }
        }


        // This point is reached only when no entry matched, which includes an empty list.
        if (allowedByDefault) {
            return;
        }

        EventManager.fireEvent(new IPFilterAssertionFailedEvent(waspClientAddress));
        throw new IOException("Request from " + clientAddress + " is not allowed according to IP filtering rules.");
    }

    static Class ipFilterInterceptorClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, so the logger's static setup fails
     * loudly.
     */
    static Class classForName(java.lang.String s) {
        try {
            return Class.forName(s);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError (ex.getMessage());
        }
    }
}

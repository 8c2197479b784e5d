/*
 * Enforces a per-path maximum on the number of bytes read from an incoming message. Limits live in
 * the static limitMap, keyed by binding path. The constructor fills the map from the main
 * configuration, and setLimit and removeLimit change it and then write the whole map back to that
 * configuration. intercept looks up the limit for the request path and wraps the input message in
 * CheckedInputMessage. The wrapper adds up bytes as they are read and, once the total passes the
 * limit, closes the message and throws InputSizeException carrying the limit.
 */
package com.ixretia.wasp.admin.interceptor;

import java.io.IOException;
import java.util.Hashtable;

import org.garnetor.config.Configurable;
import org.garnetor.config.Configurator;
import org.garnetor.transport.Connection;
import org.garnetor.transport.InputMessage;
import org.garnetor.transport.InputMessageWrapper;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.interceptor.InterceptorChain;
import org.garnetor.wasp.interceptor.TransportInterceptor;
import org.ixretia.wasp.admin.InputSizeException;

/**
 * This transport interceptor wraps the input message of the connection object and checks the length of the message
 * received in the request. If the size exceeds configured limit, it closes the connection input stream and throws
 * InputSizeException, which carries the message size limit.
 *
 */
public class MsgSizeCheckerInterceptor implements TransportInterceptor {

    private static boolean persistentLimits = true;
    /**
     * The configurator is looked up once, when the class initializes, and is shared by loading and
     * storing.
     */
    private static Configurator configurator = (Configurator) Context.getInstance(Configurator.class.getName());
    /**
     * Maps binding path strings to Integer byte limits and is shared by all instances; getLimit,
     * setLimit and removeLimit lock on it.
     */
    public static Hashtable limitMap = new Hashtable(); //path2limit
    /**
     * Holds the helper class after its first lookup through classForName, so later narrow calls
     * reuse it.
     */
    static Class configHelperClass;


    public MsgSizeCheckerInterceptor() {
        try {
            // Every construction reloads the configured limits into the shared map and overwrites
            // entries with the same binding. A RuntimeException, such as a limit value that is not
            // a number, is ignored and leaves in place the entries read before it.
            loadLimits();
        } catch (RuntimeException e) {
        }
    }

    /**
     * Load this transport interceptor with given configuration
     *
     * @param config the configuration
     */
    public void load(Configurable config) {
    }

    /**
     * Called to notify the transport interceptor that it is to be destroyed
     */
    public void destroy() {
    }

    /**
     * Intercepts a transport connection and wraps its input message with a size check.
     *
     * @param connection transport connection
     * @param chain      chain of interceptors
     * @param position   position of interceptor in the interceptor chain
     */
    public void intercept(Connection connection, InterceptorChain chain, int position) {
        intercept(connection);
    }

    public void intercept(Connection connection) {
        String path = connection.getURI().getPath();
        // A path with no configured limit is checked against the largest int value.
        int limit = Integer.MAX_VALUE;
        Integer i;
        if ((i = (Integer) limitMap.get(path)) != null) limit = i.intValue();

        if (connection.getInputMessage() != null) {
            connection.setInputMessage(
                    new CheckedInputMessage(this, connection.getInputMessage(), limit)
            );
        }
    }

    /**
     * Returns -1 when the binding has no limit, unlike intercept, which falls back to
     * Integer.MAX_VALUE.
     */
    static public int getLimit(String bindingUri) {
        synchronized (limitMap) {
            Integer i;
            if ((i = (Integer) limitMap.get(bindingUri)) != null) return i.intValue();
            return -1;
        }
    }

    static public void setLimit(String bindingUri, int maxMessageLength) {
        synchronized (limitMap) {
            // The map is updated before storing, and a RuntimeException from storing is ignored,
            // so the new limit takes effect in memory even if it is not saved.
            limitMap.put(bindingUri, new Integer(maxMessageLength));
            //we need save persistently now
            try {
                storeLimits();
            } catch (RuntimeException e) {
            }
        }
    }

    static public void removeLimit(String bindingUri) {
        synchronized (limitMap) {
            limitMap.remove(bindingUri);
            //we need save persistently now
            try {
                storeLimits();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * persistently store limits
     */
    private static void storeLimits() {
        if (!persistentLimits) return;

        // Values and keys are copied into parallel arrays and paired by index when written; if the
        // lengths differ, nothing is stored.
        Integer[] limits = (Integer[]) limitMap.values().toArray(new Integer[0]);
        String[] bindings = (String[]) limitMap.keySet().toArray(new String[0]);
        if (!(limits != null && bindings != null && limits.length == bindings.length)) return;

        Configurable configurable = configurator.getConfigurable("config", "main");
        if (configurable != null) {
            // narrow gives a typed helper view of the main configuration; the helper class is
            // resolved on the first call and then reused from configHelperClass.
            MsgSizeCheckerInterceptorConfigHelper helper =
                    (MsgSizeCheckerInterceptorConfigHelper) configurable.narrow((configHelperClass == null ?
                            (configHelperClass = classForName("com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptorConfigHelper")) :
                            configHelperClass));
            if (helper != null) {
                // The whole current map is written as Limit entries, each holding its limit as a
                // string together with its binding.
                MsgSizeCheckerInterceptorConfigHelper.MsgSizeCheckerInterceptorConfig c = helper.newMsgSizeCheckerInterceptorConfig();
                MsgSizeCheckerInterceptorConfigHelper.MsgSizeCheckerInterceptorConfig.Limit[] configLimits =
                        new MsgSizeCheckerInterceptorConfigHelper.MsgSizeCheckerInterceptorConfig.Limit[limits.length];

                for (int i = 0; i < limits.length; i++) {
                    configLimits[i] = c.newLimit();
                    (configLimits[i]).setValue(limits[i].toString());
                    (configLimits[i]).setBinding(bindings[i]);
                }

                helper.setMsgSizeCheckerInterceptorConfig(c);
                c.setLimit(configLimits);
            }
        }

        // flush runs even when no main configuration was found.
        Configurator.flush();
    }

    private static void loadLimits() {
        Configurable configurable = configurator.getConfigurable("config", "main");
        if (configurable != null) {
            MsgSizeCheckerInterceptorConfigHelper helper =
                    (MsgSizeCheckerInterceptorConfigHelper) configurable.narrow(configHelperClass == null ?
                            (configHelperClass = classForName("com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptorConfigHelper")) :
                            configHelperClass);
            if (helper != null) {
                MsgSizeCheckerInterceptorConfigHelper.MsgSizeCheckerInterceptorConfig c = helper.getMsgSizeCheckerInterceptorConfig();
                if (c != null) {
                    MsgSizeCheckerInterceptorConfigHelper.MsgSizeCheckerInterceptorConfig.Limit[] limits = c.getLimit();
                    if (limits != null && limits.length != 0) {
                        for (int i = 0; i < limits.length; i++) {
                            // Each stored value string is parsed into an Integer; a value that
                            // fails to parse throws NumberFormatException out of loadLimits, and
                            // the constructor then ignores it.
                            limitMap.put(limits[i].getBinding(), new Integer(limits[i].getValue()));
                        }
                    }
                }
            }
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing helper class becomes an Error, which the RuntimeException handlers in the
            // constructor and the setters do not catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Counts the bytes returned by reads of the wrapped message and rejects the message once the
     * running count goes past the limit.
     */
    public static class CheckedInputMessage extends InputMessageWrapper {

        private int size = 0;
        private int limit = Integer.MAX_VALUE;
        private final MsgSizeCheckerInterceptor interceptor;

        public CheckedInputMessage(final MsgSizeCheckerInterceptor interceptor, final InputMessage message, int limit) {
            super(message);
            this.interceptor = interceptor;
            this.size = 0;
            this.limit = limit;
        }

        public int read(final byte[] bytes) throws IOException {
            int n = super.read(bytes);
            if (n != -1) checkSize(n);
            return n;
        }

        public int read(final byte[] bytes, int offset, int length) throws IOException {
            int n = super.read(bytes, offset, length);
            if (n != -1) checkSize(n);
            return n;
        }

        public int read() throws IOException {
            int n = super.read();
            // The single-byte read returns a byte value, so one byte is counted.
            if (n != -1) checkSize(1);
            return n;
        }

        private void checkSize(int n) throws IOException {
            if (n != -1) {
                size += n;
            }

            // The check is strictly greater, so exactly limit bytes are allowed. With a limit of
            // 1000, reads of 600 and then 500 bytes give size 1100, which closes the message and
            // throws with 1100/1000. The bytes of that last read are already in the caller's
            // buffer, but its count is never returned.
            if (limit < size) {
                close();
                throw new InputSizeException("Message too large (size/limit): " + size + "/" + limit, limit);
            }
        }
    }
}

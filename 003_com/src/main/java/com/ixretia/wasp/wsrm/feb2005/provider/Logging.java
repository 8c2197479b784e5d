package com.ixretia.wasp.wsrm.feb2005.provider;

import java.util.ArrayList;

import org.ixretia.logging.Category;
import org.ixretia.wasp.transaction.CurrentTransaction;
import org.ixretia.wasp.transaction.PropagationContext;

/**
 * Logging helper which prefixes log text with the transaction and the
 * identities of tracked objects.
 */
public class Logging implements Cloneable {
    /** the category for logging. */
    Category logger;

    /** Names of new objects. */
    private ArrayList names = new ArrayList();

    /** ID of new objects. */
    private ArrayList values = new ArrayList();

    /**
     * Holds one Logging per thread. createLogging replaces the current thread's instance.
     */
    private static final ThreadLocal logging = new ThreadLocal();

    private Logging(Category logger) {
        this.logger = logger;
    }

    // factory methods
    public static Logging createLogging(final Category log) {
        Logging logging = new Logging(log);
        Logging.setLogging(logging);
        return logging;
    }

    /**
     * Clones logging.
     *
     * @param logger New logger category.
     * @return Cloned Logging or null when none is set for this thread.
     */
    public static Logging cloneLogging(final Category logger) {
        Logging ret = Logging.getLogging();
        if (ret == null) {
            return null;
        }
        // The clone is not bound to the thread. It starts with a null logger, so it gets one
        // before it is returned.
        ret = (Logging)ret.clone();
        ret.setLogger(logger);
        return ret;
    }

    // LOGGING BOOKKEEPING
    public static Logging getLogging() {
        return (Logging)Logging.logging.get();
    }

    public static void setLogging(Logging l) {
        Logging.logging.set(l);
    }

    public synchronized void setLogger(final Category logger) {
        this.logger = logger;
    }

    public synchronized void newObject(final String name, final Object object, final String comment) {
        if (object == null) {
            return;
        }

        // Objects are tracked by identity hash, not by equals/hashCode. A null object is ignored
        // entirely.
        String identity = String.valueOf(System.identityHashCode(object));

        debug("NEW " + name + "[" + identity + "]" + "=" + object.toString() + "--- " + comment);
        names.add(name);
        values.add(identity);
    }

    public synchronized void debug(String text) {
        logger.debug(getText(text));
    }

    public synchronized void debug(String text, Throwable excetpion) {
        // Here the prefix is placed between the given text and the exception message.
        logger.debug(text + " " + getText(excetpion.getMessage()), excetpion);
    }

    public synchronized void warn(String text) {
        logger.warn(getText(text));
    }

    public synchronized void warn(String text, Throwable t) {
        logger.warn(getText(text), t);
    }

    public Object clone() {
        // Only the tracked names and values are carried over. debug and warn need a logger, so
        // setLogger must run before they are used.
        Logging ret = new Logging(null);
        ret.names = (ArrayList)this.names.clone();
        ret.values = (ArrayList)this.values.clone();
        return ret;
    }

    /**
     * Builds the log text prefixed with the transaction and tracked objects.
     *
     * @param text the text to log
     * @return the prefixed text
     */
    private final synchronized String getText(String text) {
        StringBuffer sb = new StringBuffer();

        PropagationContext pc = CurrentTransaction.getPropagationContext();

        // The transaction marker appears only while a transaction is current.
        if (pc != null) {
            sb.append('{');
            sb.append(System.identityHashCode(pc));
            sb.append('}');
        }

        int size = names.size();
        sb.append("(");
        for (int i = 0; i < size; i++) {
            sb.append(names.get(i));
            sb.append('[');
            sb.append(values.get(i));
            sb.append(']');
            // Two tracked objects give, for example, "(seq[12], msg[34])--- text". With none, the
            // output is "()--- text".
            if (i < size -1) {
                sb.append(", ");
            }
        }
        sb.append(")");

        sb.append("--- ");
        sb.append(text);

        return sb.toString();
    }
}

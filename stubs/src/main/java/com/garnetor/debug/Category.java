// Stand-in for the host runtime's logging facade (com.garnetor.debug.Category): the log4j-1.2-style
// calls the code makes, written over java.util.logging.
package com.garnetor.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Category {
    private final Logger logger;

    protected Category(String name) {
        logger = Logger.getLogger(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(Object message) { log(Level.FINE, message, null); }
    public void debug(Object message, Throwable t) { log(Level.FINE, message, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }
    public void warn(Object message) { log(Level.WARNING, message, null); }
    public void warn(Object message, Throwable t) { log(Level.WARNING, message, t); }
    public void error(Object message) { log(Level.SEVERE, message, null); }
    public void error(Object message, Throwable t) { log(Level.SEVERE, message, t); }

    private void log(Level level, Object message, Throwable t) {
        if (logger.isLoggable(level))
            logger.log(level, String.valueOf(message), t);
    }
}

// Stand-in for the maker's logging API: loggers on java.util.logging.
package org.ow2.util.log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives loggers.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(final Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void debug(String message, Object... args) {
                logger.log(Level.FINE, message + " " + Arrays.toString(args));
            }

            public void error(String message, Object... args) {
                logger.log(Level.SEVERE, message + " " + Arrays.toString(args));
            }
        };
    }
}

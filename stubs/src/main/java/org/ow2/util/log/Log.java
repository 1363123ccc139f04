// Stand-in for the maker's logging API: the members the services call.
package org.ow2.util.log;

/**
 * A logger.
 */
public interface Log {

    void debug(String message, Object... args);

    void error(String message, Object... args);
}

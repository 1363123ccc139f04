// Stand-in for the user's proxy settings: none are given here, so the JVM's own stay in force.
package org.ow2.jonas.autostart.proxy;

/**
 * Proxy settings.
 */
public class AutoStartProxy {
}

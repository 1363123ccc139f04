// Stand-in for a starter's protocol: the setters the builder calls.
package org.ow2.jonas.autostart.configuration;

import java.io.Serializable;

/**
 * A remote protocol and its port.
 */
public class Protocol implements Serializable {

    private String name;
    private boolean isEnabled;
    private String port;

    public void setName(String name) {
        this.name = name;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setPort(String port) {
        this.port = port;
    }
}

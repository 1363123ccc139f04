// Stand-in for a server service of a starter: the members the builder calls.
package org.ow2.jonas.autostart.configuration;

import java.io.Serializable;

/**
 * A server service, enabled or not.
 */
public class Service implements Serializable {

    private String name;
    private boolean isEnabled;

    public Service() {
    }

    public Service(String name, boolean isEnabled) {
        this.name = name;
        this.isEnabled = isEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}

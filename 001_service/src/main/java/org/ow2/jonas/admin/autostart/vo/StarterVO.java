package org.ow2.jonas.admin.autostart.vo;

import java.util.List;

/**
 * A starter: a jar carrying a server configuration and applications
 */
public class StarterVO {

    public String jonasStarterName;
    /**
     * Filled by setStartersPath; the build writes the jar to this path.
     */
    public String jonasStarterPath;
    public String jonasStarterCreationDate;
    public String jonasStarterDescription;
    public List<String> applications;
}

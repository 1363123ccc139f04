package org.ow2.jonas.admin.autostart.service;

import java.util.ArrayList;
import java.util.List;

import org.ow2.jonas.admin.autostart.vo.StarterVO;
import org.ow2.jonas.admin.autostart.vo.configuration.ConfigurationVO;

/**
 * What the console gives the builder: the starters, their configuration and the server source
 */
public class BuilderInfo {

    /**
     * Only the names are given; setStartersPath fills each jonasStarterPath, and the build's
     * closing line counts this list.
     */
    public List<StarterVO> starters;
    public ConfigurationVO configuration;
    /**
     * The build's progress lines
     */
    public ArrayList<String> outputText = new ArrayList<String>();
    public String jonasVersion;
    public String jonasProfiles;
    /**
     * The server source: BuilderService.ZIP_FILE_OPTION or BuilderService.CURRENT_JONAS_FOLDER
     */
    public int jonasSource;
}

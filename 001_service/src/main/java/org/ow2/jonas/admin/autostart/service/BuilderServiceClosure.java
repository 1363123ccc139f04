/*
 * Runs one build on its own thread. It reads the BuilderInfo held by a BuilderService and picks
 * the server source: a repository URL built from the profile and version, or the server root
 * folder. It then writes one jar for each starter path that service.setStartersPath gives. Each
 * jar holds the serialized Configuration, a jonas-source.txt entry and the starter's applications.
 * Progress and failure lines go to info.outputText. The status on the service is set to "Error"
 * before any work and becomes "Success" only after the last jar is closed.
 */
package org.ow2.jonas.admin.autostart.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.ow2.jonas.admin.autostart.vo.StarterVO;
import org.ow2.jonas.autostart.configuration.Configuration;
import org.ow2.jonas.autostart.utility.Utility;

/**
 * The build: one starter jar per starter, holding the configuration, the server source and the applications
 */
public class BuilderServiceClosure extends Thread {

    private final BuilderService service;

    /**
     * @param service the service whose info is built
     */
    public BuilderServiceClosure(BuilderService service) {
        this.service = service;
    }

    /**
     * Build the starters; the status becomes "Success" once all are written
     */
    @Override
    public void run() {
        // Setting Error first means an exception or a stop between starters leaves the status at
        // Error; only the end of the loop overwrites it.
        BuilderService.setBuildStatus(service, "Error");
        BuilderInfo info = BuilderService.getBuilderInfo(service);
        try {
            // The zip option gives a download URL (jonas-full and 5.3.0 give the
            // jonas-full-5.3.0-bin.zip URL in the tests); any other jonasSource value uses the
            // root folder path.
            String source = (info.jonasSource == service.ZIP_FILE_OPTION) ? service.createJOnASUrl(info.jonasProfiles, info.jonasVersion)
                    : Util.getJonasRoot();
            Configuration configuration = service.getConfigurationValue();
            // Applications are looked up in <base>/deploy when jonas.base is set, else in
            // <root>/deploy.
            File deployFolder = new File((Util.getJonasBase() == null) ? Util.getJonasRoot() : Util.getJonasBase(), "deploy");
            File uploadFolder = new File(Utility.getDefaultLocation(), BuilderService.getUploadFolder(service));
            for (StarterVO starter : service.setStartersPath(info)) {
                // The interrupt flag is checked only between starters, so the jar being written is
                // finished or fails before the build stops.
                if (isInterrupted()) {
                    info.outputText.add("Build stopped");
                    return;
                }
                info.outputText.add("Building " + starter.jonasStarterPath);
                JarOutputStream jar = new JarOutputStream(new FileOutputStream(starter.jonasStarterPath));
                try {
                    jar.putNextEntry(new JarEntry("configuration.ser"));
                    // The stream is flushed but not closed, because closing an ObjectOutputStream
                    // closes the jar stream under it.
                    ObjectOutputStream out = new ObjectOutputStream(jar);
                    out.writeObject(configuration);
                    out.flush();
                    jar.putNextEntry(new JarEntry("jonas-source.txt"));
                    jar.write(source.getBytes("UTF-8"));
                    for (String application : starter.applications) {
                        File file = new File(deployFolder, application);
                        // A name found in the deploy folder wins over the same name in the upload
                        // folder.
                        if (!file.exists()) {
                            file = new File(uploadFolder, application);
                        }
                        if (!file.exists()) {
                            // One missing application ends the whole build: the finally closes the
                            // current jar, and jars already written stay on disk.
                            throw new FileNotFoundException("Application not found: " + application);
                        }
                        jar.putNextEntry(new JarEntry("applications/" + application));
                        Files.copy(file.toPath(), jar);
                    }
                } finally {
                    jar.close();
                }
            }
            info.outputText.add("Build finished: " + info.starters.size() + " starter(s) written");
            BuilderService.setBuildStatus(service, "Success");
        } catch (Exception e) {
            // Any exception only adds a line, so the status stays Error.
            info.outputText.add("Build failed: " + e);
        }
    }
}

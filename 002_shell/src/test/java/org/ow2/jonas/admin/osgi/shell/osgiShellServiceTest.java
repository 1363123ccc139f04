/*
 * Starts an embedded Felix framework with its cache in a temporary folder. It installs the shell
 * bundle from the jar that ShellService was loaded from, starts osgiShellService by calling its
 * non-public doStart, and runs two commands through it. The framework is stopped in finally, with
 * up to 10 seconds allowed for the stop.
 */
package org.ow2.jonas.admin.osgi.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.apache.felix.shell.ShellService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The shell service's commands, in a framework running the Felix Shell bundle.
 */
public class osgiShellServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void commandPrintsTheShellOutputOrItsError() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, folder.getRoot().getPath());
        // the test and the shell bundle share the shell's service classes
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.apache.felix.shell;version=1.0.0,"
                + "org.ungoverned.osgi.service.shell;version=1.0.0");
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            // The bundle installed is the one on the test classpath; being the first after the
            // system bundle (id 0), it gets id 1.
            context.installBundle(ShellService.class.getProtectionDomain().getCodeSource().getLocation().toString()).start();
            osgiShellService shell = new osgiShellService(context);
            Method validate = osgiShellService.class.getDeclaredMethod("doStart");
            validate.setAccessible(true);
            validate.invoke(shell);
            // "ps" must list the shell bundle as active with id 1. An unknown command must give
            // only the shell's not-found text once trimmed.
            assertTrue(shell.command("ps").contains("[Active     ] [    1] Apache Felix Shell Service"));
            assertEquals("Command not found.", shell.command("nosuchcommand").trim());
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}

package org.ow2.jonas.admin.osgi.shell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.felix.shell.ShellService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Runs OSGi shell commands through the framework's ShellService.
 */
public class ShellPlugin {

    /**
     * @param bundleContext the shell component's context
     */
    public ShellPlugin(BundleContext bundleContext) {
    }

    /**
     * Run a shell command
     *
     * @param line the command line
     * @param bc the context to find the ShellService in
     * @return what the command printed, output then errors
     */
    public String command(String line, BundleContext bc) {
        // Output and errors are buffered separately, so the result is all output followed by all
        // errors, not interleaved.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream errStream = new PrintStream(err, true);
        ServiceReference reference = bc.getServiceReference(ShellService.class.getName());
        // With no ShellService registered, this fixed text is returned and no command runs.
        if (reference == null) {
            return "No shell service";
        }
        try {
            ((ShellService) bc.getService(reference)).executeCommand(line, new PrintStream(out, true), errStream);
        } catch (Exception e) {
            // The exception text of a failing command goes after any error output it printed.
            errStream.println(e);
        } finally {
            // Releases the getService call, also when the command throws.
            bc.ungetService(reference);
        }
        return out.toString() + err.toString();
    }
}

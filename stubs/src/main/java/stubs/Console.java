// Stand-in for the admin console and the OSGi host it runs in: an embedded Felix framework with
// iPOJO, the Felix Shell and the given bundles; it reads lines "SERVICE-ID METHOD [JSON arguments]"
// from standard input, calls that method on the service registered under that kerneos-service-id
// and prints the result as JSON.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Starts the framework with the bundles named as arguments, then calls the services.
 */
public final class Console {

    /**
     * What the host gives the bundles from the class path: the stand-ins and Ant.
     */
    private static final String PACKAGES = "org.ow2.util.log,org.ow2.kerneos.core.service,org.ow2.jonas.audit,"
            + "org.ow2.jonas.tools.configurator.api,org.ow2.jonas.autostart.configuration,org.ow2.jonas.autostart.parser,"
            + "org.ow2.jonas.autostart.parseurl,org.ow2.jonas.autostart.proxy,org.ow2.jonas.autostart.utility,"
            + "org.ow2.jonas.lib.management.extensions.manager,org.apache.tools.ant,org.apache.tools.ant.taskdefs";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, new File(System.getProperty("java.io.tmpdir"), "console-felix-cache").getPath());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, PACKAGES);
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        String[] locations = new String[args.length + 2];
        locations[0] = jarOf("org.apache.felix.shell.ShellService");
        locations[1] = jarOf("org.apache.felix.ipojo.Pojo");
        for (int i = 0; i < args.length; i++) {
            locations[i + 2] = new File(args[i]).toURI().toString();
        }
        Bundle[] bundles = new Bundle[locations.length];
        for (int i = 0; i < locations.length; i++) {
            bundles[i] = context.installBundle(locations[i]);
        }
        for (Bundle bundle : bundles) {
            bundle.start();
        }
        for (int i = 0; i < 300 && count(context, "*") < args.length; i++) {
            Thread.sleep(100);
        }
        ObjectMapper mapper = new ObjectMapper();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length < 2 || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                System.out.println(mapper.writeValueAsString(call(context, mapper, words)));
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        framework.stop();
        framework.waitForStop(10000);
    }

    private static String jarOf(String className) throws ClassNotFoundException {
        return Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toString();
    }

    private static int count(BundleContext context, String id) throws Exception {
        ServiceReference<?>[] references = context.getServiceReferences((String) null, "(kerneos-service-id=" + id + ")");
        return references == null ? 0 : references.length;
    }

    /**
     * Call a service's public method with the JSON arguments converted to its parameter types.
     */
    private static Object call(BundleContext context, ObjectMapper mapper, String[] words) throws Exception {
        if (count(context, words[0]) == 0) {
            throw new IllegalArgumentException("no service " + words[0]);
        }
        Object service = context.getService(context.getServiceReferences((String) null, "(kerneos-service-id=" + words[0] + ")")[0]);
        JsonNode arguments = mapper.readTree(words.length > 2 ? words[2] : "[]");
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(words[1]) && method.getParameterTypes().length == arguments.size()) {
                Object[] values = new Object[arguments.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = mapper.convertValue(arguments.get(i), mapper.constructType(method.getGenericParameterTypes()[i]));
                }
                return method.invoke(service, values);
            }
        }
        throw new NoSuchMethodException(words[1] + " with " + arguments.size() + " argument(s)");
    }
}

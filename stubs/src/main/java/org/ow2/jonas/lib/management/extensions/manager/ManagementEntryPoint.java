// Stand-in for the running server's management: a J2EEServer MBean on the platform MBeanServer,
// whose folders are the system properties jonas.root and jonas.base and whose deployed
// applications are the .war and .ear files of the base's (else the root's) deploy folder.
package org.ow2.jonas.lib.management.extensions.manager;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Entry point to the server's management.
 */
public final class ManagementEntryPoint {

    private static final ManagementEntryPoint INSTANCE = new ManagementEntryPoint();

    private ManagementEntryPoint() {
    }

    public static ManagementEntryPoint getInstance() {
        return INSTANCE;
    }

    public String getDomainName() {
        return "jonas";
    }

    public String getServerName() {
        return "jonas";
    }

    /**
     * @return the platform MBeanServer, holding the J2EEServer MBean
     */
    public synchronized MBeanServerConnection getServerConnection() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(getDomainName() + ":j2eeType=J2EEServer,name=" + getServerName());
            if (!server.isRegistered(name)) {
                server.registerMBean(new J2EEServer(), name);
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /**
     * The server's folders and deployed applications.
     */
    private static final class J2EEServer implements DynamicMBean {

        public Object getAttribute(String attribute) throws AttributeNotFoundException {
            String root = System.getProperty("jonas.root");
            String base = System.getProperty("jonas.base");
            if (attribute.equals("jonasRoot")) {
                return root;
            } else if (attribute.equals("jonasBase")) {
                return base;
            } else if (attribute.equals("deployedWars")) {
                return deployed(base == null ? root : base, ".war");
            } else if (attribute.equals("deployedEars")) {
                return deployed(base == null ? root : base, ".ear");
            }
            throw new AttributeNotFoundException(attribute);
        }

        private static List<String> deployed(String folder, String suffix) {
            List<String> files = new ArrayList<String>();
            File[] all = new File(folder, "deploy").listFiles();
            if (all != null) {
                for (File file : all) {
                    if (file.getName().endsWith(suffix)) {
                        files.add(file.getAbsolutePath());
                    }
                }
            }
            return files;
        }

        public void setAttribute(Attribute attribute) {
            throw new UnsupportedOperationException();
        }

        public AttributeList getAttributes(String[] attributes) {
            return new AttributeList();
        }

        public AttributeList setAttributes(AttributeList attributes) {
            return new AttributeList();
        }

        public Object invoke(String actionName, Object[] params, String[] signature) {
            throw new UnsupportedOperationException(actionName);
        }

        public MBeanInfo getMBeanInfo() {
            return new MBeanInfo(J2EEServer.class.getName(), "J2EEServer", null, null, null, null);
        }
    }
}

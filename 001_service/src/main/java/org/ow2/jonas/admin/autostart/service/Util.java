package org.ow2.jonas.admin.autostart.service;

/**
 * The server's folders, from the system properties jonas.root and jonas.base.
 */
public final class Util {

    /**
     * Both stay null until init runs, and a later change to the properties is seen only after
     * another init.
     */
    private static String jonasRoot = null;
    private static String jonasBase = null;

    private Util() {
    }

    /**
     * Read the server's folders
     */
    public static void init() {
        jonasRoot = System.getProperty("jonas.root");
        jonasBase = System.getProperty("jonas.base");
    }

    /**
     * @return the server's root folder
     */
    public static String getJonasRoot() {
        return jonasRoot;
    }

    /**
     * @return the server's base folder, or null when it is not set
     */
    public static String getJonasBase() {
        return jonasBase;
    }
}

// Stand-in for the maker's file and network helpers: the members the builder calls.
package org.ow2.jonas.autostart.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ow2.jonas.autostart.proxy.AutoStartProxy;

/**
 * File and network helpers.
 */
public final class Utility {

    private Utility() {
    }

    public static void createDirectory(File directory) {
        directory.mkdirs();
    }

    public static void createNewFile(File file) {
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
    }

    public static void editFile(File file, String content) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    /**
     * @return a writable work folder
     */
    public static String getDefaultLocation() {
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * @return true when the url answers HTTP 200
     */
    public static boolean testConnexionURL(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the given proxy settings; a proxy with none leaves the JVM's own settings.
     */
    public static void setProxyValues(AutoStartProxy proxy) {
    }
}

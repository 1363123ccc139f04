/*
 * Exercises BuilderService against a temporary server root and a local HttpServer that answers a
 * fixed map of paths. The server starts once per class and is set as the JVM's HTTP proxy, so the
 * repository URLs the service builds are answered from FILES, or with 404 when the path is not in
 * the map. Before each test a fresh root with a deploy folder is made, jonas.root points at it,
 * jonas.base is cleared, and a new service is started by calling its non-public start method. The
 * build tests open the produced jars and check their entries.
 */
package org.ow2.jonas.admin.autostart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.jar.JarFile;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ow2.jonas.admin.autostart.vo.StarterVO;
import org.ow2.jonas.admin.autostart.vo.configuration.ConfigurationVO;
import org.ow2.jonas.admin.autostart.vo.configuration.JDBCConfigurationVO;
import org.ow2.jonas.autostart.configuration.Configuration;
import org.ow2.jonas.autostart.utility.Utility;

import com.sun.net.httpserver.HttpServer;

/**
 * The builder service's calls; a local HTTP server plays the remote repository, reached as the JVM's proxy.
 */
public class BuilderServiceTest {

    /**
     * This is the URL expected for profile jonas-full and version 5.3.0; the build test compares
     * jonas-source.txt with it.
     */
    private static final String ZIP_URL = "http://repo1.maven.org/maven2/org/ow2/jonas/assemblies/profiles/jonas-full/5.3.0/jonas-full-5.3.0-bin.zip";
    /**
     * Keys are bare paths, because the handler keeps only getRequestURI().getPath(), even for
     * absolute URLs sent through the proxy.
     */
    private static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
    private static HttpServer repository;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File root;
    private BuilderService service;

    @BeforeClass
    public static void startRepository() throws Exception {
        // The metadata lists two versions, which the versions test expects back in document order.
        FILES.put("/maven2/org/ow2/jonas/assemblies/maven-metadata.xml",
                "<metadata><versioning><versions><version>5.2.0</version><version>5.3.0</version></versions></versioning></metadata>".getBytes("UTF-8"));
        FILES.put("/x.war", "war".getBytes("UTF-8"));
        // Port 0 picks a free port, and backlog 0 leaves the queue size to the system.
        repository = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        repository.createContext("/", exchange -> {
            byte[] body = FILES.get(exchange.getRequestURI().getPath());
            // A length of -1 means a 404 is sent with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        repository.start();
        // From here on, HTTP connections that use the default proxy settings reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(repository.getAddress().getPort()));
    }

    @AfterClass
    public static void stopRepository() {
        repository.stop(0);
    }

    @Before
    public void startService() throws Exception {
        root = folder.newFolder("root");
        new File(root, "deploy").mkdir();
        System.setProperty("jonas.root", root.getPath());
        // The base is cleared so that the base set by startMakesTheStartersFileUnderTheBase does
        // not carry over into later tests.
        System.clearProperty("jonas.base");
        service = start(new BuilderService());
    }

    /**
     * Calls the @Validate method, as iPOJO does.
     */
    private static BuilderService start(BuilderService builder) throws Exception {
        Method validate = BuilderService.class.getDeclaredMethod("start");
        // setAccessible is needed because start is not public.
        validate.setAccessible(true);
        validate.invoke(builder);
        return builder;
    }

    private static String url(String path) {
        return "http://127.0.0.1:" + repository.getAddress().getPort() + path;
    }

    private static StarterVO starter(String name, String... applications) {
        StarterVO starter = new StarterVO();
        starter.jonasStarterName = name;
        starter.applications = Arrays.asList(applications);
        return starter;
    }

    /**
     * The build tests show source 1 giving the zip URL and source 2 the root folder. Every
     * configuration section is filled, so the conversion to Configuration finds no null section.
     */
    private static BuilderInfo info(int source, StarterVO... starters) {
        BuilderInfo info = new BuilderInfo();
        info.starters = Arrays.asList(starters);
        info.jonasSource = source;
        info.jonasVersion = "5.3.0";
        info.jonasProfiles = "jonas-full";
        ConfigurationVO configuration = new ConfigurationVO();
        configuration.hsqlDbVo = new ConfigurationVO.HsqlDbVO();
        configuration.webContainerVo = new ConfigurationVO.WebContainerVO();
        configuration.protocolsVo = new ConfigurationVO.ProtocolsVO();
        configuration.protocolsVo.protocolList = Arrays.asList("jrmp", "irmi");
        configuration.protocolsVo.jrmpPort = "1099";
        configuration.servicesVo = new ConfigurationVO.ServicesVO();
        configuration.servicesVo.servicesList = Arrays.asList("web");
        configuration.jmsVo = new ConfigurationVO.JmsVO();
        configuration.jmsVo.queueList = Arrays.asList("sampleQueue");
        configuration.jmsVo.topicList = new ArrayList<String>();
        JDBCConfigurationVO datasource = new JDBCConfigurationVO();
        datasource.rarName = "";
        datasource.datasourceName = "datasource1";
        datasource.advancedJDBCConfiguration = new JDBCConfigurationVO.AdvancedJDBCConfigurationVO();
        configuration.jdbcConfigurationVO = Arrays.asList(datasource);
        info.configuration = configuration;
        return info;
    }

    private static String read(JarFile jar, String entry) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary entries such as configuration.ser can
        // be searched for ASCII text. The \A delimiter matches only at the start of input, so
        // next() returns the whole entry.
        Scanner scanner = new Scanner(jar.getInputStream(jar.getEntry(entry)), "ISO-8859-1");
        return scanner.useDelimiter("\\A").next();
    }

    @Test
    public void startMakesTheStartersFileUnderTheBase() throws Exception {
        File base = folder.newFolder("base");
        System.setProperty("jonas.base", base.getPath());
        BuilderService builder = start(new BuilderService());
        assertTrue(new File(base, "starters/starter-infos.xml").exists());
        assertEquals(0, builder.loadStarters().size());
        assertEquals(Arrays.asList(root.getPath(), base.getPath()), builder.getJonasFolders());
    }

    @Test
    public void servicesAreTheSortedNativeServices() {
        List<String> services = service.getJonasServices();
        assertEquals(21, services.size());
        assertEquals("audit", services.get(0));
        assertEquals("web", services.get(20));
    }

    @Test
    public void savedStartersLoadBack() throws Exception {
        // "one" has no suffix and is loaded back as "one.jar". A fresh service reads the starters
        // back in saved order, with paths under root/starters.
        service.saveStarter(info(1, starter("one", "a.war"), starter("two.jar")));
        List<StarterVO> loaded = start(new BuilderService()).loadStarters();
        assertEquals(2, loaded.size());
        assertEquals("one.jar", loaded.get(0).jonasStarterName);
        assertEquals(new File(root, "starters/one.jar").getPath(), loaded.get(0).jonasStarterPath);
        assertEquals(Arrays.asList("a.war"), loaded.get(0).applications);
        assertEquals("two.jar", loaded.get(1).jonasStarterName);
    }

    @Test
    public void startersPathIsInTheStartersFolder() {
        StarterVO starter = service.setStartersPath(info(1, starter("one.jar"))).get(0);
        assertEquals(new File(root, "starters/one.jar").getPath(), starter.jonasStarterPath);
    }

    @Test
    public void deleteRemovesTheStarterOrSaysFalse() throws Exception {
        File jar = new File(root, "starters/one.jar");
        assertTrue(jar.createNewFile());
        assertEquals("true", service.deleteStarter("one.jar"));
        assertFalse(jar.exists());
        assertEquals("false", service.deleteStarter("missing.jar"));
    }

    @Test
    public void availableApplicationsAreTheDeployedWarsAndEars() throws Exception {
        // An empty deploy folder gives an empty list. After that, the test expects bare file names
        // rather than the absolute paths the management MBean lists, and readme.txt is left out.
        assertEquals(new ArrayList<String>(), service.getAvailableApplication());
        new File(root, "deploy/a.war").createNewFile();
        new File(root, "deploy/c.ear").createNewFile();
        new File(root, "deploy/readme.txt").createNewFile();
        assertEquals(Arrays.asList("a.war", "c.ear"), service.getAvailableApplication());
    }

    @Test
    public void versionsAreReadFromTheRepositoryOrEmpty() throws Exception {
        assertEquals(Arrays.asList("5.2.0", "5.3.0"), service.getJonasVersions());
        String port = System.getProperty("http.proxyPort");
        // Binding to port 0 and closing gives a port where nothing listens. The proxy connection
        // is then refused, and getJonasVersions must return an empty list rather than throw.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertEquals(0, service.getJonasVersions().size());
        } finally {
            // The old port is restored so that later tests still reach the repository.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void urlIsValidOnlyWhenServed() {
        assertTrue(service.isValidUrl(url("/x.war")));
        assertFalse(service.isValidUrl(url("/missing.war")));
        assertFalse(service.isValidUrl("not a url"));
    }

    @Test
    public void downloadPutsTheFileInTheUploadFolder() {
        // The file is deleted first so that exists() proves a fresh download into
        // <tmp>/builderUploadDir under the URL's last path part.
        File downloaded = new File(Utility.getDefaultLocation(), "builderUploadDir/x.war");
        downloaded.delete();
        assertEquals("x.war", service.downloadFile(url("/x.war")));
        assertTrue(downloaded.exists());
        // A 404 yields the string "null" rather than a null reference.
        assertEquals("null", service.downloadFile(url("/missing.war")));
    }

    @Test
    public void buildWritesOneJarPerStarter() throws Exception {
        // a.war is in the deploy folder, so both starters find it. startBuildProcess returns only
        // the final status, so the test expects it to wait for the build.
        new FileOutputStream(new File(root, "deploy/a.war")).close();
        assertEquals("Success", service.startBuildProcess(info(1, starter("s1.jar", "a.war"), starter("s2.jar", "a.war"))));
        for (String name : Arrays.asList("s1.jar", "s2.jar")) {
            JarFile jar = new JarFile(new File(root, "starters/" + name));
            assertEquals(ZIP_URL, read(jar, "jonas-source.txt"));
            assertTrue(new ObjectInputStream(jar.getInputStream(jar.getEntry("configuration.ser"))).readObject() instanceof Configuration);
            // Java serialization writes ASCII strings as their plain bytes, so the queue and
            // datasource names show in the raw entry; this checks that jms and datasources were
            // copied from the value objects.
            assertTrue(read(jar, "configuration.ser").contains("sampleQueue"));
            assertTrue(read(jar, "configuration.ser").contains("datasource1"));
            assertNotNull(jar.getEntry("applications/a.war"));
            jar.close();
        }
        assertTrue(service.getOuputTextContent().startsWith("Build finished"));
    }

    @Test
    public void buildFromTheServerFolderFailsOnAMissingApplication() throws Exception {
        // A starter with no applications still gets a jar whose source is the root path.
        assertEquals("Success", service.startBuildProcess(info(2, starter("s1.jar"))));
        JarFile jar = new JarFile(new File(root, "starters/s1.jar"));
        assertEquals(root.getPath(), read(jar, "jonas-source.txt"));
        jar.close();
        // The same service builds again. The unknown application makes the result Error, and its
        // name appears in the output.
        assertEquals("Error", service.startBuildProcess(info(2, starter("s2.jar", "nowhere.war"))));
        assertTrue(service.getOuputTextContent().contains("nowhere.war"));
    }

    @Test(timeout = 30000)
    public void stopEndsTheBuild() throws Exception {
        // mkfifo needs a Unix system. Opening a FIFO for reading blocks until a writer opens it,
        // which holds the build inside the copy of slow.war into s1.jar.
        File fifo = new File(Utility.getDefaultLocation(), "builderUploadDir/slow.war");
        fifo.getParentFile().mkdirs();
        fifo.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        final BuilderInfo info = info(1, starter("s1.jar", "slow.war"), starter("s2.jar", "slow.war"));
        // A one-element array lets the lambda store the result while the variable stays
        // effectively final.
        final String[] status = new String[1];
        Thread build = new Thread(() -> status[0] = service.startBuildProcess(info));
        build.start();
        // s1.jar exists as soon as its output stream is opened, before the copy starts, so the
        // stop is requested while s1 is still being built.
        while (!new File(root, "starters/s1.jar").exists()) {
            Thread.sleep(10);
        }
        service.stopBuildProcess();
        // Opening and closing a writer gives the blocked reader an empty file, so s1.jar can
        // finish and the loop reaches its interrupt check before s2.
        new FileOutputStream(fifo).close();
        build.join();
        fifo.delete();
        assertEquals("Error", status[0]);
        // The stop must take effect at the check before s2, so s2.jar is never created and the
        // status stays Error.
        assertFalse(new File(root, "starters/s2.jar").exists());
    }
}

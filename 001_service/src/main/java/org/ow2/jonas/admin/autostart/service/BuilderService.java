/*
 * Builds JOnAS starter jars and keeps a catalogue of them for a remote client. init() makes a
 * starters folder under the JOnAS base (or the root when no base is known) and seeds a
 * starter-infos.xml listing; saveStarter rewrites that listing from a BuilderInfo and loadStarters
 * parses it back into StarterVO objects. startBuildProcess stores the BuilderInfo in builderVo,
 * runs a BuilderServiceClosure thread and blocks until it ends, and the package-level static
 * accessors at the bottom expose buildStatus, builderVo and the upload folder name to other code
 * in the package. Other public methods serve the client: version lists, deployed applications read
 * over JMX, downloads into an upload folder, URL checks and the native service names. builderVo is
 * one shared field that each call taking a BuilderInfo replaces.
 */
package org.ow2.jonas.admin.autostart.service;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.felix.ipojo.annotations.Component;
import org.apache.felix.ipojo.annotations.Instantiate;
import org.apache.felix.ipojo.annotations.Invalidate;
import org.apache.felix.ipojo.annotations.Provides;
import org.apache.felix.ipojo.annotations.ServiceProperty;
import org.apache.felix.ipojo.annotations.Validate;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Get;
import org.ow2.jonas.admin.autostart.vo.StarterVO;
import org.ow2.jonas.admin.autostart.vo.configuration.JDBCConfigurationVO;
import org.ow2.jonas.audit.AuditService;
import org.ow2.jonas.autostart.configuration.Configuration;
import org.ow2.jonas.autostart.configuration.JDBCDatasource;
import org.ow2.jonas.autostart.configuration.Jms;
import org.ow2.jonas.autostart.configuration.Protocol;
import org.ow2.jonas.autostart.configuration.Service;
import org.ow2.jonas.autostart.parser.Parser;
import org.ow2.jonas.autostart.parseurl.ParseUrl;
import org.ow2.jonas.autostart.proxy.AutoStartProxy;
import org.ow2.jonas.autostart.utility.Utility;
import org.ow2.jonas.lib.management.extensions.manager.ManagementEntryPoint;
import org.ow2.jonas.tools.configurator.api.JDBCConfiguration;
import org.ow2.kerneos.core.service.KerneosSimpleService;
import org.ow2.util.log.Log;
import org.ow2.util.log.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Jonas-starters builder service
 */
@Provides
@Component
@Instantiate
public class BuilderService implements KerneosSimpleService, Serializable {

    /**
     * Exposed by iPOJO as the service property kerneos-service-id with the fixed value
     * builderService; the field is not read in this class.
     */
    @ServiceProperty(name = "kerneos-service-id", value = "builderService")
    private String id;
    /**
     * Holds the thread of the latest build; null until startBuildProcess first runs, replaced on
     * each build, and the target of stopBuildProcess.
     */
    private transient Thread buildThread = null;
    /**
     * Shared state for every method that reads builder data; startBuildProcess, saveStarter and
     * setStartersPath each replace it with the BuilderInfo they are given.
     */
    private BuilderInfo builderVo = new BuilderInfo();
    /**
     * Starts as "Error" and is changed only through setBuildStatus; it is not reset between
     * builds, so a build that never sets it returns whatever the previous build left.
     */
    private String buildStatus = "Error";
    /**
     * This field and the four below are refreshed by every getAvailableApplication call from the
     * management entry point and the server MBean.
     */
    private transient MBeanServerConnection serv = null;
    private String domainName = null;
    private String serverName = null;
    private String jonasBase = null;
    private String jonasRoot = null;
    /**
     * Host path separator, used to join every path string built in this class.
     */
    private String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Subfolder of Utility.getDefaultLocation() where downloadFile stores files and where
     * getConfigurationValue resolves JDBC driver names.
     */
    private final String UPLOAD_FOLDER = "builderUploadDir";
    /**
     * Set by init to the starters folder; transient, so it is null in a deserialized copy until
     * init runs again.
     */
    private transient File STARTERS_DEST_LOCATION = null;
    private final String STARTER_JAR_FILE = "jonas-starter.jar";
    private transient File starterDetailFile = null;
    /**
     * Same file as starterDetailFile but not transient; loadStarters treats null here as "init has
     * not run yet".
     */
    private File STARTER_DETAIL_FILE = null;
    private String startersFolder = null;
    final int ZIP_FILE_OPTION = 1;
    final int CURRENT_JONAS_FOLDER = 2;

    /**
     * Logger.
     */
    public static Log logger = LogFactory.getLog(AuditService.class);

    /**
     * Call by iPOJO when the service is starting.
     */
    @Validate
    private void start() {
        logger.debug("");
        // Running init at validation means the starters folder and its listing exist before any
        // client call reaches saveStarter or setStartersPath.
        init();
    }

    /**
     * Call by iPOJO when the service is stopping.
     */
    @Invalidate
    private void stop() {
        logger.debug("");
    }

    /**
     * Initialize this class
     */
    final void init() {
        // Util.init is called before Util's base and root getters are read, here and in
        // getJonasFolders.
        Util.init();
        // The base wins when it is known; with a null base and a root of /opt/jonas the folder
        // becomes /opt/jonas/starters.
        startersFolder = (Util.getJonasBase() == null) ? Util.getJonasRoot() : Util.getJonasBase();
        startersFolder += FILE_SEPARATOR + "starters";
        if (!new File(startersFolder).exists()) {
            Utility.createDirectory(new File(startersFolder));
        }
        starterDetailFile = new File(startersFolder, "starter-infos.xml");
        // An existing listing is left untouched, so saved starters survive a restart.
        if (!starterDetailFile.exists()) {
            Utility.createNewFile(starterDetailFile);
            // Seeding an empty starters root makes loadStarters parse a valid document and return
            // an empty list on first use.
            Utility.editFile(starterDetailFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<starters/>");
        }
        // Both location fields are set last, after the folder and listing are known to exist.
        STARTERS_DEST_LOCATION = new File(startersFolder);
        STARTER_DETAIL_FILE = starterDetailFile;
    }

    /**
     * Start the building process and wait for it to end
     *
     * @param info
     * @return the build status
     */
    public String startBuildProcess(final BuilderInfo info) {
        builderVo = info;
        builderVo.starters = info.starters;
        // A new thread is made for every call; the reference to any earlier one is dropped.
        buildThread = new BuilderServiceClosure(this);
        buildThread.start();
        // Spins with Thread.yield until the thread dies, so the caller stays blocked for the whole
        // build; only another thread can call stopBuildProcess meanwhile.
        for (;;) {
            if (!buildThread.isAlive()) {
                break;
            }
            Thread.yield();
        }
        // Returns the status as last written through setBuildStatus, or its earlier value if the
        // build never wrote one.
        return buildStatus;
    }

    /**
     * Stop the building process
     */
    public void stopBuildProcess() {
        // Does nothing before the first build; interrupt only raises the thread's flag, so the
        // build stops only where its code checks that flag or is blocked in an interruptible call.
        if (buildThread != null) {
            buildThread.interrupt();
        }
    }

    /**
     * Get configuration values of JOnAS
     */
    final Configuration getConfigurationValue() {
        // Same folder downloadFile writes to, so a driver downloaded earlier is found by its bare
        // file name.
        String uploadDirectory = Utility.getDefaultLocation() + FILE_SEPARATOR + UPLOAD_FOLDER;
        Configuration configuration = new Configuration();
        // Reads builderVo.configuration and its nested value objects directly, so they must be
        // filled before this is called.
        configuration.setDbName(builderVo.configuration.hsqlDbVo.dbName);
        configuration.setDbPort(builderVo.configuration.hsqlDbVo.dbPort);
        configuration.setDbUser(builderVo.configuration.hsqlDbVo.dbUser);
        configuration.setHttpPort(builderVo.configuration.webContainerVo.httpPort);
        configuration.setRedirectPort(builderVo.configuration.webContainerVo.redirectPort);
        configuration.setJvmRouteActivation(builderVo.configuration.webContainerVo.activateJvmRoute);
        configuration.setHttpsConnectorActivation(builderVo.configuration.webContainerVo.useSsl);
        // Every protocol named in the list is turned into an enabled Protocol, in list order.
        Vector<Protocol> protocol = new Vector<Protocol>();
        Iterator<String> it = builderVo.configuration.protocolsVo.protocolList.iterator();
        while (it.hasNext()) {
            Protocol p = new Protocol();
            String prot = it.next();
            p.setName(prot);
            p.setIsEnabled(true);
            // Names are matched without regard to case, so "IIOP" takes iiopPort; a name matching
            // none of the four keeps whatever port a new Protocol has.
            if (prot.equalsIgnoreCase("jrmp")) {
                p.setPort(builderVo.configuration.protocolsVo.jrmpPort);
            } else if (prot.equalsIgnoreCase("irmi")) {
                p.setPort(builderVo.configuration.protocolsVo.irmiPort);
            } else if (prot.equalsIgnoreCase("lmi")) {
                p.setPort(builderVo.configuration.protocolsVo.lmiPort);
            } else if (prot.equalsIgnoreCase("iiop")) {
                p.setPort(builderVo.configuration.protocolsVo.iiopPort);
            }
            protocol.add(p);
        }
        configuration.setProtocols(protocol);
        // Every listed service name becomes an enabled Service; names are not checked against
        // getJonasServices.
        Vector<Service> services = new Vector<Service>();
        it = builderVo.configuration.servicesVo.servicesList.iterator();
        while (it.hasNext()) {
            Service service = new Service();
            service.setName(it.next());
            service.setIsEnabled(true);
            services.add(service);
        }
        configuration.setServices(services);
        // Queue and topic names are copied one by one into fresh Vectors, so later changes to the
        // value-object lists do not reach the Jms object.
        Jms jms = new Jms();
        jms.setPort(builderVo.configuration.jmsVo.jmsPort);
        Vector<String> queues = new Vector<String>();
        it = builderVo.configuration.jmsVo.queueList.iterator();
        while (it.hasNext()) {
            queues.add(it.next());
        }
        jms.setQueues(queues);
        Vector<String> topics = new Vector<String>();
        it = builderVo.configuration.jmsVo.topicList.iterator();
        while (it.hasNext()) {
            topics.add(it.next());
        }
        jms.setTopics(topics);
        configuration.setJms(jms);
        Iterator<JDBCConfigurationVO> jdbcIter = builderVo.configuration.jdbcConfigurationVO.iterator();
        while (jdbcIter.hasNext()) {
            JDBCConfigurationVO jdbcDs = jdbcIter.next();
            JDBCDatasource ds = new JDBCDatasource();
            // An empty rarName falls back to the datasource name: rarName "" with datasourceName
            // "MyDS" gives a resource adapter named "MyDS".
            String rarName = jdbcDs.rarName.equals("") ? jdbcDs.datasourceName : jdbcDs.rarName;
            ds.setRaName(rarName);
            ds.setDatasourceName(jdbcDs.datasourceName);
            ds.setDbmsName(jdbcDs.dbmsName);
            JDBCConfiguration dsJdbcConfig = new JDBCConfiguration();
            dsJdbcConfig.datasourceClass = jdbcDs.dsClassName;
            dsJdbcConfig.jndiName = jdbcDs.jndiName;
            // The driver name becomes a path in the upload folder: "driver.jar" turns into
            // <default location>/builderUploadDir/driver.jar.
            dsJdbcConfig.driverName = uploadDirectory + FILE_SEPARATOR + jdbcDs.driverName;
            dsJdbcConfig.mappername = jdbcDs.dsMapper;
            dsJdbcConfig.url = jdbcDs.dsUrl;
            dsJdbcConfig.user = jdbcDs.dsUser;
            dsJdbcConfig.password = jdbcDs.dsUserPasswd;
            dsJdbcConfig.rarLink = jdbcDs.rarLink;
            dsJdbcConfig.checkLevel = jdbcDs.advancedJDBCConfiguration.checkingLevel;
            // Advanced settings are copied field by field as written here; the names differ
            // between the two sides, such as adjustPeriod feeding poolInitialSize and pstmtPoolMin
            // feeding the prepared-statement maximum.
            dsJdbcConfig.poolInitialSize = jdbcDs.advancedJDBCConfiguration.adjustPeriod;
            dsJdbcConfig.poolMaximumAgeMinutes = jdbcDs.advancedJDBCConfiguration.maxAge;
            dsJdbcConfig.poolMaximumOpenTime = jdbcDs.advancedJDBCConfiguration.maxOpenTime;
            dsJdbcConfig.poolMaximumSize = jdbcDs.advancedJDBCConfiguration.maxPool;
            dsJdbcConfig.poolMaximumWaitTime = jdbcDs.advancedJDBCConfiguration.maxWaitTime;
            dsJdbcConfig.poolMaximumNumberOfWaiters = jdbcDs.advancedJDBCConfiguration.maxWaiters;
            dsJdbcConfig.poolMinimumSize = jdbcDs.advancedJDBCConfiguration.minPool;
            dsJdbcConfig.poolMaximumNumberOfPreparedStatements = jdbcDs.advancedJDBCConfiguration.pstmtPoolMin;
            dsJdbcConfig.poolSamplingPeriod = jdbcDs.advancedJDBCConfiguration.samplingPeriod;
            dsJdbcConfig.testStatement = jdbcDs.advancedJDBCConfiguration.test;
            ds.setJdbcConfiguration(dsJdbcConfig);
            configuration.addJdbcDatasource(ds);
        }
        return configuration;
    }

    /**
     * Get building output
     *
     * @return the last output line, or an empty string
     */
    public String getOuputTextContent() {
        // Only the newest line is returned, so a client polling this sees the latest build message
        // and misses any lines added between polls.
        ArrayList<String> outputContent = builderVo.outputText;
        int index = outputContent.size();
        // An empty output list gives "" rather than an index error.
        if (index > 0) {
            return outputContent.get(index - 1);
        }
        return "";
    }

    /**
     * Get available JOnAS versions
     */
    public List<String> getJonasVersions() {
        try {
            // Reachability of the Maven Central metadata is tested before the proxy values are
            // applied and the parser is built.
            if (Utility.testConnexionURL(new URL("http://repo1.maven.org/maven2/" + "org/ow2/jonas/assemblies/maven-metadata.xml"))) {
                Utility.setProxyValues(new AutoStartProxy());
                Parser parser = new Parser("http://repo1.maven.org/maven2/" + "org/ow2/jonas/assemblies/maven-metadata.xml", "", "JOnAS");
                // Returns the parser's latest versions; an unreachable repository or a malformed
                // URL both end in an empty list.
                return parser.getAllLatestVersions();
            }
        } catch (MalformedURLException ex) {
            // The same failure is logged twice, once through the class logger and once through
            // java.util.logging.
            logger.error("Error while getting JOnAS versions", new Object[] { ex });
            Logger.getLogger(BuilderService.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new ArrayList<String>();
    }

    /**
     * Get all applications available in the wars and ears folder
     *
     * @throws java.io.IOException
     */
    public ArrayList<String> getAvailableApplication() throws IOException {
        ArrayList<String> availableApplications = new ArrayList<String>();
        // Each call refreshes the domain, server and connection fields before using them.
        domainName = ManagementEntryPoint.getInstance().getDomainName();
        serverName = ManagementEntryPoint.getInstance().getServerName();
        serv = ManagementEntryPoint.getInstance().getServerConnection();
        ObjectName j2eeServer = null;
        try {
            // Builds a name of the form domain:j2eeType=J2EEServer,name=server, for example
            // jonas:j2eeType=J2EEServer,name=jonas; if it is malformed the error is logged and the
            // variable stays null.
            j2eeServer = new ObjectName(domainName + ":j2eeType=J2EEServer" + ",name=" + serverName);
        } catch (MalformedObjectNameException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        }
        try {
            jonasBase = (String) serv.getAttribute(j2eeServer, "jonasBase");
            jonasRoot = (String) serv.getAttribute(j2eeServer, "jonasRoot");
            // The attribute's toString is expected to be a bracketed list such as "[/d/a.war,
            // /d/b.war]"; dropping the first and last characters leaves the comma-separated
            // entries.
            String deployedWars = serv.getAttribute(j2eeServer, "deployedWars").toString();
            deployedWars = deployedWars.substring(1, (deployedWars.length() - 1));
            // An empty list "[]" gives "", which splits to one empty entry that the check below
            // skips.
            String[] warApplications = deployedWars.split(",");
            for (String application : warApplications) {
                if (!application.equals("")) {
                    // Keeps the text after the last separator, which also drops the space ", "
                    // leaves: " /d/b.war" gives "b.war"; an entry with no separator is kept whole
                    // since lastIndexOf returns -1.
                    availableApplications.add(application.substring(application.lastIndexOf(FILE_SEPARATOR) + 1, application.length()));
                }
            }
            // EAR entries are parsed the same way and appended after the WARs.
            String deployedEars = serv.getAttribute(j2eeServer, "deployedEars").toString();
            deployedEars = deployedEars.substring(1, (deployedEars.length() - 1));
            String[] earApplications = deployedEars.split(",");
            for (String application : earApplications) {
                if (!application.equals("")) {
                    availableApplications.add(application.substring(application.lastIndexOf(FILE_SEPARATOR) + 1, application.length()));
                }
            }
        } catch (InstanceNotFoundException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        } catch (ReflectionException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        } catch (IOException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        } catch (MBeanException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        } catch (AttributeNotFoundException e) {
            logger.error("Error while getting all applications", new Object[] { e });
        }
        return availableApplications;
    }

    /**
     * Download application on Url
     *
     * @param url
     * @return the downloaded file name, or "null"
     */
    public String downloadFile(String url) {
        // Ant's Get task is used standalone, with a fresh Project set before execute.
        Get get = new Get();
        Project project = new Project();
        try {
            get.setSrc(new URL(url));
        } catch (MalformedURLException ex) {
            logger.error("Error while downloading file '" + url + "'", new Object[] { ex });
            // Failures return the string "null", not a null reference, here and below.
            return "null";
        }
        String tmpDir = Utility.getDefaultLocation();
        // Ensures the upload folder exists before the download is aimed at it.
        Utility.createDirectory(new File(tmpDir, UPLOAD_FOLDER));
        String workdirectory = tmpDir + FILE_SEPARATOR + UPLOAD_FOLDER;
        // The file name is the text after the last "/": a URL ending in /apps/shop.war gives
        // shop.war, and one ending in "/" gives an empty name.
        String file = url.substring(url.lastIndexOf("/") + 1);
        File destFile = new File(workdirectory, file);
        try {
            // Rejects names whose canonical path leaves the upload folder, such as "..", and the
            // empty name, which resolves to the folder itself.
            if (!isInsideFolder(new File(workdirectory), destFile)) {
                logger.error("Error while downloading file '" + url + "': invalid file name", new Object[] {});
                return "null";
            }
        } catch (IOException ex) {
            logger.error("Error while downloading file '" + url + "'", new Object[] { ex });
            return "null";
        }
        get.setDest(destFile);
        get.setProject(project);
        // With errors ignored, Get does not throw on a failed download, so the existence check
        // below is the only success test; a file left there by an earlier download also counts.
        get.setIgnoreErrors(true);
        get.execute();
        if (destFile.exists()) {
            return file;
        }
        return "null";
    }

    /**
     * Checks that a file lies inside the given folder.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // The trailing separator keeps a sibling like builderUploadDirX from passing as a prefix
        // match of builderUploadDir.
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        // Both sides are canonical, so ".." segments and symbolic links are resolved before the
        // prefix comparison.
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Test if url is valid
     *
     * @param url
     * @return true if the url is valid
     */
    public boolean isValidUrl(String url) {
        try {
            // Validity means Utility.testConnexionURL accepts the URL, not only that it parses.
            if (!Utility.testConnexionURL(new URL(url))) {
                return false;
            } else {
                return true;
            }
        } catch (MalformedURLException ex) {
            logger.error("Error while testing url '" + url + "'", new Object[] { ex });
            // A malformed URL's message is also pushed into the build output, where
            // getOuputTextContent returns it as the latest line.
            builderVo.outputText.add(ex.getMessage());
            return false;
        }
    }

    /**
     * Create JOnAS url from profiles, version and jonasZip file
     *
     * @param jonasProfiles
     * @param jonasVersion
     */
    final String createJOnASUrl(String jonasProfiles, String jonasVersion) {
        // Proxy values are applied before the parser reads the repository metadata.
        Utility.setProxyValues(new AutoStartProxy());
        Parser parser = new Parser("http://repo1.maven.org/maven2/" + "org/ow2/jonas/assemblies/maven-metadata.xml", "", "JOnAS");
        // ParseUrl combines the version parser, the profiles base path, the "-bin.zip" suffix and
        // the requested profiles; getUrl then yields the archive address for the given version.
        ParseUrl jonasZipFile = new ParseUrl(parser, "http://repo1.maven.org/maven2/" + "org/ow2/jonas/assemblies/profiles/", "-bin.zip", jonasProfiles);
        return jonasZipFile.getUrl(jonasVersion);
    }

    /**
     * Save starter file into folder monitored
     *
     * @param info
     */
    public String saveStarter(BuilderInfo info) {
        // The whole listing is rebuilt from info.starters, so any starter not in this list
        // disappears from the file.
        builderVo = info;
        DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
        DocumentBuilder constructeur = null;
        try {
            constructeur = fabrique.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            logger.error("Error while creating builder", new Object[] { ex });
            return null;
        }
        Document document = constructeur.newDocument();
        Element root = document.createElement("starters");
        Iterator<StarterVO> it = builderVo.starters.iterator();
        while (it.hasNext()) {
            StarterVO starterVo = it.next();
            Element starter = document.createElement("starter");
            root.appendChild(starter);
            Element name = document.createElement("name");
            // Mutates the caller's StarterVO: "demo" becomes "demo.jar", while "demo.jar" is left
            // as is.
            if (!starterVo.jonasStarterName.endsWith(".jar")) {
                starterVo.jonasStarterName += ".jar";
            }
            name.setTextContent(starterVo.jonasStarterName);
            starter.appendChild(name);
            Element path = document.createElement("path");
            // The stored path is always recomputed under the starters folder's absolute path,
            // overwriting whatever the client sent.
            starterVo.jonasStarterPath = STARTERS_DEST_LOCATION.getAbsolutePath() + FILE_SEPARATOR + starterVo.jonasStarterName;
            path.setTextContent(starterVo.jonasStarterPath);
            starter.appendChild(path);
            Element date = document.createElement("date");
            date.setTextContent(starterVo.jonasStarterCreationDate);
            starter.appendChild(date);
            Element description = document.createElement("description");
            description.setTextContent(starterVo.jonasStarterDescription);
            starter.appendChild(description);
            Element applications = document.createElement("applications");
            starter.appendChild(applications);
            // Each application name becomes its own application element, the layout loadStarters
            // reads back.
            for (String applicationVo : starterVo.applications) {
                Element application = document.createElement("application");
                application.setTextContent(applicationVo);
                applications.appendChild(application);
            }
        }
        // The root is attached only after all starter elements are built under it.
        document.appendChild(root);
        try {
            Source source = new DOMSource(document);
            Utility.createNewFile(STARTER_DETAIL_FILE);
            Result result = new StreamResult(STARTER_DETAIL_FILE);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Indented UTF-8 output matches the header that init writes into a new listing.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(source, result);
        } catch (Exception e) {
            logger.error("Error while transforming XML", new Object[] { e });
            return null;
        }
        return "";
    }

    /***
     * Load jonas starter list
     */
    public List<StarterVO> loadStarters() {
        List<StarterVO> loadedStarters = new ArrayList<StarterVO>();
        // Runs init if it has not yet set the listing file, so the folder and seeded file exist
        // before parsing.
        if (STARTER_DETAIL_FILE == null) {
            init();
        }
        if (STARTER_DETAIL_FILE.exists()) {
            DocumentBuilder docBuilder = null;
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // The starters file never carries a DOCTYPE; refuse one to keep external entities out
            try {
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ex) {
                logger.error("Error while creating builder", new Object[] { ex });
            }
            // Entity references are left unexpanded in the tree, alongside the DOCTYPE refusal
            // above.
            builderFactory.setExpandEntityReferences(false);
            try {
                docBuilder = builderFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
                logger.error("Error while creating builder", new Object[] { ex });
            }
            Document document = null;
            try {
                // The parse happens before any node is read, so a malformed or unreadable listing
                // ends in the catch blocks with an empty list.
                document = docBuilder.parse(STARTER_DETAIL_FILE);
                NodeList nodes = document.getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node starters = nodes.item(i);
                    // Only direct child elements named starter are read; whitespace text nodes and
                    // other tags are skipped.
                    if (starters.getNodeType() == Node.ELEMENT_NODE && ((Element) starters).getTagName().equals("starter")) {
                        StarterVO starterVo = new StarterVO();
                        List<String> jonasStarterApplications = new ArrayList<String>();
                        Element starter = (Element) starters;
                        NodeList nodes_j = starter.getChildNodes();
                        for (int j = 0; j < nodes_j.getLength(); j++) {
                            Node node_j = nodes_j.item(j);
                            // Unknown child tags are ignored, and a missing tag leaves that
                            // StarterVO field as a new StarterVO has it.
                            if (node_j.getNodeType() == Node.ELEMENT_NODE) {
                                Element pieces = (Element) node_j;
                                if (pieces.getTagName().equals("name")) {
                                    starterVo.jonasStarterName = pieces.getTextContent();
                                } else if (pieces.getTagName().equals("path")) {
                                    starterVo.jonasStarterPath = pieces.getTextContent();
                                } else if (pieces.getTagName().equals("date")) {
                                    starterVo.jonasStarterCreationDate = pieces.getTextContent();
                                } else if (pieces.getTagName().equals("description")) {
                                    starterVo.jonasStarterDescription = pieces.getTextContent();
                                } else if (pieces.getTagName().equals("applications")) {
                                    NodeList nodes_k = pieces.getChildNodes();
                                    for (int k = 0; k < nodes_k.getLength(); k++) {
                                        Node appli = nodes_k.item(k);
                                        // Every element child of applications counts as one
                                        // application, whatever its tag.
                                        if (appli.getNodeType() == Node.ELEMENT_NODE) {
                                            jonasStarterApplications.add(appli.getTextContent());
                                        }
                                    }
                                    // Without an applications element, the starter keeps the
                                    // applications value a new StarterVO has.
                                    starterVo.applications = jonasStarterApplications;
                                }
                            }
                        }
                        loadedStarters.add(starterVo);
                    }
                }
            } catch (SAXException ex) {
                logger.error("Error while creating builder", new Object[] { ex });
            } catch (IOException ex) {
                logger.error("Error while creating builder", new Object[] { ex });
            }
        }
        return loadedStarters;
    }

    /**
     * Load jonas native services
     *
     * @return the sorted service names
     */
    public ArrayList<String> getJonasServices() {
        // Only the names reach the result; the boolean passed to each Service is not read here.
        Service jtm = new Service("jtm", false);
        Service db = new Service("db", false);
        Service dbm = new Service("dbm", false);
        Service security = new Service("security", false);
        Service resource = new Service("resource", false);
        Service mail = new Service("mail", false);
        Service cmi = new Service("cmi", false);
        Service ha = new Service("ha", false);
        Service versioning = new Service("versioning", false);
        Service ejb2 = new Service("ejb2", false);
        Service ejb3 = new Service("ejb3", false);
        Service jaxrpc = new Service("jaxrpc", false);
        Service jaxws = new Service("jaxws", false);
        Service web = new Service("web", false);
        Service ear = new Service("ear", false);
        Service depmonitor = new Service("depmonitor", true);
        Service discovery = new Service("discovery", false);
        Service resourcemonitor = new Service("resourcemonitor", false);
        Service smartclient = new Service("smartclient", false);
        Service audit = new Service("audit", false);
        Service cdi = new Service("cdi", false);
        ArrayList<String> services = new ArrayList<String>();
        services.add(jtm.getName());
        services.add(db.getName());
        services.add(dbm.getName());
        services.add(security.getName());
        services.add(resource.getName());
        services.add(mail.getName());
        services.add(cmi.getName());
        services.add(ha.getName());
        services.add(versioning.getName());
        services.add(ejb2.getName());
        services.add(ejb3.getName());
        services.add(jaxrpc.getName());
        services.add(jaxws.getName());
        services.add(web.getName());
        services.add(ear.getName());
        services.add(depmonitor.getName());
        services.add(discovery.getName());
        services.add(resourcemonitor.getName());
        services.add(smartclient.getName());
        services.add(audit.getName());
        services.add(cdi.getName());
        // Sorting gives all 21 names in alphabetical order, beginning audit, cdi, cmi, db, dbm,
        // depmonitor.
        Collections.sort(services);
        return services;
    }

    /**
     * Set the file path for jonas starter
     *
     * @param info
     */
    public List<StarterVO> setStartersPath(BuilderInfo info) {
        // Replaces builderVo, and the returned list holds the same StarterVO objects, each mutated
        // in place.
        builderVo = info;
        List<StarterVO> jonasStarters = new ArrayList<StarterVO>();
        Iterator<StarterVO> iter = builderVo.starters.iterator();
        StarterVO starter;
        while (iter.hasNext()) {
            starter = iter.next();
            // Uses the folder's path as built by init, whereas saveStarter uses its absolute path;
            // the two match when that path is already absolute. No ".jar" suffix is added here.
            starter.jonasStarterPath = STARTERS_DEST_LOCATION + FILE_SEPARATOR + starter.jonasStarterName;
            jonasStarters.add(starter);
        }
        return jonasStarters;
    }

    /**
     * Delete the specific starter monitored
     *
     * @param starterName
     * @return "true" if the starter was found and deleted, "false" otherwise
     */
    public String deleteStarter(String starterName) {
        // init runs first so the starters folder exists and STARTERS_DEST_LOCATION is set.
        init();
        File[] files = STARTERS_DEST_LOCATION.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Matches the exact file name, so "demo" does not find "demo.jar"; only the first
            // match is handled.
            if (files[i].getName().equals(starterName)) {
                // Execute and write rights are granted to all users before the delete; the result
                // of delete is not checked, so "true" means a name matched. The XML listing is not
                // changed here.
                files[i].setExecutable(true, false);
                files[i].setWritable(true, false);
                files[i].delete();
                return "true";
            }
        }
        return "false";
    }

    /**
     * @return List of folders using in builder
     */
    public List<String> getJonasFolders() {
        List<String> folders = new ArrayList<String>();
        // Root comes first and base second; the base can be null, which init treats as "use the
        // root".
        Util.init();
        folders.add(Util.getJonasRoot());
        folders.add(Util.getJonasBase());
        return folders;
    }

    /**
     * Sets the build status on behalf of the build thread.
     */
    static String setBuildStatus(BuilderService service, String status) {
        // Package-level static writer of buildStatus on the given instance, the value
        // startBuildProcess returns; the status is passed back unchanged.
        service.buildStatus = status;
        return status;
    }

    /**
     * Gives the build thread the builder's info.
     */
    static BuilderInfo getBuilderInfo(BuilderService service) {
        // Returns the live builderVo reference, so changes made through it show in
        // getOuputTextContent and getConfigurationValue.
        return service.builderVo;
    }

    /**
     * Gives the build thread the upload folder's name.
     */
    static String getUploadFolder(BuilderService service) {
        // Returns the upload folder's name only, not a path; callers join it to a base location
        // themselves.
        return service.UPLOAD_FOLDER;
    }

}

package org.ow2.jonas.admin.autostart.vo.configuration;

import java.util.List;

/**
 * The server configuration a starter carries
 */
public class ConfigurationVO {

    /**
     * Ports are strings throughout, and nothing in these classes checks that they hold numbers.
     */
    public HsqlDbVO hsqlDbVo;
    public WebContainerVO webContainerVo;
    public ProtocolsVO protocolsVo;
    public ServicesVO servicesVo;
    public JmsVO jmsVo;
    public List<JDBCConfigurationVO> jdbcConfigurationVO;

    /**
     * The embedded database
     */
    public static class HsqlDbVO {
        public String dbName;
        public String dbPort;
        public String dbUser;
    }

    /**
     * The web container
     */
    public static class WebContainerVO {
        public String httpPort;
        public String redirectPort;
        public boolean activateJvmRoute;
        public boolean useSsl;
    }

    /**
     * The enabled protocols and their ports
     */
    public static class ProtocolsVO {
        /**
         * Names of the enabled protocols. Each port is in the matching field below; the tests pair
         * jrmp with jrmpPort "1099".
         */
        public List<String> protocolList;
        public String jrmpPort;
        public String irmiPort;
        public String lmiPort;
        public String iiopPort;
    }

    /**
     * The enabled services
     */
    public static class ServicesVO {
        public List<String> servicesList;
    }

    /**
     * The JMS port, queues and topics
     */
    public static class JmsVO {
        public String jmsPort;
        public List<String> queueList;
        public List<String> topicList;
    }
}

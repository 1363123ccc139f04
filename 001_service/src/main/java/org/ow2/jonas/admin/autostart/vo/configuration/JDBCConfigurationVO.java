/*
 * Holds one datasource's settings as plain strings, with its pool tuning in a nested object;
 * ConfigurationVO keeps a list of these for the configuration a starter carries.
 */
package org.ow2.jonas.admin.autostart.vo.configuration;

/**
 * A datasource of the configuration
 */
public class JDBCConfigurationVO {

    public String rarName;
    public String datasourceName;
    public String dbmsName;
    public String dsClassName;
    public String jndiName;
    public String driverName;
    public String dsMapper;
    public String dsUrl;
    public String dsUser;
    public String dsUserPasswd;
    public String rarLink;
    public AdvancedJDBCConfigurationVO advancedJDBCConfiguration;

    /**
     * The datasource's pool settings
     */
    public static class AdvancedJDBCConfigurationVO {
        /**
         * Pool values stay strings here; nothing in this class parses or checks them as numbers.
         */
        public String checkingLevel;
        public String adjustPeriod;
        public String maxAge;
        public String maxOpenTime;
        public String maxPool;
        public String maxWaitTime;
        public String maxWaiters;
        public String minPool;
        public String pstmtPoolMin;
        public String samplingPeriod;
        public String test;
    }
}

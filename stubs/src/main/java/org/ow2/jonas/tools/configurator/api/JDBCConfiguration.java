// Stand-in for the server configurator's datasource settings: the fields the builder sets.
package org.ow2.jonas.tools.configurator.api;

import java.io.Serializable;

/**
 * Settings of a JDBC datasource.
 */
public class JDBCConfiguration implements Serializable {

    public String datasourceClass;
    public String jndiName;
    public String driverName;
    public String mappername;
    public String url;
    public String user;
    public String password;
    public String rarLink;
    public String checkLevel;
    public String poolInitialSize;
    public String poolMaximumAgeMinutes;
    public String poolMaximumOpenTime;
    public String poolMaximumSize;
    public String poolMaximumWaitTime;
    public String poolMaximumNumberOfWaiters;
    public String poolMinimumSize;
    public String poolMaximumNumberOfPreparedStatements;
    public String poolSamplingPeriod;
    public String testStatement;
}

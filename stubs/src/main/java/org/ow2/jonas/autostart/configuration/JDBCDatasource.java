// Stand-in for a starter's datasource: the setters the builder calls.
package org.ow2.jonas.autostart.configuration;

import java.io.Serializable;

import org.ow2.jonas.tools.configurator.api.JDBCConfiguration;

/**
 * A datasource to deploy.
 */
public class JDBCDatasource implements Serializable {

    private String raName;
    private String datasourceName;
    private String dbmsName;
    private JDBCConfiguration jdbcConfiguration;

    public void setRaName(String raName) {
        this.raName = raName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public void setDbmsName(String dbmsName) {
        this.dbmsName = dbmsName;
    }

    public void setJdbcConfiguration(JDBCConfiguration jdbcConfiguration) {
        this.jdbcConfiguration = jdbcConfiguration;
    }
}

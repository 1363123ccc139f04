// Stand-in for the starter's server configuration: the setters the builder calls.
package org.ow2.jonas.autostart.configuration;

import java.io.Serializable;
import java.util.Vector;

/**
 * The configuration a starter applies to the server.
 */
public class Configuration implements Serializable {

    private String dbName;
    private String dbPort;
    private String dbUser;
    private String httpPort;
    private String redirectPort;
    private boolean jvmRouteActivation;
    private boolean httpsConnectorActivation;
    private Vector<Protocol> protocols;
    private Vector<Service> services;
    private Jms jms;
    private Vector<JDBCDatasource> jdbcDatasources = new Vector<JDBCDatasource>();

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setDbPort(String dbPort) {
        this.dbPort = dbPort;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setRedirectPort(String redirectPort) {
        this.redirectPort = redirectPort;
    }

    public void setJvmRouteActivation(boolean jvmRouteActivation) {
        this.jvmRouteActivation = jvmRouteActivation;
    }

    public void setHttpsConnectorActivation(boolean httpsConnectorActivation) {
        this.httpsConnectorActivation = httpsConnectorActivation;
    }

    public void setProtocols(Vector<Protocol> protocols) {
        this.protocols = protocols;
    }

    public void setServices(Vector<Service> services) {
        this.services = services;
    }

    public void setJms(Jms jms) {
        this.jms = jms;
    }

    public void addJdbcDatasource(JDBCDatasource datasource) {
        jdbcDatasources.add(datasource);
    }
}

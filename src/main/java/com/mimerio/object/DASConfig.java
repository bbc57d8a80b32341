/*
 * Exposes server settings from the base class's scan as typed getters, turning text into Integer
 * or Boolean values, and builds a connection URL from the host and the configured port.
 */
package com.mimerio.object;

/**
 * Holds the DAS Server configuration information.
 */
public class DASConfig extends ConfigObject {
    /**
     * Passed unchanged as the scan query. With the default truncation each key is split into at
     * most five parts, so "a.b.c.d.tcp_ip.port" is stored as "tcp_ip.port", which is why
     * TCP_IP_PORT keeps its dot.
     */
    private static final String DAS_ALL              = "gcd\\.\\*\\.*";
    private static final String CLIENT_MAX           = "client_max";
    private static final String CLIENT_TIMEOUT       = "client_timeout";
    private static final String CONNECT_POOL_EXPIRE  = "connect_pool_expire";
    private static final String CONNECT_POOL_SIZE    = "connect_pool_size";
    private static final String CONNECT_POOL_STATUS  = "connect_pool_status";
    private static final String ERROR_LEVEL          = "error_level";
    private static final String LOG_LEVEL            = "log_level";
    private static final String MECHANISMS           = "mechanisms";
    private static final String TCP_IP_PORT          = "tcp_ip.port";
    private static final String TCP_IP_STATUS        = "tcp_ip.status";

    public DASConfig(InstanceObject instObj) {
        super(instObj, DAS_ALL);
    }

    /**
     * Makes the base method public so callers can reload; refresh true rereads entries that are
     * already loaded.
     */
    @Override
    public void getData(boolean refresh) {
        super.getData(refresh);
    }

    public Integer getClientMax() {
        return getIntValue(CLIENT_MAX);
    }

    public Integer getClientTimeout() {
        return getIntValue(CLIENT_TIMEOUT);
    }

    public Integer getConnectPoolExpire() {
        return getIntValue(CONNECT_POOL_EXPIRE);
    }

    public Integer getConnectPoolSize() {
        return getIntValue(CONNECT_POOL_SIZE);
    }

    public String getConnectPoolStatus() {
        return this.configEntries.get(CONNECT_POOL_STATUS);
    }

    public Integer getErrorLevel() {
        return getIntValue(ERROR_LEVEL);
    }

    public Integer getLogLevel() {
        return getIntValue(LOG_LEVEL);
    }

    public String getMechanisms() {
        return this.configEntries.get(MECHANISMS);
    }

    /**
     * Returned as raw text, so unlike the Integer getters it cannot throw NumberFormatException on
     * a non-numeric value.
     */
    public String getTcpIpPort() {
        return this.configEntries.get(TCP_IP_PORT);
    }

    public Boolean getTcpIpStatus() {
        return getBooleanValue(TCP_IP_STATUS);
    }

    public String getJDBCDriverClass() {
        return "com.mimerio.jdbc.IngresDriver";
    }

    public String getJDBCConnectString() {
        // Host "dbhost" with port "21064" gives ".../dbhost:21064/<database>;UID=<user>;..." with
        // the angle-bracket fields left for the caller to fill; a missing port prints as "null".
        return String.format("jdbc:ingres://%1$s:%2$s/<database>;UID=<user>;PWD=<database password>", 
                             this.instObj.getBestHostName(), getTcpIpPort());
    }
}

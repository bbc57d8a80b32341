/*
 * Presents a DASConfig belonging to an instance through annotated getters. The constructor fetches
 * the config from the instance, getData forwards a load request to it, and each getter delegates
 * to that one config object. The getters are grouped by ServerPropertyType as parameter, general
 * or protocol properties. The TCP/IP port getter also calls the instance to pair a resolved
 * numeric port with the configured text.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.DASConfig;

public class DASConfigInfo extends ConfigInfo<DASConfig> {

    public DASConfigInfo(InstanceInfo ii) {
        super(ii);
        // configObj is assigned only here in this class, so getDASConfig and every getter read
        // this same object.
        this.configObj = instObj.getDASConfig(false);
    }

    /**
     * Passes forceLoad straight to the config object and adds no caching or state of its own.
     */
    public void getData(boolean forceLoad) {
        configObj.getData(forceLoad);
    }

    public DASConfig getDASConfig() {
        return configObj;
    }

    /**
     * The parameter getters return the config's boxed Integer or String values unchanged, so a
     * null from the config reaches the caller as null.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.clientMaxDisplayName")
    @DescriptionTitle("%dasConfigInfo.clientMaxDescriptionTitle")
    @Description("%dasConfigInfo.clientMaxDescription")
    public Integer getClientMax() {
        return configObj.getClientMax();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.clientTimeoutDisplayName")
    @DescriptionTitle("%dasConfigInfo.clientTimeoutDescriptionTitle")
    @Description("%dasConfigInfo.clientTimeoutDescription")
    public Integer getClientTimeout() {
        return configObj.getClientTimeout();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.connectPoolExpireDisplayName")
    @DescriptionTitle("%dasConfigInfo.connectPoolExpireDescriptionTitle")
    @Description("%dasConfigInfo.connectPoolExpireDescription")
    public Integer getConnectPoolExpire() {
        return configObj.getConnectPoolExpire();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.connectPoolSizeDisplayName")
    @DescriptionTitle("%dasConfigInfo.connectPoolSizeDescriptionTitle")
    @Description("%dasConfigInfo.connectPoolSizeDescription")
    public Integer getConnectPoolSize() {
        return configObj.getConnectPoolSize();
    }

    /**
     * @return connect_pool_status.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.connectPoolStatusDisplayName")
    @DescriptionTitle("%dasConfigInfo.connectPoolStatusDescriptionTitle")
    @Description("%dasConfigInfo.connectPoolStatusDescription")
    public String getConnectPoolStatus() {
        return configObj.getConnectPoolStatus();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.errorLevelDisplayName")
    @DescriptionTitle("%dasConfigInfo.errorLevelDescriptionTitle")
    @Description("%dasConfigInfo.errorLevelDescription")
    public Integer getErrorLevel() {
        return configObj.getErrorLevel();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.logLevelDisplayName")
    @DescriptionTitle("%dasConfigInfo.logLevelDescriptionTitle")
    @Description("%dasConfigInfo.logLevelDescription")
    public Integer getLogLevel() {
        return configObj.getLogLevel();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%dasConfigInfo.mechanismsDisplayName")
    @DescriptionTitle("%dasConfigInfo.mechanismsDescriptionTitle")
    @Description("%dasConfigInfo.mechanismsDescription")
    public String getMechanisms() {
        return configObj.getMechanisms();
    }

    /**
     * CategorySortOrder appears only on this getter in the class.
     */
    @ServerProperty(ServerPropertyType.GENERAL)
    @Category("%propertyGridGeneralCategory")
    @CategorySortOrder(1)
    @DisplayName("%dasConfigInfo.jdbcDriverClass")
    @Description("%dasConfigInfo.jdbcDriverClassDescription")
    public String getJDBCDriverClass() {
        return configObj.getJDBCDriverClass();
    }

    @ServerProperty(ServerPropertyType.GENERAL)
    @Category("%propertyGridGeneralCategory")
    @DisplayName("%dasConfigInfo.jdbcConnectString")
    @Description("%dasConfigInfo.jdbcConnectStringDescription")
    public String getJDBCConnectString() {
        return configObj.getJDBCConnectString();
    }

    @ServerProperty(ServerPropertyType.PROTOCOL)
    @Category("%dasConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%dasConfigInfo.tcpIpPort")
    @Description("%dasConfigInfo.tcpIpPortDescription")
    public String getTcpIpPort() {
        // show the resolved numeric port alongside the configured value
        String port = configObj.getTcpIpPort();
        int portValue = instObj.getInst().GCtcpIpPort(port, 0);
        // Puts the resolved int first and the configured text in parentheses. For example, a
        // configured "7000" that resolves to 7000 gives "7000 (7000)".
        return String.format("%1$d (%2$s)", portValue, port);
    }

    @ServerProperty(ServerPropertyType.PROTOCOL)
    @Category("%dasConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%dasConfigInfo.tcpIpStatus")
    @Description("%dasConfigInfo.tcpIpStatusDescription")
    public Boolean getTcpIpStatus() {
        // Returns the boxed Boolean as stored, so null passes through unchanged.
        return configObj.getTcpIpStatus();
    }
}

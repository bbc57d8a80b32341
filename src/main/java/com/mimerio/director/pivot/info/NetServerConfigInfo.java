/*
 * Presents a network server's configuration as annotated read-only properties. The constructor
 * asks the instance object for the config via getNetServerConfig(false), and getData(refresh)
 * reloads it. The getters do no loading of their own: each one returns what the shared configObj
 * currently holds. The ServerProperty annotations sort the values into GENERAL, PARAMETER,
 * PROTOCOL and REGISTRY groups. The "%"-prefixed strings in the other annotations are resource
 * keys, not literal text. Only getTcpIpPort transforms its value; every other getter passes it
 * straight through.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.NetServerConfig;

/**
 * configObj and instObj are inherited from ConfigInfo and are set up in the constructor below.
 */
public class NetServerConfigInfo extends ConfigInfo<NetServerConfig> {
    
    /**
     * super(ii) must run first, because the next line reads instObj through the base class.
     */
    public NetServerConfigInfo(InstanceInfo ii) {
        super(ii);
        // Passes false, as RecoveryServerConfigInfo also does with its own config getter.
        configObj = instObj.getNetServerConfig(false);
    }
    
    /**
     * Forwards the refresh flag unchanged. This relies on the constructor having left configObj
     * non-null, since there is no check here.
     */
    public void getData(boolean refresh) {
        configObj.getData(refresh);
    }
    
    /**
     * Hands out the same configObj instance that every getter in this class reads.
     */
    public NetServerConfig getNetServerConfig() {
        return configObj;
    }

    /**
     * The only GENERAL property here. It carries an explicit Category and CategorySortOrder(1),
     * which the PARAMETER getters below leave out.
     */
    @ServerProperty(ServerPropertyType.GENERAL)
    @Category("%propertyGridGeneralCategory")
    @CategorySortOrder(1)
    @DisplayName("%netServerConfigInfo.odbcConnectString")
    @Description("%netServerConfigInfo.odbcConnectStringDescription")
    public String getODBCConnectString() {
        return configObj.getODBCConnectString();
    }
    
    /**
     * PARAMETER getters add a DescriptionTitle key and no Category, so they are grouped by their
     * property type alone.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.errorLevelDisplayName")
    @DescriptionTitle("%netServerConfigInfo.errorLevelDescriptionTitle")
    @Description("%netServerConfigInfo.errorLevelDescription")
    public Integer getErrorLevel() {
        return configObj.getErrorLevel();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.ibEncryptMechDisplayName")
    @DescriptionTitle("%netServerConfigInfo.ibEncryptMechDescriptionTitle")
    @Description("%netServerConfigInfo.ibEncryptMechDescription")
    public String getIbEncryptMech() {
        return configObj.getIbEncryptMech();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.ibEncryptModeDisplayName")
    @DescriptionTitle("%netServerConfigInfo.ibEncryptModeDescriptionTitle")
    @Description("%netServerConfigInfo.ibEncryptModeDescription")
    public String getIbEncryptMode() {
        return configObj.getIbEncryptMode();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.inboundLimitDisplayName")
    @DescriptionTitle("%netServerConfigInfo.inboundLimitDescriptionTitle")
    @Description("%netServerConfigInfo.inboundLimitDescription")
    public String getInboundLimit() {
        return configObj.getInboundLimit();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.logLevelDisplayName")
    @DescriptionTitle("%netServerConfigInfo.logLevelDescriptionTitle")
    @Description("%netServerConfigInfo.logLevelDescription")
    public Integer getLogLevel() {
        return configObj.getLogLevel();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.mechanismsDisplayName")
    @DescriptionTitle("%netServerConfigInfo.mechanismsDescriptionTitle")
    @Description("%netServerConfigInfo.mechanismsDescription")
    public String getMechanisms() {
        return configObj.getMechanisms();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.messageConcatDisplayName")
    @DescriptionTitle("%netServerConfigInfo.messageConcatDescriptionTitle")
    @Description("%netServerConfigInfo.messageConcatDescription")
    public String getMessageConcat() {
        return configObj.getMessageConcat();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.obEncryptMechDisplayName")
    @DescriptionTitle("%netServerConfigInfo.obEncryptMechDescriptionTitle")
    @Description("%netServerConfigInfo.obEncryptMechDescription")
    public String getObEncryptMech() {
        return configObj.getObEncryptMech();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.obEncryptModeDisplayName")
    @DescriptionTitle("%netServerConfigInfo.obEncryptModeDescriptionTitle")
    @Description("%netServerConfigInfo.obEncryptModeDescription")
    public String getObEncryptMode() {
        return configObj.getObEncryptMode();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.outboundLimitDisplayName")
    @DescriptionTitle("%netServerConfigInfo.outboundLimitDescriptionTitle")
    @Description("%netServerConfigInfo.outboundLimitDescription")
    public String getOutboundLimit() {
        return configObj.getOutboundLimit();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%netServerConfigInfo.registryTypeDisplayName")
    @DescriptionTitle("%netServerConfigInfo.registryTypeDescriptionTitle")
    @Description("%netServerConfigInfo.registryTypeDescription")
    public String getRegistryType() {
        return configObj.getRegistryType();
    }
    
    /**
     * Shows the TCP/IP port both as the number resolved by the instance and as the configured
     * text.
     */
    @ServerProperty(ServerPropertyType.PROTOCOL)
    @Category("%netServerConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%netServerConfigInfo.tcpIpPort")
    @Description("%netServerConfigInfo.tcpIpPortDescription")
    public String getTcpIpPort() {
        String port = configObj.getTcpIpPort();
        // The configured string and 0 go to the instance's GCtcpIpPort, and the int it returns
        // becomes the first format argument.
        int portValue = instObj.getInst().GCtcpIpPort(port, 0);
        // If the lookup gave 1360 and the stored text was "mimer", the grid would show "1360
        // (mimer)". A null port string is printed as "null".
        return String.format("%1$d (%2$s)", portValue, port);
    }

    @ServerProperty(ServerPropertyType.PROTOCOL)
    @Category("%netServerConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%netServerConfigInfo.tcpIpStatus")
    @Description("%netServerConfigInfo.tcpIpStatusDescription")
    public Boolean getTcpIpStatus() {
        return configObj.getTcpIpStatus();
    }
    
    /**
     * Uses the same display and description keys as the PROTOCOL port above, so only the REGISTRY
     * type tells the two apart. This one returns the raw string with no formatting.
     */
    @ServerProperty(ServerPropertyType.REGISTRY)
    @Category("%netServerConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%netServerConfigInfo.tcpIpPort")
    @Description("%netServerConfigInfo.tcpIpPortDescription")
    public String getRegistryTcpIpPort() {
        return configObj.getRegistryTcpIpPort();
    }

    /**
     * Registry counterpart of getTcpIpStatus, sharing its labels and differing only in
     * ServerPropertyType.
     */
    @ServerProperty(ServerPropertyType.REGISTRY)
    @Category("%netServerConfigInfo.protocolsTcpIpCategory")
    @DisplayName("%netServerConfigInfo.tcpIpStatus")
    @Description("%netServerConfigInfo.tcpIpStatusDescription")
    public Boolean getRegistryTcpIpStatus() {
        return configObj.getRegistryTcpIpStatus();
    }
}

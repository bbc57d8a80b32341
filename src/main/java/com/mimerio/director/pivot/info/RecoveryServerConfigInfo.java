/*
 * Presents a recovery server's configuration as annotated read-only properties. The constructor
 * takes the config from the instance with getRecoveryServerConfig(false), getData(refresh) reloads
 * it, and each getter returns the matching value from the shared configObj unchanged. Properties
 * are split into PARAMETER and DERIVED types through ServerProperty. Each property carries
 * display, title and description resource keys. The last three getters use commonServerConfigInfo
 * keys instead of this class's own prefix. No getter loads data itself, so the values are whatever
 * configObj held at the time of the call.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Description;
import com.mimerio.annotations.DescriptionTitle;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.ServerProperty;
import com.mimerio.annotations.ServerPropertyType;
import com.mimerio.object.RecoveryServerConfig;

/**
 * Has the same layout as NetServerConfigInfo, with a different config type and property set.
 */
public class RecoveryServerConfigInfo extends ConfigInfo<RecoveryServerConfig> {

    public RecoveryServerConfigInfo(InstanceInfo ii) {
        // super(ii) has to come first so that instObj is available on the next line.
        super(ii);
        configObj = instObj.getRecoveryServerConfig(false);
    }
    
    /**
     * Passes the flag through. It needs configObj to have been set by the constructor.
     */
    public void getData(boolean refresh) {
        configObj.getData(refresh);
    }
    
    /**
     * Returns the shared config instance itself, the one these getters read.
     */
    public RecoveryServerConfig getRecoveryServerConfig() {
        return configObj;
    }

    /**
     * PARAMETER properties have no Category annotation and are grouped by type alone.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.acpTimerDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.acpTimerDescriptionTitle")
    @Description("%recoveryServerConfigInfo.acpTimerDescription")
    public String getAcpTimer() {
        return configObj.getAcpTimer();
    }
    
    /**
     * Marked DERIVED instead of PARAMETER, which separates it from the settable parameters in the
     * type-based grouping.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%recoveryServerConfigInfo.activeLimitDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.activeLimitDescriptionTitle")
    @Description("%recoveryServerConfigInfo.activeLimitDescription")
    public String getActiveLimit() {
        return configObj.getActiveLimit();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.connectLimitDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.connectLimitDescriptionTitle")
    @Description("%recoveryServerConfigInfo.connectLimitDescription")
    public String getConnectLimit() {
        return configObj.getConnectLimit();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.cpTimerDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.cpTimerDescriptionTitle")
    @Description("%recoveryServerConfigInfo.cpTimerDescription")
    public String getCpTimer() {
        return configObj.getCpTimer();
    }
    
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%recoveryServerConfigInfo.databaseLimitDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.databaseLimitDescriptionTitle")
    @Description("%recoveryServerConfigInfo.databaseLimitDescription")
    public String getDatabaseLimit() {
        return configObj.getDatabaseLimit();
    }
    
    /**
     * A DERIVED property typed Boolean rather than String. A null from the config stays null here.
     */
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%recoveryServerConfigInfo.dmcmDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.dmcmDescriptionTitle")
    @Description("%recoveryServerConfigInfo.dmcmDescription")
    public Boolean getDmcm() {
        return configObj.getDmcm();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.eventLimitDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.eventLimitDescriptionTitle")
    @Description("%recoveryServerConfigInfo.eventLimitDescription")
    public String getEventLimit() {
        return configObj.getEventLimit();
    }
    
    /**
     * Boolean-valued PARAMETER. Like every getter here, it passes the value on without conversion.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.fallocateDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.fallocateDescriptionTitle")
    @Description("%recoveryServerConfigInfo.fallocateDescription")
    public Boolean getFallocate() {
        return configObj.getFallocate();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.imageNameDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.imageNameDescriptionTitle")
    @Description("%recoveryServerConfigInfo.imageNameDescription")
    public String getImageName() {
        return configObj.getImageName();
    }
    
    @ServerProperty(ServerPropertyType.DERIVED)
    @DisplayName("%recoveryServerConfigInfo.logWriterDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.logWriterDescriptionTitle")
    @Description("%recoveryServerConfigInfo.logWriterDescription")
    public String getLogWriter() {
        return configObj.getLogWriter();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.mechanismsDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.mechanismsDescriptionTitle")
    @Description("%recoveryServerConfigInfo.mechanismsDescription")
    public String getMechanisms() {
        return configObj.getMechanisms();
    }

    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.nameServiceDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.nameServiceDescriptionTitle")
    @Description("%recoveryServerConfigInfo.nameServiceDescription")
    public Boolean getNameService() {
        return configObj.getNameService();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.offlineErrorActionDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.offlineErrorActionDescriptionTitle")
    @Description("%recoveryServerConfigInfo.offlineErrorActionDescription")
    public String getOfflineErrorAction() {
        return configObj.getOfflineErrorAction();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.onlineErrorActionDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.onlineErrorActionDescriptionTitle")
    @Description("%recoveryServerConfigInfo.onlineErrorActionDescription")
    public String getOnlineErrorAction() {
        return configObj.getOnlineErrorAction();
    }
    
    /**
     * Integer-valued, so an unset value comes through as null rather than 0.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%recoveryServerConfigInfo.stackSizeDisplayName")
    @DescriptionTitle("%recoveryServerConfigInfo.stackSizeDescriptionTitle")
    @Description("%recoveryServerConfigInfo.stackSizeDescription")
    public Integer getStackSize() {
        return configObj.getStackSize();
    }
    
    /**
     * This getter and the next two take their labels from the commonServerConfigInfo key prefix,
     * not recoveryServerConfigInfo.
     */
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfTcbMemoryLimitDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfTcbMemoryLimitDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfTcbMemoryLimitDescription")
    public Integer getGwfTcbMemory() {
        return configObj.getGwfTcbMemory();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfSessionMemoryLimitDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfSessionMemoryLimitDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfSessionMemoryLimitDescription")
    public Integer getGwfSessionMemory() {
        return configObj.getGwfSessionMemory();
    }
    
    @ServerProperty(ServerPropertyType.PARAMETER)
    @DisplayName("%commonServerConfigInfo.gwfMemoryPoolDisplayName")
    @DescriptionTitle("%commonServerConfigInfo.gwfMemoryPoolDescriptionTitle")
    @Description("%commonServerConfigInfo.gwfMemoryPoolDescription")
    public Integer getGwfMemory() {
        return configObj.getGwfMemory();
    }
}

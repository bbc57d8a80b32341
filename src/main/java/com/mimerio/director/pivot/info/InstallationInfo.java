/*
 * Builds the installation-wide property grid. The constructor takes an InstanceInfo and wraps its
 * instance object in a new InstallationObject. The annotated getters then read from three places:
 * the installation object, the instance object's sys info, and the DAS, net server and connection
 * infos held by the inherited ii field. addPropertyGridPages adds one extra table page that lists
 * the raw environment variables. The constructor must have set ii and instObj before any getter
 * runs, because every getter dereferences one of them, obj or a config info without a null check.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.annotations.Browsable;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.director.pivot.dialogs.GenericDialogPage;
import com.mimerio.director.pivot.dialogs.GenericDialogTableViewPage;
import com.mimerio.object.InstallationObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Environment;
import com.mimerio.util.IngresPort;

import java.util.List;
import java.util.Map;

import org.apache.pivot.collections.ArrayList;

public class InstallationInfo extends Info<InstallationObject> {

    /** 
     * InstallationInfo property grid displays general information about the Ingres Installation
     * as a whole.
     */

    private InstanceObject instObj;

    /**
     * The stored ii field is inherited and is the source for every connection, DAS and net server
     * lookup. The instance object is cached in instObj for the host and sys info getters, and the
     * new InstallationObject wraps that same instance object.
     */
    public InstallationInfo(InstanceInfo ii) {
        super("%installationObjectName");
        this.ii = ii;
        instObj = ii.getInstanceObject();
        obj = new InstallationObject(instObj);
    }

    @Override
    protected void addPropertyGridPages(List<GenericDialogPage> propertyPages) {
        // The base pages are added first, so the environment table always comes after them in the
        // dialog's page order.
        super.addPropertyGridPages(propertyPages);
        // list the raw environment variables out, manually
        Map<String, String> variables = obj.getIngresEnvironmentVariables();
        // Each map entry becomes one table row, in the map's iteration order. An empty map still
        // adds the page, with an empty table.
        org.apache.pivot.collections.ArrayList<IngresEnvironmentVariable> variablesList = new org.apache.pivot.collections.ArrayList<IngresEnvironmentVariable>();
        for (Map.Entry<String, String> symbol : variables.entrySet()) {
            variablesList.add(new IngresEnvironmentVariable(symbol.getKey(), symbol.getValue()));
        }
        propertyPages.add(new GenericDialogTableViewPage(variablesList, "dialogs/generic_dialog_installation_environment_page"));
    }

    @Override
    @Browsable(false)
    public String getObjectTypeName() {
        // Browsable(false) keeps this value out of the grid. The value comes straight from the
        // installation object's field.
        return obj.objectTypeName;
    }

    @Override
    @Browsable(false)
    public String getOwner() {
        // The result is the inherited owner unchanged. The override only adds Browsable(false),
        // which hides the owner row for an installation.
        return super.getOwner();
    }

    @Category("%propertyGridGeneralCategory")
    @CategorySortOrder(1)
    @DisplayName("%installationPropertyGrid.currentUserDisplayName")
    @Description("%installationPropertyGrid.currentUserDescription")
    public String getCurrentUserName() {
        // With ANOTHER_USER authentication the grid shows the user name stored in the connection
        // info. With any other authentication type it shows the local user reported by
        // Environment.
        ConnectionInfo ci = ii.getConnectionInfo();
        if (ci.getAuthenticationType() == AuthenticationType.ANOTHER_USER) {
            return ci.getUserName();
        }
        return Environment.currentUser();
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%installationPropertyGrid.hostName")
    @Description("%installationPropertyGrid.hostNameDescription")
    public String getHostName() {
        return instObj.getBestHostName();
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%installationPropertyGrid.instanceId")
    @Description("%installationPropertyGrid.instanceIdDescription")
    public String getInstallationId() {
        return instObj.getSysInfo().IIinstallation;
    }

    @Category("%propertyGridGeneralCategory")
    @DisplayName("%installationPropertyGrid.iiSystem")
    @Description("%installationPropertyGrid.iiSystemDescription")
    public String getIISystem() {
        return instObj.getSysInfo().IIsystem;
    }

    @Category("%installationPropertyGrid.connectionCategory")
    @DisplayName("%dasConfigInfo.jdbcDriverClass")
    @Description("%dasConfigInfo.jdbcDriverClassDescription")
    public String getJDBCDriverClass() {
        DASConfigInfo dasConfig = ii.getDASConfigInfo();
        return dasConfig.getJDBCDriverClass();
    }

    @Category("%installationPropertyGrid.connectionCategory")
    @DisplayName("%dasConfigInfo.jdbcConnectString")
    @Description("%dasConfigInfo.jdbcConnectStringDescription")
    public String getJDBCConnectString() {
        DASConfigInfo dasConfig = ii.getDASConfigInfo();
        return dasConfig.getJDBCConnectString();
    }

    @Category("%installationPropertyGrid.connectionCategory")
    @DisplayName("%netServerConfigInfo.odbcConnectString")
    @Description("%netServerConfigInfo.odbcConnectStringDescription")
    public String getODBCConnectString() {
        NetServerConfigInfo netConfig = ii.getNetServerConfigInfo();
        return netConfig.getODBCConnectString();
    }

    @Category("%installationPropertyGrid.firewallCategory")
    @DisplayName("%installationPropertyGrid.odbcTcpIpPort")
    @Description("%installationPropertyGrid.odbcTcpIpDescription")
    public String getODBCTcpIpPort() {
        NetServerConfigInfo netConfig = ii.getNetServerConfigInfo();
        return netConfig.getTcpIpPort();
    }

    @Category("%installationPropertyGrid.firewallCategory")
    @DisplayName("%installationPropertyGrid.jdbcTcpIpPort")
    @Description("%installationPropertyGrid.jdbcTcpIpDescription")
    public String getJDBCTcpIpPort() {
        DASConfigInfo dasConfig = ii.getDASConfigInfo();
        return dasConfig.getTcpIpPort();
    }

    @Category("%installationPropertyGrid.firewallCategory")
    @DisplayName("%installationPropertyGrid.mgmtsvrTcpIpPorts")
    @Description("%installationPropertyGrid.mgmtsvrTcpIpDescription")
    public String getIIMGMTSVRTcpIpPorts() {
        // The first port listed is always this fixed constant and is not read from the connection.
        int discoveryPort = 16902; 

        int mgmtsvrPort = ii.getConnectionInfo().getDiscoveryInfo().remoteCmdPort;
        // A remote command port of zero or less yields the constant followed by dashes, giving
        // "16902, -----".
        if (mgmtsvrPort <= 0) {
            return String.format("%1$d, -----", discoveryPort);
        }
        // A positive port is normally shown with its IngresPort string form in parentheses. If
        // toPortString rejects the number with IllegalArgumentException, only the two numbers are
        // shown, for example "16902, 27000".
        try {
            String ingresPort = IngresPort.toPortString(mgmtsvrPort);
            return String.format("%1$d, %2$d (%3$s)", discoveryPort, mgmtsvrPort, ingresPort);
        } catch (IllegalArgumentException iae) {
            return String.format("%1$d, %2$d", discoveryPort, mgmtsvrPort);
        }
    }

    @Category("%installationPropertyGrid.infoCategory")
    @DisplayName("%installationPropertyGrid.releaseStringDisplayName")
    @Description("%installationPropertyGrid.releaseStringDescription")
    public String getVersionString() {
        return obj.getVersionString();
    }

    @Category("%installationPropertyGrid.infoCategory")
    @DisplayName("%installationPropertyGrid.extraInfoDisplayName")
    @Description("%installationPropertyGrid.extraInfoDescription")
    public String getExtraInfo() {
        return obj.getExtraInfo();
    }

    @Category("%installationPropertyGrid.infoCategory")
    @DisplayName("%installationPropertyGrid.patchesDisplayName")
    @Description("%installationPropertyGrid.patchesDescription")
    public String getInstalledPatches() {
        return obj.getInstalledPatches();
    }

    @Category("%installationPropertyGrid.infoCategory")
    @DisplayName("%installationPropertyGrid.apiReleaseStringDisplayName")
    @Description("%installationPropertyGrid.apiReleaseStringDescription")
    public String getApiReleaseString() {
        return obj.getAPIVersionString();
    }

    /**
     * One row of the environment variables table, holding a name and a value with bean-style
     * getters and setters. The class is an inner (non-static) class, so each row keeps a reference
     * to its InstallationInfo.
     */
    public class IngresEnvironmentVariable {
        private String name;
        private String value;

        public IngresEnvironmentVariable(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

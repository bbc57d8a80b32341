/*
 * Gathers a one-time snapshot of an instance into a single general group: per-database uptimes,
 * environment variables, version details, host system details, connection strings and a pie chart
 * of user versus system database counts. All data is read in initialize(), which the base
 * constructor invokes. doRefresh() does nothing, so a refresh only stamps the time and notifies
 * listeners. The UptimeManager built during initialize() stays reachable through
 * getUptimeManager(), and getInstanceSummary() can be called on its own to recount databases. The
 * one-argument constructor leaves the query manager null.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringTableView;
import com.mimerio.director.pivot.dialogs.monitoring.charts.ChartCategory;
import com.mimerio.director.pivot.dialogs.monitoring.charts.PieChart;
import com.mimerio.director.pivot.dialogs.monitoring.utility.UptimeManager;
import com.mimerio.director.pivot.info.DASConfigInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstallationInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.NetServerConfigInfo;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

import java.util.Map;

public class InstanceQuery extends MonitoringQuery {
    /**
     * This is assigned in initialize() during the super constructor; a field initializer here
     * would run afterwards and overwrite it, so none is given.
     */
    private UptimeManager uptimeManager;

    /**
     * The manager passed is null; initialize() in this class never reads the manager field.
     */
    public InstanceQuery(InstanceInfo instanceInfo) {
        super(instanceInfo);
    }

    @Override
    public String getName() {
        return Intl.getString("monitoringDialog.instanceQuery.name");
    }

    @Override
    public String getDescription() {
        return Intl.getString("monitoringDialog.instanceQuery.description");
    }

    @Override
    public String getDisplayName() {
        return Intl.getString("monitoringDialog.generalQuery");
    }

    public UptimeManager getUptimeManager() {
        return uptimeManager;
    }

    @Override
    protected void initialize() {
        MonitoringGroup generalGroup = new MonitoringGroup(
                "%monitoringDialog.instanceQuery.generalGroup",
                "%monitoringDialog.instanceQuery.generalGroupDescription", this);

        MonitoringTableView uptimesTableView = new MonitoringTableView("uptime",
                "%monitoringDialog.instanceQuery.uptimeName",
                "%monitoringDialog.instanceQuery.uptimeDescription");

        uptimeManager = new UptimeManager(instanceInfo);
        // refresh() is called before the per-database lookups below read from the manager.
        uptimeManager.refresh();

        // Only non-system databases get a row; a database the uptime manager does not contain
        // shows the localized unknown text instead of a start time.
        for (DatabaseInfo info : instanceInfo.dbs.values()) {
            if (info.obj.sysObj) {
                continue;
            }
            String databaseName = info.getName();
            String uptimeValue = null;
            if (uptimeManager.containsDatabase(databaseName)) {
                uptimeValue = uptimeManager.getUptimeInformation(databaseName).getUpSince();
            } else {
                uptimeValue = Intl.getString("monitoringDialog.instanceQuery.uptimeUnknown");
            }
            uptimesTableView.addSimpleItem(databaseName, uptimeValue, false);
        }
        generalGroup.addItem(uptimesTableView);

        InstallationInfo installationInfo = new InstallationInfo(instanceInfo);

        Map<String, String> ii_symbols = (installationInfo.obj)
                .getIngresEnvironmentVariables();

        MonitoringTableView environmentTableView = new MonitoringTableView(
                "environment_variables",
                "%monitoringDialog.instanceQuery.environmentVariablesName",
                "%monitoringDialog.instanceQuery.environmentVariablesDescription");
        // Each environment variable in the returned map becomes one name/value row, in the map's
        // iteration order.
        for (Map.Entry<String, String> symbol : ii_symbols.entrySet()) {

            environmentTableView.addSimpleItem(symbol.getKey(), symbol.getValue(), false);
        }
        environmentTableView.setAutoResizeColumns(false);
        generalGroup.addItem(environmentTableView);

        IIapi.VersionInfo versionInfo = instanceInfo.getInstanceObject().getVersionInfo();

        MonitoringTableView versionInfoTableView = new MonitoringTableView("version_info",
                "%monitoringDialog.instanceQuery.versionInfoName",
                "%monitoringDialog.instanceQuery.versionInfoDescription");
        // Each row pairs a localization key with the value in string form; numeric fields go
        // through String.valueOf.
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.majorVersion",
                String.valueOf(versionInfo.getMajorVersion()));
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.minorVersion",
                String.valueOf(versionInfo.getMinorVersion()));
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.revision",
                String.valueOf(versionInfo.getRevision()));
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.platform",
                versionInfo.getPlatform());
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.build",
                String.valueOf(versionInfo.getBuild()));
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.releaseString",
                versionInfo.getReleaseString());
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.type",
                versionInfo.getInstallType().getDisplayName());
        // This row comes from getInst().getAPIVersionString(), not from versionInfo like the rows
        // above.
        versionInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.remoteManagerVersion",
                instanceInfo.getInstanceObject().getInst().getAPIVersionString());
        generalGroup.addItem(versionInfoTableView);

        // The host rows below read the public fields of the SysInfo returned by the same getInst()
        // object.
        IIapi.SysInfo sysInfo = instanceInfo.getInstanceObject().getInst().getSysInfo();

        MonitoringTableView sysInfoTableView = new MonitoringTableView("sys_info",
                "%monitoringDialog.instanceQuery.sysInfoName",
                "%monitoringDialog.instanceQuery.sysInfoDescription");
        sysInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.iiInstallation",
                sysInfo.IIinstallation);
        sysInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.iiSystem", sysInfo.IIsystem);
        sysInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.hostName", sysInfo.hostName);
        sysInfoTableView.addSimpleItem(
                "monitoringDialog.instanceQuery.fullyQualifiedHostName",
                sysInfo.fullyQualifiedHostName);
        sysInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.osName", sysInfo.osName);
        sysInfoTableView.addSimpleItem("monitoringDialog.instanceQuery.osVersion",
                sysInfo.osVersion);
        generalGroup.addItem(sysInfoTableView);

        MonitoringTableView connectionStringTableView = new MonitoringTableView(
                "connection_strings", "%monitoringDialog.instanceQuery.connectionStringsName",
                "%monitoringDialog.instanceQuery.connectionStringsDescription");

        DASConfigInfo dasConfig = instanceInfo.getDASConfigInfo();
        NetServerConfigInfo netConfig = instanceInfo.getNetServerConfigInfo();

        // The JDBC rows come from the DAS configuration and the ODBC row comes from the net server
        // configuration.
        connectionStringTableView.addSimpleItem("monitoringDialog.instanceQuery.jdbcConnectString",
                dasConfig.getJDBCConnectString());
        connectionStringTableView.addSimpleItem("monitoringDialog.instanceQuery.jdbcDriverClass",
                dasConfig.getJDBCDriverClass());
        connectionStringTableView.addSimpleItem(
                "monitoringDialog.instanceQuery.odbcConnectString",
                netConfig.getODBCConnectString());
        generalGroup.addItem(connectionStringTableView);

        // The summary counts entries of instanceObject.dbs, while the uptime loop above walks
        // instanceInfo.dbs; the pie chart shows the former.
        InstanceSummary summary = getInstanceSummary();
        PieChart<Integer> pieChart = new PieChart<Integer>("database_count",
                "%monitoringDialog.instanceQuery.databases",
                "%monitoringDialog.instanceQuery.systemAndUserDatabases", "", this);
        // The category ids user and system equal USER_KEY and SYSTEM_KEY and must match the
        // addValue keys below; each label embeds its count, so 3 user databases are formatted into
        // the user category text.
        pieChart.addCategory(new ChartCategory("user", Intl.formatString(
                "monitoringDialog.instanceQuery.userCategory", summary.getUserDatabaseCount())));
        pieChart.addCategory(new ChartCategory("system", Intl.formatString(
                "monitoringDialog.instanceQuery.systemCategory", summary.getSystemDatabaseCount())));
        pieChart.addValue("user", summary.getUserDatabaseCount());
        pieChart.addValue("system", summary.getSystemDatabaseCount());
        generalGroup.addItem(pieChart);

        addGroup(generalGroup);
    }

    /**
     * Holds the two database counts; as a non-static inner class it can only be created through an
     * InstanceQuery instance.
     */
    public class InstanceSummary {
        public int getDatabaseCount() {
            // Sums the two counts, so 2 system plus 5 user gives 7.
            return systemDatabaseCount + userDatabaseCount;
        }

        public int getSystemDatabaseCount() {
            return systemDatabaseCount;
        }

        public void setSystemDatabaseCount(int systemDatabaseCount) {
            this.systemDatabaseCount = systemDatabaseCount;
        }

        public int getUserDatabaseCount() {
            return userDatabaseCount;
        }

        public void setUserDatabaseCount(int userDatabaseCount) {
            this.userDatabaseCount = userDatabaseCount;
        }

        private int systemDatabaseCount;
        private int userDatabaseCount;

    }

    /**
     * Builds a fresh summary on each call by sorting every entry of the instance object's database
     * map by its sysObj flag; an empty map yields zeros.
     */
    public InstanceSummary getInstanceSummary() {
        InstanceSummary summary = new InstanceSummary();
        InstanceObject instanceObject = instanceInfo.getInstanceObject();
        // This call is made for its effect before the map is read; its return value is ignored.
        instanceObject.getDatabases(false);
        int sys = 0;
        int user = 0;
        for (DatabaseObject dbObj : instanceObject.dbs.values()) {
            if (dbObj.sysObj) {
                sys++;
            } else {
                user++;
            }
        }
        summary.setSystemDatabaseCount(sys);
        summary.setUserDatabaseCount(user);
        return summary;
    }

    /**
     * Left empty because all content is fixed in initialize(), so the base refresh() only stamps
     * the time and fires listeners.
     */
    @Override
    protected void doRefresh() {

    }

    /**
     * These are the same strings the pie chart uses as category and value keys in initialize().
     */
    public static final String USER_KEY = "user";
    public static final String SYSTEM_KEY = "system";
}

/*
 * Builds a monitoring view of one computer's system state and fills it from a single batched data
 * request. initialize creates one group holding three text tiles (OS name, RAM, process count) and
 * five tables (general, CPU, memory, processes, disk usage), each first flagged as loading.
 * doRefresh asks the instance object for CPU, memory, disk and process readings in one call. It
 * turns each category into a list of rows, pushes each list into its table, and sets each tile's
 * text before clearing that tile's loading flag. doRefresh reads widget fields that only
 * initialize assigns, so initialize has to run first.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringTableView;
import com.mimerio.director.pivot.dialogs.monitoring.ReusableTableView;
import com.mimerio.director.pivot.dialogs.monitoring.charts.TextChart;
import com.mimerio.director.pivot.dialogs.monitoring.utility.CpuReading;
import com.mimerio.director.pivot.dialogs.monitoring.utility.MemoryReading;
import com.mimerio.director.pivot.dialogs.monitoring.utility.NameValueBean;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.exception.MonitoringException;
import com.mimerio.monitoring.Category;
import com.mimerio.monitoring.CpuPerc;
import com.mimerio.monitoring.DiskUsage;
import com.mimerio.monitoring.DiskUsageInfo;
import com.mimerio.monitoring.Mem;
import com.mimerio.monitoring.MonitoringRequest;
import com.mimerio.monitoring.ProcessInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.TableView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Name and description come from localized strings; getDisplayName uses a different key than
 * getName, so the two texts can differ.
 */
public class ComputerQuery extends MonitoringQuery {

    /**
     * Widget fields are created in initialize and only receive new text or rows in doRefresh;
     * doRefresh never replaces them.
     */
    MonitoringTableView generalInfoTableView;
    MonitoringTableView cpuInfoTableView;
    MonitoringTableView memoryInfoTableView;
    MonitoringTableView diskUsageInfoTableView;
    MonitoringTableView processesInfoTableView;
    TextChart osTextChart;
    TextChart ramTextChart;
    TextChart processCountTextChart;

    /**
     * Both lists are replaced with a new list on every refresh rather than cleared, so each table
     * is handed rows built only from the latest reading.
     */
    private List<ProcessInfo> processInfoList;
    private List<DiskUsageInfo> diskUsageInfoList;

    public ComputerQuery(InstanceInfo instanceInfo) {
        super(instanceInfo);
    }

    @Override
    public String getName() {
        return Intl.getString("monitoringDialog.computerQuery.name");
    }

    @Override
    public String getDescription() {
        return Intl.getString("monitoringDialog.computerQuery.description");
    }

    @Override
    public String getDisplayName() {
        return Intl.getString("monitoringDialog.generalQuery");

    }

    @Override
    protected void initialize() {
        // The %-prefixed strings go to the group and widgets as they are, whereas the column
        // headers further down are resolved through Intl when the tables are built.
        MonitoringGroup systemGroup = new MonitoringGroup(
            "%monitoringDialog.computerQuery.systemGroup",
            "%monitoringDialog.computerQuery.systemGroupDescription", this);

        // All three tiles start loading and show only a thumbnail, and doRefresh later sets their
        // text and clears loading; only the OS tile is marked as a dashboard item.
        osTextChart = new TextChart("text_chart", "%monitoringDialog.computerQuery.os", "",
            "%monitoringDialog.computerQuery.systemInformationDescription", this);
        osTextChart.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
        osTextChart.setLoading(true);
        systemGroup.addItem(osTextChart);
        osTextChart.setDashboardItem(true);

        ramTextChart = new TextChart("text_chart_2", "%monitoringDialog.computerQuery.memoryRAM", "",
            "%monitoringDialog.computerQuery.systemInformationDescription", this);
        ramTextChart.setBackgroundColor("#D66028");
        ramTextChart.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
        ramTextChart.setLoading(true);
        systemGroup.addItem(ramTextChart);

        processCountTextChart = new TextChart("text_chart_3", "%monitoringDialog.computerQuery.processCount", "",
            "%monitoringDialog.computerQuery.systemInformationDescription", this);
        processCountTextChart.setBackgroundColor("#000000");
        processCountTextChart.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
        processCountTextChart.setLoading(true);
        systemGroup.addItem(processCountTextChart);

        generalInfoTableView = new MonitoringTableView("system_info",
            "%monitoringDialog.computerQuery.systemInformation", "%monitoringDialog.computerQuery.systemInformationDescription");
        cpuInfoTableView = new MonitoringTableView("cpu_table",
            "%monitoringDialog.computerStatsQuery.cpuTableName", "%monitoringDialog.computerStatsQuery.cpuTableDescription");
        memoryInfoTableView = new MonitoringTableView("memory_table",
            "%monitoringDialog.computerStatsQuery.memoryTableName", "%monitoringDialog.computerStatsQuery.memoryTableDescription");

        processesInfoTableView = new MonitoringTableView("processes",
            "%monitoringDialog.computerQuery.processInformation", "%monitoringDialog.computerQuery.processInformationDescription");

        diskUsageInfoTableView = new MonitoringTableView("disk_usage",
            "%monitoringDialog.computerQuery.diskUsageInformation", "%monitoringDialog.computerQuery.diskUsageInformationDescription");

        generalInfoTableView.setLoading(true);
        cpuInfoTableView.setLoading(true);
        memoryInfoTableView.setLoading(true);
        diskUsageInfoTableView.setLoading(true);
        processesInfoTableView.setLoading(true);

        // The disk usage and process tables get the column sets built by the two private methods
        // below, while the other three use createSimpleTableView.
        generalInfoTableView.setTableView(createSimpleTableView());
        cpuInfoTableView.setTableView(createSimpleTableView());
        memoryInfoTableView.setTableView(createSimpleTableView());
        diskUsageInfoTableView.setTableView(createDiskUsageInfoTableView());
        processesInfoTableView.setTableView(createProcessInfoTableView());

        // Items are added in this order rather than construction order, so the processes table
        // sits between CPU and memory, and disk usage comes last.
        systemGroup.addItem(generalInfoTableView);
        systemGroup.addItem(cpuInfoTableView);
        systemGroup.addItem(processesInfoTableView);
        systemGroup.addItem(memoryInfoTableView);
        systemGroup.addItem(diskUsageInfoTableView);

        addGroup(systemGroup);
    }

    @Override
    protected void doRefresh() {
        // All four categories go into one list so that a single getMonitoringData call fetches
        // them together. CPU asks for system and user percentages and memory asks for six values.
        // Disk and process each ask for ALL, which the code below reads as one JSON array per
        // category.
        java.util.List<MonitoringRequest<? extends Enum<?>>> requests = new ArrayList<>();
        MonitoringRequest<CpuPerc.Type> cpuRequest = new MonitoringRequest<CpuPerc.Type>(Category.CPU_PERC, CpuPerc.Type.class).add(CpuPerc.Type.SYS).add(CpuPerc.Type.USER);
        requests.add(cpuRequest);

        MonitoringRequest<Mem.Type> memRequest = new MonitoringRequest<Mem.Type>(Category.MEM, Mem.Type.class)
            .add(Mem.Type.RAM).add(Mem.Type.ACTUAL_USED).add(Mem.Type.ACTUAL_FREE).add(Mem.Type.USED_PCT).add(Mem.Type.FREE_PCT).add(Mem.Type.TOTAL);
        requests.add(memRequest);

        MonitoringRequest<DiskUsage.Type> diskInfoRequest = new MonitoringRequest<DiskUsage.Type>(Category.DISK_USAGE, DiskUsage.Type.class)
            .add(DiskUsage.Type.ALL);
        requests.add(diskInfoRequest);

        MonitoringRequest<com.mimerio.monitoring.Process.Type> processesRequest = new MonitoringRequest<com.mimerio.monitoring.Process.Type>(Category.PROCESS, com.mimerio.monitoring.Process.Type.class)
            .add(com.mimerio.monitoring.Process.Type.ALL);
        requests.add(processesRequest);

        InstanceObject instObj = instanceInfo.getInstanceObject();
        Map<Category, Map<String, Object>> resultMap = instObj.getMonitoringData(requests);
        // A null result ends the refresh with MonitoringException before any tile or table is
        // updated, so every widget keeps what it showed before.
        if (resultMap == null) {
            throw new MonitoringException();
        }
        // Each returned category is logged with its value and the value's class name, and this
        // only happens when logging level 5 is enabled, so the loop costs nothing otherwise.
        if (Logging.isLevelEnabled(5)) {
            Iterator<Map.Entry<Category, Map<String, Object>>> iterator = resultMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Category, Map<String, Object>> entry = iterator.next();
                Logging.Debug("key: %1$s, value: %2$s (class:%3$s)", entry.getKey(), entry.getValue(), entry.getValue().getClass().getSimpleName());
            }
        }

        // The OS name is read from the instance's system info rather than from the monitoring
        // result, and it feeds both the OS tile and the first general-info row.
        String osName = instanceInfo.getInstanceObject().getInst().getSysInfo().osName;
        List<NameValueBean> generalInfoList = new org.apache.pivot.collections.ArrayList<NameValueBean>();
        generalInfoList.add(new NameValueBean("monitoringDialog.computerQuery.os", osName));

        osTextChart.setText(osName);
        osTextChart.setLoading(false);
        osTextChart.update();

        if (resultMap != null) {
            // CpuReading and MemoryReading wrap the raw category maps and supply display strings,
            // added in the order user, system, total for CPU and used, free, total for memory.
            CpuReading cpuReading = new CpuReading(resultMap.get(Category.CPU_PERC));
            List<NameValueBean> cpuStatsList = new org.apache.pivot.collections.ArrayList<NameValueBean>();
            cpuStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.cpuUser", cpuReading.getUserCpuPercentageDisplayString()));
            cpuStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.cpuSystem", cpuReading.getSystemCpuPercentageDisplayString()));
            cpuStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.cpuTotal", cpuReading.getTotalCpuPercentageDisplayString()));
            cpuInfoTableView.updateTableData(cpuStatsList);

            MemoryReading memoryReading = new MemoryReading(resultMap.get(Category.MEM));
            List<NameValueBean> memStatsList = new org.apache.pivot.collections.ArrayList<NameValueBean>();
            memStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.usedMemory", memoryReading.getMemUsedDisplayString()));
            memStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.freeMemory", memoryReading.getMemFreeDisplayString()));
            memStatsList.add(new NameValueBean("monitoringDialog.computerStatsQuery.totalMemory", memoryReading.getTotalMemoryDisplayString()));
            memoryInfoTableView.updateTableData(memStatsList);

            // The same RAM display string fills the RAM tile and the general-info table, whose
            // rows end up as OS first and RAM second.
            ramTextChart.setText(memoryReading.getRAMDisplayString());
            ramTextChart.setLoading(false);
            ramTextChart.update();

            generalInfoList.add(new NameValueBean("monitoringDialog.computerQuery.memoryRAM", memoryReading.getRAMDisplayString()));
        }
        generalInfoTableView.updateTableData(generalInfoList);

        // The disk category map has to hold a JSONArray under the string form of
        // DiskUsage.Type.ALL, and each element of that array becomes one DiskUsageInfo.
        Map<String, Object> diskInfoMap = resultMap.get(Category.DISK_USAGE);
        JSONArray diskUsageInfoArray = (JSONArray) diskInfoMap.get(DiskUsage.Type.ALL.toString());
        diskUsageInfoList = new org.apache.pivot.collections.ArrayList<DiskUsageInfo>();
        for (int i = 0; i < diskUsageInfoArray.length(); i++) {
            JSONObject object = diskUsageInfoArray.getJSONObject(i);
            DiskUsageInfo info = getDiskInfoUsage(object);
            // Entries reporting zero total bytes are dropped. Because optLong yields 0 for a
            // missing key, entries without totalBytes are dropped too. For example, an array
            // holding one volume with nonzero totalBytes and one entry with totalBytes 0 yields a
            // single-row table.
            if (info.getTotalBytes() != 0) {
                diskUsageInfoList.add(info);
            }
        }
        diskUsageInfoTableView.updateTableData(diskUsageInfoList);

        // Process entries are copied field by field with no filtering. Missing string fields
        // become empty strings and a missing pid becomes 0, as optString and optLong return for
        // absent keys.
        Map<String, Object> processInfoMap = resultMap.get(Category.PROCESS);
        JSONArray processInfoArray = (JSONArray) processInfoMap.get(com.mimerio.monitoring.Process.Type.ALL.toString());
        processInfoList = new org.apache.pivot.collections.ArrayList<ProcessInfo>();
        for (int i = 0; i < processInfoArray.length(); i++) {
            JSONObject object = processInfoArray.getJSONObject(i);
            ProcessInfo processInfo = new ProcessInfo();

            processInfo.setCpuTime(object.optString("cpuTime"));
            processInfo.setMemRss(object.optString("memRss"));
            processInfo.setMemShare(object.optString("memShare"));
            processInfo.setMemSize(object.optString("memSize"));
            processInfo.setName(object.optString("name"));
            processInfo.setPid(object.optLong("pid"));
            processInfo.setStartTime(object.optString("startTime"));
            processInfo.setState(object.optString("state"));
            processInfo.setUser(object.optString("user"));
            processInfoList.add(processInfo);

        }
        processesInfoTableView.updateTableData(processInfoList);

        // The tile shows the length of the unfiltered process list, so an array of 3 entries sets
        // the text to 3 even when some entries carry no fields at all.
        processCountTextChart.setText(String.valueOf(processInfoList.getLength()));
        processCountTextChart.setLoading(false);
        processCountTextChart.update();

    }

    /**
     * Maps one JSON disk entry to a DiskUsageInfo through opt getters, so absent keys do not
     * throw: missing longs become 0, a missing usePercent becomes NaN, and missing strings become
     * empty.
     */
    private DiskUsageInfo getDiskInfoUsage(JSONObject object) {
        DiskUsageInfo diskUsage = new DiskUsageInfo();
        diskUsage.setAvailableBytes(object.optLong("availableBytes"));
        diskUsage.setMountedOn(object.optString("mountedOn"));
        diskUsage.setName(object.optString("name"));
        diskUsage.setTotalBytes(object.optLong("totalBytes"));
        diskUsage.setType(object.optString("type"));
        diskUsage.setUsePercent(object.optDouble("usePercent"));
        diskUsage.setUsedBytes(object.optLong("usedBytes"));
        return diskUsage;
    }

    /**
     * Each column name matches a ProcessInfo field that doRefresh sets, and the headers are
     * resolved through Intl once, when the table is built.
     */
    private ReusableTableView createProcessInfoTableView() {
        ReusableTableView result = new ReusableTableView();
        result.getColumns().add(new TableView.Column("name", Intl.getString("monitoringDialog.computerQuery.processName"), -1));
        result.getColumns().add(new TableView.Column("user", Intl.getString("monitoringDialog.computerQuery.processUser"), -1));
        result.getColumns().add(new TableView.Column("pid", Intl.getString("monitoringDialog.computerQuery.processPid"), -1));
        result.getColumns().add(new TableView.Column("startTime", Intl.getString("monitoringDialog.computerQuery.processStartTime"), -1));
        result.getColumns().add(new TableView.Column("state", Intl.getString("monitoringDialog.computerQuery.processState"), -1));
        result.getColumns().add(new TableView.Column("memSize", Intl.getString("monitoringDialog.computerQuery.processMemSize"), -1));
        result.getColumns().add(new TableView.Column("memRss", Intl.getString("monitoringDialog.computerQuery.processMemRss"), -1));
        result.getColumns().add(new TableView.Column("memShare", Intl.getString("monitoringDialog.computerQuery.processMemShare"), -1));
        result.getColumns().add(new TableView.Column("cpuTime", Intl.getString("monitoringDialog.computerQuery.processCpuTime"), -1));
        return result;
    }

    /**
     * Builds the disk usage columns with localized headers in the order name, size, used,
     * available, use percent, mount point and type.
     */
    private ReusableTableView createDiskUsageInfoTableView() {
        ReusableTableView result = new ReusableTableView();
        result.getColumns().add(new TableView.Column("name", Intl.getString("monitoringDialog.computerQuery.diskInfoName"), -1));
        result.getColumns().add(new TableView.Column("total", Intl.getString("monitoringDialog.computerQuery.diskInfoSize"), -1));
        result.getColumns().add(new TableView.Column("used", Intl.getString("monitoringDialog.computerQuery.diskInfoUsed"), -1));
        result.getColumns().add(new TableView.Column("available", Intl.getString("monitoringDialog.computerQuery.diskInfoAvail"), -1));
        result.getColumns().add(new TableView.Column("usePercent", Intl.getString("monitoringDialog.computerQuery.diskInfoUsePercent"), -1));
        result.getColumns().add(new TableView.Column("mountedOn", Intl.getString("monitoringDialog.computerQuery.diskInfoMountedOn"), -1));
        result.getColumns().add(new TableView.Column("type", Intl.getString("monitoringDialog.computerQuery.diskInfoType"), -1));
        return result;
    }

}

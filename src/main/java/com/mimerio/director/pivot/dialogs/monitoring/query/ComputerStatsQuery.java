package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringDialog;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringTableView;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshMode;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshUnit;
import com.mimerio.director.pivot.dialogs.monitoring.ReusableTableView;
import com.mimerio.director.pivot.dialogs.monitoring.charts.ChartCategory;
import com.mimerio.director.pivot.dialogs.monitoring.charts.GaugeChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.LineChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.PieChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.ThermometerChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.ValueRange;
import com.mimerio.director.pivot.dialogs.monitoring.utility.CpuReading;
import com.mimerio.director.pivot.dialogs.monitoring.utility.MemoryReading;
import com.mimerio.director.pivot.dialogs.monitoring.utility.ReadingList;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.exception.MonitoringException;
import com.mimerio.monitoring.Category;
import com.mimerio.monitoring.CpuPerc;
import com.mimerio.monitoring.DiskUsage;
import com.mimerio.monitoring.DiskUsageInfo;
import com.mimerio.monitoring.Mem;
import com.mimerio.monitoring.MonitoringRequest;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.pivot.charts.SingleValueChartView;
import org.apache.pivot.charts.content.ValueMarker;
import org.apache.pivot.charts.content.ValueSeries;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.TableView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Retrieves the memory, CPU and disk usage statistics of the machine which the targeted instance is running on
 */
public class ComputerStatsQuery
    extends MonitoringQuery {

    /**
     * Each key is used both as a pie chart category name and as the key of its value. Creation and
     * refresh must use the same strings.
     */
    public static final String USED_KEY = "used";
    public static final String FREE_KEY = "free";

    /**
     * The maximum length of a series before we begin truncation.
     */
    public static final int MAXIMUM_SERIES_LENGTH = 110;

    //group stuff
    MonitoringGroup cpuGroup;
    MonitoringGroup memoryGroup;
    MonitoringGroup diskGroup;


    //gauge stuff
    ThermometerChart cpuGauge;
    GaugeChart modernCpuGauge;
    ThermometerChart memoryGauge;
    GaugeChart modernMemoryGauge;

    //line chart stuff
    LineChart<DataPoint<Number>> cpuLineChart; //history of %user, %system, etc..
    LineChart<DataPoint<Number>> memoryLineChart;

    ValueSeries<DataPoint<Number>> usedMemorySeries;
    ValueSeries<DataPoint<Number>> userCpuSeries;
    ValueSeries<DataPoint<Number>> systemCpuSeries;
    ValueSeries<DataPoint<Number>> totalCpuSeries;

    //table stuff
    MonitoringTableView memoryTableView; //this is the table that contains the line chart
    ReusableTableView memoryDetailTableView; //this is that table that contains the details of each reading of memory usage/free
    MonitoringTableView cpuTableView; //this is the table that contains the line chart
    ReusableTableView cpuDetailTableView; //this is that table that contains the details of each reading of cpu usage/free

    CpuReading currentCpuReading=null;
    MemoryReading currentMemoryReading=null;

    private List<DiskUsageInfo> diskUsageInfoList;
    private HashMap<String,PieChart<Long>> diskUsagePieChartHashMap;
    /**
     * Chooses which gauge pair is built and updated. The fields of the other pair stay null, so
     * every gauge access has to branch on this same flag.
     */
    private static boolean modernStyleGauge=true;

    /**
     * Creates a new ComputerStatsQuery
     * @param instanceInfo Instance information object
     */
    public ComputerStatsQuery(InstanceInfo instanceInfo){
        super(instanceInfo);
        // By default the query refreshes automatically every 2 seconds, adding one point to each
        // series per refresh.
        setDefaultRefreshInfo(RefreshMode.AUTOMATIC,2,RefreshUnit.SECONDS);
    }

    private int refreshCount = 0;

    //reading lists
    private ReadingList<CpuReading> cpuReadingList=new ReadingList<>(100);
    private ReadingList<MemoryReading> memReadingList=new ReadingList<>(100);

    @Override
    public String getName() {
        return Intl.getString("monitoringDialog.computerStatsQuery.name");
    }

    @Override
    public String getDescription() {
        return Intl.getString("monitoringDialog.computerStatsQuery.description");
    }

    @Override
    public String getDisplayName() {
        return Intl.getString("monitoringDialog.computerStatsQuery.name");
    }

    @Override
    protected void initialize() {
        // Groups are added in this order: CPU, then memory, then disk.
        initializeCpuFunctionality();
        initializeMemoryFunctionality();
        createDiskUsagePieCharts();
    }

    private void initializeMemoryFunctionality ()
    {
        memoryGroup = new MonitoringGroup("%monitoringDialog.computerStatsQuery.memoryGroup", "%monitoringDialog.computerStatsQuery.memoryGroupDescription", this);

        //dashboard item
        // THERMOMETER CHART VERSION
        if (!modernStyleGauge)
        {
            // The thermometer scale runs from 0 to 100 percent: normal below 65, warning from 65
            // to 85, critical from 85 to 100.
            memoryGauge = new ThermometerChart("mem", "%monitoringDialog.computerStatsQuery.instantaneousMemory", getPercentageDisplayString(0.0,3), "%monitoringDialog.computerStatsQuery.instantaneousMemoryDescription", this);
            memoryGauge.setBounds(0.0,100.0);
            memoryGauge.addValueRange(new ValueRange(SingleValueChartView.Range.NORMAL, 0.0, 65.0));
            memoryGauge.addValueRange(new ValueRange(SingleValueChartView.Range.WARNING, 65.0, 85.0));
            memoryGauge.addValueRange(new ValueRange(SingleValueChartView.Range.CRITICAL, 85.0, 100.0));
            memoryGauge.setValue(0.0);
            memoryGauge.setDashboardItem(true);
        }
        // GAUGE CHART VERSION
        else
        {
            modernMemoryGauge = new GaugeChart("mem_modern", "%monitoringDialog.computerStatsQuery.instantaneousMemory", getPercentageDisplayString(0.0, 3), "%monitoringDialog.computerStatsQuery.instantaneousMemoryDescription", this);
            modernMemoryGauge.setAnimated(false);
            modernMemoryGauge.setValue(0);
            modernMemoryGauge.showFooter(true);
        }

        // No reading exists yet at this point, so the footer starts as an empty string.
        memoryLineChart = new LineChart<>("memory_line_chart", "%monitoringDialog.computerStatsQuery.memoryHistory", getMemoryLineChartFooterLabel(currentMemoryReading),
                "%monitoringDialog.computerStatsQuery.memoryHistoryDescription", this);

        //make the value series
        usedMemorySeries = new ValueSeries<>(Intl.getString("monitoringDialog.computerStatsQuery.usedMemory"));

        // Each series is pre-filled up to the chart's own value count so that the line starts
        // across the full width.
        int max = memoryLineChart.getMaxValuesCount();

        initializeSeries(usedMemorySeries,max);


        memoryLineChart.addValueSeries(usedMemorySeries);
        memoryLineChart.setShowAxisInThumbnail(false);
        memoryLineChart.setHorizontalAxisLabel(Intl.getString("monitoringDialog.computerStatsQuery.time"));
        memoryLineChart.setVerticalAxisLabel(Intl.getString("monitoringDialog.computerStatsQuery.memoryPercentage"));
        memoryLineChart.addValueMarker(new ValueMarker(100.0, Color.RED, Intl.getString("monitoringDialog.computerStatsQuery.max")));
        memoryLineChart.setRangeAxisBounds(0.0,100.0);

        MonitoringTableView memoryTableView=new MonitoringTableView("mem_history_table", "%monitoringDialog.computerStatsQuery.memoryHistoryTableName",
                "%monitoringDialog.computerStatsQuery.memoryHistoryTableDescription");


        memoryDetailTableView = new ReusableTableView();
        memoryDetailTableView.getColumns().add(new TableView.Column("dateTime",Intl.getString("monitoringDialog.computerStatsQuery.time"),3,true));
        memoryDetailTableView.getColumns().add(new TableView.Column("memUsedKDisplayString",Intl.getString("monitoringDialog.computerStatsQuery.usedMemory"),1,true));
        memoryDetailTableView.getColumns().add(new TableView.Column("memFreeKDisplayString",Intl.getString("monitoringDialog.computerStatsQuery.freeMemory"),1,true));

        memoryTableView.setTableView(memoryDetailTableView);
        memoryLineChart.setTableView(memoryTableView);

        if (modernStyleGauge)
        {
            memoryGroup.addItem(modernMemoryGauge);
        }
        else
        {
            memoryGroup.addItem(memoryGauge);
        }
        memoryGroup.addItem(memoryLineChart);

        addGroup(memoryGroup);
    }

    private void initializeCpuFunctionality()
    {
        cpuGroup = new MonitoringGroup("%monitoringDialog.computerStatsQuery.cpuGroup",
                "%monitoringDialog.computerStatsQuery.cpuGroupDescription", this);

        //THERMOMETER CHART VERSION
        if (!modernStyleGauge)
        {
            // Same 65/85 thresholds as the memory thermometer.
            cpuGauge = new ThermometerChart("cpu", "%monitoringDialog.computerStatsQuery.instantaneousCpu", getPercentageDisplayString(0.0,3),
                    "%monitoringDialog.computerStatsQuery.instantaneousCpuDescription", this);
            cpuGauge.setBounds(0.0, 100.0);
            cpuGauge.addValueRange(new ValueRange(SingleValueChartView.Range.NORMAL, 0.0, 65.0));
            cpuGauge.addValueRange(new ValueRange(SingleValueChartView.Range.WARNING, 65.0, 85.0));
            cpuGauge.addValueRange(new ValueRange(SingleValueChartView.Range.CRITICAL, 85.0, 100.0));
            cpuGauge.setValue(0.0);
        }
        //GAUGE CHART VERSION
        else
        {
            modernCpuGauge = new GaugeChart("cpu_modern", "%monitoringDialog.computerStatsQuery.instantaneousCpu", getPercentageDisplayString(0.0, 3), "%monitoringDialog.computerStatsQuery.instantaneousCpuDescription", this);
            modernCpuGauge.setAnimated(false);
            modernCpuGauge.setValue(0);
            modernCpuGauge.showFooter(true);
        }


        cpuLineChart = new LineChart<>("cpu_line_chart", "%monitoringDialog.computerStatsQuery.cpuHistory", getCpuLineChartFooterLabel(currentCpuReading),
                "%monitoringDialog.computerStatsQuery.cpuHistoryDescription", this);

        userCpuSeries=new ValueSeries<>(Intl.getString("monitoringDialog.computerStatsQuery.userCpu"));
        systemCpuSeries=new ValueSeries<>(Intl.getString("monitoringDialog.computerStatsQuery.systemCpu"));
        totalCpuSeries=new ValueSeries<>(Intl.getString("monitoringDialog.computerStatsQuery.totalCpu"));
        int max = cpuLineChart.getMaxValuesCount();
        initializeSeries(userCpuSeries, max);
        initializeSeries(systemCpuSeries, max);
        initializeSeries(totalCpuSeries, max);

        cpuLineChart.addValueSeries(userCpuSeries);
        cpuLineChart.addValueSeries(systemCpuSeries);
        cpuLineChart.addValueSeries(totalCpuSeries);
        cpuLineChart.setShowAxisInThumbnail(false);
        cpuLineChart.setHorizontalAxisLabel(Intl.getString("monitoringDialog.computerStatsQuery.time"));
        cpuLineChart.setVerticalAxisLabel(Intl.getString("monitoringDialog.computerStatsQuery.cpuPercentage"));
        cpuLineChart.addValueMarker(new ValueMarker(100.0, Color.RED, Intl.getString("monitoringDialog.computerStatsQuery.max")));
        cpuLineChart.setRangeAxisBounds(0.0,100.0);

        //define the table that contains the line chart
        MonitoringTableView cpuTableView = new MonitoringTableView("cpu_table", "%monitoringDialog.computerStatsQuery.cpuHistoryTableName",
                "%monitoringDialog.computerStatsQuery.cpuHistoryTableDescription");

        //the table that actually contains the data shown in the table
        cpuDetailTableView = new ReusableTableView();
        cpuDetailTableView.getColumns().add(new TableView.Column("dateTime",Intl.getString("monitoringDialog.computerStatsQuery.time"),3,true));
        cpuDetailTableView.getColumns().add(new TableView.Column("userCpuPercentageDisplayString",Intl.getString("monitoringDialog.computerStatsQuery.userCpu"),1,true));
        cpuDetailTableView.getColumns().add(new TableView.Column("systemCpuPercentageDisplayString",Intl.getString("monitoringDialog.computerStatsQuery.systemCpu"),1,true));
        cpuDetailTableView.getColumns().add(new TableView.Column("totalCpuPercentageDisplayString",Intl.getString("monitoringDialog.computerStatsQuery.totalCpu"),1,true));

        //add the data to the table
        cpuTableView.setTableView(cpuDetailTableView);
        cpuLineChart.setTableView(cpuTableView);

        if (modernStyleGauge)
        {
            cpuGroup.addItem(modernCpuGauge);
        }
        else
        {
            cpuGroup.addItem(cpuGauge);
        }
        cpuGroup.addItem(cpuLineChart);

        addGroup(cpuGroup);

    }

    /**
     * Initialize the value series with 0's so there is not a bunch of dead space at the beginning of the chart.
     * @param series the value series to fill
     * @param max the maximum number of values in the series
     */
    private void initializeSeries (ValueSeries<DataPoint<Number>> series, int max)
    {
        for (int i=0;i<max;i++)
        {
            // Fills the x positions 1-max through 0 with zeros. For example, max = 5 gives x = -4,
            // -3, -2, -1, 0. The first real reading is plotted at refreshCount 1, so it follows
            // straight on from the padding.
            series.add(new DataPoint<Number>(i+1-max,0));
        }
    }

    /**
     * @param reading the cpu reading to generate the footer label from
     * @return A display label which will be used as the footer for the reading
     */
    private String getCpuLineChartFooterLabel (CpuReading reading)
    {
        if (reading==null)
        {
            return "";
        }
        // Arguments are total, user, system, in the order the format string expects. The gauge
        // footer below passes only user and system, because the gauge itself shows the total.
        return Intl.formatString("monitoringDialog.computerStatsQuery.cpuLineChartFooter",getPercentageDisplayString(reading.getTotalCpuPercentage(),1),getPercentageDisplayString(reading.getUserCpuPercentage(),1),getPercentageDisplayString(reading.getSystemCpuPercentage(),1));
    }

    private String getCpuGaugeChartFooterLabel (CpuReading reading)
    {
        if (reading==null)
        {
            return "";
        }
        return Intl.formatString("monitoringDialog.computerStatsQuery.cpuGaugeChartFooter",getPercentageDisplayString(reading.getUserCpuPercentage(),1),getPercentageDisplayString(reading.getSystemCpuPercentage(),1));
    }

    /**
     * @param reading the memory reading to generate the footer label from
     * @return A display label which will be used as the footer for the reading
     */
    private String getMemoryLineChartFooterLabel (MemoryReading reading)
    {
        if (reading==null)
        {
            return "";
        }
        return Intl.formatString("monitoringDialog.computerStatsQuery.memoryLineChartFooter",getPercentageDisplayString(reading.getPercentMemUsed(),1),getPercentageDisplayString(reading.getPercentMemFree(),1));
    }

    private String getMemoryGaugeChartFooterLabel (MemoryReading reading)
    {
        if (reading==null)
        {
            return "";
        }
        return Intl.formatString("monitoringDialog.computerStatsQuery.memoryGaugeChartFooter",reading.getMemUsedDisplayString(),reading.getRAMDisplayString());
    }

    private String getDiskPieChartFooterLabel (DiskUsageInfo diskInfo)
    {
        if (diskInfo == null)
        {
            return  "";
        }
        return Intl.formatString("monitoringDialog.computerStatsQuery.diskPieChartFooter",diskInfo.getAvailable(),diskInfo.getTotal());
    }

    /**
     * Creates a DiskUsageInfo object based on the values contained in a JSONObject
     * @param object Object containing Disk Usage information
     * @return DiskUsageInfo object with the relevant object values
     */
    private DiskUsageInfo getDiskInfoUsage(JSONObject object)
    {
        DiskUsageInfo diskUsage = new DiskUsageInfo();
        // The opt getters return defaults for missing keys: 0 for longs, an empty string for
        // strings and NaN for usePercent.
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
     * Create the pie chart response for the file system stats object.
     */
    private void createDiskUsagePieCharts() {
        diskGroup = new MonitoringGroup("%monitoringDialog.computerQuery.diskUsageInformation",
                "%monitoringDialog.computerQuery.diskUsageInformation", this);
        diskUsagePieChartHashMap = new HashMap<>();
        
        java.util.List<MonitoringRequest<? extends Enum<?>>> requests = new ArrayList<>();
        MonitoringRequest<DiskUsage.Type> diskInfoRequest = new MonitoringRequest<>(Category.DISK_USAGE, DiskUsage.Type.class).add(DiskUsage.Type.ALL);
        requests.add(diskInfoRequest);
        
        InstanceObject instObj = instanceInfo.getInstanceObject();
        Map<Category, Map<String, Object>> resultMap = instObj.getMonitoringData(requests);

        // With no data at creation time the query cannot build its disk charts, so creation fails
        // here rather than showing an empty group.
        if (resultMap == null) {
            // Error retrieving monitor Data
            throw new MonitoringException();
        }
        
        updateDiskUsage(resultMap);
        
        //create a pie chart
        for (DiskUsageInfo diskUsageInfo:diskUsageInfoList)
        {
            PieChart<Long> pieChart = getDiskUsagePieChart(diskUsageInfo);
            // Keyed by disk name. If two disks share a name, both charts are added to the group
            // but the map keeps only the later one, so only that chart is updated on refresh.
            diskUsagePieChartHashMap.put(diskUsageInfo.getName(),pieChart);
            diskGroup.addItem(pieChart);
        }

        addGroup(diskGroup);
    }

    /**
     * Encapsulates information required to update MonitoringQuery readings
     */
    public class PerformanceData
    {
        /** CPU Usage Reading   */
        public CpuReading cpuReading;
        /**Memory Usage Reading  */
        public MemoryReading memoryReading;
    }

    /**
     * Gets data for relevant cpu/memory/file system objects
     * @return The PerformanceData of the request
     */
    private PerformanceData getData()
    {
        PerformanceData result = new PerformanceData();
        java.util.List<MonitoringRequest<? extends Enum<?>>> requests = new ArrayList<>();


        // Only the system and user shares are requested; the total is whatever CpuReading derives
        // from this map.
        MonitoringRequest<CpuPerc.Type> cpuRequest = new MonitoringRequest<>(Category.CPU_PERC, CpuPerc.Type.class)
                .add(CpuPerc.Type.SYS).add(CpuPerc.Type.USER);
        requests.add(cpuRequest);
        
        MonitoringRequest <Mem.Type> memRequest = new MonitoringRequest<>(Category.MEM, Mem.Type.class)
                  .add(Mem.Type.RAM).add(Mem.Type.TOTAL).add(Mem.Type.FREE_PCT)
                  .add(Mem.Type.USED_PCT).add(Mem.Type.ACTUAL_FREE).add(Mem.Type.ACTUAL_USED);
        requests.add(memRequest);
        
        MonitoringRequest<DiskUsage.Type> diskInfoRequest = new MonitoringRequest<>(Category.DISK_USAGE, DiskUsage.Type.class).add(DiskUsage.Type.ALL);
        requests.add(diskInfoRequest);
        
        InstanceObject instObj = instanceInfo.getInstanceObject();
        Map<Category, Map<String, Object>> resultMap = instObj.getMonitoringData(requests);
        
        // On a null result both reading fields stay null, and doRefresh then throws
        // MonitoringException from processCpuReading. Memory and disk updates are skipped, and
        // diskUsageInfoList keeps the previous readings.
        if (resultMap != null) {
            //process cpu perc object
            CpuReading cpuReading = new CpuReading(resultMap.get(Category.CPU_PERC));
            // The newest reading goes to index 0, so the list runs from newest to oldest.
            cpuReadingList.insert(cpuReading,0);

            currentCpuReading=cpuReading;
            result.cpuReading=currentCpuReading;


            //process the memory object
            MemoryReading memoryReading = new MemoryReading(resultMap.get(Category.MEM));
            memReadingList.insert(memoryReading,0);

            currentMemoryReading=memoryReading;
            result.memoryReading=memoryReading;

            //process the disk object
            updateDiskUsage(resultMap);
        }

        return result;
    }


    private void updateDiskUsage(Map<Category, Map<String, Object>> resultMap) {
        Map<String, Object> diskInfoMap = resultMap.get(Category.DISK_USAGE);
        // Expects the DISK_USAGE map to hold a JSONArray under the name of DiskUsage.Type.ALL.
        // Both createDiskUsagePieCharts and getData request that type, so the entry is present
        // whenever the map came from those requests.
        JSONArray diskUsageInfoArray = (JSONArray)(diskInfoMap.get(DiskUsage.Type.ALL.toString()));
        // A new list replaces the old one on every call instead of clearing it, so doRefresh
        // always iterates the latest reading.
        diskUsageInfoList = new org.apache.pivot.collections.ArrayList<>();
        
        for (int i = 0; i < diskUsageInfoArray.length(); i++) {
            JSONObject object = diskUsageInfoArray.getJSONObject(i);
            DiskUsageInfo info = getDiskInfoUsage(object);
            // Entries with zero total bytes are left out, so they get no pie chart and no updates.
            // A missing "totalBytes" key also reads as 0 and is dropped here.
            if(info.getTotalBytes() != 0) {
                diskUsageInfoList.add(info);
            }
        }
    }


    @Override
    protected void doRefresh() {
        // Incremented before any data is fetched. This makes the first refresh plot at x = 1,
        // right after the zero padding that ends at x = 0, and keeps every series' x values
        // strictly increasing by one per refresh.
        refreshCount+=1;

        //get the data from the request
        PerformanceData data = getData();


        //handle cpu group
        //~~~~~~~~~~~~~~~~~~~~~

        //get the cpu reading
        CpuReading cpuReading = data.cpuReading;

        // process the request object
        processCpuReading (cpuReading);

        //handle memory group
        //~~~~~~~~~~~~~~~~~~~~~~~~~~
        
        MemoryReading memoryReading = data.memoryReading;
        // Reached only if processCpuReading did not throw, so a missing CPU reading also skips the
        // memory and disk updates.
        processMemoryReading(memoryReading);

        // handle disk group
        //~~~~~~~~~~~~~~~~~~~~~~~~~~

        for (DiskUsageInfo diskUsageInfo:diskUsageInfoList)
        {
            String key=diskUsageInfo.getName();
            // Only disks found when the charts were created have a chart. A disk that appears
            // later is read but never shown, and a disk that disappears keeps its last values.
            if (diskUsagePieChartHashMap.containsKey(key))
            {
                PieChart<Long> chart = diskUsagePieChartHashMap.get(key);
                // Categories and values are rebuilt in the same used/free order and with the same
                // keys as in getDiskUsagePieChart, so each category stays paired with its value.
                chart.clearCategories();
                chart.addCategory(new ChartCategory(USED_KEY, diskUsageInfo.getUsed()));
                chart.addCategory(new ChartCategory(FREE_KEY, diskUsageInfo.getAvailable()));
                chart.clearValues();
                chart.addValue(USED_KEY, diskUsageInfo.getUsedBytes());
                chart.addValue(FREE_KEY, diskUsageInfo.getAvailableBytes());
                chart.setFooter(getDiskPieChartFooterLabel(diskUsageInfo));
                chart.refresh();
            }
        }

    }

    /**
     * Modifies the memory gauge display and memory series/table information based on the MemoryReading parameter.
     * @param memoryReading Reading containing relevant information such as memory used
     */
    private void processMemoryReading(MemoryReading memoryReading) {
        // A null reading means no data was returned, and this is reported as a
        // MonitoringException.
        if (memoryReading != null ) {
            if (modernStyleGauge) {
                // modern memory gauge chart update
                modernMemoryGauge.setValue((int)Math.round(memoryReading.getPercentMemUsed()));
                modernMemoryGauge.setFooter(getMemoryGaugeChartFooterLabel(memoryReading));
                modernMemoryGauge.refresh();
            } else {
                //thermometer gauge chart update
                memoryGauge.setValue(memoryReading.getPercentMemUsed());
                memoryGauge.setFooter(memoryReading.getMemUsedPercentageDisplayString());
                memoryGauge.refresh();
            }

            //handle series for the memory chart
            usedMemorySeries.add(new DataPoint<Number>(refreshCount, memoryReading.getPercentMemUsed()));
            // The series grows by one point per refresh and is cut back to MAXIMUM_SERIES_LENGTH
            // right away.
            handleSeriesTruncation(usedMemorySeries);

            // update the table with new data
            ApplicationContext.queueCallback(new Runnable() {

                @Override
                public void run()
                {

                    memoryDetailTableView.setTableData(memReadingList.getTableData());

                }
            });
            memoryLineChart.refresh();
        } else {
            throw new MonitoringException();
        }
    }

    /**
     * Modifies the CPU gauge display and CPU series/table information based on the CpuReading parameter
     * @param cpuReading Reading containing relevant information such as total CPU usage
     */
    private void processCpuReading(CpuReading cpuReading) {

        if (cpuReading != null) {
            if (modernStyleGauge) {
                // update modern cpu gauge with new data
                modernCpuGauge.setValue((int)Math.round(cpuReading.getTotalCpuPercentage()));
                modernCpuGauge.setFooter(getCpuGaugeChartFooterLabel(cpuReading));
                modernCpuGauge.refresh();
            } else {
                //update thermometer cpu gauge with new data
                cpuGauge.setValue(cpuReading.getTotalCpuPercentage());
                cpuGauge.setFooter(cpuReading.getTotalCpuPercentageDisplayString());
                cpuGauge.refresh();
            }

            //handle series for the cpu chart
            userCpuSeries.add(new DataPoint<Number>(refreshCount, cpuReading.getUserCpuPercentage()));
            // Each CPU series is trimmed on its own right after its point is added, so all three
            // keep the same length.
            handleSeriesTruncation(userCpuSeries);
            systemCpuSeries.add(new DataPoint<Number>(refreshCount, cpuReading.getSystemCpuPercentage()));
            handleSeriesTruncation(systemCpuSeries);
            totalCpuSeries.add(new DataPoint<Number>(refreshCount, cpuReading.getTotalCpuPercentage()));
            handleSeriesTruncation(totalCpuSeries);

            // update the table with new data
            ApplicationContext.queueCallback(new Runnable() {

                @Override
                public void run()
                {

                    cpuDetailTableView.setTableData(cpuReadingList.getTableData());

                }
            });
            cpuLineChart.refresh();
        } else {
            throw new MonitoringException();
        }
    }

    /**
     * Creates a new Pie chart to display disk utilization.
     * @param info:  Disk Usage information
     * @return Pie Chart with data values
     */
    private PieChart<Long> getDiskUsagePieChart(DiskUsageInfo info) {
        // The id includes the disk name so that each chart's id is distinct per disk. The mount
        // point is used as the title.
        PieChart<Long> result = new PieChart<>("file_system_pie#" + info.getName(), info.getMountedOn(),
                "", "", this);
        // Disk charts are only ever shown as thumbnails.
        result.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
        result.setPreferredThumbnailSize(MonitoringDialog.DEFAULT_PIE_THUMBNAIL_DIMENSIONS);
        result.addCategory(new ChartCategory(USED_KEY, info.getUsed()));
        result.addCategory(new ChartCategory(FREE_KEY, info.getAvailable()));
        result.addValue(USED_KEY, info.getUsedBytes());
        result.addValue(FREE_KEY, info.getAvailableBytes());
        result.showFooter(true); 
        result.setFooter(getDiskPieChartFooterLabel(info));
        return result;
    }


    /**
     * Encapsulates a point in a graph.
     * @param <T> Type of y-axis value to store
     */
    public class DataPoint <T>{
        public int x;
        public T y;

        /**
         * Creates a new data point
         * @param reading x-axis value
         * @param value y-axis value
         */
        public DataPoint (int reading, T value)
        {
            x=reading;
            y=value;
        }

    }


    /*lets say we have a series with 5 values
      * we would probably want it to be this:
      *
      *      (-4,x) (-3,x) (-2,x) (-1,x) (0,x)
      * ____|                                  ____________________
      *      this becomes this:
      *
      *      (0,x) (1,x) (2,x) (3,x) (4,x)
      * ____|                                             ____________________
      *
      * Now a CPU reading comes in
      *  (0,x) (1,x) (2,x) (3,x) (4,x) (5,x)
      * _________|                                         ____________________
      *
      * This should be truncated to
      *
      *  (1,x) (2,x) (3,x) (4,x) (5,x)
      * ____________|                                         ____________________
      */

    /**
     * get the size of the series and remove the oldest values beyond the maximum series length
     * @param series the series to handle truncation
     */
    private void handleSeriesTruncation (ValueSeries<DataPoint<Number>> series){
        // A null series is ignored rather than treated as an error.
        if (series==null)
        {
            return;
        }
        int length = series.getLength();
        if (length>MAXIMUM_SERIES_LENGTH){
            // Drops the oldest points from the front until exactly MAXIMUM_SERIES_LENGTH remain.
            // Each refresh adds one point per series, so normally one point goes: a length of 111
            // removes 1. If the chart's max values count is above 110, the first call trims the
            // zero padding down to 110 at once.
            Sequence<DataPoint<Number>> cpuReadingSequence = series.remove(0,length-MAXIMUM_SERIES_LENGTH); //get the first few points and remove them after
            for (int i=0;i<cpuReadingSequence.getLength();i++){
                DataPoint<Number> dataPoint = cpuReadingSequence.get(i);
                dataPoint=null;
            }
            cpuReadingSequence=null;
        }
    }
}

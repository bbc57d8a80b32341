/*
 * Builds and refreshes the monitoring view for one database: a summary group, optional demo chart
 * groups, and a group of raw tables fed from a VwInfoProxy bound to that database. initialize()
 * creates each group's table views, with columns derived from the parser key enums. doRefresh()
 * fetches each data section from the proxy, then queues a UI-thread callback that clears a reused
 * Pivot list, refills it and hands it to the matching view. The uptime manager supplies the
 * start-history text and rows, and the inner BasicMonitoringSummary gathers name/value rows for
 * the summary table. initialize() must run before doRefresh(), because doRefresh() writes into the
 * views that initialize() creates.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringDialog;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringGroup;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringTableView;
import com.mimerio.director.pivot.dialogs.monitoring.ReusableTableView;
import com.mimerio.director.pivot.dialogs.monitoring.charts.AreaChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.BarChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.HighLowChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.HistogramChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.LineChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.PieChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.PlaceholderChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.PolarChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.SpiderWebChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.TextChart;
import com.mimerio.director.pivot.dialogs.monitoring.charts.ThermometerChart;
import com.mimerio.director.pivot.dialogs.monitoring.utility.DatabaseStartedLogLine;
import com.mimerio.director.pivot.dialogs.monitoring.utility.NameValueBean;
import com.mimerio.director.pivot.dialogs.monitoring.utility.UptimeInfo;
import com.mimerio.director.pivot.dialogs.monitoring.utility.UptimeManager;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.vwinfo.ActiveConfiguration;
import com.mimerio.object.vwinfo.ColumnBlockUse;
import com.mimerio.object.vwinfo.GeneralStatistics;
import com.mimerio.object.vwinfo.OpenTransaction;
import com.mimerio.object.vwinfo.TableBlockUse;
import com.mimerio.object.vwinfo.TablePdtUse;
import com.mimerio.object.vwinfo.VwInfoOutputParser;
import com.mimerio.object.vwinfo.VwInfoProxy;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.util.List;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.TableView;

/**
 * Keeps one database's latest proxy results in fields that the queued UI callbacks read later. It
 * also keeps one reusable Pivot list per raw table, so each refresh replaces rows in an existing
 * list instead of handing the view a new one.
 */
public class DatabaseQuery extends MonitoringQuery {
	private UptimeManager uptimeManager;
	private DatabaseInfo databaseInfo;
	private VwInfoProxy proxy;
	/**
	 * Latest section results from the proxy. Each is overwritten in doRefresh() and read by the
	 * callback queued right after it. The callback reads the field when it runs on the UI thread,
	 * not when it is queued, so it sees whatever the field holds at that moment.
	 */
	private GeneralStatistics generalStatistics;
	private ActiveConfiguration activeConfiguration;
	private List<ColumnBlockUse> columnBlockUse;
	private List<OpenTransaction> transactionsSessions;
	private List<TableBlockUse> tableBlockUse;
	private List<TablePdtUse> tablePdtUse;
	
	/**
	 * Nothing in this class sets this to false, so BasicMonitoringSummary.add() drops every row
	 * whose value is null.
	 */
	private boolean suppressEmptyValuedTableData = true;
	
	/**
	 * Wrappers created in initialize(). doRefresh() dereferences them without null checks, so
	 * initialize() has to run first.
	 */
	MonitoringTableView activeConfigTableView;
	MonitoringTableView columnBlockUseTableView;
	MonitoringTableView transactionsSessionsTableView;
	MonitoringTableView generalStatisticsTableView;
	MonitoringTableView tableBlockUseTableView;
	MonitoringTableView tablePdtUseTableView;
	MonitoringTableView basicMonitoringTableView;
	MonitoringTableView startHistoryTableView;
	TextChart startHistoryTextChart;
	
	/**
	 * Created only when MonitoringDialog.useDemoData is set. doRefresh() checks the same flag
	 * before touching it, so the two checks have to stay in step or doRefresh() will dereference
	 * null.
	 */
	MonitoringChart activeSessions;

	/**
	 * Row lists handed to the table views. Each is cleared and refilled on the UI thread in
	 * doRefresh(), and the same instance is passed to updateTableData() on every refresh.
	 */
	org.apache.pivot.collections.List<ActiveConfigurationBean> activeConfigBeanList = new ArrayList<>();
	org.apache.pivot.collections.List<ColumnBlockUse> columnBlockUseBeanList = new ArrayList<>();
	org.apache.pivot.collections.List<OpenTransaction> transactionSessionsBeanList = new ArrayList<>();
	org.apache.pivot.collections.List<GeneralStatisticsBean> generalStatisticsBeanList = new ArrayList<>();
	org.apache.pivot.collections.List<TableBlockUse> tableBlockUseBeanList = new ArrayList<>();
	org.apache.pivot.collections.List<TablePdtUse> tablePdtUseBeanList = new ArrayList<>();
	
	private MonitoringQueryManager manager;
	
	/**
	 * Binds a new VwInfoProxy to the database object once, so every later refresh queries that
	 * same database. The uptime manager is taken from the manager's instance query rather than
	 * created here.
	 */
	public DatabaseQuery(DatabaseInfo dbInfo, MonitoringQueryManager manager) {		
		super(dbInfo.ii);
		this.databaseInfo = dbInfo;
		this.manager = manager;
		uptimeManager = manager.instanceQuery.getUptimeManager();
		proxy = new VwInfoProxy();	
		proxy.setDatabase(databaseInfo.obj);
	}
	
	/**
	 * Sets none of this class's own fields. doRefresh() and BasicMonitoringSummary.populate() read
	 * uptimeManager, databaseInfo and proxy, so they need an object built by the other
	 * constructor.
	 */
	public DatabaseQuery(InstanceInfo instanceInfo) {
		super(instanceInfo);
	}
	
	@Override
	public String getName() {
		return Intl.getString("monitoringDialog.databaseQuery");
	}
	
	@Override
	public String getDescription() {
		return Intl.getString("monitoringDialog.databaseQuery.description");
	}
	
	@Override
	public String getDisplayName() {
		return Intl.getString("monitoringDialog.generalQuery");
	}

	/**
	 * Groups are added in this order: the summary first, the demo groups only when demo data is
	 * on, and the raw output tables last.
	 */
	@Override
	protected void initialize() {
		configureSummaryGroup();
		if (MonitoringDialog.useDemoData) {
			configureDemoDataGroups();
		}
		configureVwInfoGroup();	
	}

	/**
	 * Builds six table views, one per proxy section. Each is set to loading, given a
	 * ReusableTableView whose columns come from that section's key enum, and then added to a
	 * single group.
	 */
	private void configureVwInfoGroup() {
		MonitoringGroup vwInfoOutput = new MonitoringGroup(
				"%monitoringDialog.databaseQuery.vwinfoGroup",
				"%monitoringDialog.databaseQuery.vwinfoDescription", this);
		
		activeConfigTableView = new MonitoringTableView("active_config",
				"%monitoringDialog.databaseQuery.activeConfigurationName",
				"%monitoringDialog.databaseQuery.activeConfigurationDescription");
		columnBlockUseTableView = new MonitoringTableView("column_block_use",
				"%monitoringDialog.databaseQuery.perColumnBlockUseName",
				"%monitoringDialog.databaseQuery.perColumnBlockUseDescription");
		transactionsSessionsTableView = new MonitoringTableView("transactions_sessions",
				"%monitoringDialog.databaseQuery.transactionsSessionsName",
				"%monitoringDialog.databaseQuery.transactionsSessionsDescription");
		generalStatisticsTableView = new MonitoringTableView("general_statistics",
				"%monitoringDialog.databaseQuery.generalStatisticsName",
				"%monitoringDialog.databaseQuery.generalStatisticsDescription");
		tableBlockUseTableView = new MonitoringTableView("table_block_use",
				"%monitoringDialog.databaseQuery.perTableBlockUseName",
				"%monitoringDialog.databaseQuery.perTableBlockUseDescription");
		tablePdtUseTableView = new MonitoringTableView("table_pdt_use",
				"%monitoringDialog.databaseQuery.perTablePdtUseName",
				"%monitoringDialog.databaseQuery.perTablePdtUseDescription");
		
		// Loading is switched on before the Pivot tables are attached and before any data exists
		// for them.
		activeConfigTableView.setLoading(true);
		columnBlockUseTableView.setLoading(true);
		transactionsSessionsTableView.setLoading(true);
		generalStatisticsTableView.setLoading(true);
		tableBlockUseTableView.setLoading(true);
		tablePdtUseTableView.setLoading(true);
		
		// Create the tables for viewing raw section data		
		activeConfigTableView.setTableView(createActiveConfigurationTableView());
		columnBlockUseTableView.setTableView(createColumnBlockUseTableView());
		transactionsSessionsTableView.setTableView(createTransactionsSessionsTableView());
		generalStatisticsTableView.setTableView(createGeneralStatisticsTableView());
		tableBlockUseTableView.setTableView(createTableBlockUseTableView());
		tablePdtUseTableView.setTableView(createTablePdtUseTableView());
		
		
		// Add views to group
		vwInfoOutput.addItem(activeConfigTableView);
		vwInfoOutput.addItem(columnBlockUseTableView);
		vwInfoOutput.addItem(transactionsSessionsTableView);
		vwInfoOutput.addItem(generalStatisticsTableView);
		vwInfoOutput.addItem(tableBlockUseTableView);
		vwInfoOutput.addItem(tablePdtUseTableView);
		
		addGroup(vwInfoOutput);
	}

	private void configureSummaryGroup() {
		// Create summary group
		MonitoringGroup summaryGroup = new MonitoringGroup(
				"%monitoringDialog.databaseQuery.summaryGroup",
				"%monitoringDialog.databaseQuery.summaryDescription", this);
		
		// Summary table
		basicMonitoringTableView = new MonitoringTableView("active_config",
				"%monitoringDialog.databaseQuery.basicMonitoringName",
				"%monitoringDialog.databaseQuery.basicMonitoringDescription");
		
		basicMonitoringTableView.setLoading(true);
		// Its name and value columns are filled from BasicMonitoringSummary.getTableData() on each
		// refresh.
		basicMonitoringTableView.setTableView(createBasicMonitoringSummaryTableView());
		summaryGroup.addItem(basicMonitoringTableView);
		

		// Start history text chart
		startHistoryTextChart = new TextChart("start_histort_text_chart",
				"%monitoringDialog.databaseQuery.databaseStartHistoryName", "",
				"%monitoringDialog.databaseQuery.databaseStartHistoryDescription", this);
		
		// Show latest status in thumbnail, drill down for table view
		startHistoryTextChart.setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY_WITH_TABLE_DETAIL);
		
		// Start history table view
		startHistoryTableView = new MonitoringTableView("database_start_history",
				"%monitoringDialog.databaseQuery.databaseStartHistoryName", 
				"%monitoringDialog.databaseQuery.databaseStartHistoryDescription");
		// This view is not added to the group itself. It is reached only through the text chart
		// linked to it below.
		startHistoryTableView.setLoading(true);
		startHistoryTableView.setTableView(createStartHistoryTableView());
		
		// Link the chart and the table
		startHistoryTextChart.setTableView(startHistoryTableView);
		
		// Only the chart goes into the group. The start-history table shows up as the chart's
		// drill-down detail through the setTableView() link made above.
		summaryGroup.addItem(startHistoryTextChart);
		addGroup(summaryGroup);
	}

	/**
	 * Each chart is built with a fixed initial value string. Only activeSessions is kept in a
	 * field, because doRefresh() later clears its loading state and refreshes it.
	 */
	private void configureDemoDataGroups() {
		

		// Create the x100 group
		MonitoringGroup x100Group = new MonitoringGroup("%monitoringDialog.databaseQuery.x100Group",
				"%monitoringDialog.databaseQuery.x100GroupDescription", this);
		
		x100Group.addItem(new AreaChart("x100_process_id", "%monitoringDialog.databaseQuery.x100_processId", 
				"2173", "%monitoringDialog.databaseQuery.x100_processIdDescription", this));
		
		x100Group.addItem(new BarChart("x100_cpu", "%monitoringDialog.databaseQuery.x100_cpu", 
				"0.0", "%monitoringDialog.databaseQuery.x100_cpuDescription", this));
		
		x100Group.addItem(new HighLowChart("x100_os_memory_size", "%monitoringDialog.databaseQuery.x100_osMemorySize", 
				"563m", "%monitoringDialog.databaseQuery.x100_osMemorySizeDescription", this));
		
		

		// Create the memory group
		MonitoringGroup memoryGroup = new MonitoringGroup("%monitoringDialog.databaseQuery.memoryGroup",
				"%monitoringDialog.databaseQuery.memoryGroupDescription", this);
		
		memoryGroup.addItem(new HistogramChart("bufferpool_memory", "%monitoringDialog.databaseQuery.bufferpoolMemory", 
				"0.47 GB / 15.62 GB", "%monitoringDialog.databaseQuery.bufferpoolMemoryDescription", this));
		
		memoryGroup.addItem(new LineChart<>("query_allocated", "%monitoringDialog.databaseQuery.queryAllocated", 
				"0.10 GB / 5.86 GB", "%monitoringDialog.databaseQuery.queryAllocatedDescription", this));
		
		memoryGroup.addItem(new PieChart<>("query_allocated_peak", "%monitoringDialog.databaseQuery.queryAllocatedPeak", 
				"0.23 GB / 5.86 GB", "%monitoringDialog.databaseQuery.queryAllocatedPeakDescription", this));
		
		memoryGroup.addItem(new PolarChart("update_allocated", "%monitoringDialog.databaseQuery.updateAllocated", 
				"0 GB / 1.46 GB", "%monitoringDialog.databaseQuery.updateAllocatedDescription", this));
		
		memoryGroup.addItem(new SpiderWebChart("other_allocated", "%monitoringDialog.databaseQuery.otherAllocated", 
				"0.01 GB", "%monitoringDialog.databaseQuery.otherAllocatedDescription", this));
		
		memoryGroup.addItem(new ThermometerChart("committed_transactions", "%monitoringDialog.databaseQuery.committedTransactions", 
				"0 GB", "%monitoringDialog.databaseQuery.committedTransactionsDescription", this));
		
		memoryGroup.addItem(new PlaceholderChart("virtual_allocated", "%monitoringDialog.databaseQuery.virtualAllocated", 
				"0.10 GB / 131072.00 GB", "%monitoringDialog.databaseQuery.virtualAllocatedDescription", this));
		
		memoryGroup.addItem(new PlaceholderChart("virtual_peak", "%monitoringDialog.databaseQuery.virtualPeak", 
				"266.20 GB / 131072.00 GB", "%monitoringDialog.databaseQuery.virtualPeakDescription", this));
		
		

		// Create the filesystem group
		MonitoringGroup fileSystemGroup = new MonitoringGroup("%monitoringDialog.databaseQuery.fileSystemGroup",
				"%monitoringDialog.databaseQuery.fileSystemGroupDescription", this);
		
		fileSystemGroup.addItem(new PlaceholderChart("log_size", "%monitoringDialog.databaseQuery.logSize", 
				"0.02 GB", "%monitoringDialog.databaseQuery.logSizeDescription", this));
		
		fileSystemGroup.addItem(new PlaceholderChart("db_size", "%monitoringDialog.databaseQuery.dbSize", 
				"23G", "%monitoringDialog.databaseQuery.dbSizeDescription", this));
		
		fileSystemGroup.addItem(new PlaceholderChart("work_size", "%monitoringDialog.databaseQuery.workSize", 
				"64K", "%monitoringDialog.databaseQuery.workSizeDescription", this));
		
		fileSystemGroup.addItem(new PlaceholderChart("filesystem_use", "%monitoringDialog.databaseQuery.filesystemUse", 
				"72%", "%monitoringDialog.databaseQuery.filesystemUseDescription", this));
		

		// Add the sessions group
		MonitoringGroup sessionsGroup = new MonitoringGroup("%monitoringDialog.databaseQuery.sessionsGroup",
				"%monitoringDialog.databaseQuery.sessionsGroupDescription", this);

		activeSessions = new PlaceholderChart("active_sessions", "%monitoringDialog.databaseQuery.activeSessions", 
				"0", "%monitoringDialog.databaseQuery.activeSessionsDescription", this);
		
		// Left loading here. doRefresh() turns loading off and refreshes the chart each time it
		// runs with demo data on.
		activeSessions.setLoading(true);
		sessionsGroup.addItem(activeSessions);

		
		

		addGroup(x100Group);
		addGroup(memoryGroup);
		addGroup(fileSystemGroup);
		addGroup(sessionsGroup);
	}

	@Override
	protected void doRefresh() {
		// The uptime text falls back to an empty string when the manager has no entry for this
		// database name, so the chart is set to blank rather than to null.
		UptimeInfo uptimeInfo = uptimeManager.getUptimeInformation(databaseInfo.getName());
		String uptime = (uptimeInfo == null) ? "" : uptimeInfo.getUpSince();
		startHistoryTextChart.setText(uptime);
		
		// Start-history rows are passed to the view directly on the thread calling doRefresh(),
		// unlike the raw sections below, which go through queueCallback.
		org.apache.pivot.collections.List<DatabaseStartedLogLine> startInfoTableData = uptimeManager.getStartInformation(databaseInfo.getName());
		startHistoryTableView.updateTableData(startInfoTableData);
		
		if (MonitoringDialog.useDemoData) {
			activeSessions.setLoading(false);
			activeSessions.refresh();
		}
		
		
		// Raw table data
		this.generalStatistics = proxy.getGeneralStatistics();
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {
				generalStatisticsBeanList.clear();
				// Each parsed DataRow becomes one bean built from its STAT and VALUE cells. The
				// list is cleared first, so rows from the previous refresh never accumulate.
				for (VwInfoOutputParser.DataRow row : generalStatistics.table.getData()) {
					generalStatisticsBeanList.add(new GeneralStatisticsBean(row.get(GeneralStatistics.ParseKey.STAT),
						 									row.get(GeneralStatistics.ParseKey.VALUE)));
				}
				generalStatisticsTableView.updateTableData(generalStatisticsBeanList);
			}
		});
		
		
		this.columnBlockUse = proxy.getColumnBlockUse();	
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {
				columnBlockUseBeanList.clear();
				// The proxy's objects are added as rows as they are, with no bean wrapper. Only
				// general statistics and active configuration need beans built from parsed rows.
				for (ColumnBlockUse columnBlockUseItem : columnBlockUse) {
					columnBlockUseBeanList.add(columnBlockUseItem);
				}
				columnBlockUseTableView.updateTableData(columnBlockUseBeanList);
			}
		});
		
		
		this.activeConfiguration = proxy.getActiveConfiguration();
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {		
				activeConfigBeanList.clear();
				for (VwInfoOutputParser.DataRow row : activeConfiguration.table.getData()) {
					// Same pattern as general statistics: one bean per parsed row, taken from its
					// CONFIG and VALUE cells.
					activeConfigBeanList.add(new ActiveConfigurationBean(row.get(ActiveConfiguration.ParseKey.CONFIG),
																	row.get(ActiveConfiguration.ParseKey.VALUE)));
				}
				
				activeConfigTableView.updateTableData(activeConfigBeanList);
			}
		});
		
		
		this.transactionsSessions =	proxy.getOpenTransactions();
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {		
				transactionSessionsBeanList.clear();
				// Open transactions are used directly as row objects, after the list is cleared.
				for (OpenTransaction transactionSessionItem : transactionsSessions) {
					transactionSessionsBeanList.add(transactionSessionItem);
				}
				
				transactionsSessionsTableView.updateTableData(transactionSessionsBeanList);
			}
		});
		
		
		this.tableBlockUse = proxy.getTableBlockUse();
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {		
				tableBlockUseBeanList.clear();
				// Table block use entries go in unchanged, replacing the previous refresh's rows.
				for (TableBlockUse tableBlockUseItem : tableBlockUse) {
					tableBlockUseBeanList.add(tableBlockUseItem);
				}
				
				tableBlockUseTableView.updateTableData(tableBlockUseBeanList);
			}
		});
		
		
		this.tablePdtUse = proxy.getTablePdtUse();
		ApplicationContext.queueCallback(new Runnable() {
			
			@Override
			public void run() {		
				tablePdtUseBeanList.clear();
				// PDT use entries go in unchanged, replacing the previous refresh's rows.
				for (TablePdtUse tablePdtUseItem : tablePdtUse) {
					tablePdtUseBeanList.add(tablePdtUseItem);
				}
				
				tablePdtUseTableView.updateTableData(tablePdtUseBeanList);
			}
		});
		
		
		/////////////////////
		// Record summary
		BasicMonitoringSummary summary = new BasicMonitoringSummary();
		// A fresh summary is built on every refresh and, like the start history, pushed to its
		// view on the calling thread. populate() has to run before getTableData(), because
		// getTableData() calls logLevel.getDisplayName() and would fail on a null logLevel.
		summary.populate();
		basicMonitoringTableView.updateTableData(summary.getTableData());
	}

	private ReusableTableView createStartHistoryTableView() {
		ReusableTableView result = new ReusableTableView();
		
		// Single column named timestamp, for the DatabaseStartedLogLine rows supplied by the
		// uptime manager.
		result.getColumns().add(new TableView.Column("timestamp", Intl.getString("monitoringDialog.databaseQuery.startTime"), -1));
		
		return result;
	}
	
	/**
	 * One column per GeneralStatistics.ParseKey, all with relative weight 1 so they split the
	 * width equally. The column name, which Pivot uses to look up each cell, is CharUtil's
	 * conversion of the constant's string. The header is the constant's getName().
	 */
	private ReusableTableView createGeneralStatisticsTableView() {
		ReusableTableView result = new ReusableTableView();
		
		for (GeneralStatistics.ParseKey column:GeneralStatistics.ParseKey.values()) {
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), 1, true));
		}
		
		return result;
	}
	
	/**
	 * Same layout as general statistics, driven by the ActiveConfiguration.ParseKey constants.
	 */
	private ReusableTableView createActiveConfigurationTableView() {
		ReusableTableView result = new ReusableTableView();
		
		for (ActiveConfiguration.ParseKey column:ActiveConfiguration.ParseKey.values()) {
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), 1, true));
		}
		
		return result;
	}
	
	/**
	 * Widths here are -1 without the relative flag, unlike the equal-weight tables built with
	 * weight 1 and relative set.
	 */
	private ReusableTableView createColumnBlockUseTableView() {
		ReusableTableView result = new ReusableTableView();
		
		for (ColumnBlockUse.Key column:ColumnBlockUse.Key.values()) {
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), -1));
		}
		
		return result;
	}
	
	/**
	 * One column per OpenTransaction.Key, with the same non-relative -1 width as the column block
	 * use table.
	 */
	private ReusableTableView createTransactionsSessionsTableView() {
		ReusableTableView result = new ReusableTableView();
		
		for (OpenTransaction.Key column:OpenTransaction.Key.values()) {
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), -1));
		}
		
		return result;
	}
	
	/**
	 * Equal relative weights, one column per TableBlockUse.Key.
	 */
	private ReusableTableView createTableBlockUseTableView() {
		ReusableTableView result = new ReusableTableView();
		
		for (TableBlockUse.Key column:TableBlockUse.Key.values()) {
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), 1, true));
		}
		
		return result;
	}
	
	private ReusableTableView createTablePdtUseTableView() {
		ReusableTableView result = new ReusableTableView();
		
		// The first two columns get a wider relative width
		int i = 0;
		// The first two keys get relative weight 3 and the rest weight 1. With five keys, for
		// example, the weights sum to 3+3+1+1+1 = 9, so each of the first two columns takes 3/9 of
		// the width and each later column takes 1/9.
		for (TablePdtUse.Key column:TablePdtUse.Key.values()) {
			
			result.getColumns().add(new TableView.Column(CharUtil.changeEnumNameToWords(column.toString()), 
					column.getName(), (i<2)?3:1, true));
			i++;
		}
		
		return result;
	}
	
	/**
	 * Columns named name and value, for the NameValueBean rows that
	 * BasicMonitoringSummary.getTableData() produces.
	 */
	private ReusableTableView createBasicMonitoringSummaryTableView() {
		ReusableTableView result = new ReusableTableView();
		
		result.getColumns().add(new TableView.Column("name", Intl.getString("monitoringDialog.databaseQuery.nameHeader"), -1));
		result.getColumns().add(new TableView.Column("value", Intl.getString("monitoringDialog.databaseQuery.valueHeader"), -1));
		
		return result;
	}
	
	
	// The following classes represent the Pivot objects backing the table views
	
	public class GeneralStatisticsBean {
		/**
		 * Exposed through getters and setters so Pivot's bean access can read them as the
		 * properties stat and value when it fills table cells.
		 */
		private String stat;
		private String value;
		
		public GeneralStatisticsBean(String stat,
				String value) {
			super();
			this.stat = stat;
			this.value = value;
		}
		
		/**
		 * @return the stat
		 */
		public String getStat() {
			return stat;
		}
		
		/**
		 * @param stat the stat to set
		 */
		public void setStat(String stat) {
			this.stat = stat;
		}
		
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
		
		
	}
	
	/**
	 * Same shape as GeneralStatisticsBean, with the properties config and value, filled from each
	 * parsed row's CONFIG and VALUE cells.
	 */
	public class ActiveConfigurationBean {
		private String config;
		private String value;
		
		public ActiveConfigurationBean(String config, String value) {
			super();
			this.config = config;
			this.value = value;
		}

		/**
		 * @return the config
		 */
		public String getConfig() {
			return config;
		}

		/**
		 * @param config the config to set
		 */
		public void setConfig(String config) {
			this.config = config;
		}

		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}

		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}	
	}
	
	/**
	 * Non-static inner class. It reads the outer query's suppressEmptyValuedTableData,
	 * uptimeManager and databaseInfo.
	 */
	public class BasicMonitoringSummary {
		// General
		public String databaseName;
		public String installationCode;
		public String lastUpdate;
		public String refreshRateSeconds;
		public LogLevel logLevel;
		
		// Start history
		public String uptime;
		
		// Install
		public String version;
		public String patch;
		
		// x100
		public String x100_processId;
		public String x100_cpu;
		public String x100_osMemorySize;

		// Sessions
		public String activeSessions;
		
		// Memory
		public String bufferpoolMemory;
		public String queryAllocated;
		public String queryAllocatedPeak;
		public String updateAllocated;
		public String otherAllocated;
		public String committedTransactions;
		public String virtualAllocated;
		public String virtualPeak;
		
		// Disk
		public String logSize;
		public String dbSize;
		public String workSize;
		public String filesystemUse;

		/**
		 * Rows come out in a fixed order: general, start history, install, x100, sessions, memory
		 * and disk. add() turns each short key into a full resource key and may skip the row.
		 */
		public org.apache.pivot.collections.List<NameValueBean> getTableData() {
			org.apache.pivot.collections.List<NameValueBean> result = new ArrayList<>();
			
			add(result, "databaseName", databaseName);
			add(result, "installationCode", installationCode);
			add(result, "lastUpdate", lastUpdate);
			add(result, "refreshRateSeconds", refreshRateSeconds);
			// getDisplayName() is called on logLevel without a null check, so populate() must
			// already have set it. populate() sets it to WARN.
			add(result, "logLevel", logLevel.getDisplayName());
			
			add(result, "uptime", uptime);

			add(result, "version", version);
			add(result, "patch", patch);
			
			add(result, "x100_processId", x100_processId);
			add(result, "x100_cpu", x100_cpu);
			add(result, "x100_osMemorySize", x100_osMemorySize);
			
			add(result, "activeSessions", activeSessions);

			add(result, "bufferpoolMemory", bufferpoolMemory);
			add(result, "queryAllocated", queryAllocated);
			add(result, "queryAllocatedPeak", queryAllocatedPeak);
			add(result, "updateAllocated", updateAllocated);
			add(result, "otherAllocated", otherAllocated);
			add(result, "committedTransactions", committedTransactions);
			add(result, "virtualAllocated", virtualAllocated);
			add(result, "virtualPeak", virtualPeak);
			
			add(result, "logSize", logSize);
			add(result, "dbSize", dbSize);
			add(result, "workSize", workSize);
			add(result, "filesystemUse", filesystemUse);
			
			return result;
		}
		
		/**
		 * Prefixes keyPart with monitoringDialog.databaseQuery., so uptime becomes
		 * monitoringDialog.databaseQuery.uptime, and pairs that key with the value. With
		 * suppression on, a null value is dropped but an empty string is kept. For example, an
		 * uptime of "" from a missing uptime entry still yields a row.
		 */
		private void add(org.apache.pivot.collections.List<NameValueBean> list, String keyPart, String value) {
			if (suppressEmptyValuedTableData) {
				if (value == null) { // won't suppress empty string
					return;
				}
			}
			list.add(new NameValueBean(String.format("monitoringDialog.databaseQuery.%1$s", keyPart), value));
		}
		
		/**
		 * Appends each localized line into one builder through Intl.formatString. The newline
		 * after the second line and the blank lines before the two session titles only space out
		 * the text. No session rows follow the column headers.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryLine1",
					databaseName, installationCode, lastUpdate, refreshRateSeconds);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryLine2",
					uptime, version, patch);
			sb.append("\n");

			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryLogLevel", logLevel.getDisplayName());
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryX100PID", x100_processId);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryX100CPU", x100_cpu);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryX100OsMemSize", x100_osMemorySize);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryActiveSessions", activeSessions);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryBufferpoolMem", bufferpoolMemory);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryQueryAlloc", queryAllocated);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryQueryAllocPeak", queryAllocatedPeak);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryUpdateAlloc", updateAllocated);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryOtherAlloc", otherAllocated);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryCommittedTrans", committedTransactions);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryVirtualAlloc", virtualAllocated);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryVirtualPeak", virtualPeak);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryLogFileSize", logSize);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryDbSize", dbSize);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryWorkSize", workSize);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryFilesystemUse", filesystemUse);
			
			appendBlankLine(sb);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryActiveSessionTitle");
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryActiveSessionColHeader");
			
			appendBlankLine(sb, 2);
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryConnectedSessionTitle");
			Intl.formatString(sb, "monitoringDialog.databaseQuery.summaryConnectedSessionColHeader");
			
			return sb.toString();
		}
		
		private void appendBlankLine(StringBuilder builder) {
			appendBlankLine(builder, 1);
		}
		
		/**
		 * A count of zero or less appends nothing.
		 */
		private void appendBlankLine(StringBuilder builder, int count) {
			for (int i = 0; i < count; i++) {
				builder.append("\n");
			}
		}
		
		/**
		 * Fills the general, uptime and install fields from the instance and database. It then
		 * assigns fixed strings to the metric fields, matching the initial values given to the
		 * demo charts.
		 */
		public void populate() {
			// Both the installation code and the version come from this one SysInfo lookup.
			IIapi.SysInfo sysInfo = instanceInfo.getInstanceObject().getSysInfo();
			IIapi.VersionInfo versionInfo = sysInfo.version;
			
			// General summary for current database
			databaseName = databaseInfo.getName();
			installationCode = sysInfo.IIinstallation;
			lastUpdate = getLastUpdatedString();
			// The refresh value is converted with String.valueOf, so a number becomes its decimal
			// text for the summary row.
			refreshRateSeconds = String.valueOf(getRefreshValue());
			logLevel = LogLevel.WARN;
			
			// Uptime for current database
			UptimeInfo info = uptimeManager.getUptimeInformation(databaseName);
			// Same empty-string fallback as doRefresh(). Because add() keeps empty strings, a
			// missing uptime entry still gives an uptime row, with an empty value.
			uptime = (info == null) ? "" : info.getUpSince();		
			
			// Install
			version = versionInfo.getReleaseString();
			String patches = instanceInfo.getInstallationInfo().getInstalledPatches();
			// A null or empty patch list is replaced by the localized not-applicable text, so the
			// patch row shows that text instead of being left empty.
			if (patches == null || patches.isEmpty()) {
				patches = Intl.getString("monitoringDialog.databaseQuery.notApplicable");
			}
			patch = patches;
			
			// Metrics
			x100_processId = "2173";
			x100_cpu = "0.0";
			x100_osMemorySize = "563m";
			
			activeSessions = "0";
			
			bufferpoolMemory = "0.47 GB / 15.62 GB";
			queryAllocated = "0.10 GB / 5.86 GB";
			queryAllocatedPeak = "0.23 GB / 5.86 GB";
			updateAllocated = "0 GB / 1.46 GB";
			otherAllocated = "0.01 GB";
			committedTransactions = "0 GB";
			virtualAllocated = "0.10 GB / 131072.00 GB";
			virtualPeak = "266.20 GB / 131072.00 GB";
			
			logSize = "0.02 GB";
			dbSize = "23G";
			workSize = "64K";
			filesystemUse = "72%";
		}
	}
}

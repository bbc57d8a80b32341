/*
 * Keeps one manager per instance. getInstance creates four core queries, runs three of them once
 * on plain threads, then schedules all four on their own executors. Selecting a tree node calls
 * loadQueriesForNodeType, which stops the previous node's executors and schedules the queries for
 * the new node. Executors are held in a core map and a selected map, and cancelScheduledQueries,
 * refreshInfoChanged and cancelAllActiveQueries shut them down or replace them.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringDialog;
import com.mimerio.director.pivot.dialogs.monitoring.RefreshMode;
import com.mimerio.director.pivot.dialogs.monitoring.node.GenericNode;
import com.mimerio.director.pivot.dialogs.monitoring.node.MonitoringNodeType;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MonitoringQueryManager implements RefreshListener {
	private InstanceInfo instanceInfo;
	private MonitoringDialog monitoringDialog;

	// this is a cache for currently selected queries
	List<MonitoringQuery> queries;

	// this is a cache for the instance info.
	protected InstanceQuery instanceQuery;
	protected ComputerQuery computerQuery;
	protected DashboardQuery dashboardQuery;
	protected ComputerStatsQuery computerStatsQuery;

	// schedulers for the core queries and for the queries of the selected node
	Map<MonitoringQuery, ScheduledExecutorService> coreSchedulerMap = new HashMap<>();
	Map<MonitoringQuery, ScheduledExecutorService> schedulerMap = new HashMap<>(); 

	/**
	 * Static registry keyed by InstanceInfo, so lookups go by the key's equals and hashCode.
	 */
	private static Map<InstanceInfo, MonitoringQueryManager> map = new HashMap<>();

	private MonitoringQueryManager() {}

	private static MonitoringQueryManager INSTANCE = null;
	/**
	 * When a manager is already registered it is returned and md is not used; otherwise a new one
	 * is built, started and registered.
	 */
	public static MonitoringQueryManager getInstance(InstanceInfo instanceInfo, MonitoringDialog md) {
		if (map.containsKey(instanceInfo))
			return map.get(instanceInfo);
		
		MonitoringQueryManager mqm = new MonitoringQueryManager(instanceInfo, md);
		mqm.computerQuery = new ComputerQuery(instanceInfo);
		mqm.instanceQuery = new InstanceQuery(instanceInfo);
		mqm.computerStatsQuery = new ComputerStatsQuery(instanceInfo);
		mqm.dashboardQuery = new DashboardQuery(instanceInfo, mqm);	

		// These three refresh once on plain threads, and their schedulers below also start with
		// zero delay, so each one refreshes twice at startup; the dashboard query is only
		// scheduled.
		executionQueryNow(mqm.instanceQuery);
		executionQueryNow(mqm.computerQuery);
		executionQueryNow(mqm.computerStatsQuery);
		mqm.scheduleCoreQueries();
		map.put(instanceInfo, mqm);
		return mqm;
	}
	
	private MonitoringQueryManager(InstanceInfo instanceInfo, MonitoringDialog md) {
		this.instanceInfo = instanceInfo;
		monitoringDialog = md;
	}

	public List<MonitoringQuery> getQueries() {
		return queries;
	}

	public int getIndexOfQuery(MonitoringQuery query) {
		return queries.indexOf(query);
	}
	
	/**
	 * The node last loaded, compared by identity, so reselecting the same object returns the
	 * cached list without rescheduling.
	 */
	GenericNode node;
	public List<MonitoringQuery> loadQueriesForNodeType(GenericNode node) {
		if (this.node == node)
			return queries;
		this.node = node;
		// Only the selected node's executors stop here; the core ones keep running.
		cancelScheduledQueries(false);
		queries = new ArrayList<MonitoringQuery>();
		Object userData = node.getUserData();
		MonitoringNodeType type = node.getType();
		switch (type) {
			case DASHBOARD:
				queries.add(dashboardQuery);
				break;
			case DATABASE:
				DatabaseInfo dbInfo = ((DatabaseInfo)userData);
				// A system database adds nothing, so the returned list is empty.
				if (!dbInfo.obj.sysObj)
				{
					// A DatabaseQuery is created once per DatabaseInfo and reused on later
					// selections; it is scheduled again on each selection.
					if (databaseQueryMap.containsKey(dbInfo))
					{
						scheduleQueryExecution(databaseQueryMap.get(dbInfo), false);
						queries.add(databaseQueryMap.get(dbInfo));
					}
					else
					{
						DatabaseQuery query = new DatabaseQuery(dbInfo, this);
						scheduleQueryExecution(query, false);
						databaseQueryMap.put(dbInfo, query);
						queries.add(query);
					}
						
				}
				break;
			case COMPUTER:
				queries.add(computerStatsQuery);
				queries.add(computerQuery);
				break;
			case INSTANCE:
				queries.add(instanceQuery);
				break;
			case FOLDER:
				// A new folder query is made on every selection and is never scheduled.
				queries.add(new SystemFolderQuery(instanceInfo)); // Object is ignored if it is a system folder
				break;
			default:
				break;
		}
		return queries;
	}

    Map<DatabaseInfo, DatabaseQuery> databaseQueryMap = new HashMap<>();
	protected void scheduleCoreQueries() {
		scheduleQueryExecution(computerQuery, true);
		scheduleQueryExecution(instanceQuery, true);
		scheduleQueryExecution(computerStatsQuery, true);
		scheduleQueryExecution(dashboardQuery, true);
	}
	
	/**
	 * Each query gets its own single-thread executor, stored in the core or selected map,
	 * replacing any earlier entry for that query.
	 */
	private void scheduleQueryExecution(final MonitoringQuery query, boolean isCoreQuery) {
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		// Non-manual queries run at once, then getTimerDelay seconds after each run ends.
		if (query.getRefreshMode() != RefreshMode.MANUAL){
			// repeat the execution with the query's timer delay
			executor.scheduleWithFixedDelay(new Runnable(){
				@Override
				public void run(){
					// The catch keeps the task alive, because an exception escaping a
					// scheduleWithFixedDelay task suppresses all later runs.
					try {
						query.refresh();
					} catch(Exception ex) {
						monitoringDialog.handleException(ex);
					}
				}
			}, 0, query.getTimerDelay(), TimeUnit.SECONDS);
		} else {
			// MANUAL queries run once, immediately.
			executor.schedule(new Runnable(){
				@Override
				public void run(){
					try {
						query.refresh();
					} catch(Exception ex) {
						monitoringDialog.handleException(ex);
					}
				}
			}, 0, TimeUnit.SECONDS);
		}
		if (isCoreQuery)
			coreSchedulerMap.put(query, executor);
		else
			schedulerMap.put(query, executor);
	}

	/**
	 * Unlike scheduled runs, exceptions here do not reach the dialog.
	 */
	private static void executionQueryNow(MonitoringQuery query) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				query.refresh();
			}
		});
		thread.start();
	}
	
	private void cancelScheduledQueries(boolean core) {
		Map<MonitoringQuery, ScheduledExecutorService> theMap = core ? coreSchedulerMap : schedulerMap;
		for (ScheduledExecutorService service : theMap.values())
			if (service != null) service.shutdownNow();
		theMap.clear();
	}

	/**
	 * Stops both maps of every manager and empties the registry, so the next getInstance builds a
	 * fresh manager and restarts its core queries.
	 */
	public static void cancelAllActiveQueries() {
		for (InstanceInfo ii : map.keySet()){
			MonitoringQueryManager q = map.get(ii);
			q.cancelScheduledQueries(true);
			q.cancelScheduledQueries(false);
		}
		map.clear();
	}

	/**
	 * Searches the selected map first, then the core map, and ignores unknown queries. It stops
	 * the old executor and reschedules the query with its current mode and delay.
	 */
	@Override
	public void refreshInfoChanged(MonitoringQuery query) {
		ScheduledExecutorService service = schedulerMap.get(query);
		boolean core = false;
		if (service==null) { // check the core map
			service = coreSchedulerMap.get(query);
			if (service==null) return; // still null, so we don't have that supported query, let's bail now
			core = true; // we now know it's a core item so we'll handle it accordingly
		}
		service.shutdownNow();
		
		Map<MonitoringQuery, ScheduledExecutorService> theMap = core ? coreSchedulerMap : schedulerMap;
		theMap.put(query, null);
		scheduleQueryExecution(query, core);
	}

	@Override
	public void refreshCompleted(MonitoringQuery query) {
	}

}

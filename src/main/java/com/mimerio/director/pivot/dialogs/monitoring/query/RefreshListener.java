package com.mimerio.director.pivot.dialogs.monitoring.query;

/**
 * Callbacks from a query to its owner; Adapter supplies empty bodies so implementors override only
 * what they need.
 */
public interface RefreshListener {

	//fires when a recurring query's refresh interval has changed
	void refreshInfoChanged(MonitoringQuery query);

	// fires after the query has run
	void refreshCompleted(MonitoringQuery query);
	
	
	static class Adapter implements RefreshListener {

		@Override
		public void refreshInfoChanged(MonitoringQuery query) {
		}

		@Override
		public void refreshCompleted(MonitoringQuery query) {
		}
		
	}
	
}

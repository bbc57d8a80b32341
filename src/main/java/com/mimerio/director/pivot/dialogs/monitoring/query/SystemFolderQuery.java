/*
 * A query for folder nodes that supplies localized name, description and display name, and whose
 * refresh does nothing.
 */
package com.mimerio.director.pivot.dialogs.monitoring.query;

import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.util.Intl;

public class SystemFolderQuery extends MonitoringQuery {

	public SystemFolderQuery(InstanceInfo instanceInfo) {
		super(instanceInfo);
	}

	@Override
	public String getName() {
		return Intl.getString("monitoringDialog.systemFolderQuery.name");
	}

	@Override
	public String getDescription() {
		return Intl.getString("monitoringDialog.systemFolderQuery.description");
	}

	@Override
	public String getDisplayName() {
		return Intl.getString("monitoringDialog.generalQuery");
	}

	@Override
	protected void initialize() {
		// no initialization required
	}
	 
	/**
	 * Refreshing fetches no data, so there is nothing to update for a folder.
	 */
	@Override
	protected void doRefresh() {
		// there are no queries that run on the system folder
	}

}

/*
 * Top-level branch for a monitoring query, labelled with the query's display name and carrying the
 * query itself as user data.
 */
package com.mimerio.director.pivot.dialogs.monitoring.node;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

public class QueryBranch extends MonitoringBranch {

	public QueryBranch(final MonitoringQuery query) {
		super(AppUtil.loadImage(MonitoringNodeType.QUERY.getIcon()));
		this.setText(query.getDisplayName());
		this.setUserData(query);
	}

	@Override
	public MonitoringNodeType getType() {
		return MonitoringNodeType.QUERY;
	}

	@Override
	public boolean isTopLevelObject() {
		return true;
	}

}

package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.util.Intl;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of monitoring items sharing one query. Each item added gets a back-reference to this
 * group.
 */
public class MonitoringGroup {

	public static final HelpTopic DEFAULT_HELP_TOPIC = HelpTopic.ACTIAN_DIRECTOR_HELP;

	private String name;
	private String description;
	private List<MonitoringItem> items;
	private HelpTopic helpTopic;
	protected MonitoringQuery query;

	public MonitoringGroup(String name, String description, MonitoringQuery query) {
		setName(Intl.getKeyString(name));
		setDescription(Intl.getKeyString(description));
		setQuery(query);
		items = new ArrayList<MonitoringItem>();
	}

	public MonitoringQuery getQuery() {
		return query;
	}

	private void setQuery(MonitoringQuery query) {
		this.query = query;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MonitoringItem> getItems() {
		return items;
	}

	private void setItems(List<MonitoringItem> items) {
		this.items = items;
	}

	/**
	 * Falls back to DEFAULT_HELP_TOPIC when none was set.
	 */
	public HelpTopic getHelpTopic() {
		if (helpTopic == null) {
			return DEFAULT_HELP_TOPIC;
		} else {
			return helpTopic;
		}
	}

	public void setHelpTopic(HelpTopic helpTopic) {
		this.helpTopic = helpTopic;
	}

	/**
	 * No duplicate check: adding the same item twice lists it twice.
	 */
	public void addItem(MonitoringItem item) {
		item.setMonitoringGroup(this);
		getItems().add(item);
	}

	/**
	 * Calculates the actual index of a monitoring item, taking into account that some items may be hidden
	 *
	 * <p>Since some of the items that are part of a group may not be visual items (e.g. they are only used to configure
	 * the query but are not shown to the user), the actual index of an element may not be the same as its index when
	 * taking into account the elements that are shown to the user.</p>
	 *
	 * @param item The monitoring item whose visual index is to be returned
	 * @return The index of a monitoring item given the actual elements that are visible to the user
	 */
	public int getIndexOfItem(MonitoringItem item) {
		// Counts only items before the target that are not THUMBNAIL_ONLY charts. For example,
		// with [A, B (thumbnail only), C], C gets index 1.
		int i = 0;
		for (MonitoringItem monitoringItem : items) {
			if (monitoringItem.equals(item)) {
				return i;
			}

			if (monitoringItem instanceof MonitoringChart) {
				MonitoringChart chart = (MonitoringChart) monitoringItem;
				// THUMBNAIL_ONLY_WITH_TABLE_DETAIL charts are still counted.
				if (chart.getChartMode() == MonitoringChart.ChartMode.THUMBNAIL_ONLY) {
					continue;
				}
			}

			i++;
		}

		// Reached only when no element equals the item, so this normally returns -1.
		return items.indexOf(item);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

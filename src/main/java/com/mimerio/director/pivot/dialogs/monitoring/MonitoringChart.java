/*
 * Base class for chart items in a monitoring group. A subclass supplies getComponent to build a
 * chart or thumbnail and configure to fill it with data. This class remembers every component it
 * hands out, so refresh can reconfigure all of them. getChart and getThumbnail create a component,
 * record it and register it with the parent query. update rebuilds a thumbnail through
 * MonitoringDialog and swaps it into the item's parent box pane on the UI thread.
 * disposeChartComponents drops the recorded lists.
 */
package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.util.Intl;

import org.apache.pivot.charts.ChartView;
import org.apache.pivot.charts.content.CategorySeries;
import org.apache.pivot.charts.content.Point;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.Label;

public abstract class MonitoringChart<T extends Component> extends MonitoringItem {

	/**
	 * MonitoringGroup.getIndexOfItem skips charts in THUMBNAIL_ONLY mode when it counts visible
	 * positions, but it still counts charts in THUMBNAIL_ONLY_WITH_TABLE_DETAIL mode.
	 */
	public static enum ChartMode {
		NORMAL,
		THUMBNAIL_ONLY,
		THUMBNAIL_ONLY_WITH_TABLE_DETAIL}

	private String header;
	protected String footer;
	protected boolean showFooter = false;
	public Label footerLabel;
	/**
	 * Holds the components handed out by getChart and getThumbnail; both lists stay null until the
	 * first such call, and disposeChartComponents sets them back to null.
	 */
	protected List<T> charts;
	protected List<T> thumbnails;
	private String horizontalAxisLabel;
	private String verticalAxisLabel;
	private boolean showAxisInThumbnail = false;
	private boolean showLegendInThumbnail = false;
	private MonitoringTableView tableView;
	private ChartMode chartMode = ChartMode.NORMAL;
	private boolean dashboardItem;
	private Dimensions preferredChartSize = null;
	private Dimensions preferredThumbnailSize = null;
	private MonitoringQuery parentQuery;

	/**
	 * Header, footer and description are looked up through Intl.getKeyString before they are
	 * stored; the key is stored as given and is the fallback for the header.
	 */
	public MonitoringChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
		setKey(key);
		setHeader(Intl.getKeyString(header));
		setFooter(Intl.getKeyString(footer));
		setDescription(Intl.getKeyString(description));
		this.parentQuery = parentQuery;
	}

	public String getHeader() {
		// When no header is set, the raw key is shown, so getTitle and getDisplayName also return
		// the key.
		if (header == null) {
			return key;
		}
		return header;
	}

	@Override
    public String getTitle() {
		return getHeader();
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean showFooter() {
		return showFooter;
	}

	public void showFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Each call adds whatever getComponent(false) returns to charts and registers it with the
	 * parent query; calling this twice records two entries, and refresh then configures both.
	 */
	public T getChart() {
		if (charts == null) {
			charts = new ArrayList<T>();
		}

		T chart = getComponent(false);
		charts.add(chart);
		parentQuery.registerChart(chart);
		return chart;
	}

	/**
	 * Same as getChart, but with the thumbnail flag set and the thumbnails list.
	 */
	public T getThumbnail() {
		if (thumbnails == null) {
			thumbnails = new ArrayList<T>();
		}

		T thumbnail = getComponent(true);
		thumbnails.add(thumbnail);
		parentQuery.registerChart(thumbnail);
		return thumbnail;
	}

	protected abstract T getComponent(boolean thumbnail);

	/**
	 * A list that was never requested, or that has been disposed, is null and is skipped, so
	 * refresh does nothing until getChart or getThumbnail has been called.
	 */
	public void refresh() {
		if (thumbnails != null) {
			for (T thumbnail : thumbnails) {
				configure(thumbnail, true);
			}
		}

		if (charts != null) {
			for (T chart : charts) {
				configure(chart, false);
			}
		}
	}

	protected abstract void configure(T component, boolean thumbnail);

	@Override
	public MonitoringItemType getMonitoringItemType() {
		return MonitoringItemType.CHART;
	}
	@Override
	public String getDisplayName() {
		return getHeader();
	}
	protected abstract Component getSampleChart();

	/**
	 * Only a ChartView is filled, with categories a to e and three sample series keyed to those
	 * categories; any other component is returned unchanged.
	 */
	protected T configureSampleChart (T component) {
		if (component instanceof ChartView) {
			ChartView chartView = (ChartView) component;
			chartView.getCategories().add(new ChartView.Category("a", "A"));
			chartView.getCategories().add(new ChartView.Category("b", "B"));
			chartView.getCategories().add(new ChartView.Category("c", "C"));
			chartView.getCategories().add(new ChartView.Category("d", "D"));
			chartView.getCategories().add(new ChartView.Category("e", "E"));

			chartView.setChartData(getSampleChartData());
		}

		return component;
	}

	/**
	 * Values are stored as strings under the category keys used by configureSampleChart; for
	 * example, series 1 maps "a" to "43.2".
	 */
	private List<CategorySeries> getSampleChartData() {
		List<CategorySeries> chartData = new ArrayList<CategorySeries>();

		CategorySeries series1 = new CategorySeries("Example Series 1");
		series1.put("a", "43.2");
		series1.put("b", "27.9");
		series1.put("c", "79.5");
		series1.put("d", "10.0");
		series1.put("e", "20.2");

		CategorySeries series2 = new CategorySeries("Example Series 2");
		series2.put("a", "27.9");
		series2.put("b", "43.2");
		series2.put("c", "79.5");
		series2.put("d", "19.0");
		series2.put("e", "31.6");

		CategorySeries series3 = new CategorySeries("Example Series 3");
		series3.put("a", "79.5");
		series3.put("b", "27.9");
		series3.put("c", "43.2");
		series3.put("d", "50.3");
		series3.put("e", "81.9");

		chartData.add(series1);
		chartData.add(series2);
		chartData.add(series3);

		return chartData;
	}

	public Point getPoint(float x, float y) {
		Point point = new Point();
		point.setX(x);
		point.setY(y);
		return point;
	}

	public String getHorizontalAxisLabel() {
		return horizontalAxisLabel;
	}

	public void setHorizontalAxisLabel(String horizontalAxisLabel) {
		this.horizontalAxisLabel = horizontalAxisLabel;
	}

	public String getVerticalAxisLabel() {
		return verticalAxisLabel;
	}

	public void setVerticalAxisLabel(String verticalAxisLabel) {
		this.verticalAxisLabel = verticalAxisLabel;
	}

	public boolean isShowAxisInThumbnail() {
		return showAxisInThumbnail;
	}

	public void setShowAxisInThumbnail(boolean showAxisInThumbnail) {
		this.showAxisInThumbnail = showAxisInThumbnail;
	}

	public boolean isShowLegendInThumbnail() {
		return showLegendInThumbnail;
	}

	public void setShowLegendInThumbnail(boolean showLegendInThumbnail) {
		this.showLegendInThumbnail = showLegendInThumbnail;
	}

	public MonitoringTableView getTableView() {
		return tableView;
	}

	public void setTableView(MonitoringTableView tableView) {
		this.tableView = tableView;
	}

	public ChartMode getChartMode() {
		return chartMode;
	}

	public void setChartMode(ChartMode chartMode) {
		this.chartMode = chartMode;
	}

	/**
	 * Updates the visual representation of the chart item so changes in its data or state can be reflected
	 */
	public void update() {
		setLoading(false);

		// The thumbnail is built on the calling thread before the callback is queued, and the pane
		// swap runs later on the Pivot UI thread. The parent box pane is read when the callback
		// runs, so an item that has no pane at that moment is left alone.
		final Component component = MonitoringDialog.getThumbnailChart(this, getListener());

		ApplicationContext.queueCallback(new Runnable() {
			@Override
			public void run() {
				if (getParentBoxPane() != null) {
					// Clearing the pane first leaves the rebuilt component as the pane's only
					// child.
					getParentBoxPane().removeAll();
					getParentBoxPane().insert(component, 0);
				}
			}
		});
	}

	public boolean isDashboardItem() {
		return dashboardItem;
	}

	public void setDashboardItem(boolean dashboardItem) {
		this.dashboardItem = dashboardItem;
	}

	public Dimensions getPreferredChartSize() {
		return preferredChartSize;
	}

	public void setPreferredChartSize(Dimensions preferredChartSize) {
		this.preferredChartSize = preferredChartSize;
	}

	public Dimensions getPreferredThumbnailSize() {
		return preferredThumbnailSize;
	}

	public void setPreferredThumbnailSize(Dimensions preferredThumbnailSize) {
		this.preferredThumbnailSize = preferredThumbnailSize;
	}

	/**
	 * Clears the list of chart components so that they can be freed.
	 */
	public void disposeChartComponents() {
		// After this, refresh does nothing; the next getChart or getThumbnail call creates new
		// lists.
		if (charts != null) {
			charts.clear();
		}
		charts = null;
		if (thumbnails != null) {
			thumbnails.clear();
		}
		thumbnails = null;
	}
}

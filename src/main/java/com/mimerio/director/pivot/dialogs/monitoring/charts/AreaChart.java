package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.AreaChartView;

/**
 * Class representing an area chart
 */
public class AreaChart extends MonitoringChart<AreaChartView> {
    /**
     * @param key the unique key for this chart
     * @param header the text to be set as chart header
     * @param footer the text to be set as chart footer
     * @param description the description text to be shown in a tooltip
     * @param parentQuery the query to be associated with this chart
     */
    public AreaChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }
    @Override
    protected AreaChartView getComponent(boolean thumbnail) {
        // The thumbnail flag is ignored. Each call builds a fresh sample chart, so every caller
        // gets its own component.
        return getSampleChart();
    }
    @Override
    protected void configure(AreaChartView chart, boolean thumbnail) {
        // Configuration to be done here
    }

    @Override
    protected AreaChartView getSampleChart() {
        // Sample configuration comes from the shared configureSampleChart helper. configure adds
        // nothing on top of it.
        return configureSampleChart(new AreaChartView());
    }
}

package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.DialView;
import org.apache.pivot.charts.SingleValueChartView;

/**
 * A dial chart.
 */
public class DialChart extends MonitoringChart<DialView> {
    /**
     * @param key the unique key for this chart
     * @param header the text to be set as chart header
     * @param footer the text to be set as chart footer
     * @param description the description text to be shown in a tooltip
     * @param parentQuery the query to be associated with this chart
     */
    public DialChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected DialView getComponent(boolean thumbnail) {
        // The thumbnail flag is ignored. Each call returns a newly built dial.
        return getSampleChart();
    }

    @Override
    protected void configure(DialView chart, boolean thumbnail) {
        // Configuration to be done here
    }

    @Override
    protected DialView getSampleChart() {
        DialView dialView = new DialView();
        // The scale runs from 0 to 100 with the needle at 50, which falls inside the NORMAL range.
        dialView.setLowerBound(0d);
        dialView.setUpperBound(100d);
        dialView.setValue(50d);
        // The three ranges tile 0..100 without gaps: normal 0–65, warning 65–85, critical 85–100.
        // Adjacent ranges share the endpoints 65 and 85.
        dialView.setValueRange(SingleValueChartView.Range.NORMAL, 0, 65);
        dialView.setValueRange(SingleValueChartView.Range.WARNING, 65, 85);
        dialView.setValueRange(SingleValueChartView.Range.CRITICAL, 85, 100);
        return dialView;
    }
}

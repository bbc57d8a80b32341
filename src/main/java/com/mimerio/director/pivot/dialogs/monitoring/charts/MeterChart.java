/*
 * Meter chart that always returns a fixed sample meter and has an empty configure, so no caller
 * data reaches the view.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.MeterView;
import org.apache.pivot.charts.SingleValueChartView;

public class MeterChart extends MonitoringChart<MeterView> {

    public MeterChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected MeterView getComponent(boolean thumbnail) {
        return getSampleChart();
    }

    @Override
    protected void configure(MeterView chart, boolean thumbnail) {
    }

    @Override
    protected MeterView getSampleChart() {
        // Sample meter on a 0 to 100 scale reading 50, which falls in the normal band; 65 to 85 is
        // the warning band and 85 to 100 the critical band.
        MeterView meterView = new MeterView();
        meterView.setLowerBound(0.00);
        meterView.setUpperBound(100.00);
        meterView.setValue(50.00);
        meterView.setValueRange(SingleValueChartView.Range.NORMAL,0.00,65.00);
        meterView.setValueRange(SingleValueChartView.Range.WARNING, 65.00,85.00);
        meterView.setValueRange(SingleValueChartView.Range.CRITICAL,85.00,100.00);
        return meterView;
    }
}

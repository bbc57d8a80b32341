/*
 * Shows a single value on a thermometer whose bounds, coloured ranges and reading are set by
 * callers; until setBounds has been called, getComponent returns a fixed sample. configure applies
 * the stored state in a callback queued on the UI thread, so a new view receives its bounds,
 * ranges and value after getComponent returns. Later setter calls reach a view only when it is
 * configured again.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.charts.SingleValueChartView;
import org.apache.pivot.charts.ThermometerView;
import org.apache.pivot.wtk.ApplicationContext;

public class ThermometerChart extends MonitoringChart<ThermometerView> {

    private Number lowerBound;
    private Number upperBound;
    private Number value = 0.00;
    /**
     * Set only by setBounds; adding ranges or a value without bounds still leaves the sample in
     * place.
     */
    private boolean configured = false;
    private List<ValueRange> valueRanges = new ArrayList<ValueRange>();

    public ThermometerChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    public void setBounds(Number lowerBound, Number upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        configured = true;
    }

    @Override
    protected ThermometerView getComponent(boolean thumbnail) {
        if (!configured) {
            return getSampleChart();
        }
        ThermometerView chart = new ThermometerView();
        configure(chart,thumbnail);
        return chart;
    }

    @Override
    protected void configure(final ThermometerView chart, boolean thumbnail) {

        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {

                // The units style is set to NONE, the same as in the sample.
                chart.getStyles().put("units", ThermometerView.Units.NONE);

                chart.setLowerBound(lowerBound);
                chart.setUpperBound(upperBound);

                // Ranges are applied in the order they were added, and the value is set after
                // them.
                for (ValueRange valueRange : valueRanges) {
                    chart.setValueRange(valueRange.getRange(),valueRange.getLower(),valueRange.getUpper());
                }
                chart.setValue(value);

                if (footerLabel != null && footer != null) {
                    footerLabel.setText(footer);
                }
            }
        });
    }

    @Override
    protected ThermometerView getSampleChart() {
        // Sample reading 50 on a 0 to 100 scale, inside the normal band below 65; the warning band
        // runs to 85 and the critical band to 100.
        ThermometerView chart = new ThermometerView();
        chart.setLowerBound(0.00);
        chart.setUpperBound(100.00);
        chart.setValue(50.00);
        chart.setValueRange(SingleValueChartView.Range.NORMAL,0.00,65.00);
        chart.setValueRange(SingleValueChartView.Range.WARNING, 65.00,85.00);
        chart.setValueRange(SingleValueChartView.Range.CRITICAL,85.00,100.00);
        chart.getStyles().put("units", ThermometerView.Units.NONE);
        return chart;
    }

    public void addValueRange(ValueRange valueRange) {
        valueRanges.add(valueRange);
    }

    public void setValue(Number value) {
        this.value = value;
    }
}

package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import java.util.Date;

import org.apache.pivot.charts.HighLowChartView;
import org.apache.pivot.charts.content.Candlestick;
import org.apache.pivot.charts.content.ValueSeries;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

/**
 * Class representing a high-low chart
 */
 public class HighLowChart extends MonitoringChart<HighLowChartView> {
    /**
     * @param key the unique key for this chart
     * @param header the text to be set as chart header
     * @param footer the text to be set as chart footer
     * @param description the description text to be shown in a tooltip
     * @param parentQuery the query to be associated with this chart
     */
    public HighLowChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected HighLowChartView getComponent(boolean thumbnail) {
        // The thumbnail flag is ignored. Each call returns a newly built sample chart.
        return getSampleChart();
    }

    @Override
    protected void configure(HighLowChartView chart, boolean thumbnail) {
        // Configuration to be done here
    }

    @Override
    protected HighLowChartView getSampleChart() {
        // The sample holds one candlestick dated at build time. It opens at 7, closes at 20 and
        // spans 4 to 40, so low ≤ open < close ≤ high.
        HighLowChartView highLowChart = new HighLowChartView();
        List<ValueSeries> chartData = new ArrayList<>();
        ValueSeries<Candlestick> valueSeries = new ValueSeries<>("Example Series");
        Candlestick candlestick = new Candlestick();
        candlestick.setDate(new Date());
        candlestick.setOpen(7f);
        candlestick.setClose(20f);
        candlestick.setHigh(40f);
        candlestick.setLow(4f);
        valueSeries.add(candlestick);
        chartData.add(valueSeries);
        highLowChart.setChartData(chartData);
        highLowChart.setHorizontalAxisLabel("Date");
        highLowChart.setVerticalAxisLabel("Value");
        // This switches the view to its candlestick style so that open and close are drawn, not
        // only high and low.
        highLowChart.getStyles().put("candlestick", true);
        return highLowChart;
    }
}

/*
 * Polar chart that always returns a fixed sample with two named series; configure is empty, so
 * neither caller data nor the thumbnail flag changes the view.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.PolarChartView;
import org.apache.pivot.charts.content.Point;
import org.apache.pivot.charts.content.ValueSeries;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;

public class PolarChart extends MonitoringChart<PolarChartView> {

    public PolarChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected PolarChartView getComponent(boolean thumbnail) {
        return getSampleChart();
    }

    @Override
    protected void configure(PolarChartView chart, boolean thumbnail) {
    }

    @Override
    protected PolarChartView getSampleChart() {
        PolarChartView polarChart = new PolarChartView();
        // The view reads each series label from its name property, which setName fills below.
        polarChart.setSeriesNameKey("name");
        List<ValueSeries> chartData = new ArrayList<ValueSeries>();
        // Eight points at 45-degree steps from 0 to 315, each built by getPoint from an angle and
        // a value; every value in this series is 1.
        ValueSeries<Point> point1 = new ValueSeries<Point>();
        point1.setName("Average Value Series");
        point1.add(getPoint(0, 1));
        point1.add(getPoint(45, 1));
        point1.add(getPoint(90, 1));
        point1.add(getPoint(135, 1));
        point1.add(getPoint(180, 1));
        point1.add(getPoint(225, 1));
        point1.add(getPoint(270, 1));
        point1.add(getPoint(315, 1));
        chartData.add(point1);

        ValueSeries<Point> point2 = new ValueSeries<Point>();
        // Uses the same eight angles with uneven values between 0.15 and 3.15, so its shape
        // differs visibly from the constant series.
        point2.setName("Example Series 1");
        point2.add(getPoint(0, 0.9f));
        point2.add(getPoint(45, 0.15f));
        point2.add(getPoint(90, 2.2f));
        point2.add(getPoint(135, 1.5f));
        point2.add(getPoint(180, 0.21f));
        point2.add(getPoint(225, 3.15f));
        point2.add(getPoint(270, 1.1f));
        point2.add(getPoint(315, 1.95f));
        chartData.add(point2);

        polarChart.setChartData(chartData);
        return polarChart;
    }
}

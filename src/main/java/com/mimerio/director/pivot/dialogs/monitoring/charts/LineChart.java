/*
 * Shows one or more value series as a line chart, and uses the inherited sample chart until a
 * series has been added. Callers fill it through addValueSeries, addValueMarker, setMaxValuesCount
 * and setRangeAxisBounds. getComponent creates a view, and configure pushes the stored state onto
 * it inside a callback queued on the UI thread, so the view is returned before its data, labels
 * and styles are applied. The series objects are shared with the view, and each configure pass
 * trims them in place.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.LineChartView;
import org.apache.pivot.charts.content.ValueMarker;
import org.apache.pivot.charts.content.ValueSeries;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;

import java.util.Locale;

public class LineChart<T> extends MonitoringChart<LineChartView> {

    public static final String DUMMY_PREFIX = "dummy";
    /**
     * Number of points each series keeps; configure removes the first entries above this count.
     */
    public static final int DEFAULT_MAX_VALUES_COUNT = 100;

    private List<ValueSeries<T>> valueSeriesList = new ArrayList<ValueSeries<T>>();
    private int maxValuesCount = DEFAULT_MAX_VALUES_COUNT;
    List<ValueMarker> valueMarkerList = new ArrayList<ValueMarker>();
    /**
     * Vertical axis range, passed to the view as styles; it stays 0 to 1 unless setRangeAxisBounds
     * changes it.
     */
    private double rangeAxisLowerBound = 0.00;
    private double rangeAxisUpperBound = 1.00;

    public LineChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected LineChartView getComponent(boolean thumbnail) {
        // With no series there is nothing to plot, so the sample chart stands in; markers alone do
        // not count.
        if (valueSeriesList.getLength() == 0) {
            return getSampleChart();
        }
        LineChartView chart = new LineChartView();
        configure(chart,thumbnail);
        return chart;
    }

    @Override
    protected void configure(final LineChartView chart, final boolean thumbnail) {
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                // Remove values from series over max count
                for (ValueSeries<T> valueSeries : valueSeriesList) {
                    int length = valueSeries.getLength();
                    if (length > maxValuesCount) {
                        // Drops the first entries so that exactly maxValuesCount remain, e.g. 130
                        // points with a limit of 100 removes indices 0 to 29; the removal is
                        // permanent for every view sharing the series.
                        valueSeries.remove(0,length - maxValuesCount);
                    }
                }
                // Labels always show on the full-size chart, and on a thumbnail only when the
                // inherited flag allows; otherwise they are set to null so no label from an
                // earlier configure remains.
                if (!thumbnail || (thumbnail && isShowAxisInThumbnail())) {
                    chart.setHorizontalAxisLabel(getHorizontalAxisLabel());
                    chart.setVerticalAxisLabel(getVerticalAxisLabel());
                } else {
                    chart.setHorizontalAxisLabel(null);
                    chart.setVerticalAxisLabel(null);
                }
                if (thumbnail) {
                    if (isShowLegendInThumbnail()) {
                        chart.setShowLegend(true);
                    } else {
                        chart.setShowLegend(false);
                    }
                } else {
                    chart.setShowLegend(true);
                }

                // A new list holding the same series objects is handed to the view, so a series
                // added later reaches a view only on its next configure.
                List<ValueSeries<T>> chartData = new ArrayList<ValueSeries<T>>();
                if (valueSeriesList != null) {
                    for (ValueSeries<T> valueSeries : valueSeriesList) {
                        chartData.add(valueSeries);
                    }
                }
                chart.setChartData(chartData);
                // Pivot 2.0.5's LineChartView has no setValueMarkers: the markers go to its user data
                chart.getUserData().put("valueMarkers", valueMarkerList);
                // The footer text is set only when both the inherited label and the footer text
                // exist.
                if (footerLabel != null && footer != null) {
                    footerLabel.setText(footer);
                }
                // Locale.ROOT keeps a dot as the decimal separator in any default locale; with the
                // default bounds the string reads {rangeAxisLowerBound:  0.00,
                // rangeAxisUpperBound:  1.00}.
                AppUtil.setStyles(chart,String.format(Locale.ROOT,"{rangeAxisLowerBound:%1$6.2f, rangeAxisUpperBound:%2$6.2f}",rangeAxisLowerBound,rangeAxisUpperBound));
            }
        });
    }

    @Override
    protected LineChartView getSampleChart() {
        return configureSampleChart(new LineChartView());
    }

    public void addValueSeries(ValueSeries<T> valueSeries) {
        valueSeriesList.add(valueSeries);
    }

    public void addValueMarker(ValueMarker valueMarker) {
        valueMarkerList.add(valueMarker);
    }

    public int getMaxValuesCount() {
        return maxValuesCount;
    }

    /**
     * Takes effect on the next configure, which then trims every series to the new count.
     */
    public void setMaxValuesCount(int maxValuesCount) {
        this.maxValuesCount = maxValuesCount;
    }


    /**
     * Only stored here; the view receives the bounds as styles on its next configure.
     */
    public void setRangeAxisBounds(double lowerBound, double upperBound) {
        this.rangeAxisLowerBound = lowerBound;
        this.rangeAxisUpperBound = upperBound;
    }
}

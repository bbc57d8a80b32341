/*
 * Supplies the histogram chart type for monitoring dialogs by passing its five constructor
 * arguments to MonitoringChart and building every view from fixed sample data held in the code.
 * getComponent calls getSampleChart, so each request yields a new HistogramView with one magenta
 * value marker and a single series, and nothing is shared between calls. The series holds 226
 * readings, each stored as the text of a ListItem, listed from smallest to largest, with a bin
 * count of 50.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import java.awt.Color;

import org.apache.pivot.charts.HistogramView;
import org.apache.pivot.charts.content.HistogramSeries;
import org.apache.pivot.charts.content.ValueMarker;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.content.ListItem;

/**
 * Class representing a histogram chart
 */
public class HistogramChart extends MonitoringChart<HistogramView> {
    /**
     * @param key the unique key for this chart
     * @param header the text to be set as chart header
     * @param footer the text to be set as chart footer
     * @param description the description text to be shown in a tooltip
     * @param parentQuery the query to be associated with this chart
     */
    public HistogramChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        // All five arguments go straight to MonitoringChart, and no field of this class is set
        // here.
        super(key, header, footer, description, parentQuery);
    }
    @Override
    protected HistogramView getComponent(boolean thumbnail) {
        // The thumbnail flag does not change the result: thumbnail and full-size requests both get
        // a freshly built sample view, so a caller cannot count on receiving the same instance
        // twice.
        return getSampleChart();
    }
    @Override
    protected void configure(HistogramView chart, boolean thumbnail) {
        // Configuration to be done here
    }

    /**
     * Builds the histogram from scratch on each call, adding the markers first, then the series,
     * then the chart data list that wraps the series. Nothing is cached, so all 226 list items are
     * created again every time.
     */
    @Override
    protected HistogramView getSampleChart() {
        HistogramView histogramChart = new HistogramView();
        List<ValueMarker> valueMarkers = new ArrayList<>();
        // The marker sits at 0.5 on the value scale with the label Marker 1. Only seven readings
        // lie below it, from 0.024 to 0.471, and 0.5 itself also appears as a reading.
        valueMarkers.add(new ValueMarker(0.5, Color.MAGENTA, "Marker 1"));
        histogramChart.setValueMarkers(valueMarkers);
        // The chart data is a list of series even though only one is added, so a second series
        // would be appended to this list before setChartData.
        List<HistogramSeries> chartData = new ArrayList<>();
        HistogramSeries<ListItem> histogramSeries = new HistogramSeries<>();
        // The bin count is fixed at 50 however many readings follow. With 226 readings that is an
        // average of 4.52 readings per bin.
        histogramSeries.setBinCount(50);
        // The series gets its name only through this setter, because it is constructed without
        // arguments.
        histogramSeries.setName("Data");
        // Each reading is the text of a ListItem rather than a number. This first one is the
        // smallest, 0.024, and every later reading is equal to or larger than the one before it.
        histogramSeries.add(new ListItem("0.024"));
        histogramSeries.add(new ListItem("0.061"));
        histogramSeries.add(new ListItem("0.091"));
        histogramSeries.add(new ListItem("0.32"));
        // Nothing falls between 0.091 and 0.32, so the low end of the range is sparse.
        histogramSeries.add(new ListItem("0.368"));
        histogramSeries.add(new ListItem("0.423"));
        histogramSeries.add(new ListItem("0.471"));
        histogramSeries.add(new ListItem("0.5"));
        histogramSeries.add(new ListItem("0.525"));
        histogramSeries.add(new ListItem("0.571"));
        // Duplicates are kept as separate items, so 0.571, added twice, counts twice.
        histogramSeries.add(new ListItem("0.571"));
        histogramSeries.add(new ListItem("0.6"));
        histogramSeries.add(new ListItem("0.6"));
        histogramSeries.add(new ListItem("0.604"));
        histogramSeries.add(new ListItem("0.642"));
        // From 0.667 to 0.7, neighbouring readings differ by only a few thousandths, so the data
        // clusters well above the marker at 0.5.
        histogramSeries.add(new ListItem("0.667"));
        histogramSeries.add(new ListItem("0.672"));
        histogramSeries.add(new ListItem("0.683"));
        histogramSeries.add(new ListItem("0.686"));
        histogramSeries.add(new ListItem("0.697"));
        histogramSeries.add(new ListItem("0.7"));
        histogramSeries.add(new ListItem("0.727"));
        histogramSeries.add(new ListItem("0.727"));
        histogramSeries.add(new ListItem("0.75"));
        histogramSeries.add(new ListItem("0.751"));
        histogramSeries.add(new ListItem("0.758"));
        histogramSeries.add(new ListItem("0.758"));
        histogramSeries.add(new ListItem("0.767"));
        histogramSeries.add(new ListItem("0.769"));
        histogramSeries.add(new ListItem("0.772"));
        histogramSeries.add(new ListItem("0.773"));
        histogramSeries.add(new ListItem("0.774"));
        histogramSeries.add(new ListItem("0.776"));
        histogramSeries.add(new ListItem("0.778"));
        histogramSeries.add(new ListItem("0.793"));
        histogramSeries.add(new ListItem("0.796"));
        histogramSeries.add(new ListItem("0.814"));
        histogramSeries.add(new ListItem("0.819"));
        // 0.82 is the 39th reading, so about a sixth of the 226 readings lie at or below it.
        histogramSeries.add(new ListItem("0.82"));
        histogramSeries.add(new ListItem("0.821"));
        histogramSeries.add(new ListItem("0.824"));
        histogramSeries.add(new ListItem("0.827"));
        histogramSeries.add(new ListItem("0.827"));
        histogramSeries.add(new ListItem("0.836"));
        histogramSeries.add(new ListItem("0.847"));
        histogramSeries.add(new ListItem("0.848"));
        histogramSeries.add(new ListItem("0.85"));
        histogramSeries.add(new ListItem("0.852"));
        histogramSeries.add(new ListItem("0.857"));
        histogramSeries.add(new ListItem("0.86"));
        histogramSeries.add(new ListItem("0.862"));
        histogramSeries.add(new ListItem("0.862"));
        histogramSeries.add(new ListItem("0.88"));
        histogramSeries.add(new ListItem("0.883"));
        histogramSeries.add(new ListItem("0.885"));
        histogramSeries.add(new ListItem("0.888"));
        histogramSeries.add(new ListItem("0.888"));
        histogramSeries.add(new ListItem("0.889"));
        histogramSeries.add(new ListItem("0.893"));
        // From here up to 1 the readings are packed closely, with neighbours usually a few
        // thousandths apart.
        histogramSeries.add(new ListItem("0.9"));
        histogramSeries.add(new ListItem("0.901"));
        histogramSeries.add(new ListItem("0.902"));
        histogramSeries.add(new ListItem("0.903"));
        histogramSeries.add(new ListItem("0.906"));
        histogramSeries.add(new ListItem("0.909"));
        histogramSeries.add(new ListItem("0.914"));
        histogramSeries.add(new ListItem("0.917"));
        histogramSeries.add(new ListItem("0.917"));
        histogramSeries.add(new ListItem("0.919"));
        histogramSeries.add(new ListItem("0.923"));
        histogramSeries.add(new ListItem("0.927"));
        histogramSeries.add(new ListItem("0.928"));
        histogramSeries.add(new ListItem("0.931"));
        histogramSeries.add(new ListItem("0.934"));
        histogramSeries.add(new ListItem("0.936"));
        histogramSeries.add(new ListItem("0.94"));
        histogramSeries.add(new ListItem("0.94"));
        histogramSeries.add(new ListItem("0.944"));
        histogramSeries.add(new ListItem("0.948"));
        histogramSeries.add(new ListItem("0.948"));
        histogramSeries.add(new ListItem("0.95"));
        histogramSeries.add(new ListItem("0.951"));
        histogramSeries.add(new ListItem("0.951"));
        histogramSeries.add(new ListItem("0.953"));
        histogramSeries.add(new ListItem("0.957"));
        histogramSeries.add(new ListItem("0.958"));
        histogramSeries.add(new ListItem("0.958"));
        histogramSeries.add(new ListItem("0.96"));
        histogramSeries.add(new ListItem("0.963"));
        histogramSeries.add(new ListItem("0.966"));
        histogramSeries.add(new ListItem("0.969"));
        histogramSeries.add(new ListItem("0.975"));
        histogramSeries.add(new ListItem("0.979"));
        histogramSeries.add(new ListItem("0.979"));
        histogramSeries.add(new ListItem("0.981"));
        histogramSeries.add(new ListItem("0.984"));
        histogramSeries.add(new ListItem("0.988"));
        histogramSeries.add(new ListItem("0.99"));
        histogramSeries.add(new ListItem("0.991"));
        histogramSeries.add(new ListItem("0.992"));
        histogramSeries.add(new ListItem("0.992"));
        histogramSeries.add(new ListItem("0.994"));
        histogramSeries.add(new ListItem("0.995"));
        histogramSeries.add(new ListItem("0.996"));
        // Eight items hold exactly 1, the longest run of equal values in the series. After the
        // last of them, 112 of the 226 readings, just under half, are at or below 1.
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1"));
        histogramSeries.add(new ListItem("1.003"));
        histogramSeries.add(new ListItem("1.004"));
        histogramSeries.add(new ListItem("1.006"));
        histogramSeries.add(new ListItem("1.008"));
        histogramSeries.add(new ListItem("1.008"));
        histogramSeries.add(new ListItem("1.01"));
        histogramSeries.add(new ListItem("1.012"));
        histogramSeries.add(new ListItem("1.014"));
        histogramSeries.add(new ListItem("1.016"));
        histogramSeries.add(new ListItem("1.017"));
        histogramSeries.add(new ListItem("1.017"));
        histogramSeries.add(new ListItem("1.017"));
        histogramSeries.add(new ListItem("1.018"));
        histogramSeries.add(new ListItem("1.021"));
        histogramSeries.add(new ListItem("1.022"));
        histogramSeries.add(new ListItem("1.022"));
        histogramSeries.add(new ListItem("1.023"));
        histogramSeries.add(new ListItem("1.025"));
        histogramSeries.add(new ListItem("1.026"));
        histogramSeries.add(new ListItem("1.028"));
        // Repeats are common in this stretch: 1.029, 1.033 and 1.043 each appear three times.
        histogramSeries.add(new ListItem("1.029"));
        histogramSeries.add(new ListItem("1.029"));
        histogramSeries.add(new ListItem("1.029"));
        histogramSeries.add(new ListItem("1.032"));
        histogramSeries.add(new ListItem("1.032"));
        histogramSeries.add(new ListItem("1.033"));
        histogramSeries.add(new ListItem("1.033"));
        histogramSeries.add(new ListItem("1.033"));
        histogramSeries.add(new ListItem("1.039"));
        histogramSeries.add(new ListItem("1.041"));
        histogramSeries.add(new ListItem("1.041"));
        histogramSeries.add(new ListItem("1.043"));
        histogramSeries.add(new ListItem("1.043"));
        histogramSeries.add(new ListItem("1.043"));
        histogramSeries.add(new ListItem("1.044"));
        histogramSeries.add(new ListItem("1.045"));
        histogramSeries.add(new ListItem("1.048"));
        histogramSeries.add(new ListItem("1.05"));
        histogramSeries.add(new ListItem("1.051"));
        histogramSeries.add(new ListItem("1.052"));
        histogramSeries.add(new ListItem("1.053"));
        histogramSeries.add(new ListItem("1.054"));
        histogramSeries.add(new ListItem("1.055"));
        histogramSeries.add(new ListItem("1.056"));
        histogramSeries.add(new ListItem("1.057"));
        histogramSeries.add(new ListItem("1.058"));
        histogramSeries.add(new ListItem("1.063"));
        histogramSeries.add(new ListItem("1.063"));
        histogramSeries.add(new ListItem("1.065"));
        histogramSeries.add(new ListItem("1.067"));
        histogramSeries.add(new ListItem("1.071"));
        histogramSeries.add(new ListItem("1.071"));
        histogramSeries.add(new ListItem("1.072"));
        histogramSeries.add(new ListItem("1.073"));
        histogramSeries.add(new ListItem("1.073"));
        histogramSeries.add(new ListItem("1.075"));
        histogramSeries.add(new ListItem("1.076"));
        histogramSeries.add(new ListItem("1.076"));
        histogramSeries.add(new ListItem("1.078"));
        histogramSeries.add(new ListItem("1.08"));
        histogramSeries.add(new ListItem("1.086"));
        histogramSeries.add(new ListItem("1.091"));
        histogramSeries.add(new ListItem("1.091"));
        histogramSeries.add(new ListItem("1.092"));
        histogramSeries.add(new ListItem("1.093"));
        histogramSeries.add(new ListItem("1.094"));
        histogramSeries.add(new ListItem("1.096"));
        histogramSeries.add(new ListItem("1.097"));
        histogramSeries.add(new ListItem("1.099"));
        histogramSeries.add(new ListItem("1.103"));
        histogramSeries.add(new ListItem("1.105"));
        histogramSeries.add(new ListItem("1.107"));
        histogramSeries.add(new ListItem("1.108"));
        histogramSeries.add(new ListItem("1.109"));
        histogramSeries.add(new ListItem("1.11"));
        histogramSeries.add(new ListItem("1.111"));
        histogramSeries.add(new ListItem("1.111"));
        // 1.111 appears five times in a row, the second-longest run after the run of 1s.
        histogramSeries.add(new ListItem("1.111"));
        histogramSeries.add(new ListItem("1.111"));
        histogramSeries.add(new ListItem("1.111"));
        histogramSeries.add(new ListItem("1.112"));
        histogramSeries.add(new ListItem("1.113"));
        histogramSeries.add(new ListItem("1.117"));
        histogramSeries.add(new ListItem("1.118"));
        histogramSeries.add(new ListItem("1.122"));
        histogramSeries.add(new ListItem("1.124"));
        histogramSeries.add(new ListItem("1.128"));
        histogramSeries.add(new ListItem("1.128"));
        histogramSeries.add(new ListItem("1.133"));
        histogramSeries.add(new ListItem("1.135"));
        histogramSeries.add(new ListItem("1.14"));
        histogramSeries.add(new ListItem("1.14"));
        histogramSeries.add(new ListItem("1.141"));
        // After 1.15 only 20 readings remain, rising to 1.228.
        histogramSeries.add(new ListItem("1.15"));
        histogramSeries.add(new ListItem("1.154"));
        histogramSeries.add(new ListItem("1.156"));
        histogramSeries.add(new ListItem("1.157"));
        histogramSeries.add(new ListItem("1.162"));
        histogramSeries.add(new ListItem("1.164"));
        histogramSeries.add(new ListItem("1.167"));
        histogramSeries.add(new ListItem("1.167"));
        histogramSeries.add(new ListItem("1.169"));
        histogramSeries.add(new ListItem("1.171"));
        histogramSeries.add(new ListItem("1.179"));
        histogramSeries.add(new ListItem("1.181"));
        histogramSeries.add(new ListItem("1.188"));
        histogramSeries.add(new ListItem("1.189"));
        histogramSeries.add(new ListItem("1.189"));
        histogramSeries.add(new ListItem("1.193"));
        histogramSeries.add(new ListItem("1.197"));
        histogramSeries.add(new ListItem("1.198"));
        histogramSeries.add(new ListItem("1.2"));
        // The step from 1.2 to 1.221 is 0.021, the widest gap near the top of the range.
        histogramSeries.add(new ListItem("1.221"));
        // 1.228 is the last and largest reading, so the data spans 0.024 to 1.228, a width of
        // 1.204.
        histogramSeries.add(new ListItem("1.228"));
        // The series is added to the chart data only after all readings are in it, and the list is
        // then handed to the view in one call.
        chartData.add(histogramSeries);
        histogramChart.setChartData(chartData);
        // The returned view already has its marker and data set, and this method configures it no
        // further.
        return histogramChart;
    }
}

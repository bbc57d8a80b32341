/*
 * Draws a pie chart from the categories and keyed values collected through addCategory and
 * addValue, and shows a fixed three-slice sample while both lists are empty. getComponent creates
 * a view, and configure fills it in a callback queued on the UI thread, so the returned view is
 * populated later. Each configure replaces the view's categories and puts all values into one
 * unnamed CategorySeries. Clearing the lists affects only views configured afterwards.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.ChartView;
import org.apache.pivot.charts.PieChartView;
import org.apache.pivot.charts.content.CategorySeries;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;

public class PieChart<T> extends MonitoringChart<PieChartView> {

    private List<ChartCategory> categories = new ArrayList<ChartCategory>();
    private List<PieChartValue<T>> values = new ArrayList<PieChartValue<T>>();

    public PieChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected PieChartView getComponent(boolean thumbnail) {
        // A chart with categories but no values, or with values but no categories, still gets a
        // real view rather than the sample.
        if (categories.getLength() == 0 && values.getLength() == 0) {
            return getSampleChart();
        }
        PieChartView chart = new PieChartView();
        configure(chart,thumbnail);
        return chart;
    }

    @Override
    protected void configure(final PieChartView chart, final boolean thumbnail) {
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                // Remove categories
                int categoryCount = chart.getCategories().getLength();
                // Existing categories are removed first, so repeated configure calls on the same
                // view do not add the categories twice.
                if (categoryCount>0) {
                    chart.getCategories().remove(0,categoryCount);
                }
                for (ChartCategory category : categories ) {
                    chart.getCategories().add(new ChartView.Category(category.getKey(),category.getLabel()));
                }

                List<CategorySeries> chartData = new ArrayList<CategorySeries>();
                // Add values
                CategorySeries categorySeries = new CategorySeries("");

                // Values are stored by key in a single series, so a key added twice keeps only its
                // later value. Slices are looked up by category key, so value keys need to match
                // those given to addCategory.
                for (PieChartValue value : values) {
                    categorySeries.put(value.key,value.value);
                }
                chartData.add(categorySeries);
                chart.setChartData(chartData);
                if (footerLabel != null && footer != null) {
                    footerLabel.setText(footer);
                }
            }
        });
    }



    public void addCategory(ChartCategory category) {
        categories.add(category);
    }

    public void addValue(String key, T value) {
        PieChartValue<T> pieChartValue = new PieChartValue<T>();
        pieChartValue.setKey(key);
        pieChartValue.setValue(value);
        values.add(pieChartValue);
    }

    public void clearValues() {
        values.clear();
    }

    public void clearCategories() {
        categories.clear();
    }

    /**
     * A key and value pair held in insertion order until configure copies it into the series.
     */
    public class PieChartValue<T> {
        private String key;
        private T value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    @Override
    protected PieChartView getSampleChart() {
        // Sample with categories a, b and c and one series that gives each of them a value.
        PieChartView chart = new PieChartView();
        chart.getCategories().add(new ChartView.Category("a", "A"));
        chart.getCategories().add(new ChartView.Category("b", "B"));
        chart.getCategories().add(new ChartView.Category("c", "C"));
        List<CategorySeries> chartData = new ArrayList<CategorySeries>();
        CategorySeries series = new CategorySeries("Example Series 1");
        series.put("a", 42.2);
        series.put("b", "27.9");
        series.put("c", "79.5");
        chartData.add(series);
        chart.setChartData(chartData);
        return chart;

    }

}

/*
 * Spider web chart that always returns the sample built by the inherited configureSampleChart on a
 * new view; configure is empty, so the thumbnail flag and caller data have no effect.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.charts.SpiderWebView;

public class SpiderWebChart extends MonitoringChart<SpiderWebView> {

    public SpiderWebChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected SpiderWebView getComponent(boolean thumbnail) {
        return getSampleChart();
    }

    @Override
    protected void configure(SpiderWebView chart, boolean thumbnail) {
    }

    @Override
    protected SpiderWebView getSampleChart() {
        return configureSampleChart(new SpiderWebView());
    }
}

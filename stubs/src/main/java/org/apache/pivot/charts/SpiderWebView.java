/*
 * Stands in for org.apache.pivot.charts.SpiderWebView, a class of a newer Apache Pivot that no registry
 * serves (Pivot 2.0.5 has none); written from the project's callers, with only the members they use.
 * It draws through the plain stand-in skin org.apache.pivot.charts.skin.PlainChartViewSkin.
 */
package org.apache.pivot.charts;

import org.apache.pivot.charts.skin.PlainChartViewSkin;

/**
 * Spider web chart of category series.
 */
public class SpiderWebView extends ChartView {
    public SpiderWebView() {
        setSkin(new PlainChartViewSkin());
    }
}

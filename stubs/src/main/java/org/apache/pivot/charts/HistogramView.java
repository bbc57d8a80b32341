/*
 * Stands in for org.apache.pivot.charts.HistogramView, a class of a newer Apache Pivot that no registry
 * serves (Pivot 2.0.5 has none); written from the project's callers, with only the members they use.
 * It draws through the plain stand-in skin org.apache.pivot.charts.skin.PlainChartViewSkin.
 */
package org.apache.pivot.charts;

import org.apache.pivot.charts.content.ValueMarker;
import org.apache.pivot.charts.skin.PlainChartViewSkin;
import org.apache.pivot.collections.List;

/**
 * Histogram of histogram series, with value markers.
 */
public class HistogramView extends ChartView {
    public HistogramView() {
        setSkin(new PlainChartViewSkin());
    }

    /** The markers are kept in the user data under "valueMarkers", where the skin reads them. */
    public void setValueMarkers(List<ValueMarker> valueMarkers) {
        getUserData().put(PlainChartViewSkin.VALUE_MARKERS_KEY, valueMarkers);
        repaint();
    }
}

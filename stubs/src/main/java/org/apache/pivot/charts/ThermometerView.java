/*
 * Stands in for org.apache.pivot.charts.ThermometerView, a class of a newer Apache Pivot that no registry
 * serves (Pivot 2.0.5 has none); written from the project's callers, with only the members they use.
 * It draws through the plain stand-in skin org.apache.pivot.charts.skin.PlainChartViewSkin.
 */
package org.apache.pivot.charts;

/**
 * Thermometer showing one value; the style "units" gives the units shown with it.
 */
public class ThermometerView extends SingleValueChartView {
    /** Units shown with the value. */
    public enum Units {
        NONE
    }
}

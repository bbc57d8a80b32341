/*
 * Stands in for org.apache.pivot.charts.content.HistogramSeries, a class of a newer Apache Pivot
 * that no registry serves (Pivot 2.0.5 has none); written from the project's callers, with only the
 * members they use.
 */
package org.apache.pivot.charts.content;

/**
 * Value series for a histogram, whose values are counted into a number of bins.
 */
public class HistogramSeries<T> extends ValueSeries<T> {
    private int binCount;

    public void setBinCount(int binCount) {
        this.binCount = binCount;
    }
}

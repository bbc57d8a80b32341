/*
 * Stands in for org.apache.pivot.charts.SingleValueChartView, a class of a newer Apache Pivot that no registry
 * serves (Pivot 2.0.5 has none); written from the project's callers, with only the members they use.
 * It draws through the plain stand-in skin org.apache.pivot.charts.skin.PlainChartViewSkin.
 */
package org.apache.pivot.charts;

import java.util.EnumMap;

import org.apache.pivot.charts.skin.PlainChartViewSkin;

/**
 * Chart of one value between a lower and an upper bound, with value ranges marking normal, warning
 * and critical values.
 */
public abstract class SingleValueChartView extends ChartView {
    /** Kinds of value range. */
    public enum Range {
        NORMAL, WARNING, CRITICAL
    }

    private Number lowerBound = 0;
    private Number upperBound = 100;
    private Number value = 0;
    private final EnumMap<Range, double[]> valueRanges = new EnumMap<>(Range.class);

    protected SingleValueChartView() {
        setSkin(new PlainChartViewSkin());
    }

    public Number getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(Number lowerBound) {
        this.lowerBound = lowerBound;
        repaint();
    }

    public Number getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(Number upperBound) {
        this.upperBound = upperBound;
        repaint();
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number value) {
        this.value = value;
        repaint();
    }

    /** Values from lower to upper (both included) belong to the given range. */
    public void setValueRange(Range range, double lower, double upper) {
        valueRanges.put(range, new double[] {lower, upper});
        repaint();
    }

    /** @return the range the value is in (the last one when ranges share a bound), or null. */
    public Range getRange() {
        Range result = null;
        for (Range range : valueRanges.keySet()) {
            double[] bounds = valueRanges.get(range);
            if (value.doubleValue() >= bounds[0] && value.doubleValue() <= bounds[1]) {
                result = range;
            }
        }
        return result;
    }
}

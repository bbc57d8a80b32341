/*
 * Stands in for org.apache.pivot.charts.content.ValueMarker, a class of a newer Apache Pivot that no
 * registry serves (Pivot 2.0.5 has none); written from the project's callers, with only the members
 * they use.
 */
package org.apache.pivot.charts.content;

import java.awt.Color;

/**
 * A labelled value drawn in a colour across a chart (a limit or a reference value).
 */
public class ValueMarker {
    private final double value;
    private final Color color;
    private final String label;

    public ValueMarker(double value, Color color, String label) {
        this.value = value;
        this.color = color;
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public Color getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }
}

/*
 * Stands in for the chart skins of a newer Apache Pivot that no registry serves (Pivot 2.0.5's
 * pivot-charts ships no skins): one plain skin, not a renderer, that shows the values of the chart
 * views the project uses. It is also a chart Provider giving this skin to every chart view.
 */
package org.apache.pivot.charts.skin;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import org.apache.pivot.charts.ChartView;
import org.apache.pivot.charts.DialView;
import org.apache.pivot.charts.Provider;
import org.apache.pivot.charts.SingleValueChartView;
import org.apache.pivot.charts.ThermometerView;
import org.apache.pivot.charts.content.Point;
import org.apache.pivot.charts.content.ValueMarker;
import org.apache.pivot.collections.Dictionary;
import org.apache.pivot.collections.List;
import org.apache.pivot.json.JSON;
import org.apache.pivot.wtk.Skin;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.content.ListItem;

/**
 * Draws a single value chart as a bar (a vertical one for a thermometer) or a needle (for a dial)
 * coloured by the value's range, with the value as text; any other chart as one line of text per
 * series, then its value markers.
 */
public class PlainChartViewSkin extends ChartViewSkin implements Provider {
    /** User data key under which a chart view keeps its List of ValueMarker. */
    public static final String VALUE_MARKERS_KEY = "valueMarkers";

    private static final Color[] RANGE_COLORS = {new Color(0x33aa33), new Color(0xee9900), new Color(0xdd2222)};

    private ThermometerView.Units units = ThermometerView.Units.NONE;
    private double rangeAxisLowerBound;
    private double rangeAxisUpperBound;
    private boolean candlestick;

    @Override
    public Class<? extends Skin> getSkinClass(Class<? extends ChartView> chartViewClass) {
        return PlainChartViewSkin.class;
    }

    @Override
    public ChartView.Element getElementAt(int x, int y) {
        return null;
    }

    @Override
    public int getPreferredWidth(int height) {
        return 160;
    }

    @Override
    public int getPreferredHeight(int width) {
        return 120;
    }

    @Override
    public void paint(Graphics2D graphics) {
        ChartView chartView = (ChartView) getComponent();
        int width = getWidth();
        int height = getHeight();
        if (getBackgroundColor() != null) {
            graphics.setColor(getBackgroundColor());
            graphics.fillRect(0, 0, width, height);
        }
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setFont(Theme.getTheme().getFont());
        FontMetrics metrics = graphics.getFontMetrics();
        int line = metrics.getHeight();
        if (chartView instanceof SingleValueChartView) {
            SingleValueChartView view = (SingleValueChartView) chartView;
            paintValue(graphics, view, width, height - line);
            graphics.setColor(Color.BLACK);
            graphics.drawString(String.valueOf(view.getValue()), 2, height - metrics.getDescent());
            return;
        }
        int y = line;
        graphics.setColor(Color.BLACK);
        if (chartView.getTitle() != null) {
            graphics.drawString(chartView.getTitle(), 2, y);
            y += line;
        }
        for (Object series : chartView.getChartData()) {
            StringBuilder text = new StringBuilder(String.valueOf(JSON.<Object>get(series, chartView.getSeriesNameKey()))).append(':');
            if (series instanceof Dictionary) {
                for (int i = 0; i < chartView.getCategories().getLength(); i++) {
                    ChartView.Category category = chartView.getCategories().get(i);
                    text.append(' ').append(category.getLabel()).append('=')
                        .append(JSON.<Object>get(series, category.getKey()));
                }
            } else if (series instanceof List) {
                for (Object item : (List<?>) series) {
                    text.append(' ').append(item instanceof Point ? "(" + ((Point) item).getX() + ", " + ((Point) item).getY() + ")"
                        : item instanceof ListItem ? ((ListItem) item).getText() : String.valueOf(item));
                }
            }
            graphics.drawString(text.toString(), 2, y);
            y += line;
        }
        @SuppressWarnings("unchecked")
        List<ValueMarker> markers = (List<ValueMarker>) chartView.getUserData().get(VALUE_MARKERS_KEY);
        if (markers != null) {
            for (ValueMarker marker : markers) {
                graphics.setColor(marker.getColor());
                graphics.drawString(marker.getLabel() + ": " + marker.getValue(), 2, y);
                y += line;
            }
        }
    }

    /** Draws the value's place between the bounds in the colour of its range. */
    private static void paintValue(Graphics2D graphics, SingleValueChartView view, int width, int height) {
        double lower = view.getLowerBound().doubleValue();
        double fraction = (view.getValue().doubleValue() - lower) / (view.getUpperBound().doubleValue() - lower);
        fraction = Math.max(0, Math.min(1, fraction));
        graphics.setColor(view.getRange() == null ? Color.GRAY : RANGE_COLORS[view.getRange().ordinal()]);
        if (view instanceof DialView) {
            int radius = Math.max(1, Math.min(width / 2, height) - 4);
            int cx = width / 2;
            int cy = height - 2;
            double angle = Math.PI * (1 - fraction);
            graphics.drawLine(cx, cy, cx + (int) (radius * Math.cos(angle)), cy - (int) (radius * Math.sin(angle)));
            graphics.setColor(Color.BLACK);
            graphics.drawArc(cx - radius, cy - radius, 2 * radius, 2 * radius, 0, 180);
        } else if (view instanceof ThermometerView) {
            int barHeight = (int) ((height - 4) * fraction);
            graphics.fillRect(width / 2 - 8, height - 2 - barHeight, 16, barHeight);
            graphics.setColor(Color.BLACK);
            graphics.drawRect(width / 2 - 8, 2, 16, height - 4);
        } else {
            graphics.fillRect(2, 2, (int) ((width - 4) * fraction), height - 4);
            graphics.setColor(Color.BLACK);
            graphics.drawRect(2, 2, width - 4, height - 4);
        }
    }

    /** Style "units" of a thermometer. */
    public ThermometerView.Units getUnits() {
        return units;
    }

    public void setUnits(ThermometerView.Units units) {
        this.units = units;
    }

    /** Style of a line chart (kept; the plain drawing has no axes). */
    public double getRangeAxisLowerBound() {
        return rangeAxisLowerBound;
    }

    public void setRangeAxisLowerBound(double rangeAxisLowerBound) {
        this.rangeAxisLowerBound = rangeAxisLowerBound;
    }

    /** Style of a line chart (kept; the plain drawing has no axes). */
    public double getRangeAxisUpperBound() {
        return rangeAxisUpperBound;
    }

    public void setRangeAxisUpperBound(double rangeAxisUpperBound) {
        this.rangeAxisUpperBound = rangeAxisUpperBound;
    }

    /** Style of a high/low chart (kept; the plain drawing shows values as text). */
    public boolean getCandlestick() {
        return candlestick;
    }

    public void setCandlestick(boolean candlestick) {
        this.candlestick = candlestick;
    }
}

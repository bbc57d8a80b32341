/*
 * Draws a percentage from 0 to 100 as a circular gauge image with a percent label, inside a
 * StackPane handed in by TextChart. configureStackPane either redraws the target at once or starts
 * a worker thread that steps from the last drawn value to the target one percent at a time. Each
 * redraw runs in a callback that updateImage queues on the UI thread; the callback replaces the
 * pane's children and records currentlyDisplayedValue. Call setValue before configureStackPane,
 * because the target is read when drawing starts.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.util.GraphicsUtil;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.StackPane;
import org.apache.pivot.wtk.media.Picture;

/**
 * A gauge chart.
 */
public class GaugeChart extends TextChart {
    /**
     * Pause after each animated step, so a full sweep from 0 to 100 takes 100 steps and at least
     * 2000 ms.
     */
    public static final int ANIMATION_DELAY_MILLISECONDS = 20;
    ImageView currentImageView;
    Label currentLabel;

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    /**
     * Defaults to true, so the gauge animates unless setAnimated(false) is called before
     * configureStackPane.
     */
    private boolean animated = true;

    public int getValue() {
        return value;
    }

    /**
     * Both 0 and 100 are accepted, while -1 or 101 throws IllegalArgumentException and leaves the
     * stored value as it was.
     */
    public void setValue(int value) {
        if (value < 0 || value > 100) {
            throw new IllegalArgumentException("value");
        }
        this.value = value;
    }

    private int value = 0;
    private int currentlyDisplayedValue = 0;
    /**
     * Each animation takes a new generation and stops once a newer one has started. Animations run
     * one at a time while holding the lock.
     */
    private final AtomicInteger animationGeneration = new AtomicInteger();
    private final Object animationLock = new Object();
    /**
     * @param key the unique key for this chart
     * @param header the text to be set as chart header
     * @param footer the text to be set as chart footer
     * @param description the description text to be shown in a tooltip
     * @param parentQuery the query to be associated with this chart
     */
    public GaugeChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
        setBackgroundColor("white");
        setText("");
        setChartMode(MonitoringChart.ChartMode.THUMBNAIL_ONLY);
    }

    @Override
    protected void configureStackPane(final StackPane stackPane, String imageName, String backgroundColor,
                                      String text, String labelStyleOverrides, boolean thumbnail) {
        stackPane.removeAll();
        if (backgroundColor == null || backgroundColor.isEmpty()) {
            backgroundColor = "#3DA3CD";
        }
        // A null or empty colour has already fallen back to the fixed default, and the colour is
        // wrapped as a style map, so white gives {backgroundColor:'white'}.
        AppUtil.setStyles(stackPane, String.format("{backgroundColor:'%1$s'}", backgroundColor));
        if (text == null) {
            text = "";
        }
        Label label = new Label(text);
        label.setStyleName(thumbnail ? "textChartLabelThumbnail" : "textChartLabel");
        // This text label lasts only until the first queued updateImage callback runs, because
        // that callback clears every child of the pane.
        stackPane.add(label);
        if (labelStyleOverrides != null && !labelStyleOverrides.isEmpty()) {
            AppUtil.setStyles(label, labelStyleOverrides);
        }

        if (animated) {
            // Step the displayed value towards the target one percent at a time
            final int generation = animationGeneration.incrementAndGet();
            // One thread is started per call. The generation was bumped first, so any older worker
            // returns at its next check and releases the lock. This worker checks again after
            // taking the lock, in case a still newer call has come in.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                  synchronized (animationLock) {
                    if (generation != animationGeneration.get()) {
                        return;
                    }
                    // Both ends are read once, so a setValue during the run does not redirect it.
                    // Going from 30 to 33 draws 31, 32 and 33, going from 50 to 47 draws 49, 48
                    // and 47, and equal values cause a single redraw.
                    int current = currentlyDisplayedValue;
                    int target = value;
                    if (current == target) {
                        updateImage(target, stackPane, true);
                    } else if (current < target) {
                        for (int i = current + 1; i < target + 1; ++i) {
                            if (generation != animationGeneration.get()) {
                                return;
                            }
                            updateImage(i, stackPane, true);
                        }
                    } else if (current > target) {
                        for (int i = current - 1; i >= target; --i) {
                            if (generation != animationGeneration.get()) {
                                return;
                            }
                            updateImage(i, stackPane, true);
                        }
                    }
                  }
                }
            });
            t.start();
        } else {
            // Without animation the target is drawn in one queued callback, and the caller does
            // not wait for it.
            updateImage(value, stackPane, false);
        }
    }

    private static final Color ACTIVE_COLOR = new Color(74, 125, 165);
    private static final Color INACTIVE_COLOR = new Color(239, 243, 247);
    private static final Color CRITICAL_COLOR = new Color(165, 48, 96);

    /**
     * Queues the redraw on the UI thread. With delay true, queueCallback waits until the callback
     * has run and then sleeps ANIMATION_DELAY_MILLISECONDS, which paces the worker. With delay
     * false it returns at once.
     */
    private void updateImage(final int percent, final StackPane stackPane, boolean delay) {
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                if (currentImageView != null) {
                    stackPane.remove(currentImageView);
                    currentImageView = null;
                }
                if (currentLabel != null) {
                    stackPane.remove(currentLabel);
                    currentLabel = null;
                }
                stackPane.removeAll();
                int width = 150;
                int height = 100;
                // The sweep angle is the percentage of a full circle, so 25 gives 90 degrees and
                // 100 gives 360. The image is always 150 by 100, and 324F is passed unchanged.
                BufferedImage image = GraphicsUtil.drawCircleImage(width, height, ACTIVE_COLOR, INACTIVE_COLOR,
                                                                   CRITICAL_COLOR, percent / 100f * 360f, 324F);

                ImageView imageView = new ImageView(new Picture(image));
                imageView.setStyleName("textChartImageView");
                currentImageView = imageView;
                stackPane.add(imageView);
                Label label = new Label(String.format("%1$d%%", percent));
                label.setStyleName("monitoringDialogGaugeLabel");
                currentLabel = label;
                stackPane.add(label);
                // Recorded only after the new image is in the pane, so the next animation starts
                // from what is actually shown.
                currentlyDisplayedValue = percent;
            }
        }, delay);
        if (!delay) {
            return;
        }
        // Any exception, interruption included, is swallowed, so the loop carries on with its next
        // step.
        try {
            Thread.sleep(ANIMATION_DELAY_MILLISECONDS);
        } catch (Exception ex) {
            // Nothing to do...
        }
    }
}

/*
 * Stands in for a chart with a static image. Thumbnails load 300x200.png, while full views and the
 * sample load 600x400.png, and configure does nothing.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.wtk.ImageView;

public class PlaceholderChart extends MonitoringChart<ImageView> {

    public PlaceholderChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }


    @Override
    protected ImageView getComponent(boolean thumbnail) {
        // Only the file name depends on the mode; the loading itself is done by AppUtil.loadImage.
        String image = thumbnail ? "300x200.png" : "600x400.png";
        return new ImageView(AppUtil.loadImage(image));
    }

    @Override
    protected void configure(ImageView chart, boolean thumbnail) {
    }

    @Override
    protected ImageView getSampleChart() {
        return new ImageView(AppUtil.loadImage("600x400.png"));
    }
}

/*
 * Shows a text tile: a StackPane with a background colour, an optional image and a label layered
 * over it. getComponent builds the pane at once from the current fields. configure instead clears
 * an existing pane and rebuilds it in a callback queued on the UI thread, then sets the inherited
 * footer. Both paths share configureStackPane, which supplies a default colour and an empty label
 * when values are missing.
 */
package com.mimerio.director.pivot.dialogs.monitoring.charts;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringChart;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;

import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.StackPane;

public class TextChart extends MonitoringChart<StackPane> {

    public static final String ACTIAN_BLUE = "#3DA3CD";
    public static final String ACTIAN_ORANGE = "#D66028";

    public static final String BLACK = "black";
    public static final String WHITE = "white";

    /**
     * labelStyleOverrides is a style string applied on top of the label's named style; a null or
     * empty imageName means no image is shown.
     */
    private String text;
    private String imageName;
    private String labelStyleOverrides;
    private String backgroundColor;

    public TextChart(String key, String header, String footer, String description, MonitoringQuery parentQuery) {
        super(key, header, footer, description, parentQuery);
    }

    @Override
    protected StackPane getComponent(boolean thumbnail) {
        return getStackPane(getImageName(), getBackgroundColor(), getText(),getLabelStyleOverrides(),thumbnail);
    }

    @Override
    protected void configure(final StackPane chart, final boolean thumbnail) {
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                chart.clear();
                configureStackPane(chart,imageName,backgroundColor,text,labelStyleOverrides,thumbnail);
                if (footerLabel != null && footer != null) {
                    footerLabel.setText(footer);
                }
            }
        });
    }


    @Override
    protected Component getSampleChart() {
        // Sample tile with the text Test, the default background, no image and the thumbnail label
        // style.
        return getStackPane(null,null,"Test",null,true);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getLabelStyleOverrides() {
        return labelStyleOverrides;
    }

    public void setLabelStyleOverrides(String labelStyleOverrides) {
        this.labelStyleOverrides = labelStyleOverrides;
    }

    private StackPane getStackPane(String imageName, String backgroundColor, String text, String labelStyleOverrides, boolean thumbnail) {

        StackPane result = new StackPane();
        configureStackPane(result, imageName, backgroundColor, text,labelStyleOverrides,thumbnail);
        return result;
    }

    protected void configureStackPane(StackPane stackPane, String imageName, String backgroundColor, String text, String labelStyleOverrides, boolean thumbnail) {
        // The pane is emptied first, so calling this on an existing pane replaces its content
        // instead of adding a second image and label.
        stackPane.removeAll();

        // Set the background
        if  (backgroundColor == null || backgroundColor.isEmpty()) {
            backgroundColor = ACTIAN_BLUE;
        }
        // The colour is inserted as a quoted style value, e.g. {backgroundColor:'white'} for the
        // WHITE constant.
        AppUtil.setStyles(stackPane, String.format("{backgroundColor:'%1$s'}", backgroundColor));

        // Add the image if we have one
        if (imageName != null && !imageName.isEmpty()) {
            // Added before the label so that the label is stacked above the image.
            ImageView imageView = new ImageView(AppUtil.loadImage(imageName));
            imageView.setStyleName("textChartImageView");
            stackPane.add(imageView);
        }

        // Format the text label
        if (text == null) {
            text = "";
        }
        Label textLabel = new Label(text);
        // Thumbnail and full-size tiles use different named label styles.
        textLabel.setStyleName(thumbnail?"textChartLabelThumbnail":"textChartLabel");
        stackPane.add(textLabel);
        // Overrides are applied after the style name, so their entries take precedence over the
        // named style.
        if (labelStyleOverrides != null && !labelStyleOverrides.isEmpty()) {
            AppUtil.setStyles(textLabel, labelStyleOverrides);
        }
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

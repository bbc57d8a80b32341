package com.mimerio.director.pivot.controls.skin;

import java.awt.Color;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.skin.terra.TerraAlertSkin;

public class DirectorAlertSkin extends TerraAlertSkin {

    private static Color BACKGROUND_COLOR = new Color(0xFBFBFB);
    private static Color BORDER_COLOR = new Color(0xE1E1E1);

    public DirectorAlertSkin() {
        // The border background uses the same color as the body, so the frame blends into the
        // alert instead of standing out.
        this.setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Pivot 2.0.5's alert skin has no border colour setters: the colours go to the styles of the
     * message border, the first component of the alert's content.
     */
    @Override
    public void install(Component component) {
        super.install(component);
        Border border = (Border) ((BoxPane) ((Alert) component).getContent()).get(0);
        border.getStyles().put("backgroundColor", BACKGROUND_COLOR);
        border.getStyles().put("color", BORDER_COLOR);
    }

}

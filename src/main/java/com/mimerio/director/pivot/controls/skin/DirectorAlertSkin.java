package com.mimerio.director.pivot.controls.skin;

import java.awt.Color;

import org.apache.pivot.wtk.skin.terra.TerraAlertSkin;

public class DirectorAlertSkin extends TerraAlertSkin {

    private static Color BACKGROUND_COLOR = new Color(0xFBFBFB);
    private static Color BORDER_COLOR = new Color(0xE1E1E1);

    public DirectorAlertSkin() {
        // The border background uses the same color as the body, so the frame blends into the
        // alert instead of standing out.
        this.setBackgroundColor(BACKGROUND_COLOR);
        this.setBorderBackgroundColor(BACKGROUND_COLOR);
        this.setBorderColor(BORDER_COLOR);
    }

}

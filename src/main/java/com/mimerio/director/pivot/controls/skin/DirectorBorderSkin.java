/*
 * Gives the Terra border skin a light grey background, a slightly darker grey outline and a blue
 * title.
 */
package com.mimerio.director.pivot.controls.skin;

import java.awt.Color;

import org.apache.pivot.wtk.skin.terra.TerraBorderSkin;

public class DirectorBorderSkin extends TerraBorderSkin {
    public DirectorBorderSkin() {
        super();

        setBackgroundColor(new Color(0xFBFBFB));
        setColor(new Color(0xE1E1E1));
        setTitleColor(new Color(0x0267AD));
    }
}

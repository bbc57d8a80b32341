/*
 * Renders button data vertically, with a centered label whose text wraps within the width the
 * renderer fills.
 */
package com.mimerio.director.pivot.controls;

import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.content.ButtonDataRenderer;

public class WrappingButtonRenderer extends ButtonDataRenderer {
	public WrappingButtonRenderer() {
	  // Vertical orientation stacks the icon above the label instead of beside it.
	  setOrientation(Orientation.VERTICAL);
	  // so that text wrapping works
	  getStyles().put("fill", true);
		label.getStyles().put("horizontalAlignment", HorizontalAlignment.CENTER);
		label.getStyles().put("wrapText", true);
	}
}

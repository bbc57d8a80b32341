package com.mimerio.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * AWT helpers: the font family lists, image overlay, and the gauge ring image.
 */
public final class GraphicsUtil
{
	private static String[] allFonts = null;
	private static String[] monospacedFonts = null;

	private GraphicsUtil()
	{
	}

	/**
	 * Builds the font lists in the background, so that they are ready when first asked for.
	 */
	public static void init()
	{
		new InitializationTask()
		{
			@Override
			protected void task() {
				getMonospacedFontFamilyNames();
			}
		};
	}

	/**
	 * @return Whether the family is one of the font families available here (case ignored).
	 */
	public static boolean isFontValid(String family)
	{
		for (String name : getAllFontFamilyNames()) {
			if (name.equalsIgnoreCase(family)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized String[] getAllFontFamilyNames()
	{
		if (allFonts == null) {
			allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}
		return allFonts.clone();
	}

	/**
	 * @return The families whose 'i', 'm' and 'W' have the same width.
	 */
	public static synchronized String[] getMonospacedFontFamilyNames()
	{
		if (monospacedFonts == null) {
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			List<String> names = new ArrayList<String>();
			for (String name : getAllFontFamilyNames()) {
				FontMetrics fm = g.getFontMetrics(new Font(name, Font.PLAIN, 12));
				if (fm.charWidth('i') == fm.charWidth('W') && fm.charWidth('m') == fm.charWidth('W')) {
					names.add(name);
				}
			}
			g.dispose();
			monospacedFonts = names.toArray(new String[names.size()]);
		}
		return monospacedFonts.clone();
	}

	/**
	 * @return A new image, as large as both, of the overlay (drawn with its transparency) over the base.
	 */
	public static BufferedImage createOverlayImage(BufferedImage base, BufferedImage overlay)
	{
		BufferedImage image = new BufferedImage(Math.max(base.getWidth(), overlay.getWidth()),
			Math.max(base.getHeight(), overlay.getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(base, 0, 0, null);
		g.drawImage(overlay, 0, 0, null);
		g.dispose();
		return image;
	}

	/**
	 * Draws a gauge ring centred in a transparent image: the whole ring in the inactive colour, then
	 * clockwise from the top the swept part in the active colour, but in the critical colour past
	 * <code>criticalDegrees</code>.
	 *
	 * @param sweepDegrees Degrees of the ring shown as used (0 to 360).
	 * @param criticalDegrees Degrees from which the used part counts as critical.
	 */
	public static BufferedImage drawCircleImage(int width, int height, Color active, Color inactive, Color critical,
			float sweepDegrees, float criticalDegrees)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		float size = Math.min(width, height);
		float thickness = size / 8;
		float diameter = size - thickness - 2;
		g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
		Arc2D.Float arc = new Arc2D.Float((width - diameter) / 2, (height - diameter) / 2, diameter, diameter, 90, -360, Arc2D.OPEN);
		g.setColor(inactive);
		g.draw(arc);
		arc.setAngleExtent(-Math.min(sweepDegrees, criticalDegrees));
		g.setColor(active);
		g.draw(arc);
		if (sweepDegrees > criticalDegrees) {
			arc.setAngleStart(90 - criticalDegrees);
			arc.setAngleExtent(criticalDegrees - sweepDegrees);
			g.setColor(critical);
			g.draw(arc);
		}
		g.dispose();
		return image;
	}
}

package com.mimerio.director.pivot;

import org.apache.pivot.wtk.media.Image;

/**
 * The running state shown on server and instance icons. Declaration order is the rank that
 * {@link #max} uses: NONE &lt; RED &lt; GREEN &lt; DARK_GREEN, so a combined light is running
 * (neither RED nor NONE) as soon as any of its servers runs, and a partial state outranks a full
 * one.
 */
public enum TrafficLight
{
	/** No server configured (0 of 0). */
	NONE(""),
	/** None of the configured servers running. */
	RED("overlay_red.png"),
	/** All configured servers running. */
	GREEN("overlay_green.png"),
	/** Some, or more than the configured number of, servers running. */
	DARK_GREEN("overlay_dark_green.png");

	private final String iconOverlay;

	private TrafficLight(String iconOverlay)
	{
		this.iconOverlay = iconOverlay;
	}

	/**
	 * @return The higher ranked light; the other one when either is null.
	 */
	public static TrafficLight max(TrafficLight a, TrafficLight b)
	{
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return (a.compareTo(b) >= 0) ? a : b;
	}

	/**
	 * @return The overlay image name under images/, empty for none.
	 */
	public String getIconOverlay()
	{
		return iconOverlay;
	}

	/**
	 * @return The icon of the server branch class with this light's overlay.
	 */
	public Image getIcon(ServerBranchClass sbc)
	{
		return sbc.getIcon(this);
	}
}

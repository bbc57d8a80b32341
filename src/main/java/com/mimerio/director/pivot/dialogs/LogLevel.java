package com.mimerio.director.pivot.dialogs;

import com.mimerio.util.Intl;

import java.awt.Color;

/**
 * Each level carries a display color; DEBUG and TRACE share white.
 */
public enum LogLevel
{
	ERROR(Color.RED),
	WARN(Color.YELLOW),
	INFO(Color.CYAN),
	DEBUG(Color.WHITE),
	TRACE(Color.WHITE),
	BUTTON(Color.ORANGE),
	MESSAGE(Color.GREEN);


	private Color color;
	
	LogLevel(Color color) 
	{
		this.color = color;
	}
	
	public Color getColor() { return this.color; }

	/**
	 * @return the level's name for display, from the resource key "logLevel." and the name in lower case, e.g. "logLevel.warn"
	 */
	public String getDisplayName() { return Intl.getString("logLevel", name().toLowerCase()); }
}

package com.mimerio.director.pivot.dialogs;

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
}

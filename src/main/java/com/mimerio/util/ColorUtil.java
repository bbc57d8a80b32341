/*
 * Derived AWT colors shared as constants, each built once from a standard Color via darker() or
 * brighter().
 */
package com.mimerio.util;

import java.awt.Color;

/**
 * Utilities for Color and Paint handling
 *
 */
public class ColorUtil
{
	public static final Color	DARK_GREEN = Color.green.darker();
	public static final Color	DARK_CYAN = Color.cyan.darker();
	public static final Color	BRIGHT_MAGENTA = Color.magenta.brighter();
	public static final Color	DARK_MAGENTA = Color.magenta.darker();
}

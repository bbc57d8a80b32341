/*
 * Names the charsets a log file can be read with and turns each name into a Charset: INGRES and
 * PLATFORM come from the instance, the three fixed names come from StandardCharsets, and DEFAULT
 * gives the JVM default.
 */
package com.mimerio.object;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum WellKnownCharset {
	INGRES,
	PLATFORM,
	UTF_8,
	ASCII,
	ISO_8859_1,
	DEFAULT;
	
	public static Charset getRealCharset(WellKnownCharset charset, InstanceObject instObj) {
		switch (charset) {
		case INGRES:
			return instObj.getCharset();
		case PLATFORM:
			return instObj.getStdCharset();
		case UTF_8:
			return StandardCharsets.UTF_8;
		case ASCII:
			return StandardCharsets.US_ASCII;
		case ISO_8859_1:
			return StandardCharsets.ISO_8859_1;
		// This branch covers DEFAULT. instObj is read only for INGRES and PLATFORM.
		default:
			return Charset.defaultCharset();
		}
	}
}

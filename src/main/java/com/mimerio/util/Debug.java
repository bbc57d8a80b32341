package com.mimerio.util;

/**
 * Provide debugging helpers.
 */
public class Debug
{
	/**
	 * Keeps the last two dot-separated segments before the first '(', e.g. "a.b.C.m(x)" gives
	 * "C.m(x)". With no '(' both searches return -1 and the whole string is returned.
	 */
	private static String getShortName(String input) {
		int ix = input.indexOf("(");
		int start = input.lastIndexOf(".", ix);
		start = input.lastIndexOf(".", start-1);
		return input.substring(start + 1);
	}
	/**
	 * Prints to System.out, prepending the calling method to the arguments.
	 * @param format Format string.
	 * @param args Arguments.
	 */
	public static void out(String format, Object... args)
	{
		String callingMethodName = getShortName(ClassUtil.getCallingMethod(1));
		System.out.format("%1$s: %2$s%n", callingMethodName, String.format(format, args));
	}

	/**
	 * Prints to System.err, prepending the calling method to the arguments.
	 * @param format Format string.
	 * @param args Arguments.
	 */
	public static void err(String format, Object... args)
	{
		String callingMethodName = getShortName(ClassUtil.getCallingMethod(1));
		System.err.format("%1$s: %2$s%n", callingMethodName, String.format(format, args));
	}
}

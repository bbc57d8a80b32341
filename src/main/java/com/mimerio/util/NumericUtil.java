package com.mimerio.util;

/**
 * Number helpers: powers of two and byte counts shown in B, KB, MB, GB or TB (1 KB = 1024 bytes).
 */
public final class NumericUtil
{
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };
	/** Keys (util#range.*) of the long unit names. */
	private static final String[] LONG_UNITS = { "bytes", "kilobytes", "megabytes", "gigabytes", "terabytes" };

	private NumericUtil()
	{
	}

	/**
	 * @return The smallest power of two not below the number, and at least 1.
	 */
	public static int roundUpPowerTwo(int n)
	{
		return (n <= 1) ? 1 : Integer.highestOneBit(n - 1) << 1;
	}

	/**
	 * @return Index into UNITS of the largest unit in which the count is at least 1.
	 */
	private static int range(long bytes)
	{
		int unit = 0;
		for (long b = Math.abs(bytes); b >= 1024 && unit < UNITS.length - 1; b /= 1024) {
			unit++;
		}
		return unit;
	}

	private static String format(long bytes, int fractionDigits)
	{
		int unit = range(bytes);
		if (unit == 0) {
			return bytes + " " + UNITS[0];
		}
		return String.format("%1$." + fractionDigits + "f %2$s", bytes / Math.pow(1024, unit), UNITS[unit]);
	}

	/**
	 * @return The count in its range with one decimal, e.g. "1.5 GB".
	 */
	public static String formatToRangeShort(long bytes)
	{
		return format(bytes, 1);
	}

	/**
	 * @return The count in its range with two decimals, e.g. "1.46 GB".
	 */
	public static String formatToRange(long bytes)
	{
		return format(bytes, 2);
	}

	/**
	 * @return The long name of the unit that {@link #formatToRange} uses for the count, e.g. "gigabytes".
	 */
	public static String getLongRangeName(long bytes)
	{
		return Intl.getString("util#range." + LONG_UNITS[range(bytes)]);
	}
}

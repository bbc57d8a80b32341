package com.mimerio.util;

/**
 * Command-line switches. A switch is an argument that starts with "-" or "--" followed by at least
 * one character, e.g. "-db" or "--database". Names are matched ignoring case, against the whole
 * switch text (a value written into the switch, as in "-db:name", is left to the caller).
 */
public final class Options
{
	private Options()
	{
	}

	/**
	 * @return The switch text without its "-" or "--", or <code>null</code> if the argument is not a switch.
	 */
	public static String isOption(String arg)
	{
		String text = arg.startsWith("--") ? arg.substring(2) : arg.startsWith("-") ? arg.substring(1) : "";
		return text.isEmpty() ? null : text;
	}

	/**
	 * @return Whether the argument is a switch equal to one of the names.
	 */
	public static boolean matchesOption(String arg, String... names)
	{
		return matchesOption(arg, false, names);
	}

	/**
	 * @param abbreviate When true, the switch also matches when it is the start of one of the names,
	 *                   e.g. "-passw" for "password".
	 * @return Whether the argument is a switch equal to (or, with abbreviate, the start of) one of the names.
	 */
	public static boolean matchesOption(String arg, boolean abbreviate, String... names)
	{
		String option = isOption(arg);
		if (option == null) {
			return false;
		}
		for (String name : names) {
			if (name.equalsIgnoreCase(option) || (abbreviate && name.regionMatches(true, 0, option, 0, option.length()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param abbreviate When true, the switch also matches any start of <code>longName</code> at least
	 *                   as long as <code>shortName</code>, e.g. "-adde" for ("addentry", "add").
	 * @return Whether the argument is a switch equal to <code>longName</code> or <code>shortName</code>
	 *         (or, with abbreviate, an abbreviation of <code>longName</code>).
	 */
	public static boolean matchesOption(String arg, String longName, String shortName, boolean abbreviate)
	{
		String option = isOption(arg);
		if (option == null) {
			return false;
		}
		return option.equalsIgnoreCase(longName) || option.equalsIgnoreCase(shortName)
			|| (abbreviate && option.length() >= shortName.length()
				&& longName.regionMatches(true, 0, option, 0, option.length()));
	}
}

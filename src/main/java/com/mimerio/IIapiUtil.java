package com.mimerio;

import com.mimerio.discovery.PathUtilities;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A utility class to provide helper methods for utility command invocations in the {@link
 * IIapi}
 */
public class IIapiUtil {
	/**
	 * Test for null or empty.
	 *
	 * @param value The value to test.
	 * @return value is null or is empty.
	 */
	private static boolean isNullOrEmpty(String value) {
		// Callers treat null and "" the same: the value is skipped, or passes the safety check.
		return (value == null) || value.isEmpty();
	}

	/**
	 * Generate a regex to check for safe characters. Currently to match the
	 * lexer for supported IDs.
	 */
	private static Pattern SAFE_COMMAND_LINE_PATTERN = Pattern.compile("" +
			"[\\p{L}\\p{N}_][\\p{L}\\p{N}_#@$\\.]*|\"[\\p{L}\\p{N}_#@$\\.]+\"");

	/**
	 * Check to see if the string is safe, or throw an exception.
	 * <p>
	 * It is safe if either it contains simple characters, or the {@link IIapi} instance is
	 * "fully authorized".
	 *
	 * @param inst The API instance.
	 * @param s The string.
	 * @return The string if it is safe.
	 */
	public static String safeIngresString(IIapi inst, String s) {
		// Fully authorized clients skip the check entirely. Null or empty values always pass it.
		if (!inst.isClientFullyAuthorized()) {
			if (!isNullOrEmpty(s) && !SAFE_COMMAND_LINE_PATTERN.matcher(s).matches()) {
				throw new IIapi.Exception(Intl.formatString("#iiapi.utilityUnsafeString", s));
			}
		}
		return s;
	}

	/**
	 * Generate a regex to check for a safe ConnectId. Currently to match the
	 * the requirements of the ingstop server component.
	 */
	private static Pattern SAFE_CONNECT_ID_PATTERN = Pattern.compile("[\\p{Alnum}][\\p{Alnum}\\\\]*");

	/**
	 * Check to see if the string is a safe ConnectId, or throw an exception.
	 * <p>
	 * It is safe if either it contains simple characters, or the {@link IIapi} instance is
	 * "fully authorized".
	 *
	 * @param inst The API instance.
	 * @param s The ConnectId.
	 * @return The string if it is safe.
	 */
	public static String safeConnectId(IIapi inst, String s) {
		// Same bypass rules as safeIngresString, but with the stricter ConnectId pattern.
		if (!inst.isClientFullyAuthorized()) {
			if (!isNullOrEmpty(s) && !SAFE_CONNECT_ID_PATTERN.matcher(s).matches()) {
				throw new IIapi.Exception(Intl.formatString("#iiapi.ingstopUnsafeString", s));
			}
		}
		return s;
	}

	/**
	 * Join an array of strings into a single delimited string.
	 *
	 * @param items          The array of strings.
	 * @param itemDelimiter  The delimiter to place between each item.
	 * @return The strings joined together.
	 */
	public static String join(String[] items, String itemDelimiter) {
		// Skips null items, and a null array gives "". A delimiter goes in only once text exists:
		// {"", "b"} gives "b", while {"a", "", "b"} with "," gives "a,,b".
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (String item : items) {
				if (item != null) {
					if (sb.length() > 0) {
						sb.append(itemDelimiter);
					}
					sb.append(item);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Test to see if the target instance is Windows based.
	 *
	 * @param inst The target instance.
	 * @return true: Windows based instance.
	 */
	public static boolean isWindows(IIapi inst) {
		IIapi.SysInfo sysInfo = inst.getSysInfo();
		// Only an osName starting with "Windows" counts, and the check is case-sensitive.
		return sysInfo.osName.startsWith("Windows");
	}

	/**
	 * Find the first newline, carriage return, form feed or tab at or after a position.
	 *
	 * @param s The string to search.
	 * @param from The position to start from.
	 * @return The index of the character, or -1 if none.
	 */
	private static int indexOfControlChar(String s, int from) {
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c == '\n') || (c == '\r') || (c == '\f') || (c == '\t')) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Escapes newline, carriage return, form feed and tab characters.
	 * <p>
	 *   If it is for a Windows target then the Windows command line escaping is also applied.
	 * </p>
	 *
	 * @param inst The target for the argument
	 * @param arg The argument to escape.
	 * @return The escaped string.
	 */
	public static String escapeForCmdLine(IIapi inst, String arg) {
		// The buffer is created only on the first match, so input without these characters is
		// returned unchanged. The 10 extra chars leave room for added backslashes.
		StringBuilder buf = null;
		int start = 0;
		int index;
		// Requires non-null arg. Each match copies the text before it, then a backslash and a
		// letter, so "a\nb" becomes "a\\nb".
		while ((index = indexOfControlChar(arg, start)) >= 0) {
			if (buf == null) {
				buf = new StringBuilder(arg.length() + 10);
			}
			buf.append(arg, start, index);
			buf.append('\\');
			switch (arg.charAt(index)) {
				case '\t':
					buf.append('t');
					break;
				case '\n':
					buf.append('n');
					break;
				case '\f':
					buf.append('f');
					break;
				case '\r':
					buf.append('r');
					break;
			}
			start = index + 1;
		}
		if (buf != null) {
			buf.append(arg, start, arg.length());
		}
		// Windows escaping runs after the control-character escaping, on its result.
		if (isWindows(inst)) {
			return CharUtil.windowsEscapeForCmdLine((buf != null) ? buf.toString() : arg);
		}
		return (buf != null) ? buf.toString() : arg;

	}

	/**
	 * Get the full path of the named Ingres command on the target instance. For a
	 * remote instance the command is returned unchanged.
	 *
	 * @param inst The target instance.
	 * @param command The command file name.
	 * @return The full path name of the command.
	 */
	public static String fullPathOf(IIapi inst, String command) {
		// Remote instances resolve the command on their own side, so no local file lookup happens.
		if (inst instanceof RemoteIIapi) {
			return command;
		}
		// Resolves against the instance's IIsystem directory; an unresolvable utility throws
		// instead of returning null.
		File exeFile = PathUtilities.getUtilityPath(new File(inst.getSysInfo().IIsystem), command);
		if (exeFile != null) {
			return exeFile.getPath();
		}
		throw new IIapi.Exception(Intl.formatString("#iiapi.utilityNotFound", command));
	}

	/**
	 * Sub-class used in the construction of safe command lines for launching Ingres utility
	 * commands. The class has essentially a private state, with a method for checking and
	 * constructing a command string.
	 */
	public static class Command {
		/**
		 * API instance for checking and escaping arguments
		 */
		private IIapi inst;

		/**
		 * The command line parts.
		 */
		private List<String> commandLine;

		/**
		 * Construct a new instance for the specific command to run.
		 *
		 * <p>
		 * <b>NOTE:</b> This implicitly checks the command has an executable
		 * file present on a local instance.
		 *
		 * @param utilityName The command.
		 * @param inst The target instance.
		 */
		public Command(String utilityName, IIapi inst) {
			this.inst = inst;
			this.commandLine = new ArrayList<>();
			// The executable path is always element 0. The constructor throws if a local instance
			// lacks the utility.
			this.commandLine.add(fullPathOf(inst, utilityName));
		}

		/**
		 * Get the command line.
		 *
		 * @return The command line with arguments.
		 */
		public List<String> getCommandLine() {
			// Returns the live list, so callers' changes alter this command.
			return this.commandLine;
		}

		/**
		 * Add a string to the command, unchecked and unescaped.
		 * <p>
		 * This is for arguments already prepared.
		 *
		 * @param value escaped to add
		 */
		public void add(String value) {
			// No safety check or escaping; the caller owns the argument's content.
			commandLine.add(value);
		}

		/**
		 * Add the database name, checked for safe characters, together with the server class.
		 * <p>
		 * <b>NOTE:</b> The argument string with class is not escaped for unsafe characters,
		 * security is deployed by checking the database name is safe.
		 *
		 * If <code>serverClass</code> is null then the server class is omitted.
		 *
		 * @param databaseName The name of the database - this is checked
		 * @param serverClass The server class or null to indicate none.
		 */
		public void checkAndAddServerClass(String databaseName, ServerClass serverClass) {
			// Only the database name is checked. The server class text is appended unescaped,
			// giving e.g. "mydb/cls".
			String safeDatabaseName = safeIngresString(this.inst, databaseName);
			if (serverClass != null) {
				commandLine.add(String.format("%1$s/%2$s", safeDatabaseName, serverClass.getServerClass()));
			} else {
				commandLine.add(safeDatabaseName);
			}
		}

		/**
		 * Conditionally add a safe string to the output for an option. Escape the value string
		 * for a command line.
		 * <p>
		 * If value is null or empty then the option is not added
		 *
		 * @param option Option to add
		 * @param value Value for option or standalone argument.
		 */
		public void checkAndAddSafeString(String option, String value) {
			if (!isNullOrEmpty(value)) {
				if (isNullOrEmpty(option)) {
					// The safety check covers the value alone, but the option plus value is
					// escaped as one argument: "-u" and "bob" give "-ubob".
					commandLine.add(escapeForCmdLine(this.inst, safeIngresString(this.inst, value)));
				} else {
					commandLine.add(escapeForCmdLine(this.inst, option + safeIngresString(this.inst, value)));
				}
			}
		}

		/**
		 * Conditionally add an option and value to the output argument vector for a launch string.
		 * Escape the value string for a command line.
		 * <p>
		 * If value is null or empty then the option is not added
		 *
		 * @param option Option to add
		 * @param value Value for option or standalone argument.
		 */
		public void checkAndAddString(String option, String value) {
			if (!isNullOrEmpty(value)) {
				if (isNullOrEmpty(option)) {
					// No safety check here; only control-character and Windows escaping apply.
					commandLine.add(escapeForCmdLine(this.inst, value));
				} else {
					commandLine.add(escapeForCmdLine(this.inst, option + value));
				}
			}
		}

		/**
		 * Conditionally add a 2 part option to the output argument vector for a launch string.
		 * <p>
		 * If value is null or empty then the option is not added
		 *
		 * @param option Option to add
		 * @param value Value for option.
		 */
		public void checkAndAdd2Options(String option, String value) {
			if (!isNullOrEmpty(value)) {
				// The option stays a separate, unescaped argument; only the value is escaped.
				commandLine.add(option);
				commandLine.add(escapeForCmdLine(this.inst, value));
			}
		}

		/**
		 * Conditionally add a 1 part option to the output argument vector for a launch string.
		 * <p>
		 * If value is true then the option is added
		 *
		 * @param option Option to add
		 * @param value Value test for option.
		 */
		public void checkAndAddOption(String option, boolean value) {
			if (value) {
				commandLine.add(option);
			}
		}

		/**
		 * Conditionally add a 1 part option to the output argument vector for a launch string.
		 * <p>
		 * If value is greater than zero the option is added
		 *
		 * @param option Option to add
		 * @param value Value test for option.
		 */
		public void checkAndAddOption(String option, int value) {
			// Zero or negative values omit the option. ("-p", 4) gives "-p=4".
			if (value > 0) {
				commandLine.add(String.format("%1$s=%2$d", option, value));
			}
		}

		/**
		 * Conditionally add a 2 part option to the output argument vector for a launch string
		 * where the second part is obtained from an enum.
		 * <p>
		 * If value is non-null then the option is added
		 *
		 * @param option Option to add
		 * @param value Value test for option.
		 */
		public void checkAndAddEnumOption(String option, Enum<? extends Enum> value) {
			if (value != null) {
				// Uses toString(), not name(), so an enum that overrides toString controls the
				// text written.
				commandLine.add(String.format("%1$s=%2$s", option, value.toString()));
			}
		}

		/**
		 * Conditionally add a 2 part option to the output argument vector for a launch string
		 * where the second part is a StringArray.
		 * <p>
		 * If values is non-null and non-empty then the option is added
		 *
		 * @param option Option to add (must not be escaped)
		 * @param values Array of string values for the option
		 */
		public void checkAndAddStringArray(String option, String[] values) {
			// Values are joined with ",", e.g. "-t" with {"a", "b"} gives "-ta,b".
			this.checkAndAddStringArray(option, values, ",");
		}

		/**
		 * Conditionally add a 2 part option to the output argument vector for a launch string
		 * where the second part is a StringArray.
		 * <p>
		 * If values is non-null and non-empty then the option is added
		 *
		 * @param option Option to add
		 * @param values StringArray for values
		 * @param joinChar Delimiter placed between the values
		 */
		public void checkAndAddStringArray(String option, String[] values, String joinChar) {
			// An array holding only nulls still passes this check, so the option is added with an
			// empty value.
			if ((values == null) || (values.length == 0)) {
				return;
			}
			if (isNullOrEmpty(option)) {
				commandLine.add(escapeForCmdLine(this.inst, join(values, joinChar)));
			} else {
				commandLine.add(escapeForCmdLine(this.inst, option + join(values, joinChar)));
			}

		}

	} // class Command

	/**
	 * Build a VWLoad command array from VWLoadOptions.
	 *
	 * @param inst      The target instance.
	 * @param name      The local database name.
	 * @param options   The options to use.
	 * @return          The command line for this execution.
	 */
	public static Command getVWLoadCommandLine(IIapi inst, String name, VWLoadOptions3_5 options) {
		// The order matters: options first, then the database name, then the files, then the older
		// single-letter flags.
		Command command = new Command("vwload", inst);
		command.checkAndAdd2Options("-a", options.attributes);
		command.checkAndAddOption("--header", options.header);
		command.checkAndAdd2Options("-f", options.fdelim);
		command.checkAndAdd2Options("-r", options.rdelim);
		command.checkAndAdd2Options("-q", options.quote);
		command.checkAndAdd2Options("-e", options.escape);
		command.checkAndAdd2Options("-d", options.dateFormat);
		command.checkAndAdd2Options("-n", options.nullValue);
		command.checkAndAddOption("--ignfirst", options.ignoreFirst);
		command.checkAndAddOption("--ignlast", options.ignoreLast);
		command.checkAndAdd2Options("--charset", options.charset);
		command.checkAndAdd2Options("--substitute", options.substitute);
		// Zero or negative skip and error counts are left off; each emits two arguments.
		if (options.skip > 0) {
			command.add("-s");
			command.add(Integer.toString(options.skip));
		}
		if (options.errCount > 0) {
			command.add("-x");
			command.add(Integer.toString(options.errCount));
		}
		// The frequency is passed only together with verbose.
		if (options.verbose) {
			command.add("-v");
			command.checkAndAdd2Options("-F", options.frequency);
		}
		if (options.rollback) {
			// Rollback is written as two arguments, "--rollback" and "on".
			command.add("--rollback");
			command.add("on");
		}
		command.checkAndAdd2Options("-u", options.effUser);
		command.checkAndAdd2Options("-l", options.log);
		command.checkAndAdd2Options("-t", options.tablename);
		// The database name is placed after all valued options and before the file names.
		command.checkAndAddServerClass(name, options.serverClass);
		if (options.filenames != null) {
			for (String filename : options.filenames) {
				// Null or empty file names are skipped; the others are escaped but not
				// safety-checked.
				if (!isNullOrEmpty(filename)) {
					command.add(escapeForCmdLine(inst, filename));
				}
			}
		}

		// Older vwload options
		command.checkAndAddOption("-m", options.timing);
		command.checkAndAddOption("-T", options.textMode);
		command.checkAndAddOption("-E", options.escapes);
		command.checkAndAddOption("-N", options.strictNulls);
		command.checkAndAddOption("-c", options.cluster);
		
		// DBMS user option
		if (!isNullOrEmpty(options.dbmsUser)) {
			StringBuilder worker = new StringBuilder();
			// The user name is escaped before it is embedded, and the result is added as one
			// "+user=..." argument.
			worker.append(String.format("+user=%1$s", escapeForCmdLine(inst, options.dbmsUser)));
			if (options.dbmsPassword != null) {
			}
			command.add(worker.toString());
		}
		return command;
	}
	
	/**
	 * Build a VWInfo command array from VWInfoOptions.
	 *
	 * @param inst      The target instance.
	 * @param name      The local database name.
	 * @param options   The options to use.
	 * @return          The command line for this execution.
	 */
	public static Command getVWInfoCommandLine(IIapi inst, String name, VWInfoOptions3 options) {
		// The executable comes from launchIIvwinfo, and its presence is checked by the Command
		// constructor.
		Command command  = new Command((options.launchIIvwinfo) ? "iivwinfo" : "vwinfo", inst);
		command.checkAndAddOption("--stats", options.stats);
		command.checkAndAddOption("--config", options.config);
		command.checkAndAddOption("--table_block_use", options.tableBlockUse);
		command.checkAndAddOption("--column_block_use", options.columnBlockUse);
		command.checkAndAddOption("--open_transactions", options.openTransactions);
		command.checkAndAddOption("--table_pdt_use", options.perTablePdtUse);

		command.checkAndAdd2Options("--user", options.effUser);
		command.checkAndAddOption("--verbose", options.verbose);
		command.checkAndAdd2Options("--table", options.tablename);
		// The database name goes last, after all options.
		command.checkAndAddServerClass(name, options.serverClass);
		
		return command;
	}
}

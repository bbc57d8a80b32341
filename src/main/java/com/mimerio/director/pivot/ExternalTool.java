package com.mimerio.director.pivot;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.discovery.PathUtilities;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describes the external tool(s) available to be invoked by the user
 */
public enum ExternalTool
{
	/**
	 * An empty command name means the user's own shell is launched. On Windows invoke replaces it
	 * with setingenvs.bat.
	 */
	INGRES_CMD_PROMPT(""),	// Runs setingenvs.bat on Windows, otherwise the user's shell
	ABF("abf", true),
	ACCESS_DB("accessdb"),
	INFO_DB("infodb", true),
	ING_MENU("ingmenu", true),
	IPM("ipm"),
	ISQL("isql", true),
	CATALOGDB("catalogdb"),
	CBF("cbf"),
	NETUTIL("netutil"),
	QBF("qbf", true),
	TABLES("tables", true),
	/**
	 * The (boolean, String) form marks a visual tool launched through a wrapper. In the (String,
	 * boolean) form the boolean says whether a database name may be passed.
	 */
	CONFIG_MANAGER(true, "vcbf"),
	EXPORT_ASSISTANT(false, "iea"),
	IMPORT_ASSISTANT(false, "iia"),
	NETWORK_UTILITY(false, "ingnet"),
	SERVICE_MANAGER(true, "winstart"),
	VISUAL_DBA(false, "vdba"),
	VISUAL_MANAGER(false, "ivm"),
	PERFORMANCE_MONITOR(false, "vdbamon"),
	VISUAL_SQL(false, "vdbasql"),
	JOURNAL_ANALYZER(false, "ija"),
	CACHE_STATISTICS(false, "ingcache.pmw"),
	PERFORMANCE_WIZARD(false, "perfwiz"),
	USER_DEFINED_DATATYPES(true, "iilink"),
	CONFIG_DIFF_ANALYZER(false, "vcda"),
	DB_OBJ_DIFF_ANALYZER(false, "vdda")
	;

	/**
	 * Whether this is a visual tool (and needs a wrapper to launch it) or not.
	 */
	public boolean isVisualTool;

	/**
	 * Whether this is an admin tool (and needs the admin wrapper) or not.
	 */
	public boolean admin;

	/**
	 * Whether this tool can be applied to a specific database or not.
	 */
	public boolean acceptsDatabase;

	private String commandName;

	ExternalTool(boolean admin, String name)
	{
		isVisualTool = true;
		this.admin = admin;
		acceptsDatabase = false;
		commandName = name;
	}

	ExternalTool(String name)
	{
		isVisualTool = false;
		admin = false;
		acceptsDatabase = false;
		commandName = name;
	}

	ExternalTool(String name, boolean fDatabase)
	{
		isVisualTool = false;
		admin = false;
		acceptsDatabase = fDatabase;
		commandName = name;
	}

	/**
	 * Get the name of the File as a String, quoting if necessary.
	 * @param file File whose path is required
	 * @return path name as a String.
	 */
	static private String fixPath(File file)
	{
		return CharUtil.doubleQuoteIfNeeded(file.getPath());
	}

	/**
	 * Quote an argument for a POSIX shell command line.
	 */
	static private String quoteForShell(String arg)
	{
		// Wraps the argument in single quotes and turns each embedded ' into '\''. For example,
		// it's becomes 'it'\''s'.
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Quote an argument for the Windows command interpreter.
	 */
	static private String quoteForCmd(String arg)
	{
		// Wraps the argument in double quotes and doubles any embedded quote. For example, a"b
		// becomes "a""b".
		return "\"" + arg.replace("\"", "\"\"") + "\"";
	}


	/**
	 * Build a Windows command interpreter process for the given program.
	 */
	static private ProcessBuilder batchProcess(boolean needStart, String envScriptName,
											   File fullPath, String... args)
	{
		String shell = System.getenv("ComSpec");
		List<String> command = new ArrayList<String>();

		command.add(shell);
		command.add("/c");
		if (envScriptName != null)
		{
			// "call script &" runs the environment script in the same cmd session, so its settings
			// carry over to the program that follows.
			command.add("call");
			command.add(envScriptName);
			command.add("&");
		}
		if (needStart)
		{
			command.add("start");
			// start takes its first quoted argument as the window title, so the quoted path fills
			// that slot before the program itself.
			command.add(String.format("\"%1$s\"", fullPath));
		}
		command.add(fixPath(fullPath));
		for (String arg : args)
		{
			command.add(quoteForCmd(arg));
		}

		return new ProcessBuilder(command);
	}

	/**
	 * Build a terminal window process running the given program in a shell.
	 */
	static private ProcessBuilder shellProcess(File iiSystem,
											   String envScriptName,
											   File fullPath, String...args)
	{
		String option = "-e";
		String shell = null;
		// If COLORTERM names a terminal (rather than a colour capability such as truecolor), its
		// value is used as the terminal with -x, running under $SHELL -c.
		// Otherwise a KDE session gives konsole -e, also under $SHELL. Failing both, xterm -e
		// receives the command string as-is, without a shell.
		String xterm = System.getenv("COLORTERM");
		if ("truecolor".equalsIgnoreCase(xterm) || "24bit".equalsIgnoreCase(xterm))
		{
			xterm = null;
		}
		if (xterm == null || xterm.isEmpty())
		{
			xterm = System.getenv("KDE_FULL_SESSION");
			if (xterm == null || xterm.isEmpty())
			{
				xterm = "xterm";
			}
			else
			{
				xterm = "konsole";
				shell = System.getenv("SHELL");
			}
		}
		else
		{
			option = "-x";
			shell = System.getenv("SHELL");
		}

		List<String> command = new ArrayList<String>();
		command.add(xterm);
		command.add(option);
		if (shell != null)
		{
			command.add(shell);
			command.add("-c");
		}
		StringBuilder cmd = new StringBuilder();
		// Builds a single string such as "export II_SYSTEM=<dir>; source <script>; <program>
		// 'db'". The sourcing part is omitted when there is no env script.
		cmd.append("export II_SYSTEM=").append(quoteForShell(iiSystem.getPath())).append(';');
		if (envScriptName != null)
		{
			cmd.append(" source ").append(quoteForShell(envScriptName)).append(';');
		}
		if (fullPath != null)
		{
			cmd.append(' ').append(fixPath(fullPath));
		}
		for (String arg : args)
		{
			cmd.append(' ').append(quoteForShell(arg));
		}
		command.add(cmd.toString());

		return new ProcessBuilder(command);
	}

	/**
	 * Launch an external tool.
	 * @param inst The Instance on which the tool should be run
	 * @param db The database on which the tool should operate (or null)
	 * @throws IOException
	 */
	public void invoke(InstanceInfo inst, DatabaseInfo db) throws IOException
	{
		boolean isWindows = Environment.isWindows();

		// Requires the instance's SysInfo to name an existing II_SYSTEM directory.
		IIapi.SysInfo sysInfo = inst.getInstanceObject().getSysInfo();
		File iiSystem = new File(sysInfo.IIsystem);
		if ( null == iiSystem || !iiSystem.exists())
		{
			throw new UnsupportedOperationException("Unable to determine the II_SYSTEM location.");
		}

		// Determine the shell to use.
		String shell = null;
		String envScriptName = null;

		if (!isWindows)
		{
			shell = System.getenv("SHELL");
			if (shell == null || shell.isEmpty())
			{
				throw new UnsupportedOperationException("Unable to determine SHELL to use.");
			}

			// csh-family shells get the .csh variant and all others the .sh variant. For example,
			// IIsystem "/opt/ingres", installation "II" and bash give
			// "/opt/ingres/ingres/.ingIIsh".
			String suffix = shell.endsWith("csh") ? "csh" : "sh";
			envScriptName =
					String.format("%1$s/ingres/.ing%2$s%3$s",
							sysInfo.IIsystem,
							sysInfo.IIinstallation,
							suffix);

			File envScript = new File(envScriptName);
			// A missing or non-executable script is skipped rather than treated as an error.
			if (!envScript.exists() || !envScript.canExecute())
			{
				envScriptName = null;
			}
		}
		else
		{
			File envScript = PathUtilities.getUtilityPath(iiSystem, "setingenvs.bat");
			if (envScript == null)
			{
				throw new UnsupportedOperationException("Unable to locate setingenvs.bat script.");
			}

			envScriptName = envScript.getPath();
		}

		if (this == ExternalTool.INGRES_CMD_PROMPT && isWindows)
		{
			// This overwrites the field on the shared enum constant, so it holds for every later
			// call in this JVM.
			commandName = "setingenvs.bat";
		}

		File fullPath = null;
		File workingDir = null;
		if (!commandName.isEmpty())
		{
			// Determine the full path for the command
			fullPath = PathUtilities.getUtilityPath(iiSystem, commandName);
			if (fullPath == null || !fullPath.exists() || !fullPath.canExecute())
			{
				String fmtStr = "Unable to find the full path for '%1$s'.";
				throw new UnsupportedOperationException(String.format(fmtStr, commandName));
			}
			// The tool runs from the directory it was found in.
			workingDir = fullPath.getParentFile();
		}
		else
		{
			// With no command name, the shell itself is launched from II_SYSTEM/ingres/bin.
			fullPath = new File(shell);
			workingDir = new File(iiSystem, "ingres/bin");
		}

		ProcessBuilder pb = null;
		if (isVisualTool)
		{
			String imagePath = isWindows ? fixPath(fullPath) : fullPath.getPath();

			switch (this)
			{
			// The cache statistics tool is started through perfmonwrap.bat, with the command name
			// as the argument.
			case CACHE_STATISTICS:
				File pmWrapPath = PathUtilities.getUtilityPath(iiSystem, "perfmonwrap.bat");
				pb = batchProcess(false, null, pmWrapPath, commandName);
				break;
			default:
				// Admin tools use ingadminwrap and all other visual tools use ingwrap.
				File wrapPath = PathUtilities.getUtilityPath(iiSystem, admin ? "ingadminwrap" : "ingwrap");
				pb = new ProcessBuilder(isWindows ? fixPath(wrapPath) : wrapPath.getPath(), imagePath);
				break;
			}
		}
		else if (isWindows)
		{
			if (acceptsDatabase && db != null)
			{
				pb = batchProcess(true, envScriptName, fullPath, db.obj.getRealName());
			}
			else
			{
				pb = batchProcess(true, envScriptName, fullPath);
			}
		}
		else
		{
			if (acceptsDatabase && db != null)
			{
				pb = shellProcess(iiSystem, envScriptName, fullPath, db.obj.getRealName());
			}
			else
			{
				pb = shellProcess(iiSystem, envScriptName, fullPath);
			}
		}

		if (pb != null)
		{
			pb.directory(workingDir);
			Map<String, String> env = pb.environment();
			// II_SYSTEM is set in the child's environment whichever launch path was taken.
			env.put("II_SYSTEM",  iiSystem.getPath());

			try
			{
				pb.start();
			}
			catch (IOException ioe)
			{
				// The failure is logged here and then still passed on to the caller.
				Logging.Except(ioe);
				throw ioe;
			}
		}
	}
}

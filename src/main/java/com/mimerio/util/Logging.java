package com.mimerio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * The program's log, written through java.util.logging to a log file and/or the console (both off
 * until set). Levels: 0 none, 1 fatal, 2 error, 3 warn, 4 info (the default), 5 debug. An entry is
 * written when its level is from 1 up to the current logging level. Formats follow
 * <code>String.format</code>; with no arguments the text is written as is, and a Throwable as last
 * argument is written with its stack trace.
 */
public class Logging
{
	/** Prefix of the logging attribute names (LoggingLevel, LogDirectory, LogFile, LogToConsole). */
	protected static String loggingClassName = Logging.class.getName() + ".";
	/** Directory of the log file, <code>null</code> until set. */
	protected static String logFileDir = null;
	/** Log file name, where <code>{DATE}</code> stands for the day's date; <code>null</code> until set. */
	protected static String logFileTemplate = null;
	protected static boolean logToConsole = false;

	private static final String DEFAULT_TEMPLATE = "daily-{DATE}.log";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final Level[] JUL_LEVELS = { Level.OFF, Level.SEVERE, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE };

	/** All entries go to this logger; only its own handlers write them unless the configuration says otherwise. */
	private static final Logger LOGGER = Logger.getLogger("com.mimerio");
	private static volatile int loggingLevel = 4;
	private static Handler fileHandler = null;
	private static Handler consoleHandler = null;

	/** One line per entry: time, level, source name, message, then any stack trace. */
	private static final Formatter FORMATTER = new Formatter()
	{
		@Override
		public String format(LogRecord r) {
			String name = r.getLoggerName();
			StringWriter out = new StringWriter();
			out.write(String.format("%1$s %2$-7s %3$s: %4$s%n",
				TIME.format(LocalDateTime.ofInstant(r.getInstant(), ZoneId.systemDefault())),
				r.getLevel().getName(), name.substring(name.lastIndexOf('.') + 1), r.getMessage()));
			if (r.getThrown() != null) {
				r.getThrown().printStackTrace(new PrintWriter(out));
			}
			return out.toString();
		}
	};

	static {
		LOGGER.setUseParentHandlers(false);
		LOGGER.setLevel(Level.ALL);
	}

	private final String name;

	public Logging(Class<?> clazz)
	{
		this(clazz.getName());
	}

	protected Logging(String name)
	{
		this.name = name;
	}

	public void debug(String fmt, Object... args) { log(5, fmt, args); }

	public void info(String fmt, Object... args) { log(4, fmt, args); }

	public void warn(String fmt, Object... args) { log(3, fmt, args); }

	public void error(String fmt, Object... args) { logError(2, fmt, args); }

	public void fatal(String fmt, Object... args) { logError(1, fmt, args); }

	/** Writes an entry at the level's own severity, if the level is enabled. */
	public void log(int level, String fmt, Object... args)
	{
		write(name, level, (level >= 1 && level <= 5) ? JUL_LEVELS[level] : Level.INFO, null, fmt, args);
	}

	/** Writes an error (SEVERE) entry, if the level is enabled. */
	public void logError(int level, String fmt, Object... args)
	{
		write(name, level, Level.SEVERE, null, fmt, args);
	}

	/** Writes the explanation and the exception's stack trace at error level. */
	public void except(String expl, Throwable t)
	{
		write(name, 2, Level.SEVERE, t, "%1$s", expl);
	}

	public void except(Throwable t)
	{
		except(String.valueOf(t), t);
	}

	/** Writes the Java, OS and memory facts of this process at the level. */
	public void logJVMInfo(int level)
	{
		Runtime rt = Runtime.getRuntime();
		log(level, "Java %1$s (%2$s), %3$s-bit, %4$s %5$s (%6$s), max memory %7$d MB, %8$d processors",
			Environment.javaVersion(), System.getProperty("java.vendor"), Environment.dataModel(),
			System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"),
			rt.maxMemory() / (1024 * 1024), rt.availableProcessors());
	}

	public boolean isDebugEnabled() { return isLevelEnabled(5); }

	public boolean isInfoEnabled() { return isLevelEnabled(4); }

	public boolean isWarnEnabled() { return isLevelEnabled(3); }

	public boolean isErrorEnabled() { return isLevelEnabled(2); }

	public boolean isFatalEnabled() { return isLevelEnabled(1); }

	public static void Debug(String fmt, Object... args) { Log(5, fmt, args); }

	public static void Info(String fmt, Object... args) { Log(4, fmt, args); }

	public static void Warn(String fmt, Object... args) { Log(3, fmt, args); }

	public static void Error(String fmt, Object... args) { LogError(2, fmt, args); }

	public static void Log(int level, String fmt, Object... args)
	{
		write(LOGGER.getName(), level, (level >= 1 && level <= 5) ? JUL_LEVELS[level] : Level.INFO, null, fmt, args);
	}

	public static void LogError(int level, String fmt, Object... args)
	{
		write(LOGGER.getName(), level, Level.SEVERE, null, fmt, args);
	}

	public static void Except(String expl, Throwable t)
	{
		write(LOGGER.getName(), 2, Level.SEVERE, t, "%1$s", expl);
	}

	public static void Except(Throwable t)
	{
		Except(String.valueOf(t), t);
	}

	private static void write(String source, int level, Level julLevel, Throwable thrown, String fmt, Object... args)
	{
		if (!isLevelEnabled(level)) {
			return;
		}
		String msg = fmt;
		if (args != null && args.length > 0) {
			if (thrown == null && args[args.length - 1] instanceof Throwable) {
				thrown = (Throwable) args[args.length - 1];
			}
			try {
				msg = String.format(fmt, args);
			} catch (RuntimeException ex) {
				// A bad format must not fail the caller: write the parts instead.
				msg = fmt + " " + Arrays.toString(args);
			}
		}
		LogRecord r = new LogRecord(julLevel, msg);
		r.setLoggerName(source);
		r.setSourceClassName(source);
		r.setThrown(thrown);
		LOGGER.log(r);
	}

	public static boolean isLoggingLevelValid(int level)
	{
		return level >= 0 && level <= 5;
	}

	public static boolean isLevelEnabled(int level)
	{
		return level >= 1 && level <= loggingLevel;
	}

	public static Integer getLoggingLevel()
	{
		return loggingLevel;
	}

	/** Sets the level from its number; text that is not a valid level is ignored. */
	public static void setLoggingLevel(String level)
	{
		try {
			int value = Integer.parseInt(level.trim());
			if (isLoggingLevelValid(value)) {
				loggingLevel = value;
			}
		} catch (NumberFormatException ex) {
			Warn("Invalid logging level \"%1$s\"", level);
		}
	}

	/**
	 * Logs to a file in <code>dir</code> named by <code>fileTemplate</code>, where <code>{DATE}</code>
	 * becomes the date (yyyy-MM-dd); a new file is begun when the date changes. Entries are appended.
	 */
	public static synchronized void setLogFile(String dir, String fileTemplate)
	{
		logFileDir = dir;
		logFileTemplate = fileTemplate;
		new File(dir).mkdirs();
		Handler handler = new StreamHandler()
		{
			private String date = null;

			@Override
			public synchronized void publish(LogRecord r) {
				String today = LocalDate.now().toString();
				if (!today.equals(date)) {
					try {
						setOutputStream(new FileOutputStream(new File(dir, fileTemplate.replace("{DATE}", today)), true));
						date = today;
					} catch (IOException ex) {
						reportError(null, ex, ErrorManager.OPEN_FAILURE);
						return;
					}
				}
				super.publish(r);
				flush();
			}
		};
		replaceHandler(fileHandler, handler);
		fileHandler = handler;
	}

	/** Writes the log to System.err as well, or stops doing so. */
	public static synchronized void setConsoleLogging(boolean on)
	{
		logToConsole = on;
		if (on && consoleHandler == null) {
			consoleHandler = new ConsoleHandler();
			replaceHandler(null, consoleHandler);
		} else if (!on && consoleHandler != null) {
			replaceHandler(consoleHandler, null);
			consoleHandler = null;
		}
	}

	private static void replaceHandler(Handler old, Handler handler)
	{
		if (old != null) {
			LOGGER.removeHandler(old);
			old.close();
		}
		if (handler != null) {
			handler.setFormatter(FORMATTER);
			handler.setLevel(Level.ALL);
			LOGGER.addHandler(handler);
		}
	}

	/**
	 * Loads logging properties (a <code>null</code> stream gives none), with <code>overrides</code>
	 * (may be <code>null</code>) laid over them, into the LogManager. The Logging attributes among them
	 * (<code>loggingClassName</code> + LoggingLevel, LogDirectory, LogFile, LogToConsole) set this log;
	 * settings they leave out keep their current values.
	 */
	public static synchronized void readConfiguration(InputStream in, Properties overrides) throws IOException
	{
		Properties props = new Properties();
		if (in != null) {
			props.load(in);
		}
		if (overrides != null) {
			props.putAll(overrides);
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		props.store(buf, null);
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(buf.toByteArray()));

		// The LogManager reset closed every handler, these too: set them up again.
		fileHandler = null;
		consoleHandler = null;
		LOGGER.setLevel(Level.ALL);
		String level = props.getProperty(loggingClassName + "LoggingLevel");
		if (level != null) {
			setLoggingLevel(level);
		}
		String dir = props.getProperty(loggingClassName + "LogDirectory", logFileDir);
		String file = props.getProperty(loggingClassName + "LogFile", logFileTemplate);
		if (dir != null || file != null) {
			setLogFile((dir == null) ? "." : dir, (file == null) ? DEFAULT_TEMPLATE : file);
		}
		setConsoleLogging(Boolean.parseBoolean(props.getProperty(loggingClassName + "LogToConsole", String.valueOf(logToConsole))));
	}

	/** Flushes the log; with <code>close</code>, also closes the file and console output. */
	public static synchronized void stopLogging(boolean close)
	{
		for (Handler handler : LOGGER.getHandlers()) {
			handler.flush();
			if (close) {
				LOGGER.removeHandler(handler);
				handler.close();
			}
		}
		if (close) {
			fileHandler = null;
			consoleHandler = null;
		}
	}

	/** Appends the current time, yyyy-MM-dd HH:mm:ss.SSS. */
	public static void formatTime(StringBuffer buf)
	{
		buf.append(TIME.format(LocalDateTime.now()));
	}
}

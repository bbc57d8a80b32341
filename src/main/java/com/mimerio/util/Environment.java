package com.mimerio.util;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facts about the running program and its machine: the kind of application, the product name,
 * the OS and Java, the user, the app-wide current directory and a high-resolution timer.
 */
public final class Environment
{
	private static boolean desktopApp = false;
	private static boolean webStartApp = false;
	private static boolean guiApp = false;
	private static String productName = null;
	private static volatile File currentDirectory = new File(System.getProperty("user.dir"));
	private static Map<String, String> startupProperties = Collections.emptyMap();

	private Environment()
	{
	}

	public static void setDesktopApp(boolean value) { desktopApp = value; }

	public static boolean isDesktopApp() { return desktopApp; }

	public static void setWebStartApp(boolean value) { webStartApp = value; }

	public static boolean isWebStartApp() { return webStartApp; }

	public static void setGUIApp(boolean value) { guiApp = value; }

	public static boolean isGUIApp() { return guiApp; }

	public static void setProductName(String name) { productName = name; }

	public static String getProductName() { return productName; }

	public static boolean isWindows()
	{
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isOSX()
	{
		return System.getProperty("os.name").startsWith("Mac");
	}

	/**
	 * @return The leading number of the OS version, e.g. "6.1" for "6.1" or "6.8" for "6.8.0-45-generic".
	 */
	public static String osVersion()
	{
		Matcher m = Pattern.compile("^\\d+(\\.\\d+)?").matcher(System.getProperty("os.version"));
		return m.find() ? m.group() : "0";
	}

	public static String javaVersion()
	{
		return System.getProperty("java.version");
	}

	/**
	 * @return "32" or "64", the JVM's data model.
	 */
	public static String dataModel()
	{
		return System.getProperty("sun.arch.data.model");
	}

	public static String currentUser()
	{
		return System.getProperty("user.name");
	}

	public static String hostName()
	{
		return NetworkUtil.getLocalHostName();
	}

	public static long getProcessID()
	{
		return ProcessHandle.current().pid();
	}

	public static String lineSeparator()
	{
		return System.lineSeparator();
	}

	public static File userHomeDir()
	{
		return new File(System.getProperty("user.home"));
	}

	/**
	 * @return The directory last used for files, shared by the whole application (at first the working directory).
	 */
	public static File currentDirectory()
	{
		return currentDirectory;
	}

	public static void setCurrentDirectory(File dir)
	{
		currentDirectory = dir;
	}

	/** @return The timer's current value, in {@link #highResTimeUnit()} ticks. */
	public static long highResTimer()
	{
		return System.nanoTime();
	}

	public static TimeUnit highResTimeUnit()
	{
		return TimeUnit.NANOSECONDS;
	}

	/** @return Timer ticks per second. */
	public static long highResTimerResolution()
	{
		return 1000000000L;
	}

	/** Keeps the properties the application was started with. */
	public static void setStartupProperties(Map<String, String> properties)
	{
		startupProperties = properties;
	}

	public static Map<String, String> getStartupProperties()
	{
		return startupProperties;
	}
}

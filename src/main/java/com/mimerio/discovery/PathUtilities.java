package com.mimerio.discovery;

import com.mimerio.util.Environment;

import java.io.File;

/**
 * Where the installation on this machine lives, and where its utilities are.
 */
public final class PathUtilities {

	/** The setting naming the installation's root directory. */
	private static final String II_SYSTEM_KEY = "II_SYSTEM";
	/** The directories under II_SYSTEM that hold executables, searched in this order. */
	private static final String[] UTILITY_DIRS = { "ingres/bin", "ingres/utility" };

	/** False once local (direct) connections have been turned off. */
	private static volatile boolean directAllowed = true;

	private PathUtilities() {
	}

	/**
	 * Allows (true) or forbids (false) loading the local installation directly; while forbidden,
	 * {@link #getOurIISystem()} returns null.
	 */
	public static void addRemoveIngresPaths(boolean add) {
		directAllowed = add;
	}

	/**
	 * @return II_SYSTEM (system property, else environment), or null when unset.
	 */
	public static File getIISystem() {
		String path = System.getProperty(II_SYSTEM_KEY, System.getenv(II_SYSTEM_KEY));
		return (path == null || path.trim().isEmpty()) ? null : new File(path.trim());
	}

	/**
	 * @return The installation this program may load directly, or null when there is none or
	 *         direct connections are not allowed.
	 */
	public static File getOurIISystem() {
		File iiSystem = getIISystem();
		return (directAllowed && iiSystem != null && new File(iiSystem, "ingres").isDirectory()) ? iiSystem : null;
	}

	/**
	 * @param exe	The utility name; on Windows a name without extension also matches ".exe" and
	 *				".bat".
	 * @return The utility under {@code <iiSystem>/ingres/bin} or {@code ingres/utility}, or null
	 *         when not found (or iiSystem is null).
	 */
	public static File getUtilityPath(File iiSystem, String exe) {
		if (iiSystem == null) {
			return null;
		}
		String[] names = (Environment.isWindows() && exe.indexOf('.') < 0)
			? new String[] { exe + ".exe", exe + ".bat", exe }
			: new String[] { exe };
		for (String dir : UTILITY_DIRS) {
			for (String name : names) {
				File file = new File(new File(iiSystem, dir), name);
				if (file.isFile()) {
					return file;
				}
			}
		}
		return null;
	}
}

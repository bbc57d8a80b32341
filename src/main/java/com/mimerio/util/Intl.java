package com.mimerio.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.json.JSON;
import org.apache.pivot.util.Resources;

/**
 * Localized strings. A key <code>pkg#a.b</code> is looked up in the bundle
 * <code>com.mimerio.&lt;pkg&gt;.Resources</code> (an empty <code>pkg</code> names
 * <code>com.mimerio.Resources</code>), loaded on first use. A key without <code>#</code> goes to
 * the application provider set by {@link #initResources}. Dotted keys are paths into nested JSON
 * objects. A missing key or bundle yields the key itself.
 */
public final class Intl {

	private static final String PACKAGE_ROOT = "com.mimerio";
	private static final String BUNDLE_NAME  = "Resources";

	/** Application provider for plain keys, <code>null</code> until {@link #initResources}. */
	private static Resources provider = null;

	/** Locale of the package bundles, <code>null</code> means the default locale. */
	private static Locale packageLocale = null;

	/** Loaded package bundles by prefix; a <code>null</code> value marks a bundle not found. */
	private static final Map<String, Resources> packageResources = new HashMap<String, Resources>();

	private Intl() {
	}

	/**
	 * The application's strings: a Pivot <code>Resources</code>, or null when they could not be loaded.
	 */
	public interface Provider {
		Resources getResources();
	}

	/**
	 * Install the application provider used for keys without a package prefix.
	 */
	public static void initResources(Provider p) {
		provider = p.getResources();
	}

	/**
	 * Drop every loaded package bundle; they are loaded again in <code>locale</code> on next use.
	 */
	public static synchronized void initAllPackageResources(Locale locale) {
		packageLocale = locale;
		packageResources.clear();
	}

	/**
	 * @return The application provider (a Pivot <code>Resources</code>), or <code>null</code>.
	 */
	public static Object getSource() {
		return provider;
	}

	/**
	 * Log the application provider and the package bundles loaded so far.
	 */
	public static synchronized void logProviders() {
		if (provider == null) {
			Logging.Info("Intl: no application provider");
		} else {
			Logging.Info("Intl: application provider %1$s, locale %2$s", provider.getBaseName(), provider.getLocale());
		}
		for (Map.Entry<String, Resources> entry : packageResources.entrySet()) {
			Resources res = entry.getValue();
			if (res == null) {
				Logging.Info("Intl: bundle %1$s not found", bundleName(entry.getKey()));
			} else {
				Logging.Info("Intl: bundle %1$s, locale %2$s", res.getBaseName(), res.getLocale());
			}
		}
	}

	private static String bundleName(String pkg) {
		return pkg.isEmpty() ? PACKAGE_ROOT + "." + BUNDLE_NAME : PACKAGE_ROOT + "." + pkg + "." + BUNDLE_NAME;
	}

	/**
	 * @return The bundle for the package prefix, loaded on first use, or <code>null</code>.
	 */
	private static synchronized Resources getPackageResources(String pkg) {
		if (packageResources.containsKey(pkg)) {
			return packageResources.get(pkg);
		}
		Resources res = null;
		try {
			res = new Resources(bundleName(pkg), (packageLocale == null) ? Locale.getDefault() : packageLocale);
			packageResources.put(pkg, res);
		} catch (Exception ex) {
			// Marked as missing before logging, so a lookup made while logging does not retry.
			packageResources.put(pkg, null);
			Logging.Error("Intl: cannot load bundle %1$s: %2$s", bundleName(pkg), ex);
		}
		return res;
	}

	/**
	 * @return The value stored for the key (String, list or object), or <code>null</code>.
	 */
	private static Object lookup(String key) {
		int hash = key.indexOf('#');
		Resources res = (hash < 0) ? provider : getPackageResources(key.substring(0, hash));
		if (res == null) {
			return null;
		}
		try {
			return JSON.get(res, key.substring(hash + 1));
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * @return The text for the key, or the key itself if there is none.
	 */
	public static String getString(String key) {
		if (key == null) {
			return null;
		}
		Object value = lookup(key);
		return (value instanceof String) ? (String) value : key;
	}

	/**
	 * @return The text for the key <code>prefix.key</code>.
	 */
	public static String getString(String prefix, String key) {
		return getString(prefix + "." + key);
	}

	/**
	 * @return The text for the key, formatted with <code>String.format</code>.
	 */
	public static String formatString(String key, Object... args) {
		return String.format(getString(key), args);
	}

	/**
	 * Append the formatted text for the key to <code>sb</code>, as one line.
	 */
	public static void formatString(StringBuilder sb, String key, Object... args) {
		sb.append(formatString(key, args)).append('\n');
	}

	/**
	 * @return For <code>"%key"</code> the text of <code>key</code>, otherwise the text unchanged.
	 */
	public static String getKeyString(String textOrKey) {
		if (textOrKey != null && textOrKey.startsWith("%")) {
			return getString(textOrKey.substring(1));
		}
		return textOrKey;
	}

	/**
	 * Print the formatted text for the key as a line on <code>System.err</code>.
	 */
	public static void errFormat(String key, Object... args) {
		System.err.println(formatString(key, args));
	}

	/**
	 * Print the formatted text for the key as a line on <code>System.out</code>.
	 */
	public static void outFormat(String key, Object... args) {
		System.out.println(formatString(key, args));
	}

	/**
	 * Print the text for the key as a line on <code>System.err</code>.
	 */
	public static void errPrintln(String key) {
		System.err.println(getString(key));
	}

	/**
	 * Report a start-up error on <code>System.err</code> and in the log.
	 */
	public static void startupErrorFormat(String key, Object... args) {
		String message = formatString(key, args);
		System.err.println(message);
		Logging.Error("%1$s", message);
	}

	/**
	 * Print the command-line help kept as a list of lines under <code>keyPrefix.help</code>.
	 */
	public static void printHelp(String keyPrefix) {
		String key = keyPrefix + ".help";
		Object value = lookup(key);
		if (value instanceof Sequence) {
			Sequence<?> lines = (Sequence<?>) value;
			for (int i = 0; i < lines.getLength(); i++) {
				System.out.println(lines.get(i));
			}
		} else {
			System.out.println((value == null) ? key : value);
		}
	}
}

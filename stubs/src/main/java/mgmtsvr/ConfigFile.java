// Part of the stand-in for the installation's management server.
package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.util.IIErrorCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Part of the management server stand-in: the installation's configuration, a plain
 * {@code config.dat} text file of "key: value" lines under II_CONFIG. Keys are case-blind; a
 * {@code *} component of a stored key stands for any component when a key is looked up.
 * A new installation is seeded from the template resources beside this class.
 */
public class ConfigFile {
	private final Installation installation;
	private final String host;

	public ConfigFile(Installation installation) throws IOException {
		this.installation = installation;
		String name;
		try {
			name = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			name = "localhost";
		}
		int dot = name.indexOf('.');
		host = (dot > 0 ? name.substring(0, dot) : name).toLowerCase(Locale.ROOT);
		if (!file().exists()) {
			seed();
		}
	}

	/** @return the configuration file, {@code <II_CONFIG>/config.dat}. */
	File file() {
		return new File(installation.filesDir(), "config.dat");
	}

	/** @return this machine's short host name as the configuration keys name it. */
	String host() {
		return host;
	}

	/** @return "ii.<host>." the prefix of this host's keys. */
	public String prefix() {
		return "ii." + host + ".";
	}

	/** @return the value of a full key, or null. */
	public String get(String key) {
		return lookup(read(file()), key);
	}

	/**
	 * @return every key of the file that the regular expression matches at its start.
	 */
	Map<String, String> scan(String regexp) {
		return scan(read(file()), regexp);
	}

	/**
	 * Writes the template configuration for this installation's host, directories and type.
	 */
	private void seed() throws IOException {
		Map<String, String> values = newMap();
		merge(values, "config.dat");
		if (installation.type != IIapi.InstallType.INGRES) {
			merge(values, "config-vector.dat");
		}
		if (installation.type == IIapi.InstallType.VECTOR_HADOOP) {
			merge(values, "config-hadoop.dat");
		}
		write(file(), values);
		if (installation.type != IIapi.InstallType.INGRES) {
			File conf = new File(installation.dir, "ingres/data/vectorwise/vectorwise.conf");
			conf.getParentFile().mkdirs();
			try (InputStream in = ConfigFile.class.getResourceAsStream("vectorwise.conf")) {
				java.nio.file.Files.copy(in, conf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		installation.log("Configuration %1$s created", file());
	}

	private void merge(Map<String, String> values, String resource) throws IOException {
		try (InputStream in = ConfigFile.class.getResourceAsStream(resource)) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${host}", host)
				.replace("${II_SYSTEM}", installation.dir.getPath()).replace("${II_INSTALLATION}", installation.id)
				.replace("${owner}", installation.owner);
			parse(values, new BufferedReader(new StringReader(text)));
		}
	}

	/** @return an empty map of keys, ordered and compared case-blind. */
	static Map<String, String> newMap() {
		return new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * @return the keys and values of a configuration file.
	 * @throws IIapi.Exception when it can't be read.
	 */
	static Map<String, String> read(File file) {
		Map<String, String> values = newMap();
		synchronized (ConfigFile.class) {
			try (BufferedReader r = java.nio.file.Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
				parse(values, r);
			} catch (IOException e) {
				throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, "PMload",
					String.format("Configuration file %1$s could not be read: %2$s", file, e), null);
			}
		}
		return values;
	}

	/**
	 * Reads "key: value" lines; blank lines and lines starting with # are skipped.
	 */
	private static void parse(Map<String, String> values, BufferedReader r) throws IOException {
		String line;
		while ((line = r.readLine()) != null) {
			int colon = line.indexOf(':');
			if (!line.trim().startsWith("#") && colon > 0) {
				values.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * Writes the keys and values as "key: value" lines, in key order.
	 */
	static void write(File file, Map<String, String> values) {
		synchronized (ConfigFile.class) {
			try (PrintWriter w = new PrintWriter(java.nio.file.Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))) {
				for (Map.Entry<String, String> e : values.entrySet()) {
					w.format("%1$-55s %2$s%n", e.getKey() + ":", e.getValue());
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * @return the value of the key, or else of the stored key whose {@code *} components stand for
	 *		the key's components (the one with the fewest {@code *}), or null.
	 */
	static String lookup(Map<String, String> values, String key) {
		String value = values.get(key);
		if (value != null) {
			return value;
		}
		String[] parts = key.split("\\.", -1);
		int best = Integer.MAX_VALUE;
		for (Map.Entry<String, String> e : values.entrySet()) {
			String[] stored = e.getKey().split("\\.", -1);
			if (stored.length == parts.length) {
				int stars = 0;
				for (int i = 0; i < parts.length && stars >= 0; i++) {
					if (stored[i].equals("*")) {
						stars++;
					} else if (!stored[i].equalsIgnoreCase(parts[i])) {
						stars = -1;
					}
				}
				if (stars >= 0 && stars < best) {
					best = stars;
					value = e.getValue();
				}
			}
		}
		return value;
	}

	/**
	 * @return the keys (with their values) that the regular expression matches at their start.
	 */
	static Map<String, String> scan(Map<String, String> values, String regexp) {
		Pattern pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (pattern.matcher(e.getKey()).lookingAt()) {
				result.put(e.getKey(), e.getValue());
			}
		}
		return result;
	}
}

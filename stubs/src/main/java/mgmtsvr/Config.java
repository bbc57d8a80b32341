// Part of the stand-in for the installation's management server.
package mgmtsvr;

import com.mimerio.ContextHandle;
import com.mimerio.IIapi;
import com.mimerio.util.IIErrorCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the management server stand-in: a session's configuration contexts (IIapi PMinit,
 * PMload, PMget, PMscan, PMgetDefault, PMexpToRegExp, CRsetPMval, PMwrite, PMfree) over
 * {@link ConfigFile}, and isTransactionLogConfigured.
 */
public class Config {
	private final Session session;
	/** The keys and values of each context, by handle value. */
	private final Map<Long, Map<String, String>> contexts = new ConcurrentHashMap<Long, Map<String, String>>();

	Config(Session session) {
		this.session = session;
	}

	private ConfigFile file() {
		return session.installation.config;
	}

	private Map<String, String> context(ContextHandle ctx) {
		Map<String, String> values = contexts.get(Handles.value(ctx));
		if (values == null) {
			throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, "PM", "Invalid configuration context", null);
		}
		return values;
	}

	/** @return the file a path names, the installation's config.dat for null. */
	private File path(String path) {
		return path == null ? file().file() : new File(path);
	}

	public ContextHandle PMinit() {
		ContextHandle ctx = Handles.make(ContextHandle.class);
		contexts.put(Handles.value(ctx), ConfigFile.newMap());
		return ctx;
	}

	public void PMload(ContextHandle ctx, String path) {
		context(ctx).putAll(ConfigFile.read(path(path)));
	}

	/**
	 * @return the default of the key component: 0 "ii", 1 this host.
	 */
	public String PMgetDefault(ContextHandle ctx, int index) {
		context(ctx);
		return index == 0 ? "ii" : index == 1 ? file().host() : null;
	}

	public String PMget(ContextHandle ctx, String key) {
		return ConfigFile.lookup(context(ctx), key);
	}

	/**
	 * @return every key (with its value) that the regular expression matches at its start.
	 */
	public Map<String, String> PMscan(ContextHandle ctx, String regexp) {
		return new HashMap<String, String>(ConfigFile.scan(context(ctx), regexp));
	}

	/**
	 * @return the regular expression of a PM expression: {@code %} stands for one key component,
	 *		every other character for itself.
	 */
	public String PMexpToRegExp(ContextHandle ctx, String pmexp) {
		StringBuilder regexp = new StringBuilder();
		for (char c : pmexp.toCharArray()) {
			if (c == '%') {
				regexp.append("[^.]*");
			} else {
				if (!Character.isLetterOrDigit(c) && c != '_') {
					regexp.append('\\');
				}
				regexp.append(c);
			}
		}
		return regexp.toString();
	}

	public void CRsetPMval(ContextHandle ctx, String key, String value) {
		context(ctx).put(key, value == null ? "" : value);
	}

	public void PMwrite(ContextHandle ctx, String path) {
		ConfigFile.write(path(path), context(ctx));
	}

	public void PMfree(ContextHandle ctx) {
		contexts.remove(Handles.value(ctx));
	}

	/**
	 * @param log		1 the primary transaction log, 2 the dual log.
	 * @param configDir	the directory of the config.dat to read, null for the installation's.
	 * @return whether the configuration names a file of that log.
	 */
	public boolean isTransactionLogConfigured(int log, String configDir) {
		Map<String, String> values = ConfigFile.read(configDir == null ? file().file() : new File(configDir, "config.dat"));
		String regexp = file().prefix().replace(".", "\\.") + "rcp\\.log\\." + (log == 1 ? "log_file_" : "dual_log_") + "\\d+$";
		for (String value : ConfigFile.scan(values, regexp).values()) {
			if (!value.isEmpty()) {
				return true;
			}
		}
		return false;
	}
}

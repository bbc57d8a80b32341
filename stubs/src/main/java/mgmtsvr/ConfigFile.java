package mgmtsvr;

/**
 * Part of the management server stand-in: the installation's configuration, a plain
 * {@code config.dat} text file of "key: value" lines under II_CONFIG.
 */
public class ConfigFile {
	private final Installation installation;

	public ConfigFile(Installation installation) {
		this.installation = installation;
	}

	/** @return "ii.<host>." the prefix of this host's keys. */
	public String prefix() {
		return "";
	}

	/** @return the value of a full key, or null. */
	public String get(String key) {
		return null;
	}
}

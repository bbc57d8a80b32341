package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.server.ServerUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the management server stand-in: the installation it serves, its directories under
 * II_SYSTEM, its error log and the state its sessions share.
 */
public class Installation {
	public final File dir;
	public final String id;
	public final IIapi.InstallType type;
	/** The operating system user the installation belongs to (its owner). */
	public final String owner = System.getProperty("user.name");

	public final ConfigFile config;
	public final Servers servers;
	public final Catalog catalog;
	public final NameServer nameServer;
	public final Processes processes;

	/** The sessions of each server-side instance, for cancelling a query from another session. */
	final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
	private final AtomicLong nextInstance = new AtomicLong(1);

	/**
	 * @return the setting: a system property, else an environment variable, else the default.
	 */
	public static String setting(String name, String def) {
		String value = System.getProperty(name, System.getenv(name));
		return value == null || value.isEmpty() ? def : value;
	}

	public Installation(File dir, String id, IIapi.InstallType type) throws IOException {
		this.dir = dir.getAbsoluteFile();
		this.id = id;
		this.type = type;
		filesDir().mkdirs();
		config = new ConfigFile(this);
		servers = new Servers(this);
		catalog = new Catalog(this);
		nameServer = new NameServer(this);
		processes = new Processes(this);
		Tools.write(this);
		log("Installation %1$s started in %2$s", id, this.dir);
	}

	/** @return II_CONFIG: {@code <II_SYSTEM>/ingres/files}. */
	public File filesDir() {
		return new File(dir, "ingres/files");
	}

	public File errlog() {
		return new File(filesDir(), "errlog.log");
	}

	long newInstance() {
		return nextInstance.getAndIncrement();
	}

	/**
	 * @return the version string of the installation, e.g. "II 10.2.1 (a64.lnx/100)": an Ingres
	 *         without X100 (the program takes 11 and later for one with X100).
	 */
	public String version() {
		return type.getPrefix() + (type == IIapi.InstallType.INGRES ? " 10.2.1" : " 6.3.0") + " (a64.lnx/100)";
	}

	/**
	 * Records the port the server listens on where discovery reads it.
	 */
	void writeSettings(int port) throws IOException {
		Properties props = new Properties();
		props.setProperty(ServerUtil.ACTUAL_PORT_KEY, Integer.toString(port));
		try (Writer w = new FileWriter(new File(filesDir(), ServerUtil.SERVER_SETTINGS_FILE))) {
			props.store(w, "iimgmtsvr actual listen port value");
		}
	}

	/**
	 * Appends a line to the installation's error log.
	 */
	public void log(String format, Object... args) {
		log(errlog(), format, args);
	}

	/**
	 * Appends a line to the log file.
	 */
	synchronized void log(File file, String format, Object... args) {
		try (PrintWriter w = new PrintWriter(new FileWriter(file, true))) {
			w.format("%1$s %2$-8s %3$s%n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), id,
				String.format(format, args));
		} catch (IOException e) {
			System.err.println(String.format(format, args));
		}
	}

	void close() {
		catalog.close();
		log("Installation %1$s stopped", id);
	}
}

// Part of the stand-in for the installation's management server.
package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.util.IIErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Part of the management server stand-in: the installation's server processes (DBMS, name
 * server, net, recovery, ...) and whether each runs. Each running server is a row as the name
 * server lists it: class, object and listen address (e.g. {@code II\INGRES\1a2b}). The rows are
 * kept in {@code <II_CONFIG>/servers.dat}, so a restarted stand-in finds the installation as it
 * left it; a new installation starts up with every server its configuration names.
 */
public class Servers {
	/** The order ingstart starts the classes in; ingstop stops them the other way round. */
	private static final IngresServer[] ORDER = { IngresServer.IINMSVR, IngresServer.IUSVR, IngresServer.INGRES,
		IngresServer.STAR, IngresServer.ORACLE, IngresServer.DB2UDB, IngresServer.MSSQL, IngresServer.INFORMIX,
		IngresServer.SYBASE, IngresServer.RDB, IngresServer.RMS, IngresServer.COMSVR, IngresServer.BRIDGE,
		IngresServer.DASVR, IngresServer.RMCMD };

	private final Installation installation;
	/** The running servers: class, object, address. */
	private final List<String[]> running = new ArrayList<String[]>();
	private final Random random = new Random();

	public Servers(Installation installation) throws IOException {
		this.installation = installation;
		if (stateFile().exists()) {
			for (String line : java.nio.file.Files.readAllLines(stateFile().toPath(), StandardCharsets.UTF_8)) {
				String[] row = line.split("\t");
				if (row.length == 3) {
					running.add(row);
				}
			}
		} else {
			start(null);
		}
	}

	private File stateFile() {
		return new File(installation.filesDir(), "servers.dat");
	}

	private void save() {
		StringBuilder text = new StringBuilder();
		for (String[] row : running) {
			text.append(String.join("\t", row)).append('\n');
		}
		try {
			java.nio.file.Files.write(stateFile().toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return whether at least one server of the class runs.
	 */
	public synchronized boolean isRunning(IngresServer server) {
		return !list(server).isEmpty();
	}

	/**
	 * @return the rows (class, object, address) of the running servers of the class, of all with null.
	 */
	synchronized List<String[]> list(IngresServer server) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : running) {
			if (server == null || row[0].equals(server.name())) {
				rows.add(row.clone());
			}
		}
		return rows;
	}

	/**
	 * @return the number of servers of the class the installation starts: the config.dat
	 *		{@code ingstart.*.<name>} count; one name server, and one recovery server when there
	 *		are DBMS servers (they have no count of their own).
	 */
	private int count(IngresServer server) {
		if (server == IngresServer.IINMSVR) {
			return 1;
		}
		if (server == IngresServer.IUSVR) {
			return Math.min(1, count(IngresServer.INGRES));
		}
		String value = installation.config.get(installation.config.prefix() + "ingstart.*." + server.getStartupName());
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String label(IngresServer server) {
		switch (server) {
		case IINMSVR:
			return "Name Server";
		case IUSVR:
			return "Recovery Server";
		case INGRES:
			return "DBMS Server (default)";
		case STAR:
			return "Star Server (default)";
		case COMSVR:
			return "Net Server (default)";
		case BRIDGE:
			return "Bridge Server (default)";
		case DASVR:
			return "Data Access Server (default)";
		case RMCMD:
			return "Remote Command Server";
		default:
			return server.name() + " Gateway Server (default)";
		}
	}

	/**
	 * Starts one server of the class and records its row.
	 */
	private String[] launch(IngresServer server) {
		String object = "*";
		String portKey = server == IngresServer.COMSVR ? "gcc.*.tcp_ip.port" : server == IngresServer.BRIDGE
			? "gcb.*.tcp_ip.port" : server == IngresServer.DASVR ? "gcd.*.tcp_ip.port" : null;
		if (portKey != null) {
			String port = installation.config.get(installation.config.prefix() + portKey);
			object = port == null ? object : port;
		}
		String address;
		do {
			address = String.format("%1$s\\%2$s\\%3$x", installation.id, server.name(), 0x1000 + random.nextInt(0xf000));
		} while (find(address) != null);
		String[] row = { server.name(), object, address };
		running.add(row);
		installation.log("Started %1$s %2$s", label(server), address);
		return row;
	}

	private String[] find(String address) {
		for (String[] row : running) {
			if (row[2].equalsIgnoreCase(address)) {
				return row;
			}
		}
		return null;
	}

	private static IIapi.Exception error(String utility, String format, Object... args) {
		return new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0, utility, String.format(format, args), null);
	}

	/**
	 * Starts the server class given, or with null every server the configuration's startup
	 * counts name.
	 *
	 * @return the lines of progress to report.
	 * @throws IIapi.Exception when the installation (or the single-server class) already runs, or
	 *		a class other than the name server is started while the name server is down.
	 */
	public synchronized List<String> start(IngresServer server) {
		String product = installation.type.getDisplayName();
		List<String> lines = new ArrayList<String>();
		lines.add(product + "/ingstart");
		if (server == null) {
			if (isRunning(IngresServer.IINMSVR)) {
				throw error("ingstart", "%1$s installation %2$s is already running.", product, installation.id);
			}
			lines.add(String.format("Checking host \"%1$s\" for system resources required to run %2$s...",
				installation.config.host(), product));
			lines.add(String.format("Your system has sufficient resources to run %1$s.", product));
			lines.add(String.format("Starting your %1$s installation...", product));
			for (IngresServer s : ORDER) {
				for (int n = list(s).size(); n < count(s); n++) {
					lines.add(String.format("Starting the %1$s...", label(s)));
					launch(s);
				}
			}
			lines.add(String.format("%1$s installation successfully started.", product));
		} else {
			if (server != IngresServer.IINMSVR && !isRunning(IngresServer.IINMSVR)) {
				throw error("ingstart", "The Name Server of installation %1$s is not running.", installation.id);
			}
			if ((server == IngresServer.IINMSVR || server == IngresServer.IUSVR) && isRunning(server)) {
				throw error("ingstart", "The %1$s of installation %2$s is already running.", label(server), installation.id);
			}
			lines.add(String.format("Starting the %1$s...", label(server)));
			lines.add(String.format("%1$s started (%2$s).", label(server), launch(server)[2]));
		}
		save();
		return lines;
	}

	/**
	 * Stops the server class given (only the server with that connect id when one is given), or
	 * with null the whole installation.
	 *
	 * @return the lines of progress to report.
	 * @throws IIapi.Exception when no such server runs.
	 */
	public synchronized List<String> stop(IngresServer server, String connectId) {
		String product = installation.type.getDisplayName();
		List<String> lines = new ArrayList<String>();
		lines.add(product + "/ingstop");
		List<IngresServer> order = new ArrayList<IngresServer>(Arrays.asList(ORDER));
		java.util.Collections.reverse(order);
		if (server == null && running.isEmpty()) {
			lines.add(String.format("%1$s installation %2$s is not running.", product, installation.id));
			return lines;
		}
		int stopped = 0;
		for (IngresServer s : order) {
			for (Iterator<String[]> it = running.iterator(); it.hasNext();) {
				String[] row = it.next();
				if (row[0].equals(s.name()) && (server == null || s == server)
					&& (server == null || connectId == null || row[2].equalsIgnoreCase(connectId))) {
					lines.add(String.format("Stopping the %1$s (%2$s)...", label(s), row[2]));
					it.remove();
					installation.log("Stopped %1$s %2$s", label(s), row[2]);
					stopped++;
				}
			}
		}
		if (stopped == 0) {
			throw error("ingstop", connectId == null ? "No %1$s is running." : "No %1$s with id %2$s is running.",
				label(server), connectId);
		}
		if (server == null) {
			lines.add(String.format("%1$s installation successfully shut down.", product));
		}
		save();
		return lines;
	}
}

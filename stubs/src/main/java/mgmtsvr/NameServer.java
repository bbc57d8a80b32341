// Part of the stand-in for the installation's management server.
package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.util.IngresPort;
import com.mimerio.util.IIErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the management server stand-in: the name server's vnode tables (logins, connections,
 * attributes; private and global) and its show/create/destroy commands, and {@code show server}.
 * <p>
 * The tables are kept in {@code <II_CONFIG>/vnodes.dat}, one entry a line of tab-separated fields:
 * kind (login, connection, attribute), scope (P or G), owner (the user of a private entry, * for a
 * global one), vnode and the entry's three values (login: name, Base64 password, empty;
 * connection: address, protocol, port; attribute: name, value, empty).
 */
public class NameServer {
	private static final String[] KINDS = { "login", "connection", "attribute" };
	/** The GC facility of the error codes. */
	private static final int GC = IIErrorCode.getFacility("GC") << 16;
	private static final int CONNECT_TIMEOUT = 5000;

	private final Installation installation;
	/** The entries: kind, scope, owner, vnode, value 1, 2, 3. */
	private final List<String[]> entries = new ArrayList<String[]>();

	/**
	 * What a name-server command returns: its columns (all text) and rows.
	 */
	public static class Result {
		public final List<String> columns = new ArrayList<String>();
		public final List<String[]> rows = new ArrayList<String[]>();
	}

	public NameServer(Installation installation) throws IOException {
		this.installation = installation;
		if (file().exists()) {
			for (String line : java.nio.file.Files.readAllLines(file().toPath(), StandardCharsets.UTF_8)) {
				String[] entry = line.split("\t", -1);
				if (entry.length == 7) {
					entries.add(entry);
				}
			}
		}
	}

	private File file() {
		return new File(installation.filesDir(), "vnodes.dat");
	}

	private void save() {
		StringBuilder text = new StringBuilder();
		for (String[] entry : entries) {
			text.append(String.join("\t", entry)).append('\n');
		}
		try {
			java.nio.file.Files.write(file().toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static IIapi.Exception error(int code, String format, Object... args) {
		return new IIapi.Exception(IIErrorCode.II_GE_ERROR, GC | code, null,
			String.format("E_GC%1$04X ", code) + String.format(format, args), null);
	}

	/**
	 * Checks that a vnode (remote node) can be reached, as connecting to it would.
	 *
	 * @throws com.mimerio.IIapi.Exception when it can't.
	 */
	public void checkTarget(String vnode) {
		checkTarget(null, vnode);
	}

	/**
	 * Checks that a vnode can be reached by the user (its private connections first, then the
	 * global ones; with a null user any connection): the name and net servers must run, and one of
	 * the vnode's connections must lead to a host that resolves and to a port something listens on
	 * (the installation's own net server port counts while the net server runs).
	 *
	 * @throws com.mimerio.IIapi.Exception when it can't.
	 */
	public void checkTarget(String user, String vnode) {
		if (!installation.servers.isRunning(IngresServer.IINMSVR)) {
			throw error(0x0138, "The name server of installation %1$s is not running.", installation.id);
		}
		if (!installation.servers.isRunning(IngresServer.COMSVR)) {
			throw error(0x0139, "The net server of installation %1$s is not running.", installation.id);
		}
		List<String[]> connections = new ArrayList<String[]>();
		synchronized (this) {
			for (String scope : new String[] { "P", "G" }) {
				for (String[] e : entries) {
					if (e[0].equals("connection") && e[1].equals(scope) && e[3].equalsIgnoreCase(vnode)
						&& (scope.equals("G") || user == null || e[2].equalsIgnoreCase(user))) {
						connections.add(e);
					}
				}
			}
		}
		if (connections.isEmpty()) {
			throw error(0x0132, "No connection information for vnode '%1$s'.", vnode);
		}
		String reason = null;
		for (String[] c : connections) {
			reason = reach(c[4], c[6]);
			if (reason == null) {
				return;
			}
		}
		throw error(0x2802, "Connection to vnode '%1$s' failed: %2$s", vnode, reason);
	}

	/**
	 * @return null when something listens on the port of the host, else why not.
	 */
	private String reach(String host, String port) {
		InetAddress address;
		int number;
		try {
			address = InetAddress.getByName(host);
		} catch (IOException e) {
			return String.format("host '%1$s' is unknown.", host);
		}
		try {
			number = portNumber(port);
		} catch (RuntimeException e) {
			return String.format("'%1$s' is not a listen address.", port);
		}
		List<InetAddress> targets = new ArrayList<InetAddress>();
		try {
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null) {
				String own = installation.config.get(installation.config.prefix() + "gcc.*.tcp_ip.port");
				if (own != null && portNumber(own) == number) {
					return null;
				}
				targets.add(InetAddress.getLoopbackAddress());
			}
		} catch (SocketException e) {
			// not a local address
		}
		targets.add(address);
		for (InetAddress target : targets) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(target, number), CONNECT_TIMEOUT);
				return null;
			} catch (IOException e) {
				// try the next
			}
		}
		return String.format("nothing listens on %1$s port %2$s (%3$d).", host, port, number);
	}

	/**
	 * @return the number of a listen address: a port number, or an installation code such as II7.
	 */
	private static int portNumber(String port) {
		return port.chars().allMatch(Character::isDigit) ? Integer.parseInt(port) : IngresPort.fromPortString(port);
	}

	/**
	 * Runs one command of the name server, its {@code ~V} markers bound to the parameters in order:
	 * {@code show|create|destroy global|private login|connection|attribute <vnode> <values>...}
	 * (words may be abbreviated, as name-server scripts do; values missing from a show or destroy
	 * mean {@code *}) and {@code show server <class>|servers}.
	 *
	 * @param user	the session's user (private entries belong to it).
	 * @throws com.mimerio.IIapi.Exception for a command it does not know or can't do.
	 */
	public synchronized Result execute(String user, String command, String[] params) {
		if (!installation.servers.isRunning(IngresServer.IINMSVR)) {
			throw error(0x0138, "The name server of installation %1$s is not running.", installation.id);
		}
		List<String> words = new ArrayList<String>();
		int p = 0;
		for (String word : command.trim().split("\\s+")) {
			if (word.equals("~V")) {
				String param = params != null && p < params.length ? params[p] : null;
				p++;
				word = param == null ? "" : param;
			}
			words.add(word);
		}
		if (words.size() < 3) {
			throw syntax(command);
		}
		String verb = keyword(words.get(0), "show", "create", "destroy");
		Result result = new Result();
		if (verb.equals("show") && words.get(1).equalsIgnoreCase("server")) {
			result.columns.addAll(Arrays.asList("class", "object", "address"));
			String name = words.get(2);
			for (IngresServer s : IngresServer.values()) {
				if (name.equalsIgnoreCase("servers") || name.equalsIgnoreCase(s.name()) || name.equalsIgnoreCase(s.getStartupName())) {
					result.rows.addAll(installation.servers.list(s));
				}
			}
			return result;
		}
		String scope = keyword(words.get(1), "global", "private").equals("global") ? "G" : "P";
		String owner = scope.equals("G") ? "*" : user == null ? installation.owner : user;
		String kind = keyword(words.get(2), KINDS);
		int values = kind.equals("connection") ? 3 : 2;
		String[] args = new String[1 + values];
		for (int i = 0; i < args.length; i++) {
			args[i] = 3 + i < words.size() ? words.get(3 + i) : null;
		}
		switch (verb) {
		case "show":
			result.columns.addAll(Arrays.asList(kind.equals("login") ? new String[] { "type", "vnode", "login" }
				: kind.equals("connection") ? new String[] { "type", "vnode", "address", "protocol", "port" }
				: new String[] { "type", "vnode", "name", "value" }));
			for (String[] e : entries) {
				if (matches(e, kind, scope, owner, args, kind.equals("login") ? 1 : values)) {
					result.rows.add(Arrays.copyOfRange(new String[] { scope, e[3], e[4], e[5], e[6] }, 0, result.columns.size()));
				}
			}
			break;
		case "create":
			if (args[0] == null || args[1] == null || (!kind.equals("login") && args[values] == null)) {
				throw syntax(command);
			}
			String[] entry = { kind, scope, owner, args[0], args[1], "", "" };
			if (kind.equals("login")) {
				remove(kind, scope, owner, new String[] { args[0] }, 0);
				entry[5] = Base64.getEncoder().encodeToString((args[2] == null ? "" : args[2]).getBytes(StandardCharsets.UTF_8));
			} else {
				System.arraycopy(args, 1, entry, 4, values);
				for (String[] e : entries) {
					if (Arrays.equals(e, entry)) {
						return result;
					}
				}
			}
			entries.add(entry);
			save();
			break;
		default:
			if (args[0] == null) {
				throw syntax(command);
			}
			remove(kind, scope, owner, args, kind.equals("login") ? 0 : values);
			save();
		}
		return result;
	}

	private void remove(String kind, String scope, String owner, String[] args, int values) {
		for (Iterator<String[]> it = entries.iterator(); it.hasNext();) {
			if (matches(it.next(), kind, scope, owner, args, values)) {
				it.remove();
			}
		}
	}

	/**
	 * @return whether the entry is of the kind and scope, belongs to the owner (when private) and
	 *		has the vnode and first values given (null or * match anything), case-blind.
	 */
	private static boolean matches(String[] e, String kind, String scope, String owner, String[] args, int values) {
		if (!e[0].equals(kind) || !e[1].equals(scope) || !e[2].equalsIgnoreCase(owner)) {
			return false;
		}
		for (int i = 0; i <= values && i < args.length; i++) {
			if (args[i] != null && !args[i].equals("*") && !args[i].equalsIgnoreCase(e[3 + i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the keyword the word names or abbreviates.
	 */
	private static String keyword(String word, String... keywords) {
		String w = word.toLowerCase(Locale.ROOT);
		for (String k : keywords) {
			if (!w.isEmpty() && k.startsWith(w)) {
				return k;
			}
		}
		throw error(0x0130, "'%1$s' is not one of %2$s.", word, String.join(", ", keywords));
	}

	private static IIapi.Exception syntax(String command) {
		return error(0x0130, "Syntax error in name server command '%1$s'.", command);
	}
}

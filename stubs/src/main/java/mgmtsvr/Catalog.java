// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import com.mimerio.IIapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the management server stand-in: the installation's databases, each an embedded H2
 * database in {@code <II_SYSTEM>/ingres/data/default/<name>/<name>.mv.db}. iidbdb holds the
 * installation catalogs (databases, users, groups, roles, profiles, locations, grants ...);
 * every database gets the ii* catalog views the client queries (resources catalog.sql and
 * iidbdb.sql, run each time the stand-in first opens the database, so they follow this code).
 * <p>
 * URL settings: DATABASE_TO_LOWER (regular identifiers fold to lower case, as in Ingres;
 * delimited ones keep their case), DB_CLOSE_DELAY=0 (the database closes with its last
 * connection, so that once {@link #closeConnections} has run its file can be copied or
 * replaced), embedded file mode without AUTO_SERVER (many connections and threads of this
 * process share it), IFEXISTS (a missing database is never created by a connect),
 * DEFAULT_NULL_ORDERING=HIGH (nulls sort last, as in Ingres) and a 10 s lock timeout.
 */
public class Catalog {
	static final String IIDBDB = "iidbdb";
	/** The owner of the system catalogs. */
	static final String SYSTEM = "$ingres";
	/** H2 words that Ingres SQL uses as plain names. */
	static final String NON_KEYWORDS = "SET NON_KEYWORDS VALUE, KEY, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND";

	private final Installation installation;
	private final File dataDir;
	/** The connections open on each database. */
	private final Map<String, Set<Connection>> open = new HashMap<String, Set<Connection>>();
	/** The databases whose catalogs have been brought up to date since the stand-in started. */
	private final Set<String> prepared = new HashSet<String>();

	/** SC930 query recording (installation-wide): the file or directory, the level and database. */
	private String traceRecord;
	private int traceLevel;
	private int traceDb;

	public Catalog(Installation installation) {
		this.installation = installation;
		dataDir = new File(installation.dir, "ingres/data/default");
		if (!exists(IIDBDB)) {
			seed();
		}
	}

	/**
	 * @return a new JDBC connection to the database (auto-commit, schema "$ingres").
	 * @throws IIapi.Exception when there is no such database.
	 */
	public Connection connect(String database) {
		String name = database.toLowerCase();
		if (!exists(name)) {
			throw Sql.error(0x10, "E_US0010 Database does not exist: '" + name + "'.");
		}
		try {
			return open(name, true);
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	public boolean exists(String database) {
		return databaseFile(database.toLowerCase()).isFile();
	}

	/**
	 * Creates the database with its catalogs and registers it in iidbdb.
	 */
	public void createDatabase(String name, String owner) {
		name = name.toLowerCase();
		if (exists(name)) {
			throw Sql.error(0, "Database already exists: '" + name + "'.");
		}
		databaseFile(name).getParentFile().mkdirs();
		try (Connection c = open(name, false); Statement s = c.createStatement()) {
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO \"$ingres\".ii_dbinfo VALUES (?)")) {
				ps.setString(1, owner);
				ps.executeUpdate();
			}
			s.execute("CREATE SCHEMA IF NOT EXISTS " + SqlText.quote(owner));
			Connection db = name.equals(IIDBDB) ? c : connect(IIDBDB);
			try (PreparedStatement ps = db.prepareStatement("INSERT INTO \"$ingres\".iidatabase (name, own, db_id)"
				+ " SELECT ?, ?, COALESCE(MAX(db_id), 0) + 1 FROM \"$ingres\".iidatabase")) {
				ps.setString(1, name);
				ps.setString(2, owner);
				ps.executeUpdate();
			} finally {
				if (db != c) {
					db.close();
				}
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
		installation.log("Database %1$s created for %2$s", name, owner);
	}

	/**
	 * Closes every connection to the database, deletes it and unregisters it from iidbdb.
	 */
	public void destroyDatabase(String name) {
		name = name.toLowerCase();
		if (!exists(name)) {
			throw Sql.error(0x10, "E_US0010 Database does not exist: '" + name + "'.");
		}
		closeConnections(name);
		File dir = databaseFile(name).getParentFile();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
		try (Connection c = connect(IIDBDB)) {
			for (String sql : new String[] { "DELETE FROM \"$ingres\".iidatabase WHERE name = ?",
				"DELETE FROM \"$ingres\".iidbpriv WHERE dbname = ?", "DELETE FROM \"$ingres\".iiextend WHERE database_name = ?" }) {
				try (PreparedStatement ps = c.prepareStatement(sql)) {
					ps.setString(1, name);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
		installation.log("Database %1$s destroyed", name);
	}

	/**
	 * Closes every connection to the database (before its file is copied or replaced).
	 */
	public void closeConnections(String name) {
		List<Connection> list;
		synchronized (open) {
			Set<Connection> set = open.remove(name.toLowerCase());
			list = set == null ? new ArrayList<Connection>() : new ArrayList<Connection>(set);
			prepared.remove(name.toLowerCase());
		}
		for (Connection c : list) {
			try {
				c.close();
			} catch (SQLException e) {
				// already closed
			}
		}
	}

	/** @return the database's H2 file. */
	public File databaseFile(String name) {
		return new File(new File(dataDir, name), name + ".mv.db");
	}

	/**
	 * @return true when the installation user exists and has no password or this one.
	 */
	public boolean checkPassword(String user, String password) {
		try (Connection c = connect(IIDBDB);
			PreparedStatement ps = c.prepareStatement("SELECT password FROM \"$ingres\".iiuser WHERE name = ?")) {
			ps.setString(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && (rs.getString(1).isEmpty() || rs.getString(1).equals(digest(password)));
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	void close() {
		synchronized (open) {
			for (String name : new ArrayList<String>(open.keySet())) {
				closeConnections(name);
			}
		}
	}

	// ---- for Sql ----

	/** @return whether the user is an installation user. */
	boolean userExists(String user) {
		return !query(IIDBDB, "SELECT name FROM \"$ingres\".iiuser WHERE name = ?", user).isEmpty();
	}

	/** @return the database's id, or 0. */
	int databaseId(String name) {
		List<String> id = query(IIDBDB, "SELECT db_id FROM \"$ingres\".iidatabase WHERE name = ?", name);
		return id.isEmpty() ? 0 : Integer.parseInt(id.get(0));
	}

	/** @return the first column of the rows of a query on a new connection. */
	List<String> query(String database, String sql, String... params) {
		List<String> rows = new ArrayList<String>();
		try (Connection c = connect(database); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					rows.add(rs.getString(1).trim());
				}
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
		return rows;
	}

	/**
	 * Brings the database's list of objects (ii_objects) and the stand-in's tables that hang on
	 * them in line with what H2 holds, on a connection of its own (after DDL, which H2 commits).
	 */
	void sync(String database) {
		try (Connection c = connect(database)) {
			sync(c);
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}

	private static void sync(Connection c) throws SQLException {
		String tables = "information_schema.tables t WHERE t.table_type IN ('BASE TABLE', 'VIEW') AND t.table_schema <> 'information_schema'";
		String[] statements = {
			"INSERT INTO \"$ingres\".ii_objects (obj_owner, obj_name, obj_type, reltid, create_date)"
				+ " SELECT t.table_schema, t.table_name, CASE WHEN t.table_type = 'VIEW' THEN 'V' ELSE 'T' END,"
				+ " NEXT VALUE FOR \"$ingres\".ii_reltid, \"$ingres\".ii_now() FROM " + tables
				+ " AND NOT EXISTS (SELECT 1 FROM \"$ingres\".ii_objects o WHERE o.obj_owner = t.table_schema"
				+ " AND o.obj_name = t.table_name AND o.obj_type IN ('T', 'V'))",
			"INSERT INTO \"$ingres\".ii_objects (obj_owner, obj_name, obj_type, reltid, reltidx, create_date, storage_structure,"
				+ " location_name) SELECT x.index_schema, x.index_name, 'I', o.reltid, NEXT VALUE FOR \"$ingres\".ii_reltidx,"
				+ " \"$ingres\".ii_now(), CASE WHEN x.is_generated THEN 'btree' ELSE 'isam' END, o.location_name"
				+ " FROM information_schema.indexes x JOIN \"$ingres\".ii_objects o ON o.obj_owner = x.table_schema"
				+ " AND o.obj_name = x.table_name AND o.obj_type = 'T' WHERE NOT EXISTS (SELECT 1 FROM \"$ingres\".ii_objects i"
				+ " WHERE i.obj_owner = x.index_schema AND i.obj_name = x.index_name AND i.obj_type = 'I')",
			"INSERT INTO \"$ingres\".ii_objects (obj_owner, obj_name, obj_type, reltid, create_date)"
				+ " SELECT s.sequence_schema, s.sequence_name, 'Q', 0, \"$ingres\".ii_now() FROM information_schema.sequences s"
				+ " WHERE NOT EXISTS (SELECT 1 FROM \"$ingres\".ii_objects o WHERE o.obj_owner = s.sequence_schema"
				+ " AND o.obj_name = s.sequence_name AND o.obj_type = 'Q')",
			"DELETE FROM \"$ingres\".ii_objects o WHERE o.obj_type IN ('T', 'V') AND NOT EXISTS (SELECT 1 FROM " + tables
				+ " AND t.table_schema = o.obj_owner AND t.table_name = o.obj_name)"
				+ " OR o.obj_type = 'I' AND NOT EXISTS (SELECT 1 FROM information_schema.indexes x"
				+ " WHERE x.index_schema = o.obj_owner AND x.index_name = o.obj_name)"
				+ " OR o.obj_type = 'Q' AND NOT EXISTS (SELECT 1 FROM information_schema.sequences s"
				+ " WHERE s.sequence_schema = o.obj_owner AND s.sequence_name = o.obj_name)",
			"DELETE FROM \"$ingres\".ii_coltypes c WHERE NOT EXISTS (SELECT 1 FROM information_schema.columns x"
				+ " WHERE x.table_schema = c.table_owner AND x.table_name = c.table_name AND x.column_name = c.column_name)",
			"DELETE FROM \"$ingres\".ii_multi_locations_t m WHERE NOT EXISTS (SELECT 1 FROM " + tables
				+ " AND t.table_schema = m.table_owner AND t.table_name = m.table_name)",
			"DELETE FROM \"$ingres\".ii_rules_t r WHERE NOT EXISTS (SELECT 1 FROM " + tables
				+ " AND t.table_schema = r.table_owner AND t.table_name = r.table_name)",
			"DELETE FROM \"$ingres\".ii_permits_t p WHERE p.object_type IN ('T', 'V') AND NOT EXISTS (SELECT 1 FROM " + tables
				+ " AND t.table_schema = p.object_owner AND t.table_name = p.object_name)"
				+ " OR p.object_type = 'S' AND NOT EXISTS (SELECT 1 FROM information_schema.sequences s"
				+ " WHERE s.sequence_schema = p.object_owner AND s.sequence_name = p.object_name)",
			"DELETE FROM \"$ingres\".ii_alarms_t a WHERE a.object_type = 'T' AND NOT EXISTS (SELECT 1 FROM " + tables
				+ " AND t.table_schema = a.object_owner AND t.table_name = a.object_name)"
		};
		synchronized (Catalog.class) {
			try (Statement s = c.createStatement()) {
				for (String sql : statements) {
					s.executeUpdate(sql);
				}
			}
		}
	}

	/** SET TRACE RECORD: where SC930 records queries (a file, or a directory for a file per session). */
	synchronized void traceRecord(String path) {
		traceRecord = path;
	}

	/** SET TRACE POINT SC930 level [value]: 0 off, 1 on, 4 only database value, 5 all but it. */
	synchronized void tracePoint(int level, int value) {
		if (level == 0 || level == 1 || level == 4 || level == 5) {
			traceLevel = level;
			traceDb = value;
		}
	}

	/**
	 * Records a query sent to a database while SC930 tracing is on.
	 */
	synchronized void trace(long instance, String database, String query) {
		if (traceLevel == 0 || traceRecord == null) {
			return;
		}
		if (traceLevel == 4 || traceLevel == 5) {
			boolean match = databaseId(database) == traceDb;
			if (match != (traceLevel == 4)) {
				return;
			}
		}
		File f = new File(traceRecord);
		if (f.isDirectory()) {
			f = new File(f, "sess_" + instance);
		}
		try (PrintWriter w = new PrintWriter(new FileWriter(f, true))) {
			w.format("QRY:%1$d?%2$s?%3$s%n", System.currentTimeMillis(), database, query.replace('\n', ' '));
		} catch (IOException e) {
			installation.log("SC930 trace to %1$s failed: %2$s", f, e);
		}
	}

	/** @return the stored form of a password: its SHA-256 digest in hex ("" for none). */
	static String digest(String password) {
		if (password == null || password.isEmpty()) {
			return "";
		}
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- inside ----

	/**
	 * Opens a connection (to an existing database, or creating it) and brings the database's
	 * catalogs up to date the first time.
	 */
	private Connection open(String name, boolean mustExist) throws SQLException {
		String path = new File(databaseFile(name).getParentFile(), name).getAbsolutePath();
		Connection c = DriverManager.getConnection("jdbc:h2:file:" + path + ";DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=0"
			+ ";DEFAULT_NULL_ORDERING=HIGH;LOCK_TIMEOUT=10000;IFEXISTS=" + (mustExist ? "TRUE" : "FALSE"), "ingres", "");
		try (Statement s = c.createStatement()) {
			s.execute(NON_KEYWORDS);
			synchronized (open) {
				if (!prepared.contains(name)) {
					script(s, "catalog.sql");
					if (name.equals(IIDBDB)) {
						script(s, "iidbdb.sql");
					}
					sync(c);
					prepared.add(name);
				}
				Set<Connection> set = open.computeIfAbsent(name, k -> new HashSet<Connection>());
				for (Iterator<Connection> i = set.iterator(); i.hasNext();) {
					if (i.next().isClosed()) {
						i.remove();
					}
				}
				set.add(c);
			}
			s.execute("SET SCHEMA \"$ingres\"");
		} catch (SQLException e) {
			c.close();
			throw e;
		}
		return c;
	}

	/** Runs a catalog script of this package (statements end with a line holding only ";"). */
	private static void script(Statement s, String resource) throws SQLException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
			Catalog.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			StringBuilder sql = new StringBuilder();
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().equals(";")) {
					s.execute(sql.toString());
					sql.setLength(0);
				} else if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * A fresh installation: iidbdb with the owner and $ingres as users with every privilege, the
	 * default locations (areas II_SYSTEM), the default (blank) profile; and imadb.
	 */
	private void seed() {
		createDatabase(IIDBDB, SYSTEM);
		try (Connection c = connect(IIDBDB); Statement s = c.createStatement()) {
			for (String user : new String[] { SYSTEM, installation.owner }) {
				try (PreparedStatement ps = c.prepareStatement("MERGE INTO \"$ingres\".iiuser (name, createdb, trace, security,"
					+ " maintain_locations, operator, maintain_users, maintain_audit, auditor)"
					+ " KEY (name) VALUES (?, 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y', 'Y')")) {
					ps.setString(1, user);
					ps.executeUpdate();
				}
			}
			s.executeUpdate("INSERT INTO \"$ingres\".iiprofile (name) VALUES ('')");
			String[][] locations = { { "ii_database", "data_usage" }, { "ii_checkpoint", "ckpt_usage" },
				{ "ii_journal", "jrnl_usage" }, { "ii_dump", "dump_usage" }, { "ii_work", "work_usage" } };
			for (String[] l : locations) {
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO \"$ingres\".iilocations (location_name, location_area, "
					+ l[1] + ") VALUES (?, ?, 'Y')")) {
					ps.setString(1, l[0]);
					ps.setString(2, installation.dir.getPath());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
		createDatabase("imadb", SYSTEM);
		// Its IMA tables (database properties read them), empty until a utility records a database.
		try (Connection c = connect("imadb"); Statement s = c.createStatement()) {
			for (String table : UtilityHistory.TABLES.keySet()) {
				s.execute(UtilityHistory.ddl(table, UtilityHistory.TABLES.get(table)));
			}
		} catch (SQLException e) {
			throw Sql.error(e);
		}
	}
}

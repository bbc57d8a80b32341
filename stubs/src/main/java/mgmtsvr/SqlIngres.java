// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the management server stand-in: the Ingres statements H2 rejects or knows nothing of.
 * Users, groups, roles, profiles, locations, role and database grants change iidbdb's tables;
 * rules, dbevents, procedures (stored, not run), security alarms and object grants the
 * database's own tables; SET, MODIFY, REMOVE, REGISTER/RAISE are done or accepted here.
 * CREATE TABLE/INDEX/VIEW/SEQUENCE, ALTER TABLE, COMMENT ON and DROP run on H2 once their Ingres
 * parts (types, WITH clauses) are translated, and what H2 can't keep goes to the catalogs.
 */
class SqlIngres {
	/** The privileges of users, roles and profiles (iiuser/iirole/iiprofile columns). */
	private static final List<String> PRIVILEGES = Arrays.asList("createdb", "trace", "security", "operator", "auditor",
		"maintain_locations", "maintain_audit", "maintain_users", "change_password");
	/** The database privileges and their bit in iidbpriv control/flags. */
	private static final Map<String, Integer> DB_PRIVILEGES = new LinkedHashMap<String, Integer>();
	/** The limit column of the database privileges that take a value. */
	private static final Map<String, String> DB_LIMITS = new HashMap<String, String>();
	static {
		Object[] p = { "create_table", 256, null, "create_procedure", 512, null, "lockmode", 1024, null, "access", 2048, null,
			"update_syscat", 4096, null, "db_admin", 8192, null, "global_usage", 16384, null, "query_io_limit", 2, "qdio_limit",
			"query_row_limit", 1, "qrow_limit", "select_syscat", 32768, null, "table_statistics", 65536, null,
			"idle_time_limit", 131072, "idle_time_limit", "connect_time_limit", 262144, "connect_time_limit",
			"session_priority", 524288, "priority_limit", "query_cpu_limit", 4, "qcpu_limit", "query_cost_limit", 16,
			"qcost_limit", "query_page_limit", 8, "qpage_limit", "create_sequence", 1048576, null };
		for (int i = 0; i < p.length; i += 3) {
			DB_PRIVILEGES.put((String) p[i], (Integer) p[i + 1]);
			if (p[i + 2] != null) {
				DB_LIMITS.put((String) p[i], (String) p[i + 2]);
			}
		}
	}
	private static final List<String> TABLE_OPTIONS = Arrays.asList("structure", "key", "journaling", "nojournaling",
		"duplicates", "noduplicates", "page_size", "location", "compression", "nocompression", "partition", "nopartition",
		"allocation", "extend", "fillfactor", "minpages", "maxpages", "leaffill", "nonleaffill", "priority",
		"label_granularity", "security_audit", "security_audit_key", "encryption", "passphrase", "persistence",
		"nopersistence", "unique_scope", "range");
	private static final List<String> STRUCTURES = Arrays.asList("heap", "hash", "isam", "btree", "heapsort", "cheap",
		"chash", "cisam", "cbtree", "x100", "x100_row", "vectorwise", "vectorwise_row");

	private final Sql sql;
	private final Sql.Conn c;
	private final SqlText t;
	private final String original;
	private final Object[] params;
	/** iidbdb, when the statement changes it from another database. */
	private Connection iidbdb;

	SqlIngres(Sql sql, Sql.Conn c, SqlText t, String original, Object[] params) {
		this.sql = sql;
		this.c = c;
		this.t = t;
		this.original = original.trim();
		this.params = params;
	}

	/**
	 * @return true when the statement has been done here; false when it is left to H2 (after
	 *         SqlText's rewrites).
	 */
	boolean run() throws SQLException {
		try {
			switch (t.lower(0)) {
			case "set":
				set();
				return true;
			// REMOVE, REGISTER, RAISE and GET are accepted and change nothing in this stub, unlike
			// Ingres, where RAISE DBEVENT signals an event to registered sessions, GET DBEVENT
			// receives one and REGISTER or REMOVE add or drop a registration.
			case "remove":
			case "register":
			case "raise":
			case "get":
				return true;
			case "modify":
				modify();
				return true;
			case "grant":
			case "revoke":
				grant();
				return true;
			case "comment":
				int w = t.find(1, t.size(), "with");
				if (w > 0 && t.is(w + 1, "short_remark")) {
					t.remove(w, t.size());
				}
				sql.execute(c, dollar(0), params);
				return true;
			case "create":
			case "alter":
			case "drop":
				ddl();
				return true;
			default:
				return false;
			}
		} finally {
			if (iidbdb != null) {
				iidbdb.close();
			}
		}
	}

	// ---- session statements ----

	private void set() {
		// Only AUTOCOMMIT and the SC930 trace settings have an effect in this stub; every other
		// SET is accepted and ignored, unlike Ingres, which applies settings such as LOCKMODE or
		// SESSION to the session.
		if (t.is(1, "autocommit")) {
			sql.autoCommit(c, t.is(2, "on"));
		} else if (t.is(1, "trace", "point", "sc930")) {
			sql.catalog().tracePoint(number(4), t.size() > 5 ? number(5) : 0);
		} else if (t.is(1, "trace", "record")) {
			sql.catalog().traceRecord(t.literal(3));
		}
		// every other SET (session description, QEP, lockmode, journaling ...) has nothing to do here
	}

	private int number(int i) {
		return Integer.parseInt(t.lower(i));
	}

	// ---- DDL ----

	private void ddl() throws SQLException {
		String verb = t.lower(0);
		int k = t.is(1, "or", "replace") ? 3 : 1;
		String kind = t.lower(k);
		String unordered = null;
		switch (kind) {
		case "user":
		case "role":
		case "profile":
			security(verb, kind, k + 1);
			return;
		case "default":
			if (t.is(k + 1, "profile")) {
				security(verb, "profile", k + 1);
				return;
			}
			break;
		case "group":
			group(verb, k + 1);
			return;
		case "location":
			location(verb, k + 1);
			return;
		// A rule, dbevent, procedure or security alarm here is only a catalog row, unlike Ingres,
		// where a rule fires its procedure on changes to its table and an alarm writes audit
		// records when its event occurs.
		case "rule":
		case "dbevent":
		case "procedure":
		case "security_alarm":
			if (verb.equals("drop")) {
				dropObject(kind, k + 1);
			} else {
				createObject(kind, k + 1, k == 3);
			}
			return;
		case "table":
			if (verb.equals("create")) {
				createTable(k + 1);
				return;
			} else if (verb.equals("alter")) {
				alterTable(k + 1);
				return;
			}
			break;
		case "unique":
		case "index":
			if (verb.equals("create")) {
				createIndex(k);
				return;
			}
			// H2's DROP INDEX takes no RESTRICT or CASCADE
			if (t.is(t.size() - 1, "restrict") || t.is(t.size() - 1, "cascade")) {
				t.remove(t.size() - 1, t.size());
			}
			break;
		case "view":
			if (verb.equals("create")) {
				createView(k + 1);
				return;
			}
			break;
		case "sequence":
			for (int i = k + 1; i < t.size(); i++) {
				if (Arrays.asList("sequential", "random", "unordered", "order", "noorder").contains(t.lower(i))) {
					if (!t.lower(i).endsWith("order")) {
						unordered = t.is(i, "sequential") ? "N" : "Y";
					}
					t.remove(i, i + 1);
				}
			}
			break;
		}
		sql.execute(c, dollar(0), params);
		sql.catalog().sync(c.db);
		if (kind.equals("sequence") && !verb.equals("drop")) {
			SqlText.Name n = t.name(k + 1);
			if (verb.equals("alter")) {
				update("UPDATE \"$ingres\".ii_objects SET alter_date = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'Q'",
					SqlFunctions.now(), owner(n), n.name);
			}
			// RANDOM (or UNORDERED) and SEQUENTIAL, which H2 has no place for
			if (unordered != null) {
				update("UPDATE \"$ingres\".ii_objects SET unordered_flag = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'Q'",
					unordered, owner(n), n.name);
			}
			// whether the create stated START WITH, and the create or this alter INCREMENT BY
			if (verb.equals("create")) {
				update("UPDATE \"$ingres\".ii_objects SET start_flag = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'Q'",
					t.find(k + 1, t.size(), "start") >= 0 ? "Y" : "N", owner(n), n.name);
			}
			update("UPDATE \"$ingres\".ii_objects SET incr_flag = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'Q'",
				t.find(k + 1, t.size(), "increment") >= 0 ? "Y" : "N", owner(n), n.name);
		}
	}

	/** @return the statement from token i with $ingres delimited (H2 can't read it plain). */
	private String dollar(int i) {
		for (SqlText.Tok tok : t.toks) {
			if (tok.kind == 'w' && tok.text.equalsIgnoreCase("$ingres")) {
				tok.text = "\"$ingres\"";
			}
		}
		return t.text(i, t.size());
	}

	private String owner(SqlText.Name n) {
		return n.owner != null ? n.owner : c.user;
	}

	/**
	 * CREATE TABLE: Ingres types and column clauses become H2's, the WITH clause is kept in the
	 * catalogs (structure, journaling, duplicates, page size, locations).
	 */
	private void createTable(int i) throws SQLException {
		SqlText.Name n = t.name(i);
		String owner = owner(n);
		List<Object[]> types = new ArrayList<Object[]>();
		int k = n.next;
		if (t.is(k, "(")) {
			int close = t.close(k);
			if (!t.is(close + 1, "as")) {
				for (int[] part : t.split(k + 1, close)) {
					column(part[0], part[1], types);
				}
			}
			k = close + 1;
		}
		int with = optionsWith(k);
		Map<String, Object> options = with < 0 ? new HashMap<String, Object>() : options(with + 1, t.size());
		if (with >= 0) {
			t.remove(with, t.size());
		}
		if (t.is(k, "as")) {
			t.rewrite(k + 1);
		}
		sql.execute(c, dollar(0), params);
		sql.catalog().sync(c.db);
		store(owner, n.name, "T", options);
		for (Object[] type : types) {
			update("INSERT INTO \"$ingres\".ii_coltypes VALUES (?, ?, ?, ?, ?, ?, ?)", owner, n.name, type[0], type[1], type[2],
				type[3], type[4]);
		}
	}

	/** ALTER TABLE: added or altered columns get H2 types, and H2's missing clauses go. */
	private void alterTable(int i) throws SQLException {
		SqlText.Name n = t.name(i);
		int k = n.next;
		List<Object[]> types = new ArrayList<Object[]>();
		String column = null;
		if (t.is(k, "add") || t.is(k, "alter")) {
			int col = t.is(k + 1, "column") ? k + 2 : k + 1;
			if (!Arrays.asList("constraint", "primary", "unique", "foreign", "check").contains(t.lower(col))) {
				int end = t.find(col, t.size(), "cascade", "restrict");
				end = end < 0 ? t.size() : end;
				t.remove(end, t.size());
				if (t.is(k, "alter") && col == k + 1) {
					t.toks.get(k).text = "ALTER COLUMN";
				}
				column = t.ident(col);
				column(col, end, types);
			}
		} else if (t.is(k, "drop") && !t.is(k + 1, "constraint")) {
			int end = t.find(k, t.size(), "cascade", "restrict");
			if (end > 0) {
				t.remove(end, t.size());
			}
		}
		sql.execute(c, dollar(0), params);
		sql.catalog().sync(c.db);
		String owner = n.owner != null ? n.owner : resolve(n.name);
		if (column != null) {
			update("DELETE FROM \"$ingres\".ii_coltypes WHERE table_owner = ? AND table_name = ? AND column_name = ?",
				owner, n.name, column);
		}
		for (Object[] type : types) {
			update("INSERT INTO \"$ingres\".ii_coltypes VALUES (?, ?, ?, ?, ?, ?, ?)", owner, n.name, type[0], type[1], type[2],
				type[3], type[4]);
		}
		update("UPDATE \"$ingres\".ii_objects SET alter_date = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'T'",
			SqlFunctions.now(), owner, n.name);
	}

	/**
	 * Translates one column definition (tokens from..to): its type to H2's, WITH NULL, WITH
	 * DEFAULT, NOT DEFAULT and SYSTEM_MAINTAINED to H2's forms (a default right after the type).
	 * A type H2 can't keep exactly is added to types (column, Ingres type, length, scale, code).
	 */
	private void column(int from, int to, List<Object[]> types) {
		if (Arrays.asList("constraint", "primary", "unique", "foreign", "check").contains(t.lower(from))) {
			return;
		}
		SqlType type = SqlType.parse(t, from + 1, to);
		if (type == null) {
			return;
		}
		String dflt = null;
		for (int k = type.end; k < to; k++) {
			if (t.is(k, "with", "null")) {
				t.toks.get(k).text = "NULL";
				t.remove(k + 1, k + 2);
				k++;
			} else if (t.is(k, "not", "null")) {
				k++;
			} else if (t.is(k, "with", "default")) {
				dflt = type.dflt;
				t.remove(k, k + 2);
				k++;
			} else if (t.is(k, "not", "default") || t.is(k, "with", "system_maintained") || t.is(k, "not", "system_maintained")) {
				t.remove(k, k + 2);
				k++;
			} else if (t.is(k, "default")) {
				int e = k + 1;
				while (e < to && !Arrays.asList("not", "with", "null", "unique", "primary", "references", "check", "constraint")
					.contains(t.lower(e))) {
					e = t.is(e, "(") ? t.close(e) + 1 : e + 1;
				}
				dflt = t.text(k + 1, e);
				t.remove(k, e);
				k = e - 1;
			}
		}
		t.remove(from + 2, type.end);
		t.toks.get(from + 1).text = type.h2 + (dflt == null ? "" : " DEFAULT " + dflt);
		if (type.lossy) {
			types.add(new Object[] { t.ident(from), type.ingres, type.length, type.scale, type.code });
		}
	}

	/** @return the WITH of a table's option clause from i (a top-level WITH before an option), or -1. */
	private int optionsWith(int i) {
		for (int w = t.find(i, t.size(), "with"); w >= 0; w = t.find(w + 1, t.size(), "with")) {
			if (TABLE_OPTIONS.contains(t.lower(w + 1))) {
				return w;
			}
		}
		return -1;
	}

	/**
	 * @return the ii_objects columns the options set (tokens from..to: "STRUCTURE = btree,
	 *         NOJOURNALING, LOCATION = (a, b) ..."); the locations under "location".
	 */
	private Map<String, Object> options(int from, int to) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int[] part : t.split(from, to)) {
			int v = t.is(part[0] + 1, "=") ? part[0] + 2 : part[0] + 1;
			switch (t.lower(part[0])) {
			case "structure":
				o.put("storage_structure", t.lower(v));
				break;
			case "key":
				o.put("storage_keys", String.join(",", t.names(v)));
				break;
			case "journaling":
			case "nojournaling":
				o.put("is_journalled", t.is(part[0], "journaling") ? "Y" : "N");
				break;
			case "duplicates":
			case "noduplicates":
				o.put("duplicate_rows", t.is(part[0], "duplicates") ? "D" : "U");
				break;
			case "page_size":
				o.put("page_size", Integer.parseInt(t.lower(v)));
				break;
			case "compression":
			case "nocompression":
				o.put("is_compressed", t.is(part[0], "compression") ? "Y" : "N");
				break;
			case "persistence":
			case "nopersistence":
				o.put("persistent", t.is(part[0], "persistence") ? "Y" : "N");
				break;
			case "unique_scope":
				o.put("unique_scope", t.is(v, "statement") ? "S" : "R");
				break;
			case "location":
				List<String> locations = t.names(v);
				o.put("location_name", locations.get(0));
				o.put("location", locations);
				break;
			}
		}
		return o;
	}

	/** Keeps the options of an object in ii_objects (and a table's further locations). */
	@SuppressWarnings("unchecked")
	private void store(String owner, String name, String type, Map<String, Object> options) throws SQLException {
		List<String> locations = (List<String>) options.remove("location");
		for (Map.Entry<String, Object> e : options.entrySet()) {
			update("UPDATE \"$ingres\".ii_objects SET " + e.getKey() + " = ? WHERE obj_owner = ? AND obj_name = ? AND obj_type = ?",
				e.getValue(), owner, name, type);
		}
		if (locations != null && type.equals("T")) {
			update("DELETE FROM \"$ingres\".ii_multi_locations_t WHERE table_owner = ? AND table_name = ?", owner, name);
			for (int i = 1; i < locations.size(); i++) {
				update("INSERT INTO \"$ingres\".ii_multi_locations_t VALUES (?, ?, ?, ?)", owner, name, i, locations.get(i));
			}
		}
	}

	/**
	 * CREATE [UNIQUE] INDEX name ON table (columns) [WITH ...], and Ingres' list form
	 * CREATE INDEX (name ON table (columns) [UNIQUE] [WITH ...]), (...).
	 */
	private void createIndex(int k) throws SQLException {
		boolean unique = t.is(k, "unique");
		int i = unique ? k + 2 : k + 1;
		List<int[]> parts = new ArrayList<int[]>();
		if (t.is(i, "(")) {
			for (int[] part : t.split(i, t.size())) {
				parts.add(new int[] { part[0] + 1, t.close(part[0]) });
			}
		} else {
			parts.add(new int[] { i, t.size() });
		}
		List<Object[]> created = new ArrayList<Object[]>();
		for (int[] part : parts) {
			SqlText.Name n = t.name(part[0]);
			SqlText.Name table = t.name(n.next + 1);
			int close = t.close(table.next);
			boolean u = unique || t.is(close + 1, "unique");
			int with = t.find(close + 1, part[1], "with");
			Map<String, Object> options = with < 0 ? new HashMap<String, Object>() : options(with + 1, part[1]);
			String owner = table.owner != null ? table.owner : resolve(table.name);
			sql.execute(c, "CREATE " + (u ? "UNIQUE " : "") + "INDEX " + SqlText.quote(owner) + "." + SqlText.quote(n.name)
				+ " ON " + SqlText.quote(owner) + "." + SqlText.quote(table.name) + " " + t.text(table.next, close + 1), params);
			created.add(new Object[] { owner, n.name, options });
		}
		sql.catalog().sync(c.db);
		for (Object[] index : created) {
			@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) index[2];
			store((String) index[0], (String) index[1], "I", options);
		}
	}

	/** CREATE VIEW: WITH CHECK OPTION (which H2 lacks) and the text are kept in the catalogs. */
	private void createView(int i) throws SQLException {
		SqlText.Name n = t.name(i);
		int as = t.find(n.next, t.size(), "as");
		int w = t.find(as, t.size(), "with");
		boolean check = w > 0 && t.is(w, "with", "check", "option");
		if (check) {
			t.remove(w, w + 3);
		}
		t.rewrite(as + 1);
		sql.execute(c, dollar(0), params);
		sql.catalog().sync(c.db);
		update("UPDATE \"$ingres\".ii_objects SET view_text = ?, check_option = ? WHERE obj_owner = ? AND obj_name = ?"
			+ " AND obj_type = 'V'", original, check ? "Y" : "N", owner(n), n.name);
	}

	/**
	 * MODIFY table TO structure [UNIQUE] [ON columns] [WITH ...]: the structure, keys and options
	 * go to the catalogs; TO TRUNCATED empties the table; other forms (RECONSTRUCT, MERGE ...) have
	 * nothing to change in H2.
	 */
	private void modify() throws SQLException {
		SqlText.Name n = t.name(1);
		String owner = n.owner != null ? n.owner : resolve(n.name);
		if (query("SELECT 1 FROM \"$ingres\".ii_objects WHERE obj_owner = ? AND obj_name = ? AND obj_type = 'T'", owner, n.name)
			.isEmpty()) {
			throw Sql.error(0, "MODIFY: table '" + n.name + "' does not exist or is not owned by you.");
		}
		String structure = t.lower(n.next + 1);
		// MODIFY ... TO TRUNCATED is the one form that changes data here; any other MODIFY only
		// rewrites catalog columns, unlike Ingres, which rebuilds the table's storage.
		if (structure.equals("truncated")) {
			sql.execute(c, "TRUNCATE TABLE " + SqlText.quote(owner) + "." + SqlText.quote(n.name), new Object[0]);
			return;
		}
		int with = t.find(n.next, t.size(), "with");
		Map<String, Object> options = with < 0 ? new LinkedHashMap<String, Object>() : options(with + 1, t.size());
		options.put("modify_date", SqlFunctions.now());
		if (STRUCTURES.contains(structure)) {
			boolean keyed = !structure.matches("c?heap(sort)?|x100.*|vectorwise.*");
			int on = t.find(n.next, with < 0 ? t.size() : with, "on");
			List<String> keys = new ArrayList<String>();
			if (on > 0) {
				for (int[] part : t.split(on + 1, with < 0 ? t.size() : with)) {
					keys.add(t.ident(part[0]));
				}
			} else if (keyed) {
				keys.addAll(query("SELECT column_name FROM information_schema.columns WHERE table_schema = ? AND table_name = ?"
					+ " AND ordinal_position = 1", owner, n.name));
			}
			options.put("storage_structure", structure.startsWith("c") ? structure.substring(1) : structure);
			options.put("unique_rule", !keyed ? " " : t.find(n.next, t.size(), "unique") > 0 ? "U" : "D");
			options.put("storage_keys", keys.isEmpty() ? null : String.join(",", keys));
			if (structure.startsWith("c")) {
				options.put("is_compressed", "Y");
			}
		}
		store(owner, n.name, "T", options);
	}

	// ---- objects H2 has none of ----

	/** CREATE RULE, DBEVENT, PROCEDURE (stored with its parameters, not run) or SECURITY_ALARM. */
	private void createObject(String kind, int i, boolean replace) throws SQLException {
		SqlText.Name n = kind.equals("security_alarm") && t.is(i, "on") ? null : t.name(i);
		String now = SqlFunctions.now();
		switch (kind) {
		case "rule":
			SqlText.Name table = t.name(t.find(n.next, t.size(), "on", "of", "from", "into") + 1);
			String tableOwner = table.owner != null ? table.owner : resolve(table.name);
			insert("ii_rules_t", "rule", n.owner != null ? n.owner : tableOwner, n.name, tableOwner, table.name, now, original);
			break;
		case "dbevent":
			insert("ii_events_t", "dbevent", owner(n), n.name, now, original);
			break;
		// The procedure text and parameters are only stored in this stub; Ingres compiles the
		// procedure so that EXECUTE PROCEDURE can run it.
		case "procedure":
			if (replace) {
				dropObject(kind, i);
			}
			int result = t.find(n.next, t.size(), "result");
			insert("ii_procedures_t", "procedure", owner(n), n.name, now, result > 0 && t.is(result + 1, "row") ? "Y" : "N",
				original);
			if (t.is(n.next, "(")) {
				int seq = 0;
				for (int[] part : t.split(n.next + 1, t.close(n.next))) {
					parameter(owner(n), n.name, ++seq, part[0], part[1]);
				}
			}
			break;
		case "security_alarm":
			alarm(n, n == null ? i : n.next, now);
			break;
		}
	}

	/** One procedure parameter: [IN|OUT|INOUT] name [=] type [NOT NULL|WITH NULL] [WITH|NOT DEFAULT|DEFAULT v]. */
	private void parameter(String owner, String procedure, int seq, int from, int to) throws SQLException {
		String mode = t.lower(from);
		int k = Arrays.asList("in", "out", "inout").contains(mode) && to > from + 2 ? from + 1 : from;
		String name = t.ident(k);
		k = t.is(k + 1, "=") ? k + 2 : k + 1;
		SqlType type = SqlType.parse(t, k, to);
		int rest = type == null ? to : type.end;
		String nulls = "Y";
		String defaults = "N";
		String value = null;
		for (int i = rest; i < to; i++) {
			if (t.is(i, "not", "null")) {
				nulls = "N";
			} else if (t.is(i, "with", "default") || t.is(i, "not", "default")) {
				defaults = t.is(i, "with") ? "Y" : "N";
				i++;
			} else if (t.is(i, "default")) {
				defaults = "Y";
				value = t.text(i + 1, to);
				break;
			}
		}
		update("INSERT INTO \"$ingres\".ii_proc_params_t VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", owner, procedure, seq,
			name, type == null ? t.lower(k).toUpperCase(Locale.ROOT) : type.ingres, type == null ? 0 : type.length,
			type == null ? 0 : type.scale, nulls, defaults, value, mode.equals("out") || mode.equals("inout") ? "Y" : "N",
			mode.equals("inout") ? "Y" : "N");
	}

	/**
	 * CREATE SECURITY_ALARM [name] ON [TABLE] t | DATABASE d | CURRENT INSTALLATION ... [BY USER u |
	 * GROUP g | ROLE r | PUBLIC] [RAISE DBEVENT e ['text']].
	 */
	private void alarm(SqlText.Name n, int on, String now) throws SQLException {
		int o = on + 1;
		String type = "T";
		String objectOwner = c.user;
		String object = "";
		if (t.is(o, "database")) {
			type = "D";
			object = t.ident(o + 1);
		} else if (t.is(o, "current", "installation")) {
			type = "I";
		} else {
			SqlText.Name table = t.name(t.is(o, "table") ? o + 1 : o);
			object = table.name;
			objectOwner = table.owner != null ? table.owner : resolve(table.name);
		}
		String subject = " ";
		String user = "";
		int by = t.find(on, t.size(), "by");
		if (by > 0 && !t.is(by + 1, "public")) {
			int k = Arrays.asList("user", "group", "role").contains(t.lower(by + 1)) ? by + 2 : by + 1;
			subject = k == by + 1 ? "U" : t.lower(by + 1).substring(0, 1).toUpperCase(Locale.ROOT);
			user = t.ident(k);
		}
		String event = "";
		String eventOwner = "";
		String eventText = "";
		int raise = t.find(on, t.size(), "raise");
		if (raise > 0) {
			SqlText.Name e = t.name(raise + 2);
			event = e.name;
			eventOwner = owner(e);
			eventText = e.next < t.size() && t.toks.get(e.next).kind == 's' ? t.literal(e.next) : "";
		}
		List<String> max = query("SELECT COALESCE(MAX(security_number), 0) + 1 FROM \"$ingres\".ii_alarms_t");
		String name = n != null ? n.name : "$a" + max.get(0);
		insert("ii_alarms_t", "security alarm", n != null ? owner(n) : c.user, name, objectOwner, object, type, now, subject,
			user, Short.valueOf(max.get(0)), event, eventOwner, eventText, original);
	}

	/** Inserts the row of a new object, or reports that it exists. */
	private void insert(String table, String what, Object... values) throws SQLException {
		String key = table.equals("ii_rules_t") ? "rule_owner = ? AND rule_name = ?" : table.equals("ii_events_t")
			? "event_owner = ? AND event_name = ?" : table.equals("ii_procedures_t") ? "procedure_owner = ? AND procedure_name = ?"
			: "alarm_owner = ? AND alarm_name = ?";
		if (!query("SELECT 1 FROM \"$ingres\"." + table + " WHERE " + key, values[0], values[1]).isEmpty()) {
			throw Sql.error(0, what + " '" + values[1] + "' already exists.");
		}
		String marks = String.join(", ", Collections.nCopies(values.length, "?"));
		update("INSERT INTO \"$ingres\"." + table + " VALUES (" + marks + ")", values);
	}

	/** DROP RULE, DBEVENT, PROCEDURE or SECURITY_ALARM [ON ...] [owner.]name, ... */
	private void dropObject(String kind, int i) throws SQLException {
		String[] t2 = { "rule", "ii_rules_t", "rule", "dbevent", "ii_events_t", "event", "procedure", "ii_procedures_t",
			"procedure", "security_alarm", "ii_alarms_t", "alarm" };
		int x = Arrays.asList(t2).indexOf(kind);
		String table = t2[x + 1];
		String column = t2[x + 2];
		if (t.is(i, "on")) {
			i = t.size() - (t.is(t.size() - 2, ".") ? 3 : 1);
		}
		for (int[] part : t.split(i, t.size())) {
			SqlText.Name n = t.name(part[0]);
			int count = update("DELETE FROM \"$ingres\"." + table + " WHERE " + column + "_name = ? AND " + column + "_owner = ?",
				n.name, owner(n));
			if (count == 0 && !(kind.equals("procedure") && t.is(0, "create"))) {
				throw Sql.error(0, kind.replace('_', ' ') + " '" + n.name + "' does not exist.");
			}
			if (kind.equals("procedure")) {
				update("DELETE FROM \"$ingres\".ii_proc_params_t WHERE procedure_name = ? AND procedure_owner = ?", n.name, owner(n));
			}
			if (kind.equals("procedure") && !t.is(0, "create") || kind.equals("dbevent")) {
				update("DELETE FROM \"$ingres\".ii_permits_t WHERE object_type = ? AND object_owner = ? AND object_name = ?",
					kind.equals("procedure") ? "P" : "E", owner(n), n.name);
			}
		}
	}

	// ---- installation catalogs (iidbdb) ----

	/** @return the iidbdb connection: this one, or a new one kept until the end of the statement. */
	private Connection iidbdb() {
		if (c.db.equals(Catalog.IIDBDB)) {
			return c.jdbc;
		}
		if (iidbdb == null) {
			iidbdb = sql.catalog().connect(Catalog.IIDBDB);
		}
		return iidbdb;
	}

	/**
	 * CREATE/ALTER/DROP USER, ROLE or PROFILE (and ALTER DEFAULT PROFILE): the row of iiuser,
	 * iirole or iiprofile, from the WITH clause (privileges, default privileges, security audit,
	 * profile, group, expiry date, password, DBMS authentication).
	 */
	private void security(String verb, String kind, int i) throws SQLException {
		String table = "ii" + (kind.equals("role") ? "role" : kind.equals("user") ? "user" : "profile");
		String key = kind.equals("role") ? "roleid" : "name";
		String what = kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1);
		if (verb.equals("drop")) {
			for (int[] part : t.split(i, t.size())) {
				String name = t.ident(part[0]);
				if (update(iidbdb(), "DELETE FROM \"$ingres\"." + table + " WHERE " + key + " = ?", name) == 0) {
					throw Sql.error(0, what + " '" + name + "' does not exist.");
				}
				if (!kind.equals("profile")) {
					update(iidbdb(), "DELETE FROM \"$ingres\".iirolegrants WHERE " + (kind.equals("role") ? "role_name = ?"
						: "grantee_name = ? AND gr_type = 'U'"), name);
				}
			}
			return;
		}
		String name = t.is(i - 1, "default") && kind.equals("profile") ? "" : t.ident(i);
		List<String> privileges = new ArrayList<String>(PRIVILEGES);
		if (kind.equals("role")) {
			privileges.remove("change_password");
		}
		List<String> columns = new ArrayList<String>(privileges);
		columns.addAll(Arrays.asList("audit_all", "audit_query_text"));
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		List<Object[]> row = rows(iidbdb(), "SELECT " + String.join(", ", columns) + " FROM \"$ingres\"." + table + " WHERE "
			+ key + " = ?", name);
		if (verb.equals("create") == !row.isEmpty()) {
			throw Sql.error(0, what + " '" + name + "' " + (verb.equals("create") ? "already exists." : "does not exist."));
		}
		for (int k = 0; k < columns.size(); k++) {
			values.put(columns.get(k), row.isEmpty() ? columns.get(k).equals("change_password") ? "Y" : "N"
				: ((String) row.get(0)[k]).trim());
		}
		int with = t.is(i + 1, "with") ? i + 2 : t.size();
		if (t.is(i + 1, "add", "privileges") || t.is(i + 1, "drop", "privileges")) {
			for (String p : list(i + 3)) {
				if (privileges.contains(p)) {
					values.put(p, t.is(i + 1, "drop") ? "N" : values.get(p).equals("N") ? "Y" : values.get(p));
				}
			}
		}
		List<String> granted = null;
		List<String> defaults = null;
		for (int[] part : t.split(with, t.size())) {
			int v = t.is(part[0] + 1, "=") ? part[0] + 2 : part[0] + 1;
			String item = t.lower(part[0]);
			switch (item) {
			case "privileges":
			case "noprivileges":
				granted = item.equals("privileges") ? list(v) : new ArrayList<String>();
				break;
			case "default_privileges":
			case "nodefault_privileges":
				defaults = item.equals("default_privileges") ? list(v) : new ArrayList<String>();
				break;
			case "security_audit":
			case "nosecurity_audit":
				List<String> audit = item.equals("security_audit") ? list(v) : new ArrayList<String>();
				values.put("audit_all", audit.contains("all_events") ? "Y" : "N");
				values.put("audit_query_text", audit.contains("query_text") ? "Y" : "N");
				break;
			case "profile":
			case "noprofile":
				values.put("profile_name", item.equals("profile") ? t.ident(v) : "");
				break;
			case "group":
			case "nogroup":
				values.put("default_group", item.equals("group") ? t.ident(v) : "");
				break;
			case "expire_date":
			case "noexpire_date":
				values.put("expire_date", item.equals("expire_date") ? t.literal(v) : "");
				break;
			case "password":
			case "nopassword":
				if (!kind.equals("profile")) {
					values.put(kind.equals("role") ? "rolepass" : "password", item.equals("password") ? Catalog.digest(t.literal(v)) : "");
				}
				break;
			case "dbms_authentication":
				values.put("dbms_authentication", t.literal(v).toUpperCase(Locale.ROOT).startsWith("R") ? "R" : "O");
				break;
			}
		}
		for (String p : privileges) {
			if (granted != null) {
				values.put(p, granted.contains(p) || granted.contains("all") ? defaults == null ? "Y" : "R" : "N");
			}
			if (defaults != null && (defaults.contains(p) || defaults.contains("all"))) {
				values.put(p, "Y");
			} else if (defaults != null && values.get(p).equals("Y")) {
				values.put(p, "R");
			}
		}
		if (kind.equals("user") && values.containsKey("default_group") && !values.get("default_group").equals("")
			&& rows(iidbdb(), "SELECT 1 FROM \"$ingres\".iiusergroup WHERE groupid = ?", values.get("default_group")).isEmpty()) {
			throw Sql.error(0, "Group '" + values.get("default_group") + "' does not exist.");
		}
		if (verb.equals("create")) {
			update(iidbdb(), "INSERT INTO \"$ingres\"." + table + " (" + key + ") VALUES (?)", name);
		}
		List<Object> args = new ArrayList<Object>(values.values());
		args.add(name);
		update(iidbdb(), "UPDATE \"$ingres\"." + table + " SET " + String.join(" = ?, ", values.keySet()) + " = ? WHERE " + key
			+ " = ?", args.toArray());
	}

	/** @return the lower-case names of "(a, b)", "ALL" or a single name at i. */
	private List<String> list(int i) {
		List<String> names = new ArrayList<String>();
		for (String n : t.names(i)) {
			names.add(n.toLowerCase(Locale.ROOT));
		}
		return names;
	}

	/**
	 * CREATE GROUP g [WITH USERS = (...)], ALTER GROUP g ADD USERS (...) | DROP USERS (...) |
	 * DROP ALL, DROP GROUP g: a blank-member row for the group, one row per member.
	 */
	private void group(String verb, int i) throws SQLException {
		if (verb.equals("drop")) {
			for (int[] part : t.split(i, t.size())) {
				if (update(iidbdb(), "DELETE FROM \"$ingres\".iiusergroup WHERE groupid = ?", t.ident(part[0])) == 0) {
					throw Sql.error(0, "Group '" + t.ident(part[0]) + "' does not exist.");
				}
			}
			return;
		}
		String g = t.ident(i);
		boolean exists = !rows(iidbdb(), "SELECT 1 FROM \"$ingres\".iiusergroup WHERE groupid = ?", g).isEmpty();
		if (verb.equals("create") == exists) {
			throw Sql.error(0, "Group '" + g + "' " + (exists ? "already exists." : "does not exist."));
		}
		if (verb.equals("create")) {
			update(iidbdb(), "INSERT INTO \"$ingres\".iiusergroup VALUES (?, '')", g);
		}
		int users = t.find(i + 1, t.size(), "users");
		if (t.is(i + 1, "drop", "all")) {
			update(iidbdb(), "DELETE FROM \"$ingres\".iiusergroup WHERE groupid = ? AND groupmem <> ''", g);
		} else if (users > 0) {
			int list = t.is(users + 1, "=") ? users + 2 : users + 1;
			for (String user : t.names(list)) {
				update(iidbdb(), "DELETE FROM \"$ingres\".iiusergroup WHERE groupid = ? AND groupmem = ?", g, user);
				if (!t.is(i + 1, "drop")) {
					update(iidbdb(), "INSERT INTO \"$ingres\".iiusergroup VALUES (?, ?)", g, user);
				}
			}
		}
	}

	/**
	 * CREATE LOCATION l WITH AREA = 'dir', USAGE = (...) | NOUSAGE, RAWPCT = n; ALTER LOCATION l
	 * WITH USAGE = ... ; DROP LOCATION l.
	 */
	private void location(String verb, int i) throws SQLException {
		String name = t.ident(i);
		if (verb.equals("drop")) {
			if (update(iidbdb(), "DELETE FROM \"$ingres\".iilocations WHERE location_name = ?", name) == 0) {
				throw Sql.error(0, "Location '" + name + "' does not exist.");
			}
			return;
		}
		boolean exists = !rows(iidbdb(), "SELECT 1 FROM \"$ingres\".iilocations WHERE location_name = ?", name).isEmpty();
		if (verb.equals("create") == exists) {
			throw Sql.error(0, "Location '" + name + "' " + (exists ? "already exists." : "does not exist."));
		}
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (int[] part : t.split(t.is(i + 1, "with") ? i + 2 : t.size(), t.size())) {
			int v = t.is(part[0] + 1, "=") ? part[0] + 2 : part[0] + 1;
			switch (t.lower(part[0])) {
			case "area":
				values.put("location_area", t.literal(v));
				break;
			case "rawpct":
				values.put("raw_pct", Integer.parseInt(t.lower(v)));
				break;
			case "usage":
			case "nousage":
				List<String> usage = t.is(part[0], "usage") ? list(v) : new ArrayList<String>();
				String[][] map = { { "database", "data_usage" }, { "work", "work_usage" }, { "journal", "jrnl_usage" },
					{ "checkpoint", "ckpt_usage" }, { "dump", "dump_usage" }, { "awork", "awork_usage" } };
				for (String[] m : map) {
					values.put(m[1], usage.contains(m[0]) || usage.contains("all") && !m[0].equals("awork") ? "Y" : "N");
				}
				break;
			}
		}
		if (verb.equals("create")) {
			update(iidbdb(), "INSERT INTO \"$ingres\".iilocations (location_name, location_area) VALUES (?, ?)", name,
				values.getOrDefault("location_area", ""));
		}
		List<Object> args = new ArrayList<Object>(values.values());
		args.add(name);
		if (!values.isEmpty()) {
			update(iidbdb(), "UPDATE \"$ingres\".iilocations SET " + String.join(" = ?, ", values.keySet())
				+ " = ? WHERE location_name = ?", args.toArray());
		}
	}

	// ---- GRANT and REVOKE ----

	private void grant() throws SQLException {
		boolean grant = t.is(0, "grant");
		int on = t.find(1, t.size(), "on");
		int to = t.find(1, t.size(), grant ? "to" : "from");
		int end = grant ? t.find(to, t.size(), "with") : t.find(to, t.size(), "cascade", "restrict");
		List<String[]> grantees = grantees(to + 1, end < 0 ? t.size() : end);
		boolean option = grant && end > 0 && t.is(end + 1, "grant", "option") || t.is(end + 1, "admin", "option");
		if (on < 0 || on > to) {
			roles(grant, to, grantees, option);
		} else if (t.is(on + 1, "database") || t.is(on + 1, "current", "installation")) {
			databases(grant, on, to, grantees);
		} else {
			objects(grant, on, to, grantees, option);
		}
	}

	/** @return the grantees from..to: {type U, G, R or P, name ("" for public)}. */
	private List<String[]> grantees(int from, int to) {
		List<String[]> grantees = new ArrayList<String[]>();
		String type = "U";
		for (int[] part : t.split(from, to)) {
			int k = part[0];
			if (Arrays.asList("user", "group", "role").contains(t.lower(k)) && part[1] > k + 1) {
				type = t.lower(k).substring(0, 1).toUpperCase(Locale.ROOT);
				k++;
			}
			grantees.add(t.is(k, "public") ? new String[] { "P", "" } : new String[] { type, t.ident(k) });
		}
		return grantees;
	}

	/** GRANT role, ... TO grantees [WITH ADMIN OPTION], REVOKE role, ... FROM grantees: iirolegrants. */
	private void roles(boolean grant, int to, List<String[]> grantees, boolean admin) throws SQLException {
		for (int[] part : t.split(1, to)) {
			String role = t.ident(part[0]);
			if (rows(iidbdb(), "SELECT 1 FROM \"$ingres\".iirole WHERE roleid = ?", role).isEmpty()) {
				throw Sql.error(0, "Role '" + role + "' does not exist.");
			}
			for (String[] g : grantees) {
				update(iidbdb(), "DELETE FROM \"$ingres\".iirolegrants WHERE role_name = ? AND gr_type = ? AND grantee_name = ?",
					role, g[0], g[1]);
				if (grant) {
					update(iidbdb(), "INSERT INTO \"$ingres\".iirolegrants VALUES (?, ?, ?, ?)", role, g[0], g[1], admin ? "Y" : "N");
				}
			}
		}
	}

	/**
	 * GRANT/REVOKE [NO]privilege [limit], ... | ALL ON DATABASE d, ... | ON CURRENT INSTALLATION:
	 * the control (defined) and flags (granted) bits and limits of iidbpriv.
	 */
	private void databases(boolean grant, int on, int to, List<String[]> grantees) throws SQLException {
		List<String> dbs = new ArrayList<String>();
		if (t.is(on + 1, "current")) {
			dbs.add("");
		} else {
			for (int[] part : t.split(on + 2, to)) {
				dbs.add(t.ident(part[0]));
			}
		}
		Map<String, Object[]> privileges = new LinkedHashMap<String, Object[]>();
		for (int[] part : t.split(1, on)) {
			String p = t.lower(part[0]);
			if (p.equals("all")) {
				for (String all : DB_PRIVILEGES.keySet()) {
					privileges.put(all, new Object[] { !DB_LIMITS.containsKey(all), null });
				}
				continue;
			}
			boolean no = p.startsWith("no") && DB_PRIVILEGES.containsKey(p.substring(2));
			String name = no ? p.substring(2) : p;
			if (!DB_PRIVILEGES.containsKey(name)) {
				throw Sql.error(0, "'" + p + "' is not a database privilege.");
			}
			privileges.put(name, new Object[] { !no, part[1] > part[0] + 1 ? Integer.valueOf(t.lower(part[0] + 1)) : null });
		}
		String gtypes = "UGRP";
		for (String db : dbs) {
			for (String[] g : grantees) {
				int gtype = gtypes.indexOf(g[0]);
				List<Object[]> row = rows(iidbdb(), "SELECT control, flags FROM \"$ingres\".iidbpriv WHERE dbname = ? AND grantee = ?"
					+ " AND gtype = ?", db, g[1], gtype);
				int control = row.isEmpty() ? 0 : (Integer) row.get(0)[0];
				int flags = row.isEmpty() ? 0 : (Integer) row.get(0)[1];
				for (Map.Entry<String, Object[]> p : privileges.entrySet()) {
					int bit = DB_PRIVILEGES.get(p.getKey());
					control = grant ? control | bit : control & ~bit;
					flags = grant && (Boolean) p.getValue()[0] ? flags | bit : flags & ~bit;
				}
				if (control == 0) {
					update(iidbdb(), "DELETE FROM \"$ingres\".iidbpriv WHERE dbname = ? AND grantee = ? AND gtype = ?", db, g[1], gtype);
					continue;
				}
				update(iidbdb(), "MERGE INTO \"$ingres\".iidbpriv (dbname, grantee, gtype, control, flags) KEY (dbname, grantee, gtype)"
					+ " VALUES (?, ?, ?, ?, ?)", db, g[1], gtype, control, flags);
				for (Map.Entry<String, Object[]> p : privileges.entrySet()) {
					if (grant && p.getValue()[1] != null && DB_LIMITS.containsKey(p.getKey())) {
						update(iidbdb(), "UPDATE \"$ingres\".iidbpriv SET " + DB_LIMITS.get(p.getKey()) + " = ? WHERE dbname = ?"
							+ " AND grantee = ? AND gtype = ?", p.getValue()[1], db, g[1], gtype);
					}
				}
			}
		}
	}

	/**
	 * GRANT privilege [EXCLUDING (columns)], ... ON [TABLE|PROCEDURE|DBEVENT|SEQUENCE] object, ...
	 * TO grantees [WITH GRANT OPTION], REVOKE [GRANT OPTION FOR] ...: one ii_permits_t row per
	 * privilege, object and grantee, with the GRANT text the catalog shows.
	 */
	private void objects(boolean grant, int on, int to, List<String[]> grantees, boolean option) throws SQLException {
		boolean optionFor = t.is(1, "grant", "option", "for");
		Map<String, String> privileges = new LinkedHashMap<String, String>();
		for (int[] part : t.split(optionFor ? 4 : 1, on)) {
			String p = t.lower(part[0]);
			int ex = t.find(part[0], part[1], "excluding");
			privileges.put(p, ex < 0 ? "" : " excluding (" + String.join(", ", t.names(ex + 1)) + ")");
		}
		String kind = t.lower(on + 1);
		boolean typed = Arrays.asList("table", "procedure", "dbevent", "sequence").contains(kind);
		for (int[] part : t.split(typed ? on + 2 : on + 1, to)) {
			SqlText.Name n = t.name(part[0]);
			String owner = n.owner;
			String type = kind.equals("procedure") ? "P" : kind.equals("dbevent") ? "E" : kind.equals("sequence") ? "S" : "T";
			if (type.equals("T")) {
				owner = owner != null ? owner : resolve(n.name);
				if (!query("SELECT 1 FROM information_schema.views WHERE table_schema = ? AND table_name = ?", owner, n.name).isEmpty()) {
					type = "V";
				}
			} else if (owner == null) {
				owner = c.user;
			}
			String word = type.equals("V") ? "" : type.equals("T") ? "table " : kind + " ";
			String object = " on " + word + SqlText.delimit(owner) + "." + SqlText.delimit(n.name);
			for (String[] g : grantees) {
				String grantee = g[0].equals("P") ? "public"
					: (g[0].equals("U") ? "user " : g[0].equals("G") ? "group " : "role ") + SqlText.delimit(g[1]);
				for (Map.Entry<String, String> p : privileges.entrySet()) {
					// the privilege's rows (all of them for ALL when revoking)
					String where = " WHERE object_owner = ? AND object_name = ? AND object_type = ? AND permit_user = ?"
						+ " AND grantee_type = ? AND (privilege = ? OR ? = 'all')";
					String all = grant ? "" : p.getKey();
					if (optionFor) {
						update("UPDATE \"$ingres\".ii_permits_t SET grant_option = 'N', text = REPLACE(text, ' with grant option', '')"
							+ where, owner, n.name, type, g[1], g[0], p.getKey(), all);
						continue;
					}
					update("DELETE FROM \"$ingres\".ii_permits_t" + where, owner, n.name, type, g[1], g[0], p.getKey(), all);
					if (grant) {
						update("INSERT INTO \"$ingres\".ii_permits_t SELECT ?, ?, ?, COALESCE(MAX(permit_number), 0) + 1, ?, ?, ?, ?, ?,"
							+ " ?, ? FROM \"$ingres\".ii_permits_t WHERE object_owner = ? AND object_name = ? AND object_type = ?",
							owner, n.name, type, c.user, g[1], g[0], p.getKey(), option ? "Y" : "N", SqlFunctions.now(),
							"grant " + p.getKey() + p.getValue() + object + " to " + grantee + (option ? " with grant option" : ""),
							owner, n.name, type);
					}
				}
			}
		}
	}

	// ---- helpers ----

	/** @return the owner of the table the session's unqualified name means (its own, the DBA's, $ingres'). */
	private String resolve(String table) throws SQLException {
		for (String owner : new String[] { c.user, dba(), Catalog.SYSTEM }) {
			if (!query("SELECT 1 FROM information_schema.tables WHERE table_schema = ? AND table_name = ?", owner, table).isEmpty()) {
				return owner;
			}
		}
		return c.user;
	}

	private String dba() throws SQLException {
		List<String> dba = query("SELECT dba FROM \"$ingres\".ii_dbinfo");
		return dba.isEmpty() ? Catalog.SYSTEM : dba.get(0);
	}

	private int update(String statement, Object... values) throws SQLException {
		return update(c.jdbc, statement, values);
	}

	private static int update(Connection db, String statement, Object... values) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	/** @return the first column of a query's rows, as text. */
	private List<String> query(String statement, Object... values) throws SQLException {
		List<String> list = new ArrayList<String>();
		for (Object[] row : rows(c.jdbc, statement, values)) {
			list.add(String.valueOf(row[0]).trim());
		}
		return list;
	}

	private static List<Object[]> rows(Connection db, String statement, Object... values) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement ps = db.prepareStatement(statement)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[rs.getMetaData().getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}

// Part of the stand-in for the installation's management server and utilities.
package mgmtsvr;

import com.mimerio.OptimizeOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.VWInfoOptions;
import com.mimerio.object.DatabaseConfigObject;
import com.mimerio.server.ServerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the management server stand-in: the utilities that work on a database's tables
 * (optimizedb, statdump, sysmod, usermod, copydb, unloaddb, vwinfo) and the table lookups they
 * share, over H2's INFORMATION_SCHEMA. A table is a {schema (its owner), name, type} triple; the
 * tables and views of $ingres are the system catalogs.
 */
class UtilityTables {
	private UtilityTables() {
	}

	/** @return the user tables of the database, or with system true its catalogs (the tables and views of $ingres). */
	static List<String[]> tables(Connection c, boolean system) throws SQLException {
		List<String[]> tables = new ArrayList<String[]>();
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE "
			+ "FROM INFORMATION_SCHEMA.TABLES WHERE LOWER(TABLE_SCHEMA) <> 'information_schema' ORDER BY TABLE_SCHEMA, TABLE_NAME")) {
			while (rs.next()) {
				boolean catalog = rs.getString(1).equals(Catalog.SYSTEM);
				if (system ? catalog : !catalog && rs.getString(3).equals("BASE TABLE")) {
					tables.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
				}
			}
		}
		return tables;
	}

	/** @return the table named "table" or "owner.table" (case ignored), or null. */
	static String[] find(List<String[]> tables, String name) {
		int dot = name.indexOf('.');
		for (String[] t : tables) {
			if (t[1].equalsIgnoreCase(name.substring(dot + 1).trim()) && (dot < 0 || t[0].equalsIgnoreCase(name.substring(0, dot).trim()))) {
				return t;
			}
		}
		return null;
	}

	/**
	 * @return the tables named (all when none are), less those excluded; null once a name that
	 *		   is no table was reported.
	 */
	static List<String[]> choose(List<String[]> all, String[] names, String[] excluded, Processes.Proc out) {
		List<String[]> chosen = new ArrayList<String[]>();
		for (String name : names == null || names.length == 0 ? new String[0] : names) {
			String[] t = find(all, name);
			if (t == null) {
				out.println("E_US0AC1 Table '%1$s' does not exist or is not owned by you.", name);
				return null;
			}
			chosen.add(t);
		}
		if (chosen.isEmpty()) {
			chosen.addAll(all);
		}
		for (String name : excluded == null ? new String[0] : excluded) {
			chosen.remove(find(chosen, name));
		}
		return chosen;
	}

	/** @return the table's name as SQL names it, each part a delimited identifier. */
	static String quote(String[] t) {
		return id(t[0]) + "." + id(t[1]);
	}

	static String id(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** @return the table's name as the utilities print it: owner.table, or table in the public schema. */
	static String name(String[] t) {
		return t[0].equalsIgnoreCase("PUBLIC") ? t[1] : t[0] + "." + t[1];
	}

	/** @return the columns of the table: {name, type as Ingres SQL writes it, "YES" or "NO" nullable}. */
	static List<String[]> columns(Connection c, String[] t) throws SQLException {
		List<String[]> columns = new ArrayList<String[]>();
		try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, "
			+ "NUMERIC_SCALE, IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
			ps.setString(1, t[0]);
			ps.setString(2, t[1]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					columns.add(new String[] { rs.getString(1), type(rs.getString(2), rs.getLong(3), rs.getInt(4), rs.getInt(5)), rs.getString(6) });
				}
			}
		}
		return columns;
	}

	/** @return the Ingres SQL type of an H2 column type. */
	private static String type(String h2, long length, int precision, int scale) {
		switch (h2.toUpperCase(Locale.ROOT)) {
		case "CHARACTER VARYING":
			return "varchar(" + length + ")";
		case "CHARACTER":
			return "char(" + length + ")";
		case "CHARACTER LARGE OBJECT":
			return "long varchar";
		case "BINARY VARYING":
			return "varbyte(" + length + ")";
		case "BINARY":
			return "byte(" + length + ")";
		case "BINARY LARGE OBJECT":
			return "long byte";
		case "NUMERIC":
		case "DECIMAL":
			return "decimal(" + precision + "," + scale + ")";
		case "DOUBLE PRECISION":
			return "float8";
		case "REAL":
			return "float4";
		case "TINYINT":
			return "integer1";
		case "DATE":
			return "ansidate";
		default:
			return h2.toLowerCase(Locale.ROOT);
		}
	}

	/** @return the value of a one-row, one-column query. */
	static long count(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	// ---- optimizedb and statdump ----

	/**
	 * Gathers the row count, distinct values and nulls of each column chosen (or reads them from
	 * the -i file) and keeps them in imadb for statdump; -o also writes them to a file.
	 */
	static int optimize(UtilityHistory h, DatabaseConfigObject cfg, Connection c, OptimizeOptions o, Processes.Proc out) throws Exception {
		List<UtilityHistory.ColumnStatistics> stats = new ArrayList<UtilityHistory.ColumnStatistics>();
		String date = UtilityHistory.date(new Date());
		if (o.iFilename != null) {
			try (BufferedReader r = new BufferedReader(new FileReader(o.iFilename))) {
				String line;
				while ((line = r.readLine()) != null) {
					String[] f = line.split("\t");
					stats.add(statistics(h, cfg, f[0], f[1], f[2], Long.parseLong(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]), date));
				}
			}
		} else {
			List<String[]> all = tables(c, false);
			if (o.zc) {
				all.addAll(tables(c, true));
			}
			Map<String, String[]> cols = new LinkedHashMap<String, String[]>();
			List<String> names = new ArrayList<String>();
			for (OptimizeOptions.TableAndCols tc : o.rTables == null ? new OptimizeOptions.TableAndCols[0] : o.rTables) {
				names.add(tc.table);
				cols.put(tc.table.toLowerCase(Locale.ROOT), tc.cols);
			}
			List<String[]> chosen = choose(all, names.toArray(new String[0]), o.xrTables, out);
			if (chosen == null) {
				return 1;
			}
			for (String[] t : chosen) {
				out.check();
				long rows = count(c, "SELECT COUNT(*) FROM " + quote(t));
				out.println("optimizedb: table '%1$s', %2$d rows", name(t), rows);
				String[] wanted = cols.get(name(t).toLowerCase(Locale.ROOT));
				for (String[] col : columns(c, t)) {
					if (wanted == null || wanted.length == 0 || Arrays.stream(wanted).anyMatch(col[0]::equalsIgnoreCase)) {
						out.check();
						long distinct = count(c, "SELECT COUNT(DISTINCT " + id(col[0]) + ") FROM " + quote(t));
						long nulls = rows - count(c, "SELECT COUNT(" + id(col[0]) + ") FROM " + quote(t));
						stats.add(statistics(h, cfg, t[0], t[1], col[0], rows, distinct, nulls, date));
						if (o.zv) {
							out.println("  column '%1$s': %2$d distinct values, %3$d nulls", col[0], distinct, nulls);
						}
					}
				}
			}
		}
		try (PrintWriter w = o.oFilename == null ? null : new PrintWriter(new FileWriter(o.oFilename))) {
			for (UtilityHistory.ColumnStatistics s : stats) {
				h.delete(UtilityHistory.STATISTICS, cfg.dbid, "table_owner = ? AND table_name = ? AND column_name = ?",
					s.table_owner, s.table_name, s.column_name);
				h.insert(UtilityHistory.STATISTICS, s);
				if (w != null) {
					w.format("%1$s\t%2$s\t%3$s\t%4$d\t%5$d\t%6$d%n", s.table_owner, s.table_name, s.column_name, s.row_count, s.distinct_values, s.null_count);
				}
			}
		}
		out.println("optimizedb: statistics of %1$d columns of database '%2$s' recorded.", stats.size(), cfg.dbname);
		return 0;
	}

	private static UtilityHistory.ColumnStatistics statistics(UtilityHistory h, DatabaseConfigObject cfg, String owner, String table,
		String column, long rows, long distinct, long nulls, String date) {
		UtilityHistory.ColumnStatistics s = new UtilityHistory.ColumnStatistics();
		s.server = h.installation.id;
		s.dbid = cfg.dbid;
		s.table_owner = owner;
		s.table_name = table;
		s.column_name = column;
		s.row_count = rows;
		s.distinct_values = distinct;
		s.null_count = nulls;
		s.stat_date = date;
		return s;
	}

	/**
	 * Prints (or with -zdl deletes) the statistics optimizedb recorded for the tables and columns
	 * chosen; -o also writes the report to a file.
	 */
	static int statdump(UtilityHistory h, DatabaseConfigObject cfg, StatdumpOptions o, Processes.Proc out) throws Exception {
		String last = null;
		int n = 0;
		try (PrintWriter w = o.oFilename == null ? null : new PrintWriter(new FileWriter(o.oFilename))) {
			for (UtilityHistory.ColumnStatistics s : h.select(UtilityHistory.ColumnStatistics.class, UtilityHistory.STATISTICS, cfg.dbid,
				"table_owner, table_name, column_name")) {
				if (!chosen(s, o)) {
					continue;
				}
				n++;
				List<String> lines = new ArrayList<String>();
				if (o.zdl) {
					h.delete(UtilityHistory.STATISTICS, cfg.dbid, "table_owner = ? AND table_name = ? AND column_name = ?",
						s.table_owner, s.table_name, s.column_name);
					lines.add(String.format("Statistics of column '%1$s' of table '%2$s' deleted.", s.column_name, s.table_name));
				} else {
					if (!(s.table_owner + "." + s.table_name).equals(last)) {
						lines.add(String.format("*** statistics for table %1$s (owner %2$s), %3$d rows", s.table_name, s.table_owner, s.row_count));
						last = s.table_owner + "." + s.table_name;
					}
					lines.add(String.format(Locale.ROOT, "    column %1$s: date %2$s, unique values %3$d, repetition factor %4$.3f, null fraction %5$.6f",
						s.column_name, s.stat_date, s.distinct_values, s.distinct_values == 0 ? 0.0 : (double) (s.row_count - s.null_count) / s.distinct_values,
						s.row_count == 0 ? 0.0 : (double) s.null_count / s.row_count));
				}
				for (String line : lines) {
					out.println(line);
					if (w != null) {
						w.println(line);
					}
				}
			}
		}
		if (n == 0) {
			out.println("statdump: no statistics found in database '%1$s'.", cfg.dbname);
		}
		return 0;
	}

	private static boolean chosen(UtilityHistory.ColumnStatistics s, StatdumpOptions o) {
		String table = s.table_owner + "." + s.table_name;
		for (String x : o.xrTables == null ? new String[0] : o.xrTables) {
			if (x.equalsIgnoreCase(s.table_name) || x.equalsIgnoreCase(table)) {
				return false;
			}
		}
		if (o.rTables == null || o.rTables.length == 0) {
			return true;
		}
		for (StatdumpOptions.TableAndCols tc : o.rTables) {
			if ((tc.table.equalsIgnoreCase(s.table_name) || tc.table.equalsIgnoreCase(table))
				&& (tc.cols == null || tc.cols.length == 0 || Arrays.stream(tc.cols).anyMatch(s.column_name::equalsIgnoreCase))) {
				return true;
			}
		}
		return false;
	}

	// ---- sysmod and usermod ----

	/**
	 * Modifies the tables chosen (system catalogs or user tables): reports each and has H2
	 * analyze them.
	 */
	static int modify(Connection c, boolean system, String[] names, String suffix, Processes.Proc out) throws Exception {
		List<String[]> chosen = choose(tables(c, system), names, null, out);
		if (chosen == null) {
			return 1;
		}
		try (Statement s = c.createStatement()) {
			for (String[] t : chosen) {
				out.check();
				out.println("Modifying '%1$s'%2$s . . .", name(t), suffix);
				if (t[2].equals("BASE TABLE")) {
					s.execute("ANALYZE TABLE " + quote(t));
				}
			}
		}
		return 0;
	}

	// ---- copydb and unloaddb ----

	/**
	 * Writes the scripts that copy the database's tables out to files and back in: copy.out and
	 * copy.in (copydb), or unload.ing and reload.ing (unloaddb).
	 */
	static int scripts(File dir, String db, Connection c, boolean unload, Processes.Proc out) throws Exception {
		dir.mkdirs();
		StringBuilder copyOut = new StringBuilder("set autocommit on\n\\p\\g\n");
		StringBuilder copyIn = new StringBuilder(copyOut);
		String owner = null;
		for (String[] t : tables(c, false)) {
			if (!t[0].equals(owner)) {
				owner = t[0];
				copyOut.append("set session authorization ").append(owner).append("\n\\p\\g\n");
				copyIn.append("set session authorization ").append(owner).append("\n\\p\\g\n");
			}
			String file = new File(dir, (t[1] + "." + t[0]).toLowerCase(Locale.ROOT)).getPath().replace("'", "''");
			copyOut.append(String.format("copy table %1$s () into '%2$s'\n\\p\\g\n", t[1], file));
			StringBuilder create = new StringBuilder("create table " + t[1] + " (");
			String sep = "\n\t";
			for (String[] col : columns(c, t)) {
				create.append(sep).append(col[0]).append(' ').append(col[1]).append(col[2].equals("NO") ? " not null" : "");
				sep = ",\n\t";
			}
			copyIn.append(create).append("\n)\n\\p\\g\n").append(String.format("copy table %1$s () from '%2$s'\n\\p\\g\n", t[1], file));
			out.println("  table %1$s", name(t));
		}
		String[][] files = unload
			? new String[][] { { "unload.ing", "#!/bin/sh\n# Unloads database " + db + "\nsql " + db + " <<'EOF'\n" + copyOut + "\\q\nEOF\n" },
				{ "reload.ing", "#!/bin/sh\n# Reloads database " + db + "\nsql " + db + " <<'EOF'\n" + copyIn + "\\q\nEOF\n" } }
			: new String[][] { { "copy.out", copyOut + "\\q\n" }, { "copy.in", copyIn + "\\q\n" } };
		for (String[] f : files) {
			java.nio.file.Files.writeString(new File(dir, f[0]).toPath(), f[1]);
			if (unload) {
				new File(dir, f[0]).setExecutable(true);
			}
			out.println("Wrote %1$s", new File(dir, f[0]));
		}
		return 0;
	}

	// ---- vwinfo ----

	/** The active configuration keys with the values used when vectorwise.conf does not set them. */
	private static Map<String, String> configuration(Installation installation) throws IOException {
		int cores = Runtime.getRuntime().availableProcessors();
		long memory = Runtime.getRuntime().maxMemory();
		Map<String, String> config = new LinkedHashMap<String, String>();
		String[] defaults = { "cbm.block_size", "524288", "cbm.bufferpool_size", Long.toString(memory / 4), "cbm.compression_lz4_enabled", "true",
			"cbm.group_size", "8", "cbm.minmax_maxsize", "1024", "cbm.pbm_enabled", "false", "engine.enable_aggregation_disk_spilling", "false",
			"engine.enable_hashjoin_disk_spilling", "false", "engine.max_parallelism_level", Integer.toString(cores),
			"engine.max_update_parallelism_level", Integer.toString(cores), "memory.huge_tlb_lim", "0", "memory.max_memory_size",
			Long.toString(memory / 2), "memory.max_overalloc", "0", "memory.min_mem_per_transaction", "104857600", "memory.use_huge_tlb", "false",
			"server.max_profiles_per_database", "10", "server.max_profiles_per_session", "1", "server.profiling", "false", "system.core_sets",
			"0-" + (cores - 1), "system.enable_secondary_indices", "true", "system.full_rewrite_on_combine", "true",
			"system.full_rewrite_on_update_propagation", "true", "system.max_global_update_memory", "0.25", "system.max_number_propagate_retries", "3",
			"system.max_old_log_size", "2147483648", "system.max_table_update_ratio", "0.05", "system.max_transactions", "64",
			"system.max_update_memory_per_transaction", "0.25", "system.min_propagate_table_count", "1", "system.num_cores", Integer.toString(cores),
			"system.resolve_concurrent_updates", "true", "system.update_propagation", "true", "system.use_sse42", "true" };
		for (int i = 0; i < defaults.length; i += 2) {
			config.put(defaults[i], defaults[i + 1]);
		}
		File conf = new File(installation.dir, "ingres/data/vectorwise/vectorwise.conf");
		if (conf.exists()) {
			String section = "";
			for (String line : java.nio.file.Files.readAllLines(conf.toPath())) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1) + ".";
				} else if (!line.startsWith("#") && line.contains("=")) {
					config.put(section + line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
				}
			}
		}
		return config;
	}

	/**
	 * Reports one vwinfo table for each flag set, in the bordered layout VwInfoOutputParser reads.
	 */
	static int vwinfo(Installation installation, String db, Connection c, VWInfoOptions o, boolean pdtUse, Processes.Proc out) throws Exception {
		Map<String, String> config = configuration(installation);
		long blockSize = Long.parseLong(config.get("cbm.block_size"));
		List<String[]> tables = tables(c, false);
		if (o.tablename != null && !o.tablename.isEmpty()) {
			tables = choose(tables, new String[] { o.tablename }, null, out);
			if (tables == null) {
				return 1;
			}
		}
		if (o.config) {
			List<String[]> rows = new ArrayList<String[]>();
			config.forEach((k, v) -> rows.add(new String[] { k, v }));
			table(out, new String[] { "config", "value" }, rows);
		}
		if (o.stats) {
			Runtime rt = Runtime.getRuntime();
			// The used block count is the size of the whole H2 database file, rounded up to whole
			// blocks. For example, a 1,100,000-byte file with 524288-byte blocks gives 3 blocks.
			long used = (installation.catalog.databaseFile(db).length() + blockSize - 1) / blockSize;
			long pool = Long.parseLong(config.get("cbm.bufferpool_size")) / blockSize;
			Properties settings = new Properties();
			try (FileReader r = new FileReader(new File(installation.filesDir(), ServerUtil.SERVER_SETTINGS_FILE))) {
				settings.load(r);
			}
			// In this stub the memory figures are this JVM's Runtime values, and several counters
			// are fixed at 0, such as index memory, committed transactions and log file size. The
			// real vwinfo reports the server's own counters.
			Object[] stats = { "memory.memcontext_allocated", rt.totalMemory() - rt.freeMemory(), "memory.memcontext_maximum", rt.maxMemory(),
				"memory.memcontext_peak", rt.totalMemory(), "memory.memcontext_virtual_allocated", rt.totalMemory(),
				"memory.memcontext_virtual_maximum", rt.maxMemory(), "memory.memcontext_virtual_peak", rt.totalMemory(), "memory.index_allocated", 0,
				"memory.update_allocated", 0, "memory.update_maximum", rt.maxMemory() / 4, "memory.committed_transactions", 0,
				"memory.bufferpool_maximum", config.get("cbm.bufferpool_size"), "bm.block_size", blockSize, "bm.group_size", config.get("cbm.group_size"),
				"bm.columnspace_used_blocks", used, "bm.bufferpool_total_blocks", pool, "bm.bufferpool_free_blocks", Math.max(0, pool - used),
				"bm.bufferpool_used_blocks", Math.min(pool, used), "bm.bufferpool_cached_blocks", Math.min(pool, used), "system.active_sessions",
				count(c, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS"), "system.log_file_size", 0, "system.threshold_log_condense",
				config.get("system.max_old_log_size"), "server.port_number", settings.getProperty(ServerUtil.ACTUAL_PORT_KEY), "server.pid",
				ProcessHandle.current().pid() };
			List<String[]> rows = new ArrayList<String[]>();
			for (int i = 0; i < stats.length; i += 2) {
				rows.add(new String[] { (String) stats[i], String.valueOf(stats[i + 1]) });
			}
			table(out, new String[] { "stat", "value" }, rows);
		}
		if (o.tableBlockUse || o.columnBlockUse || pdtUse) {
			List<String[]> blocks = new ArrayList<String[]>();
			List<String[]> columns = new ArrayList<String[]>();
			List<String[]> pdts = new ArrayList<String[]>();
			File file = installation.catalog.databaseFile(db);
			for (String[] t : tables) {
				// Block counts here come from H2's DISK_SPACE_USED for the table, rounded up to
				// whole blocks. Each column is given an equal share of the table's bytes rather
				// than its own storage.
				long bytes = count(c, "SELECT DISK_SPACE_USED('" + quote(t).replace("'", "''") + "')");
				blocks.add(new String[] { t[0], t[1], Long.toString((bytes + blockSize - 1) / blockSize) });
				// Every PDT row in this stub reports zero memory, inserts, deletes and modifies,
				// whatever the table holds.
				pdts.add(new String[] { t[0], t[1], "0", "0", "0", "0" });
				List<String[]> cols = columns(c, t);
				for (String[] col : cols) {
					columns.add(new String[] { t[0], t[1], Integer.toString(columns.size()), col[0], col[1], col[1], col[2].equals("YES") ? "1" : "0",
						"AUTO", Long.toString((bytes / Math.max(1, cols.size()) + blockSize - 1) / blockSize), file.getName(), "ii_database",
						file.getParent() });
				}
			}
			if (o.tableBlockUse) {
				table(out, new String[] { "schema_name", "table_name", "block_count" }, blocks);
			}
			if (o.columnBlockUse) {
				table(out, new String[] { "schema_name", "table_name", "pax_group_id", "column_name", "column_adt", "column_sql_type",
					"column_nullability", "column_compression_hint", "block_count", "file_name", "location_name", "location_path" }, columns);
			}
			if (pdtUse) {
				table(out, new String[] { "schema_name", "table_name", "pdt_mem", "pdt_inserts_count", "pdt_deletes_count", "pdt_modifies_count" }, pdts);
			}
		}
		if (o.openTransactions) {
			List<String[]> rows = new ArrayList<String[]>();
			try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT SESSION_ID, USER_NAME, EXECUTING_STATEMENT "
				+ "FROM INFORMATION_SCHEMA.SESSIONS WHERE CONTAINS_UNCOMMITTED ORDER BY SESSION_ID")) {
				while (rs.next()) {
					// In this stub the H2 session id fills the session, thread and transaction
					// columns alike. Memory is fixed at 0 and has_updates at 1 for every session
					// with uncommitted changes.
					rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(1), rs.getString(1), "0", "0", "1",
						String.valueOf(rs.getString(3)) });
				}
			}
			table(out, new String[] { "x100_session_id", "ingres_session_id", "x100_thread_id", "x100_tx_id", "total_memory", "pdts_memory",
				"has_updates", "x100_query" }, rows);
		}
		return 0;
	}

	/**
	 * Prints a table: a +---+ border, the header line, a border, the rows and a closing border.
	 */
	static void table(Processes.Proc out, String[] header, List<String[]> rows) {
		int[] widths = new int[header.length];
		for (String[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				row[i] = row[i].replace('|', '!').replace('\n', ' ').replace('\r', ' ');
				widths[i] = Math.max(widths[i], row[i].length());
			}
		}
		StringBuilder border = new StringBuilder("+");
		for (int i = 0; i < header.length; i++) {
			widths[i] = Math.max(widths[i], header[i].length());
			border.append("-".repeat(widths[i] + 2)).append('+');
		}
		out.println(border.toString());
		out.println(line(header, widths));
		out.println(border.toString());
		for (String[] row : rows) {
			out.println(line(row, widths));
		}
		out.println(border.toString());
	}

	private static String line(String[] cells, int[] widths) {
		StringBuilder line = new StringBuilder("|");
		for (int i = 0; i < cells.length; i++) {
			line.append(' ').append(cells[i]).append(" ".repeat(widths[i] - cells[i].length() + 1)).append('|');
		}
		return line.toString();
	}
}

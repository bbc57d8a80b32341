// Part of the stand-in for the installation's management server and utilities.
package mgmtsvr;

import com.mimerio.VWLoadOptions3_5;
import com.mimerio.util.IICharsetMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Part of the management server stand-in: vwload, which loads the records of files (or named
 * pipes) into a table, writing the output the data loader's VWLoadOutputParser reads.
 */
class UtilityLoad {
	private UtilityLoad() {
	}

	/**
	 * Loads the files into the table in one transaction. A record that does not load is reported
	 * with its number; more errors than errCount stop the load, which is then rolled back, as it
	 * is after any error with rollback.
	 */
	static int load(Installation installation, String db, VWLoadOptions3_5 o, Processes.Proc out) throws Exception {
		String name = o.tablename != null && !o.tablename.isEmpty() ? o.tablename : o.table;
		if (name == null || name.isEmpty() || o.filenames == null || o.filenames.length == 0) {
			out.println("E_VW1001 vwload needs a table and at least one file.");
			return 1;
		}
		Charset charset = o.charset == null || o.charset.isEmpty() ? StandardCharsets.UTF_8
			: Charset.forName(IICharsetMap.getJavaNameForIngresName(o.charset));
		try (Connection c = installation.catalog.connect(db)) {
			String[] t = UtilityTables.find(UtilityTables.tables(c, false), name);
			if (t == null) {
				out.println("E_US0AC1 Table '%1$s' does not exist or is not owned by you.", name);
				return 1;
			}
			int columns = UtilityTables.columns(c, t).size();
			c.setAutoCommit(false);
			long start = System.nanoTime();
			int processed = 0, loaded = 0, errors = 0;
			boolean abort = false;
			out.println("loading");
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO " + UtilityTables.quote(t) + " VALUES ("
				+ String.join(", ", Collections.nCopies(columns, "?")) + ")");
				PrintWriter log = o.log == null || o.log.isEmpty() ? null : new PrintWriter(new FileWriter(file(o.cwd, o.log), charset))) {
				for (String fileName : o.filenames) {
					if (fileName == null || fileName.isEmpty() || abort) {
						continue;
					}
					try (Records records = new Records(file(o.cwd, fileName), charset, o)) {
						List<String> fields;
						int record = 0;
						while (!abort && (fields = records.next()) != null) {
							out.check();
							if (++record <= (o.header ? 1 : 0) + o.skip) {
								continue;
							}
							processed++;
							if (o.ignoreFirst && !fields.isEmpty()) {
								fields.remove(0);
							}
							if (o.ignoreLast && !fields.isEmpty()) {
								fields.remove(fields.size() - 1);
							}
							String error = fields.size() != columns
								? String.format("wrong number of fields, expected %1$d, found %2$d", columns, fields.size()) : null;
							if (error == null) {
								try {
									for (int i = 0; i < columns; i++) {
										insert.setString(i + 1, fields.get(i).equals(o.nullValue) ? null : fields.get(i));
									}
									insert.executeUpdate();
									loaded++;
								} catch (SQLException e) {
									error = e.getMessage().split("[\r\n]")[0];
								}
							}
							if (error != null) {
								errors++;
								out.println("Error in file '%1$s', record %2$d: %3$s", fileName, record, error);
								out.println("Input record: '%1$s'", records.raw);
								if (log != null) {
									log.println(records.raw);
								}
								abort = errors > o.errCount;
							}
						}
					}
				}
			}
			boolean rollback = abort || (errors > 0 && o.rollback);
			if (rollback) {
				c.rollback();
				loaded = 0;
			} else {
				c.commit();
			}
			double seconds = Math.max(System.nanoTime() - start, 1) / 1e9;
			out.println("processed %1$d records, loaded %2$d records, %3$d errors", processed, loaded, errors);
			out.println(String.format(Locale.ROOT, "elapsed time %1$.3f seconds, %2$d records per second", seconds, (int) (processed / seconds)));
			return rollback ? 1 : 0;
		}
	}

	private static File file(String cwd, String name) {
		File f = new File(name);
		return f.isAbsolute() || cwd == null || cwd.isEmpty() ? f : new File(cwd, name);
	}

	/** @return a delimiter or quote given as an escape such as "\n", "\t" or "\\" as the character it stands for. */
	static String unescape(String s, String def) {
		if (s == null) {
			return def;
		}
		if (s.length() == 2 && s.charAt(0) == '\\') {
			int i = "ntrf\\".indexOf(s.charAt(1));
			return i < 0 ? s : "\n\t\r\f\\".substring(i, i + 1);
		}
		return s;
	}

	/**
	 * Reads the records of a file: each ends at the record delimiter (an empty one is CR LF) and
	 * is split at the field delimiter; quotes (doubled inside a quoted field) and the escape
	 * character protect delimiters.
	 */
	static class Records implements AutoCloseable {
		private final PushbackReader in;
		private final String fdelim, rdelim;
		private final int quote, escape;
		/** The last record read, as it stands in the file. */
		final StringBuilder raw = new StringBuilder();

		Records(File file, Charset charset, VWLoadOptions3_5 o) throws IOException {
			in = new PushbackReader(new BufferedReader(new InputStreamReader(new FileInputStream(file), charset)));
			fdelim = unescape(o.fdelim == null || o.fdelim.isEmpty() ? "|" : o.fdelim, "|");
			rdelim = o.rdelim != null && o.rdelim.isEmpty() ? "\r\n" : unescape(o.rdelim, "\n");
			String q = unescape(o.quote, ""), e = unescape(o.escape, "");
			quote = q.isEmpty() ? -1 : q.charAt(0);
			escape = e.isEmpty() ? -1 : e.charAt(0);
		}

		/** @return the fields of the next record, or null at the end of the file. */
		List<String> next() throws IOException {
			raw.setLength(0);
			List<String> fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			int ch;
			while ((ch = in.read()) >= 0) {
				raw.append((char) ch);
				if (ch == escape) {
					if ((ch = in.read()) >= 0) {
						raw.append((char) ch);
						field.append((char) ch);
					}
				} else if (ch == quote) {
					int next = in.read();
					if (quoted && next == quote) {
						raw.append((char) next);
						field.append((char) next);
					} else {
						if (next >= 0) {
							in.unread(next);
						}
						quoted = !quoted;
					}
				} else {
					field.append((char) ch);
					if (!quoted && ends(raw, rdelim)) {
						field.setLength(field.length() - rdelim.length());
						raw.setLength(raw.length() - rdelim.length());
						fields.add(field.toString());
						return fields;
					}
					if (!quoted && ends(raw, fdelim)) {
						field.setLength(field.length() - fdelim.length());
						fields.add(field.toString());
						field.setLength(0);
					}
				}
			}
			if (raw.length() == 0) {
				return null;
			}
			fields.add(field.toString());
			return fields;
		}

		private static boolean ends(StringBuilder sb, String s) {
			int start = sb.length() - s.length();
			return start >= 0 && sb.indexOf(s, start) == start;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}

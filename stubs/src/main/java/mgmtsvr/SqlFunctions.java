// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import org.h2.util.JSR310Utils;
import org.h2.value.Value;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the management server stand-in: the Ingres functions the program's SQL uses that H2
 * lacks, and the helpers of the catalog views, installed in every database as {@code "$ingres".ii_*}
 * aliases (see catalog.sql). {@link SqlText} maps the Ingres names to them.
 */
public class SqlFunctions {
	/** The Ingres date text of catalog dates: "2024_01_31 12:00:00 GMT". */
	static final String DATE_FORMAT = "yyyy_MM_dd HH:mm:ss 'GMT'";

	/** @return now, as catalog dates are written. */
	public static String now() {
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date());
	}

	/** varchar(expr). */
	public static String varchar(Value v) {
		return v == null || v.containsNull() ? null : v.getString();
	}

	/** varchar(expr, length). */
	public static String varchar(Value v, int length) {
		String s = varchar(v);
		return s == null || s.length() <= length ? s : s.substring(0, length);
	}

	/** char(expr). */
	public static String toChar(Value v) {
		return varchar(v);
	}

	/** char(expr, length): padded or cut to the length. */
	public static String toChar(Value v, int length) {
		String s = varchar(v);
		return s == null ? null : String.format("%-" + length + "." + length + "s", s);
	}

	/** hex(expr): two hex digits per byte (of the UTF-8 text for character data). */
	public static String hex(Value v) {
		if (v == null || v.containsNull()) {
			return null;
		}
		String type = v.getType().toString();
		byte[] bytes = type.contains("BINARY") || type.contains("BLOB") ? v.getBytes()
			: v.getString().getBytes(StandardCharsets.UTF_8);
		StringBuilder b = new StringBuilder();
		for (byte x : bytes) {
			b.append(String.format("%02X", x));
		}
		return b.toString();
	}

	/** astext(geometry): the value's text (no geometry type here). */
	public static String asText(Value v) {
		return varchar(v);
	}

	/**
	 * date_gmt(date): a date or timestamp in the catalog date text; catalog dates (already text)
	 * and the empty date stay as they are.
	 */
	public static String dateGmt(Value v) {
		if (v == null || v.containsNull()) {
			return "";
		}
		String type = v.getType().toString();
		if (!type.startsWith("TIMESTAMP") && !type.startsWith("DATE")) {
			return v.getString().trim();
		}
		Instant instant = type.contains("TIME ZONE") ? JSR310Utils.valueToInstant(v, null)
			: JSR310Utils.valueToLocalDateTime(v, null).atZone(ZoneId.systemDefault()).toInstant();
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(Date.from(instant));
	}

	/** byteextract(text, n) and charextract(text, n): the n-th character (from 1), or "". */
	public static String extract(String s, int n) {
		return s == null ? null : n < 1 || n > s.length() ? "" : s.substring(n - 1, n);
	}

	/** dbmsinfo(request) for the requests a session can answer. */
	public static String dbmsinfo(Connection c, String request) throws SQLException {
		switch (request.trim().toLowerCase(Locale.ROOT)) {
		case "username":
		case "session_user":
		case "effective_user":
		case "initial_user":
			return c.getSchema();
		case "dba":
			return dba(c);
		case "database":
			return c.getCatalog().toLowerCase(Locale.ROOT);
		case "autocommit_state":
			return c.getAutoCommit() ? "1" : "0";
		case "system_user":
			return System.getProperty("user.name");
		case "_version":
			return "II 11.2.0 (a64.lnx/100)";
		default:
			return "";
		}
	}

	/**
	 * resolve_table(owner, name): "owner.name" when the session's unqualified name resolves to
	 * that table (the user's own, else the DBA's, else $ingres'), otherwise "".
	 */
	public static String resolveTable(Connection c, String owner, String name) throws SQLException {
		if (owner == null || name == null) {
			return "";
		}
		owner = owner.trim();
		name = name.trim();
		List<String> order = new ArrayList<String>(Arrays.asList(c.getSchema(), dba(c), "$ingres"));
		for (String candidate : order) {
			if (candidate.equals(owner)) {
				return owner + "." + name;
			}
			try (PreparedStatement ps = c.prepareStatement(
				"SELECT 1 FROM information_schema.tables WHERE table_schema = ? AND table_name = ?")) {
				ps.setString(1, candidate);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						return "";
					}
				}
			}
		}
		return "";
	}

	private static String dba(Connection c) throws SQLException {
		try (ResultSet rs = c.createStatement().executeQuery("SELECT dba FROM \"$ingres\".ii_dbinfo")) {
			return rs.next() ? rs.getString(1) : "$ingres";
		}
	}

	/** @return the position (from 1) of the column among the comma-separated keys, or 0. */
	public static int keySequence(String keys, String column) {
		if (keys == null || column == null) {
			return 0;
		}
		return Arrays.asList(keys.split(",")).indexOf(column) + 1;
	}

	/**
	 * The Ingres type of an H2 column (INFORMATION_SCHEMA.COLUMNS): name, length, scale, type code
	 * and internal width.
	 */
	private static Object[] type(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		String t = dataType == null ? "" : dataType.toUpperCase(Locale.ROOT);
		int len = charLength == null ? 0 : (int) Math.min(charLength, 32000);
		int p = precision == null ? 0 : precision;
		int s = scale == null ? 0 : scale;
		int fs = dtPrecision == null ? 0 : dtPrecision;
		switch (t) {
		case "CHARACTER": return new Object[] { "CHAR", len, 0, 20, len };
		case "CHARACTER VARYING": return new Object[] { "VARCHAR", len, 0, 21, len + 2 };
		case "CHARACTER LARGE OBJECT": return new Object[] { "LONG VARCHAR", 0, 0, 22, 32 };
		case "BINARY": return new Object[] { "BYTE", len, 0, 23, len };
		case "BINARY VARYING": return new Object[] { "BYTE VARYING", len, 0, 24, len + 2 };
		case "BINARY LARGE OBJECT": return new Object[] { "LONG BYTE", 0, 0, 25, 32 };
		case "TINYINT": return new Object[] { "INTEGER", 1, 0, 30, 1 };
		case "SMALLINT": return new Object[] { "INTEGER", 2, 0, 30, 2 };
		case "INTEGER": return new Object[] { "INTEGER", 4, 0, 30, 4 };
		case "BIGINT": return new Object[] { "INTEGER", 8, 0, 30, 8 };
		case "REAL": return new Object[] { "FLOAT", 4, 0, 31, 4 };
		case "DOUBLE PRECISION":
		case "DECFLOAT": return new Object[] { "FLOAT", 8, 0, 31, 8 };
		case "NUMERIC":
		case "DECIMAL": return new Object[] { "DECIMAL", p, s, 10, p / 2 + 1 };
		case "DATE": return new Object[] { "ANSIDATE", 0, 0, 4, 4 };
		case "TIME": return new Object[] { "TIME WITHOUT TIME ZONE", 0, fs, 6, 10 };
		case "TIME WITH TIME ZONE": return new Object[] { "TIME WITH TIME ZONE", 0, fs, 7, 10 };
		case "TIMESTAMP": return new Object[] { "TIMESTAMP WITHOUT TIME ZONE", 0, fs, 9, 14 };
		case "TIMESTAMP WITH TIME ZONE": return new Object[] { "TIMESTAMP WITH TIME ZONE", 0, fs, 18, 14 };
		case "BOOLEAN": return new Object[] { "BOOLEAN", 1, 0, 38, 1 };
		case "UUID": return new Object[] { "UUID", 16, 0, 0, 16 };
		default:
			if (t.startsWith("INTERVAL YEAR") || t.startsWith("INTERVAL MONTH")) {
				return new Object[] { "INTERVAL YEAR TO MONTH", 0, 0, 33, 3 };
			} else if (t.startsWith("INTERVAL")) {
				return new Object[] { "INTERVAL DAY TO SECOND", 0, fs, 34, 12 };
			}
			return new Object[] { "VARCHAR", len, 0, 21, len + 2 };
		}
	}

	public static String columnType(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		return (String) type(dataType, charLength, precision, scale, dtPrecision)[0];
	}

	public static int columnLength(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		return (Integer) type(dataType, charLength, precision, scale, dtPrecision)[1];
	}

	public static int columnScale(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		return (Integer) type(dataType, charLength, precision, scale, dtPrecision)[2];
	}

	public static int columnCode(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		return (Integer) type(dataType, charLength, precision, scale, dtPrecision)[3];
	}

	public static int columnWidth(String dataType, Long charLength, Integer precision, Integer scale, Integer dtPrecision) {
		return (Integer) type(dataType, charLength, precision, scale, dtPrecision)[4];
	}

	/**
	 * @return the text of a constraint as Ingres shows it: "PRIMARY KEY (a, b)", "UNIQUE (a)",
	 *         "CHECK (...)" or "FOREIGN KEY (a) REFERENCES o.t(b)".
	 */
	public static String constraintText(Connection c, String schema, String name, String type) throws SQLException {
		if ("CHECK".equals(type)) {
			try (PreparedStatement ps = c.prepareStatement("SELECT check_clause FROM information_schema.check_constraints"
				+ " WHERE constraint_schema = ? AND constraint_name = ?")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					return "CHECK (" + (rs.next() ? rs.getString(1) : "") + ")";
				}
			}
		}
		String text = type + " (" + columns(c, schema, name) + ")";
		if ("FOREIGN KEY".equals(type)) {
			try (PreparedStatement ps = c.prepareStatement("SELECT u.table_schema, u.table_name, u.constraint_schema,"
				+ " u.constraint_name FROM information_schema.referential_constraints r JOIN information_schema.table_constraints u"
				+ " ON u.constraint_schema = r.unique_constraint_schema AND u.constraint_name = r.unique_constraint_name"
				+ " WHERE r.constraint_schema = ? AND r.constraint_name = ?")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						text += " REFERENCES " + SqlText.delimit(rs.getString(1)) + "." + SqlText.delimit(rs.getString(2))
							+ "(" + columns(c, rs.getString(3), rs.getString(4)) + ")";
					}
				}
			}
		}
		return text;
	}

	private static String columns(Connection c, String schema, String constraint) throws SQLException {
		StringBuilder b = new StringBuilder();
		try (PreparedStatement ps = c.prepareStatement("SELECT column_name FROM information_schema.key_column_usage"
			+ " WHERE constraint_schema = ? AND constraint_name = ? ORDER BY ordinal_position")) {
			ps.setString(1, schema);
			ps.setString(2, constraint);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					b.append(b.length() == 0 ? "" : ", ").append(SqlText.delimit(rs.getString(1)));
				}
			}
		}
		return b.toString();
	}
}

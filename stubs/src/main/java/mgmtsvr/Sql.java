// Part of the stand-in for the installation's management server/DBMS.
package mgmtsvr;

import com.mimerio.ConnectOptions;
import com.mimerio.ConnectionHandle;
import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.StatementHandle;
import com.mimerio.TransactionHandle;
import com.mimerio.util.IIErrorCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the management server stand-in: a session's connections, transactions and statements
 * (IIapi connect*, autoCommit*, commit, rollback, executeQuery, getRows, endQuery, cancel, close,
 * executeStatement, cancelQuery, DBMS trace, decoding), on H2 through {@link Catalog}, and on the
 * name server through {@link NameServer}. Statements go through {@link SqlIngres} (the Ingres
 * forms H2 lacks) and {@link SqlText} (the rewrites of queries and DML).
 */
public class Sql {
	private final Session session;
	private final Map<Long, Conn> connections = new ConcurrentHashMap<Long, Conn>();
	private final Map<Long, Conn> transactions = new ConcurrentHashMap<Long, Conn>();
	private final Map<Long, Stmt> statements = new ConcurrentHashMap<Long, Stmt>();
	/** The H2 statements executing now (for cancelQuery from another session). */
	private final Set<Statement> running = ConcurrentHashMap.newKeySet();
	/** The text to put for undecodable characters: kept, though H2 hands over Java strings (nothing to replace). */
	private String decodingReplacement;

	/** A connection: to a database (db and jdbc set) or to the name server (db null). */
	static class Conn {
		final String db;
		/** The user the connection works as: its schema, or the name server's private user. */
		final String user;
		final Connection jdbc;
		boolean autoCommit;

		Conn(String db, String user, Connection jdbc) {
			this.db = db;
			this.user = user;
			this.jdbc = jdbc;
		}
	}

	/** A statement's result: an H2 result set, or rows (name server, nothing to return). */
	private static class Stmt {
		final Conn conn;
		IIapi.Descriptor[] descriptors = new IIapi.Descriptor[0];
		Statement statement;
		ResultSet rs;
		List<Object[]> rows = new ArrayList<Object[]>();
		int next;
		long count;

		Stmt(Conn conn) {
			this.conn = conn;
		}
	}

	Sql(Session session) {
		this.session = session;
	}

	/** Ends every connection of the session. */
	void closeAll() {
		for (Long h : new ArrayList<Long>(connections.keySet())) {
			end(h);
		}
	}

	Catalog catalog() {
		return session.installation.catalog;
	}

	// ---- connections and transactions ----

	public ConnectionHandle connectDatabase(String database, String user, byte[] password, int timeoutMs, ConnectOptions options) {
		if (!session.installation.servers.isRunning(IngresServer.INGRES)) {
			throw error(0, "No DBMS server is running for database '" + database + "'.");
		}
		// "vnode::db/server_class": the database of this installation
		String db = database.substring(database.contains("::") ? database.indexOf("::") + 2 : 0).split("/")[0].trim().toLowerCase();
		String as = options != null && options.effectiveUser != null ? options.effectiveUser : user != null ? user : session.user();
		Connection jdbc = catalog().connect(db);
		try {
			if (!catalog().userExists(as)) {
				throw error(0, "User authorization check failed: '" + as + "' is not a user of this installation.");
			}
			try (Statement s = jdbc.createStatement()) {
				s.execute("CREATE SCHEMA IF NOT EXISTS " + SqlText.quote(as));
				s.execute("SET SCHEMA " + SqlText.quote(as));
				s.execute("SET SCHEMA_SEARCH_PATH " + SqlText.quote(as) + ", \"$ingres\"");
			}
			jdbc.setAutoCommit(false);
		} catch (SQLException | RuntimeException e) {
			try {
				jdbc.close();
			} catch (SQLException x) {
				// the error above is the one reported
			}
			throw e instanceof SQLException ? error((SQLException) e) : (RuntimeException) e;
		}
		return connection(new Conn(db, as, jdbc));
	}

	/**
	 * @param target	null for the local name server, else a vnode to reach.
	 * @param user		the user whose private vnode entries the connection sees (null: the session's).
	 */
	public ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs, String effectiveUser) {
		if (target == null && !session.installation.servers.isRunning(IngresServer.IINMSVR)) {
			throw error(0, "The name server is not running.");
		}
		if (target != null) {
			session.installation.nameServer.checkTarget(target);
		}
		return connection(new Conn(null, effectiveUser != null ? effectiveUser : user != null ? user : session.user(), null));
	}

	public void disconnect(ConnectionHandle conn) {
		end(Handles.value(conn));
	}

	public void abort(ConnectionHandle conn) {
		end(Handles.value(conn));
	}

	public TransactionHandle autoCommitOn(ConnectionHandle conn) {
		Conn c = conn(conn);
		autoCommit(c, true);
		TransactionHandle tran = Handles.make(TransactionHandle.class);
		transactions.put(Handles.value(tran), c);
		return tran;
	}

	public void autoCommitOff(TransactionHandle tran) {
		Conn c = transactions.remove(Handles.value(tran));
		if (c != null) {
			autoCommit(c, false);
		}
	}

	public void commit(TransactionHandle tran) {
		end(tran, true);
	}

	public void rollback(TransactionHandle tran) {
		end(tran, false);
	}

	// ---- statements ----

	public IIapi.Descriptor[] executeQuery(ConnectionHandle conn, TransactionHandle tran, StatementHandle stmt, String query,
		IIapi.Descriptor[] paramDescriptors, IIapi.DataValue[] paramValues) {
		Conn c = conn(conn);
		bind(tran, c);
		Stmt st = new Stmt(c);
		Object[] params = values(paramValues);
		if (c.db == null) {
			nameServer(st, query, params);
		} else {
			trace(c, query);
			SqlText text = new SqlText(query);
			try {
				if (!new SqlIngres(this, c, text, query, params).run()) {
					PreparedStatement ps = prepare(c, text.rewrite(0).toString(), params);
					st.statement = ps;
					running.add(ps);
					try {
						if (ps.execute()) {
							st.rs = ps.getResultSet();
							st.descriptors = describe(st.rs.getMetaData());
						}
					} finally {
						running.remove(ps);
					}
				}
			} catch (SQLException e) {
				close(st);
				throw error(e);
			}
		}
		StatementHandle h = Handles.make(StatementHandle.class);
		statements.put(Handles.value(h), st);
		stmt.update(h);
		return st.descriptors;
	}

	/** Fills up to rows.length rows and returns how many were filled. */
	public int getRows(StatementHandle stmt, IIapi.Descriptor[] descriptors, IIapi.DataValue[][] rows, boolean async) {
		Stmt st = stmt(stmt);
		int n = 0;
		try {
			while (n < rows.length) {
				Object[] row;
				if (st.rs != null) {
					if (!st.rs.next()) {
						break;
					}
					row = new Object[st.descriptors.length];
					for (int i = 0; i < row.length; i++) {
						row[i] = value(st.rs, i + 1);
					}
				} else if (st.next < st.rows.size()) {
					row = st.rows.get(st.next++);
				} else {
					break;
				}
				rows[n] = new IIapi.DataValue[row.length];
				for (int i = 0; i < row.length; i++) {
					rows[n][i] = new IIapi.DataValue(row[i]);
				}
				n++;
			}
		} catch (SQLException e) {
			throw error(e);
		}
		st.count += n;
		return n;
	}

	public IIapi.QueryInfo endQuery(StatementHandle stmt) {
		Stmt st = statements.remove(Handles.value(stmt));
		close(st);
		return info(st == null ? 0 : st.count);
	}

	public void cancel(StatementHandle stmt) {
		close(statements.remove(Handles.value(stmt)));
	}

	public void close(StatementHandle stmt) {
		close(statements.remove(Handles.value(stmt)));
	}

	public IIapi.QueryInfo executeStatement(ConnectionHandle conn, TransactionHandle tran, String statement,
		IIapi.Descriptor[] paramDescriptors, IIapi.DataValue[] paramValues) {
		Conn c = conn(conn);
		bind(tran, c);
		Object[] params = values(paramValues);
		if (c.db == null) {
			Stmt st = new Stmt(c);
			nameServer(st, statement, params);
			return info(st.rows.size());
		}
		trace(c, statement);
		SqlText text = new SqlText(statement);
		try {
			if (new SqlIngres(this, c, text, statement, params).run()) {
				return new IIapi.QueryInfo();
			}
			long count = execute(c, text.rewrite(0).toString(), params);
			return text.is(0, "insert") || text.is(0, "update") || text.is(0, "delete") || text.is(0, "merge")
				? info(count) : new IIapi.QueryInfo();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	/** Cancels the query running in the session of this instance (this one, or the first). */
	public void cancelQuery() {
		Session owner = session.sessionOf(session.getInstanceHandle());
		for (Statement s : (owner == null ? this : owner.sql).running) {
			try {
				s.cancel();
			} catch (SQLException e) {
				// it has ended
			}
		}
	}

	// ---- DBMS trace and decoding ----

	/** No DBMS trace messages are produced (SC930 records queries to its file instead). */
	public boolean hasDbmsTrace() {
		return false;
	}

	public String getDbmsTrace() {
		return null;
	}

	/** H2 hands over Java strings: there are no decoding errors. */
	public IIapi.Exception getDecodingError() {
		return null;
	}

	public void resetDecodingError() {
	}

	public void setDecodingReplacement(String replacement) {
		decodingReplacement = replacement;
	}

	// ---- for SqlIngres ----

	/**
	 * Runs a statement on H2 (cancellable).
	 *
	 * @return its update count, or -1.
	 */
	long execute(Conn c, String sql, Object[] params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params)) {
			running.add(ps);
			try {
				return ps.execute() ? -1 : ps.getUpdateCount();
			} finally {
				running.remove(ps);
			}
		}
	}

	void autoCommit(Conn c, boolean on) {
		try {
			if (c.jdbc != null) {
				c.jdbc.setAutoCommit(on);
			}
			c.autoCommit = on;
		} catch (SQLException e) {
			throw error(e);
		}
	}

	static IIapi.Exception error(int code, String message) {
		return new IIapi.Exception(IIErrorCode.II_GE_ERROR, code, null, message, null);
	}

	/**
	 * @return the H2 error as the installation reports it: a cancelled query as the API's
	 *         "query cancelled" (type 0, code 5, then E_AP0009), any other with H2's code,
	 *         SQLState and message.
	 */
	static IIapi.Exception error(SQLException e) {
		if (e.getErrorCode() == org.h2.api.ErrorCode.STATEMENT_WAS_CANCELED) {
			return new IIapi.Exception(0, 5, null, "Query cancelled.", new IIapi.Exception(IIErrorCode.II_GE_ERROR,
				(IIErrorCode.getFacility("AP") << 16) | 9, null, "E_AP0009 The query was cancelled.", null));
		}
		return new IIapi.Exception(IIErrorCode.II_GE_ERROR, e.getErrorCode(), e.getSQLState(), e.getMessage(), null);
	}

	// ---- inside ----

	private ConnectionHandle connection(Conn c) {
		ConnectionHandle h = Handles.make(ConnectionHandle.class);
		connections.put(Handles.value(h), c);
		return h;
	}

	private Conn conn(ConnectionHandle conn) {
		Conn c = connections.get(Handles.value(conn));
		if (c == null) {
			throw error(0, "The connection handle is not valid.");
		}
		return c;
	}

	private Stmt stmt(StatementHandle stmt) {
		Stmt st = statements.get(Handles.value(stmt));
		if (st == null) {
			throw error(0, "The statement handle is not valid.");
		}
		return st;
	}

	/** Binds an empty transaction handle to the connection (its transaction). */
	private void bind(TransactionHandle tran, Conn c) {
		if (tran != null && Handles.value(tran) == 0) {
			TransactionHandle h = Handles.make(TransactionHandle.class);
			transactions.put(Handles.value(h), c);
			tran.update(h);
		}
	}

	private void end(TransactionHandle tran, boolean commit) {
		Conn c = transactions.remove(Handles.value(tran));
		if (c == null || c.jdbc == null || c.autoCommit) {
			return;
		}
		try {
			if (commit) {
				c.jdbc.commit();
			} else {
				c.jdbc.rollback();
			}
		} catch (SQLException e) {
			throw error(e);
		}
	}

	/** Ends a connection: its statements and transactions, and rolls back what is open. */
	private void end(long handle) {
		Conn c = connections.remove(handle);
		if (c == null) {
			return;
		}
		statements.values().removeIf(st -> {
			if (st.conn == c) {
				close(st);
			}
			return st.conn == c;
		});
		transactions.values().removeIf(t -> t == c);
		if (c.jdbc != null) {
			try {
				if (!c.jdbc.isClosed() && !c.jdbc.getAutoCommit()) {
					c.jdbc.rollback();
				}
				c.jdbc.close();
			} catch (SQLException e) {
				session.installation.log("Closing a connection to %1$s: %2$s", c.db, e);
			}
		}
	}

	private static void close(Stmt st) {
		if (st != null && st.statement != null) {
			try {
				st.statement.close();
			} catch (SQLException e) {
				// closed with its connection
			}
		}
	}

	private void trace(Conn c, String sql) {
		catalog().trace(session.getInstanceHandle(), c.db, sql);
	}

	private PreparedStatement prepare(Conn c, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = c.jdbc.prepareStatement(sql);
		for (int i = 0; i < params.length && i < ps.getParameterMetaData().getParameterCount(); i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	private static Object[] values(IIapi.DataValue[] values) {
		Object[] params = new Object[values == null ? 0 : values.length];
		for (int i = 0; i < params.length; i++) {
			params[i] = values[i] == null ? null : values[i].value;
		}
		return params;
	}

	/** Runs a name-server command; its result becomes varchar columns. */
	private void nameServer(Stmt st, String command, Object[] params) {
		String[] args = new String[params.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = params[i] == null ? null : params[i].toString();
		}
		NameServer.Result r = session.installation.nameServer.execute(st.conn.user, command, args);
		st.descriptors = new IIapi.Descriptor[r.columns.size()];
		for (int i = 0; i < st.descriptors.length; i++) {
			int width = r.columns.get(i).length();
			for (String[] row : r.rows) {
				width = Math.max(width, row[i] == null ? 0 : row[i].length());
			}
			st.descriptors[i] = new IIapi.Descriptor((short) 21, true, width + 2, (short) 0, r.columns.get(i));
		}
		st.rows.addAll(r.rows);
	}

	private static IIapi.QueryInfo info(long rows) {
		IIapi.QueryInfo info = new IIapi.QueryInfo();
		info.mask = 1;
		info.rowCount = rows;
		return info;
	}

	/** @return the result columns with Ingres type codes, lengths and names. */
	private static IIapi.Descriptor[] describe(ResultSetMetaData md) throws SQLException {
		IIapi.Descriptor[] d = new IIapi.Descriptor[md.getColumnCount()];
		for (int i = 1; i <= d.length; i++) {
			int p = Math.min(md.getPrecision(i), 32000);
			int code;
			int length;
			switch (md.getColumnType(i)) {
			case Types.CHAR:
			case Types.NCHAR:
				code = 20;
				length = p;
				break;
			case Types.CLOB:
			case Types.NCLOB:
				code = 22;
				length = 32;
				break;
			case Types.BINARY:
				code = md.getColumnTypeName(i).equals("UUID") ? 20 : 23;
				length = code == 20 ? 36 : p;
				break;
			case Types.VARBINARY:
				code = 24;
				length = p + 2;
				break;
			case Types.BLOB:
				code = 25;
				length = 32;
				break;
			case Types.TINYINT:
				code = 30;
				length = 1;
				break;
			case Types.SMALLINT:
				code = 30;
				length = 2;
				break;
			case Types.INTEGER:
				code = 30;
				length = 4;
				break;
			case Types.BIGINT:
				code = 30;
				length = 8;
				break;
			case Types.REAL:
				code = 31;
				length = 4;
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				code = 31;
				length = 8;
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				code = 10;
				length = p / 2 + 1;
				break;
			case Types.DATE:
				code = 4;
				length = 4;
				break;
			case Types.TIME:
				code = 6;
				length = 10;
				break;
			case Types.TIME_WITH_TIMEZONE:
				code = 7;
				length = 10;
				break;
			case Types.TIMESTAMP:
				code = 9;
				length = 14;
				break;
			case Types.TIMESTAMP_WITH_TIMEZONE:
				code = 18;
				length = 14;
				break;
			case Types.BOOLEAN:
			case Types.BIT:
				code = 38;
				length = 1;
				break;
			default:
				String name = md.getColumnTypeName(i);
				code = name.startsWith("INTERVAL YEAR") || name.startsWith("INTERVAL MONTH") ? 33 : name.startsWith("INTERVAL") ? 34 : 21;
				length = code == 33 ? 3 : code == 34 ? 12 : p + 2;
			}
			String label = md.getColumnLabel(i);
			d[i - 1] = new IIapi.Descriptor((short) code, md.isNullable(i) != ResultSetMetaData.columnNoNulls, length, (short) 0,
				label.matches("[\\p{L}_][\\p{L}\\p{Nd}_#@$]*") ? label : "col" + i);
			d[i - 1].precision = (short) (code == 10 ? p : 0);
			d[i - 1].scale = (short) md.getScale(i);
		}
		return d;
	}

	/** @return the column value as the program reads it (String, Short, Integer, Long, BigDecimal ...). */
	private static Object value(ResultSet rs, int i) throws SQLException {
		Object v;
		switch (rs.getMetaData().getColumnType(i)) {
		case Types.TINYINT:
			v = rs.getByte(i);
			break;
		case Types.SMALLINT:
			v = rs.getShort(i);
			break;
		case Types.INTEGER:
			v = rs.getInt(i);
			break;
		case Types.BIGINT:
			v = rs.getLong(i);
			break;
		case Types.REAL:
			v = rs.getFloat(i);
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			v = rs.getDouble(i);
			break;
		case Types.DECIMAL:
		case Types.NUMERIC:
			v = rs.getBigDecimal(i);
			break;
		case Types.BOOLEAN:
		case Types.BIT:
			v = rs.getBoolean(i);
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.BLOB:
			v = rs.getMetaData().getColumnTypeName(i).equals("UUID") ? rs.getString(i) : rs.getBytes(i);
			break;
		default:
			v = rs.getString(i);
		}
		return rs.wasNull() ? null : v;
	}
}

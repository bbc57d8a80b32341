package mgmtsvr;

/**
 * Part of the management server stand-in: a session's connections, transactions and statements
 * (IIapi connect*, autoCommit*, commit, rollback, executeQuery, getRows, endQuery, cancel, close,
 * executeStatement, cancelQuery, DBMS trace, decoding), on H2 through {@link Catalog}, and on the
 * name server through {@link NameServer}.
 */
public class Sql {
	private final Session session;

	Sql(Session session) {
		this.session = session;
	}

	/** Ends every connection of the session. */
	void closeAll() {
	}
}

package mgmtsvr;

import com.mimerio.IIapi;

import java.io.File;
import java.sql.Connection;

/**
 * Part of the management server stand-in: the installation's databases, each an H2 database under
 * {@code <II_SYSTEM>/ingres/data/default}. iidbdb holds the installation catalogs (databases, users,
 * groups, roles, profiles, locations, grants ...); every database gets the ii* catalog views the
 * client queries.
 */
public class Catalog {
	private final Installation installation;

	public Catalog(Installation installation) {
		this.installation = installation;
	}

	/**
	 * @return a new JDBC connection to the database.
	 * @throws IIapi.Exception when there is no such database.
	 */
	public Connection connect(String database) {
		throw new IIapi.Exception("TODO");
	}

	public boolean exists(String database) {
		return false;
	}

	/**
	 * Creates the database with its catalogs and registers it in iidbdb.
	 */
	public void createDatabase(String name, String owner) {
	}

	/**
	 * Closes every connection to the database, deletes it and unregisters it from iidbdb.
	 */
	public void destroyDatabase(String name) {
	}

	/**
	 * Closes every connection to the database (before its file is copied or replaced).
	 */
	public void closeConnections(String name) {
	}

	/** @return the database's H2 file. */
	public File databaseFile(String name) {
		return null;
	}

	/**
	 * @return true when the installation user exists and has no password or this one.
	 */
	public boolean checkPassword(String user, String password) {
		return false;
	}

	void close() {
	}
}

package com.mimerio;

/**
 * The server classes of an installation, as the name server lists them ("show server" output).
 * Each knows its startup name: the last part of its config.dat {@code ingstart.*.<name>} count.
 */
public enum IngresServer {
	INGRES("dbms"),
	STAR("star"),
	BRIDGE("gcb"),
	COMSVR("gcc"),
	DASVR("gcd"),
	DB2UDB("db2udb"),
	IINMSVR("gcn"),
	INFORMIX("informix"),
	IUSVR("dmfrcp"),
	MSSQL("mssql"),
	ORACLE("oracle"),
	RDB("rdb"),
	RMCMD("rmcmd"),
	RMS("rms"),
	SYBASE("sybase");

	private final String startupName;

	private IngresServer(String startupName) {
		this.startupName = startupName;
	}

	/**
	 * @return the name in the config.dat startup count key, e.g. "dbms" for {@code ingstart.*.dbms}.
	 */
	public String getStartupName() {
		return startupName;
	}

	/**
	 * @param startupName	a startup name, in any case.
	 * @return the server class with that startup name.
	 * @throws IllegalArgumentException if no server class has that startup name.
	 */
	public static IngresServer findEntry(String startupName) {
		for (IngresServer server : values()) {
			if (server.startupName.equalsIgnoreCase(startupName)) {
				return server;
			}
		}
		throw new IllegalArgumentException(startupName);
	}

	/**
	 * @return the server class name as the name server lists it, e.g. "COMSVR".
	 */
	@Override
	public String toString() {
		return name();
	}
}

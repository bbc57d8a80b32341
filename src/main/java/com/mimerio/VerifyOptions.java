package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for verifying a database (verifydb).
 * 
 */
public final class VerifyOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 3201053237285696352L;

	/**
	 * Whether problems are only reported, or also repaired (with or without prompting).
	 */
	public static enum Mode {
		REPORT, RUN, RUNSILENT
	}

	/**
	 * What is verified: the named databases, those of their owner, or the whole installation.
	 */
	public static enum Scope {
		DBNAME, DBA, INSTALLATION
	}

	/**
	 * The check or repair to perform.
	 */
	public static enum Operation {
		ACCESSCHECK, PURGE, TEMP_PURGE, EXPIRED_PURGE, DROP_TABLE, TABLE, XTABLE, DBMS_CATALOGS, FORCE_CONSISTENT, REFRESH_LDBS
	}

	/**
	 * Identifies the effective user.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * The mode.
	 */
	@Scriptable
	@DefaultValue("REPORT")
	public Mode mode = Mode.REPORT;

	/**
	 * The scope.
	 */
	@Scriptable
	@DefaultValue("DBNAME")
	public Scope scope = Scope.DBNAME;

	/**
	 * The operation.
	 */
	@Scriptable
	@DefaultValue("ACCESSCHECK")
	public Operation operation = Operation.ACCESSCHECK;

	/**
	 * The table of a table operation (DROP_TABLE, TABLE, XTABLE).
	 */
	@Scriptable
	public String[] tablenames = null;

	/**
	 * Write no log file.
	 */
	@Scriptable
	public boolean noLog = false;

	/**
	 * The log file to write, or null for the default.
	 */
	@Scriptable
	public String logfile = null;

	/**
	 * Verbose output.
	 */
	@Scriptable
	public boolean verbose = false;

	/**
	 * Construct a new instance.
	 */
	public VerifyOptions() {
	}

}

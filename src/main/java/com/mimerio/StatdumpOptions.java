package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for printing the optimizer statistics of a database (statdump).
 * 
 */
public final class StatdumpOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -5732902011212570631L;

	/**
	 * A table, with the columns to use, or null for all of them.
	 */
	public static final class TableAndCols implements Serializable {
		private static final long serialVersionUID = 173775443718534284L;

		public final String table;
		public final String[] cols;

		public TableAndCols(String table, String[] cols) {
			this.table = table;
			this.cols = cols;
		}
	}

	/**
	 * Identifies the effective user.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * SQL option flags passed on to the utility, such as "-l", "-c20" or "+w".
	 */
	@Scriptable
	public String[] sqlOpts = null;

	/**
	 * The tables (and columns) to include, or null for all.
	 */
	public TableAndCols[] rTables = null;

	/**
	 * The tables to exclude, or null for none.
	 */
	@Scriptable
	public String[] xrTables = null;

	/**
	 * The file to write the statistics to, or null.
	 */
	@Scriptable
	public String oFilename = null;

	/**
	 * The statdump <code>-zc</code> flag.
	 */
	@Scriptable
	public boolean zc = false;

	/**
	 * The statdump <code>-zcpk</code> flag.
	 */
	@Scriptable
	public boolean zcpk = false;

	/**
	 * The statdump <code>-zdl</code> flag.
	 */
	@Scriptable
	public boolean zdl = false;

	/**
	 * The statdump <code>-zhex</code> flag.
	 */
	@Scriptable
	public boolean zhex = false;

	/**
	 * The statdump <code>-zq</code> flag.
	 */
	@Scriptable
	public boolean zq = false;

	/**
	 * The statdump <code>-zn</code> value, or null if not given.
	 */
	@Scriptable
	public Integer zn = null;

	/**
	 * Construct a new instance.
	 */
	public StatdumpOptions() {
	}

}

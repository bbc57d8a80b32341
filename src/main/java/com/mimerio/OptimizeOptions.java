package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for generating the optimizer statistics of a database (optimizedb).
 * 
 */
public final class OptimizeOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -5978116296108911254L;

	/**
	 * A table, with the columns to use, or null for all of them.
	 */
	public static final class TableAndCols implements Serializable {
		private static final long serialVersionUID = -4368850993477598658L;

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
	 * The file to read statistics from, or null.
	 */
	@Scriptable
	public String iFilename = null;

	/**
	 * The file to write statistics to, or null.
	 */
	@Scriptable
	public String oFilename = null;

	/**
	 * The optimizedb <code>-zc</code> flag.
	 */
	@Scriptable
	public boolean zc = false;

	/**
	 * The optimizedb <code>-zcpk</code> flag.
	 */
	@Scriptable
	public boolean zcpk = false;

	/**
	 * The optimizedb <code>-zdn</code> flag.
	 */
	@Scriptable
	public boolean zdn = false;

	/**
	 * The optimizedb <code>-ze</code> flag.
	 */
	@Scriptable
	public boolean ze = false;

	/**
	 * The optimizedb <code>-zfq</code> flag.
	 */
	@Scriptable
	public boolean zfq = false;

	/**
	 * The optimizedb <code>-zh</code> flag.
	 */
	@Scriptable
	public boolean zh = false;

	/**
	 * The optimizedb <code>-zhex</code> flag.
	 */
	@Scriptable
	public boolean zhex = false;

	/**
	 * The optimizedb <code>-zk</code> flag.
	 */
	@Scriptable
	public boolean zk = false;

	/**
	 * The optimizedb <code>-zlr</code> flag.
	 */
	@Scriptable
	public boolean zlr = false;

	/**
	 * The optimizedb <code>-zns</code> flag.
	 */
	@Scriptable
	public boolean zns = false;

	/**
	 * The optimizedb <code>-znt</code> flag.
	 */
	@Scriptable
	public boolean znt = false;

	/**
	 * The optimizedb <code>-zp</code> flag.
	 */
	@Scriptable
	public boolean zp = false;

	/**
	 * The optimizedb <code>-zv</code> flag.
	 */
	@Scriptable
	public boolean zv = false;

	/**
	 * The optimizedb <code>-zw</code> flag.
	 */
	@Scriptable
	public boolean zw = false;

	/**
	 * The optimizedb <code>-zx</code> flag.
	 */
	@Scriptable
	public boolean zx = false;

	/**
	 * The optimizedb <code>-zn</code> value, or null if not given.
	 */
	@Scriptable
	public Integer zn = null;

	/**
	 * The optimizedb <code>-zr</code> value, or null if not given.
	 */
	@Scriptable
	public Integer zr = null;

	/**
	 * The optimizedb <code>-zu</code> value, or null if not given.
	 */
	@Scriptable
	public Integer zu = null;

	/**
	 * The optimizedb <code>-zs</code> sampling percentage; 0 if not given.
	 */
	@Scriptable
	public int zs = 0;

	/**
	 * The optimizedb <code>-zss</code> sampling percentage; 0 if not given.
	 */
	@Scriptable
	public int zss = 0;

	/**
	 * Construct a new instance.
	 */
	public OptimizeOptions() {
	}

}

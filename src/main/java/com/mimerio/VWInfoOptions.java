package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for showing Vector information about a database (vwinfo), for installations
 * before 3.0.1 (see {@link VWInfoOptions3}).
 * 
 */
public final class VWInfoOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 3931628486291979596L;

	/**
	 * Server class to use to connect to the server.
	 */
	@Scriptable
	public ServerClass serverClass = null;

	/**
	 * Identifies the effective user.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * The table to report on, or null for all.
	 */
	@Scriptable
	public String tablename = null;

	/**
	 * Run iivwinfo instead of vwinfo (older installations).
	 */
	@Scriptable
	public boolean launchIIvwinfo = false;

	/**
	 * Show the statistics.
	 */
	@Scriptable
	public boolean stats = false;

	/**
	 * Show the configuration.
	 */
	@Scriptable
	public boolean config = false;

	/**
	 * Show the block use per table.
	 */
	@Scriptable
	public boolean tableBlockUse = false;

	/**
	 * Show the block use per column.
	 */
	@Scriptable
	public boolean columnBlockUse = false;

	/**
	 * Show the open transactions.
	 */
	@Scriptable
	public boolean openTransactions = false;

	/**
	 * Verbose output.
	 */
	@Scriptable
	public boolean verbose = false;

	/**
	 * Construct a new instance.
	 */
	public VWInfoOptions() {
	}

	/**
	 * Construct a new instance from the version 3 options; the per-table PDT use is left out.
	 * 
	 * @param options
	 *            The instance to copy from.
	 */
	public VWInfoOptions(VWInfoOptions3 options) {
		this.serverClass = options.serverClass;
		this.effUser = options.effUser;
		this.tablename = options.tablename;
		this.launchIIvwinfo = options.launchIIvwinfo;
		this.stats = options.stats;
		this.config = options.config;
		this.tableBlockUse = options.tableBlockUse;
		this.columnBlockUse = options.columnBlockUse;
		this.openTransactions = options.openTransactions;
		this.verbose = options.verbose;
	}

}

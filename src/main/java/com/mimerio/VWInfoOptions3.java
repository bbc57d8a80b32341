package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for showing Vector information about a database (vwinfo), version 3.
 * 
 */
public final class VWInfoOptions3 implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -8795861187777757871L;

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
	 * Show the positional delta tree (PDT) use per table.
	 */
	@Scriptable
	public boolean perTablePdtUse = false;

	/**
	 * Verbose output.
	 */
	@Scriptable
	public boolean verbose = false;

	/**
	 * Construct a new instance.
	 */
	public VWInfoOptions3() {
	}

}

package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for backing up (checkpointing) a database.
 * 
 */
public final class BackupOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -3232186726514899962L;

	/**
	 * Destroy all previous checkpoints.
	 */
	@Scriptable
	public boolean destroyAllPrevious = false;

	/**
	 * Enable journaling with this checkpoint.
	 */
	@Scriptable
	public boolean enableJournaling = false;

	/**
	 * Disable journaling with this checkpoint.
	 */
	@Scriptable
	public boolean disableJournaling = false;

	/**
	 * Lock the database exclusively while it is checkpointed.
	 */
	@Scriptable
	public boolean lockDatabase = false;

	/**
	 * Verbose output.
	 */
	@Scriptable
	public boolean verbose = false;

	/**
	 * Wait until the database is available.
	 */
	@Scriptable
	public boolean wait = false;

	/**
	 * How long to wait, as "mm:ss", or null for no limit.
	 */
	@Scriptable
	public String timeout = null;

	/**
	 * The number of locations to checkpoint at once; 0 if not given.
	 */
	@Scriptable
	public int locationsAtOnce = 0;

	/**
	 * The tables to checkpoint, or null for the whole database.
	 */
	@Scriptable
	public String[] tableNames = null;

	/**
	 * Construct a new instance.
	 */
	public BackupOptions() {
	}

}

package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for altering a database (alterdb).
 * 
 */
public final class AlterOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 6018424686584589877L;

	/**
	 * The Unicode normalization forms.
	 */
	public static enum NormalizationForm {
		C, D
	}

	/**
	 * Disable journaling of the database.
	 */
	@Scriptable
	public boolean disableJournaling = false;

	/**
	 * Delete the oldest checkpoint.
	 */
	@Scriptable
	public boolean deleteOldestCheckpoint = false;

	/**
	 * Switch to the next journal file.
	 */
	@Scriptable
	public boolean nextJournalFile = false;

	/**
	 * Delete the checkpoints that are no longer valid.
	 */
	@Scriptable
	public boolean deleteInvalidCheckpoints = false;

	/**
	 * Disable multi-version concurrency control.
	 */
	@Scriptable
	public boolean disableMVCC = false;

	/**
	 * Enable multi-version concurrency control.
	 */
	@Scriptable
	public boolean enableMVCC = false;

	/**
	 * Enable mustlog (logging that cannot be switched off by sessions).
	 */
	@Scriptable
	public boolean enableMustlog = false;

	/**
	 * Disable mustlog.
	 */
	@Scriptable
	public boolean disableMustlog = false;

	/**
	 * The initial number of journal blocks, or null if not given.
	 */
	@Scriptable
	public Integer initJournalBlocks = null;

	/**
	 * The journal block size; 0 if not given.
	 */
	@Scriptable
	public int journalBlockSize = 0;

	/**
	 * The target number of journal blocks, or null if not given.
	 */
	@Scriptable
	public Integer targetJournalBlocks = null;

	/**
	 * The number of checkpoints to keep, or null if not given.
	 */
	@Scriptable
	public Integer keep = null;

	/**
	 * The Unicode normalization to convert the database to, or null to leave it.
	 */
	@Scriptable
	public NormalizationForm normalization = null;

	/**
	 * The Unicode collation name to use with the normalization.
	 */
	@Scriptable
	public String unicodeCollationName = null;

	/**
	 * Verbose output.
	 */
	@Scriptable
	public boolean verbose = false;

	/**
	 * Construct a new instance.
	 */
	public AlterOptions() {
	}

}

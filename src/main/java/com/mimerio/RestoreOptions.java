package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * Class of options for restoring (rolling forward) a database.
 * 
 */
public final class RestoreOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = 7400466708163198010L;

	/**
	 * Restore the checkpoint (the default); false applies the journals to the database as it is.
	 */
	@Scriptable
	@DefaultValue("true")
	public boolean useCheckpoint = true;

	/**
	 * Apply the journals after the checkpoint (the default).
	 */
	@Scriptable
	@DefaultValue("true")
	public boolean useJournal = true;

	/**
	 * The checkpoint to restore; -1 for the latest.
	 */
	@Scriptable
	@DefaultValue("-1")
	public int checkpointNumber = -1;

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
	 * Restore incrementally.
	 */
	@Scriptable
	public boolean incremental = false;

	/**
	 * Do not roll back transactions left open at the end of the journals.
	 */
	@Scriptable
	public boolean noRollback = false;

	/**
	 * Do not restore the secondary indexes.
	 */
	@Scriptable
	public boolean noSecondaryIndex = false;

	/**
	 * Force journaling.
	 */
	@Scriptable
	public boolean forceJournaling = false;

	/**
	 * Print statistics about the restore.
	 */
	@Scriptable
	public boolean printStatistics = false;

	/**
	 * Ignore errors.
	 */
	@Scriptable
	public boolean ignoreErrors = false;

	/**
	 * Continue with the next table after an error.
	 */
	@Scriptable
	public boolean continueOnError = false;

	/**
	 * The number of locations to restore at once; 0 if not given.
	 */
	@Scriptable
	public int locationsAtOnce = 0;

	/**
	 * The tables to restore, or null for the whole database.
	 */
	@Scriptable
	public String[] tableNames = null;

	/**
	 * The DMF cache size (2K pages); 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize = 0;

	/**
	 * The DMF cache size for 4K pages; 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize4k = 0;

	/**
	 * The DMF cache size for 8K pages; 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize8k = 0;

	/**
	 * The DMF cache size for 16K pages; 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize16k = 0;

	/**
	 * The DMF cache size for 32K pages; 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize32k = 0;

	/**
	 * The DMF cache size for 64K pages; 0 if not given.
	 */
	@Scriptable
	public int dmfCacheSize64k = 0;

	/**
	 * Construct a new instance.
	 */
	public RestoreOptions() {
	}

}

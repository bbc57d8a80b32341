package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class of options for creating a database, for installations without HDFS locations (see
 * {@link CreateDBOptions4}).
 * 
 */
public final class CreateDBOptions implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it makes previously serialized forms
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -5121638476099566818L;

	/** A page size text: a number of bytes, or of kilobytes with a K. */
	private static final Pattern PAGE_SIZE = Pattern.compile("\\s*(\\d+)\\s*([kK]?)\\s*");

	/**
	 * Server class to use to connect to the server.
	 */
	@Scriptable
	public ServerClass serverClass = null;

	/**
	 * The coordinator database name (for a distributed database).
	 */
	@Scriptable
	public String cdbname = null;

	/**
	 * Database location.
	 */
	@Scriptable
	public String databaseLoc = null;

	/**
	 * Checkpoint location.
	 */
	@Scriptable
	public String checkpointLoc = null;

	/**
	 * Journal location.
	 */
	@Scriptable
	public String journalLoc = null;

	/**
	 * Dump location.
	 */
	@Scriptable
	public String dumpLoc = null;

	/**
	 * Work location.
	 */
	@Scriptable
	public String workLoc = null;

	/**
	 * The catalogs that should be created in the new database.
	 */
	public EnumSet<CatalogProduct> catalogProducts = null;

	/**
	 * A flag to indicate if the database should be created with unicode capability.
	 */
	@Scriptable
	@DefaultValue("true")
	public boolean unicode = true;

	/**
	 * The unicode normalization to use: 0 for form C (NFC), 1 for form D (NFD).
	 */
	@Scriptable
	public int normalization = 0;

	/**
	 * The collation name to use.
	 */
	@Scriptable
	public String collationName = null;

	/**
	 * Indicates that X100 tables should not be used.
	 */
	@Scriptable
	public boolean noX100Tables = false;

	/**
	 * <i>True</i> if this is a private database.
	 */
	@Scriptable
	public boolean privateDB = false;

	/**
	 * Identifies the effective user to use for setting the database owner.
	 */
	@Scriptable
	public String effUser = null;

	/**
	 * The password to encrypt the database with.
	 */
	@Scriptable
	public String password = null;

	/**
	 * Specifies the <i>-readonlyfrom</i> option.
	 */
	@Scriptable
	public String readOnlyLoc = null;

	/**
	 * Indicates the page size. 0 indicates not to specify.
	 */
	@Scriptable
	public int pageSize = 0;

	/**
	 * Indicates if the database should be created as 'always logged'.
	 */
	@Scriptable
	public boolean alwaysLogged = false;

	/**
	 * Construct a new instance.
	 */
	public CreateDBOptions() {
	}

	/**
	 * Construct a new instance from the version 4 options; their HDFS location is left out.
	 * 
	 * @param options
	 *            The instance to copy from.
	 */
	public CreateDBOptions(CreateDBOptions4 options) {
		this.serverClass = options.serverClass;
		this.cdbname = options.cdbname;
		this.databaseLoc = options.databaseLoc;
		this.checkpointLoc = options.checkpointLoc;
		this.journalLoc = options.journalLoc;
		this.dumpLoc = options.dumpLoc;
		this.workLoc = options.workLoc;
		this.catalogProducts = options.catalogProducts;
		this.unicode = options.unicode;
		this.normalization = options.normalization;
		this.collationName = options.collationName;
		this.noX100Tables = options.noX100Tables;
		this.privateDB = options.privateDB;
		this.effUser = options.effUser;
		this.password = options.password;
		this.readOnlyLoc = options.readOnlyLoc;
		this.pageSize = options.pageSize;
		this.alwaysLogged = options.alwaysLogged;
	}

	/**
	 * Convert a page size chosen in the create database dialog.
	 * 
	 * @param text	a size such as "8K" or "8192"; any other text (such as "Default") means none.
	 * @return the page size in bytes, or 0 for none.
	 */
	public static int convertPageSize(String text) {
		Matcher m = PAGE_SIZE.matcher(text);
		if (!m.matches()) {
			return 0;
		}
		int size = Integer.parseInt(m.group(1));
		return m.group(2).isEmpty() ? size : size * 1024;
	}

	/**
	 * Convert a normalization chosen in the create database dialog.
	 * 
	 * @param text	"NFC" or "NFD" (or "C" or "D").
	 * @return the {@link #normalization} value: 1 for form D, otherwise 0 (form C).
	 */
	public static int convertNormalization(String text) {
		return text.trim().toUpperCase(Locale.ROOT).endsWith("D") ? 1 : 0;
	}

}

package com.mimerio;

import com.mimerio.annotations.Scriptable;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Intermediate class of options for creating a database.
 * 
 */
public final class CreateDBOptions4 implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it makes previously serialized forms
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 2540015688922265874L;

	/**
	 * Server class to use to connect to the server.
	 */
	@Scriptable
	public ServerClass serverClass = null;

	/**
	 * The database name to create.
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
	 * Work location
	 */
	@Scriptable
	public String workLoc = null;

	/**
	 * HDFS location
	 */
	@Scriptable
	public String hdfsLoc = null;

	/**
	 * The catalogs that should be created in the new database.
	 */
	public EnumSet<CatalogProduct> catalogProducts = null;

	/**
	 * A flag to indicate if the database should be created with unicode capability.
	 */
	@Scriptable
	public boolean unicode = true;

	/**
	 * The unicode normalization option to use.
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
	public CreateDBOptions4() {
	}

	/**
	 * Construct a new instance, from another instance.
	 * 
	 * @param options
	 *            The instance to copy from.
	 */
	public CreateDBOptions4(CreateDBOptions options) {
		// Shallow copy from a CreateDBOptions; a null argument throws NullPointerException.
		// Strings and the enum value are immutable, so sharing them is harmless.
		this.serverClass = options.serverClass;
		this.cdbname = options.cdbname;
		this.databaseLoc = options.databaseLoc;
		this.checkpointLoc = options.checkpointLoc;
		this.journalLoc = options.journalLoc;
		this.dumpLoc = options.dumpLoc;
		this.workLoc = options.workLoc;
		// The EnumSet reference is shared, not copied, so adding or removing a product through
		// either object changes both.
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

}

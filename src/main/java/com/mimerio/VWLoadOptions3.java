package com.mimerio;

import com.mimerio.annotations.DefaultValue;
import com.mimerio.annotations.Scriptable;

import java.io.Serializable;

/**
 * The Vectorwise load parameters of vwload 3.0 (see {@link VWLoadOptions3_5}).
 */
public final class VWLoadOptions3 implements Serializable {
	/** serialVersionUid to make sure a distributable object will serialize properly. */
	private static final long serialVersionUID = 7820542747224882418L;

	/**
	 * Name of the directory to use as the current directory for relative file names.
	 */
	@Scriptable
	public String cwd;

	/**
	 * Table name
	 */
	@Scriptable
	public String tablename;

	/**
	 * An array of strings naming the file(s) to load.
	 */
	@Scriptable
	public String[] filenames;

	/**
	 * Server class to use for the load.
	 */
	@Scriptable
	public ServerClass serverClass;

	/**
	 * Extra values appended to the ACCESSDB 3.5 command line.
	 */
	@Scriptable
	public String attributes;

	/**
	 * Name of a character set to use for the file data.
	 */
	@Scriptable
	public String charset;

	/**
	 * Format to use for date and time formatting.
	 */
	@Scriptable
	public String dateFormat;

	/**
	 * Character value used as an escape character.
	 */
	@Scriptable
	public String escape;

	/**
	 * Character value used to indicate the end of a record value. A common value is the newline character
	 * <code>'\n'</code>.
	 */
	@Scriptable
	@DefaultValue("\\n")
	public String rdelim;

	/**
	 * Character value used to indicate the end of a field value. The default is <code>'|'</code>.
	 */
	@Scriptable
	@DefaultValue("|")
	public String fdelim;

	/**
	 * <code>true</code> indicates a file header row may be present in a file.
	 */
	@Scriptable
	public boolean header;

	/**
	 * <code>true</code> indicates that the first value from each row will be ignored.
	 */
	@Scriptable
	public boolean ignoreFirst;

	/**
	 * <code>true</code> indicates that the last value from each row will be ignored.
	 */
	@Scriptable
	public boolean ignoreLast;

	/**
	 * Name of the file used to receive records rejected by the load.
	 */
	@Scriptable
	public String log;

	/**
	 * Value to use for a null field value.
	 */
	@Scriptable
	public String nullValue;

	/**
	 * Profile to use for the load.
	 */
	@Scriptable
	public String profile;

	/**
	 * Character value used as the quote character.
	 */
	@Scriptable
	public String quote;

	/**
	 * String used in place of a value that cannot be read.
	 */
	@Scriptable
	public String substitute;

	/**
	 * <code>true</code> indicates that any error will cause the entire load to be rolled back.
	 */
	@Scriptable
	public boolean rollback;

	/**
	 * Number of rows to skip before loading starts.
	 */
	@Scriptable
	public int skip;

	/**
	 * Alternate table name option, supported for ACCESSDB compatibility.
	 */
	@Scriptable
	public String table;

	/**
	 * Effective user name.
	 */
	@Scriptable
	public String effUser;

	/**
	 * <code>true</code> enables verbose output.
	 */
	@Scriptable
	public boolean verbose;

	/**
	 * Number of errors to ignore in a load.
	 */
	@Scriptable
	public int errCount;

	/**
	 * Boolean value, if <code>true</code> timing statistics will be included in the result.
	 */
	@Scriptable
	public boolean timing;

	/**
	 * Frequency of progress reports.
	 */
	@Scriptable
	public String frequency;

	/**
	 * User name used for the DBMS connection.
	 * 
	 * @see #dbmsPassword
	 */
	@Scriptable
	public String dbmsUser;

	/**
	 * Password of the DBMS user, as a byte array.
	 */
	@Scriptable
	public byte[] dbmsPassword;

	/**
	 * <code>true</code> indicates that escape sequences in the data are processed.
	 */
	@Scriptable
	public boolean escapes;

	/**
	 * <code>true</code> indicates strict handling of null values.
	 */
	@Scriptable
	public boolean strictNulls;

	/**
	 * Default constructor
	 */
	public VWLoadOptions3() {
	}

	/**
	 * Copy constructor; the 3.5 options (cluster, textMode) are left out.
	 * 
	 * @param in
	 *            An existing option
	 */
	public VWLoadOptions3(VWLoadOptions3_5 in) {
		cwd = in.cwd;
		tablename = in.tablename;
		filenames = in.filenames;
		serverClass = in.serverClass;
		attributes = in.attributes;
		charset = in.charset;
		dateFormat = in.dateFormat;
		escape = in.escape;
		rdelim = in.rdelim;
		fdelim = in.fdelim;
		header = in.header;
		ignoreFirst = in.ignoreFirst;
		ignoreLast = in.ignoreLast;
		log = in.log;
		nullValue = in.nullValue;
		profile = in.profile;
		quote = in.quote;
		substitute = in.substitute;
		rollback = in.rollback;
		skip = in.skip;
		table = in.table;
		effUser = in.effUser;
		verbose = in.verbose;
		errCount = in.errCount;
		timing = in.timing;
		frequency = in.frequency;
		dbmsUser = in.dbmsUser;
		dbmsPassword = in.dbmsPassword;
		escapes = in.escapes;
		strictNulls = in.strictNulls;
	}
}

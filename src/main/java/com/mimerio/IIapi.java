package com.mimerio;

import com.mimerio.util.Intl;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The project's interface to one installation (instance): system information, sessions, SQL,
 * configuration, files and the utilities. {@link IIapiFactory} hands out the implementation:
 * {@link LocalIIapi} over the installation's native client library, or {@link RemoteIIapi} through
 * the installation's management server.
 * <p>
 * No method declares a checked exception: errors come back as the unchecked {@link Exception}.
 */
public interface IIapi {

	/**
	 * An error reported by the installation. Type and code name the message (see IIErrorCode);
	 * several errors are chained through the next exception.
	 */
	public static class Exception extends RuntimeException {
		private static final long serialVersionUID = -2964003716211484137L;

		private final int type;
		private final int code;
		private final String source;
		private final Exception next;

		/**
		 * @param message	The text, or a "%key" resource key for it.
		 */
		public Exception(String message) {
			this(0, 0, null, Intl.getKeyString(message), null);
		}

		public Exception(int type, int code, String source, String message, Exception next) {
			super(message);
			this.type = type;
			this.code = code;
			this.source = source;
			this.next = next;
		}

		public int getType() {
			return type;
		}

		public int getCode() {
			return code;
		}

		public String getSource() {
			return source;
		}

		public Exception getNextException() {
			return next;
		}
	}

	/**
	 * One column value; a null value is SQL NULL.
	 */
	public static class DataValue implements Serializable {
		private static final long serialVersionUID = 1826543101865290315L;

		public Object value;

		public DataValue(Object value) {
			this.value = value;
		}
	}

	/**
	 * Describes one result column or query parameter.
	 */
	public static class Descriptor implements Serializable {
		private static final long serialVersionUID = -4218851862102913658L;

		/** The Ingres data type code (negative when nullable in some callers' terms). */
		public short dataType;
		public boolean nullable;
		public int length;
		public short precision;
		public short scale;
		/** The column type: 0 a result column, 4 a query parameter. */
		public short columnType;
		public String columnName;

		public Descriptor(short dataType, boolean nullable, int length, short columnType, String columnName) {
			this.dataType = dataType;
			this.nullable = nullable;
			this.length = length;
			this.columnType = columnType;
			this.columnName = columnName;
		}
	}

	/**
	 * The kind of installation, told by the prefix of its version string.
	 */
	public static enum InstallType {
		INGRES("II", "Ingres"),
		VECTORWISE("VW", "Vectorwise"),
		X100("X100", "X100"),
		VECTOR_HADOOP("VH", "Vector in Hadoop");

		private final String prefix;
		private final String displayName;

		private InstallType(String prefix, String displayName) {
			this.prefix = prefix;
			this.displayName = displayName;
		}

		public String getPrefix() {
			return prefix;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * A version such as {@code "II 10.1.0 (int.w32/100)"}: product prefix, major, minor and
	 * revision numbers, platform and build. Its instance fields are what scripts see as
	 * {@code $version} and {@code $apiversion}.
	 */
	public static class VersionInfo implements Serializable {
		private static final long serialVersionUID = 5004271869870958342L;

		private static final Pattern VERSION_PATTERN =
			Pattern.compile("\\s*(?:([A-Za-z][A-Za-z0-9]*)\\s+)?(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?\\S*\\s*(?:\\(([^/)]*)(?:/(\\d+))?\\))?.*");

		private String version;
		private InstallType installType = InstallType.INGRES;
		private int major;
		private int minor;
		private int revision;
		private String platform = "";
		private int build;

		public VersionInfo(String version) {
			this.version = version == null ? "" : version.trim();
			Matcher m = VERSION_PATTERN.matcher(this.version);
			if (m.matches()) {
				if (m.group(1) != null) {
					for (InstallType type : InstallType.values()) {
						if (type.getPrefix().equalsIgnoreCase(m.group(1))) {
							installType = type;
						}
					}
				}
				major = Integer.parseInt(m.group(2));
				minor = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
				revision = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
				platform = m.group(5) == null ? "" : m.group(5);
				build = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
			}
		}

		/**
		 * @return negative, zero or positive as this major.minor is before, equal to or after the one given.
		 */
		public int compareVersion(int major, int minor) {
			return this.major != major ? Integer.compare(this.major, major) : Integer.compare(this.minor, minor);
		}

		/**
		 * @return negative, zero or positive as this major.minor.revision is before, equal to or after the one given.
		 */
		public int compareVersion(int major, int minor, int revision) {
			int c = compareVersion(major, minor);
			return c != 0 ? c : Integer.compare(this.revision, revision);
		}

		public int getMajorVersion() {
			return major;
		}

		public int getMinorVersion() {
			return minor;
		}

		public int getRevision() {
			return revision;
		}

		public int getBuild() {
			return build;
		}

		public String getPlatform() {
			return platform;
		}

		/** @return the release numbers, e.g. "10.1.0". */
		public String getReleaseString() {
			return String.format("%1$d.%2$d.%3$d", major, minor, revision);
		}

		public String getVersionString() {
			return version;
		}

		public InstallType getInstallType() {
			return installType;
		}

		/** @return true for every Vector (VectorWise) kind of installation. */
		public boolean isVW() {
			return installType != InstallType.INGRES;
		}

		public boolean isOnHadoop() {
			return installType == InstallType.VECTOR_HADOOP;
		}

		@Override
		public String toString() {
			return version;
		}
	}

	/**
	 * What a statement did; bit 1 of the mask says the row count is valid. Its instance fields are
	 * what scripts see as {@code $info}.
	 */
	public static class QueryInfo implements Serializable {
		private static final long serialVersionUID = -1459771930120473316L;

		public long mask;
		public long rowCount;
	}

	/**
	 * The installation and the machine it runs on.
	 */
	public static class SysInfo implements Serializable {
		private static final long serialVersionUID = 3367590327154934779L;

		public String IIsystem;
		public String IIinstallation;
		public String osName;
		public String osVersion;
		public String hostName;
		public String fullyQualifiedHostName;
		public VersionInfo version;

		/**
		 * Two are equal when they describe the same installation: the same II_SYSTEM and
		 * installation code on the same host.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof SysInfo)) {
				return false;
			}
			SysInfo other = (SysInfo) obj;
			return Objects.equals(IIsystem, other.IIsystem) && Objects.equals(IIinstallation, other.IIinstallation)
				&& Objects.equals(hostName, other.hostName);
		}

		@Override
		public int hashCode() {
			return Objects.hash(IIsystem, IIinstallation, hostName);
		}
	}

	/**
	 * The installation privileges of a user (config.dat {@code privileges.user.<name>}).
	 */
	public static enum Privileges {
		NET_ADMIN, TRUSTED, SERVER_CONTROL;

		/**
		 * @param csv	A comma-separated list such as "SERVER_CONTROL,NET_ADMIN,MONITOR"; names
		 *				that are not privileges here are left out.
		 */
		public static EnumSet<Privileges> getPrivilegesFromCsvString(String csv) {
			EnumSet<Privileges> set = EnumSet.noneOf(Privileges.class);
			if (csv != null) {
				for (String name : csv.split(",")) {
					for (Privileges p : values()) {
						if (p.name().equalsIgnoreCase(name.trim())) {
							set.add(p);
						}
					}
				}
			}
			return set;
		}
	}

	// System and version information
	SysInfo getSysInfo();
	VersionInfo getVersionInfo();
	String getVersionString();
	VersionInfo getAPIVersionInfo();
	String getAPIVersionString();
	int getAPILevel();

	// Session, identity and authorization
	SessionAuth getSessionAuth();
	void updateAuthentication(AuthenticationType authType, String uid, String altUid, byte[] pwd, byte[] dbmsPwd, byte[] altPwd);
	boolean isClientFullyAuthorized();
	boolean hasAuthenticatedOSUser();
	Boolean supportsDBMSAuth();
	Boolean usingDBMSAuth();
	boolean checkPrivilege(String user, Privileges privilege);
	String IDname();
	String IDnameServer();

	// Instance lifecycle
	long getInstanceHandle();
	void unloadInstallation();

	// Connections and transactions
	ConnectionHandle connectDatabase(String database, String user, byte[] password, int timeoutMs, ConnectOptions options);
	ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs);
	ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs, String effectiveUser);
	void disconnect(ConnectionHandle conn);
	void abort(ConnectionHandle conn);
	TransactionHandle autoCommitOn(ConnectionHandle conn);
	void autoCommitOff(TransactionHandle tran);
	void commit(TransactionHandle tran);
	void rollback(TransactionHandle tran);

	// Queries: executeQuery and executeStatement bind the empty handles passed in
	Descriptor[] executeQuery(ConnectionHandle conn, TransactionHandle tran, StatementHandle stmt, String query, Descriptor[] paramDescriptors, DataValue[] paramValues);
	/**
	 * Fills up to {@code rows.length} rows and returns how many were filled.
	 * @param async	false waits for the rows.
	 */
	int getRows(StatementHandle stmt, Descriptor[] descriptors, DataValue[][] rows, boolean async);
	QueryInfo endQuery(StatementHandle stmt);
	void cancel(StatementHandle stmt);
	void close(StatementHandle stmt);
	QueryInfo executeStatement(ConnectionHandle conn, TransactionHandle tran, String statement, Descriptor[] paramDescriptors, DataValue[] paramValues);
	/** Cancels the query running on the instance this API is attached to. */
	void cancelQuery();

	// DBMS trace and character decoding
	boolean hasDbmsTrace();
	String getDbmsTrace();
	Exception getDecodingError();
	void resetDecodingError();
	void setDecodingReplacement(String replacement);

	// Configuration (PM / CR)
	ContextHandle PMinit();
	void PMload(ContextHandle context, String path);
	String PMgetDefault(ContextHandle context, int index);
	String PMget(ContextHandle context, String key);
	Map<String, String> PMscan(ContextHandle context, String regexp);
	String PMexpToRegExp(ContextHandle context, String pmexp);
	void CRsetPMval(ContextHandle context, String key, String value);
	void PMwrite(ContextHandle context, String path);
	void PMfree(ContextHandle context);

	// Environment, symbols, charsets and network
	String getEnv(String name);
	Map<String, String> NMsymbols();
	String CMgetCharsetName();
	String CMgetStdCharsetName();
	int GCtcpIpPort(String portText, int subport);

	// Files on the host
	/** @return null when the path does not exist. */
	FileInfo FSgetFileInfo(String path);
	String[] FSlistChildren(String directory);
	String FSgetUserHome();
	String[] FSgetLogFiles();
	String getLogFilesDirectory();
	String FScreateNamedPipe();
	void FSdestroyNamedPipe(String name);
	String[] FSgetUnicodeCollations();
	String[] FSgetNonUnicodeCollations();

	// Utilities: each starts the utility and returns its process handle
	UtilityProcessHandle UTstartIngres(StartOptions options);
	UtilityProcessHandle UTstopIngres(StopOptions options);
	UtilityProcessHandle UTcreateDatabase(String database, CreateDBOptions options);
	UtilityProcessHandle UTcreateDatabase4(String database, CreateDBOptions4 options);
	UtilityProcessHandle UTdestroyDatabase(String database, DestroyOptions options);
	UtilityProcessHandle UTbackupDatabase(String database, BackupOptions options);
	UtilityProcessHandle UTrestoreDatabase(String database, RestoreOptions options);
	UtilityProcessHandle UToptimizeDatabase(String database, OptimizeOptions options);
	UtilityProcessHandle UTstatdumpDatabase(String database, StatdumpOptions options);
	UtilityProcessHandle UTsysmodDatabase(String database, SysmodOptions options);
	UtilityProcessHandle UTusermodDatabase(String database, UsermodOptions options);
	UtilityProcessHandle UTalterDatabase(String database, AlterOptions options);
	UtilityProcessHandle UTextendDatabase(String database, ExtendOptions options);
	UtilityProcessHandle UTverifyDatabase(String database, VerifyOptions options);
	UtilityProcessHandle UTcopyDatabase(String database, CopyOptions options);
	UtilityProcessHandle UTunloadDatabase(String database, UnloadOptions options);
	UtilityProcessHandle UTinfoDatabase(String database, InfoOptions options);
	UtilityProcessHandle UTvwLoad(String database, VWLoadOptions options);
	UtilityProcessHandle UTvwLoad3(String database, VWLoadOptions3 options);
	UtilityProcessHandle UTvwLoad3_5(String database, VWLoadOptions3_5 options);
	UtilityProcessHandle UTvwinfoDatabase(String database, VWInfoOptions options);
	UtilityProcessHandle UTvwinfoDatabase3(String database, VWInfoOptions3 options);
	void UTkillProcess(UtilityProcessHandle process);
	/**
	 * Reads the output of a utility.
	 * @param block	true waits until there is output or the process has ended.
	 * @return the output read (empty when none is ready), or null once the process has ended and
	 *		   all of its output has been read.
	 */
	String UTreadProcessOutput(UtilityProcessHandle process, boolean block);
	/** Waits for a utility to end, releases its handle and returns its exit status. */
	int UTgetProcessExitStatus(UtilityProcessHandle process);

	// Monitoring and the transaction log
	/** @param request the text of a com.mimerio.monitoring.MonitoringRequest list. */
	String getMonitoringData(String request);
	/**
	 * @param log		1 for the primary, 2 for the dual transaction log.
	 * @param configDir	the configuration directory, or null for the installation's own.
	 */
	boolean isTransactionLogConfigured(int log, String configDir);
}

/*
 * Implements IIapi by declaring every operation native, so each call goes straight into the loaded
 * library. The constructor must load the library before it calls init, because init and every
 * other method resolve only after loading. PMinit is the only shown source of a ContextHandle,
 * which the other PM and CR methods take and PMfree releases. The utility starters likewise hand
 * out a UtilityProcessHandle that UTkillProcess, UTreadProcessOutput and UTgetProcessExitStatus
 * take.
 */
package com.mimerio;

import java.util.Map;

/**
 * The {@link IIapi} over the installation's native client library, for this program running on
 * the installation's own machine. The library is the installation's; where it is missing the
 * constructor throws {@link UnsatisfiedLinkError} and {@link IIapiFactory} uses
 * {@link RemoteIIapi}.
 */
public class LocalIIapi implements IIapi {

	/** The name of the native library, as System.loadLibrary takes it. */
	private static final String LIBRARY = "iiapijni";

	/**
	 * Loads the native library and attaches to the installation.
	 * 
	 * @param auth		the credentials of the session.
	 * @param instance	a server-side instance to attach to, or 0 for a new one.
	 */
	public LocalIIapi(SessionAuth auth, long instance) {
		// System.loadLibrary maps the bare name to the platform's file name and searches
		// java.library.path. Later calls with the same name in the same class loader are ignored,
		// so building several instances loads the library once.
		System.loadLibrary(LIBRARY);
		// Runs only after the load succeeded, so an instance that is constructed has always been
		// through init with these credentials and instance value.
		init(auth, instance);
	}

	/**
	 * Private, so the constructor is the only shown caller and a session is attached exactly once
	 * per object.
	 */
	private native void init(SessionAuth auth, long instance);

	// System and version information
	public native SysInfo getSysInfo();
	public native VersionInfo getVersionInfo();
	public native String getVersionString();
	/**
	 * Separate from getVersionInfo above: these API methods describe the client library, while the
	 * earlier pair takes no argument naming which side they report on.
	 */
	public native VersionInfo getAPIVersionInfo();
	public native String getAPIVersionString();
	public native int getAPILevel();

	// Session, identity and authorization
	public native SessionAuth getSessionAuth();
	/**
	 * All three passwords are byte arrays, not Strings, so the caller keeps the arrays it passed
	 * in and can clear them itself.
	 */
	public native void updateAuthentication(AuthenticationType authType, String uid, String altUid, byte[] pwd, byte[] dbmsPwd, byte[] altPwd);
	public native boolean isClientFullyAuthorized();
	public native boolean hasAuthenticatedOSUser();
	/**
	 * The boxed Boolean return type admits null, unlike the primitive boolean results next to it,
	 * so callers must test for null before unboxing.
	 */
	public native Boolean supportsDBMSAuth();
	public native Boolean usingDBMSAuth();
	public native boolean checkPrivilege(String user, Privileges privilege);
	public native String IDname();
	public native String IDnameServer();

	// Instance lifecycle
	public native long getInstanceHandle();
	public native void unloadInstallation();

	// Connections and transactions
	public native ConnectionHandle connectDatabase(String database, String user, byte[] password, int timeoutMs, ConnectOptions options);
	/**
	 * Two separate native overloads; RemoteIIapi instead routes the shorter one through the longer
	 * with a null effective user.
	 */
	public native ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs);
	public native ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs, String effectiveUser);
	public native void disconnect(ConnectionHandle conn);
	public native void abort(ConnectionHandle conn);
	public native TransactionHandle autoCommitOn(ConnectionHandle conn);
	public native void autoCommitOff(TransactionHandle tran);
	public native void commit(TransactionHandle tran);
	public native void rollback(TransactionHandle tran);

	// Queries: executeQuery and executeStatement bind the empty handles passed in
	public native Descriptor[] executeQuery(ConnectionHandle conn, TransactionHandle tran, StatementHandle stmt, String query, Descriptor[] paramDescriptors, DataValue[] paramValues);
	/**
	 * rows is an array the caller supplies; the native side receives it directly, and the int is
	 * the method's only other result.
	 */
	public native int getRows(StatementHandle stmt, Descriptor[] descriptors, DataValue[][] rows, boolean async);
	public native QueryInfo endQuery(StatementHandle stmt);
	public native void cancel(StatementHandle stmt);
	public native void close(StatementHandle stmt);
	public native QueryInfo executeStatement(ConnectionHandle conn, TransactionHandle tran, String statement, Descriptor[] paramDescriptors, DataValue[] paramValues);
	public native void cancelQuery();

	// DBMS trace and character decoding
	public native boolean hasDbmsTrace();
	public native String getDbmsTrace();
	public native Exception getDecodingError();
	public native void resetDecodingError();
	public native void setDecodingReplacement(String replacement);

	// Configuration (PM / CR)
	public native ContextHandle PMinit();
	/**
	 * Each call from here to PMfree needs a context returned by PMinit; using one after PMfree is
	 * outside what these declarations allow for.
	 */
	public native void PMload(ContextHandle context, String path);
	public native String PMgetDefault(ContextHandle context, int index);
	public native String PMget(ContextHandle context, String key);
	/**
	 * Returns the matches as a map of key to value for a pattern in regular-expression form, which
	 * PMexpToRegExp can produce from a PM expression.
	 */
	public native Map<String, String> PMscan(ContextHandle context, String regexp);
	public native String PMexpToRegExp(ContextHandle context, String pmexp);
	public native void CRsetPMval(ContextHandle context, String key, String value);
	public native void PMwrite(ContextHandle context, String path);
	public native void PMfree(ContextHandle context);

	// Environment, symbols, charsets and network
	public native String getEnv(String name);
	public native Map<String, String> NMsymbols();
	public native String CMgetCharsetName();
	public native String CMgetStdCharsetName();
	public native int GCtcpIpPort(String portText, int subport);

	// Files on the host
	public native FileInfo FSgetFileInfo(String path);
	public native String[] FSlistChildren(String directory);
	public native String FSgetUserHome();
	public native String[] FSgetLogFiles();
	public native String getLogFilesDirectory();
	/**
	 * The returned name is what FSdestroyNamedPipe takes back to remove the pipe.
	 */
	public native String FScreateNamedPipe();
	public native void FSdestroyNamedPipe(String name);
	public native String[] FSgetUnicodeCollations();
	public native String[] FSgetNonUnicodeCollations();

	// Utilities: each starts the utility and returns its process handle
	public native UtilityProcessHandle UTstartIngres(StartOptions options);
	public native UtilityProcessHandle UTstopIngres(StopOptions options);
	public native UtilityProcessHandle UTcreateDatabase(String database, CreateDBOptions options);
	public native UtilityProcessHandle UTcreateDatabase4(String database, CreateDBOptions4 options);
	public native UtilityProcessHandle UTdestroyDatabase(String database, DestroyOptions options);
	public native UtilityProcessHandle UTbackupDatabase(String database, BackupOptions options);
	public native UtilityProcessHandle UTrestoreDatabase(String database, RestoreOptions options);
	public native UtilityProcessHandle UToptimizeDatabase(String database, OptimizeOptions options);
	public native UtilityProcessHandle UTstatdumpDatabase(String database, StatdumpOptions options);
	public native UtilityProcessHandle UTsysmodDatabase(String database, SysmodOptions options);
	public native UtilityProcessHandle UTusermodDatabase(String database, UsermodOptions options);
	public native UtilityProcessHandle UTalterDatabase(String database, AlterOptions options);
	public native UtilityProcessHandle UTextendDatabase(String database, ExtendOptions options);
	public native UtilityProcessHandle UTverifyDatabase(String database, VerifyOptions options);
	public native UtilityProcessHandle UTcopyDatabase(String database, CopyOptions options);
	public native UtilityProcessHandle UTunloadDatabase(String database, UnloadOptions options);
	public native UtilityProcessHandle UTinfoDatabase(String database, InfoOptions options);
	public native UtilityProcessHandle UTvwLoad(String database, VWLoadOptions options);
	public native UtilityProcessHandle UTvwLoad3(String database, VWLoadOptions3 options);
	public native UtilityProcessHandle UTvwLoad3_5(String database, VWLoadOptions3_5 options);
	public native UtilityProcessHandle UTvwinfoDatabase(String database, VWInfoOptions options);
	public native UtilityProcessHandle UTvwinfoDatabase3(String database, VWInfoOptions3 options);
	public native void UTkillProcess(UtilityProcessHandle process);
	/**
	 * block chooses whether the read waits for output or returns with what is already there.
	 */
	public native String UTreadProcessOutput(UtilityProcessHandle process, boolean block);
	public native int UTgetProcessExitStatus(UtilityProcessHandle process);

	// Monitoring and the transaction log
	public native String getMonitoringData(String request);
	/**
	 * log is an int selector passed through unchanged to the native side, together with the
	 * configuration directory to look in.
	 */
	public native boolean isTransactionLogConfigured(int log, String configDir);
}

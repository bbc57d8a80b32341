/*
 * Implements IIapi by forwarding each call to a management server over one RemoteConnection.
 * connectToRemoteServer must run first: it opens the connection, starts a session for the given
 * instance and caches the instance handle. Each operation then packs its arguments behind an
 * APIFunction code through the private call method and casts the returned Object to the declared
 * type. getInstanceHandle alone is answered locally, from the cache. A failed transport call
 * triggers a reconnect inside call and always ends in an exception, so no value is ever returned
 * for the failed request.
 */
package com.mimerio;

import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.server.APIFunction;
import com.mimerio.server.RemoteConnection;
import com.mimerio.util.Logging;

import java.io.IOException;
import java.util.Map;

/**
 * The {@link IIapi} of an installation reached through its management server: each method is one
 * FUNCTION_REQUEST over a {@link RemoteConnection}.
 */
public class RemoteIIapi implements IIapi {
	/**
	 * Static, so every instance logs through the same logger.
	 */
	private static Logging logger = new Logging(RemoteIIapi.class);

	/**
	 * Supplies the host, port, encryption flag and credentials, and is read afresh on every
	 * connect, including each reconnect made by call.
	 */
	private final ConnectionInfo ci;
	/**
	 * Passed to startSession on every connect. When it is 0, a reconnect asks for a new instance
	 * rather than the one the lost session had.
	 */
	private final long instance;
	/**
	 * Null until connectToRemoteServer runs and again after unloadInstallation; call dereferences
	 * it, so every forwarded method needs a live connection.
	 */
	private RemoteConnection conn = null;
	/**
	 * The session's server-side instance, read once at connect: a cancel asks for it while a
	 * query holds the connection.
	 */
	private long instanceHandle = 0L;

	/**
	 * @param instance	the server-side instance to attach to, or 0 for a new one.
	 */
	public RemoteIIapi(ConnectionInfo ci, long instance) {
		this.ci = ci;
		this.instance = instance;
	}

	/**
	 * Connects to the management server named by the discovery information and starts a session.
	 *
	 * @return true when connected.
	 * @throws IIapi.Exception when the server refuses the session.
	 */
	public boolean connectToRemoteServer() throws IOException {
		// Host comes from the instance name's server part, port from the discovery information's
		// remote command port, e.g. a server "dbhost" with remoteCmdPort 16902 connects to
		// dbhost:16902.
		String host = ci.getInstanceName().getServerName();
		int port = ci.getDiscoveryInfo().remoteCmdPort;
		logger.debug("Connecting to %1$s:%2$d...", host, port);
		// A new RemoteConnection each time; on a reconnect, call has already closed the old socket
		// before this line replaces conn.
		conn = new RemoteConnection(host, port, ci.getEncryptSession());
		conn.startSession(ci.getSessionAuth(), instance);
		// Fetched once per connect and replaced on each reconnect; the cast to Long is then
		// unboxed into the primitive field.
		instanceHandle = (Long) conn.callFunction(APIFunction.GET_INSTANCE_HANDLE);
		// The only return is true, so failures reach the caller only as exceptions.
		return true;
	}

	/**
	 * The object is replaced on reconnect and cleared by unloadInstallation, so a reference kept
	 * by a caller can stop matching the one in use.
	 */
	public RemoteConnection getRemoteConnection() {
		return conn;
	}

	@Override
	public void unloadInstallation() {
		// The null check makes a repeated call, or one before any connect, do nothing.
		if (conn != null) {
			conn.close();
			// Cleared so later forwarded calls cannot reach the closed connection;
			// connectToRemoteServer sets it again.
			conn = null;
		}
	}

	/**
	 * A lost connection is made again when it can be: the caller then gets a
	 * ServerReconnectException and retries; otherwise a ServerDisconnectException.
	 */
	private Object call(APIFunction function, Object... args) {
		try {
			// Arguments are passed as varargs, so primitives are boxed first, e.g. an int
			// timeoutMs travels as an Integer. Only IOException is handled below; any other
			// exception from the call propagates unchanged.
			return conn.callFunction(function, args);
		} catch (IOException e) {
			logger.except(function.name(), e);
			// Looked up before the socket is closed so that whichever exception follows can name
			// the affected instance.
			InstanceObject instObj = InstanceObject.getInstanceObject(ci, false, false);
			conn.closeSocket();
			try {
				// Reconnects with the same ci and instance; on success both conn and
				// instanceHandle hold fresh values.
				connectToRemoteServer();
			} catch (IOException | IIapi.Exception e2) {
				// Reports the original failure's message and cause, not e2. For example, a reset
				// during GET_ROWS followed by a refused reconnect surfaces with the reset's
				// message.
				throw new ServerDisconnectException(instObj, e.getMessage(), e);
			}
			// Thrown even after a successful reconnect: the failed function is not sent again
			// here, so the caller decides whether to repeat it.
			throw new ServerReconnectException(instObj, e);
		}
	}

	@Override
	public SysInfo getSysInfo() {
		return (SysInfo) call(APIFunction.GET_SYS_INFO);
	}

	@Override
	public VersionInfo getVersionInfo() {
		return (VersionInfo) call(APIFunction.GET_VERSION_INFO);
	}

	@Override
	public String getVersionString() {
		return (String) call(APIFunction.GET_VERSION_STRING);
	}

	@Override
	public VersionInfo getAPIVersionInfo() {
		return (VersionInfo) call(APIFunction.GET_API_VERSION_INFO);
	}

	@Override
	public String getAPIVersionString() {
		return (String) call(APIFunction.GET_API_VERSION_STRING);
	}

	@Override
	public int getAPILevel() {
		// The reply is cast to Integer and unboxed, so it must be a non-null Integer; the same
		// holds for every primitive return below.
		return (Integer) call(APIFunction.GET_API_LEVEL);
	}

	@Override
	public SessionAuth getSessionAuth() {
		return (SessionAuth) call(APIFunction.GET_SESSION_AUTH);
	}

	@Override
	public void updateAuthentication(AuthenticationType authType, String uid, String altUid, byte[] pwd, byte[] dbmsPwd, byte[] altPwd) {
		call(APIFunction.UPDATE_AUTHENTICATION, authType, uid, altUid, pwd, dbmsPwd, altPwd);
	}

	@Override
	public boolean isClientFullyAuthorized() {
		return (Boolean) call(APIFunction.IS_CLIENT_FULLY_AUTHORIZED);
	}

	@Override
	public boolean hasAuthenticatedOSUser() {
		return (Boolean) call(APIFunction.HAS_AUTHENTICATED_OS_USER);
	}

	@Override
	public Boolean supportsDBMSAuth() {
		// Returned boxed, so a null reply passes through, unlike isClientFullyAuthorized, which
		// unboxes.
		return (Boolean) call(APIFunction.SUPPORTS_DBMS_AUTH);
	}

	@Override
	public Boolean usingDBMSAuth() {
		return (Boolean) call(APIFunction.USING_DBMS_AUTH);
	}

	@Override
	public boolean checkPrivilege(String user, Privileges privilege) {
		return (Boolean) call(APIFunction.CHECK_PRIVILEGE, user, privilege);
	}

	@Override
	public String IDname() {
		return (String) call(APIFunction.ID_NAME);
	}

	@Override
	public String IDnameServer() {
		return (String) call(APIFunction.ID_NAME_SERVER);
	}

	@Override
	public long getInstanceHandle() {
		// Answered from the cache with no request, so it works while a query holds the connection;
		// it is 0 before the first connect.
		return instanceHandle;
	}

	@Override
	public ConnectionHandle connectDatabase(String database, String user, byte[] password, int timeoutMs, ConnectOptions options) {
		return (ConnectionHandle) call(APIFunction.CONNECT_DATABASE, database, user, password, timeoutMs, options);
	}

	@Override
	public ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs) {
		// Delegates with a null effective user, so both overloads send CONNECT_NAME_SERVER with
		// five arguments.
		return connectNameServer(target, user, password, timeoutMs, null);
	}

	@Override
	public ConnectionHandle connectNameServer(String target, String user, byte[] password, int timeoutMs, String effectiveUser) {
		return (ConnectionHandle) call(APIFunction.CONNECT_NAME_SERVER, target, user, password, timeoutMs, effectiveUser);
	}

	@Override
	public void disconnect(ConnectionHandle conn) {
		// The parameter conn shadows the field; this ConnectionHandle is sent as an argument,
		// while call still uses the field for transport.
		call(APIFunction.DISCONNECT, conn);
	}

	@Override
	public void abort(ConnectionHandle conn) {
		call(APIFunction.ABORT, conn);
	}

	@Override
	public TransactionHandle autoCommitOn(ConnectionHandle conn) {
		return (TransactionHandle) call(APIFunction.AUTO_COMMIT_ON, conn);
	}

	@Override
	public void autoCommitOff(TransactionHandle tran) {
		call(APIFunction.AUTO_COMMIT_OFF, tran);
	}

	@Override
	public void commit(TransactionHandle tran) {
		call(APIFunction.COMMIT, tran);
	}

	@Override
	public void rollback(TransactionHandle tran) {
		call(APIFunction.ROLLBACK, tran);
	}

	@Override
	public Descriptor[] executeQuery(ConnectionHandle conn, TransactionHandle tran, StatementHandle stmt, String query, Descriptor[] paramDescriptors, DataValue[] paramValues) {
		return (Descriptor[]) call(APIFunction.EXECUTE_QUERY, conn, tran, stmt, query, paramDescriptors, paramValues);
	}

	@Override
	public int getRows(StatementHandle stmt, Descriptor[] descriptors, DataValue[][] rows, boolean async) {
		// rows is sent as a request argument like any other; the Integer reply is unboxed into the
		// result.
		return (Integer) call(APIFunction.GET_ROWS, stmt, descriptors, rows, async);
	}

	@Override
	public QueryInfo endQuery(StatementHandle stmt) {
		return (QueryInfo) call(APIFunction.END_QUERY, stmt);
	}

	@Override
	public void cancel(StatementHandle stmt) {
		call(APIFunction.CANCEL, stmt);
	}

	@Override
	public void close(StatementHandle stmt) {
		call(APIFunction.CLOSE, stmt);
	}

	@Override
	public QueryInfo executeStatement(ConnectionHandle conn, TransactionHandle tran, String statement, Descriptor[] paramDescriptors, DataValue[] paramValues) {
		return (QueryInfo) call(APIFunction.EXECUTE_STATEMENT, conn, tran, statement, paramDescriptors, paramValues);
	}

	@Override
	public void cancelQuery() {
		// Takes no statement argument, unlike cancel, so the request names no handle.
		call(APIFunction.CANCEL_QUERY);
	}

	@Override
	public boolean hasDbmsTrace() {
		return (Boolean) call(APIFunction.HAS_DBMS_TRACE);
	}

	@Override
	public String getDbmsTrace() {
		return (String) call(APIFunction.GET_DBMS_TRACE);
	}

	@Override
	public Exception getDecodingError() {
		return (Exception) call(APIFunction.GET_DECODING_ERROR);
	}

	@Override
	public void resetDecodingError() {
		call(APIFunction.RESET_DECODING_ERROR);
	}

	@Override
	public void setDecodingReplacement(String replacement) {
		call(APIFunction.SET_DECODING_REPLACEMENT, replacement);
	}

	@Override
	public ContextHandle PMinit() {
		return (ContextHandle) call(APIFunction.PM_INIT);
	}

	@Override
	public void PMload(ContextHandle context, String path) {
		call(APIFunction.PM_LOAD, context, path);
	}

	@Override
	public String PMgetDefault(ContextHandle context, int index) {
		return (String) call(APIFunction.PM_GET_DEFAULT, context, index);
	}

	@Override
	public String PMget(ContextHandle context, String key) {
		return (String) call(APIFunction.PM_GET, context, key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> PMscan(ContextHandle context, String regexp) {
		// The cast is unchecked: the map's key and value types are not verified here, so a wrong
		// element type fails only when an entry is read.
		return (Map<String, String>) call(APIFunction.PM_SCAN, context, regexp);
	}

	@Override
	public String PMexpToRegExp(ContextHandle context, String pmexp) {
		return (String) call(APIFunction.PM_EXP_TO_REG_EXP, context, pmexp);
	}

	@Override
	public void CRsetPMval(ContextHandle context, String key, String value) {
		call(APIFunction.CR_SET_PM_VAL, context, key, value);
	}

	@Override
	public void PMwrite(ContextHandle context, String path) {
		call(APIFunction.PM_WRITE, context, path);
	}

	@Override
	public void PMfree(ContextHandle context) {
		call(APIFunction.PM_FREE, context);
	}

	@Override
	public String getEnv(String name) {
		return (String) call(APIFunction.GET_ENV, name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, String> NMsymbols() {
		// Unchecked in the same way as PMscan.
		return (Map<String, String>) call(APIFunction.NM_SYMBOLS);
	}

	@Override
	public String CMgetCharsetName() {
		return (String) call(APIFunction.CM_GET_CHARSET_NAME);
	}

	@Override
	public String CMgetStdCharsetName() {
		return (String) call(APIFunction.CM_GET_STD_CHARSET_NAME);
	}

	@Override
	public int GCtcpIpPort(String portText, int subport) {
		// Both arguments travel boxed; the port comes back as an Integer that is unboxed.
		return (Integer) call(APIFunction.GC_TCP_IP_PORT, portText, subport);
	}

	@Override
	public FileInfo FSgetFileInfo(String path) {
		return (FileInfo) call(APIFunction.FS_GET_FILE_INFO, path);
	}

	@Override
	public String[] FSlistChildren(String directory) {
		return (String[]) call(APIFunction.FS_LIST_CHILDREN, directory);
	}

	@Override
	public String FSgetUserHome() {
		return (String) call(APIFunction.FS_GET_USER_HOME);
	}

	@Override
	public String[] FSgetLogFiles() {
		return (String[]) call(APIFunction.FS_GET_LOG_FILES);
	}

	@Override
	public String getLogFilesDirectory() {
		return (String) call(APIFunction.GET_LOG_FILES_DIRECTORY);
	}

	@Override
	public String FScreateNamedPipe() {
		return (String) call(APIFunction.FS_CREATE_NAMED_PIPE);
	}

	@Override
	public void FSdestroyNamedPipe(String name) {
		call(APIFunction.FS_DESTROY_NAMED_PIPE, name);
	}

	@Override
	public String[] FSgetUnicodeCollations() {
		return (String[]) call(APIFunction.FS_GET_UNICODE_COLLATIONS);
	}

	@Override
	public String[] FSgetNonUnicodeCollations() {
		return (String[]) call(APIFunction.FS_GET_NON_UNICODE_COLLATIONS);
	}

	@Override
	public UtilityProcessHandle UTstartIngres(StartOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_START_INGRES, options);
	}

	@Override
	public UtilityProcessHandle UTstopIngres(StopOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_STOP_INGRES, options);
	}

	@Override
	public UtilityProcessHandle UTcreateDatabase(String database, CreateDBOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_CREATE_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTcreateDatabase4(String database, CreateDBOptions4 options) {
		return (UtilityProcessHandle) call(APIFunction.UT_CREATE_DATABASE_4, database, options);
	}

	@Override
	public UtilityProcessHandle UTdestroyDatabase(String database, DestroyOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_DESTROY_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTbackupDatabase(String database, BackupOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_BACKUP_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTrestoreDatabase(String database, RestoreOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_RESTORE_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UToptimizeDatabase(String database, OptimizeOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_OPTIMIZE_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTstatdumpDatabase(String database, StatdumpOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_STATDUMP_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTsysmodDatabase(String database, SysmodOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_SYSMOD_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTusermodDatabase(String database, UsermodOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_USERMOD_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTalterDatabase(String database, AlterOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_ALTER_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTextendDatabase(String database, ExtendOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_EXTEND_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTverifyDatabase(String database, VerifyOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VERIFY_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTcopyDatabase(String database, CopyOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_COPY_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTunloadDatabase(String database, UnloadOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_UNLOAD_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTinfoDatabase(String database, InfoOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_INFO_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTvwLoad(String database, VWLoadOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VW_LOAD, database, options);
	}

	@Override
	public UtilityProcessHandle UTvwLoad3(String database, VWLoadOptions3 options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VW_LOAD_3, database, options);
	}

	@Override
	public UtilityProcessHandle UTvwLoad3_5(String database, VWLoadOptions3_5 options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VW_LOAD_3_5, database, options);
	}

	@Override
	public UtilityProcessHandle UTvwinfoDatabase(String database, VWInfoOptions options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VWINFO_DATABASE, database, options);
	}

	@Override
	public UtilityProcessHandle UTvwinfoDatabase3(String database, VWInfoOptions3 options) {
		return (UtilityProcessHandle) call(APIFunction.UT_VWINFO_DATABASE_3, database, options);
	}

	@Override
	public void UTkillProcess(UtilityProcessHandle process) {
		// Sends the handle that one of the UT starters above returned.
		call(APIFunction.UT_KILL_PROCESS, process);
	}

	@Override
	public String UTreadProcessOutput(UtilityProcessHandle process, boolean block) {
		// The block flag is forwarded as is.
		return (String) call(APIFunction.UT_READ_PROCESS_OUTPUT, process, block);
	}

	@Override
	public int UTgetProcessExitStatus(UtilityProcessHandle process) {
		return (Integer) call(APIFunction.UT_GET_PROCESS_EXIT_STATUS, process);
	}

	@Override
	public String getMonitoringData(String request) {
		return (String) call(APIFunction.GET_MONITORING_DATA, request);
	}

	@Override
	public boolean isTransactionLogConfigured(int log, String configDir) {
		// log is boxed for transport and the Boolean reply is unboxed, so a null reply cannot be
		// returned.
		return (Boolean) call(APIFunction.IS_TRANSACTION_LOG_CONFIGURED, log, configDir);
	}
}

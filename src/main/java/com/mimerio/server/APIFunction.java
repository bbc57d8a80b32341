/*
 * Names every function that the management server can run for a client, and ties each one to the
 * IIapi method it stands for. A request carries the function by its ordinal, so both sides must
 * declare the constants in the same order. isFunctionAvailable lets callers check a function
 * before using it. A RemoteIIapi answers from the list its connection holds. Any other IIapi, and
 * null, gets true.
 */
package com.mimerio.server;

import com.mimerio.IIapi;
import com.mimerio.RemoteIIapi;

/**
 * The IIapi functions a management server offers: one constant per remote {@link IIapi} method. A
 * FUNCTION_REQUEST carries the constant's ordinal as the function id.
 */
public enum APIFunction {
	/**
	 * Ordinals start here at 0. If a constant is inserted, removed or moved, the id of every
	 * constant after it changes. A server built with the old order would then run a different
	 * method for the same id.
	 */
	GET_SYS_INFO("getSysInfo"),
	GET_VERSION_INFO("getVersionInfo"),
	GET_VERSION_STRING("getVersionString"),
	GET_API_VERSION_INFO("getAPIVersionInfo"),
	GET_API_VERSION_STRING("getAPIVersionString"),
	GET_API_LEVEL("getAPILevel"),
	GET_SESSION_AUTH("getSessionAuth"),
	UPDATE_AUTHENTICATION("updateAuthentication"),
	IS_CLIENT_FULLY_AUTHORIZED("isClientFullyAuthorized"),
	HAS_AUTHENTICATED_OS_USER("hasAuthenticatedOSUser"),
	SUPPORTS_DBMS_AUTH("supportsDBMSAuth"),
	USING_DBMS_AUTH("usingDBMSAuth"),
	CHECK_PRIVILEGE("checkPrivilege"),
	ID_NAME("IDname"),
	ID_NAME_SERVER("IDnameServer"),
	GET_INSTANCE_HANDLE("getInstanceHandle"),
	CONNECT_DATABASE("connectDatabase"),
	CONNECT_NAME_SERVER("connectNameServer"),
	DISCONNECT("disconnect"),
	ABORT("abort"),
	AUTO_COMMIT_ON("autoCommitOn"),
	AUTO_COMMIT_OFF("autoCommitOff"),
	COMMIT("commit"),
	ROLLBACK("rollback"),
	EXECUTE_QUERY("executeQuery"),
	GET_ROWS("getRows"),
	END_QUERY("endQuery"),
	CANCEL("cancel"),
	CLOSE("close"),
	EXECUTE_STATEMENT("executeStatement"),
	CANCEL_QUERY("cancelQuery"),
	HAS_DBMS_TRACE("hasDbmsTrace"),
	GET_DBMS_TRACE("getDbmsTrace"),
	GET_DECODING_ERROR("getDecodingError"),
	RESET_DECODING_ERROR("resetDecodingError"),
	SET_DECODING_REPLACEMENT("setDecodingReplacement"),
	PM_INIT("PMinit"),
	PM_LOAD("PMload"),
	PM_GET_DEFAULT("PMgetDefault"),
	PM_GET("PMget"),
	PM_SCAN("PMscan"),
	PM_EXP_TO_REG_EXP("PMexpToRegExp"),
	CR_SET_PM_VAL("CRsetPMval"),
	PM_WRITE("PMwrite"),
	PM_FREE("PMfree"),
	GET_ENV("getEnv"),
	NM_SYMBOLS("NMsymbols"),
	CM_GET_CHARSET_NAME("CMgetCharsetName"),
	CM_GET_STD_CHARSET_NAME("CMgetStdCharsetName"),
	GC_TCP_IP_PORT("GCtcpIpPort"),
	FS_GET_FILE_INFO("FSgetFileInfo"),
	FS_LIST_CHILDREN("FSlistChildren"),
	FS_GET_USER_HOME("FSgetUserHome"),
	FS_GET_LOG_FILES("FSgetLogFiles"),
	GET_LOG_FILES_DIRECTORY("getLogFilesDirectory"),
	FS_CREATE_NAMED_PIPE("FScreateNamedPipe"),
	FS_DESTROY_NAMED_PIPE("FSdestroyNamedPipe"),
	FS_GET_UNICODE_COLLATIONS("FSgetUnicodeCollations"),
	FS_GET_NON_UNICODE_COLLATIONS("FSgetNonUnicodeCollations"),
	UT_START_INGRES("UTstartIngres"),
	UT_STOP_INGRES("UTstopIngres"),
	UT_CREATE_DATABASE("UTcreateDatabase"),
	UT_CREATE_DATABASE_4("UTcreateDatabase4"),
	UT_DESTROY_DATABASE("UTdestroyDatabase"),
	UT_BACKUP_DATABASE("UTbackupDatabase"),
	UT_RESTORE_DATABASE("UTrestoreDatabase"),
	UT_OPTIMIZE_DATABASE("UToptimizeDatabase"),
	UT_STATDUMP_DATABASE("UTstatdumpDatabase"),
	UT_SYSMOD_DATABASE("UTsysmodDatabase"),
	UT_USERMOD_DATABASE("UTusermodDatabase"),
	UT_ALTER_DATABASE("UTalterDatabase"),
	UT_EXTEND_DATABASE("UTextendDatabase"),
	UT_VERIFY_DATABASE("UTverifyDatabase"),
	UT_COPY_DATABASE("UTcopyDatabase"),
	UT_UNLOAD_DATABASE("UTunloadDatabase"),
	UT_INFO_DATABASE("UTinfoDatabase"),
	UT_VW_LOAD("UTvwLoad"),
	UT_VW_LOAD_3("UTvwLoad3"),
	UT_VW_LOAD_3_5("UTvwLoad3_5"),
	UT_VWINFO_DATABASE("UTvwinfoDatabase"),
	UT_VWINFO_DATABASE_3("UTvwinfoDatabase3"),
	UT_KILL_PROCESS("UTkillProcess"),
	UT_READ_PROCESS_OUTPUT("UTreadProcessOutput"),
	UT_GET_PROCESS_EXIT_STATUS("UTgetProcessExitStatus"),
	GET_MONITORING_DATA("getMonitoringData"),
	/**
	 * This is the highest ordinal. A function added after it leaves every existing id unchanged.
	 */
	IS_TRANSACTION_LOG_CONFIGURED("isTransactionLogConfigured");

	/**
	 * Must be spelled exactly as the IIapi method, including case, as in "IDname" and "PMinit".
	 * The constant name does not follow that spelling.
	 */
	private final String methodName;

	private APIFunction(String methodName) {
		this.methodName = methodName;
	}

	/**
	 * @return the name of the {@link IIapi} method this function carries.
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * A remote installation offers what its management server named at the start of the session;
	 * any other implementation has every function.
	 */
	public static boolean isFunctionAvailable(IIapi inst, APIFunction function) {
		// The cast runs only after the instanceof test passes, so it cannot fail. A null inst
		// fails instanceof and so returns true. The remote check depends on what the connection
		// holds for this constant.
		return !(inst instanceof RemoteIIapi) || ((RemoteIIapi) inst).getRemoteConnection().isFunctionAvailable(function);
	}
}

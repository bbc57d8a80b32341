package mgmtsvr;

import com.mimerio.AuthenticationType;
import com.mimerio.IIapi;
import com.mimerio.SessionAuth;
import com.mimerio.server.RemoteConnection.Message;
import com.mimerio.server.ServerUtil;
import com.mimerio.util.IngresPort;
import com.mimerio.util.IIErrorCode;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the management server stand-in: one client session. It answers the system, identity
 * and environment functions itself and hands the others to its components, whose public methods
 * carry the names and parameters of the IIapi functions they serve.
 */
public class Session {
	public final Installation installation;
	public final Sql sql;
	public final Config config;
	public final Utilities utilities;
	public final Files files;

	private boolean started = false;
	private long instance;
	private AuthenticationType authType;
	private String user;
	private byte[] dbmsPassword;
	/** Whether the session's operating-system user is authenticated. */
	private boolean osAuthenticated;
	/** The alternate (operating-system) user given, or null. */
	private String altUser;

	Session(Installation installation) {
		this.installation = installation;
		sql = new Sql(this);
		config = new Config(this);
		utilities = new Utilities(this);
		files = new Files(this);
	}

	Object[] components() {
		return new Object[] { this, sql, config, utilities, files };
	}

	boolean isStarted() {
		return started;
	}

	/**
	 * Starts the session from the START_SESSION parameters.
	 *
	 * @throws IIapi.Exception when the user can't be authenticated.
	 */
	void start(Message req) {
		String type = (String) req.get(ServerUtil.SESS_P_AUTHTYPE);
		authenticate(type == null ? AuthenticationType.CURRENT_USER : AuthenticationType.valueOf(type),
			(String) req.get(ServerUtil.SESS_P_UID), (byte[]) req.get(ServerUtil.SESS_P_PWD),
			(byte[]) req.get(ServerUtil.SESS_P_DBMSPWD));
		authenticateAlt((String) req.get(ServerUtil.SESS_P_ALTUID), (byte[]) req.get(ServerUtil.SESS_P_ALTPWD));
		Long inst = (Long) req.get(ServerUtil.SESS_P_INSTID);
		instance = inst == null || inst == 0 ? installation.newInstance() : inst;
		installation.sessions.putIfAbsent(instance, this);
		started = true;
	}

	/**
	 * The current user is taken at its word; another user must be an installation user whose
	 * password (if it has one) matches. An empty DBMS password is none. A session that logs in
	 * with a DBMS password (DBMS authentication) as another user has no authenticated
	 * operating-system user until one is given (updateAuthentication).
	 */
	private void authenticate(AuthenticationType type, String uid, byte[] pwd, byte[] dbmsPwd) {
		if (uid != null && uid.isEmpty()) {
			uid = null;
		}
		if (type == AuthenticationType.ANOTHER_USER || (uid != null && !uid.equals(installation.owner))) {
			if (uid == null || !installation.catalog.checkPassword(uid, pwd == null ? null : new String(pwd, StandardCharsets.UTF_8))) {
				throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0x0000C020, null,
					String.format("User '%1$s' could not be authenticated", uid), null);
			}
		}
		authType = type;
		user = uid == null ? installation.owner : uid;
		dbmsPassword = dbmsPwd == null || dbmsPwd.length == 0 ? null : dbmsPwd;
		osAuthenticated = type != AuthenticationType.ANOTHER_USER || dbmsPassword == null;
		altUser = null;
	}

	void end() {
		sql.closeAll();
		installation.sessions.remove(instance, this);
	}

	/** @return the user this session runs as. */
	public String user() {
		return user;
	}

	/** @return the session of the instance given (for cancelling its query), or null. */
	public Session sessionOf(long instance) {
		return installation.sessions.get(instance);
	}

	// ---- IIapi functions ----

	public IIapi.SysInfo getSysInfo() {
		IIapi.SysInfo info = new IIapi.SysInfo();
		info.IIsystem = installation.dir.getPath();
		info.IIinstallation = installation.id;
		info.osName = System.getProperty("os.name");
		info.osVersion = System.getProperty("os.version");
		try {
			InetAddress local = InetAddress.getLocalHost();
			info.hostName = local.getHostName();
			info.fullyQualifiedHostName = local.getCanonicalHostName();
		} catch (UnknownHostException e) {
			info.hostName = info.fullyQualifiedHostName = "localhost";
		}
		info.version = getVersionInfo();
		return info;
	}

	public IIapi.VersionInfo getVersionInfo() {
		return new IIapi.VersionInfo(getVersionString());
	}

	public String getVersionString() {
		return installation.version();
	}

	public IIapi.VersionInfo getAPIVersionInfo() {
		return new IIapi.VersionInfo(getAPIVersionString());
	}

	public String getAPIVersionString() {
		return "0.7.10";
	}

	public int getAPILevel() {
		return 10;
	}

	public SessionAuth getSessionAuth() {
		return new SessionAuth(authType, user, altUser, null, null, null);
	}

	public void updateAuthentication(AuthenticationType type, String uid, String altUid, byte[] pwd, byte[] dbmsPwd, byte[] altPwd) {
		authenticate(type, uid, pwd, dbmsPwd);
		authenticateAlt(altUid, altPwd);
	}

	/** The alternate (operating-system) user, if given, must be an installation user whose password matches. */
	private void authenticateAlt(String altUid, byte[] altPwd) {
		if (altUid != null && !altUid.isEmpty()) {
			if (!installation.catalog.checkPassword(altUid, altPwd == null ? null : new String(altPwd, StandardCharsets.UTF_8))) {
				throw new IIapi.Exception(IIErrorCode.II_GE_ERROR, 0x0000C020, null,
					String.format("User '%1$s' could not be authenticated", altUid), null);
			}
			osAuthenticated = true;
			altUser = altUid;
		}
	}

	public boolean isClientFullyAuthorized() {
		return true;
	}

	public boolean hasAuthenticatedOSUser() {
		return osAuthenticated;
	}

	public Boolean supportsDBMSAuth() {
		return Boolean.TRUE;
	}

	public Boolean usingDBMSAuth() {
		return dbmsPassword != null;
	}

	/**
	 * The installation owner has every privilege; others those of config.dat
	 * {@code privileges.user.<name>}.
	 */
	public boolean checkPrivilege(String user, IIapi.Privileges privilege) {
		return installation.owner.equals(user) || IIapi.Privileges.getPrivilegesFromCsvString(
			installation.config.get(installation.config.prefix() + "privileges.user." + user)).contains(privilege);
	}

	public String IDname() {
		return user;
	}

	public String IDnameServer() {
		return installation.owner;
	}

	public long getInstanceHandle() {
		return instance;
	}

	public String getEnv(String name) {
		switch (name) {
		case "II_SYSTEM":
			return installation.dir.getPath();
		case "II_CONFIG":
			return installation.filesDir().getPath();
		case "II_INSTALLATION":
			return installation.id;
		default:
			return System.getenv(name);
		}
	}

	public Map<String, String> NMsymbols() {
		Map<String, String> symbols = new LinkedHashMap<String, String>();
		symbols.put("II_INSTALLATION", installation.id);
		symbols.put("II_CHARSET" + installation.id, CMgetCharsetName());
		symbols.put("II_TIMEZONE_NAME", Installation.setting("II_TIMEZONE_NAME", "GMT"));
		return symbols;
	}

	public String CMgetCharsetName() {
		return "UTF8";
	}

	public String CMgetStdCharsetName() {
		return StandardCharsets.UTF_8.name();
	}

	/**
	 * A number is taken as is; an installation code gets the subport as its offset.
	 */
	public int GCtcpIpPort(String portText, int subport) {
		if (portText.chars().allMatch(Character::isDigit)) {
			return Integer.parseInt(portText) + subport;
		}
		return IngresPort.fromPortString(portText.length() == 2 ? portText + subport : portText);
	}

	@Override
	public String toString() {
		return String.format("session %1$d of %2$s", instance, user);
	}
}

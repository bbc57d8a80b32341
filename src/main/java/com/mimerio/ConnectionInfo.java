package com.mimerio;

import com.mimerio.discovery.Discovery;
import com.mimerio.discovery.PathUtilities;
import com.mimerio.exception.ConnectionException;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.Logging;
import com.mimerio.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * How to reach one instance: its name, the credentials to use and what discovery found for it.
 * <p>
 * Equal infos (same instance name, authentication type and user) are the same connection; they
 * serve as map keys.
 */
public class ConnectionInfo {

	/**
	 * The result of {@link ConnectionInfo#findInstance}.
	 */
	public enum Status {
		/** The instance was found; its discovery info is set. */
		OK,
		/** The host has no instances. */
		NO_INSTANCES,
		/** The name has no installation code and the host has several instances. */
		EMPTY_CODE,
		/** The code does not match the host's only instance. */
		NOT_FOUND_SINGLE,
		/** The code matches none of the host's instances. */
		NOT_FOUND_MULTIPLE
	}

	private static final Logging logger = new Logging(ConnectionInfo.class);

	/** The host name that stands for this machine in display names. */
	private static final String LOCAL_ALIAS = "local";

	/** The startup property holding the login token. */
	private static final String TOKEN_KEY = "token";

	/** The local instances found last, see {@link #getLocalInstances}. */
	private static List<Discovery.ExtendedInfo> localInstances = null;

	private InstanceName instanceName;
	private Discovery.ExtendedInfo discoveryInfo;
	/** Whether the instance is on this machine; null until asked. */
	private Boolean local = null;
	private boolean single = false;

	private AuthenticationType authenticationType = AuthenticationType.CURRENT_USER;
	private String userName;
	private String altUserName;
	private byte[] password;
	private byte[] altPassword;
	private byte[] dbmsPassword;
	private boolean savePassword;
	private boolean saveAltPassword;
	private boolean saveDBMSPassword;
	private boolean encryptSession;
	/** Set by {@link #setSessionAuth}; cleared when a credential changes. */
	private SessionAuth sessionAuth;

	/**
	 * The default instance of this machine: the one under II_SYSTEM, else the first found.
	 */
	public ConnectionInfo() {
		setInstanceName(new InstanceName(NetworkUtil.getLocalHostName(), -1));
		try {
			File iiSystem = PathUtilities.getIISystem();
			for (Discovery.ExtendedInfo di : Discovery.getInstances()) {
				if (discoveryInfo.info.IIsystem == null
					|| (iiSystem != null && di.info.IIsystem != null && iiSystem.equals(new File(di.info.IIsystem)))) {
					setInstanceName(new InstanceName(instanceName.getServerName(), -1));
					setFound(di);
				}
			}
		} catch (ConnectionException ce) {
			logger.except("Finding the default instance", ce);
		}
	}

	/**
	 * @param instanceName	"host", "host/II", "host:port/II", "II" ...; the host "local" is this
	 *						machine.
	 */
	public ConnectionInfo(String instanceName) {
		InstanceName name = new InstanceName(instanceName);
		if (name.getServerName().equalsIgnoreCase(LOCAL_ALIAS)) {
			name.setServerName(NetworkUtil.getLocalHostName());
		}
		setInstanceName(name);
	}

	public ConnectionInfo(String host, String instId) {
		setInstanceName(new InstanceName(host, instId));
	}

	public ConnectionInfo(Discovery.ExtendedInfo di) {
		instanceName = di.instanceName;
		discoveryInfo = di;
	}

	/**
	 * Sets the name, with discovery info that only holds the name until the instance is found.
	 */
	private void setInstanceName(InstanceName name) {
		instanceName = name;
		local = null;
		IIapi.SysInfo info = new IIapi.SysInfo();
		info.IIinstallation = name.getInstallationCode();
		info.hostName = name.getServerName();
		discoveryInfo = new Discovery.ExtendedInfo(name, info, name.getServerPort());
	}

	/**
	 * Takes what discovery found; a name without a code gets the instance's code.
	 */
	private void setFound(Discovery.ExtendedInfo di) {
		discoveryInfo = di;
		if (instanceName.getInstallationCode() == null) {
			instanceName = new InstanceName(instanceName.getServerName(), instanceName.getServerPort(),
				di.info.IIinstallation);
		}
	}

	/**
	 * Reads the text of {@link #toSerializableForm()}; fields left out keep their defaults, so
	 * "name,user" is accepted.
	 */
	public static ConnectionInfo fromSerializableForm(String form) {
		StringBuilder buf = new StringBuilder(form);
		ConnectionInfo ci = new ConnectionInfo(CharUtil.getFromCSV(buf));
		ci.userName = CharUtil.getNullForEmpty(CharUtil.getFromCSV(buf));
		ci.altUserName = CharUtil.getNullForEmpty(CharUtil.getFromCSV(buf));
		String authType = CharUtil.getFromCSV(buf);
		if (!CharUtil.isNullOrEmpty(authType)) {
			ci.authenticationType = AuthenticationType.valueOf(authType);
		}
		ci.savePassword = Boolean.parseBoolean(CharUtil.getFromCSV(buf));
		ci.saveAltPassword = Boolean.parseBoolean(CharUtil.getFromCSV(buf));
		ci.saveDBMSPassword = Boolean.parseBoolean(CharUtil.getFromCSV(buf));
		ci.encryptSession = Boolean.parseBoolean(CharUtil.getFromCSV(buf));
		ci.password = decode(CharUtil.getFromCSV(buf));
		ci.altPassword = decode(CharUtil.getFromCSV(buf));
		ci.dbmsPassword = decode(CharUtil.getFromCSV(buf));
		return ci;
	}

	/**
	 * @return One line of comma-separated fields: instance name, user, alternate user,
	 *         authentication type, the three save flags, the encrypt flag, then the password,
	 *         alternate and DBMS passwords (Base64), each only when its save flag is set.
	 */
	public String toSerializableForm() {
		StringBuilder buf = new StringBuilder();
		CharUtil.appendToCSV(instanceName.toString(), buf);
		CharUtil.appendToCSV(CharUtil.getEmptyForNull(userName), buf);
		CharUtil.appendToCSV(CharUtil.getEmptyForNull(altUserName), buf);
		CharUtil.appendToCSV(authenticationType == null ? "" : authenticationType.name(), buf);
		CharUtil.appendToCSV(String.valueOf(savePassword), buf);
		CharUtil.appendToCSV(String.valueOf(saveAltPassword), buf);
		CharUtil.appendToCSV(String.valueOf(saveDBMSPassword), buf);
		CharUtil.appendToCSV(String.valueOf(encryptSession), buf);
		CharUtil.appendToCSV(encode(savePassword ? password : null), buf);
		CharUtil.appendToCSV(encode(saveAltPassword ? altPassword : null), buf);
		CharUtil.quoteForCSV(encode(saveDBMSPassword ? dbmsPassword : null), buf);
		return buf.toString();
	}

	private static String encode(byte[] bytes) {
		return bytes == null ? "" : Base64.getEncoder().encodeToString(bytes);
	}

	private static byte[] decode(String text) {
		return CharUtil.isNullOrEmpty(text) ? null : Base64.getDecoder().decode(text);
	}

	/**
	 * @param refresh	false keeps discovery info found before when it matches the name.
	 * @return Whether the host has the named instance; when OK, the discovery info is set.
	 * @throws ConnectionException when the host is unknown.
	 */
	public Status findInstance(boolean refresh) throws ConnectionException {
		String code = instanceName.getInstallationCode();
		if (!refresh && discoveryInfo.info.IIsystem != null
			&& (code == null || code.equalsIgnoreCase(discoveryInfo.info.IIinstallation))) {
			return Status.OK;
		}
		List<Discovery.ExtendedInfo> found = (isLocalMachine(false) && instanceName.getServerPort() <= 0)
			? Discovery.getInstances()
			: Discovery.getInstances(instanceName.getServerName(), instanceName.getServerPort());
		if (found.isEmpty()) {
			return Status.NO_INSTANCES;
		}
		if (code == null) {
			if (found.size() > 1) {
				return Status.EMPTY_CODE;
			}
			setFound(found.get(0));
			return Status.OK;
		}
		for (Discovery.ExtendedInfo di : found) {
			if (code.equalsIgnoreCase(di.info.IIinstallation)) {
				setFound(di);
				return Status.OK;
			}
		}
		return found.size() == 1 ? Status.NOT_FOUND_SINGLE : Status.NOT_FOUND_MULTIPLE;
	}

	/**
	 * Runs discovery again.
	 *
	 * @return Whether the discovery info changed (so a failed connect is worth retrying).
	 */
	public boolean update() {
		Discovery.ExtendedInfo old = discoveryInfo;
		try {
			findInstance(true);
		} catch (ConnectionException ce) {
			logger.except("Updating the discovery info", ce);
		}
		return discoveryInfo.remoteCmdPort != old.remoteCmdPort || !Objects.equals(discoveryInfo.info, old.info);
	}

	/**
	 * @param refresh	true runs discovery again; false may return the instances found before.
	 * @return The instances on this machine; empty when none answer.
	 */
	public static synchronized List<Discovery.ExtendedInfo> getLocalInstances(boolean refresh) {
		if (refresh || localInstances == null) {
			try {
				localInstances = Discovery.getInstances();
			} catch (ConnectionException ce) {
				logger.except("Finding the local instances", ce);
				localInstances = new ArrayList<Discovery.ExtendedInfo>();
			}
		}
		return new ArrayList<Discovery.ExtendedInfo>(localInstances);
	}

	public InstanceName getInstanceName() {
		return instanceName;
	}

	public Discovery.ExtendedInfo getDiscoveryInfo() {
		return discoveryInfo;
	}

	public void setDiscoveryInfo(Discovery.ExtendedInfo di) {
		discoveryInfo = di;
	}

	/**
	 * @return The name as shown: this machine appears as "local" ("local" alone when it is the
	 *         single local instance).
	 */
	public String getDisplayName() {
		return instanceName.getDisplayName(isLocalMachine(false), single);
	}

	/**
	 * Marks the instance as the single local one, shown as "local".
	 */
	public void setSingle(boolean single) {
		this.single = single;
	}

	/**
	 * @param tryNetwork	Whether the host name may be looked up.
	 */
	public boolean isLocalMachine(boolean tryNetwork) {
		return instanceName.isLocalMachine(tryNetwork);
	}

	/**
	 * @return Whether the instance is on this machine (looked up once).
	 */
	public boolean getLocal() {
		if (local == null) {
			local = isLocalMachine(true);
		}
		return local;
	}

	public ServerType getServerType() {
		return getLocal() ? ServerType.LOCAL : ServerType.REMOTE;
	}

	/**
	 * @return Whether this program may load the instance directly (see IIapiFactory): it is local,
	 *         this is the desktop program and a local installation is allowed.
	 */
	public boolean isDirectConnect() {
		return getLocal() && Environment.isDesktopApp() && PathUtilities.getOurIISystem() != null;
	}

	/**
	 * @return Whether both name the same instance (by their discovery info).
	 */
	public boolean isSameInstance(ConnectionInfo other) {
		return other != null && discoveryInfo.equals(other.discoveryInfo);
	}

	/**
	 * @return The login token this program was started with, or null.
	 */
	public String getLoginToken() {
		Map<String, String> props = Environment.getStartupProperties();
		return props == null ? null : props.get(TOKEN_KEY);
	}

	/**
	 * @return The credentials set, else those of this info.
	 */
	public SessionAuth getSessionAuth() {
		return sessionAuth != null ? sessionAuth
			: new SessionAuth(authenticationType, userName, altUserName, password, dbmsPassword, altPassword);
	}

	/**
	 * Takes the credentials (type, user names and passwords) of the auth.
	 */
	public void setSessionAuth(SessionAuth auth) {
		if (auth != null) {
			authenticationType = auth.getAuthType();
			userName = auth.getUID();
			altUserName = auth.getAltUID();
			password = auth.getPWD();
			dbmsPassword = auth.getDBMSPWD();
			altPassword = auth.getAltPWD();
		}
		sessionAuth = auth;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
		sessionAuth = null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		sessionAuth = null;
	}

	public String getAltUserName() {
		return altUserName;
	}

	public void setAltUserName(String altUserName) {
		this.altUserName = altUserName;
		sessionAuth = null;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
		sessionAuth = null;
	}

	public byte[] getAltPassword() {
		return altPassword;
	}

	public void setAltPassword(byte[] altPassword) {
		this.altPassword = altPassword;
		sessionAuth = null;
	}

	public byte[] getDBMSPassword() {
		return dbmsPassword;
	}

	public void setDBMSPassword(byte[] dbmsPassword) {
		this.dbmsPassword = dbmsPassword;
		sessionAuth = null;
	}

	public boolean getSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean getSaveAltPassword() {
		return saveAltPassword;
	}

	public void setSaveAltPassword(boolean saveAltPassword) {
		this.saveAltPassword = saveAltPassword;
	}

	public boolean getSaveDBMSPassword() {
		return saveDBMSPassword;
	}

	public void setSaveDBMSPassword(boolean saveDBMSPassword) {
		this.saveDBMSPassword = saveDBMSPassword;
	}

	public boolean getEncryptSession() {
		return encryptSession;
	}

	public void setEncryptSession(boolean encryptSession) {
		this.encryptSession = encryptSession;
	}

	/**
	 * The user that identifies the connection: the user name for ANOTHER_USER, else none (the
	 * current user).
	 */
	private String user() {
		return authenticationType == AuthenticationType.ANOTHER_USER ? userName : null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConnectionInfo)) {
			return false;
		}
		ConnectionInfo other = (ConnectionInfo) obj;
		return instanceName.equals(other.instanceName) && authenticationType == other.authenticationType
			&& Objects.equals(user(), other.user());
	}

	@Override
	public int hashCode() {
		return Objects.hash(instanceName, authenticationType, user());
	}

	@Override
	public String toString() {
		return instanceName.toString();
	}
}

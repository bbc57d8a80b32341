package com.mimerio;

import java.io.Serializable;

/**
 * The credentials a session with an installation starts with; they mirror the start-session
 * parameters of the management server (see the {@code SESS_P_*} ids in ServerUtil).
 */
public final class SessionAuth implements Serializable {
	/**
	 * Fixed so serialized instances stay readable; changing it breaks deserialization of
	 * previously written forms.
	 */
	private static final long serialVersionUID = -5823542474504030796L;

	private final AuthenticationType authType;
	private final String uid;
	private final String altUid;
	private final byte[] pwd;
	private final byte[] dbmsPwd;
	private final byte[] altPwd;

	/**
	 * Construct a new instance; the arguments are in the order of
	 * {@link IIapi#updateAuthentication}. Any of them may be null.
	 */
	public SessionAuth(AuthenticationType authType, String uid, String altUid, byte[] pwd, byte[] dbmsPwd, byte[] altPwd) {
		this.authType = authType;
		this.uid = uid;
		this.altUid = altUid;
		this.pwd = pwd;
		this.dbmsPwd = dbmsPwd;
		this.altPwd = altPwd;
	}

	/**
	 * The credentials of a login token. A token marks a login of the operating system user
	 * running this program; its text is not read.
	 * 
	 * @param loginToken	the token, or null.
	 * @return that user's authentication, without passwords, or null for a null token.
	 */
	public static SessionAuth getAuthFromToken(String loginToken) {
		if (loginToken == null) {
			return null;
		}
		return new SessionAuth(AuthenticationType.CURRENT_USER, System.getProperty("user.name"), null, null, null, null);
	}

	public AuthenticationType getAuthType() {
		return authType;
	}

	/** @return the user name (SESS_P_UID). */
	public String getUID() {
		return uid;
	}

	/** @return the privileged (alternate) user name (SESS_P_ALTUID). */
	public String getAltUID() {
		return altUid;
	}

	/** @return the user's password (SESS_P_PWD). */
	public byte[] getPWD() {
		return pwd;
	}

	/** @return the DBMS password (SESS_P_DBMSPWD). */
	public byte[] getDBMSPWD() {
		return dbmsPwd;
	}

	/** @return the alternate user's password (SESS_P_ALTPWD). */
	public byte[] getAltPWD() {
		return altPwd;
	}
}

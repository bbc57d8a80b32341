/*
 * Holds the management server's wire-protocol constants (command signatures, message identifiers,
 * parameter and value-type codes, protocol levels) and helpers for talking to its local command
 * port. sendAndCheckServerCommand does one exchange: it connects locally, writes a signature and
 * treats the reply "Server OK" as success. pingServerPort and signalMasterShutdown wrap that
 * exchange and turn failures into false. getActualListenPort and setActualListenPort share a
 * cached Properties loaded from the settings file under II_CONFIG. A stored port that is missing,
 * non-positive or does not answer a ping is cleared, which deletes the file and drops the cache.
 */
package com.mimerio.server;

import com.mimerio.IIapi;
import com.mimerio.util.Logging;
import com.mimerio.util.NetworkUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

public class ServerUtil 
{
	public static final byte[]	SIGNATURE	= new byte[] { (byte)0xB0, 0x33, (byte)0xFA, 0x6A };
	public static final byte[]	GZIP_FIX_SIGNATURE 		= new byte[] { 0x00, 0x00, (byte)0xB0, 0x33 };
	public static final byte[]	COMMAND_SIGNATURE		= new byte[] { 0x52, (byte)0x98, 0x5E, 0x09 };
	/**
	 * Subtracting 0x100 brings the last value into signed byte range (0xCD - 0x100 = -51), so the
	 * initializer compiles without the (byte) cast used on the other entries.
	 */
	public static final byte[]	PING_SIGNATURE			= new byte[] { 0x20, (byte)0xD1, 0x01, 0xCD-0x100 };
	public static final byte[]	MASTER_SHUTDOWN_SIGNATURE = new byte[] { (byte)0xDE, (byte)0x98, (byte)0xB4, 0xA1-0x100 };
	public static final String	SERVER_OK = "Server OK";
	public static final String	SERVER_STOPPING = "Stopping";
	public static final String	SERVER_SETTINGS_FILE	= "iimgmtsvr.dat";
	/**
	 * Used for the client connect timeout and the read timeout alike, so an unresponsive server
	 * makes a ping fail instead of blocking.
	 */
	public static final String	CONFIG_PORT_KEY			= "mgmt_server.tcp_ip.port|mgmtsvr.tcp_ip.port";
	public static final String	ACTUAL_PORT_KEY			= "mgmt_server.actual.port";
	public static final String	ENV_PORT_KEY			= "II_MGMTSVR_CMD_PORT";
	public static final int		PING_SOCKET_TIMEOUT		= 2000;
	public static final int SHUTDOWN_KILL		= 1;

	// iimgmtsvr request/response message identifiers
	public static final int	CLOSE_REQUEST			= 0;
	public static final int	NEGOTIATE_REQUEST		= 1;
	public static final int	NEGOTIATE_RESPONSE		= 2;
	public static final int	START_SESSION			= 3;
	public static final int	START_RESPONSE			= 4;
	public static final int	END_SESSION				= 5;
	public static final int	END_RESPONSE			= 6;
	public static final int	FUNCTION_REQUEST		= 7;
	public static final int	FUNCTION_RESPONSE		= 8;
	public static final int	REMOTE_FILE_REQUEST		= 9;
	public static final int	REMOTE_FILE_RESPONSE	= 10;
	public static final int	FILE_UPLOAD_REQUEST		= 11;
	public static final int	FILE_UPLOAD_RESPONSE	= 12;
	public static final int ENCRYPTION_REQUEST		= 13;
	public static final int ENCRYPTION_RESPONSE		= 14;

	/**
	 * Indexed directly by the message identifier constants, so entry n must name the constant
	 * whose value is n; a new identifier needs its name appended here in the same position.
	 */
	private static final String[]	identifiers = {
		"CLOSE_REQUEST",
		"NEGOTIATE_REQUEST",
		"NEGOTIATE_RESPONSE",
		"START_SESSION",
		"START_RESPONSE",
		"END_SESSION",
		"END_RESPONSE",
		"FUNCTION_REQUEST",
		"FUNCTION_RESPONSE",
		"REMOTE_FILE_REQUEST",
		"REMOTE_FILE_RESPONSE",
		"FILE_UPLOAD_REQUEST",
		"FILE_UPLOAD_RESPONSE",
		"ENCRYPTION_REQUEST",
		"ENCRYPTION_RESPONSE",
	};

	/**
	 * NEG_P_, ENC_P_ and SESS_P_ codes reuse the same small values (0x0001 appears in all three
	 * groups), so a code only has meaning together with the message it appears in.
	 */
	public static final short	PARAM_EOP	                    = 0x0000;
	public static final short   NEG_P_LEVEL                     = 0x0001;
	public static final short   NEG_P_PUBKEY                    = 0x0002;
	public static final short   NEG_P_LEVEL_MINOR               = 0x0003;
	public static final short   NEG_P_ENCRYPT                   = 0x0004;
	public static final short   NEG_P_KEY_SIZE                  = 0x0005;
	public static final short   ENC_P_ENCRYPT_KEY               = 0x0001;
	public static final short   SESS_P_UID                      = 0x0001;
	public static final short   SESS_P_PWD                      = 0x0002;
	public static final short   SESS_P_LCL                      = 0x0003;
	public static final short   SESS_P_DBMSPWD                  = 0x0004;
	public static final short   SESS_P_ALTUID                   = 0x0005;
	public static final short   SESS_P_ALTPWD                   = 0x0006;
	public static final short   SESS_P_AUTHTYPE                 = 0x0007;
	public static final short   SESS_P_INSTID                   = 0x0008;
	public static final short   SESS_P_LOGIN_INSTID             = 0x0009;
	public static final short   SESS_P_LOGIN_TOKEN              = 0x000A;

	/**
	 * The fixed-width type codes equal their width in bytes (1, 2, 4, 8), while the variable or
	 * non-numeric types below use the separate 0x01xx range.
	 */
	public static final short	VAL_TYP_NONE		= 0x0000;
	public static final short	VAL_TYP_BYTE		= 0x0001;
	public static final short	VAL_TYP_SHORT		= 0x0002;
	public static final short	VAL_TYP_INT			= 0x0004;
	public static final short	VAL_TYP_LONG		= 0x0008;

	public static final short	VAL_TYP_BOOL		= 0x0101;
	public static final short	VAL_TYP_BYTES		= 0x0102;
	public static final short	VAL_TYP_UTF			= 0x0103;

	// supported protocol levels.
	public static final int PROTOCOL_LEVEL_01	= 1;
	public static final int PROTOCOL_LEVEL_02	= 2;
	public static final int PROTOCOL_LEVEL_03	= 3;
	public static final int PROTOCOL_LEVEL_04	= 4;
	public static final int PROTOCOL_LEVEL_05	= 5;
	public static final int PROTOCOL_LEVEL_06	= 6;
	public static final int PROTOCOL_LEVEL_07	= 7;
	public static final int PROTOCOL_LEVEL_08	= 8;
	public static final int PROTOCOL_LEVEL_09	= 9;
	public static final int PROTOCOL_MINOR_LEVEL= 100 + 1;

	public static final int BUFFER_SIZE = 32768;

	/**
	 * Shared cache between getActualListenPort and setActualListenPort; null means the settings
	 * file has not been read yet or was invalidated, and volatile makes a reset by one thread
	 * visible to others.
	 */
	private static volatile Properties actualPortProperties = null;

	private static Logging logger = new Logging(ServerUtil.class);

	/**
	 * Build a string with the numeric message identifier and its symbolic value for logging purposes.
	 * @param	id		Message identifier
	 * @return	Readable string with message identifier information.
	 */
	public static String getRequestResponseIdentifier(int id)
	{
		// Ids outside 0..14 keep this label, e.g. 20 gives "UNKNOWN [20]" while 7 gives
		// "FUNCTION_REQUEST [7]".
		String	ident = "UNKNOWN";

		if (id >= 0  &&
			id < identifiers.length)
			ident = ServerUtil.identifiers[id];

		return String.format("%1$s [%2$d]", ident, id);
	}

	public static boolean sendAndCheckServerCommand(int port, byte[] signature) throws IOException {
		boolean res = false;
		try (Socket socket = NetworkUtil.localConnect(port, PING_SOCKET_TIMEOUT, PING_SOCKET_TIMEOUT)) {
			try (DataInputStream input = new DataInputStream(socket.getInputStream())) {
				try (DataOutputStream out = new DataOutputStream(socket.getOutputStream())) {
					out.write(signature);
					out.flush();
					// readUTF expects a 2-byte length prefix followed by modified UTF-8, so the
					// server must reply in DataOutputStream.writeUTF format; a closed connection
					// raises EOFException here.
					String	response = input.readUTF();
					res = response.equals(SERVER_OK);
				}
			}
		}
		return res;
	}

	public static boolean pingServerPort(int port) {
		logger.debug("pingServerPort (%1$d)", port);
		try {
			// Any connection, timeout or read failure is treated as "not running", so callers see
			// only true or false.
			return sendAndCheckServerCommand(port, PING_SIGNATURE);
		} catch(SocketTimeoutException ste) {
		} catch(IOException ioe) {
		}
		return false;
	}

	public static boolean signalMasterShutdown(int port) {
		logger.debug("signalMasterShutdown (%1$d)", port);
		try {
			return sendAndCheckServerCommand(port, MASTER_SHUTDOWN_SIGNATURE);
		} catch(SocketTimeoutException ste) {
			// Only timeouts are logged; other I/O errors, such as a refused connection, return
			// false silently.
			logger.except("signalMasterShutdown", ste);
		} catch(IOException ioe) {
		}
		return false;
	}

	public static int getActualListenPort(IIapi inst) {
		if(actualPortProperties == null) {
			Properties props = new Properties();
			try {
				// A missing, unreadable or non-file settings path leaves props empty, so the
				// lookup below falls back to "-1".
				File f = new File(inst.getEnv("II_CONFIG"), SERVER_SETTINGS_FILE);
				if((f.exists()) && (f.isFile()) && (f.canRead())) {
					try(FileReader r = new FileReader(f)) {
						props.load(r);
					}
				}
			} catch(IOException ioe) {
				logger.except("getActualListenPort", ioe);
			}
			// Cached even when loading failed, so the file is read at most once until
			// setActualListenPort resets the cache.
			actualPortProperties = props;
		}
		int port = Integer.parseInt(actualPortProperties.getProperty(ACTUAL_PORT_KEY, "-1"));
		// Short-circuit order matters: a non-positive port is rejected without a network attempt,
		// and only a stored positive port costs a ping.
		if(port <= 0 || !pingServerPort(port)) {
			port = -1;
			// Clearing through setActualListenPort deletes the stale file and nulls the cache, so
			// the next call re-reads from disk.
			setActualListenPort(inst, port);
		}
		return port;
	}

	public static void setActualListenPort(IIapi inst, int port) {
		logger.debug("setActualListenPort to %1$d", port);
		File f = new File(inst.getEnv("II_CONFIG"), SERVER_SETTINGS_FILE);
		// Zero or negative means "no listener": the file is removed rather than storing an invalid
		// port.
		if(port <= 0) {
			if(f.exists()) {
				f.delete();
			}
			actualPortProperties = null;
		} else {
			// Opening the writer truncates the file before the properties are set, so a failure
			// while storing can leave it empty.
			try(FileWriter w = new FileWriter(f)) {
				if(actualPortProperties == null) {
					actualPortProperties = new Properties();
				}
				actualPortProperties.setProperty(ACTUAL_PORT_KEY, Integer.toString(port));
				// Stores every cached property, not just the port, so keys loaded earlier from the
				// file are written back.
				actualPortProperties.store(w, "iimgmtsvr actual listen port value");
			} catch(IOException ioe) {
				logger.except("setActualListenPort", ioe);
			}
		}
	}
}

/*
 * main turns each name=value argument into a system property, builds the Installation, binds a
 * loopback socket, records its port and then accepts connections, each served on a daemon thread
 * of its own. A connection opens with four signature bytes: ping and master-shutdown get an OK
 * reply, and master-shutdown then closes the socket and the installation; the session signature
 * starts a request loop, and any other signature drops the connection. In that loop, negotiation
 * may replace both streams with encrypted ones, and a function request goes by reflection to the
 * first session component with a public method of that name and argument count. An upload is read
 * through a stream bounded to its size and drained afterwards, so the next message starts in the
 * right place.
 */
package mgmtsvr;

import com.mimerio.IIapi;
import com.mimerio.object.WellKnownLogFile;
import com.mimerio.server.APIFunction;
import com.mimerio.server.RemoteConnection;
import com.mimerio.server.RemoteConnection.Message;
import com.mimerio.server.RemoteSecurity;
import com.mimerio.server.ServerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.StringJoiner;

/**
 * Stand-in for an installation's management server (iimgmtsvr) with its DBMS, name server and
 * utilities, which are host programs and not rebuilt here. It answers the project's own protocol
 * (com.mimerio.server.RemoteConnection, ServerUtil) on loopback and does the work itself: SQL on
 * H2, name-server commands, the config.dat configuration, files, logs and utilities under its data
 * directory.
 * <p>
 * Settings, each an argument {@code name=value}, a system property or an environment variable:
 * II_MGMTSVR_CMD_PORT (0 or unset: a free port), II_SYSTEM (the data directory, made if missing),
 * II_INSTALLATION (the installation code, default II) and II_INSTALL_TYPE (INGRES, VECTORWISE,
 * X100 or VECTOR_HADOOP; default INGRES). The port it listens on is written to
 * {@code <II_SYSTEM>/ingres/files/iimgmtsvr.dat}, where discovery reads it.
 */
public class ManagementServer {
	private final Installation installation;
	private final ServerSocket serverSocket;

	public static void main(String[] args) throws IOException {
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				System.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		String port = Installation.setting(ServerUtil.ENV_PORT_KEY, "0");
		String dir = Installation.setting("II_SYSTEM", new File(System.getProperty("user.home"), "iistandin").getPath());
		ManagementServer server = new ManagementServer(new File(dir), Integer.parseInt(port),
			Installation.setting("II_INSTALLATION", "II"), Installation.setting("II_INSTALL_TYPE", "INGRES"));
		System.out.format("Management server stand-in for installation %1$s listening on port %2$d, II_SYSTEM=%3$s%n",
			server.installation.id, server.getPort(), dir);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		server.run();
	}

	/**
	 * Sets up the installation under {@code dir} and binds the loopback port (0: a free one).
	 */
	public ManagementServer(File dir, int port, String id, String installType) throws IOException {
		installation = new Installation(dir, id, IIapi.InstallType.valueOf(installType));
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		installation.writeSettings(getPort());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public Installation getInstallation() {
		return installation;
	}

	/**
	 * Starts serving on a daemon thread (for tests).
	 */
	public ManagementServer start() {
		Thread t = new Thread(this::run, "mgmtsvr");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void run() {
		installation.log(logFile(), "Management server stand-in started, listening on port %1$d", getPort());
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket), "mgmtsvr-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed by shutdown
		}
	}

	public synchronized void shutdown() {
		if (serverSocket.isClosed()) {
			return;
		}
		installation.log(logFile(), "Management server stand-in stopped");
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		installation.close();
	}

	/** @return the management server's own log, in the installation's log directory. */
	private File logFile() {
		return new File(installation.filesDir(), WellKnownLogFile.MANAGEMENT_SERVER.getFileName());
	}

	/**
	 * One client connection: a ping, a shutdown signal, or a session.
	 */
	private void serve(Socket socket) {
		Session session = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			byte[] signature = new byte[4];
			in.readFully(signature);
			if (Arrays.equals(signature, ServerUtil.PING_SIGNATURE)
				|| Arrays.equals(signature, ServerUtil.MASTER_SHUTDOWN_SIGNATURE)) {
				out.writeUTF(ServerUtil.SERVER_OK);
				out.flush();
				if (Arrays.equals(signature, ServerUtil.MASTER_SHUTDOWN_SIGNATURE)) {
					shutdown();
				}
				return;
			}
			if (!Arrays.equals(signature, ServerUtil.SIGNATURE)) {
				return;
			}
			session = new Session(installation);
			while (true) {
				Message req = Message.read(in);
				Message resp;
				switch (req.id) {
				case ServerUtil.NEGOTIATE_REQUEST:
					resp = new Message(ServerUtil.NEGOTIATE_RESPONSE).put(ServerUtil.NEG_P_LEVEL,
						Math.min((Integer) req.get(ServerUtil.NEG_P_LEVEL), ServerUtil.PROTOCOL_LEVEL_09));
					if (Boolean.TRUE.equals(req.get(ServerUtil.NEG_P_ENCRYPT))) {
						KeyPair keys = RemoteSecurity.newKeyPair();
						resp.put(ServerUtil.NEG_P_ENCRYPT, true).put(ServerUtil.NEG_P_PUBKEY, keys.getPublic().getEncoded())
							.put(ServerUtil.NEG_P_KEY_SIZE, 128).write(out);
						Message enc = Message.read(in);
						RemoteSecurity.SessionKey key = RemoteSecurity.unwrap(keys.getPrivate(),
							(byte[]) enc.get(ServerUtil.ENC_P_ENCRYPT_KEY));
						new Message(ServerUtil.ENCRYPTION_RESPONSE).write(out);
						in = new DataInputStream(new BufferedInputStream(key.decrypt(s.getInputStream(), true)));
						out = new DataOutputStream(new BufferedOutputStream(key.encrypt(s.getOutputStream(), false)));
						continue;
					}
					resp.put(ServerUtil.NEG_P_ENCRYPT, false);
					break;
				case ServerUtil.START_SESSION:
					resp = new Message(ServerUtil.START_RESPONSE);
					try {
						session.start(req);
						StringJoiner names = new StringJoiner(",");
						for (APIFunction f : APIFunction.values()) {
							names.add(f.name());
						}
						resp.put(RemoteConnection.START_P_FUNCTIONS, names.toString());
					} catch (IIapi.Exception e) {
						resp.put(RemoteConnection.FUNC_P_ERROR, RemoteConnection.serialize(e));
					}
					break;
				case ServerUtil.FUNCTION_REQUEST:
					resp = call(session, req);
					break;
				case ServerUtil.REMOTE_FILE_REQUEST:
					long[] size = new long[1];
					byte[] data = session.files.readFile((String) req.get(RemoteConnection.FILE_P_NAME),
						(Long) req.get(RemoteConnection.FILE_P_OFFSET), (Integer) req.get(RemoteConnection.FILE_P_LENGTH), size);
					resp = new Message(ServerUtil.REMOTE_FILE_RESPONSE).put(RemoteConnection.FILE_P_DATA, data)
						.put(RemoteConnection.FILE_P_SIZE, size[0]);
					break;
				case ServerUtil.FILE_UPLOAD_REQUEST:
					resp = new Message(ServerUtil.FILE_UPLOAD_RESPONSE);
					Bounded upload = new Bounded(in, (Long) req.get(RemoteConnection.FILE_P_SIZE));
					try {
						session.files.upload((String) req.get(RemoteConnection.FILE_P_NAME), upload);
					} catch (IIapi.Exception e) {
						resp.put(RemoteConnection.FUNC_P_ERROR, RemoteConnection.serialize(e));
					}
					upload.transferTo(OutputStream.nullOutputStream());
					break;
				case ServerUtil.END_SESSION:
				case ServerUtil.CLOSE_REQUEST:
					return;
				default:
					throw new IOException("Unexpected " + ServerUtil.getRequestResponseIdentifier(req.id));
				}
				resp.write(out);
			}
		} catch (EOFException e) {
			// the client went away
		} catch (IOException e) {
			installation.log("Session ended: %1$s", e);
		} finally {
			if (session != null) {
				session.end();
			}
		}
	}

	/**
	 * Runs one FUNCTION_REQUEST on the session's components; only GET_SYS_INFO comes before the
	 * session starts (discovery).
	 */
	private Message call(Session session, Message req) throws IOException {
		APIFunction function = APIFunction.values()[(Integer) req.get(RemoteConnection.FUNC_P_ID)];
		Object[] args = (Object[]) RemoteConnection.deserialize((byte[]) req.get(RemoteConnection.FUNC_P_ARGS));
		Message resp = new Message(ServerUtil.FUNCTION_RESPONSE).put(RemoteConnection.FUNC_P_ID, function.ordinal());
		try {
			if (!session.isStarted() && function != APIFunction.GET_SYS_INFO) {
				throw new IIapi.Exception(0, 0, null, "No session has been started", null);
			}
			Object result = null;
			boolean found = false;
			for (Object component : session.components()) {
				for (Method m : component.getClass().getMethods()) {
					if (m.getName().equals(function.getMethodName()) && m.getParameterCount() == args.length) {
						result = m.invoke(component, args);
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
			if (!found) {
				throw new IIapi.Exception(0, 0, null, "Function not supported: " + function, null);
			}
			resp.put(RemoteConnection.FUNC_P_ARGS, RemoteConnection.serialize(args))
				.put(RemoteConnection.FUNC_P_RESULT, RemoteConnection.serialize(result));
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			IIapi.Exception error = cause instanceof IIapi.Exception ? (IIapi.Exception) cause
				: new IIapi.Exception(0, 0, function.name(), String.valueOf(cause), null);
			if (!(cause instanceof IIapi.Exception)) {
				installation.log("%1$s failed: %2$s", function, cause);
			}
			resp.put(RemoteConnection.FUNC_P_ERROR, RemoteConnection.serialize(error));
		} catch (IIapi.Exception e) {
			resp.put(RemoteConnection.FUNC_P_ERROR, RemoteConnection.serialize(e));
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
		return resp;
	}

	/**
	 * The next {@code size} bytes of the stream, without closing it.
	 */
	private static class Bounded extends InputStream {
		private final InputStream in;
		private long left;

		Bounded(InputStream in, long size) {
			this.in = in;
			this.left = size;
		}

		@Override
		public int read() throws IOException {
			if (left <= 0) {
				return -1;
			}
			left--;
			return in.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (left <= 0) {
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, left));
			if (n > 0) {
				left -= n;
			}
			return n;
		}
	}
}

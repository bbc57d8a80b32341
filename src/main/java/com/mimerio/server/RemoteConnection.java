package com.mimerio.server;

import com.mimerio.HandleBase;
import com.mimerio.IIapi;
import com.mimerio.SessionAuth;
import com.mimerio.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One socket connection to an installation's management server.
 * <p>
 * After the {@link ServerUtil#SIGNATURE} each message is an int message id followed by its
 * parameters, each a short parameter id, a short value type ({@link ServerUtil} VAL_TYP_*) and the
 * value, ended by {@link ServerUtil#PARAM_EOP}. Arguments, results and errors of a function travel
 * Java-serialized inside a BYTES value.
 */
public class RemoteConnection {
	/** FUNCTION_REQUEST/RESPONSE: INT, the {@link APIFunction} ordinal. */
	public static final short FUNC_P_ID = 0x0001;
	/** FUNCTION_REQUEST/RESPONSE: BYTES, the serialized Object[] of arguments (sent back bound). */
	public static final short FUNC_P_ARGS = 0x0002;
	/** FUNCTION_RESPONSE: BYTES, the serialized result. */
	public static final short FUNC_P_RESULT = 0x0003;
	/** Any response: BYTES, the serialized IIapi.Exception that ended the request (an id no group uses). */
	public static final short FUNC_P_ERROR = 0x7FFF;
	/** START_RESPONSE: UTF, the comma-separated names of the functions the server offers. */
	public static final short START_P_FUNCTIONS = 0x0001;
	/** REMOTE_FILE and FILE_UPLOAD: UTF, the file or named pipe on the host. */
	public static final short FILE_P_NAME = 0x0001;
	/** REMOTE_FILE_REQUEST: LONG, where to read; negative counts back from the end. */
	public static final short FILE_P_OFFSET = 0x0002;
	/** REMOTE_FILE_REQUEST: INT, how many bytes to read. */
	public static final short FILE_P_LENGTH = 0x0003;
	/** REMOTE_FILE_RESPONSE: BYTES, the bytes read. */
	public static final short FILE_P_DATA = 0x0004;
	/** REMOTE_FILE_RESPONSE: LONG, the size of the file (-1 when it does not exist); FILE_UPLOAD_REQUEST: the bytes that follow. */
	public static final short FILE_P_SIZE = 0x0005;

	private static final int CONNECT_TIMEOUT = 10000;
	/** The classes that arguments, results and errors are made of; any other is refused. */
	private static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter("com.mimerio.**;java.**;!*");

	private static Logging logger = new Logging(RemoteConnection.class);

	/**
	 * One protocol message: its id and its parameters in order.
	 */
	public static class Message {
		public final int id;
		public final Map<Short, Object> params = new LinkedHashMap<Short, Object>();

		public Message(int id) {
			this.id = id;
		}

		public Message put(short param, Object value) {
			params.put(param, value);
			return this;
		}

		public Object get(short param) {
			return params.get(param);
		}

		public void write(DataOutputStream out) throws IOException {
			out.writeInt(id);
			for (Map.Entry<Short, Object> e : params.entrySet()) {
				Object v = e.getValue();
				out.writeShort(e.getKey());
				if (v == null) {
					out.writeShort(ServerUtil.VAL_TYP_NONE);
				} else if (v instanceof Byte) {
					out.writeShort(ServerUtil.VAL_TYP_BYTE);
					out.writeByte((Byte) v);
				} else if (v instanceof Short) {
					out.writeShort(ServerUtil.VAL_TYP_SHORT);
					out.writeShort((Short) v);
				} else if (v instanceof Integer) {
					out.writeShort(ServerUtil.VAL_TYP_INT);
					out.writeInt((Integer) v);
				} else if (v instanceof Long) {
					out.writeShort(ServerUtil.VAL_TYP_LONG);
					out.writeLong((Long) v);
				} else if (v instanceof Boolean) {
					out.writeShort(ServerUtil.VAL_TYP_BOOL);
					out.writeBoolean((Boolean) v);
				} else {
					byte[] b = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
					out.writeShort(v instanceof byte[] ? ServerUtil.VAL_TYP_BYTES : ServerUtil.VAL_TYP_UTF);
					out.writeInt(b.length);
					out.write(b);
				}
			}
			out.writeShort(ServerUtil.PARAM_EOP);
			out.flush();
		}

		public static Message read(DataInputStream in) throws IOException {
			Message m = new Message(in.readInt());
			short param;
			while ((param = in.readShort()) != ServerUtil.PARAM_EOP) {
				short type = in.readShort();
				switch (type) {
				case ServerUtil.VAL_TYP_NONE:	m.put(param, null); break;
				case ServerUtil.VAL_TYP_BYTE:	m.put(param, in.readByte()); break;
				case ServerUtil.VAL_TYP_SHORT:	m.put(param, in.readShort()); break;
				case ServerUtil.VAL_TYP_INT:	m.put(param, in.readInt()); break;
				case ServerUtil.VAL_TYP_LONG:	m.put(param, in.readLong()); break;
				case ServerUtil.VAL_TYP_BOOL:	m.put(param, in.readBoolean()); break;
				case ServerUtil.VAL_TYP_BYTES:
				case ServerUtil.VAL_TYP_UTF:
					byte[] b = new byte[in.readInt()];
					in.readFully(b);
					m.put(param, type == ServerUtil.VAL_TYP_UTF ? new String(b, StandardCharsets.UTF_8) : b);
					break;
				default:
					throw new IOException(String.format("Unknown value type 0x%1$04x in %2$s", type,
						ServerUtil.getRequestResponseIdentifier(m.id)));
				}
			}
			return m;
		}
	}

	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException {
		if (data == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			in.setObjectInputFilter(CLASS_FILTER);
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	private final Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private final String successfulHostNameAddress;
	private int protocolLevel;
	private boolean encrypted = false;
	private EnumSet<APIFunction> functions = EnumSet.noneOf(APIFunction.class);

	/**
	 * Connects to the management server, sends the signature and negotiates the protocol level
	 * (and encryption when asked for and supported).
	 */
	public RemoteConnection(String host, int port, boolean encrypt) throws IOException {
		Socket s = null;
		IOException last = null;
		for (InetAddress address : InetAddress.getAllByName(host)) {
			try {
				s = new Socket();
				s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
				break;
			} catch (IOException e) {
				last = e;
				s.close();
				s = null;
			}
		}
		if (s == null) {
			throw last;
		}
		socket = s;
		successfulHostNameAddress = host;
		try {
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.write(ServerUtil.SIGNATURE);
		Message resp = request(new Message(ServerUtil.NEGOTIATE_REQUEST)
			.put(ServerUtil.NEG_P_LEVEL, ServerUtil.PROTOCOL_LEVEL_09)
			.put(ServerUtil.NEG_P_LEVEL_MINOR, ServerUtil.PROTOCOL_MINOR_LEVEL)
			.put(ServerUtil.NEG_P_ENCRYPT, encrypt && isEncryptionSupported()), ServerUtil.NEGOTIATE_RESPONSE);
		protocolLevel = (Integer) resp.get(ServerUtil.NEG_P_LEVEL);
		if (Boolean.TRUE.equals(resp.get(ServerUtil.NEG_P_ENCRYPT))) {
			RemoteSecurity.SessionKey key = RemoteSecurity.newSessionKey((Integer) resp.get(ServerUtil.NEG_P_KEY_SIZE));
			request(new Message(ServerUtil.ENCRYPTION_REQUEST)
				.put(ServerUtil.ENC_P_ENCRYPT_KEY, key.wrap((byte[]) resp.get(ServerUtil.NEG_P_PUBKEY))),
				ServerUtil.ENCRYPTION_RESPONSE);
			in = new DataInputStream(new BufferedInputStream(key.decrypt(socket.getInputStream(), false)));
			out = new DataOutputStream(new BufferedOutputStream(key.encrypt(socket.getOutputStream(), true)));
			encrypted = true;
		}
		logger.debug("Connected to %1$s:%2$d at protocol level %3$d%4$s", host, port, protocolLevel,
			encrypted ? " (encrypted)" : "");
		} catch (IOException | RuntimeException e) {
			closeSocket();
			throw e;
		}
	}

	/**
	 * Starts a session with the given credentials, attached to an existing server-side instance
	 * when {@code instance} is not 0.
	 *
	 * @throws IIapi.Exception when the server refuses the credentials.
	 */
	public synchronized void startSession(SessionAuth auth, long instance) throws IOException {
		Message req = new Message(ServerUtil.START_SESSION).put(ServerUtil.SESS_P_INSTID, instance);
		if (auth != null) {
			req.put(ServerUtil.SESS_P_AUTHTYPE, auth.getAuthType() == null ? null : auth.getAuthType().name())
				.put(ServerUtil.SESS_P_UID, auth.getUID()).put(ServerUtil.SESS_P_PWD, auth.getPWD())
				.put(ServerUtil.SESS_P_DBMSPWD, auth.getDBMSPWD()).put(ServerUtil.SESS_P_ALTUID, auth.getAltUID())
				.put(ServerUtil.SESS_P_ALTPWD, auth.getAltPWD());
		}
		Message resp = request(req, ServerUtil.START_RESPONSE);
		String names = (String) resp.get(START_P_FUNCTIONS);
		for (String name : names.split(",")) {
			functions.add(APIFunction.valueOf(name));
		}
	}

	/**
	 * Calls one function on the server. Handles and arrays among the arguments come back bound
	 * or filled, as a local call would leave them.
	 *
	 * @throws IIapi.Exception for an error the installation reports.
	 * @throws IOException when the connection fails.
	 */
	public synchronized Object callFunction(APIFunction function, Object... args) throws IOException {
		Message resp = request(new Message(ServerUtil.FUNCTION_REQUEST).put(FUNC_P_ID, function.ordinal())
			.put(FUNC_P_ARGS, serialize(args)), ServerUtil.FUNCTION_RESPONSE);
		Object[] bound = (Object[]) deserialize((byte[]) resp.get(FUNC_P_ARGS));
		for (int i = 0; bound != null && i < args.length; i++) {
			if (args[i] instanceof HandleBase && bound[i] != null) {
				((HandleBase) args[i]).update((HandleBase) bound[i]);
			} else if (args[i] instanceof Object[] && bound[i] != null) {
				System.arraycopy(bound[i], 0, args[i], 0, ((Object[]) args[i]).length);
			}
		}
		return deserialize((byte[]) resp.get(FUNC_P_RESULT));
	}

	/**
	 * Reads part of a file on the host.
	 *
	 * @param offset	where to start; negative counts back from the end of the file.
	 * @param size		receives the size of the whole file in its first element.
	 * @return the bytes read; empty at the end of the file.
	 */
	public synchronized byte[] readRemoteFile(String path, long offset, int length, long[] size) throws IOException {
		Message resp = request(new Message(ServerUtil.REMOTE_FILE_REQUEST).put(FILE_P_NAME, path)
			.put(FILE_P_OFFSET, offset).put(FILE_P_LENGTH, length), ServerUtil.REMOTE_FILE_RESPONSE);
		size[0] = (Long) resp.get(FILE_P_SIZE);
		return (byte[]) resp.get(FILE_P_DATA);
	}

	/**
	 * Sends a local file to a file or named pipe on the host.
	 */
	public void clientFileUpload(String localFile, String remotePipe) throws IOException {
		synchronized (this) {
			try (InputStream file = new FileInputStream(localFile)) {
				long size = new java.io.File(localFile).length();
				new Message(ServerUtil.FILE_UPLOAD_REQUEST).put(FILE_P_NAME, remotePipe).put(FILE_P_SIZE, size).write(out);
				byte[] buffer = new byte[ServerUtil.BUFFER_SIZE];
				int n;
				while (size > 0 && (n = file.read(buffer, 0, (int) Math.min(buffer.length, size))) > 0) {
					out.write(buffer, 0, n);
					size -= n;
				}
				if (size > 0) {
					throw new EOFException(localFile);
				}
				out.flush();
				receive(ServerUtil.FILE_UPLOAD_RESPONSE);
			}
		}
	}

	/**
	 * Ends the session and the connection.
	 */
	public synchronized void close() {
		try {
			new Message(ServerUtil.CLOSE_REQUEST).write(out);
		} catch (IOException e) {
			// the server has gone already
		}
		closeSocket();
	}

	/**
	 * Closes the socket at once (from any thread), which ends any transfer under way.
	 */
	public void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			logger.except("closeSocket", e);
		}
	}

	private Message request(Message req, int responseId) throws IOException {
		req.write(out);
		return receive(responseId);
	}

	private Message receive(int responseId) throws IOException {
		Message resp = Message.read(in);
		Object error = resp.get(FUNC_P_ERROR);
		if (error != null) {
			throw (IIapi.Exception) deserialize((byte[]) error);
		}
		if (resp.id != responseId) {
			throw new IOException(String.format("Expected %1$s but received %2$s",
				ServerUtil.getRequestResponseIdentifier(responseId), ServerUtil.getRequestResponseIdentifier(resp.id)));
		}
		return resp;
	}

	public boolean isFunctionAvailable(APIFunction function) {
		return functions.contains(function);
	}

	public int getProtocolLevel() {
		return protocolLevel;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public String getSuccessfulHostNameAddress() {
		return successfulHostNameAddress;
	}

	public static boolean isEncryptionSupported() {
		return RemoteSecurity.isInitialized();
	}
}

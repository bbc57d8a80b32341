/*
 * Checks the wire framing of RemoteConnection messages and how a client session behaves when its
 * server vanishes. The first test writes two messages to one byte stream and reads them back. The
 * second test runs a minimal server thread that answers the client's handshake and then closes.
 */
package com.mimerio.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.InstanceName;
import com.mimerio.RemoteIIapi;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.server.RemoteConnection.Message;

class RemoteConnectionTest {

	@Test
	void framesEveryValueTypeUpToTheEndOfParameters() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each put appears to return the message itself, so one chain covers every value type,
		// including a multi-byte string and a null value.
		new Message(ServerUtil.FUNCTION_REQUEST).put((short) 1, (byte) 7).put((short) 2, (short) -2).put((short) 3, 42)
			.put((short) 4, 1L << 40).put((short) 5, true).put((short) 6, new byte[] { 1, 2, 3 })
			.put((short) 7, "h\u00e9llo").put((short) 8, null).write(out);
		// A second message after the first shows that read stops exactly where the first message's
		// parameters end.
		new Message(ServerUtil.CLOSE_REQUEST).write(out);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Message m = Message.read(in);
		assertEquals(ServerUtil.FUNCTION_REQUEST, m.id);
		assertEquals((byte) 7, m.get((short) 1));
		assertEquals((short) -2, m.get((short) 2));
		assertEquals(42, m.get((short) 3));
		assertEquals(1L << 40, m.get((short) 4));
		assertEquals(true, m.get((short) 5));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) m.get((short) 6));
		assertEquals("h\u00e9llo", m.get((short) 7));
		assertNull(m.get((short) 8));
		// The count is 8, so the null value is framed as its own parameter rather than dropped.
		assertEquals(8, m.params.size());
		assertEquals(ServerUtil.CLOSE_REQUEST, Message.read(in).id);
	}

	/**
	 * A server that starts the session and then goes away: the next call finds no server to
	 * reconnect to.
	 */
	@Test
	void aLostServerRaisesServerDisconnectException() throws Exception {
		// Port 0 lets the system choose a free loopback port, which the client reads back through
		// getLocalPort.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					// The first four bytes the client sends come before its first framed message
					// and are read and discarded here.
					in.readFully(new byte[4]);
					Message.read(in);
					// The server answers the messages in the client's order: negotiate, then
					// start, then a third request.
					new Message(ServerUtil.NEGOTIATE_RESPONSE).put(ServerUtil.NEG_P_LEVEL, ServerUtil.PROTOCOL_LEVEL_09).write(out);
					Message.read(in);
					new Message(ServerUtil.START_RESPONSE).put(RemoteConnection.START_P_FUNCTIONS, "GET_SYS_INFO").write(out);
					Message.read(in);
					new Message(ServerUtil.FUNCTION_RESPONSE).put(RemoteConnection.FUNC_P_RESULT, RemoteConnection.serialize(1L))
						.write(out);
					// Closing the listening socket before the accepted one means a reconnect
					// attempt finds nothing listening.
					server.close();
				} catch (Exception e) {
					// the test fails on its own
				}
			});
			t.start();
			ConnectionInfo ci = new ConnectionInfo(new Discovery.ExtendedInfo(new InstanceName("localhost", "II"),
				new IIapi.SysInfo(), server.getLocalPort()));
			RemoteIIapi api = new RemoteIIapi(ci, 0);
			api.connectToRemoteServer();
			// Joining the thread ensures the server is fully gone before the call is made.
			t.join();
			assertThrows(ServerDisconnectException.class, api::getSysInfo);
		}
	}
}

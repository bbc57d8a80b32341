package com.mimerio.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network helpers: loopback connections, the local host's name, and address syntax checks.
 */
public final class NetworkUtil
{
	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
	private static final Pattern IPV6_GROUP = Pattern.compile("[0-9a-fA-F]{1,4}");

	private NetworkUtil()
	{
	}

	/**
	 * Connects to the port on the loopback address.
	 *
	 * @param connectTimeoutMs Limit for making the connection.
	 * @param soTimeoutMs Read timeout of the socket.
	 */
	public static Socket localConnect(int port, int connectTimeoutMs, int soTimeoutMs) throws IOException
	{
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(soTimeoutMs);
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), connectTimeoutMs);
			return socket;
		} catch (IOException ex) {
			socket.close();
			throw ex;
		}
	}

	/**
	 * @return This machine's host name, or "localhost" if it cannot be found.
	 */
	public static String getLocalHostName()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
			return "localhost";
		}
	}

	/**
	 * @param tryNetwork When the name is not "localhost", "local" (the display name of the local
	 *                   instance), a loopback address or this host's name
	 *                   (full or first part), also resolve it and check whether an address belongs
	 *                   to this machine.
	 * @return Whether the name refers to this machine.
	 */
	public static boolean isLocalMachine(String serverName, boolean tryNetwork)
	{
		String name = serverName.trim();
		String local = getLocalHostName();
		int dot = local.indexOf('.');
		if (name.equalsIgnoreCase("localhost") || name.equalsIgnoreCase("local") || name.equals("127.0.0.1")
				|| name.equals("::1") || name.equalsIgnoreCase(local)
				|| (dot > 0 && name.equalsIgnoreCase(local.substring(0, dot)))) {
			return true;
		}
		if (tryNetwork) {
			try {
				for (InetAddress address : InetAddress.getAllByName(name)) {
					if (address.isLoopbackAddress() || address.isAnyLocalAddress()
							|| NetworkInterface.getByInetAddress(address) != null) {
						return true;
					}
				}
			} catch (IOException ex) {
				// An unknown name is not this machine.
			}
		}
		return false;
	}

	/**
	 * @return The fully qualified name when it is given and has a domain part, else the host name.
	 */
	public static String getBestHostName(String hostName, String fullyQualifiedHostName)
	{
		if (fullyQualifiedHostName != null && fullyQualifiedHostName.indexOf('.') > 0) {
			return fullyQualifiedHostName;
		}
		return hostName;
	}

	/**
	 * @return Whether the text is a dotted IPv4 address, e.g. "192.0.2.1" (no lookup is made).
	 */
	public static boolean isIPv4Address(String text)
	{
		Matcher m = IPV4.matcher(text);
		if (!m.matches()) {
			return false;
		}
		for (int i = 1; i <= 4; i++) {
			if (Integer.parseInt(m.group(i)) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return Whether the text is an IPv6 address: eight hex groups, or fewer with one "::", the last
	 *         two groups possibly written as an IPv4 address (no lookup is made).
	 */
	public static boolean isIPv6Address(String text)
	{
		int gap = text.indexOf("::");
		if (gap < 0) {
			return countGroups(text, true) == 8;
		}
		if (text.indexOf("::", gap + 1) >= 0) {
			return false;
		}
		int head = countGroups(text.substring(0, gap), false);
		int tail = countGroups(text.substring(gap + 2), true);
		return head >= 0 && tail >= 0 && head + tail <= 7;
	}

	/**
	 * @return The number of 16-bit groups in the colon-separated text (0 for empty text), or -1 if
	 *         it is not valid.
	 */
	private static int countGroups(String text, boolean ipv4Last)
	{
		if (text.isEmpty()) {
			return 0;
		}
		String[] groups = text.split(":", -1);
		int count = 0;
		for (int i = 0; i < groups.length; i++) {
			if (ipv4Last && i == groups.length - 1 && groups[i].indexOf('.') >= 0) {
				if (!isIPv4Address(groups[i])) {
					return -1;
				}
				count += 2;
			} else if (IPV6_GROUP.matcher(groups[i]).matches()) {
				count++;
			} else {
				return -1;
			}
		}
		return count;
	}
}

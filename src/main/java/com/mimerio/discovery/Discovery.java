package com.mimerio.discovery;

import com.mimerio.IIapi;
import com.mimerio.InstanceName;
import com.mimerio.exception.ConnectionException;
import com.mimerio.server.APIFunction;
import com.mimerio.server.RemoteConnection;
import com.mimerio.server.ServerUtil;
import com.mimerio.util.IngresPort;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.NetworkUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Finds the installations on a host by asking their management servers. Each management server
 * listens on one TCP port; the candidate ports are the II_MGMTSVR_CMD_PORT setting and, on this
 * machine, the port recorded in the local installation's settings file.
 */
public final class Discovery {

	private static final Logging logger = new Logging(Discovery.class);

	/** The host asked for the installations on this machine. */
	private static final String LOCAL_HOST = "localhost";

	private Discovery() {
	}

	/**
	 * What discovery knows of one installation.
	 */
	public static class Info {
		/** The installation's system information, as its management server reports it. */
		public IIapi.SysInfo info;
		/** The management server's port, -1 when unknown. */
		public int remoteCmdPort = -1;
	}

	/**
	 * An installation together with its name ("host/II").
	 */
	public static class ExtendedInfo extends Info {
		/** The host and installation code. */
		public InstanceName instanceName;

		/**
		 * An installation known already, or not yet found (info then holds only the code and
		 * host name).
		 */
		public ExtendedInfo(InstanceName instanceName, IIapi.SysInfo info, int remoteCmdPort) {
			this.instanceName = instanceName;
			this.info = info;
			this.remoteCmdPort = remoteCmdPort;
		}

		/**
		 * Finds the named installation on its host (at the name's port alone when it carries
		 * one); without a code, the host must have a single installation.
		 *
		 * @throws ConnectionException when the host is unknown or no installation matches.
		 */
		public ExtendedInfo(InstanceName name) throws ConnectionException {
			List<ExtendedInfo> found = getInstances(name.getServerName(), name.getServerPort());
			String code = name.getInstallationCode();
			for (ExtendedInfo di : found) {
				if (code == null ? found.size() == 1 : code.equalsIgnoreCase(di.info.IIinstallation)) {
					instanceName = di.instanceName;
					info = di.info;
					remoteCmdPort = di.remoteCmdPort;
					return;
				}
			}
			throw new ConnectionException(Intl.formatString("#discovery.instanceNotFound", name.toString(),
				name.getServerName()), name.getServerName());
		}

		/**
		 * @return "host/II".
		 */
		public String toShortName() {
			String code = instanceName.getInstallationCode();
			return code == null ? instanceName.getServerName() : instanceName.getServerName() + "/" + code;
		}

		/**
		 * @return "host:port/II" (without the port when unknown), which InstanceName parses back.
		 */
		public String toSerializableForm() {
			String code = instanceName.getInstallationCode();
			return code == null ? new InstanceName(instanceName.getServerName(), remoteCmdPort).toString()
				: new InstanceName(instanceName.getServerName(), remoteCmdPort, code).toString();
		}

		/**
		 * The same installation code on the same host; all names of this machine are one host.
		 */
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ExtendedInfo)) {
				return false;
			}
			InstanceName other = ((ExtendedInfo) obj).instanceName;
			String code = instanceName.getInstallationCode();
			return (code == null ? other.getInstallationCode() == null : code.equalsIgnoreCase(other.getInstallationCode()))
				&& (instanceName.getServerName().equalsIgnoreCase(other.getServerName())
					|| (instanceName.isLocalMachine(false) && other.isLocalMachine(false)));
		}

		@Override
		public int hashCode() {
			String code = instanceName.getInstallationCode();
			return code == null ? 0 : code.toUpperCase().hashCode();
		}

		@Override
		public String toString() {
			return toShortName();
		}
	}

	/**
	 * @return The installations on this machine.
	 * @throws ConnectionException never in practice (this machine is always known).
	 */
	public static List<ExtendedInfo> getInstances() throws ConnectionException {
		return getInstances(LOCAL_HOST, -1);
	}

	/**
	 * @return The installations on the host.
	 * @throws ConnectionException when the host is unknown (the cause is the UnknownHostException).
	 */
	public static List<ExtendedInfo> getInstances(String host) throws ConnectionException {
		return getInstances(host, -1);
	}

	/**
	 * @param port	When above 0, only this port is asked.
	 * @return The installations whose management servers answer on the host.
	 * @throws ConnectionException when the host is unknown (the cause is the UnknownHostException).
	 */
	public static List<ExtendedInfo> getInstances(String host, int port) throws ConnectionException {
		try {
			InetAddress.getAllByName(host);
		} catch (UnknownHostException uhe) {
			ConnectionException ce = new ConnectionException(Intl.formatString("#discovery.unknownHost", host), host);
			ce.initCause(uhe);
			throw ce;
		}
		Set<Integer> ports = new LinkedHashSet<Integer>();
		if (port > 0) {
			ports.add(port);
		} else {
			ports.addAll(candidatePorts(NetworkUtil.isLocalMachine(host, true)));
		}
		List<ExtendedInfo> found = new ArrayList<ExtendedInfo>();
		for (int p : ports) {
			try {
				RemoteConnection conn = new RemoteConnection(host, p, false);
				try {
					IIapi.SysInfo sysInfo = (IIapi.SysInfo) conn.callFunction(APIFunction.GET_SYS_INFO);
					ExtendedInfo di = new ExtendedInfo(new InstanceName(host, sysInfo.IIinstallation), sysInfo, p);
					if (!found.contains(di)) {
						found.add(di);
					}
				} finally {
					conn.close();
				}
			} catch (IOException | RuntimeException ex) {
				logger.debug("No management server on %1$s:%2$d: %3$s", host, p, ex);
			}
		}
		return found;
	}

	/**
	 * The management server ports to try: the II_MGMTSVR_CMD_PORT setting (system property, else
	 * environment) and, when local, the port in {@code <II_SYSTEM>/ingres/files/iimgmtsvr.dat}
	 * (its actual port, else its configured port).
	 */
	static Set<Integer> candidatePorts(boolean local) {
		Set<Integer> ports = new LinkedHashSet<Integer>();
		addPort(ports, System.getProperty(ServerUtil.ENV_PORT_KEY, System.getenv(ServerUtil.ENV_PORT_KEY)));
		File iiSystem = PathUtilities.getIISystem();
		if (local && iiSystem != null) {
			File file = new File(new File(iiSystem, "ingres/files"), ServerUtil.SERVER_SETTINGS_FILE);
			if (file.isFile()) {
				Properties props = new Properties();
				try (Reader reader = new FileReader(file)) {
					props.load(reader);
				} catch (IOException ioe) {
					logger.debug("Cannot read %1$s: %2$s", file, ioe);
				}
				String value = props.getProperty(ServerUtil.ACTUAL_PORT_KEY);
				for (String key : ServerUtil.CONFIG_PORT_KEY.split("\\|")) {
					value = (value == null) ? props.getProperty(key) : value;
				}
				addPort(ports, value);
			}
		}
		return ports;
	}

	/**
	 * Adds a port given as a number or in ID form ("II7"); other values are skipped.
	 */
	private static void addPort(Set<Integer> ports, String value) {
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		try {
			String text = value.trim();
			int port = text.matches("\\d+") ? Integer.parseInt(text) : IngresPort.fromPortString(text);
			if (port > 0) {
				ports.add(port);
			}
		} catch (IllegalArgumentException iae) {
			logger.debug("Not a port: \"%1$s\"", value);
		}
	}

	/**
	 * Refreshes the discovery information from a live connection to the installation.
	 */
	public static void updateDiscoveryInfo(IIapi inst, ExtendedInfo di) {
		if (inst == null || di == null) {
			return;
		}
		IIapi.SysInfo sysInfo = inst.getSysInfo();
		if (sysInfo == null) {
			return;
		}
		di.info = sysInfo;
		if (sysInfo.IIinstallation != null && InstanceName.isValidInstallationCode(sysInfo.IIinstallation)) {
			di.instanceName = new InstanceName(di.instanceName.getServerName(), di.instanceName.getServerPort(),
				sysInfo.IIinstallation);
		}
	}
}

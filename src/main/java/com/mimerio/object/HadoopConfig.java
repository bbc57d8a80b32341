package com.mimerio.object;

import com.mimerio.IIapi;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the Hadoop configuration information.
 */
public class HadoopConfig extends ConfigObject {
	public static final String X100_HDFS_PREFIX = "x100.hdfs.";
	/**
	 * Key pattern given to the base class so every entry with the x100.hdfs. prefix is loaded.
	 */
	private static final String X100_HDFS_ALL = "x100.hdfs.%";
	private static final String MASTERNODE = "masternode";
	private static final String NAMENODE = "namenode";
	private static final String PORT = "port";
	private static final String NUM_NODES = "numnodes";
	private static final String HADOOP_CONF_DIR = "hadoop_conf_dir";
	private static final String HADOOP_HOME = "hadoop_home";
	private static final String DATA_NODES = "datanodes";

	private IIapi.VersionInfo version;

	public HadoopConfig(InstanceObject instObj) {
		super(instObj, X100_HDFS_ALL);

		version = instObj.getSysInfo().version;
	}

	/**
	 * Populate the config entries with the current Hadoop configuration.
	 *
	 * @param refresh passed on to the base class
	 */
	@Override
	public void getData(boolean refresh) {
		super.getData(refresh);
	}

	/**
	 * Get the configuration value for a specific key in the HDFS configuration information.
	 *
	 * @param instObj InstanceObject
	 * @param key String for the key we want to retrieve the value for
	 * @return Object that is returned for the key being looked up
	 */
	public static Object getValue(InstanceObject instObj, String key) {
		// Only fully prefixed keys are accepted. For example, "x100.hdfs.port" becomes "port"
		// below.
		if (!key.startsWith(X100_HDFS_PREFIX))
			throw new IllegalArgumentException(
					Intl.formatString("object#vwinfo.keyNotFound", key));
		key = key.substring(X100_HDFS_PREFIX.length());

		// Every call builds and loads a new config.
		HadoopConfig config = new HadoopConfig(instObj);
		config.getData(false);

		if (key.equals(MASTERNODE))
			return config.getMasterNodeName();
		if (key.equals(NAMENODE))
			return config.getNameNodeName();
		if (key.equals(PORT))
			return config.getPort();
		if (key.equals(NUM_NODES))
			return config.getNumberNodes();
		if (key.equals(HADOOP_CONF_DIR))
			return config.getHadoopConfDir();
		if (key.equals(HADOOP_HOME))
			return config.getHadoopHomeDir();
		// Data nodes come back as a single string built from the array. Any other suffix returns
		// null.
		if (key.equals(DATA_NODES)) {
			String[] list = config.getDataNodeNames();
			return CharUtil.makeSimpleStringList(list);
		}
		// Give up
		return null;
	}

	/**
	 * @return the namenode property.
	 */
	public String getNameNodeName() {
		return configEntries.get(NAMENODE);
	}

	/**
	 * @return the masternode property.
	 */
	public String getMasterNodeName() {
		String name = configEntries.get(MASTERNODE);
		// Returns "" rather than null, so getDataNodeNames can compare lines against it.
		return name == null ? "" : name;
	}

	/**
	 * @return the port property.
	 */
	public Integer getPort() {
		return getIntValue(PORT);
	}

	/**
	 * @return the number or nodes property.
	 */
	public Integer getNumberNodes() {
		return getIntValue(NUM_NODES);
	}

	/**
	 * @return the Hadoop Configuration Directory property.
	 */
	public String getHadoopConfDir() {
		// From 4.2.0 on, the value comes from the instance environment variable HADOOP_CONF_DIR
		// instead of the config entry.
		if (version.compareVersion(4, 2, 0) >= 0)
			return instObj.getInst().getEnv(HADOOP_CONF_DIR.toUpperCase());
		return configEntries.get(HADOOP_CONF_DIR);
	}

	/**
	 * @return the hadoop home property.
	 */
	public String getHadoopHomeDir() {
		// From 4.2.0 on, the value comes from the environment variable HADOOP_HOME.
		if (version.compareVersion(4, 2, 0) >= 0)
			return instObj.getInst().getEnv(HADOOP_HOME.toUpperCase());
		return configEntries.get(HADOOP_HOME);
	}

	/**
	 * @return the data node names property.
	 */
	public String[] getDataNodeNames() {
		// From 4.2.0 on, nodes are read from the slaves file under IIsystem, one trimmed name per
		// line. The master node's line is skipped, ignoring case.
		if (version.compareVersion(4, 2, 0) >= 0) {
			List<String> list = new ArrayList<String>();

			String masterNode = getMasterNodeName();
			String fileName = instObj.getSysInfo().IIsystem + "/ingres/files/hdfs/slaves";
			try {
				try (
						RemoteFileReader rfReader = new RemoteFileReader(instObj, fileName);
						BufferedReader reader = new BufferedReader(rfReader)
					) {
					String line;
					while ((line = reader.readLine()) != null) {
						String name = line.trim();
						if (!name.equalsIgnoreCase(masterNode))
							list.add(name);
					}
				}
			} catch (IOException ioe) {
				// A read failure is logged, and the names read before it are still returned.
				Logging.Warn("Error reading the \"%1$s\" file: %2$s", fileName,
						ExceptionUtil.toString(ioe));
			}

			return list.toArray(new String[] {});
		}
		return CharUtil.getListFromString(configEntries.get(DATA_NODES));
	}

	/**
	 * @return the URL to access the DFS health information.
	 */
	public String getDFSHealthURL() {
		return String.format("http://%1$s:50070", configEntries.get(NAMENODE));
	}
}

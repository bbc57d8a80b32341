package com.mimerio.object;

import com.mimerio.AlterOptions;
import com.mimerio.ApiFeatureSet;
import com.mimerio.BackupOptions;
import com.mimerio.ConfigContext;
import com.mimerio.ConnectionHandle;
import com.mimerio.ConnectionInfo;
import com.mimerio.CopyOptions;
import com.mimerio.CreateDBOptions;
import com.mimerio.CreateDBOptions4;
import com.mimerio.DestroyOptions;
import com.mimerio.ExtendOptions;
import com.mimerio.FileInfo;
import com.mimerio.IIapi;
import com.mimerio.IIapiFactory;
import com.mimerio.InfoOptions;
import com.mimerio.IngresServer;
import com.mimerio.OptimizeOptions;
import com.mimerio.RemoteIIapi;
import com.mimerio.RestoreOptions;
import com.mimerio.ServerClass;
import com.mimerio.SessionAuth;
import com.mimerio.StartOptions;
import com.mimerio.StatdumpOptions;
import com.mimerio.StopOptions;
import com.mimerio.SysmodOptions;
import com.mimerio.UnloadOptions;
import com.mimerio.UsermodOptions;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.VWInfoOptions;
import com.mimerio.VWInfoOptions3;
import com.mimerio.VWLoadOptions;
import com.mimerio.VWLoadOptions3;
import com.mimerio.VWLoadOptions3_5;
import com.mimerio.VerifyOptions;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.monitoring.Category;
import com.mimerio.monitoring.Monitoring;
import com.mimerio.monitoring.MonitoringRequest;
import com.mimerio.parser.Utility;
import com.mimerio.query.QueryConnection;
import com.mimerio.query.QueryHandler;
import com.mimerio.query.QueryRecording;
import com.mimerio.server.APIFunction;
import com.mimerio.server.RemoteConnection;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.FileUtilities;
import com.mimerio.util.IICharsetMap;
import com.mimerio.util.IITimeZone;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.hadoop.fs.Path;

public class InstanceObject implements AutoCloseable {
	private static final String ADMINISTRATOR_USERNAME = "administrator";
	private static final String SYSTEM_USERNAME = "system";

	public static final String PUBLIC_GRANTEE_DISPLAY_NAME = "(public)";
	public static final String DEFAULT_INSTALLATION_ID = "II";
	public static final String TIMEZONE_NAME_KEY = "II_TIMEZONE_NAME";

	private static final Logging logger = new Logging(InstanceObject.class);

	// Associate an IIapi connection with each thread...
	private Map<Thread,IIapi> threadInstMap = new HashMap<Thread,IIapi>();
	private static ConcurrentMap<ConnectionInfo, InstanceObject> instanceMap = new
		ConcurrentHashMap<ConnectionInfo, InstanceObject>();
	private static ConcurrentMap<String, InstanceObject> remoteInstanceMap = new
		ConcurrentHashMap<String, InstanceObject>();
	
	private ConnectionInfo ci = null;
	private Discovery.ExtendedInfo di = null;
	private SessionAuth auth = null;
	private boolean filterDatabaseObjects = false;
	/**
	 * Set once and never cleared, so only the first GUI connection of this object is ever the
	 * initial one.
	 */
	private boolean initialLoadDone = false;
	private IIapi initialInst = null;
	private Thread initialThread = null;

	private Boolean userHasNameServerPrivileges = null;

	private IIapi.SysInfo sysInfo = null;
	private IIapi.VersionInfo apiVersion = null;
	private int apiLevel = -1;
	/**
	 * The version that VW servers are treated as having in checkVersioningRequirementsMet.
	 */
	private IIapi.VersionInfo pseudoVWVersion =
		new IIapi.VersionInfo("II 10.1.0 (int.w32/100)");
	private Charset instCharset = null;
	private TimeZone instTimeZone = null;

	public Map<String, DatabaseObject> dbs = null;
	public List<UserObject> users = null;
	public List<GroupObject> groups = null;
	public List<RoleObject> roles = null;
	public List<ProfileObject> profiles = null;
	public List<VnodeObject> vnodes = null;
	public List<LocationObject> locations = null;

	private boolean knowTransactionLogState = false;
	public boolean primaryLogConfigured;
	public boolean dualLogConfigured;

	private FileObject currentDirectory = null;
	private FileObject currentHDFSDirectory = null;
	private boolean currentIsHDFS = false;

	private HadoopConfig hadoopConfig = null;
	private VectorConfig vectorConfig = null;
	private DASConfig dasConfig = null;
	private TransactionLogConfig transactionLogConfig = null;
	private DBMSServerConfig dbmsServerConfig = null;
	private BridgeServerConfig bridgeServerConfig = null;
	private NetServerConfig netServerConfig = null;
	private NameServerConfig nameServerConfig = null;
	private RecoveryServerConfig recoveryServerConfig = null;

	private FileSystemOptions hdfsOptions = null;
	private Boolean useDatanodeHostnames = null;

	private String rootType = null;
	private String mapRLocation = null;  // e.g. "/mapr/cluster"...

	private boolean imadbExists = false;

	public boolean getImadbExists() {
		return imadbExists;
	}

	public void setImadbExists(boolean invalue) {
		imadbExists = invalue;
	}

	//
	// Encapsulate the communications API object for an instance...
	//
	private InstanceObject(ConnectionInfo ci, boolean filterDatabaseObjects) {
		// The first connection is made before the object is registered, so sysInfo and apiVersion
		// are set. For a direct connection, discovery info is refreshed first, so getName() below
		// uses the updated data.
		this.ci = ci;
		di = ci.getDiscoveryInfo();
		auth = ci.getSessionAuth();
		this.filterDatabaseObjects = filterDatabaseObjects;
		logger.info("New InstanceObject, empty thread map, calling \"getInst()\"...");
		IIapi inst = getInst(true);
		if (ci.isDirectConnect()) {
			Discovery.updateDiscoveryInfo(inst, di);
		}
		instanceMap.put(ci, this);
		remoteInstanceMap.put(getName(), this);
	}

	//
	// Return an InstanceObject for the specified connectionInfo object...
	//
	public static InstanceObject getInstanceObject(ConnectionInfo ci) {
		return getInstanceObject(ci, false, true);
	}

	//
	// Return an InstanceObject for the specified connectionInfo object...
	//
	public static InstanceObject getInstanceObject(ConnectionInfo ci, 
		boolean filterDatabaseObjects) {
		return getInstanceObject(ci, filterDatabaseObjects, true);
	}
	
	//
	// Return an InstanceObject for the specified connectionInfo object...
	//
	public static InstanceObject getInstanceObject(ConnectionInfo ci, 
		boolean filterDatabaseObjects, boolean load) {
		// An existing object is returned as is, and filterDatabaseObjects is not applied to it.
		// With load, the calling thread also gets a connection. Without load, the result is null
		// if none exists yet.
		InstanceObject instObj = instanceMap.get(ci);
		if (load) {
			if (instObj == null) {
				synchronized (instanceMap) {
					instObj = instanceMap.get(ci);
					if (instObj == null) {
						instObj = new InstanceObject(ci, filterDatabaseObjects);
					} else {
						instObj.getInst(true);
					}
				}
			} else {
				instObj.getInst(true);
			}
		}
		return instObj;
	}

	//
	// Return an instance object with that hostname & instance values...
	// Note: Can ONLY return a value if this instance object has already
	// been loaded using the normal "instanceObject" methods.
	//
	public static InstanceObject getRemoteInstanceObject(String host, String instance) {
		// The key format matches getName: "HOST\INSTANCE", upper-cased. For example, host "db1"
		// and instance "II" give "DB1\II". Only objects already built through getInstanceObject
		// are found.
		String name = String.format("%1$s\\%2$s", host, instance).toUpperCase();
		InstanceObject instObj = remoteInstanceMap.get(name);
		if (instObj == null) {
			throw new IllegalArgumentException(Intl.formatString(
				"object#instance.cantFindInstance", name));
		}
		return instObj;
	}
	
	//
	// Return an IIapi interface object for the current thread, loading
	// one if needed and "load" is set. In a GUI app the first instance
	// loaded is kept as the "initialInst"...
	//
	public IIapi getInst(boolean load) {
		// Each thread gets its own IIapi connection, cached in threadInstMap under its lock. In a
		// GUI app the first connection is held as initialInst and kept out of the map. The first
		// other thread that asks takes it over: initialInst and initialThread are cleared and that
		// thread stores it in the map. Later GUI threads load their own. sysInfo and apiVersion
		// come from the first connection that loads and never change after that.
		IIapi inst = null;
		logger.debug("Instance %1$s: getInst(%2$s)", di, load);
		synchronized (threadInstMap) {
			Thread thread = Thread.currentThread();
			inst = threadInstMap.get(thread);
			// With load false, only the map is consulted. The GUI initial thread gets null here,
			// because its connection lives in initialInst and not in the map.
			if (inst == null && load) {
				boolean isGUIApp = Environment.isGUIApp();
				if (isGUIApp && initialInst != null) {
					logger.debug("getInst: Using initial instance '%1$s'...", di);
					inst = initialInst;
					if (thread != initialThread) {
						// Not same thread, so can't keep track of singleton instance...
						initialInst = null;
						initialThread = null;
					}
				} else {
					logger.debug("getInst: IIapiFactory get instance '%1$s'...", di);
					inst = IIapiFactory.getInstance(ci);
					logger.debug("getInst: Loaded instance '%1$s' -> %2$s", di, inst);
				}
				if (inst != null) {
					if (isGUIApp && !initialLoadDone) {
						// First instance loaded for this GUI app, mark it as the initial...
						initialInst = inst;
						initialThread = thread;
						initialLoadDone = true;
					} else if (!isGUIApp || thread != initialThread) {
						threadInstMap.put(thread, inst);
						logger.debug("getInst: Saving instance '%1$s' in thread map for current thread", di);
						// !GUI || init thread, add to thread set so can unload when end thread.
					}
				}
			}
			if (inst != null) {
				// First call gets info we need repeatedly
				if (sysInfo == null) {
					sysInfo = inst.getSysInfo();
					apiVersion = inst.getAPIVersionInfo();
				}
			}
		}
		return inst;
	}

	//
	// Return an IIapi interface object for the current thread,
	// loading one if needed.
	//
	public IIapi getInst() {
		return getInst(true);
	}

	/**
	 * Get the name of this Installation.
	 *
	 * <p>If there is no discovery data we simply return <code>""</code>.
	 *
	 * @return the Installation name, up-cased.
	 */
	public String getName() {
		// A '/' in the short name becomes '\' and the result is upper-cased, so "db1/II" gives
		// "DB1\II". This is the remoteInstanceMap key.
		return di != null ? di.toShortName().replace('/', '\\').toUpperCase() : "";
	}
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Return whether this is a local instance.
	 * 
	 * @return true for a locally-connected instance, false for a remote instance.
	 */
	public boolean isLocalInstance() {
		return ci.getLocal();
	}

	/**
	 * Return the remote command port from the discovery information.
	 * 
	 * @return the port, or -1 if there is no discovery information.
	 */
	public int getRemotePort() {
		// -1 when there is no discovery information.
		return di == null ? -1 : di.remoteCmdPort;
	}

	/**
	 * Return the best guess of the host-name.
	 * 
	 * <p>If the IIapi implementation is remoting, the name is the one we actually made a socket
	 * connection to.
	 * 
	 * Otherwise, try to determine the full-name from the Discovery information.
	 * 
	 * @return the host name.
	 */
	public String getBestHostName() {
		if (di == null) {
			// No discovery information available
			return "localhost";
		}
		
		// A remote connection reports the host it actually reached. Otherwise the best of the
		// discovery host names is used.
		IIapi inst = getInst(false);
		if (inst != null && inst instanceof RemoteIIapi) {
			RemoteIIapi remote = (RemoteIIapi) inst;
			return remote.getRemoteConnection().getSuccessfulHostNameAddress();
		}

		return NetworkUtil.getBestHostName(di.info.hostName, di.info.fullyQualifiedHostName);
	}

	public ConnectionInfo getConnectionInfo() {
		return ci;
	}

	public boolean getFilterObjects() {
		return filterDatabaseObjects;
	}

	public void setFilterObjects(boolean filterDatabaseObjects) {
		this.filterDatabaseObjects = filterDatabaseObjects;
	}

	/**
	 * Return true if this instance is connected using encryption.
	 * 
	 * @return true if a remote and the <i>method</i> is encrypted.
	 */
	public boolean isEncrypted() {
		// This loads a connection for the calling thread if it has none.
		IIapi inst = getInst();
		if (inst != null && inst instanceof RemoteIIapi) {
			RemoteIIapi remoteInst = (RemoteIIapi) inst;
			RemoteConnection conn = remoteInst.getRemoteConnection();
			return conn.isEncrypted();
		} else {
			return false;
		}
	}

	// Close the connection for the specified instance...
	private void unloadInstance(IIapi inst) {
		// Each step has its own try, so a failure in one still lets the later ones run. Query
		// connections go first, then file objects, then the installation itself.
		logger.debug("Unloading instance '%1$s' (%2$s)...", di, inst);
		if (inst != null) {
			try {
				QueryConnection.disconnectAll(inst, false);
			} catch (Exception e) {
				logger.except(e);
			}
			try {
				FileObjectManager.unloadInstance(inst);
			} catch (Exception e) {
				logger.except(e);
			}
			try {
				inst.unloadInstallation();
			} catch (Exception e) {
				logger.except(e);
			}
		}
	}

	//
	// If all=true then Unloads ALL thread instances associated with this InstanceObject,
	// else just unloads the connection for the current thread...
	//
	public void unloadInstance(boolean all) {
		// initialInst is never in the thread map, so it is unloaded separately. The two-argument
		// removes drop registry entries only if they still point at this object.
		if (all) {
			// Unload every thread's instance and clear the thread map...
			synchronized (threadInstMap) {
				Iterator<IIapi> it = threadInstMap.values().iterator();
				while (it.hasNext()) {
					IIapi inst = it.next();
					logger.debug("Unload inst %1$s and remove from thread map...", inst);
					unloadInstance(inst);
					it.remove(); // remove instance from map
				}
			}
			// Unload the initial instance...
			if (initialInst != null) {
				unloadInstance(initialInst);
				initialInst = null;
				initialThread = null;
			}
			instanceMap.remove(ci, this);
			remoteInstanceMap.remove(getName(), this);
			FileObjectManager.unloadInstance(this);
		} else {
			// unload the current thread's instance...
			synchronized (threadInstMap) {
				IIapi inst = threadInstMap.remove(Thread.currentThread()); // remove from thread map
				logger.debug("Removed inst %1$s from thread map.", inst);
				if (inst != null) {
					unloadInstance(inst);
				}
			}
		}
	}

	/**
	 * Unload the instance used by the current thread.
	 */
	@Override
	public void close() {
		// Only the calling thread's connection is closed. The object stays registered, and other
		// threads keep their connections.
		logger.info("close instance (this thread): %1$s", di);
		unloadInstance(false);
	}

	/**
	 * Acknowledge a broken connection: disconnect all connections and unload
	 * the file objects for every thread's instance.
	 */
	public void reloadDeadInstance() {
		// The IIapi handles stay in the thread map, and only their query connections and file
		// objects are discarded. initialInst is not touched.
		logger.debug("Discarding handles for dead instance %1$s...", di);
		synchronized (threadInstMap) {
			Iterator<IIapi> it = threadInstMap.values().iterator();
			while (it.hasNext()) {
				IIapi inst = it.next();
				QueryConnection.disconnectAll(inst, true);
				FileObjectManager.unloadInstance(inst);
			}
		}
	}

	public void unloadInstance() {
		unloadInstance(true);
	}
	
	@Deprecated
	public void unloadInstallation(boolean all) {
		unloadInstance(all);
	}
	@Deprecated
	public void unloadInstallation() {
		unloadInstance();
	}

	public int getAPILevel() {
		// -1 means not yet known. If the function is unavailable the level stays -1, and the check
		// and log run again on each call.
		if (apiLevel == -1) {
			if (isFunctionAvailable(APIFunction.GET_API_LEVEL)) {
				apiLevel = getInst().getAPILevel();
			}
			logger.info("getAPILevel: API level is now %1$d", apiLevel);
		}
		return apiLevel;
	}

	/**
	 * Returns the <a href="http://docs.oracle.com/javase/8/docs/technotes/guides/intl/encoding.doc.html#base">
	 * name</a> of the Java <code>Charset</code> which maps to the locations Ingres character encoding scheme,
	 * or of the default charset if none supported.
	 * @return the string
	 */
	public String getJavaCharsetName() {
		Charset cset = getCharset();
		return cset.name();
	}

	/**
	 * Returns the <code>Charset</code> which maps to the locations Ingres character encoding scheme,
	 * or the default charset if not supported.
	 * @return the charset
	 */
	public Charset getCharset() {
		// The first result is cached, including the JVM default used when the name cannot be
		// fetched or mapped.
		if (instCharset == null) {
			String ingresCharsetName = "";
			try {
				ingresCharsetName = getInst().CMgetCharsetName();
				String javaCharsetName = IICharsetMap.getJavaNameForIngresName(ingresCharsetName);
				instCharset = Charset.forName(javaCharsetName);
			} catch (Throwable ex) {
				logger.warn("getCharset: unable to get installation charset for name %1$s: %2$s",
					ingresCharsetName, ex.getMessage());
				instCharset = Charset.defaultCharset();	// BEST GUESS
			}
		}
		return instCharset;
	}

	/**
	 * Returns the <code>Charset</code> which maps to the locations Ingres <i>standard</i> ("CHAR" columns) character
	 * encoding scheme, 
	 * or the default charset if not supported.
	 * @return the charset
	 */
	public Charset getStdCharset() {
		// Not cached: the name is fetched on every call. A bad or unknown name falls back to the
		// JVM default.
		String stdCharsetName = getInst().CMgetStdCharsetName();
		try {
			return Charset.forName(stdCharsetName);
		} catch (IllegalArgumentException iae) {
			logger.error("WellKnownCharset: stdCharsetName = \"%1$s\" gives error: %2$s",
				stdCharsetName, iae.getMessage());
			return Charset.defaultCharset();
		}
	}

	/**
	 * Returns the time zone of the instance, taken from its II_TIMEZONE_NAME symbol.
	 * @return the time zone
	 */
	public TimeZone getTimeZone() {
		// A missing II_TIMEZONE_NAME throws. A name that IITimeZone does not know is tried as a
		// java.time ID. Names starting with GMT are passed as they are, others have '-' replaced
		// by '/', so "Europe-London" gives "Europe/London". An ID that ZoneId rejects throws
		// DateTimeException, and nothing is cached.
		if (instTimeZone == null) {
			Map<String,String> symbolTbl = getInst().NMsymbols();
			String ingresZoneName = symbolTbl.get(TIMEZONE_NAME_KEY);
			if (ingresZoneName == null) {
				throw new IllegalArgumentException(Intl.getString("object#instance.noTimeZoneName"));
			}

			IITimeZone zone;

			try {
				zone = IITimeZone.fromIngresName(ingresZoneName);
				instTimeZone = zone.getTimeZone();

			} catch (IllegalArgumentException ex) {

				// likely to be GMT format or "Area-City"
				boolean isGMTForm = ingresZoneName.toUpperCase().startsWith("GMT");
				String possibleIANAName = isGMTForm ? ingresZoneName : ingresZoneName.replace('-', '/');
				ZoneId zoneId = ZoneId.of(possibleIANAName);

				instTimeZone = TimeZone.getTimeZone(zoneId);
			}
		}
		return instTimeZone;
	}

	public int GCtcpIpPort(String input, int port) {
		return getInst().GCtcpIpPort(input, port);
	}

	public FileObject getHomeDirectory() throws FileSystemException {
		return getHomeDirectory(false);
	}

	public FileObject getHomeDirectory(boolean forHDFS) throws FileSystemException {
		// On MapR an HDFS request is served by the ordinary home directory. Local instances use
		// this process's user home, remote ones the server user's home.
		if (forHDFS && !isOnMapR()) {
			return FileObjectManager.getHDFSFileObject(this, "");
		} else if (isLocalInstance()) {
			File dir = Environment.userHomeDir();
			return FileObjectManager.getFileObject(this, dir);
		} else {
			String homeDir = getInst().FSgetUserHome();
			return FileObjectManager.getFileObject(this, homeDir);
		}
	}

	public FileObject getCurrentDirectory() throws FileSystemException {
		return getCurrentDirectory(currentIsHDFS);
	}

	// Falls back to the home directory if no current directory has been set...
	public FileObject getCurrentDirectory(boolean forHDFS) throws FileSystemException {
		// A separate HDFS current directory is used only on Hadoop and not on MapR. Otherwise both
		// share currentDirectory. An unset directory falls back to the home directory.
		if (forHDFS && isOnHadoop() && !isOnMapR()) {
			if (currentHDFSDirectory == null) {
				return getHomeDirectory(forHDFS);
			} else {
				return currentHDFSDirectory;
			}
		} else if (currentDirectory == null) {
			return getHomeDirectory(forHDFS);
		} else {
			return currentDirectory;
		}
	}

	// A file sets its parent folder as the current directory...
	public void setCurrentDirectory(FileObject currentDirectory) {
		// A folder is stored as is, a file stores its parent, and null clears the directory. HDFS
		// and non-HDFS directories are kept apart. currentIsHDFS records which was set last, so
		// the no-argument getCurrentDirectory follows it.
		try {
			boolean isHDFS = (currentDirectory != null && FileObjectManager.isHDFSFile(currentDirectory));
			if (currentDirectory == null || currentDirectory.isFolder()) {
				if (isHDFS) {
					currentHDFSDirectory = currentDirectory;
				} else {
					this.currentDirectory = currentDirectory;
				}
			} else {
				if (isHDFS) {
					currentHDFSDirectory = currentDirectory.getParent();
				} else {
					this.currentDirectory = currentDirectory.getParent();
				}
			}
			if (isLocalInstance() && !isHDFS) {
				// For a local instance, the process-wide current directory is kept in step with
				// the non-HDFS one.
				Environment.setCurrentDirectory(FileObjectManager.getFile(this.currentDirectory));
			}
			currentIsHDFS = isHDFS;
		} catch (FileSystemException fse) {
			logger.error("Caught FileSystemException in 'setCurrentDirectory': %1$s", fse.getMessage());
			// After a file system error, only the non-HDFS directory is reset.
			this.currentDirectory = null;
		}
	}

	private List<Path> configFilePaths = new ArrayList<Path>();

	// List of names we will search for that relate to HDFS...
	private static final String configNames[] = {
		"core-site.xml",
		"hdfs-site.xml"
	};

	//
	// Fetch HDFS configuration files from the remote VW server...
	//
	public List<Path> getHDFSConfigPaths() {
		// The result is null when not on Hadoop. Downloaded copies are cached in configFilePaths.
		// If none were found the list stays empty and the next call searches again.
		if (isOnHadoop()) {
			if (configFilePaths.size() == 0) {
				IIapi inst = getInst();
				String hadoopConfDir = inst.getEnv("HADOOP_CONF_DIR");
				// Search order: HADOOP_CONF_DIR as given, otherwise HADOOP_HOME + "/conf", and
				// "/etc/hadoop/conf" when HADOOP_HOME is unset too. Only the derived path is
				// checked for being a readable directory.
				if (CharUtil.isNullOrEmpty(hadoopConfDir)) {
					String hadoopHome = inst.getEnv("HADOOP_HOME");
					if (CharUtil.isNullOrEmpty(hadoopHome)) {
						hadoopHome = "/etc/hadoop";
					}
					hadoopConfDir = hadoopHome + "/conf";
					FileInfo fileInfo = inst.FSgetFileInfo(hadoopConfDir);
					if (fileInfo == null || fileInfo.isFile || !fileInfo.isReadable) {
						hadoopConfDir = null; // exclude unusable values of HADOOP_CONF...
					}
				}
				if (!CharUtil.isNullOrEmpty(hadoopConfDir)) {
					logger.debug("HADOOP_CONF_DIR = \"%1$s\"", hadoopConfDir);
					Charset utf8Charset = CharUtil.getUTF8Charset();
					char buf[] = new char[8192];
					for (String name : configNames) {
						try {
							// A temp file is created before knowing whether the remote file
							// exists.
							File localFile = FileUtilities.createTempFile("conf", ".xml", true);
							String remoteFileName = String.format("%1$s/%2$s", hadoopConfDir, name);
							FileInfo fileInfo = inst.FSgetFileInfo(remoteFileName);
							// A missing or unreadable config file is skipped, and the others are
							// still tried.
							if (fileInfo == null || !fileInfo.isFile || !fileInfo.isReadable) {
								logger.debug("Unable to find the \"%1$s\" config file.", remoteFileName);
							} else {
								// Copy the remote config file into a local temporary file...
								try (BufferedWriter writer = new BufferedWriter(
									new OutputStreamWriter(new FileOutputStream(localFile), utf8Charset), buf.length)) {
									try (BufferedReader reader = new BufferedReader(
											new RemoteFileReader(this, remoteFileName, utf8Charset, 0, false), buf.length)) {
										logger.debug("Downloading '%1$s' to '%2$s'...", remoteFileName, localFile.getPath());
										int len;
										while ((len = reader.read(buf)) > 0) {
											writer.write(buf, 0, len);
										}
										// The path is added only after the whole file is copied
										// and flushed. An IOException on one file leaves it out
										// and the loop goes on.
										writer.flush();
										Path localFilePath = new Path(localFile.toURI());
										logger.debug("Adding local path '%1$s' to config file list...", localFilePath.toString());
										configFilePaths.add(localFilePath);
									}
								}
							}
						} catch (IOException ioe) {
							logger.error("Caught I/O exception reading HDFS config file '%1$s': %2$s", name, ExceptionUtil.toString(ioe));
						}
					}
					buf = null; // GC HINT
				}
			}
			return configFilePaths;
		} else {
			return null;
		}
	}

	/**
	 * Check (and cache the result of) Is the specified API function available in the
	 * current OpenAPI version.
	 *
	 * @param func the function
	 * @return true if the function is available
	 */
	private Map<APIFunction,Boolean> availableFunctionMap = new HashMap<APIFunction,Boolean>();
	/**
	 * Each function's availability is looked up once per object and cached.
	 */
	public boolean isFunctionAvailable(APIFunction func) {
		Boolean available = availableFunctionMap.get(func);
		if (available != null) {
			return available;
		} else {
			boolean ret = APIFunction.isFunctionAvailable(getInst(), func);
			availableFunctionMap.put(func, ret); // cache result
			return ret;
		}
	}

	/**
	* Return the connected server's parameter context.
	*
	* @return the context.
	*/
	public ConfigContext getPMContext() {
		// Retries once after a reconnect, and a second reconnect propagates. Callers close the
		// returned context.
		try {
			return new ConfigContext(getInst(true));
		} catch (ServerReconnectException sre) {
			// Retry once after the server reconnected...
			return new ConfigContext(getInst(true));
		}
	}

	/**
	* Get the default server class for createDB.
	*
	* @return the default name of server class (e.g. <code>"iidbms"</code>).
	*/
	public String getDefaultServerClass() {
		try (ConfigContext context = getPMContext()) {
			return context.getValue("gcn.default_server_class");
		}
	}

	/**
	 * Get a map of server types to their startup counts.
	 * 
	 * <p>Only contains keys for known servers with defined counts!
	 * 
	 * @return a map, possibly empty.
	 */
	public Map<IngresServer, Integer> getStartupCountMap() {
		// Keys look like "ingstart.<host>.<server>", and the last segment is taken as the server
		// name. An unknown name or a non-numeric count throws IllegalArgumentException, and that
		// entry is skipped. The TreeMap orders entries by IngresServer.
		try (ConfigContext context = getPMContext()) {
			Map<String, String> stringMap = context.scan("ingstart.%.%");
			TreeMap<IngresServer, Integer> valueMap = new TreeMap<IngresServer, Integer>();
			for (Map.Entry<String, String> sEntry : stringMap.entrySet()) {
				String[] parts = sEntry.getKey().split("\\.");
				try {
					IngresServer is = IngresServer.findEntry(parts[parts.length - 1]);
					// next statement will exception if value is invalid
					Integer iVal = Integer.valueOf(sEntry.getValue());
					logger.debug("getStartupCountMap: adding entry (%1$s,%2$d)", is, iVal.intValue());
					valueMap.put(is, iVal);
				} catch (IllegalArgumentException iae) {
					logger.error("getStartupCountMap: unknown server entry \"%1$s\", ignoring...", parts[parts.length - 1]);
				}
			}
			return valueMap;
		}
	}

    private Set<String> installationOwners = null;
	private static final String MAPR_DIR = "/mapr/";

	public Set<String> getInstallationOwners() {
		// Built once and then cached. Keys look like "privileges.user.<name>", and the lower-cased
		// name after the last dot is kept. administrator and system are always left out. Only
		// users with SERVER_CONTROL are owners.
		if (installationOwners == null) {
			Set<String> owners = new HashSet<String>();
			try (ConfigContext context = getPMContext()) {
				Map<String,String> stringMap = context.scan("privileges.user.%");
				for (Map.Entry<String, String> entry : stringMap.entrySet()) {
					String userName = entry.getKey().substring(entry.getKey().lastIndexOf(".") + 1).trim().toLowerCase();
					if (!userName.equals(ADMINISTRATOR_USERNAME) && !userName.equals(SYSTEM_USERNAME)) {
						EnumSet<IIapi.Privileges> privileges = IIapi.Privileges.getPrivilegesFromCsvString(entry.getValue());
						if (privileges.contains(IIapi.Privileges.SERVER_CONTROL)) {
							owners.add(userName);
						}
					}
				}
			}
			installationOwners = owners;
		}

		return installationOwners;
	}

	public boolean isCurrentlyLoggedInUserInstallationOwner() {
		// The login UID is lower-cased to match the lower-cased owner names.
		return getInstallationOwners().contains(auth.getUID().toLowerCase());
	}

	public class RemoteCommandPrivilegesMap extends HashMap<String,RemoteCommandPrivilegePrivilegeTypesMap> {
		public RemoteCommandPrivilegeMode getRemoteCommandPrivilegeModeForUser(String userName) {
			String key = userName.toLowerCase();
			if (containsKey(key)) {
				return get(key).getRemoteCommandPrivilegeMode();
			} else {
				return RemoteCommandPrivilegeMode.NONE;
			}
		}
	}
	
	public class RemoteCommandPrivilegePrivilegeTypesMap extends HashMap<RemoteCommandPrivilegeObject,EnumSet<PrivilegeType>> {
		/**
		 * Every one of the ten objects is classified as full, partial or none, and a missing entry
		 * counts as none. The mode is FULL only if all ten are full and NONE only if all ten are
		 * none. For example, nine full grants plus an event with only REGISTER gives PARTIAL.
		 */
		public RemoteCommandPrivilegeMode getRemoteCommandPrivilegeMode() {
			int none = 0;
			int partial = 0;
			int full = 0;
			for (RemoteCommandPrivilegeObject privilege : RemoteCommandPrivilegeObject.values()) {
				EnumSet<PrivilegeType> set = get(privilege);
				if (set == null) {
					none++;
					continue;
				}
				
				// Full means EXECUTE for a procedure, REGISTER and RAISE for an event, and all
				// four of SELECT, INSERT, UPDATE and DELETE for a view. Any non-empty subset of
				// the event or view privileges is partial.
				switch (privilege.getGrantObjectType()) {
				case PROCEDURE:
					if (set.contains(PrivilegeType.EXECUTE)) {
						full++;
					} else {
						none++;
					}
					
					break;
				case DBEVENT:
					if (set.contains(PrivilegeType.REGISTER) && set.contains(PrivilegeType.RAISE)) {
						full++;
					} else if (set.contains(PrivilegeType.REGISTER) || set.contains(PrivilegeType.RAISE)) {
						partial++;
					} else {
						none++;
					}
					
					break;
				case VIEW:
					if (set.contains(PrivilegeType.SELECT) && set.contains(PrivilegeType.INSERT) &&
						set.contains(PrivilegeType.UPDATE) && set.contains(PrivilegeType.DELETE)) {
						full++;
					} else if (set.contains(PrivilegeType.SELECT) || set.contains(PrivilegeType.INSERT) ||
						set.contains(PrivilegeType.UPDATE) || set.contains(PrivilegeType.DELETE)) {
						partial++;
					} else {
						none++;
					}
					
					break;
				default:
					throw new UnsupportedOperationException();
				}
			}
			
			int count = RemoteCommandPrivilegeObject.values().length;
			if (full == count) {
				return RemoteCommandPrivilegeMode.FULL;
			} else if (none == count) {
				return RemoteCommandPrivilegeMode.NONE;
			} else {
				return RemoteCommandPrivilegeMode.PARTIAL;
			}
		}
	}
	
	public RemoteCommandPrivilegesMap getUserNamesWithRemoteCommandPrivileges() {
		if (!getImadbExists()) {
			return null;
		}
		
		// The result is null when imadb is not known to exist, which is different from an empty
		// map meaning no user has grants.
		List<GrantDTO> grantDTOList = new RemoteCommandPrivilegesQueryHandler(null).getObjects(this, "imadb", false);
		
		// Now create a list of the objects that have been granted privileges...
		List<GrantObject> grants = new ArrayList<GrantObject>();
		for (GrantDTO dto : grantDTOList) {
			Class<? extends DBMSObject> cls = null;
			
			switch (dto.object_type) {
			case PROCEDURE:
				cls = ProcedureObject.class;
				break;
			case DBEVENT:
				cls = DbEventObject.class;
				break;
			case VIEW:
				cls = ViewObject.class;
				break;
			default:
				throw new UnsupportedOperationException();
			}

			grants.add(new GrantObject(dto, cls, this));
		}

		RemoteCommandPrivilegesMap result = new RemoteCommandPrivilegesMap();
		for (GrantObject grant : grants) {
			// Only grants to users are considered...
			if (grant.granteeType != GranteeType.USER) {
				continue;
			}
			
			// Object names are trimmed and upper-cased to match the enum constants. valueOf throws
			// IllegalArgumentException for a name that is not a constant.
			RemoteCommandPrivilegeObject rcPrivilege = RemoteCommandPrivilegeObject.getRemoteCommandPrivilege(grant.objectName.trim().toUpperCase());
			if (rcPrivilege == null) {
				throw new RuntimeException(Intl.formatString("object#instance.unrecognizedPrivilege", grant.objectType));
			}
			
			// A grant whose object type differs from the type the enum expects for that name is
			// skipped.
			if (!rcPrivilege.getGrantObjectType().equals(grant.objectType)) {
				// Skip grants whose object type doesn't match the expected one...
				continue;
			}
			
			// User keys are lower-cased. getRemoteCommandPrivilegeModeForUser lower-cases its
			// argument the same way before the lookup.
			String key = grant.permitUser.toLowerCase();
			if (!result.containsKey(key)) {
				result.put(key, new RemoteCommandPrivilegePrivilegeTypesMap());
			}
			
			if (!result.get(key).containsKey(rcPrivilege)) {
				result.get(key).put(rcPrivilege, EnumSet.noneOf(PrivilegeType.class));
			}
			
			result.get(key).get(rcPrivilege).add(grant.privilegeType);
		}
		
		return result;
	}
	
	/**
	 * Each constant's name, lower-cased, is the name of an object in imadb owned by $ingres. The
	 * constant also fixes which grant object type that object has. hasRemoteCommandObjects and the
	 * permit query both rely on this list.
	 */
	public enum RemoteCommandPrivilegeObject {
		REMOTECMDINVIEW(GrantObjectType.VIEW),
		REMOTECMDOUTVIEW(GrantObjectType.VIEW),
		REMOTECMDVIEW(GrantObjectType.VIEW),
		LAUNCHREMOTECMD(GrantObjectType.PROCEDURE),
		SENDRMCMDINPUT(GrantObjectType.PROCEDURE),
		RMCMDCMDEND(GrantObjectType.DBEVENT),
		RMCMDNEWCMD(GrantObjectType.DBEVENT),
		RMCMDNEWINPUTLINE(GrantObjectType.DBEVENT),
		RMCMDNEWOUTPUTLINE(GrantObjectType.DBEVENT),
		RMCMDSTP(GrantObjectType.DBEVENT);
		
		private GrantObjectType grantObjectType;
		
		private RemoteCommandPrivilegeObject(GrantObjectType grantObjectType) {
			this.grantObjectType = grantObjectType;
		}
		
		public GrantObjectType getGrantObjectType() {
			return grantObjectType;
		}
		
		public static RemoteCommandPrivilegeObject getRemoteCommandPrivilege(String name) {
			return RemoteCommandPrivilegeObject.valueOf(name);
		}

		public static String[] getRemoteCommandPrivilegeObjectsByType(GrantObjectType type) {
			ArrayList<String> result = new ArrayList<String>();
			for (RemoteCommandPrivilegeObject privilegeObject : RemoteCommandPrivilegeObject.values()) {
				if (privilegeObject.getGrantObjectType().equals(type)) {
					result.add(privilegeObject.toString().toLowerCase());
				}
			}

			return result.toArray(new String[0]);
		}
	}
		
	private static class RemoteCommandPrivilegesQueryHandler extends ListQueryHandler<GrantDTO> {
		/**
		 * This map holds grants seen so far in the current query, so use a fresh handler for each
		 * run.
		 */
		private Map<String, GrantDTO> hashMap = new HashMap<String, GrantDTO>();
	
		public RemoteCommandPrivilegesQueryHandler(List<GrantDTO> list) {
			super(list);
		}
	
		@Override
        public String getQuery(Object obj) {
			InstanceObject instObj = (InstanceObject) obj;
			SelectQuery query = new SelectQuery(instObj, "iipermits")
				.addSortedColumn("object_name")
				.addColumn("object_owner")
				.addColumn("permit_grantor")
				.addTrimmedColumn("object_type")
				.addTrimmedColumn("create_date")
				.addColumn("permit_user")
				.addColumn("permit_depth")
				.addSortedColumn("permit_number")
				.addSortedColumn("text_sequence")
				.addColumn("text_segment")
				.addWhereInList("object_name", RemoteCommandPrivilegeObject.values(), true)
				.addWhereEquals("object_owner", "$ingres"); // only objects owned by $ingres
			return query.toString();
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			// The indexes follow the column order in getQuery: 0 object_name through 9
			// text_segment. Adding or reordering columns there means updating every index here.
			String objectName = CharUtil.delimRtrim(data[0].value);
			GrantObjectType objectType = GrantObjectType.fromAbbreviationString((String) data[3].value);
			Short permitNumber = (Short) data[7].value;
			String grantText = (String) data[9].value;

			// One permit's text can span several rows. Rows are grouped by object name, type and
			// permit number, and later segments are appended to the first. The sort on
			// permit_number and text_sequence keeps the segments in order.
			String key = String.format("%1$s_%2$s_%3$s", objectName, objectType, permitNumber);
			GrantDTO existingGrant = hashMap.get(key);
			if (existingGrant != null) {
				existingGrant.textBuilder.append(grantText);
			} else {
				GrantDTO grant = new GrantDTO();
				grant.object_name = objectName;
				grant.object_owner = CharUtil.rtrim(data[1].value);
				grant.permit_grantor = CharUtil.rtrim(data[2].value);
				grant.object_type = objectType;
				grant.create_date = (String) data[4].value;
				grant.permit_user = CharUtil.rtrim(data[5].value);
				grant.permit_depth = (Short) data[6].value;
				grant.permit_number = permitNumber;
				Long textSequence = (Long) data[8].value;
				grant.textBuilder = new StringBuilder(grantText);
				
				hashMap.put(key, grant);
				list.add(grant);
			}

			return true;
		}
	}

	// Check that all tables, procedures, and database_events supporting remote command execution are present...
	public boolean hasRemoteCommandObjects() {
		// The imadb flag comes only from setImadbExists. Until it is set, this returns false
		// without querying. All views, procedures and events must be present.
		if (!getImadbExists()) {
			return false;
		}
		
		String tables[] = RemoteCommandPrivilegeObject.getRemoteCommandPrivilegeObjectsByType(GrantObjectType.VIEW);
		String procs[] = RemoteCommandPrivilegeObject.getRemoteCommandPrivilegeObjectsByType(GrantObjectType.PROCEDURE);
		String events[] = RemoteCommandPrivilegeObject.getRemoteCommandPrivilegeObjectsByType(GrantObjectType.DBEVENT);

		return TableObject.systemTablesExist(tables, "imadb", this) &&
			ProcedureObject.systemProceduresExist(procs, "imadb", this) &&
			DbEventObject.systemDbEventsExist(events, "imadb", this);
	}

	/**
	 * Set the default startup counts for the server type.
	 * 
	 * @param server the Ingres server.
	 * @param count the default count (>= 0)
	*/
	public void setStartupCount(IngresServer server, int count) {
	   try (ConfigContext context = getPMContext()) {
		   // The "*" host segment writes the installation-wide count.
		   String key = String.format("ingstart.*.%1$s", server.getStartupName());
		   context.writeValue(key, Integer.toString(count));
	   }
	}

	/**
	 * Little wrapper to get local/remote environment variables.
	 *
	 * @param key the variable name.
	 * @return the value.
	 */
	public String getEnv(String key) {
		return getInst().getEnv(key);
	}

	public IIapi.SysInfo getSysInfo() {
		// sysInfo is filled by the first successful getInst. This getter and the version checks
		// below assume it is there.
		return sysInfo;
	}
	
	public IIapi.VersionInfo getVersionInfo() {
		return sysInfo.version;
	}

	public int checkAPIVersion(int major, int minor, int rev) {
		return apiVersion.compareVersion(major, minor, rev);
	}

	public boolean isAPIFeatureSupported(ApiFeatureSet feature) {
		// apiLevel is read directly, so it is -1 until getAPILevel has been called.
		return feature.isSupported(apiVersion, apiLevel);
	}

	/**
	 * Returns whether the server is a VW server.
	 * @return <code>true</code> if a VW server, <code>false</code> otherwise.
	 */
	public boolean isVW() {
		return sysInfo.version.isVW();
	}

	/**
	 * Returns whether the server is a VW x100 server.
	 * @return <code>true</code> if a x100 server, <code>false</code> otherwise.
	 */
	public boolean isX100() {
		// Compared against the raw version, not the VW pseudo-version.
		return checkRawVersioningMet(11, 0, 0);
	}

	public boolean isOnHadoop() {
		return sysInfo.version.isOnHadoop();
	}

	public boolean isOnMapR() {
		// The root type is cached once read. If it is unset it is read again on every call.
		// Matching "MAPR" ignores case.
		if (rootType == null) {
			try (ConfigContext context = getPMContext()) {
				rootType = context.getValue("x100.root_type");
			}
		}
		if ("MAPR".equalsIgnoreCase(rootType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whether remote file upload is supported (API feature and a Linux platform).
	 * @return <code>true</code> if supported, <code>false</code> otherwise.
	 */
	public boolean isRemoteUploadSupported() {
		// Needs the API feature and a platform code ending in ".lnx".
		return isAPIFeatureSupported(ApiFeatureSet.REMOTE_FILE_UPLOAD) &&
				apiVersion.getPlatform().endsWith(".lnx");
	}

	public boolean isCompressAttributeSupported() {
		// The compress threshold depends on the product: 4.1 for VW, 10.2.1 otherwise.
		if (isVW()) {
			return getVersionInfo().compareVersion(4, 1) >= 0;
		} else {
			return getVersionInfo().compareVersion(10, 2, 1) >= 0;
		}
	}
	public boolean useDatanodeHostnames() {
		if (useDatanodeHostnames == null) {
			try (ConfigContext context = getPMContext()) {
				boolean value = context.getBooleanValue("mgmt_server.use.datanode.hostname", false);
				useDatanodeHostnames = value;
			}
		}
		return useDatanodeHostnames;
	}

	public FileSystemOptions getFileSystemOptions() {
		if (hdfsOptions == null) {
			hdfsOptions = FileObjectManager.getFileSystemOptions(this);
		}
		return hdfsOptions;
	}

	public HadoopConfig getHadoopConfig(boolean refresh) {
		// The result is null when not on Hadoop. The first call builds the config and ignores
		// refresh. Later calls pass refresh to getData.
		if (isOnHadoop()) {
			if (hadoopConfig == null) {
				hadoopConfig = new HadoopConfig(this);
			} else {
				hadoopConfig.getData(refresh);
			}
		}

		return hadoopConfig;
	}

	public String getHDFSNodePort() {
		HadoopConfig cfg = getHadoopConfig(false);
		if (cfg != null) {
			String name = cfg.getNameNodeName();
			Integer portInt = cfg.getPort();
			logger.debug("HDFS raw values: name=%1$s, portInt=%2$s", name, portInt);
			// Gives "name:port" when the port is positive, for example "nn1:8020", and the bare
			// name otherwise. The result is null when there is no name.
			int port = (portInt == null) ? -1 : portInt.intValue();
			if (name != null && !name.isEmpty()) {
				if (port > 0) {
					String value = String.format("%1$s:%2$d", name, port);
					logger.debug("HDFS name:port='%1$s'", value);
					return value;
				} else {
					logger.debug("HDFS name='%1$s'", name);
					return name;
				}
			}
		}
		logger.debug("getHDFSNodePort returning null");
		return null;
	}

	//
	// Query II_HDFSDATA symbol and extract MapR name for location extensions...
	//
	public String getMapRLocation() {
		// From II_HDFSDATA "/mapr/cluster/data" this keeps "/mapr/cluster". There must be a '/'
		// after the cluster name. Otherwise, or for a non-MapR value, the result is null and is
		// recomputed on the next call.
		if (mapRLocation == null) {
			Map<String,String> symbolTbl = getInst().NMsymbols();
			String hdfsDataLoc = symbolTbl.get("II_HDFSDATA");
			if (hdfsDataLoc != null && !hdfsDataLoc.isEmpty() && hdfsDataLoc.startsWith(MAPR_DIR)) {
				int ix = MAPR_DIR.length();
				int iy = hdfsDataLoc.indexOf("/", ix);
				if (iy >= ix) {
					mapRLocation = hdfsDataLoc.substring(0, iy);
					logger.debug("Saving MapR location = \"%1$s\"", mapRLocation);
				}
			}
		}
		return mapRLocation;
	}

	public VectorConfig getVectorConfig(boolean refresh) {
		if (isVW()) {
			// The result is null unless VW. The same build-then-refresh rule as getHadoopConfig
			// applies.
			if (vectorConfig == null) {
				vectorConfig = new VectorConfig(this);
			} else {
				vectorConfig.getData(refresh);
			}
		}

		return vectorConfig;
	}

	public DASConfig getDASConfig(boolean refresh) {
		// The first call builds the config. Later calls hand refresh to getData. The server config
		// getters below follow the same rule.
		if (dasConfig == null) {
			dasConfig = new DASConfig(this);
		} else {
			dasConfig.getData(refresh);
		}

		return dasConfig;
	}

	public TransactionLogConfig getTransactionLogConfig(boolean refresh) {
		if (transactionLogConfig == null) {
			transactionLogConfig = new TransactionLogConfig(this);
		} else {
			transactionLogConfig.getData(refresh);
		}

		return transactionLogConfig;
	}

	public BridgeServerConfig getBridgeServerConfig(boolean refresh) {
		if (bridgeServerConfig == null) {
			bridgeServerConfig = new BridgeServerConfig(this);
		} else {
			bridgeServerConfig.getData(refresh);
		}
		return bridgeServerConfig;
	}

	public NetServerConfig getNetServerConfig(boolean refresh) {
		if (netServerConfig == null) {
			netServerConfig = new NetServerConfig(this);
		} else {
			netServerConfig.getData(refresh);
		}
		return netServerConfig;
	}

	public NameServerConfig getNameServerConfig(boolean refresh) {
		if (nameServerConfig == null) {
			nameServerConfig = new NameServerConfig(this);
		} else {
			nameServerConfig.getData(refresh);
		}
		return nameServerConfig;
	}

	public RecoveryServerConfig getRecoveryServerConfig(boolean refresh) {
		if (recoveryServerConfig == null) {
			recoveryServerConfig = new RecoveryServerConfig(this);
		} else {
			recoveryServerConfig.getData(refresh);
		}
		return recoveryServerConfig;
	}

	public DBMSServerConfig getDbmsServerConfig(boolean refresh) {
		if (dbmsServerConfig == null) {
			dbmsServerConfig = new DBMSServerConfig(this);
		} else {
			dbmsServerConfig.getData(refresh);
		}
		return dbmsServerConfig;
	}

	public boolean isLinux() {
		String platform = getSysInfo().version.getPlatform();
		// Only these two platform codes count as Linux, and only the two in isWindows count as
		// Windows. A platform may be neither.
		if (platform.equalsIgnoreCase("a64.lnx") || platform.equalsIgnoreCase("int.lnx")) {
			return true;
		}
		return false;
	}

	public boolean isWindows() {
		String platform = getSysInfo().version.getPlatform();
		if (platform.equalsIgnoreCase("a64.win") || platform.equalsIgnoreCase("int.w32")) {
			return true;
		}
		return false;
	}

	//
	// Check whether server running Vista or Windows7 (or newer)...
	//
	public boolean isWindowsWithUAC() {
		if (!isWindows()) {
			return false;
		}

		// Any Windows OS version not starting with "5." is treated as having UAC.
		if (!sysInfo.osVersion.startsWith("5.")) {
			return true;	// Windows Vista or newer is 6.x or newer version
		}

		return false;
	}

	//
	// The current user must have either the net admin or the trusted
	// privilege...
	//
	public boolean authorizedForGlobals() {
		IIapi api = getInst();
		// Privileges are checked for the user the server reports, not the SessionAuth UID.
		String user = api.IDname();
		
		if (api.checkPrivilege(user, IIapi.Privileges.NET_ADMIN)) {
			return true;
		}

		if (api.checkPrivilege(user, IIapi.Privileges.TRUSTED)) {
			return true;
		}

		return false;
	}
	
	public String getHostname() {
		return sysInfo.hostName;
	}

	public boolean isGetLogFilesAvailable() {
		return checkAPIVersion(0, 5, 0) >= 0;
	}

	private enum Capability {
		MIXEDCASE_NAMES,
		MAX_COLUMNS,
		SQL_MAX_BYTE_COLUMN_LEN,
		SQL_MAX_VBYT_COLUMN_LEN,
		SQL_MAX_CHAR_COLUMN_LEN,
		SQL_MAX_VCHR_COLUMN_LEN,
		SQL_MAX_NCHR_COLUMN_LEN,
		SQL_MAX_NVCHR_COLUMN_LEN,
		SQL_MAX_SCHEMA_NAME_LEN,
		SQL_MAX_PROCEDURE_NAME_LEN,
		SQL_MAX_TABLE_NAME_LEN,
		SQL_MAX_COLUMN_NAME_LEN,
		SQL_MAX_USER_NAME_LEN,
		SQL_MAX_DECIMAL_PRECISION,
		STANDARD_CATALOG_LEVEL
	}

	private class CapabilitiesQueryHandler extends QueryHandler {

		@Override
		public String getQuery(Object obj) {
			return "SELECT Trim(cap_capability),Trim(cap_value) FROM iidbcapabilities";
		}

		@Override
		public boolean process(IIapi.DataValue[] data, Object obj) {
			// Capability names are upper-cased to match the enum. Unknown ones are logged and
			// ignored. This inner class fills the outer capabilities map.
			String cap = ((String) data[0].value).toUpperCase();
			String value = (String) data[1].value;
			try {
				capabilities.put(Capability.valueOf(cap), value);
			} catch (IllegalArgumentException iae) {
				logger.info("Got capability that we don't know about: '%1$s'='%2$s'", cap, value);
			}
			return true;
		}
	}

	private Map<Capability,String> capabilities = new EnumMap<Capability,String>(Capability.class);
	private volatile boolean doneCapabilityQuery = false;

	private void getCapabilities() {
		// The capability query runs against iidbdb and is marked done only when it succeeds. An
		// IIapi.Exception leaves the flag false, so the next caller retries. Other exceptions
		// propagate.
		if (!doneCapabilityQuery) {
			CapabilitiesQueryHandler cqHandler = null;
			try {
				cqHandler = new CapabilitiesQueryHandler();
				cqHandler.run(this, this, "iidbdb");
				doneCapabilityQuery = true;
			} catch (IIapi.Exception ok) {
				// capabilities unavailable, query is retried next time
			}
		}
	}

	private int getIntegerCapabilityValue(Capability cap) {
		getCapabilities();
		try {
			// A missing or non-numeric capability gives -1, since parseInt of null or bad text
			// throws.
			return Integer.parseInt(capabilities.get(cap));
		} catch (Throwable except) {
			return -1;
		}
	}

	/**
	 * Get maximum length for a schema name.
	 * 
	 * <p>Note that this <b>does not</b> return the limit for a delimited identifier!
	 * 
	 * @return the length (or -1 if caps are unavailable).
	 */
	public int getMaxSchemaNameLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_SCHEMA_NAME_LEN);
	}
	
	/**
	 * Get maximum length for a procedure name.
	 * 
	 * <p>Note that this <b>does not</b> return the limit for a delimited identifier!
	 * 
	 * @return the length (or -1 if caps are unavailable).
	 */
	public int getMaxProcedureNameLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_PROCEDURE_NAME_LEN);
	}

	/**
	 * Get maximum length for a table name.
	 * 
	 * <p>Note that this <b>does not</b> return the limit for a delimited identifier!
	 * 
	 * @return the length (or -1 if caps are unavailable).
	 */
	public int getMaxTableNameLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_TABLE_NAME_LEN);
	}
	
	/**
	 * Get maximum length for a column name.
	 * 
	 * <p>Note that this <b>does not</b> return the limit for a delimited identifier!
	 * 
	 * @return the length (or -1 if caps are unavailable).
	 */
	public int getMaxColumnNameLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_COLUMN_NAME_LEN);
	}
	
	/**
	 * Get maximum length for a user name.
	 * 
	 * <p>Note that this <b>does not</b> return the limit for a delimited identifier!
	 * 
	 * @return the length (or -1 if caps are unavailable).
	 */
	public int getMaxUserNameLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_USER_NAME_LEN);
	}
	
	/**
	 * Get maximum length for a BYTE column.
	 * 
	 * @return the maximum length (or -1 if caps are unavailable).
	 */
	public int getMaxByteColumnLength() {
		return getIntegerCapabilityValue(Capability.SQL_MAX_BYTE_COLUMN_LEN);
	}
	
	/**
	 * Get maximum precision for a decimal type.
	 * 
	 * @return the maximum precision (32 if unknown).
	 */
	public int getMaxDecimalPrecision() {
		getCapabilities();
		String value = capabilities.get(Capability.SQL_MAX_DECIMAL_PRECISION);
		// A missing value gives 32. A value that is present but non-numeric throws
		// NumberFormatException.
		return value == null ? 32 : Integer.parseInt(value);
	}

	private Boolean mixedCaseNames = null;

	/**
	 * Returns if the server supports mixed-case names, i.e. the MIXEDCASE_NAMES
	 * capability is "Y".
	 * 
	 * @return true if mixed-case names are supported.
	 */
	public boolean supportsMixedCaseNames() {
		// The result is cached after the first call, including false when the capability query
		// failed or the value was absent. Only "Y", in any case, counts as supported.
		if (mixedCaseNames == null) {
			getCapabilities();
			String value = capabilities.get(Capability.MIXEDCASE_NAMES);
			mixedCaseNames = value == null ? false : value.equalsIgnoreCase("Y");
		}
		return mixedCaseNames;
	}
	
	public boolean supportsTablePartitioning() {
		// && binds before ||. A VW server qualifies from raw 3.5.0, and any server qualifies from
		// raw 9.0.4. For example, a non-VW 9.0.4 server returns true.
		return isVW() && checkRawVersioningMet(3, 5, 0) || checkRawVersioningMet(9, 0, 4);
	}

	public boolean supportsLocations() {
		if (isVW() &&  checkRawVersioningMet(3, 5, 0)) {
			return true;
		}
		return false;
	}

	public boolean supportsVectorSecondaryIndexes() {
		if (isVW() &&  checkRawVersioningMet(3, 0, 0)) {
			return true;
		}
		return false;
	}

	public boolean supportsHDFSLocations() {
		return isVW() && isOnHadoop() && isFunctionAvailable(APIFunction.UT_CREATE_DATABASE_4);
	}

	/**
	 * Returns a delimited version of the specified identifier for this instance,
	 * depending on whether mixed-case names are supported.
	 *
	 * @param value the value to delimit
	 * @return a delimited name
	 */
	public String delimitIdentifier(String value) {
		return CharUtil.delimitIdentifier(value, supportsMixedCaseNames());
	}
	
	/**
	 * Check if an identifier is a valid Ingres identifier, regular or delimited.
	 *
	 * @param value the value to check
	 * @return true if valid
	 */
	public boolean isValidIdentifier(String value) {
		return CharUtil.isValidIdentifier(value, supportsMixedCaseNames());
	}
	
	/**
	 * Check if a name is valid as a user name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidUserName(String value) {
		// The name checks below compare against a capability limit. When capabilities cannot be
		// read, the limit is -1 and every name fails. Sequence, event, location, rule and key
		// constraint names use the schema name limit. Synonyms use the table name limit.
		return value != null && isValidIdentifier(value) && value.length() <= getMaxUserNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a procedure name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidProcedureName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxProcedureNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a table name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidTableName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxTableNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a schema name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidSchemaName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a column name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidColumnName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxColumnNameLength(); 
	}

	/**
	 * Check if a name is valid as a sequence name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidSequenceName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a synonym name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidSynonymName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxTableNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a database event name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidDbEventName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a location name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidLocationName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a rule name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidRuleName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}
	
	/**
	 * Check if a name is valid as a key constraint name.
	 * <p>
	 * Confirms the name is a valid identifier and does not exceed the instance limit.
	 * 
	 * @param value the name to check.
	 * @return the result.
	 */
	public boolean isValidKeyConstraintName(String value) {
		return value != null && isValidIdentifier(value) && value.length() <= getMaxSchemaNameLength(); 
	}

	public enum FileSystem { WINDOWS, UNIX };

	private FileSystem serverFileSystem = null;

	public FileSystem getFileSystem() {
		// Anything not recognised as Windows is treated as UNIX. The result is cached.
		if (serverFileSystem == null) {
			if (isWindows()) {
				serverFileSystem = FileSystem.WINDOWS;
			} else {
				serverFileSystem = FileSystem.UNIX;
			}
		}
		
		return serverFileSystem;
	}

	/**
	 * Matches a drive root such as "C:\" or a UNC prefix "\\". "C:foo" and "C:/x" do not match.
	 * The UNIX form needs a leading '/'.
	 */
	private static final Pattern windowsRootPattern = Pattern.compile("^(([A-Za-z]:\\\\)|(\\\\\\\\)).*");
	private static final Pattern unixRootPattern = Pattern.compile("^/.*");
	
	public boolean isAbsolutePath(String file) {
		return isAbsolutePath(file, false);
	}
	
	//
	// Check if the path is absolute...
	//
	public boolean isAbsolutePath(String file, boolean allowHDFS) {
		// HDFS paths count as absolute only when allowHDFS is set.
		if (allowHDFS && FileObjectManager.isHDFSPath(file)) {
			return true;
		}
		
		if (getFileSystem() == FileSystem.WINDOWS) {
			return windowsRootPattern.matcher(file).matches();
		} else {
			return unixRootPattern.matcher(file).matches();
		}
	}

	public String getUserName() {
		IIapi api = getInst();
		return api.IDname();
	}

	public List<ServerClass> getCreateDBServerClasses() {
		return Arrays.asList(ServerClass.getDBServerClasses());
	}

	/**
	 * Get a map of database objects keyed by database name.
	 *
	 * @param refresh whether to reload the list, or merely return the current list.
	 * @return the map, or null if the name server is not reachable
	 */
	public Map<String,DatabaseObject> getDatabases(boolean refresh) {
		// The map loads when nothing is cached or when refresh is asked. A cached map with refresh
		// false is returned as is.
		if (dbs == null || refresh) {
			if (pingNameServer(-1)) {
				dbs = DatabaseObject.getDatabases(this);
				getCapabilities();
				// Release the connections used while loading...
				QueryConnection.disconnectAll(getInst(), false);
			} else {
				dbs = null;
			}
		}
		return dbs;
	}

	/**
	 * Gets a list of the running servers.
	 *
	 * @return the list.
	 */
	public List<RunningServer> getRunningServers() {
		return RunningServer.getRunningServers(this);
	}

	/**
	 * Confirm if the current user has the privilege to query the name server.
	 * This method starts with no previous knowledge.
	 *
	 * @return <code>true</code> if authorized, <code>false</code> if not, or null if unknown.
	 */
	public Boolean checkNameServerPrivileges() {
		this.userHasNameServerPrivileges = null;
		return hasNameServerPrivileges();
	}

	public boolean hasAuthenticatedOSUser() {
		return getInst().hasAuthenticatedOSUser();
	}
	/**
	 * Confirm if the current user has the privilege to query the name server.
	 * This method uses and caches previous knowledge.
	 *
	 * @return the answer possibly from the cache, or null if unknown.
	 */
	public Boolean hasNameServerPrivileges() {
		// The answer is cached only when it is definite: true when the query succeeds, false on
		// IIapi.Exception. A reconnect retries. A disconnect or other runtime error leaves it
		// null, so the next call tries again.
		if (userHasNameServerPrivileges == null) {
			while (true) {
				try {
					pingNameServer(-1, true, "*** Name Server ***", true);
					userHasNameServerPrivileges = true;
					break;
				} catch (IIapi.Exception ie) {
					userHasNameServerPrivileges = false;
					break;
				} catch (ServerReconnectException sre) {
					continue;
				} catch (ServerDisconnectException e) {
					break;
				} catch (RuntimeException e) {
					break;
				}
			}
		}

		return userHasNameServerPrivileges;
	}

	/**
	 * Return true of the name server is alive, or false otherwise.
	 *
	 * @return the result.
	 */
	public boolean pingNameServer(int timeout) {
		return pingNameServer(timeout, false);
	}

	/**
	 * Return true of the name server is alive, or false otherwise.
	 * 
	 * <p>Uses the privileged or the system name server target depending on the
	 * user's name server privileges.
	 * 
	 * @param timeout the maximum time to wait if local & busy (> 0) or -1.
	 * @param throwErrors if false hides any exceptions which only returns false
	 * @return the result.
	 */
	public boolean pingNameServer(int timeout, boolean throwErrors) {
		// An unknown privilege state means no ping is tried and the result is false. Users with
		// privileges ping the privileged target, everyone else the system target.
		Boolean privileged = hasNameServerPrivileges();
		if (privileged == null) {
			return false;
		} else {
			return pingNameServer(timeout, throwErrors,
				privileged ? "*** Name Server ***" : "*** Name Server System ***", false);
		}
	}

	private static class NameServerQueryHandler extends QueryHandler {
		@Override
		public String getQuery(Object obj) {
			return "show server iinmsvr";
		}
	}

	/**
	 * Return true of the name server is alive, or false otherwise.
	 * <p>
	 * Either runs a "show server" query or just opens a connection to the name server.
	 *
	 * @return the result.
	 */
	public boolean pingNameServer(int timeout, boolean throwErrors, String nameServer, boolean doQuery) {
		// The loop only repeats on ServerReconnectException with throwErrors false. Every other
		// path returns or throws on its first pass. With doQuery, a "show server" query runs
		// against the given target. Otherwise a connection is only opened, and the finally block
		// releases it.
		boolean alive = false;

		while (true) {
			IIapi inst = null;
			ConnectionHandle conn = null;
			try {
				if (doQuery) {
					(new NameServerQueryHandler()).run(this, null, nameServer, true);
				} else {
					inst = getInst();
					conn = QueryConnection.getConnection(inst, nameServer);
				}
				alive = true;
			} catch (IIapi.Exception ie) {
				if (throwErrors) {
					throw ie;
				} else { 
					return alive;
				}
			} catch (ServerReconnectException sre) {
				logger.debug("pingNameServer(int,bool,String,bool): caught ServerReconnectException, %1$s ...",
					throwErrors ? "throwing" : "retrying");
				if (throwErrors) {
					throw sre;
				} else {
					continue;
				}
			} catch (ServerDisconnectException sde) {
				logger.debug("pingNameServer(int,bool,String,bool): caught ServerDisconnectException, %1$s ...",
					throwErrors ? "throwing" : "reloading");
				if (throwErrors) {
					throw sde;
				} else {
					return alive;
				}
			} catch (RuntimeException re) {
				logger.except("pingNameServer(int,bool,String,bool)", re);
				if (throwErrors) {
					throw re;
				} else {
					return alive;
				}
			} catch (Exception e) {
				logger.except("pingNameServer(int,bool,String,bool)", e);
				if (throwErrors) {
					throw new RuntimeException(e);
				} else {
					return alive;
				}
			} finally { // clean up any just opened connections...
				if (inst != null && conn != null) {
					QueryConnection.releaseConnection(inst, nameServer, conn);
					QueryConnection.disconnectAll(inst, false);
				}
			}
			return alive;
		}
	}

	private Boolean monitoringAvailableFlag = null;

	/**
	 * Return true if monitoring services are available for this instance.
	 * <p>
	 * The API must support API_Get_monitoring_data and the API version must be 0.7.0 or later.
	 * 
	 * @return the result.
	 */
	public boolean isMonitoringAvailable() {
		if (monitoringAvailableFlag == null) {
			// Needs both the API function and API version 0.7.0 or later. The result is cached.
			if (isFunctionAvailable(APIFunction.GET_MONITORING_DATA)) {
				monitoringAvailableFlag = checkAPIVersion(0, 7, 0) >= 0;
			} else {
				monitoringAvailableFlag = false;
			}
		}

		return monitoringAvailableFlag != null ? monitoringAvailableFlag : Boolean.valueOf(false);
	}

	/**
	 * Gets monitoring information for one or more monitor categories.
	 * 
	 * <p>Returns <code>null</code> if monitoring is not available.
	 * 
	 * @param requestList list of requests.
	 * 
	 * @return the result map.
	 */
	public Map<Category,Map<String,Object>> getMonitoringData(List<MonitoringRequest<? extends Enum<?>>> requestList) {
		// The result is null when monitoring is not available.
		if (isMonitoringAvailable()) {
			String request = MonitoringRequest.createRequest(requestList);
			String response = getInst().getMonitoringData(request);
			return Monitoring.getResultMap(response);
		} else {
			return null;
		}
	}

	private void recordUtility(Utility utility, String name, Object options) {
		// Nothing is recorded unless query recording is on. The record is made before the utility
		// call.
		if (QueryRecording.isRecording()) {
			QueryRecording.getQueryRecording().recordUtility(utility, name, options);
		}
	}

	/**
	 * Invoke a <code>startIngres</code> utility request.
	 * 
	 * @param options the options record, or the default if null.
	 * @return the process handle.
	 */
	public UtilityProcessHandle startIngres(StartOptions options) {
		recordUtility(Utility.START_INGRES, null, options);
		// A null options argument is replaced by the defaults. The recording still gets null,
		// because it is made before the replacement.
		return getInst().UTstartIngres(options == null ? options = new StartOptions() : options);
	}

	/**
	 * Invoke a <code>startIngres</code> utility request using default options.
	 * 
	 * @return the process handle.
	 */
	public UtilityProcessHandle startIngres() {
		return startIngres(null);
	}

	/**
	 * Invoke a <code>stopIngres</code> utility request.
	 * 
	 * @param options the options record, or the default if null.
	 * @return the process handle.
	 */
	public UtilityProcessHandle stopIngres(StopOptions options) {
		// Open query connections are dropped before the stop request is sent.
		QueryConnection.disconnectAll();
		recordUtility(Utility.STOP_INGRES, null, options);
		return getInst().UTstopIngres(options == null ? options = new StopOptions() : options);
	}

	/**
	 * Invoke a <code>stopIngres</code> utility request using default options.
	 * 
	 * @return the process handle.
	 */
	public UtilityProcessHandle stopIngres() {
		return stopIngres(null);
	}

	public UtilityProcessHandle createDB(String dbname, CreateDBOptions4 options) {
		// Version 4 options are used only when HDFS locations are supported. Otherwise they are
		// converted to the older CreateDBOptions.
		if (supportsHDFSLocations()) {
			return createDatabase(dbname, options);
		} else {
			return createDatabase(dbname, new CreateDBOptions(options));
		}
	}

	/**
	 * Invoke a <code>createDB</code> utility request.
	 * 
	 * @param dbname the name of the new database.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle createDatabase(String dbname, CreateDBOptions options) {
		recordUtility(Utility.CREATE_DB, dbname, options);
		return getInst().UTcreateDatabase(dbname, options);
	}

	/**
	 * Invoke a <code>createDB</code> utility request using the version 4 options.
	 * 
	 * @param dbname the name of the new database.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle createDatabase(String dbname, CreateDBOptions4 options) {
		recordUtility(Utility.CREATE_DB, dbname, options);
		return getInst().UTcreateDatabase4(dbname, options);
	}

	/**
	 * Invoke a <code>destroyDB</code> utility request.
	 * 
	 * @param dbname the name of the data.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle destroyDatabase(String dbname, DestroyOptions options) {
		recordUtility(Utility.DESTROY_DB, dbname, options);
		return getInst().UTdestroyDatabase(dbname, options);
	}

	/**
	 * Invoke a <code>backupDB</code> utility request.
	 * 
	 * @param dbname the name of the data.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle backupDatabase(String dbname, BackupOptions options) {
		recordUtility(Utility.BACKUP_DB, dbname, options);
		return getInst().UTbackupDatabase(dbname, options);
	}

	/**
	 * Invoke a <code>restoreDB</code> utility request.
	 * 
	 * @param dbname the name of the data.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle restoreDatabase(String dbname, RestoreOptions options) {
		recordUtility(Utility.RESTORE_DB, dbname, options);
		return getInst().UTrestoreDatabase(dbname, options);
	}

	/**
	 * Invoke a <code>optimizedb</code> utility request.
	 * 
	 * @param dbname the name of the data.
	 * @param options the options record.
	 * @return the process handle.
	 */
	public UtilityProcessHandle optimizeDatabase(String dbname, OptimizeOptions options) {
		recordUtility(Utility.OPTIMIZE_DB, dbname, options);
		return getInst().UToptimizeDatabase(dbname, options);
	}

	//
	// Invoke the VWLoad utility (depending on version/feature support)...
	//
	public UtilityProcessHandle vwLoad(String dbname, VWLoadOptions3_5 options) {
		IIapi.VersionInfo versionInfo = getVersionInfo();
		Set<VWLoadFeatureSet> featureSet = VWLoadFeatureSet.supportedFeatures(versionInfo);
		// Feature level 1, 2 or 3 picks the option class. Any other level throws
		// IllegalStateException.
		switch (VWLoadFeatureSet.whichLevel(featureSet)) {
		case 1:
			return vwloadDatabase(dbname, new VWLoadOptions(options));
		case 2:
			return vwloadDatabase3(dbname, new VWLoadOptions3(options));
		case 3:
			return vwloadDatabase3_5(dbname, options);
		default:
			throw new IllegalStateException(Intl.formatString("object#instance.unsupportedVersion", versionInfo.getVersionString(), "vwload"));
		}
	}

	//
	// Invoke a <code>vwload</code> utility request (feature level 1)...
	//
	public UtilityProcessHandle vwloadDatabase(String dbname, VWLoadOptions options) {
		recordUtility(Utility.VWLOAD, dbname, options);
		return getInst().UTvwLoad(dbname, options);
	}

	//
	// Invoke a <code>vwload</code> utility request (feature level 2)...
	//
	public UtilityProcessHandle vwloadDatabase3(String dbname, VWLoadOptions3 options) {
		recordUtility(Utility.VWLOAD, dbname, options);
		return getInst().UTvwLoad3(dbname, options);
	}

	//
	// Invoke a <code>vwload</code> utility request (feature level 3)...
	//
	public UtilityProcessHandle vwloadDatabase3_5(String dbname, VWLoadOptions3_5 options) {
		recordUtility(Utility.VWLOAD, dbname, options);
		return getInst().UTvwLoad3_5(dbname, options);
	}

	//
	// Invoke a <code>sysmod</code> utility request for the specified database...
	//
	public UtilityProcessHandle sysmodDatabase(String dbname, SysmodOptions options) {
		recordUtility(Utility.SYSMOD_DB, dbname, options);
		return getInst().UTsysmodDatabase(dbname, options);
	}

	//
	// Invoke a <code>usermod</code> utility request for the specified database...
	//
	public UtilityProcessHandle usermodDatabase(String dbname, UsermodOptions options) {
		recordUtility(Utility.USERMOD_DB, dbname, options);
		return getInst().UTusermodDatabase(dbname, options);
	}

	//
	// Invoke a <code>alterdb</code> utility request for the specified database...
	//
	public UtilityProcessHandle alterDatabase(String dbname, AlterOptions options) {
		recordUtility(Utility.ALTER_DB, dbname, options);
		return getInst().UTalterDatabase(dbname, options);
	}

	//
	// Invoke a <code>extend</code> utility request for the specified database...
	//
	public UtilityProcessHandle extendDatabase(String dbname, ExtendOptions options) {
		recordUtility(Utility.EXTEND_DB, dbname, options);
		return getInst().UTextendDatabase(dbname, options);
	}

	//
	// Invoke a <code>verifydb</code> utility request for the specified database...
	//
	public UtilityProcessHandle verifyDatabase(String dbname, VerifyOptions options) {
		recordUtility(Utility.VERIFY_DB, dbname, options);
		return getInst().UTverifyDatabase(dbname, options);
	}

	//
	// Invoke a <code>statdump</code> utility request for the specified database...
	//
	public UtilityProcessHandle statdumpDatabase(String dbname, StatdumpOptions options) {
		recordUtility(Utility.STATDUMP_DB, dbname, options);
		return getInst().UTstatdumpDatabase(dbname, options);
	}

	//
	// Invoke a <code>copydb</code> utility request for the specified database...
	//
	public UtilityProcessHandle copyDatabase(String dbname, CopyOptions options) {
		recordUtility(Utility.COPY_DB, dbname, options);
		return getInst().UTcopyDatabase(dbname, options);
	}

	//
	// Invoke a <code>unloaddb</code> utility request for the specified database...
	//
	public UtilityProcessHandle unloadDatabase(String dbname, UnloadOptions options) {
		recordUtility(Utility.UNLOAD_DB, dbname, options);
		return getInst().UTunloadDatabase(dbname, options);
	}

	//
	// Invoke a <code>infodb</code> utility request for the specified database...
	//
	public UtilityProcessHandle infoDatabase(String dbname, InfoOptions options) {
		recordUtility(Utility.INFO_DB, dbname, options);
		return getInst().UTinfoDatabase(dbname, options);
	}

	//
	// Invoke a <code>vwinfo</code> utility request (depending on version) for the specified database...
	//
	public UtilityProcessHandle vwInfo(String dbname, VWInfoOptions3 options) {
		// Version 3 options are used from raw version 3.0.1. Older servers get them converted.
		if (checkRawVersioningMet(3, 0, 1)) {
			return vwinfoDatabase3(dbname, options);
		} else {
			return vwinfoDatabase(dbname, new VWInfoOptions(options));
		}
	}

	//
	// Invoke a <code>vwinfo</code> utility request for the specified database...
	//
	public UtilityProcessHandle vwinfoDatabase(String dbname, VWInfoOptions options) {
		recordUtility(Utility.VWINFO_DB, dbname, options);
		return getInst().UTvwinfoDatabase(dbname, options);
	}

	//
	// Invoke a <code>vwinfo</code> utility request (version 3 options) for the specified database...
	//
	public UtilityProcessHandle vwinfoDatabase3(String dbname, VWInfoOptions3 options) {
		recordUtility(Utility.VWINFO_DB, dbname, options);
		return getInst().UTvwinfoDatabase3(dbname, options);
	}

	public String[] getNonUnicodeCollationsSupported() {
		return getInst().FSgetNonUnicodeCollations();
	}

	public String[] getUnicodeCollationsSupported() {
		return getInst().FSgetUnicodeCollations();
	}

	public void getUsers(boolean refresh) {
		users = UserObject.getUsers(this, users, refresh);
	}
	
	public List<UserObject> getUsersList(boolean refresh) {
		// Unlike getUsers, the result is not stored in the users field.
		return UserObject.getUsers(this, users, refresh);
	}

	public void getGroups(boolean refresh) {
		groups = GroupObject.getGroups(this, groups, refresh);
	}

	public void getRoles(boolean refresh) {
		roles = RoleObject.getRoles(this, roles, refresh);
	}

	public void getProfiles(boolean refresh) {
		profiles = ProfileObject.getProfiles(this, profiles, refresh);
	}

	public void getVnodes(boolean refresh) {
		vnodes = VnodeObject.getVnodes(this, vnodes, refresh);
	}

	public void getLocations(boolean refresh) {
		locations = LocationObject.getLocations(this, locations, refresh);
	}

	public void getLogStatus(boolean refresh) {
		// Read on a first call without refresh, and re-read on refresh once the state is known; a
		// refresh before that reads nothing.
		if (!knowTransactionLogState ^ refresh) {
			IIapi inst = getInst();
			
			// Log 1 is the primary transaction log and log 2 the dual log.
			primaryLogConfigured = inst.isTransactionLogConfigured(1, null); // primary
			dualLogConfigured = inst.isTransactionLogConfigured(2, null); // dual

			knowTransactionLogState = true;
		}
	}

	/**
	 * Creates a named pipe.
	 * 
	 * @return the name of the pipe.
	 */
	public String createNamedPipe() {
		IIapi inst = getInst();
		return inst.FScreateNamedPipe();
	}

	/**
	 * Destroys a named pipe.
	 * 
	 * @param name the pipe name.
	 */
	public void destroyNamedPipe(String name) {
		IIapi inst = getInst();
		inst.FSdestroyNamedPipe(name);
	}

	public boolean isDbmsAuthenticationSupported() {
		// An unknown (null) answer is treated as false. The same applies to
		// isDbmsAuthenticationEnabled.
		Boolean supported = getInst().supportsDBMSAuth();
		if (supported == null) {
			return false;
		} else {
			return supported;
		}
	}

	public boolean isDbmsAuthenticationEnabled() {
		Boolean enabled = getInst().usingDBMSAuth();
		if (enabled == null) {
			return false;
		} else {
			return enabled;
		}
	}

	public boolean canUpdateAuthentication() {
		return isFunctionAvailable(APIFunction.UPDATE_AUTHENTICATION);
	}

	// Update authentication information on the fly...
	public void updateAuthentication(SessionAuth sessionAuth) {
		// ci is the registry key, so the entry is removed before the credentials change and put
		// back afterwards. The entry then sits under the ConnectionInfo as it is now. The cached
		// name server privilege is cleared so it is re-checked under the new user.
		instanceMap.remove(ci); // Update ConnectInfo associated with this
		ci.setSessionAuth(sessionAuth);
		auth = sessionAuth;
		instanceMap.put(ci, this); // Put back with updated ConnectInfo
		userHasNameServerPrivileges = null;
		synchronized (threadInstMap) {
			// Every thread's connection gets the new credentials.
			Iterator<IIapi> it = threadInstMap.values().iterator();
			while (it.hasNext()) {
				IIapi inst = it.next();
				inst.updateAuthentication(sessionAuth.getAuthType(), sessionAuth.getUID(),
					sessionAuth.getAltUID(), sessionAuth.getPWD(), sessionAuth.getDBMSPWD(), sessionAuth.getAltPWD());
			}
			if (initialInst != null) {
				initialInst.updateAuthentication(sessionAuth.getAuthType(), sessionAuth.getUID(),
					sessionAuth.getAltUID(), sessionAuth.getPWD(), sessionAuth.getDBMSPWD(), sessionAuth.getAltPWD());
			}
		}
	}

	/**
	 * Checks if the server version is at least the target version, using a
	 * pseudo-version for a VW product.
	 * 
	 * @param majorVersion the target major.
	 * @param minorVersion the target minor.
	 * 
	 * @return <code>true</code> if the minimum requirements are met.
	 */
	public boolean checkVersioningRequirementsMet(int majorVersion, int minorVersion) {
		return checkVersioningRequirementsMet(majorVersion, minorVersion, true);
	}

	/**
	 * Checks if the server version is at least the target version, using a
	 * pseudo-version for a VW product.
	 * 
	 * @param majorVersion the target major.
	 * @param minorVersion the target minor.
	 * @param acceptVW if <code>false</code>, then a VW instance never meets the requirements.
	 * 
	 * @return <code>true</code> if the minimum requirements are met.
	 */
	public boolean checkVersioningRequirementsMet(int majorVersion, int minorVersion, boolean acceptVW) {
		return checkVersioningRequirementsMet(majorVersion, minorVersion, -1, acceptVW);
	}

	/**
	 * Checks if the server version is at least the target version, using a
	 * pseudo-version for a VW product.
	 * 
	 * @param majorVersion the target major.
	 * @param minorVersion the target minor.
	 * @param revisionNumber the target revision (-1 as passed by the shorter overloads).
	 * @param acceptVW if <code>false</code>, then a VW instance never meets the requirements.
	 * 
	 * @return <code>true</code> if the minimum requirements are met.
	 */
	public boolean checkVersioningRequirementsMet(int majorVersion, int minorVersion, int revisionNumber, boolean acceptVW) {
		// A VW server is compared through pseudoVWVersion, not its own version. With acceptVW
		// false, a VW server always fails.
		boolean isVector = isVW();
		if (isVector && !acceptVW) {
			return false;
		} else {
			IIapi.VersionInfo versionInfo = isVector ? pseudoVWVersion : getVersionInfo();
			return versionInfo.compareVersion(majorVersion, minorVersion, revisionNumber) >= 0;
		}
	}

	/**
	 * Checks if the server version is at least the target version,
	 * ignoring the VW pseudo-version.
	 * 
	 * @param major the target major.
	 * @param minor the target minor.
	 * @param rev the target patch.
	 * @return <code>true</code> if the minimum requirements are met.
	 */
	public boolean checkRawVersioningMet(int major, int minor, int rev) {
		// This uses the server's own version, even for VW. Compare checkVersioningRequirementsMet.
		return getVersionInfo().compareVersion(major, minor, rev) >= 0;
	}

	// Used for debugging hangs etc.
	private void dumpThreadInstMap() {
		synchronized (threadInstMap) {
			logger.debug("===== Dump thread map: size = %1$d", threadInstMap.size());
			for (Map.Entry<Thread, IIapi> entry : threadInstMap.entrySet()) {
				logger.debug("==== %1$s -> %2$s", entry.getKey(), entry.getValue());
			}
			logger.debug("===== End of thread map dump");
		}
	}
}

/*
 * Keeps one cached view of a database server instance for a Pivot tree. It wraps the
 * InstanceObject loaded from a ConnectionInfo, builds wrapper lists for databases, users, groups,
 * roles, profiles, vnodes and locations, plus server and configuration objects, and fills the
 * matching @BXML tree branches on demand. loadTree reads the tree, attaches the branch-expansion,
 * disabled-node and right-click listeners, sets the running state, and registers the object in a
 * static map keyed by its install ID, where getInstance finds it later. Opening a branch loads
 * that folder's contents once, while refreshNode and refreshBranch reload what was already loaded.
 * The data calls go through getInstanceObject, which loads the instance object on first use.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.SessionAuth;
import com.mimerio.director.pivot.Actions;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DirectorAction;
import com.mimerio.director.pivot.RunningServers;
import com.mimerio.director.pivot.ServerBranchClass;
import com.mimerio.director.pivot.TrafficLight;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.discovery.Discovery;
import com.mimerio.exception.ServerDisconnectException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.DatabaseObject;
import com.mimerio.object.GroupObject;
import com.mimerio.object.HadoopConfig;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LocationObject;
import com.mimerio.object.ProfileObject;
import com.mimerio.object.RoleObject;
import com.mimerio.object.RunningServer;
import com.mimerio.object.UserObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Filter;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewBranchListener;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

/**
 * The constructor only copies the connection and the filter flag and derives names from them.
 * Nothing is fetched from the server until getInstanceObject or loadTree runs.
 */
public class InstanceInfo {
	public InstanceInfo(ConnectionInfo ci, boolean filterDatabaseObjects) {
		this.ci= ci;
		this.filterDatabaseObjects = filterDatabaseObjects;
		
		// init reads everything it needs from ci, so ci must be assigned before this call.
		init();
	}
	
	
	/////////////////////////
	//	static members
	/////////////////////////
	private static Map<String,InstanceInfo>	installMap = new HashMap<String,InstanceInfo>();
	
	// helper method to keep all methods producing install_ids consistent
	private static String formatInstallID(ConnectionInfo ci) {
		// The ID is the discovery info text followed by the ConnectionInfo hash code as eight
		// upper-case hex digits in brackets; a hash code of 255 gives the suffix (000000FF). Two
		// connections with the same discovery info therefore get distinct IDs when their hash
		// codes differ.
		return String.format("%1$s(%2$08X)", ci.getDiscoveryInfo(), ci.hashCode());
	}

	/////////////////////////
	//	class members
	/////////////////////////
	private ConnectionInfo	ci= null;
	/**
	 * Passed to the InstanceObject when it is loaded, and pushed to it again by setFilterObjects.
	 */
	private boolean			filterDatabaseObjects= false;
	private Discovery.ExtendedInfo	di= null;
	private SessionAuth		sessionAuth= null;
	private InstanceObject	instanceObject= null;
	private InstallationInfo installationInfo= null;
	/**
	 * Set by loadTree. setInstanceState, setRunningIcons, locateDatabaseBranch and
	 * expandTreeToBranch all use it, so loadTree must run before them.
	 */
	public TreeView			instTree= null;
	@BXML public TreeBranch	instanceNode= null;
	@BXML public TreeBranch	sysdb= null;
	@BXML public TreeBranch	userdb= null;
	/**
	 * A case-insensitive map that getDatabases replaces with an empty one. Null means the
	 * databases were never loaded, which the load/refresh test relies on.
	 */
	public Map<String,DatabaseInfo>	dbs= null;
	@BXML public TreeBranch	users;
	public List<UserInfo>	usersList= null;
	@BXML public TreeBranch	groups;
	public List<GroupInfo>	groupsList= null;
	@BXML public TreeBranch	roles;
	public List<RoleInfo>	rolesList= null;
	@BXML public TreeBranch	profiles;
	public List<ProfileInfo> profilesList= null;
	/**
	 * Cache of lower-cased user, group, role and profile names for isUniqueUserName. It is set to
	 * null whenever one of those four lists is reloaded.
	 */
	private Set<String> userNameSet= null;
	@BXML public TreeBranch	vnodes;
	public List<VnodeInfo>	vnodesList= null;
	@BXML public TreeBranch	management;
	@BXML public TreeBranch	servers;
	@BXML public TreeBranch	locations;
	public List<LocationInfo> locationsList= null;
	@BXML public TreeBranch	systemLocations;
	public List<LocationInfo> systemLocationsList= null;
	/**
	 * Created on the first loadServers call. While it is null, getNumberofRunningServers reports
	 * 0.
	 */
	public RunningServers	runningServers= null;
	public HadoopConfigInfo hadoopConfigInfo= null;
	public VectorConfigInfo vectorConfigInfo= null;
	public DASConfigInfo dasConfigInfo= null;
	public BridgeServerConfigInfo bridgeServerConfigInfo= null;
	public DBMSServerConfigInfo dbmsServerConfigInfo= null;
	public RemoteCommandServerConfigInfo remoteCommandServerConfigInfo= null;
	public NetServerConfigInfo netServerConfigInfo= null;
	public NameServerConfigInfo nameServerConfigInfo= null;
	public RecoveryServerConfigInfo recoveryServerConfigInfo= null;
	public TransactionLogConfigInfo primaryTransactionLogConfigInfo= null;
	public TransactionLogConfigInfo dualTransactionLogConfigInfo= null;
	/**
	 * Becomes true after the first successful getLogStatus fetch, and plays the role that a
	 * non-null list plays for the other loaders.
	 */
	private boolean knowTransactionLogState= false;
	/**
	 * Recomputed on each vnode load from the vnodes in that load.
	 */
	private boolean hasInstallationPassword= false;
	private String  instanceStr= null;
	/**
	 * The key under which loadTree registers this object in installMap, and also the automation ID
	 * of its tree.
	 */
	private String	installID;
	private String	shortName= null;
	/**
	 * Holds the result of the last name-server ping made by setInstanceState.
	 */
	private boolean isRunning= false;
	private boolean isVW= false;
	private boolean isX100= false;
	private boolean isRemote= false;
	private boolean isOnHadoop= false;

	private InstanceInfo() {
		super();
	}

	/**
	 * Derives the display name, the short name and the install ID from the connection.
	 * getInstanceObject calls it again for direct connections after the instance object has
	 * loaded.
	 */
	private void init() {
		this.di = this.ci.getDiscoveryInfo();
		this.isRemote= !this.ci.getLocal();
		this.sessionAuth= this.ci.getSessionAuth();
		this.instanceStr= di.toString();
		this.shortName= di.toShortName();
		
		this.installID= formatInstallID(this.ci);
		Logging.Info("init set installID to %1$s",installID);
	}

	public ConnectionInfo getConnectionInfo() {
		return ci;
	}

	public TreeView getTreeView() {
		return instTree;
	}
	
	public String getInstallID() {
		return installID;
	}
	
	public boolean getFilterObjects() {
		return filterDatabaseObjects;
	}
	
	public void setFilterObjects(boolean filterDatabaseObjects) {
		this.filterDatabaseObjects = filterDatabaseObjects;
		if (instanceObject != null) {
			instanceObject.setFilterObjects(filterDatabaseObjects);
		}
		// refreshTree reloads only the lists that were loaded before, and the instance object now
		// carries the new filter setting.
		refreshTree();
	}
	
	public boolean isVW() {
		return isVW;
	}

	public boolean isX100() {
		return isX100;
	}

	public boolean isOnHadoop() {
		return isOnHadoop;
	}

	/**
	 * These three delegate to getInstanceObject, so they load the instance object on the first
	 * call. isVW, isX100 and isOnHadoop instead return fields that stay false until that load has
	 * happened.
	 */
	public boolean isLinux() {
		return getInstanceObject().isLinux();
	}

	public boolean isWindows() {
		return getInstanceObject().isWindows();
	}
	
	public boolean isWindowsWithUAC() {
		return getInstanceObject().isWindowsWithUAC();
	}

	public boolean isRunning() {
		return isRunning;
	}
	
	public boolean isRemote() {
		return isRemote;
	}

	public boolean hasInstallationPassword() {
		// guarantee that we know this
		loadVnodes(false);
		// loadVnodes(false) computes the flag only on the first load. Later calls return the value
		// from the last load or refresh.
		return hasInstallationPassword;
	}

	public static InstanceInfo getInstance(TreeView tree) {
		// The tree's automation ID is the install ID set in loadTree, so only trees built by
		// loadTree are found here.
		return getInstance(tree.getAutomationID());
	}
	
	public static InstanceInfo getInstance(ConnectionInfo ci) {
		return getInstance(formatInstallID(ci));
	}
	
	public static InstanceInfo getInstance(String id) {
		// Returns null for IDs that loadTree never registered or that unloadAndRemoveInstance
		// removed. A found entry gets its instance object loaded before it is returned.
		InstanceInfo info= installMap.get(id);
		if (info != null) {
			info.getInstanceObject();
		}
		return info;
	}
	
	public static void unloadAllInstances(boolean allThreads) {
		// With allThreads false, each instance object is unloaded with that flag and the entries
		// stay in the map, so getInstance still returns them.
		for (InstanceInfo info : installMap.values()) {
			info.unloadInstance(allThreads);
		}
		if (allThreads) {
			installMap.clear();
		}
	}
	
	public InstanceObject getInstanceObject(boolean load) {
		// The load happens only when no instance object is cached and load is true, so
		// getInstanceObject(false) returns null before the first load. The VW, X100 and Hadoop
		// flags are copied only here, once, and later calls do not change them.
		if (instanceObject == null && load) {
			Logging.Debug("getInstanceObject: loading instance for '%1$s'", di);
			instanceObject= InstanceObject.getInstanceObject(ci, filterDatabaseObjects);
			isVW= instanceObject.isVW();
			isX100= instanceObject.isX100();
			isOnHadoop= instanceObject.isOnHadoop();
			// For direct connections init runs again after the load and recomputes the names and
			// installID from ci.
			if (ci.isDirectConnect()) {
				init();
			}
		}
		return instanceObject;
	}
	
	public InstanceObject getInstanceObject() {
		return getInstanceObject(true);
	}
	
	/*
	 * The allThreads flag is passed on to the instance object to select
	 * whether the instance is unloaded for all threads.
	 */
	public void unloadInstance() {
		unloadInstance(true);
	}
	public void unloadInstance(boolean allThreads) {
		// Does nothing if the instance object was never loaded. The field is kept, so later
		// getInstanceObject calls return the same object.
		if (instanceObject != null) {
			instanceObject.unloadInstance(allThreads);
		}
	}

	public void unloadAndRemoveInstance() {
		unloadInstance(true);
		// Removal uses the current installID, which is the key loadTree registered under.
		installMap.remove(installID);
	}

	@Override
	public String toString() {
		return instanceStr;
	}
	
	public String getInstanceName() {
		return instanceStr;
	}
	
	public String toShortName() {
		return shortName;
	}

	public SessionAuth getSessionAuth() {
		return sessionAuth;
	}
	
	public boolean verifyClientFullyAuthorized() {
		IIapi				inst= getInstanceObject().getInst();
		boolean				authorized= inst.isClientFullyAuthorized();
		
		// On refusal, a warning dialog shows the short instance name and the name-server ID, and
		// false is returned; the caller decides whether to stop.
		if (!authorized) {
			new MessageDialog(AppUtil.getMainWindow(), MessageType.WARNING, Intl.getString("notAuthorizedTitle"), Intl.formatString("notAuthorizedMsg", shortName, inst.IDnameServer()), null, null, -1, -1, null, false, false, null, null);
		}
		return authorized;
	}

	/**
	 * Registered on the tree in loadTree. When a folder is opened, this listener loads its data
	 * from the instance and retries after a reconnect request.
	 */
	private class BranchListener extends TreeViewBranchListener.Adapter {
		/**
		 * Filled the first time the INSTANCE node is expanded, using the tree's automation ID; the
		 * per-instance folder cases read it through this field.
		 */
		private InstanceInfo info= null;
		/**
		 * Pivot 2.0.5 asks no vote before an expansion (nor a collapse): branchExpanded takes this
		 * one after it, and collapses the branch again unless it is approved.
		 */
		public Vote previewBranchExpandedChange(TreeView treeView,	Sequence.Tree.Path path) {
			// Defaults to approve; only the VNODES_FOLDER case can change the vote.
			Vote								result= Vote.APPROVE;

			Logging.Debug("previewBranchExpandedChange: path=%1$s", path.toString());			
			{
				@SuppressWarnings("unchecked")
				TreeBranch						treeRoot= (TreeBranch)treeView.getTreeData();
				// The path is resolved against the tree data root, so it must be a path from that
				// root.
				TreeNode						currNode= Sequence.Tree.get(treeRoot, path);
				Object							currData = currNode.getUserData();
				ContextMenuType					menuType= ContextMenuType.valueOf(currData);

				Logging.Debug("previewBranchExpandedChange: menuType=%1$s", menuType);
				switch (menuType) {
				case VNODES_FOLDER:
					InstanceObject				instObj= getInstanceObject();
					// An authenticated OS user lets the vnodes folder open at once.
					if (instObj.hasAuthenticatedOSUser()) {
						result= Vote.APPROVE;
					} else if (instObj.isDbmsAuthenticationEnabled() ) {
						if (instObj.canUpdateAuthentication()) {
							// ask for OS credentials, then retry the expansion
							ActionInfo				actInfo= new ActionInfo(treeView);

							// Two actions are queued on the application object: first the
							// credential prompt, then a copy of the same context marked retrying
							// that expands the branch at path again. Only the first is started
							// here, and the expand action stays queued behind it.
							actInfo.setContext(treeView, menuType, currNode);
							actInfo.otherData= path;
							actInfo.appObj.addQueuedAction(Actions.requestOSUserNameAndPassword, actInfo);
							ActionInfo retryInfo= new ActionInfo(actInfo);
							retryInfo.retrying= true;
							retryInfo.otherData= path;
							actInfo.appObj.addQueuedAction(Actions.expandTreeBranch, retryInfo);
							actInfo.appObj.performNextQueuedAction();
							// DEFER is not APPROVE, so branchExpanded collapses the branch, but
							// only DENY leads to the warning in branchExpandedChangeVetoed.
							result= Vote.DEFER;
						} else {
							// Authentication cannot be updated on this instance, so expansion is
							// refused and the dual-authentication warning is shown.
							result= Vote.DENY;
						}
					} else {
						// reported in branchExpandedChangeVetoed
						result= Vote.DENY;
					}
					break;
				default:
					result= Vote.APPROVE;
					break;
				}
			}
			return result;
		}

		public void branchExpandedChangeVetoed(TreeView treeView, Sequence.Tree.Path path, Vote vote) {
			// Called from branchExpanded after the collapse. Only a DENY vote produces a message;
			// DEFER stays silent because the retry is already queued.
			if (vote == Vote.DENY) {
				AppUtil.warning(Intl.getString("dualAuthUpgradeRequired"));
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void branchExpanded(TreeView treeView, Sequence.Tree.Path path) {
			Logging.Debug("in branchExpanded at path: %1$s", path.toString());
			// The vote is taken after the tree has already expanded, so a refusal has to undo the
			// expansion by collapsing the same path.
			Vote vote= previewBranchExpandedChange(treeView, path);
			if (vote != Vote.APPROVE) {
				treeView.collapseBranch(path);
				branchExpandedChangeVetoed(treeView, path, vote);
				return;
			}
			// Each pass is one attempt. A ServerReconnectException restarts the whole load, and
			// every other outcome ends the loop with a break.
			while (true) {
				// The wait cursor is set for each attempt and restored in finally, whether the
				// attempt succeeds or throws.
				Cursor						cursor= AppUtil.setWaitCursor(treeView);
				// The selection is cleared before loading and set again only on success, so a
				// failed attempt leaves nothing selected.
				treeView.clearSelection();
				try {
					final TreeBranch						treeRoot= (TreeBranch)treeView.getTreeData();
					final TreeNode							currNode= Sequence.Tree.get(treeRoot, path);
					Object									currData = currNode.getUserData();
					final ContextMenuType					menuType= ContextMenuType.valueOf(currData);
					
					Logging.Debug("expanded node name = %1$s, menuType=%2$s", currNode.getText(), menuType);
					// Drops the last index of path: for path [0, 2, 1] the parent path is [0, 2],
					// and a grandparent path built the same way is [0].
					Sequence.Tree.Path						parentPath= new Sequence.Tree.Path(path, path.getLength() - 1);
					Logging.Debug("path = %1$s, parent path = %2$s", path.toString(), parentPath.toString());
					
					// Null for leaf nodes; it also decides below whether a first child is
					// selected.
					TreeBranch currBranch = (currNode instanceof TreeBranch) ? (TreeBranch)currNode:null;
					TreeBranch	parentNode = null;
					Object		parentData= null;
					ContextMenuType	parentType= null;
					Sequence.Tree.Path grandparentPath= null;
					TreeBranch	grandparentNode= null;
					DatabaseInfo dbi= null;
					TableInfo tbi= null;
					// Each folder case loads with refresh false, so a folder loaded before is not
					// fetched again. The object owning the data is taken from the user data of the
					// parent or grandparent node.
					switch (menuType) {
					case VNODES_FOLDER:
						info.loadVnodes(false);
						break;
					case INSTANCE:
						// The listener's info field is set here, from the tree's automation ID,
						// the first time the instance node is expanded.
						if (info == null) {
							info= InstanceInfo.getInstance(treeView);
						}
						break;
					case DATABASES_FOLDER:
						loadDatabases(false);
						break;
					case TABLES_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("TABLES_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						// The parent of a tables folder carries the DatabaseInfo as its user data,
						// and the cast depends on that layout.
						dbi= (DatabaseInfo)parentData;
						dbi.loadTables(menuType, false);
						break;
					case SYSTEM_TABLES_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							// System folders sit one level deeper, under an intermediate node, so
							// their DatabaseInfo is on the grandparent. The load is skipped when
							// the branch already has children.
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							dbi= (DatabaseInfo)grandparentNode.getUserData();
							dbi.loadTables(menuType, false);
						}
						break;
					case VIEWS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("VIEWS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						dbi= (DatabaseInfo)parentData;
						dbi.loadTables(menuType, false);
						break;
					case SYSTEM_VIEWS_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							dbi= (DatabaseInfo)grandparentNode.getUserData();
							dbi.loadTables(menuType, false);
						}
						break;
					case COLUMNS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("COLUMNS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						// Table-level folders take their TableInfo from the parent node.
						tbi= (TableInfo)parentData;
						tbi.loadColumns(false);
						break;
					case KEYS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("KEYS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						tbi= (TableInfo)parentData;
						tbi.loadKeys(false);
						break;
					case CONSTRAINTS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("CONSTRAINTS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						tbi= (TableInfo)parentData;
						tbi.loadConstraints(false);
						break;
					case PARTITIONS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("PARTITIONS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						tbi= (TableInfo)parentData;
						tbi.loadPartitions(false);
						break;
					case SYSTEM_PARTITIONS_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							tbi= (TableInfo)grandparentNode.getUserData();
							tbi.loadPartitions(false);
						}
						break;
					case INDEXES_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("INDEXES_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						tbi= (TableInfo)parentData;
						tbi.loadIndexes(false);
						break;
					case SYSTEM_INDEXES_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							tbi= (TableInfo)grandparentNode.getUserData();
							tbi.loadIndexes(false);
						}
						break;
					case RULES_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("RULES_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						tbi= (TableInfo)parentData;
						tbi.loadRules(false);
						break;
					case SYSTEM_RULES_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							tbi= (TableInfo)grandparentNode.getUserData();
							tbi.loadRules(false);
						}
						break;
					case VIEW:
					case SYSTEM_VIEW:
						// A view node is itself the expanded branch, so its ViewInfo comes from
						// its own user data and loads its columns.
						ViewInfo				vwi= (ViewInfo)currData;
						vwi.loadColumns(false);
						break;
					case DB_GRANTEES_FOLDER:
						// Grantee and alarm folders hang under an intermediate node of the
						// database, so the DatabaseInfo comes from the grandparent.
						grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
						grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
						dbi= (DatabaseInfo)grandparentNode.getUserData();
						dbi.loadGrantees(false);
						break;
					case DB_ALARMS_FOLDER:
						grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
						grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
						dbi= (DatabaseInfo)grandparentNode.getUserData();
						dbi.loadAlarms(false);
						break;
					case STORED_PROCS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						parentType= ContextMenuType.valueOf(parentData);
						Logging.Debug("STORED_PROCS_FOLDER parent node name = %1$s, menuType=%2$s", parentNode.getText(), parentType);
						dbi= (DatabaseInfo)parentData;
						dbi.loadProcedures(false);
						break;
					case SYSTEM_STORED_PROCS_FOLDER:
						// may have been dynamically added and loaded by script
						if (currBranch.isEmpty()) {
							grandparentPath= new Sequence.Tree.Path(parentPath, parentPath.getLength() - 1);
							grandparentNode = (TreeBranch) Sequence.Tree.get(treeRoot,grandparentPath);
							dbi= (DatabaseInfo)grandparentNode.getUserData();
							dbi.loadProcedures(false);
						}
						break;
					case OWNERS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						// Reads the user data of the parent's parent, which is the grandparent of
						// the expanded node, matching refreshNode's OWNERS_FOLDER case.
						parentData = parentNode.getParent().getUserData();
						dbi= (DatabaseInfo)parentData;
						dbi.loadOwners(false);
						break;
					case SEQUENCES_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						dbi= (DatabaseInfo)parentData;
						dbi.loadSequences(false);
						break;
					case DBEVENTS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						dbi= (DatabaseInfo)parentData;
						dbi.loadDbEvents(false);
						break;
					case SYNONYMS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						dbi= (DatabaseInfo)parentData;
						dbi.loadSynonyms(false);
						break;
					case USERS_FOLDER:
						// The security lists load through this instance's load methods, and each
						// of them also resets userNameSet.
						info.loadUsers(false);
						break;
					case GROUPS_FOLDER:
						info.loadGroups(false);
						break;
					case ROLES_FOLDER:
						info.loadRoles(false);
						break;
					case PROFILES_FOLDER:
						info.loadProfiles(false);
						break;
					case VNODE_LOGINS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();
						// Vnode subfolders find their VnodeInfo on the parent node.
						VnodeInfo				vi= (VnodeInfo)parentData;
						vi.loadLogins(false);
						break;
					case VNODE_CONNECTIONS_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();						
						vi= (VnodeInfo)parentData;
						vi.loadConnections(false);
						break;
					case VNODE_ATTRIBUTES_FOLDER:
						parentNode = (TreeBranch) Sequence.Tree.get(treeRoot,parentPath);
						parentData = parentNode.getUserData();						
						vi= (VnodeInfo)parentData;
						vi.loadAttributes(false);
						break;
					case MANAGEMENT_FOLDER:
						// Hadoop configuration is added under the management folder only for
						// Hadoop instances, and only while none has been created.
						if (isOnHadoop && info.hadoopConfigInfo == null) {
							info.loadHadoopConfigInfo(false);
						}
						break;
					case SERVERS_FOLDER:
						// Servers are loaded here only if no RunningServers exists yet; later
						// updates come from setInstanceState or refreshNode.
						if (info.runningServers == null) {
							info.loadServers(false);
						}
						break;
					case HADOOP_MASTER_FOLDER:
					case HADOOP_NAMENODE_FOLDER:
					case HADOOP_SLAVES_FOLDER:
						if (info.hadoopConfigInfo == null) {
							info.loadHadoopConfigInfo(false);
						}
						break;
					case LOGS_FOLDER:
						// Log status and the two log nodes are built only on the first expansion;
						// refreshNode rebuilds them afterwards.
						if (!info.knowTransactionLogState) {
							info.getLogStatus(false);
							loadLogs(currBranch);
						}
						break;
					case LOCATIONS_FOLDER:
					case SYSTEM_LOCATIONS_FOLDER:
						// Both location folders share one load, which fills both branches.
						info.loadLocations(false);
						break;
					default:
						break;
					}
					
					// select the first child if the branch is not empty and
					// is not an instance that is not running
					Sequence.Tree.Path selectedPath = new Sequence.Tree.Path(path);
					// selectedPath is a copy, so add(0) makes it point at the first child while the
					// path handed to later listeners still names the branch. An INSTANCE branch gets
					// its first child selected only while running, so a stopped instance keeps its
					// own node selected. Leaves and empty branches also select themselves.
					if (currBranch != null && currBranch.getLength() > 0 &&
						(menuType != ContextMenuType.INSTANCE || (info != null && info.isRunning()))) {
						selectedPath.add(0);
					}
					treeView.setSelectedPath(selectedPath);
					
					// success!
					break;
				} catch (ServerReconnectException srex) {
					// reconnect requested, retry
					Logging.Info("Caught ServerReconnectException while expanding a branch, retrying...");
				} catch (ServerDisconnectException sdex ) {
					// A disconnect shows the error, unloads the instance object for all threads
					// and ends the attempt.
					MessageDialog.showException(AppUtil.getMainWindow(), sdex);
					unloadInstance(true);
					break;
				} catch (IIapi.Exception ie) {
					// Other API errors are shown and end the attempt, but the instance object
					// stays loaded.
					MessageDialog.showException(AppUtil.getMainWindow(), ie);
					break;
				} finally {
					AppUtil.restoreCursor(cursor);
				}
			}
		}
	}

	/*
	 * We keep things that are not possible for an instance/database that
	 * is not running in their own branch. Therefore, we can create a very
	 * simple filter that just checks the ContextMenuType of the node.
	 */
	private class DisabledFilter implements Filter<TreeNode> {

		@Override
		public boolean include(TreeNode item) {
			// Returning true marks a node as disabled, so the listed folders grey out whenever
			// this filter is installed, which setInstanceState does while the instance is stopped.
			boolean	disabled= false;
			Object	data = item.getUserData();
			
			if (data != null) {
				ContextMenuType				type= ContextMenuType.valueOf(data);
				switch (type) {
				case VNODES_FOLDER:
				case DATABASES_FOLDER:
				case LOCATIONS_FOLDER:
				case SYSTEM_DATABASES_FOLDER:
				case SECURITY_FOLDER:
					disabled= true;
					break;
				case VECTORWISE:
					// On a stopped instance, VECTORWISE stays enabled only when isVW was set by
					// loading the instance object.
					disabled= !isVW;
					break;
				default:
					break;
				}
			}
			return disabled;
		}
		
	}

	/*
	 * Simple filter that disables the vnodes folder by checking the
	 * ContextMenuType of the node.
	 */
	private class NameServerFilter implements Filter<TreeNode> {

		@Override
		public boolean include(TreeNode item) {
			// Disables only VNODES_FOLDER. Every other node stays enabled, including nodes without
			// user data.
			boolean	disabled= false;
			Object	data = item.getUserData();
			
			if (data != null) {
				ContextMenuType				type= ContextMenuType.valueOf(data);
				switch (type) {
				case VNODES_FOLDER:
					disabled= true;
					break;
				default:
					break;
				}
			}
			return disabled;
		}
		
	}

	/**
	 * Only the running-dependent folders are recursed into and given a new icon: VNODES,
	 * LOCATIONS, SYSTEM_DATABASES, SECURITY and DATABASES. Every other child is skipped entirely,
	 * so nodes nested under other types are never visited.
	 */
	@SuppressWarnings("unchecked")
	private void setRunningIcons(TreeBranch root, boolean enabled) {
		for (TreeNode node:root) {
			Object								data= node.getUserData();
			
			if (data != null) {
				ContextMenuType					type= ContextMenuType.valueOf(data);

				switch (type) {
				case VNODES_FOLDER:
				case LOCATIONS_FOLDER:
				case SYSTEM_DATABASES_FOLDER:
				case SECURITY_FOLDER:
					break;
				case DATABASES_FOLDER:
					if (enabled) {
						// we are being connected, reload this now...
						dbs= null;
						loadDatabases(false);
					}
					break;
				default:
					// only the folders above depend on the running state
					continue;
				}
				// Children are handled before the node's own icon, and the cast expects these
				// folder types to be branches.
				setRunningIcons((TreeBranch)node, enabled);
				if (enabled) {
					node.setIcon(AppUtil.loadImage("folder_16.gif"));
				} else {
					// indicate that we are stopped
					node.setIcon(AppUtil.createOverlayImage("folder_16.gif", "warning-overlay.gif"));
					// The path is looked up from the tree root because the node is only known here
					// as a child of root.
					TreeBranch treeRoot= (TreeBranch)instTree.getTreeData();
					Sequence.Tree.Path ourPath= Sequence.Tree.pathOf(treeRoot, node);
					if (instTree.isBranchExpanded(ourPath)) {
						// undo the expansion we already received
						instTree.collapseBranch(ourPath);
					}
				}
			}
		}
	}

	public void setInstanceIcon(TrafficLight trafficLight) {
		// A null traffic light leaves the current icon unchanged. isEncrypted is called on the
		// field directly, so the instance object must already be loaded.
		if (trafficLight != null) {
			if (instanceObject.isEncrypted()) {
				instanceNode.setIcon(AppUtil.createOverlayImage("lock.png", trafficLight.getIconOverlay()));
			} else {
				instanceNode.setIcon(trafficLight.getIcon(ServerBranchClass.INGRES));
			}
		}

	}
	
	// returns whether or not instance is running
	public boolean setInstanceState(boolean initial) {
		// Loads the instance object if it is not loaded yet.
		InstanceObject						instObj= getInstanceObject();
		boolean								oldIsRunning= isRunning;
		
		// isRunning is cleared before the checks, so an exception from the privilege check or the
		// ping leaves the instance marked as stopped, and the finally block installs the disabled
		// filter.
		isRunning= false;
		try {
			// check that we have the privileges needed to reach the name server
			instObj.checkNameServerPrivileges();
			
			isRunning= instObj.pingNameServer(-1);
			// Servers and icons are rebuilt on the first call and whenever the running state
			// flips. The first call loads servers without refresh; later calls refresh them.
			if (initial || isRunning != oldIsRunning) {
				loadServers(!initial); // refresh if not first time
				setRunningIcons(instanceNode, isRunning);
			}
		} finally {
			// refresh the state
			instTree.setDisabledNodeFilter(isRunning?null:new DisabledFilter());
		}
		return isRunning;
	}
	
	public TreeView loadTree() {
		Logging.Info("loadTree for instance %1$s",installID);
		// The @BXML branch fields are used right after this read, so the tree resource must supply
		// them.
		instTree= (TreeView)AppUtil.readObject("install_tree",this);
		instTree.getTreeViewBranchListeners().add(new BranchListener());
		// The disabled filter is installed before the state is known; setInstanceState replaces it
		// with null once the name server answers.
		instTree.setDisabledNodeFilter(new DisabledFilter());
		instTree.getComponentMouseButtonListeners().add(new InstanceTreeMouseButtonListener());
		// Passing true forces the first server load and icon pass, whatever isRunning held before.
		setInstanceState(true);

		instanceNode.setText(instanceStr);
		instTree.setAutomationID(installID);
		// Registration happens last, so getInstance cannot find this object until its tree is
		// built.
		installMap.put(installID, this);
		
		return instTree;
	}

	/*
	 * Selects the node under a right-click in the TreeView.
	 */
	public class InstanceTreeMouseButtonListener implements ComponentMouseButtonListener {

		@Override
		public boolean mouseDown(Component component, Mouse.Button button, int x, int y) {
			// Only right clicks change the selection, so an action taken from the click then
			// applies to the clicked node. A click below the last row gives a null path and leaves
			// the selection as it was.
			if (button == Mouse.Button.RIGHT) {
				TreeView						tree= (TreeView) component;
				// find the node the right-click is on (if any)
				Sequence.Tree.Path nodePath = tree.getNodeAt(y);
				if (nodePath != null) {
					tree.setSelectedPath(nodePath);					
				}
				
			}
			// Returning false leaves the event unconsumed, so other listeners and the tree's own
			// handling still run.
			return false;
		}

		@Override
		public boolean mouseUp(Component component, Mouse.Button button, int x, int y) {
			return false;
		}

		@Override
		public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
			return false;
		}
		
	}
	
	/**
	 * Reloads the data behind one node with refresh true. Because each load method reloads only
	 * when its data already exists, folders that were never opened stay unloaded. Returns false
	 * only for an INSTANCE node found not running, which stops refreshBranch from going deeper.
	 */
	public boolean refreshNode(TreeNode node, ContextMenuType menuType, boolean recursive) {
		switch (menuType) {
		case VNODES_FOLDER:
			loadVnodes(true);
			break;
		case INSTANCE:
			// setInstanceState(false) updates the servers only when the state changed, so a
			// stopped instance gets its servers refreshed again here.
			if (!setInstanceState(false)) {
				// instance is not running, still refresh the server info
				loadServers(true);
				// do not recurse into disabled instance
				return false;
			}
			break;
		case DATABASES_FOLDER:
			loadDatabases(true);
			break;
		case TABLES_FOLDER:
		case VIEWS_FOLDER:
			{
			// The node itself is passed in, so owners are found with getParent rather than tree
			// paths; the levels match those used in branchExpanded.
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getUserData();
			dbInfo.loadTables(menuType, true);
			break;
			}
		case SYSTEM_TABLES_FOLDER:
		case SYSTEM_VIEWS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getParent().getUserData();
			dbInfo.loadTables(menuType, true);
			break;
			}
		case COLUMNS_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadColumns(true);
			break;
			}
		case KEYS_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadKeys(true);
			break;
			}
		case CONSTRAINTS_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadConstraints(true);
			break;
			}
		case PARTITIONS_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadPartitions(true);
			break;
			}
		case SYSTEM_PARTITIONS_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getParent().getUserData();
			tbInfo.loadPartitions(true);
			break;
			}
		case INDEXES_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadIndexes(true);
			break;
			}
		case SYSTEM_INDEXES_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getParent().getUserData();
			tbInfo.loadIndexes(true);
			break;
			}
		case RULES_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getUserData();
			tbInfo.loadRules(true);
			break;
			}
		case SYSTEM_RULES_FOLDER:
			{
			TableInfo tbInfo= (TableInfo)node.getParent().getParent().getUserData();
			tbInfo.loadRules(true);
			break;
			}
		case DB_GRANTEES_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getParent().getUserData();
			dbInfo.loadGrantees(true);
			break;
			}
		case DB_ALARMS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getParent().getUserData();
			dbInfo.loadAlarms(true);
			break;
			}
		case STORED_PROCS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getUserData();
			dbInfo.loadProcedures(true);
			break;
			}
		case SYSTEM_STORED_PROCS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getParent().getUserData();
			dbInfo.loadProcedures(true);
			break;
			}
		case OWNERS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getParent().getUserData();
			dbInfo.loadOwners(true);
			break;
			}
		case SEQUENCES_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getUserData();
			dbInfo.loadSequences(true);
			break;
			}
		case DBEVENTS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getUserData();
			dbInfo.loadDbEvents(true);
			break;
			}
		case SYNONYMS_FOLDER:
			{
			DatabaseInfo dbInfo= (DatabaseInfo)node.getParent().getUserData();
			dbInfo.loadSynonyms(true);
			break;
			}
		case USERS_FOLDER:
			loadUsers(true);
			break;
		case GROUPS_FOLDER:
			loadGroups(true);
			break;
		case ROLES_FOLDER:
			loadRoles(true);
			break;
		case PROFILES_FOLDER:
			loadProfiles(true);
			break;
		case VNODE_LOGINS_FOLDER:
			{
			VnodeInfo vInfo= (VnodeInfo)node.getParent().getUserData();
			vInfo.loadLogins(true);
			break;
			}
		case VNODE_CONNECTIONS_FOLDER:
			{
			VnodeInfo vInfo= (VnodeInfo)node.getParent().getUserData();
			vInfo.loadConnections(true);
			break;
			}
		case VNODE_ATTRIBUTES_FOLDER:
			{
			VnodeInfo vInfo= (VnodeInfo)node.getParent().getUserData();
			vInfo.loadAttributes(true);
			break;
			}
		case SERVERS_FOLDER:
			loadServers(true);
			break;
		case HADOOP_MASTER_FOLDER:
		case HADOOP_NAMENODE_FOLDER:
		case HADOOP_SLAVES_FOLDER:
			loadHadoopConfigInfo(true);
			break;
		case LOGS_FOLDER:
			// getLogStatus(true) fetches again only if the status was known before. The two log
			// nodes are rebuilt in any case from the instance object's current flags.
			getLogStatus(true);
			loadLogs((TreeBranch)node);
			break;
		case LOCATIONS_FOLDER:
		case SYSTEM_LOCATIONS_FOLDER:
			loadLocations(true);
			break;
		case SYSTEM_DATABASES_FOLDER:
			// Reloads databases only when this folder is refreshed on its own; during a recursive
			// walk it does nothing.
			if (!recursive) {
				loadDatabases(true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private Sequence.Tree.Path locateDatabaseNodeInBranch(TreeBranch treeRoot, TreeBranch parent, String dbName) {
		for (TreeNode node : parent) {
			// Every child's user data is classified; non-database nodes that are not branches fall
			// to the default case and are skipped.
			ContextMenuType menuType= ContextMenuType.valueOf(node.getUserData());
			switch (menuType) {
			case DATABASE:
			case SYSTEM_DATABASE:
				DatabaseInfo dbi= (DatabaseInfo)node.getUserData();
				if (dbi.obj.getRealName().equals(dbName)) {
					return Sequence.Tree.pathOf(treeRoot, node);
				}
				break;
			default:
				// see if its a branch
				if (node instanceof TreeBranch) {
					Sequence.Tree.Path path= locateDatabaseNodeInBranch(treeRoot, (TreeBranch)node, dbName);
					if (path != null) {
						return path;
					}
					// else keep looking
				}
				break;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Sequence.Tree.Path locateDatabaseBranch(String dbName) {
		TreeBranch treeRoot = (TreeBranch)instTree.getTreeData();
		return locateDatabaseNodeInBranch(treeRoot, treeRoot, dbName);
	}

	public void expandTreeToBranch(Sequence.Tree.Path path) {
		// Expands every prefix of path, the full path included: for [0, 2, 1] it expands [0], then
		// [0, 2], then [0, 2, 1]. Each expansion runs BranchListener.branchExpanded, which loads
		// the folder and moves the selection.
		for (int i = 0; i < path.getLength(); i++) {
			Sequence.Tree.Path incrementalPath = new Sequence.Tree.Path(path, i + 1);
			instTree.expandBranch(incrementalPath);
		}
	}
	
	public DatabaseInfo findAndSelectDatabase(String dbName) {
		Sequence.Tree.Path dbPath= locateDatabaseBranch(dbName);
		if (dbPath != null) {
			// found, expand and select it
			expandTreeToBranch(dbPath);
			// The selection is set after all expansions because each expansion moves it to a
			// child.
			instTree.setSelectedPath(dbPath);
	
			TreeNode node = (TreeNode)instTree.getSelectedNode();
			return (DatabaseInfo)node.getUserData();
		}
		
		// database not found
		return null;
	}

	@SuppressWarnings("unchecked")
	public boolean refreshBranch(TreeBranch branch, boolean recursive) {
		// A ServerReconnectException anywhere in the walk restarts this branch from the top.
		while (true) {
			try {
				ContextMenuType	branchType= ContextMenuType.valueOf(branch.getUserData());
	
				if (branchType == ContextMenuType.INSTANCE) {
					// get the possible log file list for cbf
					AppUtil.getAppObject().updateCurrentLogFilesList(this);
				}
				
				// see if we are able to reach recursive calls
				if (refreshNode(branch, branchType, recursive)) {
					// getLength is read on each pass, after refreshNode has rebuilt the branch, so
					// the new children are the ones walked.
					for (int i= 0; i < branch.getLength(); i++) {
						TreeNode			node= branch.get(i);
						
						if (node instanceof TreeBranch) {
							if (!refreshBranch((TreeBranch)node, true))
								// if this branch was disabled, do not go further
								return false;
						} else {
							// a leaf node
							if (!refreshNode(node, ContextMenuType.valueOf(node.getUserData()), true)) {
								// return to parent indicating failure
								return false;
							}
						}
					}
					// branch and all leafs refreshed properly
					return true;
				} else {
					// failed or disabled
					return false;
				}
			} catch (ServerReconnectException sre) {};
		}
	}
	
	public void refreshTree() {
		// Walks the whole instance tree with recursive true, starting at the instance node.
		refreshBranch(instanceNode, true);
	}
	
	public void getDatabases(boolean refresh) {
		// (dbs == null) ^ refresh loads on first use when refresh is false and reloads when data
		// exists and refresh is true. With dbs null and refresh true nothing happens; with data
		// present and refresh false the cache is kept.
		if ((dbs == null) ^ refresh) {
			InstanceObject			instObj= getInstanceObject();
			
			instObj.getDatabases(refresh);
			
			// dbs becomes an empty case-insensitive map before the DatabaseInfo objects are built.
			// This loop adds nothing to it, so any entries it holds afterwards are added while
			// those objects are built.
			dbs= new TreeMap<String, DatabaseInfo>(String.CASE_INSENSITIVE_ORDER);
			for (DatabaseObject dbObj : instObj.dbs.values()) {
				new DatabaseInfo(this, dbObj);
			}
		}
	}
	
	public void loadDatabases(boolean refresh) {
		// The same test is repeated here, so fetching and the tree rebuild happen together.
		// Calling getDatabases alone fills dbs without touching the tree, after which
		// loadDatabases(false) does nothing.
		if ((dbs == null) ^ refresh) {
			getDatabases(refresh);
	
			// Keeps the first child of the user database branch and removes the rest: with five
			// children, remove(1, 4) leaves only index 0. The system branch is emptied completely.
			userdb.remove(1, userdb.getLength() - 1);
			sysdb.clear();
			for (DatabaseInfo dbi : dbs.values()) {
				dbi.loadTree();
			}
		}
	}
	
	public void getUsers(boolean refresh) {
		if ((usersList == null) ^ refresh) {
			InstanceObject			instObj= getInstanceObject();
	
			// The instance object fetches with the same refresh flag, and then one UserInfo
			// wrapper is built per user object.
			instObj.getUsers(refresh);
			usersList= new ArrayList<UserInfo>();
			for (UserObject uObj:instObj.users) {
				usersList.add(new UserInfo(this, uObj));
			}
		}
	}
	
	public void loadUsers(boolean refresh) {
		if ((usersList == null) ^ refresh) {
			getUsers(refresh);
	
			// The branch is cleared and refilled from the new list, so the tree nodes match the
			// latest load.
			users.clear();
			for (UserInfo ui: usersList) {
				ui.loadTree(users);
			}
			// all lists will be reloaded so get rid of the set
			userNameSet= null;
		}
	}

	public void getGroups(boolean refresh) {
		if ((groupsList == null) ^ refresh) {
			InstanceObject			instObj= getInstanceObject();
	
			// Same lazy-or-refresh pattern as getUsers, applied to groups.
			instObj.getGroups(refresh);
			groupsList= new ArrayList<GroupInfo>();
			for (GroupObject gObj:instObj.groups) {
				groupsList.add(new GroupInfo(this, gObj));
			}
		}
	}
	
	public void loadGroups(boolean refresh) {
		if ((groupsList == null) ^ refresh) {
			getGroups(refresh);
	
			groups.clear();
			for (GroupInfo gi: groupsList) {
				gi.loadTree(groups);
			}
			// all lists will be reloaded so get rid of the set
			userNameSet= null;
		}
	}

	public void getRoles(boolean refresh) {
		if ((rolesList == null) ^ refresh) {
			InstanceObject			instObj= getInstanceObject();
	
			// Same lazy-or-refresh pattern, applied to roles.
			instObj.getRoles(refresh);
			rolesList= new ArrayList<RoleInfo>();
			for (RoleObject rObj:instObj.roles) {
				rolesList.add(new RoleInfo(this, rObj));
			}
		}
	}
	
	public void loadRoles(boolean refresh) {
		if ((rolesList == null) ^ refresh) {
			getRoles(refresh);
	
			roles.clear();
			for (RoleInfo ri: rolesList) {
				ri.loadTree(roles);
			}
			// all lists will be reloaded so get rid of the set
			userNameSet= null;
		}
	}

	public void getProfiles(boolean refresh) {
		if ((profilesList == null) ^ refresh) {
			InstanceObject			instObj= getInstanceObject();
	
			// Same lazy-or-refresh pattern, applied to profiles.
			instObj.getProfiles(refresh);
			profilesList= new ArrayList<ProfileInfo>();
			for (ProfileObject pObj:instObj.profiles) {
				profilesList.add(new ProfileInfo(this, pObj));
			}
		}
	}
	
	public void loadProfiles(boolean refresh) {
		if ((profilesList == null) ^ refresh) {
			getProfiles(refresh);
	
			profiles.clear();
			for (ProfileInfo pi: profilesList) {
				pi.loadTree(profiles);
			}
			// all lists will be reloaded so get rid of the set
			userNameSet= null;
		}
	}
	
	public void getVnodes(boolean refresh) {
		if ((vnodesList == null) ^ refresh) {
			InstanceObject	instObj= getInstanceObject();
	
			instObj.getVnodes(refresh);
			vnodesList= new ArrayList<VnodeInfo>();
			for (VnodeObject vObj : instObj.vnodes) {
				vnodesList.add(new VnodeInfo(this, vObj));
			}
		}
	}

	public void loadVnodes(boolean refresh) {
		Logging.Debug("InstanceInfo: loadVnodes(%1$s)...", refresh);
		if ((vnodesList == null) ^ refresh) {
			getVnodes(refresh);
	
			vnodes.clear();
			// The flag is reset and then set from the rebuilt list, so it is true only if some
			// vnode in the latest load is an installation-password node.
			hasInstallationPassword= false;
			for (VnodeInfo vi : vnodesList) {
				vi.loadTree(vnodes);
				if (vi.isInstallationPasswordNode()) {
					hasInstallationPassword= true;
				}
			}
		}
	}

	public void getLocations(boolean refresh) {
		if ((locationsList == null) ^ refresh) {
			InstanceObject	instObj= getInstanceObject();
	
			instObj.getLocations(refresh);
			locationsList= new ArrayList<LocationInfo>();
			// Both lists start empty, and this loop adds nothing to them, so they are filled while
			// the LocationInfo objects are built.
			systemLocationsList= new ArrayList<LocationInfo>();
			for (LocationObject lObj : instObj.locations) {
				new LocationInfo(this, lObj);
			}
		}
	}

	public void loadLocations(boolean refresh) {
		if ((locationsList == null) ^ refresh) {
			getLocations(refresh);
	
			// Keeps the first child of the locations branch, as loadDatabases does for user
			// databases; the system locations branch is emptied fully.
			locations.remove(1, locations.getLength() - 1);
			systemLocations.clear();
			for (LocationInfo li : locationsList) {
				li.loadTree(locations);
			}
			for (LocationInfo li : systemLocationsList) {
				li.loadTree(systemLocations);
			}
		}
	}

	/**
	 * Has no load/refresh test, so every call rebuilds the servers branch. The data model is
	 * fetched with the refresh flag, the branch is filled only if a list came back, and the
	 * instance icon is reset from the instance traffic light.
	 */
	public void loadServers(boolean refresh) {
		if (runningServers == null) {
			runningServers= new RunningServers(this, instanceStr);
		}
		java.util.List<RunningServer> serversList= runningServers.getDataModel(refresh);
		servers.clear();	
		if (serversList != null) {
			runningServers.loadTree(servers, refresh);
		}
		setInstanceIcon(runningServers.instanceTrafficLight);
	}
	
	public InstallationInfo getInstallationInfo() {
		if (installationInfo == null) {
			installationInfo=new InstallationInfo(this);
		}
		return installationInfo;
	}

	public void loadHadoopConfigInfo(boolean refresh) {
		// The first load constructs the config object, while a refresh asks the existing one for
		// fresh data; either way its nodes are reloaded under the management branch.
		if ((hadoopConfigInfo == null) ^ refresh) {
			if (hadoopConfigInfo == null) {
				hadoopConfigInfo= new HadoopConfigInfo(this);
			} else {
				hadoopConfigInfo.getData(true);
			}
			hadoopConfigInfo.loadTree(management);
		}
	}

	public HadoopConfigInfo getHadoopConfigInfo() {
		// Creates the config without adding it to the tree, so a later loadHadoopConfigInfo(false)
		// sees it non-null and skips the tree load.
		if (hadoopConfigInfo == null) {
			hadoopConfigInfo= new HadoopConfigInfo(this);
		}
		return hadoopConfigInfo;
	}

	public BridgeServerConfigInfo getBridgeServerConfigInfo() {
		// Each server configuration getter creates its object on first use and returns the same
		// object afterwards.
		if (bridgeServerConfigInfo == null) {
			bridgeServerConfigInfo= new BridgeServerConfigInfo(this);
		}
		return bridgeServerConfigInfo;
	}

		
	public DBMSServerConfigInfo getDBMSServerConfigInfo() {
		if (dbmsServerConfigInfo == null) {
			dbmsServerConfigInfo= new DBMSServerConfigInfo(this);
		}
		return dbmsServerConfigInfo;
	}

	public RemoteCommandServerConfigInfo getRemoteCommandServerConfigInfo() {
		if (remoteCommandServerConfigInfo == null) {
			remoteCommandServerConfigInfo= new RemoteCommandServerConfigInfo(this);
		}
		return remoteCommandServerConfigInfo;
	}

	public NetServerConfigInfo getNetServerConfigInfo() {
		if (netServerConfigInfo == null) {
			netServerConfigInfo= new NetServerConfigInfo(this);
		}
		return netServerConfigInfo;
	}

	public NameServerConfigInfo getNameSeverConfigInfo() {
		if (nameServerConfigInfo == null) {
			nameServerConfigInfo= new NameServerConfigInfo(this);
		}
		return nameServerConfigInfo;
	}

	public RecoveryServerConfigInfo getRecoveryServerConfigInfo() {
		if (recoveryServerConfigInfo == null) {
			recoveryServerConfigInfo= new RecoveryServerConfigInfo(this);
		}
		return recoveryServerConfigInfo;
	}

	public TransactionLogConfigInfo getPrimaryTransactionLogConfigInfo() {
		if (primaryTransactionLogConfigInfo == null) {
			primaryTransactionLogConfigInfo= new TransactionLogConfigInfo(this);
		}
		return primaryTransactionLogConfigInfo;
	}

	public TransactionLogConfigInfo getDualTransactionLogConfigInfo() {
		if (dualTransactionLogConfigInfo == null) {
			// The primary and dual log configurations are separate objects built the same way.
			dualTransactionLogConfigInfo= new TransactionLogConfigInfo(this);
		}
		return dualTransactionLogConfigInfo;
	}

	public VectorConfigInfo getVectorConfigInfo() {
		if (vectorConfigInfo == null) {
			vectorConfigInfo= new VectorConfigInfo(this);
		} else {
			// Unlike the other getters, every call after the first asks the existing object for
			// fresh data.
			vectorConfigInfo.getData(true);
		}
		return vectorConfigInfo;
	}

	public DASConfigInfo getDASConfigInfo() {
		if (dasConfigInfo == null) {
			dasConfigInfo= new DASConfigInfo(this);
		}
		return dasConfigInfo;
	}

	public void getLogStatus(boolean refresh) {
		// Same pattern as the list loaders, with !knowTransactionLogState standing in for a null
		// list: the first call without refresh fetches, and a refresh fetches again only once the
		// status is known.
		if ((!knowTransactionLogState ^ refresh)) {
			InstanceObject instObj= getInstanceObject();
	
			instObj.getLogStatus(refresh);
			knowTransactionLogState= true;
		}
	}
	
	public void loadLogs(TreeBranch branch) {
		// Always rebuilds the branch with two nodes, primary then dual. Each is green when the
		// instance object reports that log as configured and red otherwise, reading the flags set
		// by getLogStatus.
		branch.clear();

		InstanceObject instObj= getInstanceObject();
		TreeNode primaryNode= ServerBranchClass.TRANSACT.makeNode(instObj.primaryLogConfigured?TrafficLight.GREEN:TrafficLight.RED);
		branch.add(primaryNode);

		TreeNode dualNode= ServerBranchClass.TRANSACT2.makeNode(instObj.dualLogConfigured?TrafficLight.GREEN:TrafficLight.RED);
		branch.add(dualNode);
	}

	/*
	 * Call this to see if a name is being used for a user, group, role or profile.
	 */
	public boolean isUniqueUserName(String name) {
		if (name != null) {
			// The candidate is trimmed and lower-cased and the stored names are lower-cased, so "
			// Admin " clashes with a role named ADMIN. A null name stays null, and since the set
			// holds no null, it counts as unique.
			name= name.trim().toLowerCase();
		}
		// make sure we have loaded users, groups, profiles and roles
		loadUsers(false);
		loadGroups(false);
		loadProfiles(false);
		loadRoles(false);
		
		// if none are null then they will all be populated in the set
		if (userNameSet == null) {
			// The set is rebuilt only after one of the four load methods has reset it, so repeated
			// checks reuse it.
			userNameSet= new HashSet<String>();
			for (UserInfo user:usersList) {
				userNameSet.add(user.obj.name.toLowerCase());
			}
			for (GroupInfo group:groupsList) {
				userNameSet.add(group.obj.name.toLowerCase());
			}
			for (ProfileInfo profile:profilesList) {
				userNameSet.add(profile.obj.name.toLowerCase());
			}
			for (RoleInfo role:rolesList) {
				userNameSet.add(role.obj.name.toLowerCase());
			}
		}
		return !userNameSet.contains(name);
	}

	/*
	 * Return the number of specified server that are running for this instance
	 * 
	 * This is a wrapper method to limit the scope and reach of the runningServers
	 * variable. 
	 */
	public int getNumberofRunningServers(IngresServer specifiedServerType) {
		if (runningServers != null) {
			return runningServers.getNumberofRunningServers(specifiedServerType);
		}

		// Servers were never loaded, so no count is known and zero is reported.
		return 0;
	}

	/*
	 * Bring up a browser window at the HDFS admin http location for this instance
	 */
	public void showDFSHealthPage() {
		// load config info
		loadHadoopConfigInfo(false);
		// loadHadoopConfigInfo(false) ensures hadoopConfigInfo is non-null here, whether it was
		// created now or earlier.
		HadoopConfig config= hadoopConfigInfo.getHadoopConfig();
		AppUtil.doBrowse(config.getDFSHealthURL());
	}

	public static void enableStartStopActions(InstanceInfo ii) {
		boolean isWindows= false;
		boolean isWinUAC= false;
		boolean isRunning= false;
		boolean isStopped= false;
		boolean hasOSUser= false;

		// A null ii leaves every flag false, so all three actions end up disabled.
		if (ii != null) {
			isWindows= ii.isWindows();
			isWinUAC= ii.isWindowsWithUAC();
			isRunning= ii.isRunning();
			isStopped= !isRunning;
			hasOSUser= ii.getInstanceObject().hasAuthenticatedOSUser();
		}

		// Starting as a service needs a stopped Windows instance, a plain start is refused on
		// Windows with UAC, and stopping needs a running instance. All three also need an
		// authenticated OS user.
		DirectorAction.setEnabled(Actions.startInstanceAsService, (isStopped && isWindows && hasOSUser));
		DirectorAction.setEnabled(Actions.startInstance, (isStopped && !isWinUAC && hasOSUser));
		DirectorAction.setEnabled(Actions.stopInstance, (isRunning && hasOSUser));

	}
}

package com.mimerio.director.pivot;

import com.mimerio.IngresServer;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.RunningServer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

/**
 * Maintains a list of all running servers associated with a specified instance.
 *
 * This list comprises a collection of RunningServer objects.
 *
 * @see RunningServer#getRunningServers
 */
public class RunningServers {
    /**
     * All determined running servers for the referenced instance.
     */
    protected List<RunningServer> servers = null;

    /**
     * This contains the server startup counts for a specified instance
     * in a map: IngresServer (server type), Integer (count)
     */
    private Map <IngresServer, Integer>  sCountMap = null;

    /**
     * Main tree branch for all currently running servers for the referenced
     * instance.
     */
    protected TreeBranch mainBranch = null;

    /**
     * Instance label, if available
     */
    private String instanceLabel = null;

    /**
     * Indicates whether any instance servers are running.
     */
    protected boolean isRunning = false;

    /**
     * The associated instance information/state
     */
    public InstanceInfo instInfo = null;

    /**
     * The associated instance object
     */
    private InstanceObject instObj = null;

    /**
     * The associated instance status, used to display
     * the corresponding tree node icon in the tree view.
     */
    public TrafficLight instanceTrafficLight = null;

    EnumSet<ServerBranchClass> gatewayServerSet = ServerBranchClass.gatewayServerSet();
    EnumSet<ServerBranchClass> singleNodeSet    = ServerBranchClass.singleNodeSet();

    /**
     * Constructor - set initial data values and state.
     *
     * @param instInfo       input - instance state information
     * @param instanceLabel  input - label to be used for instance name
     */
    public RunningServers(InstanceInfo instInfo, String instanceLabel)
    {
        this.instanceLabel = instanceLabel;
        this.instInfo = instInfo;
        this.instObj  = instInfo.getInstanceObject();
    }

    /**
     * Indicates that the current server state, as last loaded for the instance,
     * has some "running" servers.
     *
     * @return boolean
     */
    public boolean isServerRunning() { return isRunning; }

    /**
     * Return a list of all currently running servers.
     *
     * @param  boolean reload  true=forcibly reload list, false=only refresh if needed
     * @return list of all server information blocks
     */
    public List<RunningServer> getDataModel(boolean reload)
    {
        // Returns the list held from the last load.
        if ((servers == null) || reload) {  // if not loaded or reload requested
            servers = RunningServer.getRunningServers(this.instObj);
        }
        return servers;
    }

    /**
     * Load the tree elements for the full list of running servers for a
     * specified instance.
     * The main tree branch for servers, if necessary, is also created.
     *
     * @param  serverBranch  tree parent to attach to
     * @param  boolean reload  true=forcibly reload tree elements, false=only if needed
     */
    public void loadTree(TreeBranch serverBranch, boolean reload) {
        // The startup counts must be loaded before the tree is built, because findStartupCount
        // reads sCountMap without a null check.
        if ((sCountMap == null) || reload) {
            // Get server startup counts for target instance
            sCountMap = instObj.getStartupCountMap();
        }
        // populateTreeModel returns null when no server type is configured, so a later call
        // without reload builds the tree again.
        if ((mainBranch == null) || reload) {
            // Get and save main server branch
            mainBranch = populateTreeModel(serverBranch);
        }
    }

    /**
     * Find and return all running server entries which match
     * a specified IngresServer type.
     *
     * @param  s    IngresServer type
     * @return list of matching server information blocks (or null if none)
     */
    protected List<RunningServer> findServers(IngresServer s)
    {
        // A null result means the running list has not been loaded through getDataModel, which is
        // different from an empty result meaning that no server of this type is running.
        if (servers == null) {
            return null;
        }

        // The result is a new list, so callers may change it without affecting servers.
        List<RunningServer> list = new ArrayList<>();
        for (RunningServer rs : servers) {
            if (rs.getServer() == s) {
                list.add(rs);
            }
        }
        return list;
    }

    /**
     * Return the desired startup count for the specific server type represented by
     * a designated ServerBranchClass entry.  Make sure the desired single operating
     * system servers (max count of one) are limited to a startup count of one.
     *
     * @param  sbc   ServerBranchClass entry
     * @return startup count (-1 if class does not have any server startup processes)
     */
    private int findStartupCount(ServerBranchClass sbc)
    {
        // -1 marks a type whose startup class has no entry in the count map, so getTrafficLight
        // treats it as not configured.
        int startupCount = -1;
        Integer iVal = sCountMap.get(sbc.getStartupClass());
        if (iVal != null) {
            startupCount = iVal.intValue();
            // IINMSVR and IUSVR use INGRES as their startup class and so read the DBMS count. For
            // example, an INGRES count of 3 still expects only one name server and one recovery
            // server.
            if (startupCount > 1) {
                if (sbc == ServerBranchClass.IINMSVR ||
                    sbc == ServerBranchClass.IUSVR   ) {
                    startupCount = 1;
                }
            }
        }
        return startupCount;
    }

    /**
     * Return a tree branch for a specific server type represented by a designated
     * ServerBranchClass entry.
     *
     * @param  sbc   ServerBranchClass entry
     * @return TreeBranch
     */
    private TreeBranch createBranch(ServerBranchClass sbc)
    {
        TreeBranch branch = new TreeBranch(sbc.getLabel());
        branch.setUserData(sbc);
        return branch;
    }

    /**
     * Return an individual traffic light color based on desired server count (startupCount)
     * and the actual number of running servers (runningCount).
     *
     * @param  runningCount
     * @param  startupCount
     * @return TrafficLight color
     */
    private TrafficLight getTrafficLight(int runningCount, int startupCount)
    {
        // Outcomes: startup < 0 gives null (not configured). 0 running of 0 gives NONE. 0 running
        // of N > 0 gives RED. N running of N gives GREEN. Any other mix gives DARK_GREEN, e.g. 1
        // running of 2, or 3 running of 2.
        if (startupCount < 0) {
            return null;
        } else if (runningCount == 0 && startupCount == 0) {
            return TrafficLight.NONE;
        } else if (startupCount > 0) {
            if (runningCount == 0) {
                return TrafficLight.RED;
            } else if (runningCount == startupCount) {
                return TrafficLight.GREEN;
            }
        }
        return TrafficLight.DARK_GREEN;
    }

    /**
     * Processes running server nodes for a specified server type from the
     * running servers list; a tree node is added for each running server.
     *
     * @param  parent   TreeBranch to be appended to
     * @param  sbc      ServerBranchClass entry
     * @return number of running nodes added (-1 if no running servers list)
     */
    private int addNodes(TreeBranch parent, ServerBranchClass sbc)
    {
        // This stays -1 when the running list is not loaded. With startupCount > 0 that yields
        // DARK_GREEN rather than RED.
        int numRunningNodes = -1;
        List<RunningServer> runningRows = findServers(sbc.getRunningClass());
        if (runningRows != null) {
            // Add a tree branch/node for each running server
            for (RunningServer rs : runningRows) {
                // Each running server always gets a GREEN icon. Only the enclosing branch reflects
                // the combined state.
                TreeNode runningNode = new TreeNode(sbc.getIcon(TrafficLight.GREEN), rs.getAddress());
                runningNode.setUserData(sbc);
                parent.add(runningNode);
            }
            numRunningNodes = runningRows.size();
        }
        return numRunningNodes;
    }

    /**
     * Add a running server set and generate the associated server node.
     * The server set may contain multiple named servers, in which case a parent
     * branch is added (using passed name), with the running server (child) nodes added below.
     * Otherwise, a single server node is added.
     * The traffic light icon is defined by the running state of all servers in the operating
     * system or node set.
     *
     * Returns null if the server set does not have any configured server startup processes.
     *
     * @param  parent   parent branch for returned node
     * @param  defname  name to be used as the parent node name (null=single node)
     * @param  sbc      ServerBranchClass entry
     * @return traffic light color (or null)
     */
    protected TrafficLight addServerNodes(TreeBranch parent, String defname, ServerBranchClass sbc)
    {
        int numRunningNodes = 0;
        TrafficLight trafficLight = null;
        TreeBranch defBranch = null;

        // A named branch is built detached and attached only after the light is known, so an
        // unconfigured type leaves nothing in the parent.
        if (defname != null) {
            defBranch = new TreeBranch(defname);
            defBranch.setUserData(new ServerBranchDefaultNode(sbc));
            numRunningNodes = addNodes(defBranch, sbc);
        } else {
            // With no name, nodes go straight into parent even when the type turns out
            // unconfigured. The callers pass a branch they attach only on a non-null light.
            numRunningNodes = addNodes(parent, sbc);
        }
        // A null light means no startup entry for this type. In that case nothing is attached
        // here.
        trafficLight = getTrafficLight(numRunningNodes, findStartupCount(sbc));
        if (trafficLight == null) {
            return null;
        }
        if (defname != null) {
            defBranch.setIcon(sbc.getIcon(trafficLight));
            parent.add(defBranch);
        }
        return trafficLight;
    }

    /**
     * Add all status nodes for current instance servers/server sets to the specified tree.
     *
     * If specified, the input tree branch is used to attach the tree; otherwise, a new
     * tree branch (for the associated instance name) is created and returned.
     *
     * @param  serverBranch  tree parent to attach to
     * @return generated server tree branch
     */
    private TreeBranch populateTreeModel(TreeBranch serverBranch)
    {
        TrafficLight trafficLight = null;
        int runningCount = 0;
        int startupCount = 0;
        TrafficLight dbmsTrafficLight    = null;
        TrafficLight gatewayTrafficLight = null;
        boolean bGateway = false;      // true if any configured gateway processes found
        boolean bGatewayAdded = false; // true if top (common) gateway structure has been added

        // Reset so the instance light reflects only this build.
        instanceTrafficLight = null;

        // Without a caller branch, a new one labelled with the instance name becomes the returned
        // root.
        if (serverBranch == null) {
            serverBranch = new TreeBranch(instanceLabel);
        }

        TreeBranch gatewayBranch = null;
        TreeBranch b = null;
        TreeNode  n = null;
        // Add each designated server set to the tree structure
        for (ServerBranchClass sb : ServerBranchClass.values()) {
            // Types are visited in enum declaration order, which fixes the order of branches in
            // the tree.
            if (gatewayServerSet.contains(sb)) {
                // Multiple gateways are possible, use common outer structure
                if (gatewayBranch == null) {
                    // The GATEWAY constant supplies only the label and user data of the shared
                    // outer branch.
                    gatewayBranch = createBranch(ServerBranchClass.GATEWAY);
                }
                trafficLight = addServerNodes(gatewayBranch, sb.getLabel(), sb);
                if (trafficLight != null) {
                    bGateway = true;
                    if (!bGatewayAdded) {
                        serverBranch.add(gatewayBranch);
                        bGatewayAdded = true;
                    }
                    // The gateway folder icon is set after the loop, once every gateway type has
                    // contributed.
                    gatewayTrafficLight = TrafficLight.max(trafficLight, gatewayTrafficLight);
                }
            } else if (sb == ServerBranchClass.INGRES) {
                TreeBranch dbmsBranch = createBranch(sb);
                dbmsTrafficLight = addServerNodes(dbmsBranch, "(default)", sb);
                if (dbmsTrafficLight != null) {
                    dbmsBranch.setIcon(dbmsTrafficLight.getIcon(ServerBranchClass.FOLDER_CLOSED));
                    dbmsBranch.setExpandedIcon(dbmsTrafficLight.getIcon(ServerBranchClass.FOLDER_OPEN));
                    serverBranch.add(dbmsBranch);
                    instanceTrafficLight = TrafficLight.max(dbmsTrafficLight, instanceTrafficLight);
                }
            } else if (singleNodeSet.contains(sb)) {
                b = createBranch(sb);
                trafficLight = addServerNodes(b, null, sb);
                if (trafficLight != null) {
                    b.setIcon(trafficLight.getIcon(sb));
                    serverBranch.add(b);
                    instanceTrafficLight = TrafficLight.max(trafficLight, instanceTrafficLight);
                }
            } else if (sb == ServerBranchClass.GATEWAY) {
               // ignore
            } else if (sb == ServerBranchClass.VECTORWISE) {
                // Only add Vector-Wise tree node for a Vector-Wise instance
                if (instObj.isX100() || instObj.isVW()) {
                    // This will just add a no-status tree leaf node to the instance structure.
                    n = new TreeNode(sb.getIcon(TrafficLight.NONE), sb.getLabel());
                    n.setUserData(sb);
                    serverBranch.add(n);
                }
            } else if (sb.getStartupClass() != null){
                b = createBranch(sb);
                trafficLight = addServerNodes(b, "(default)", sb);
                if (trafficLight != null) {
                    b.setIcon(trafficLight.getIcon(ServerBranchClass.FOLDER_CLOSED));
                    b.setExpandedIcon(trafficLight.getIcon(ServerBranchClass.FOLDER_OPEN));
                    serverBranch.add(b);
                    instanceTrafficLight = TrafficLight.max(trafficLight, instanceTrafficLight);
                }
            }
        }
        // The gateway light is folded into the instance light only when at least one gateway type
        // is configured.
        if (bGateway) {
            gatewayBranch.setIcon(gatewayTrafficLight.getIcon(ServerBranchClass.FOLDER_CLOSED));
            gatewayBranch.setExpandedIcon(gatewayTrafficLight.getIcon(ServerBranchClass.FOLDER_OPEN));
            instanceTrafficLight = TrafficLight.max(gatewayTrafficLight, instanceTrafficLight);
        }
        // A Vector-Wise leaf alone does not count as configured, since it never sets a light.
        if (instanceTrafficLight == null) {
            // No configured servers for the instance
            return null;
        }
        // Set instance status
        isRunning = instanceTrafficLight != TrafficLight.RED &&
                    instanceTrafficLight != TrafficLight.NONE;

        return serverBranch;
    }


    /**
     * Counts the total number of configured servers for the instance.
     *
     * @return  number of configured servers
     */
    public int getTotalNumberOfServers() {
        int numofservers = 0;

        // The counts are loaded here if needed, so this works before any tree load.
        if (sCountMap == null) {
            sCountMap = instObj.getStartupCountMap();
        }
        for (Map.Entry<IngresServer, Integer> m : sCountMap.entrySet()) {
            int n = m.getValue().intValue();
            // Zero and negative counts add nothing.
            if(n >0){
                numofservers = numofservers + n;
                // Example: INGRES=1 and COMSVR=1 give 1 + 2 + 1 = 4.
                if(m.getKey()==IngresServer.INGRES){
                    // A configured DBMS entry counts two additional processes
                    numofservers = numofservers + 2;
                }
            }
        }
        return numofservers ;
    }

    /**
     * Counts the total number of running servers for the instance.
     *
     * @return  number of running servers
     */
    public int getNumberofRunningServers () {
        // Returns 0 until getDataModel has loaded the list.
        return servers == null ? 0 : servers.size();
    }

    /**
     * Counts the number of running servers of a specified type for the instance.
     *
     * @param specifiedServerType  RunningServer server type
     * @return  number of running servers
     */
    public int getNumberofRunningServers (IngresServer specifiedServerType) {
        // Returns 0 when the list is not loaded, the same as when no server of that type runs.
        int runningCount = 0;
        if (servers != null) {
            for (RunningServer rs : servers) {
                if (rs.getServer() == specifiedServerType) {
                    runningCount++;
                }
            }
        }
        return runningCount;
    }
}

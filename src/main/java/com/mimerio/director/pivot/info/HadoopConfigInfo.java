/*
 * Presents a HadoopConfig both as a property grid and as a tree of cluster nodes. The constructor
 * fetches the config from the inherited instance object. getData forwards a refresh request to
 * that config, and loadTree rebuilds the master, name node and slave branches from its current
 * values. The folder comes from the hadoop_tree resource, which is read once with this object
 * passed so its @BXML branch fields can be bound; later calls only clear and refill those
 * branches.
 */
package com.mimerio.director.pivot.info;

import com.mimerio.annotations.Category;
import com.mimerio.annotations.CategorySortOrder;
import com.mimerio.annotations.Description;
import com.mimerio.annotations.DisplayName;
import com.mimerio.annotations.IfAvailable;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.object.Feature;
import com.mimerio.object.HadoopConfig;
import com.mimerio.util.Logging;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.apache.pivot.wtk.media.Image;

/**
 * Represents the info about a HadoopConfig object.
 * 
 */
public class HadoopConfigInfo extends ConfigInfo<HadoopConfig> {
	
	/**
	 * Shared by every node that makeNode creates.
	 */
	private Image hadoopIcon = AppUtil.loadImage("hadoop-logo-16x16.png");
	
	private TreeBranch hadoopFolder;

	private @BXML TreeBranch hadoopMaster;
	private @BXML TreeBranch hadoopNamenode;
	private @BXML TreeBranch hadoopSlaves;
	
	public HadoopConfigInfo(InstanceInfo ii) {
		super(ii);
		configObj = instObj.getHadoopConfig(false);
	}

	public void getData(boolean refresh) {
		configObj.getData(refresh);
	}
	
	public HadoopConfig getHadoopConfig() {return configObj;}
	
	/**
	 * Stores the menu type, not an Info, as the node's user data, unlike Info.loadNode.
	 */
	private void makeNode(TreeBranch parent, String name, ContextMenuType menuType) {
		TreeNode node = new TreeNode(hadoopIcon, name);
		node.setUserData(menuType);
		parent.add(node);
	}
	
	public void loadTree(TreeBranch parentFolder) {
		// The folder is read and inserted as the second child of parentFolder on the first call
		// only. Later calls keep it, so repeated loads add no duplicate folders.
		if (hadoopFolder == null) {
			hadoopFolder = (TreeBranch) AppUtil.readObject("hadoop_tree", this);
			parentFolder.insert(hadoopFolder, 1);
		}
			
		// These branches are bound when hadoop_tree is read above. Clearing them before refilling
		// keeps each reload from stacking old nodes.
		hadoopMaster.clear();
		hadoopNamenode.clear();
		hadoopSlaves.clear();

		String master = configObj.getMasterNodeName();
		String slaves[] = configObj.getDataNodeNames();
		String name = configObj.getNameNodeName();
		Logging.Debug("HadoopConfig.loadTree: master=%1$s, namenode=%2$s, slaves=%3$s", master, name, slaves);
		// An empty master name is treated like null and gets no node.
		if (master != null && !master.isEmpty())
			makeNode(hadoopMaster, master, ContextMenuType.HADOOP_MASTER);
		if (name != null) {
			Integer portInt = configObj.getPort();
			// A missing port shows as -1, so a name node host with no port displays as host:-1,
			// and with port 9000 as host:9000.
			int port = (portInt == null ? -1 : portInt.intValue());
			String fullName = String.format("%1$s:%2$d", name, port);
			Logging.Debug("HadoopConfig.loadTree: namenode=%1$s", fullName);
			makeNode(hadoopNamenode, fullName, ContextMenuType.HADOOP_NAMENODE);
		}
		if (slaves == null || slaves.length == 0) {
			Logging.Debug("HadoopConfig.loadTree: number of nodes=%1$d", configObj.getNumberNodes());
			// With no data node names, a pseudo slave is added only for a one-node setup. It is
			// named after the master if the master has a name, otherwise after the name node. Any
			// other node count leaves the slaves branch empty.
			if (configObj.getNumberNodes().intValue() == 1) {
				// Add pseudo-Slave node for Single Node configuration
				if (master != null && !master.isEmpty())
					makeNode(hadoopSlaves, master, ContextMenuType.HADOOP_SLAVE);
				else
					makeNode(hadoopSlaves, name, ContextMenuType.HADOOP_SLAVE);
			}
		} else {
			for (String slave: slaves)
				makeNode(hadoopSlaves, slave, ContextMenuType.HADOOP_SLAVE);
		}
	}

	@Category("%propertyGridGeneralCategory")
	@CategorySortOrder(1)
	@DisplayName("%hadoopConfigInfo.hadoopHome")
	@Description("%hadoopConfigInfo.hadoopHomeDescription")
	@IfAvailable(Feature.OLD_HADOOP_VARS)
	public String getHadoopHome() {
		return configObj.getHadoopHomeDir();
	}

	@Category("%propertyGridGeneralCategory")
	@DisplayName("%hadoopConfigInfo.hadoopConfDir")
	@Description("%hadoopConfigInfo.hadoopConfDirDescription")
	@IfAvailable(Feature.OLD_HADOOP_VARS)
	public String getHadoopConfDir() {
		return configObj.getHadoopConfDir();
	}
	
	@Category("%propertyGridGeneralCategory")
	@DisplayName("%hadoopConfigInfo.masterNode")
	@Description("%hadoopConfigInfo.masterNodeDescription")
	public String getMasterNode() {
		return configObj.getMasterNodeName();
	}

	@Category("%propertyGridGeneralCategory")
	@DisplayName("%hadoopConfigInfo.nameNode")
	@Description("%hadoopConfigInfo.nameNodeDescription")
	public String getNameNode() {
		return configObj.getNameNodeName();
	}

	@Category("%propertyGridGeneralCategory")
	@DisplayName("%hadoopConfigInfo.nameNodePort")
	@Description("%hadoopConfigInfo.nameNodePortDescription")
	public Integer getNameNodePort() {
		return configObj.getPort();
	}

	@Category("%propertyGridGeneralCategory")
	@DisplayName("%hadoopConfigInfo.numberNodes")
	@Description("%hadoopConfigInfo.numberNodesDescription")
	public Integer getNumberNodes() {
		return configObj.getNumberNodes();
	}
}

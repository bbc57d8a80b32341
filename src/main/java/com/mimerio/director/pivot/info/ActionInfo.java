package com.mimerio.director.pivot.info;

import com.mimerio.ConnectionInfo;
import com.mimerio.director.pivot.ContextMenu;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.MenuAttribute;
import com.mimerio.director.pivot.documents.LogDocument;
import com.mimerio.director.pivot.documents.QueryDocument;

import java.io.File;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

/**
 * The context an action is performed in: the component it came from and, for a tree context, the
 * tree view, the node, its menu type and the user data of the node and of its parent.
 */
public class ActionInfo
{
	public DirectorMain appObj;
	public Component comp;
	/** The current node's user data, an index, a ConnectionInfo or a document. */
	public Object userData;
	public Object parentUserData;
	public ContextMenuType contextMenuType;
	public TreeNode currentNode;
	public TreeNode parentNode;
	public File file;
	/** Charset name of a file, a tree path ... */
	public Object otherData;
	/** Set on the copy queued to run again after credentials were asked for. */
	public boolean retrying;

	/** The user data entry of a component that holds its action's data. */
	public static final String USER_DATA_KEY = "value";

	public ActionInfo(Component comp)
	{
		this.appObj = DirectorMain.getAppObject();
		this.comp = comp;
	}

	public ActionInfo(Component comp, Object userData)
	{
		this(comp);
		this.userData = userData;
	}

	public ActionInfo(ActionInfo other)
	{
		appObj = other.appObj;
		comp = other.comp;
		userData = other.userData;
		parentUserData = other.parentUserData;
		contextMenuType = other.contextMenuType;
		currentNode = other.currentNode;
		parentNode = other.parentNode;
		file = other.file;
		otherData = other.otherData;
		retrying = other.retrying;
	}

	/**
	 * The default context: the tree, node and menu type last chosen in the instance explorer.
	 *
	 * @return Whether the context names an instance.
	 */
	public boolean setContext()
	{
		ContextMenu menu = (appObj == null) ? null : appObj.contextMenu;
		if (menu != null && menu.currentTreeView != null) {
			setContext(menu.currentTreeView, menu.currentMenuType, menu.currentTreeNode);
		}
		return getInstance() != null;
	}

	/**
	 * Takes the context a context menu carries (tree view, node and menu type, or the connection
	 * of a disconnected instance), a tree view's selected node, or, for a menu without its own
	 * context, the default context.
	 *
	 * @return false only for a menu item without its own context, so its menu is asked next.
	 */
	public boolean setContext(Component component)
	{
		TreeView tree = (TreeView)component.getAttribute(MenuAttribute.TREE_VIEW);
		if (tree != null) {
			setContext(tree, (ContextMenuType)component.getAttribute(MenuAttribute.MENU_TYPE),
				(TreeNode)component.getAttribute(MenuAttribute.CURR_NODE));
			return true;
		}
		Object connInfo = component.getAttribute(MenuAttribute.CONN_INFO);
		if (connInfo != null) {
			userData = connInfo;
			return true;
		}
		if (component instanceof TreeView) {
			tree = (TreeView)component;
			Sequence.Tree.Path path = tree.getSelectedPath();
			TreeNode node = (path == null) ? null : Sequence.Tree.get((TreeBranch)tree.getTreeData(), path);
			setContext(tree, (node == null) ? null : ContextMenuType.valueOf(node.getUserData()), node);
			return true;
		}
		if (component instanceof Menu) {
			setContext();
			return true;
		}
		// A button or menu item may carry the action's data (a tool, a website ...) as its user
		// data entry "value" (in a layout: <userData value="..."/>).
		if (component.getUserData().get(USER_DATA_KEY) != null) {
			userData = component.getUserData().get(USER_DATA_KEY);
			return true;
		}
		return !(component instanceof Menu.Item);
	}

	public void setContext(TreeView treeView, ContextMenuType menuType, TreeNode node)
	{
		comp = treeView;
		contextMenuType = menuType;
		currentNode = node;
		userData = (node == null) ? null : node.getUserData();
		parentNode = (node == null) ? null : node.getParent();
		parentUserData = (parentNode == null) ? null : parentNode.getUserData();
	}

	/**
	 * @return The instance of the tree, of the connection, of the document, or else the current
	 *         instance of the application.
	 */
	public InstanceInfo getInstance()
	{
		if (comp instanceof TreeView) {
			return InstanceInfo.getInstance((TreeView)comp);
		}
		if (userData instanceof ConnectionInfo) {
			return InstanceInfo.getInstance((ConnectionInfo)userData);
		}
		if (comp instanceof QueryDocument) {
			return ((QueryDocument)comp).getCurrentInstance();
		}
		if (comp instanceof LogDocument) {
			return ((LogDocument)comp).getCurrentInstance();
		}
		return (appObj == null) ? null : appObj.currentInstance;
	}

	/**
	 * @return In a tree context the database of the node or of its nearest ancestor that has
	 *         one (null if none); otherwise the current database of the application.
	 */
	public DatabaseInfo getDatabase()
	{
		if (!(comp instanceof TreeView)) {
			return (appObj == null) ? null : appObj.currentDatabase;
		}
		for (TreeNode node = currentNode; node != null; node = node.getParent()) {
			if (node.getUserData() instanceof Info) {
				DatabaseInfo dbi = ((Info<?>)node.getUserData()).getDatabase();
				if (dbi != null) {
					return dbi;
				}
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("ActionInfo: comp=%1$s%n\tmenuType=%2$s, node=%3$s, userData=%4$s%n"
			+ "\tparentNode=%5$s, parentUserData=%6$s%n\tfile=%7$s, otherData=%8$s, retrying=%9$b",
			comp, contextMenuType, (currentNode == null) ? null : currentNode.getText(), userData,
			(parentNode == null) ? null : parentNode.getText(), parentUserData, file, otherData, retrying);
	}
}

/*
 * Builds the right-click menus for the instance explorer and tracks which tree node is the current
 * context for actions. One shared ContextMenuHandler clears the menu it is given and refills it
 * with sections held in the @BXML fields. The sections are chosen by the ContextMenuType of the
 * clicked node, and the handler also enables or disables global DirectorAction entries. Selection
 * and focus listeners attached through setHandlers keep currentTreeView, currentTreeNode and
 * currentMenuType up to date. setTreeContext then wraps that context in an ActionInfo and passes
 * it to every registered TreeContextListener. load() has to run before any menu is configured,
 * because the section fields it fills are what configureContextMenu adds.
 */
package com.mimerio.director.pivot;

import com.mimerio.ConnectionInfo;
import com.mimerio.IngresServer;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Vote;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentStateListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewSelectionListener;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

@SuppressWarnings("unused")
public class ContextMenu {

    /**
     * Section holding the refresh item. Many node types add it as the last section, and folder
     * menus use it where an object would have a properties section.
     */
    @BXML private Menu.Section genericRefreshSection;

    /**
     * Instance-node sections, added by the INSTANCE case in a fixed order. instanceSection3 is
     * also reused on its own for the management and servers folders.
     */
    @BXML private Menu.Section instanceSection1;
    @BXML private Menu.Section instanceSection2;
    @BXML private Menu.Section instanceSection3;
    @BXML private Menu.Section instanceSection4;
    /**
     * Added to the instance menu only when appObject reports a debug build.
     */
    @BXML private Menu.Section debugConnectionSection1;
    @BXML private Menu.Section instanceSupport;
    /**
     * Shared by the connected instance menu and the disconnected BoxPane menu. Both paths
     * recompute the move-up and move-down enable state before the menu is shown.
     */
    @BXML private Menu.Section instanceMoveSection;
    @BXML private Menu.Section instanceRefreshAndPropertiesSection;

    /**
     * Shown on instance menus only when appObject.showMonitoring() is true.
     */
    @BXML private Menu.Section instanceTasksSection;
    @BXML private Menu.Section disconnectedSection1;

    @BXML private Menu.Section databaseFolderSection1;
    @BXML private Menu.Section databaseSection1;
    /**
     * Used in place of databaseSection1 for SYSTEM_DATABASE nodes, which also get no delete
     * section.
     */
    @BXML private Menu.Section databaseSection1_System;
    @BXML private Menu.Section databaseSection2;
    @BXML private Menu.Section databaseDeleteSection;
    @BXML private Menu.Section databaseRefreshAndPropertiesSection;
    /**
     * The DATABASE case adds exactly one of databaseTasksSection or extendedDatabaseTasksSection,
     * depending on showMonitoring().
     */
    @BXML private Menu.Section databaseTasksSection;
    @BXML private Menu.Section extendedDatabaseTasksSection;

    @BXML private Menu.Item monitoringMenuItem;

    @BXML private Menu.Section tablesFolderSection1;
    /**
     * The item at index 2 of this section is relabelled by setSelectFirstRowsText each time a
     * table menu is built.
     */
    @BXML private Menu.Section tableSection1;
    /**
     * Task sections that the TABLE case adds only for Vectorwise instances.
     */
    @BXML private Menu.Section legacyTableTasksSection;
    @BXML private Menu.Section tableTasksSection;
    @BXML private Menu.Section tableRenameAndDeleteSection;
    @BXML private Menu.Section tableDeleteSection;
    @BXML private Menu.Section tableRefreshAndPropertiesSection;
    /**
     * Shared by the table, columns-folder, column and keys-folder menus.
     */
    @BXML private Menu.Section setPrimaryKeySection;
    @BXML private Menu.Section columnDeleteSection;
    @BXML private Menu.Section columnRefreshAndPropertiesSection;

    @BXML private Menu.Section keysFolderSection1;
    @BXML private Menu.Section foreignKeySection1;
    @BXML private Menu.Section foreignKeyDeleteSection;
    @BXML private Menu.Section foreignKeyRefreshAndPropertiesSection;
    
    @BXML private Menu.Section constraintsFolderSection1;
    @BXML private Menu.Section constraintSection1;
    @BXML private Menu.Section constraintDeleteSection;
    @BXML private Menu.Section constraintRefreshAndPropertiesSection;
    
    @BXML private Menu.Section indexesFolderSection1;
    @BXML private Menu.Section indexSection1;
    @BXML private Menu.Section systemIndexesFolderSection1;
    @BXML private Menu.Section systemIndexSection1;
    @BXML private Menu.Section indexDeleteSection;
    @BXML private Menu.Section indexRefreshAndPropertiesSection;

    /**
     * Shared by the instance, database and system-database menus.
     */
    @BXML private Menu.Section permissionsAndTraceSection;

    @BXML private Menu.Section rulesFolderSection1;
    @BXML private Menu.Section ruleSection1;
    @BXML private Menu.Section ruleDeleteSection;
    @BXML private Menu.Section ruleRefreshAndPropertiesSection;
    
    @BXML private Menu.Section synonymsFolderSection1;
    @BXML private Menu.Section synonymSection1;
    @BXML private Menu.Section synonymDeleteSection;
    @BXML private Menu.Section synonymRefreshAndPropertiesSection;
    
    @BXML private Menu.Section sequencesFolderSection1;
    @BXML private Menu.Section sequenceSection1;
    @BXML private Menu.Section sequenceDeleteSection;
    @BXML private Menu.Section sequenceRefreshAndPropertiesSection;
    
    @BXML private Menu.Section dbeventsFolderSection1;
    @BXML private Menu.Section dbeventSection1;
    @BXML private Menu.Section dbeventDeleteSection;
    @BXML private Menu.Section dbeventRefreshAndPropertiesSection;
    
    @BXML private Menu.Section viewsFolderSection1;
    @BXML private Menu.Section viewSection1;
    @BXML private Menu.Section viewDeleteSection;
    @BXML private Menu.Section viewRefreshAndPropertiesSection;
    
    @BXML private Menu.Section proceduresFolderSection1;
    @BXML private Menu.Section procedureSection1;
    @BXML private Menu.Section systemProcedureSection1;
    @BXML private Menu.Section procedureDeleteSection;
    @BXML private Menu.Section procedureRefreshAndPropertiesSection;
    
    @BXML private Menu.Section usersFolderSection1;
    @BXML private Menu.Section usersScriptSection;
    @BXML private Menu.Section userSection1;
    @BXML private Menu.Section userDeleteSection;
    @BXML private Menu.Section userRefreshAndPropertiesSection;

    @BXML private Menu.Section profilesFolderSection1;
    @BXML private Menu.Section profileSection1;
    @BXML private Menu.Section profileDeleteSection;
    @BXML private Menu.Section profileRefreshAndPropertiesSection;
    
    @BXML private Menu.Section groupsFolderSection1;
    @BXML private Menu.Section groupSection1;
    @BXML private Menu.Section groupDeleteSection;
    @BXML private Menu.Section groupRefreshAndPropertiesSection;
    
    @BXML private Menu.Section rolesFolderSection1;
    @BXML private Menu.Section roleSection1;
    @BXML private Menu.Section roleDeleteSection;
    @BXML private Menu.Section roleRefreshAndPropertiesSection;
    
    /**
     * The item at index 0 is relabelled with the first-rows preference before a system-table menu
     * is shown.
     */
    @BXML private Menu.Section systemTableSection1;

    @BXML private Menu.Section serversFolderSection1;
    /**
     * serverComponentSection1 appears only for SERVER branch nodes. serverComponentSection2
     * appears for SERVER, SERVER_COMPONENT and DEFAULT_NODE nodes.
     */
    @BXML private Menu.Section serverComponentSection1;
    @BXML private Menu.Section serverComponentSection2;
    /**
     * Added only when the node's ServerBranchClass reports property support.
     */
    @BXML private Menu.Section serverRefreshAndPropertiesSection;
    @BXML private Menu.Section vectorRefreshAndPropertiesSection;
    @BXML private Menu.Section hadoopLinksSection;
    @BXML private Menu.Section hadoopNamenodeRefreshAndPropertiesSection;

    /**
     * The scd, vnode and password sections are added only when setInstallationPasswordAction
     * returns Vote.APPROVE for the tree.
     */
    @BXML private Menu.Section scdFolderSection1;
    @BXML private Menu.Section scdFolderSection2;
    @BXML private Menu.Section scdSection1;
    @BXML private Menu.Section scdSection2;
    @BXML private Menu.Section scdDeleteSection;
    @BXML private Menu.Section scdLoginsFolderSection1;
    @BXML private Menu.Section loginSection1;
    @BXML private Menu.Section loginDeleteSection;
    @BXML private Menu.Section connectionDataFolderSection1;
    @BXML private Menu.Section connectionDataSection1;
    @BXML private Menu.Section connectionDeleteSection;
    @BXML private Menu.Section attributesFolderSection1;
    @BXML private Menu.Section attributeSection1;
    @BXML private Menu.Section attributeDeleteSection;

    /**
     * Permissions section shared by tables, system tables, sequences, dbevents, views, system
     * views and procedures.
     */
    @BXML private Menu.Section genericPermissionsSection;
    @BXML private Menu.Section systemViewSection1;
    
    @BXML private Menu.Section locationRefreshAndPropertiesSection;
    @BXML private Menu.Section locationsFolderSection1;
    @BXML private Menu.Section locationSection1;
    @BXML private Menu.Section locationSection2;
    
    // Used to manage the contextual log menus
    @BXML private Menu.Section instanceLogs;
    /**
     * Emptied and refilled by setLogFiles with the extra log entries.
     */
    @BXML private Menu.Section otherInstanceLogs;
    @BXML private Menu.Item otherInstanceLogsMenuItem;  // The "Other" menu item

    /**
     * Current context. These fields are set by treeViewChanged on focus or selection, and by
     * setMenuContext only while currentTreeView is still null. setTreeContext logs them and then
     * notifies listeners.
     */
    public TreeView currentTreeView = null;
    public TreeNode currentTreeNode = null;
    public ContextMenuType currentMenuType = null;
    
    /**
     * Supplies the preferences, flags, instanceExplorer, instanceBoxPane and the queued-action
     * runner used throughout.
     */
    private DirectorMain appObject;
    private static Logging log = new Logging(ContextMenu.class);
    
    /**
     * Notified in registration order by setTreeContext.
     */
    private List<TreeContextListener> listeners = new ArrayList<TreeContextListener>();
    
    /**
     * Returns the live list, so callers register or remove listeners by changing it directly.
     */
    public List<TreeContextListener> getTreeContextListeners() {
        return listeners;
    }

    private void setTreeContext() {
        // Logs the three context fields. The node is logged by its text so that a null node shows
        // as null.
        log.debug("setTreeContext:%n\tcurrentTreeView = %1$s%n"+
                            "\tcurrentTreeNode = %2$s%n\tcurrentMenuType = %3$s",
            currentTreeView, currentTreeNode==null? null: currentTreeNode.getText(), currentMenuType);
        // A fresh ActionInfo is built from currentTreeView for each change, and setContext() runs
        // before any listener receives it. Every listener therefore gets the same prepared object.
        ActionInfo actionInfo = new ActionInfo(currentTreeView);
        actionInfo.setContext();
        for (TreeContextListener listener : listeners) {
            listener.treeContextChanged(actionInfo);
        }
    }

    /** Set the log menu based on the instance in context */
    public void setLogFiles(java.util.List<Menu.Item> items, java.util.List<Menu.Item> otherItems) {
        // Both sections are emptied first, so log entries from the previously selected instance
        // never remain. remove(0, getLength()) deletes every item.
        instanceLogs.remove(0, instanceLogs.getLength());        // Remove all menu items
        otherInstanceLogs.remove(0, otherInstanceLogs.getLength());
        // A null list leaves the instance log section empty.
        if (items != null) {
            for (Menu.Item item : items) {
                instanceLogs.add(item);
            }
        }
        // The "Other" item is appended, after the instance's own items, only when there is at
        // least one other entry. For example, 2 items and 4 others gives 3 entries with "Other"
        // last, and 4 items in otherInstanceLogs. With 3 items and an empty list, only the 3 items
        // appear.
        if ((otherItems != null) && (otherItems.size() > 0)) {
            for (Menu.Item item : otherItems) {
                otherInstanceLogs.add(item);
            }
            instanceLogs.add(otherInstanceLogsMenuItem);
        }
    }

    /**
     * A single instance serves every tree and component passed to setHandlers. It rebuilds the
     * same Menu object on each right-click.
     */
    private class ContextMenuHandler extends MenuHandler.Adapter {

        /**
         * Stores the tree, node and menu type as attributes on the menu. It then recurses into
         * every submenu reached through its items, so each nested menu carries the same three
         * attributes.
         */
        private void setMenuContext(Menu menu, TreeView tree, TreeNode currNode, ContextMenuType menuType) {
            menu.setAttribute(MenuAttribute.TREE_VIEW, tree);
            menu.setAttribute(MenuAttribute.CURR_NODE, currNode);
            menu.setAttribute(MenuAttribute.MENU_TYPE, menuType);
            
            // Seeds the current context only when no tree has been recorded yet, such as a
            // right-click before any focus or selection event. Later right-clicks do not change
            // the current fields, and they do not notify listeners.
            if (currentTreeView == null) {
                currentTreeView = tree;
                currentTreeNode = currNode;
                currentMenuType = menuType;
                setTreeContext();
            }

            // Walks each item of each section. Only items that own a submenu lead to a recursive
            // call.
            for (Menu.Section section: menu.getSections()) {
                for (Menu.Item item : section) {
                    Menu submenu = item.getMenu();
                    if (submenu != null) {
                        setMenuContext(submenu, tree, currNode, menuType);
                    }
                }
            }
        }

        /**
         * Called when a context menu is requested for a component. We now need to:
         * 1. get the context menu.
         * 2. activate the correct portion of the menu based on context.
         * 3. possibly override the menu handler to enable/disable menu item
         * based on the context.
         *
         * @return true to indicate a menu is to be displayed, otherwise false.
         */
        @Override
        public boolean configureContextMenu(Component comp, Menu menu, int x, int y) {
            // The Menu is reused between popups, so the previous node's sections are removed
            // first. Each case below then starts from an empty sequence.
            Menu.SectionSequence seq = menu.getSections();
            seq.clear();        // Removes all sections
            
            if (comp instanceof TreeView) {
                TreeView tree = (TreeView) comp;
                // Only the y coordinate picks the row. A click below the last row gives a null
                // path and no menu.
                Sequence.Tree.Path nodePath = tree.getNodeAt(y);
                log.debug("configureContextMenu: path to right-click node = %1$s", nodePath);
                if (nodePath == null) {
                    return false;
                }
                // A disabled node returns true with no sections and without setMenuContext. An
                // empty menu is requested, and the stored context is left as it was.
                if (tree.isNodeDisabled(nodePath)) {
                    return true;
                }
                // Requires the tree data root to be a TreeBranch. Sequence.Tree.get then walks the
                // path's indexes down from it to the clicked node.
                TreeBranch treeRoot = (TreeBranch) tree.getTreeData();
                TreeNode currNode = Sequence.Tree.get(treeRoot, nodePath);
                Object userData = currNode.getUserData();
                ContextMenuType menuType = ContextMenuType.valueOf(userData);
                // serverBranchClass is non-null only when the user data is a ServerBranchClass.
                // For DEFAULT_NODE it is taken from the ServerBranchDefaultNode instead. The
                // SERVER_COMPONENT, DEFAULT_NODE and LOG cases read hasPropertySupport from it.
                ServerBranchClass serverBranchClass =
                        (userData instanceof ServerBranchClass) ?
                        (ServerBranchClass) userData : null;
                if (menuType == ContextMenuType.DEFAULT_NODE) {
                serverBranchClass = ((ServerBranchDefaultNode) userData).getServerBranchClass();
                }

                // A SERVER node without children gets the component menu. For example, a server
                // branch with child nodes keeps component sections 1 and 2, while a leaf gets only
                // section 2 and, if supported, properties.
                if ((menuType == ContextMenuType.SERVER) && !(currNode instanceof TreeBranch)) {
                    menuType = ContextMenuType.SERVER_COMPONENT;
                }

                // Vectorwise status is looked up only for these three types and stays false for
                // all others. It is false as well when the tree has no InstanceInfo.
                boolean isVW = false;
                switch (menuType) {
                    case INSTANCE:
                    case TABLE:
                    case DATABASE:
                        isVW = isVectorwise(tree);
                        break;
                    default:
                        break;
                }

                log.info("configureContextMenu: Constructing %1$s menu for '%2$s' node", 
                            menuType, currNode.getText());

                // In each case, the order of seq.add calls is the top-to-bottom order of the
                // sections in the displayed menu.
                switch (menuType) {
                    case INSTANCE: {
                        seq.add(instanceSection1);

                        if (appObject.isDebugBuild()) {
                            seq.add(debugConnectionSection1);      // Stuff for use during debugging
                        }
                        if (appObject.showMonitoring()) {
                            seq.add(instanceTasksSection);
                        }
                        
                        seq.add(instanceMoveSection);   // Move instance up/down in display
                        seq.add(instanceSection2);
                        seq.add(instanceSection3);

                        seq.add(instanceSupport);
                        seq.add(permissionsAndTraceSection);
                        seq.add(instanceRefreshAndPropertiesSection);

                        // The move actions depend on the instance's position. With len 3, idx 0
                        // enables only Down, idx 2 enables only Up, and idx 1 enables both. An
                        // index of -1 (not found) disables both. These are global actions, so the
                        // state stays until the next menu sets it again.
                        int len = appObject.instanceExplorer.getLength();
                        int idx = appObject.instanceExplorer.getIndex(
                                        InstanceInfo.getInstance(tree));
                        DirectorAction.setEnabled(Actions.moveInstanceUp, (idx >= 1));
                        DirectorAction.setEnabled(Actions.moveInstanceDown, (idx >= 0 && idx < (len-1)));

                        break;
                    }
                    case TABLE: {
                        // Relabels the item at index 2 to show the current first-rows preference
                        // before the section is shown.
                        setSelectFirstRowsText(tableSection1, 2);
                        seq.add(tableSection1);
                        
                        // While this flag is true, Vectorwise tables always get
                        // legacyTableTasksSection. Otherwise a major version of 3 or more selects
                        // tableTasksSection and lower versions the legacy section, and a tree with
                        // no instance adds neither. Non-Vectorwise tables get no task section.
                        boolean supportLegacyFuctionalityWithVW3 = true;
                        if (isVW) {
                            if (supportLegacyFuctionalityWithVW3) {
                                seq.add(legacyTableTasksSection);
                            } else {
                                InstanceInfo ii = InstanceInfo.getInstance(tree);
                                if (ii != null) {
                                    if (ii.getInstanceObject().getVersionInfo().getMajorVersion() >= 3) {
                                        seq.add(tableTasksSection);
                                    } else {
                                        seq.add(legacyTableTasksSection);
                                    }
                                }
                            }
                        }
                        seq.add(genericPermissionsSection);
                        seq.add(tableDeleteSection);
                        seq.add(setPrimaryKeySection);
                        seq.add(tableRefreshAndPropertiesSection);
                        break;
                    }
                    case DATABASE: {
                        seq.add(databaseSection1);
                        // Exactly one of the two database task sections is shown, chosen by the
                        // monitoring flag.
                        if (appObject.showMonitoring()) {
                            seq.add(extendedDatabaseTasksSection);
                        } else {
                            seq.add(databaseTasksSection);
                        }
                        seq.add(databaseSection2);
                        seq.add(permissionsAndTraceSection);
                        seq.add(databaseDeleteSection);
                        seq.add(databaseRefreshAndPropertiesSection);
                        break;
                    }
                    case DATABASES_FOLDER: {
                        seq.add(databaseFolderSection1);
                        seq.add(genericRefreshSection); // in lieu of a "properties" item
                        break;
                    }
                    case SYSTEM_DATABASES_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_DATABASE: {
                        seq.add(databaseSection1_System);
                        seq.add(databaseSection2);
                        seq.add(permissionsAndTraceSection);
                        seq.add(databaseRefreshAndPropertiesSection);
                        break;
                    }
                    case TABLES_FOLDER: {
                        seq.add(tablesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_TABLE: {
                        // Index 0 here, whereas tables use index 2 and views index 1, because the
                        // select item sits at a different position in each section.
                        setSelectFirstRowsText(systemTableSection1, 0);
                        seq.add(systemTableSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(tableRefreshAndPropertiesSection);
                        break;
                    }
                    case COLUMNS_FOLDER: {
                        seq.add(setPrimaryKeySection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case COLUMN: {
                        seq.add(setPrimaryKeySection);
                        seq.add(columnRefreshAndPropertiesSection);
                        break;
                    }
                    case INDEXES_FOLDER: {
                        seq.add(indexesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case INDEX: {
                        seq.add(indexSection1);
                        seq.add(indexDeleteSection);
                        seq.add(indexRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_INDEXES_FOLDER: {
                        seq.add(systemIndexesFolderSection1);
                        break;
                    }
                    case SYSTEM_INDEX: {
                        seq.add(systemIndexSection1);
                        break;
                    }
                    case RULES_FOLDER: {
                        seq.add(rulesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case RULE: {
                        seq.add(ruleSection1);
                        seq.add(ruleDeleteSection);
                        seq.add(ruleRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_RULES_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_RULE: {
                        seq.add(ruleRefreshAndPropertiesSection);
                        break;
                    }
                    case SYNONYMS_FOLDER: {
                        seq.add(synonymsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYNONYM: {
                        seq.add(synonymSection1);
                        seq.add(synonymDeleteSection);
                        seq.add(synonymRefreshAndPropertiesSection);
                        break;
                    }
                    case SEQUENCES_FOLDER: {
                        seq.add(sequencesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SEQUENCE: {
                        seq.add(sequenceSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(sequenceDeleteSection);
                        seq.add(sequenceRefreshAndPropertiesSection);
                        break;
                    }
                    case DBEVENTS_FOLDER: {
                        seq.add(dbeventsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case DBEVENT: {
                        seq.add(dbeventSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(dbeventDeleteSection);
                        seq.add(dbeventRefreshAndPropertiesSection);
                        break;
                    }
                    case KEYS_FOLDER: {
                        seq.add(keysFolderSection1);
                        seq.add(setPrimaryKeySection);
                        seq.add(foreignKeyDeleteSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case KEY: {
                        seq.add(foreignKeySection1);
                        seq.add(foreignKeyDeleteSection);
                        seq.add(foreignKeyRefreshAndPropertiesSection);
                        break;
                    }
                    case VIEWS_FOLDER: {
                        seq.add(viewsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_VIEWS_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VIEW: {
                        setSelectFirstRowsText(viewSection1, 1);
                        seq.add(viewSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(viewDeleteSection);
                        seq.add(viewRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_VIEW: {
                        setSelectFirstRowsText(systemViewSection1, 0);
                        seq.add(systemViewSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(viewRefreshAndPropertiesSection);
                        break;
                    }
                    case STORED_PROCS_FOLDER: {
                        seq.add(proceduresFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case STORED_PROC: {
                        seq.add(procedureSection1);
                        seq.add(genericPermissionsSection);
                        seq.add(procedureDeleteSection);
                        seq.add(procedureRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_STORED_PROCS_FOLDER: {
                        seq.add(systemProcedureSection1);
                        break;
                    }
                    case SYSTEM_STORED_PROC: {
                        seq.add(procedureRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_TABLES_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case CONSTRAINTS_FOLDER: {
                        seq.add(constraintsFolderSection1);
                        seq.add(constraintDeleteSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case CONSTRAINT: {
                        seq.add(constraintSection1);
                        seq.add(constraintDeleteSection);
                        seq.add(constraintRefreshAndPropertiesSection);
                        break;
                    }
                    case DB_GRANTEES_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case DB_GRANTEE: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case DB_ALARMS_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    // DB_ALARM and LOGS_FOLDER add no sections. The menu still receives its
                    // context attributes, and true is returned.
                    case DB_ALARM: {
                        break;
                    }
                    case LOGS_FOLDER: {
                        break;
                    }
                    case OWNERS_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case OWNER: {
                        seq.add(userRefreshAndPropertiesSection);
                        break;
                    }
                    case SECURITY_FOLDER: {
                        // nothing interesting here but refresh
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case USERS_FOLDER: {
                        seq.add(usersFolderSection1);
                        seq.add(usersScriptSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case USER: {
                        seq.add(userSection1);
                        seq.add(userDeleteSection);
                        seq.add(userRefreshAndPropertiesSection);
                        break;
                    }
                    case GROUPS_FOLDER: {
                        seq.add(groupsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case GROUP: {
                        seq.add(groupSection1);
                        seq.add(groupDeleteSection);
                        seq.add(groupRefreshAndPropertiesSection);
                        break;
                    }
                    case ROLES_FOLDER: {
                        seq.add(rolesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case ROLE: {
                        seq.add(roleSection1);
                        seq.add(roleDeleteSection);
                        seq.add(roleRefreshAndPropertiesSection);
                        break;
                    }
                    case PROFILES_FOLDER: {
                        seq.add(profilesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case PROFILE: {
                        seq.add(profileSection1);
                        seq.add(profileDeleteSection);
                        seq.add(profileRefreshAndPropertiesSection);
                        break;
                    }
                    case VNODES_FOLDER: {
                        // Three outcomes. DEFER queues a request for the OS user name and password
                        // and runs it now, with an ActionInfo that carries the clicked path in
                        // otherData, and shows no sections this time. APPROVE shows the vnode
                        // folder sections. DENY shows nothing.
                        Vote vote = setInstallationPasswordAction(tree);
                        if (vote == Vote.DEFER) {
                            ActionInfo actionInfo = new ActionInfo(tree);
                            actionInfo.setContext(tree, menuType, currNode);
                            actionInfo.otherData = nodePath;
                            appObject.addQueuedAction(Actions.requestOSUserNameAndPassword, actionInfo);
                            appObject.performNextQueuedAction();
                        } else if (vote == Vote.APPROVE) {
                            seq.add(scdFolderSection1);
                            seq.add(scdFolderSection2);
                            seq.add(genericRefreshSection);
                        }
                        break;
                    }
                    case VNODE_INSTALLATION_PASSWORD: {
                        // For a single vnode or password node, only APPROVE adds sections. Unlike
                        // the folder case, DEFER queues nothing here, so DEFER and DENY both leave
                        // the menu empty.
                        if (setInstallationPasswordAction(tree) == Vote.APPROVE) {
                            seq.add(scdSection1);
                            seq.add(scdDeleteSection);
                            seq.add(genericRefreshSection);
                        }
                        break;
                    }
                    case VNODE: {
                        if (setInstallationPasswordAction(tree) == Vote.APPROVE) {
                            seq.add(scdSection1);
                            seq.add(scdSection2);
                            seq.add(scdDeleteSection);
                            seq.add(genericRefreshSection);
                        }
                        break;
                    }
                    case VNODE_LOGINS_FOLDER: {
                        seq.add(scdLoginsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VNODE_LOGIN: {
                        seq.add(loginSection1);
                        seq.add(loginDeleteSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VNODE_CONNECTIONS_FOLDER: {
                        seq.add(connectionDataFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VNODE_CONNECTION: {
                        seq.add(connectionDataSection1);
                        seq.add(connectionDeleteSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VNODE_ATTRIBUTES_FOLDER: {
                        seq.add(attributesFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case VNODE_ATTRIBUTE: {
                        seq.add(attributeSection1);
                        seq.add(attributeDeleteSection);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case MANAGEMENT_FOLDER: {
                        seq.add(instanceSection3);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SERVERS_FOLDER: {
                        seq.add(instanceSection3);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SERVER: {
                        seq.add(serverComponentSection1);
                        seq.add(serverComponentSection2);
                        // The start, stop and startup-count actions are set from this server
                        // branch's own user data.
                        setServerActions(tree, userData);
                        break;
                    }
                    case SERVER_COMPONENT: {
                        seq.add(serverComponentSection2);
                        // The properties section is offered only for server classes that report
                        // property support. The other sections do not depend on it.
                        if (serverBranchClass.hasPropertySupport()) {
                            seq.add(serverRefreshAndPropertiesSection);
                        }
                        setServerActions(tree, userData);
                        break;
                    }
                    case DEFAULT_NODE: {
                        seq.add(serverComponentSection2);
                        if (serverBranchClass.hasPropertySupport()) {
                            seq.add(serverRefreshAndPropertiesSection);
                        }
                        setServerActions(tree, currNode.getParent().getUserData());   // server actions come from the parent node
                        break;
                    }
                    // Vectorwise nodes get only their own refresh and properties section.
                    case VECTORWISE: {
                        seq.add(vectorRefreshAndPropertiesSection);
                        break;
                    }
                    case HADOOP_FOLDER:
                    case HADOOP_MASTER_FOLDER:
                    case HADOOP_MASTER:
                    case HADOOP_NAMENODE_FOLDER:
                    case HADOOP_SLAVES_FOLDER:
                    case HADOOP_SLAVE: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    // Only the namenode gets the links section. The other Hadoop nodes above share
                    // the generic refresh section.
                    case HADOOP_NAMENODE: {
                        seq.add(hadoopLinksSection);
                        seq.add(hadoopNamenodeRefreshAndPropertiesSection);
                        break;
                    }
                    case LOCATIONS_FOLDER: {
                        seq.add(locationsFolderSection1);
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case LOCATION: {
                        seq.add(locationSection1);
                        seq.add(locationSection2);
                        seq.add(locationRefreshAndPropertiesSection);
                        break;
                    }
                    case SYSTEM_LOCATIONS_FOLDER: {
                       seq.add(genericRefreshSection);
                       break;
                    }
                    case SYSTEM_LOCATION: {
                        seq.add(locationRefreshAndPropertiesSection);
                        break;
                    }
                    case PARTITIONS_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case PARTITION: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_PARTITIONS_FOLDER: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case SYSTEM_PARTITION: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case GENERIC: {
                        seq.add(genericRefreshSection);
                        break;
                    }
                    case LOG: {
                        // Log nodes show properties only when their server class supports them,
                        // and otherwise an empty menu.
                        if (serverBranchClass.hasPropertySupport()) {
                            seq.add(serverRefreshAndPropertiesSection);
                        }
                        break;
                    }
                    default: {
                        // An unhandled type is logged with its user data's simple class name. The
                        // empty menu is still given context below and shown.
                        log.error("No case for '%1$s' node, userData='%2$s' (%3$s)", 
                            menuType, userData, userData.getClass().getSimpleName());
                    }
                }

                // Runs for every tree case that reaches here, including those that added no
                // sections. Submenus therefore carry the context even when the top level is empty.
                setMenuContext(menu, tree, currNode, menuType);
            } else if (comp instanceof BoxPane) {
                seq.add(disconnectedSection1);
                seq.add(instanceMoveSection);

                ConnectionInfo info = (ConnectionInfo) comp.getAttribute(MenuAttribute.CONN_INFO);
                menu.setAttribute(MenuAttribute.CONN_INFO, info);
                
                int len = appObject.instanceExplorer.getLength();
                int idx = appObject.instanceExplorer.getIndex(info);
                DirectorAction.setEnabled(Actions.moveInstanceUp, (idx >= 1));
                DirectorAction.setEnabled(Actions.moveInstanceDown, (idx >= 0 && idx < (len-1)));
            }
            
            // Return true to indicate we always want to display a context menu.
            //
            return true;
        }

        /**
         * Sets the label of the "select rows" item at the given index, either to
         * "all" or to the preferred number of first rows.
         */
        private void setSelectFirstRowsText(Menu.Section menuSection, int index) {
            // A preference of 0 means "select all". Any other value, for example 100, gives the
            // "contextSelectFirst" text formatted with 100. The index has to name an existing item
            // in the section.
            int firstRows = ContextMenu.this.appObject.preferences.getSelectFirstNRowsValue();
            menuSection.get(index).setButtonData(firstRows == 0? 
                Intl.formatString("contextSelectAll"):
                Intl.formatString("contextSelectFirst", firstRows));
        }
    }

    private boolean isRunning(TreeView tree) {
        // Returns false when the tree has no InstanceInfo.
        InstanceInfo ii = InstanceInfo.getInstance(tree);
        return (ii == null) ? false : ii.isRunning();
    }

    private boolean isVectorwise(TreeView tree) {
        // Returns false when the tree has no InstanceInfo, so a tree without an instance never
        // counts as Vectorwise.
        InstanceInfo ii = InstanceInfo.getInstance(tree);
        return (ii == null) ? false : ii.isVW();
    }

    /**
     * Sets enable/disabled the Create Password context menu item. We disable the menu item if
     * there is already a password set for the given DBMS.
     */
    private Vote setInstallationPasswordAction(TreeView tree) {
        // Outcomes. With no instance, the action is enabled and DENY is returned. With an
        // authenticated OS user, the password is looked up, the action is enabled only when none
        // is set, and APPROVE is returned. With DBMS authentication enabled, the method returns
        // DEFER or DENY early, depending on canUpdateAuthentication, and leaves the action's state
        // unchanged. Otherwise the action is enabled and DENY is returned.
        InstanceInfo ii = InstanceInfo.getInstance(tree);
        boolean enabled = true;
        Vote vote = Vote.DENY;

        if (ii != null) {
            InstanceObject instObj = ii.getInstanceObject();
            
            if (instObj.hasAuthenticatedOSUser()) {
                // The wait cursor covers the installation-password lookup. It is restored in
                // finally, even if the lookup throws.
                Cursor cursor = AppUtil.setWaitCursor(tree);
                try { 
                    enabled = !ii.hasInstallationPassword();
                } finally { 
                    AppUtil.restoreCursor(cursor);
                }
                vote = Vote.APPROVE;
            } else if (instObj.isDbmsAuthenticationEnabled()) {
                if (instObj.canUpdateAuthentication()) {
                    return Vote.DEFER;
                } else {
                    return Vote.DENY;
                }
            }
        }

        DirectorAction.setEnabled(Actions.createInstallationPassword, enabled);
        return vote;
    }

    /**
     * Enable/disable the menu items for manipulating server processes.
     */
    private void setServerActions(TreeView tree, Object userData) {
        // All three actions start disabled, so no state from the previously clicked server carries
        // over. Each rule below only turns actions on.
        DirectorAction.setEnabled(Actions.setStartupCount, false);
        DirectorAction.setEnabled(Actions.startServerComponent, false);
        DirectorAction.setEnabled(Actions.stopServerComponent, false);

        InstanceInfo ii = InstanceInfo.getInstance(tree);
        if ((ii != null) && (userData instanceof ServerBranchClass)) {
            ServerBranchClass serverBranch = (ServerBranchClass) userData;
            IngresServer server = serverBranch.getRunningClass();
            
            // Every server class except IINMSVR and IUSVR may have its startup count changed.
            if ((server != IngresServer.IINMSVR) && (server != IngresServer.IUSVR)) {
                DirectorAction.setEnabled(Actions.setStartupCount, true);
            }
            if (ii.isRunning()) {
                // With the instance running, IINMSVR can only be stopped. RMCMD and IUSVR offer
                // stop if any are running, and start otherwise. Other classes always offer start,
                // and offer stop as well when at least one is running. For example, 0 running
                // gives start only, and 2 running gives start and stop.
                switch (server) {
                    case IINMSVR: {
                        DirectorAction.setEnabled(Actions.stopServerComponent, true);
                        break;
                    }
                    case RMCMD:
                    case IUSVR: {   // special case, instance may be started but not this server
                        if (ii.getNumberofRunningServers(server) > 0) {
                            DirectorAction.setEnabled(Actions.stopServerComponent, true);
                        } else {
                            DirectorAction.setEnabled(Actions.startServerComponent, true);
                        }
                        break;
                    }
                    default: {
                        DirectorAction.setEnabled(Actions.startServerComponent, true);
                        if (ii.getNumberofRunningServers(server) > 0) {
                            DirectorAction.setEnabled(Actions.stopServerComponent, true);
                        }
                    }
                }
            } else {
                // With the instance down, only IINMSVR can be started. Every other class keeps
                // start and stop disabled.
                switch (server) {
                    case IINMSVR: {
                        DirectorAction.setEnabled(Actions.startServerComponent, true);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            // Reached when the tree has no instance or the user data is not a ServerBranchClass.
            // All three actions then stay disabled.
            log.error("setStartStopActions failed sanity check. ii=%1$s, userData=%2$s",  ii, userData);
        }
    }

    /**
     * Shared by every tree and component registered through setHandlers.
     */
    private ContextMenuHandler contextMenuHandler = new ContextMenuHandler();

    private void treeViewChanged(TreeView treeView, boolean setFocus) {
        // Makes the tree current. If it has no selection and setFocus is true, the first top-level
        // node (path [0]) is selected, which requires the tree to have at least one node. The node
        // and type are then derived from the selection, or cleared when there is none. Listeners
        // are notified in every case.
        Sequence.Tree.Path nodePath = treeView.getSelectedPath();
        log.debug("treeViewChanged to %1$s: %2$s", treeView, nodePath);
        currentTreeView = treeView;
        if ((nodePath == null) && setFocus) {
            nodePath = new Sequence.Tree.Path(new Integer[] {0});
            treeView.setSelectedPath(nodePath);
        }
        if (nodePath != null) {
            TreeBranch treeRoot = (TreeBranch) treeView.getTreeData();
            currentTreeNode = Sequence.Tree.get(treeRoot, nodePath);
            Object userData = currentTreeNode.getUserData();
            currentMenuType = ContextMenuType.valueOf(userData);
        } else {
            currentTreeNode = null;
            currentMenuType = null;
        }
        setTreeContext();
    }
    
    /**
     * To catch selection changes on the TreeView
     */
    private class TreeSelectionListener extends TreeViewSelectionListener.Adapter {
        @Override
        public void selectedNodeChanged(TreeView treeView, Object previousSelectedNode) {
            // Selection changes are ignored while the display is not available, so the context
            // does not change then.
            if (appObject.displayAvailable) {
                treeViewChanged(treeView, false);
            }
        }
    }

    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener();
    
    public ContextMenu(DirectorMain appObject) {
        // Only stores the application object. load() still has to run before any menu is
        // configured.
        this.appObject = appObject;
    }
    
    public void load() {
        // Reads the "context_menus" BXML with this object as the target, which is how the @BXML
        // section fields get their values.
        AppUtil.readObject("context_menus", this);
    }
    
    /**
     * Implemented to allow us to set the current TreeView when no mouse event has 
     * occurred, such as when the user tabs to a tree.
     */
    private class FocusListener extends ComponentStateListener.Adapter {

        @Override
        public void focusedChanged(Component component, Component obverseComponent) {
            // The logged "to" and "from" values are swapped according to which of the two
            // components now holds focus.
            log.debug("focusedChanged to %1$s from %2$s", 
                component.isFocused()? component: obverseComponent, 
                component.isFocused()? obverseComponent: component);
            // Only a TreeView gaining focus changes the context. It clears the other trees and the
            // explorer selection, then selects a node if none is selected. Losing focus, and focus
            // on a BoxPane, change nothing but the log.
            if ((component instanceof TreeView) && component.isFocused()) {
                if (appObject.displayAvailable) {
                    TreeView currentTree = (TreeView) component;
                    unselectAllTrees(currentTree);
                    treeViewChanged(currentTree, true);
                }
            } else if ((component instanceof BoxPane) && component.isFocused()) {
                log.debug("focusedChanged to BoxPane, should unselect all trees");
            }
        }
    }

    private FocusListener focusListener = new FocusListener();
    
    public void setHandlers(TreeView instTree) {
        // Trees get all three hooks: the menu handler, selection tracking and focus tracking.
        instTree.setMenuHandler(contextMenuHandler);
        instTree.getTreeViewSelectionListeners().add(treeSelectionListener);
        instTree.getComponentStateListeners().add(focusListener);
    }
    
    /**
     * Set the menu and focus handlers for all components explicitly.
     */
    public void setHandlers(Component comp) {
        // Other components, such as a disconnected instance's BoxPane, get the menu handler and
        // focus tracking but no selection listener.
        comp.setMenuHandler(contextMenuHandler);
        comp.getComponentStateListeners().add(focusListener);
    }
    
    public void unselectAllTrees(TreeView current) {
        log.debug("unselectAllTrees except current %1$s", current);
        // Clears the selection of every TreeView directly inside instanceBoxPane except the
        // current one. Other component types are skipped.
        for (Component comp: appObject.instanceBoxPane) {
            if (comp instanceof TreeView) {
                TreeView tree = (TreeView) comp;
                if (tree != current) {
                    tree.clearSelection();
                }
            }
        }
        // The explorer selection is cleared only when a current tree is given. A null argument
        // clears every tree but leaves the explorer selection as it is.
        if (current != null) {
            appObject.instanceExplorer.setSelection(null, false);
        }
    }
    
    /**
     * Invoked by classes interested in knowing when the current context menu
     * has changed. 
     */
    public interface TreeContextListener {
        /**
         * Called by setTreeContext with a newly built ActionInfo each time the current tree, node
         * or menu type is recorded.
         */
        public void treeContextChanged(ActionInfo actionInfo);
    }
}

/*
 * Builds and runs a monitoring window for one instance, opened from an instance, a database or a
 * table, with a navigation tree on the left and generated content on the right. Each constructor
 * loads the window template, fills in instanceInfo, then calls init and open in that order.
 * Selecting a tree node starts a LongRunningTask through executeLongRunningTask. The task's
 * execute method runs on a background thread, and its performTask builds components through
 * contextChanged and collects the UI changes in a pendingUpdates list, which is replayed on the UI
 * thread. For dashboard, computer, instance and database nodes, contextChanged loads queries from
 * the shared MonitoringQueryManager and waits on a CountDownLatch that one ExecuteQueryTask per
 * query counts down. The content itself is assembled by addContentForQuery, getGroupTabPane,
 * getThumbnailChart, getChart and getTableView.
 */
package com.mimerio.director.pivot.dialogs.monitoring;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.HelpModule;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.dialogs.DebugConsole;
import com.mimerio.director.pivot.dialogs.DialogHostingMode;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.GenericDialogBase;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.PivotDialogHost;
import com.mimerio.director.pivot.dialogs.monitoring.node.ChartNode;
import com.mimerio.director.pivot.dialogs.monitoring.node.ComputerBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.DashboardBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.DataTableNode;
import com.mimerio.director.pivot.dialogs.monitoring.node.DatabaseBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.FolderBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.FolderType;
import com.mimerio.director.pivot.dialogs.monitoring.node.GenericNode;
import com.mimerio.director.pivot.dialogs.monitoring.node.GroupBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.InstanceBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.ItemNode;
import com.mimerio.director.pivot.dialogs.monitoring.node.MonitoringBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.MonitoringNodeType;
import com.mimerio.director.pivot.dialogs.monitoring.node.QueryBranch;
import com.mimerio.director.pivot.dialogs.monitoring.node.RootBranch;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQuery;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQueryManager;
import com.mimerio.director.pivot.dialogs.monitoring.query.RefreshListener;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.Sequence.Tree.Path;
import org.apache.pivot.json.JSON;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonGroup;
import org.apache.pivot.wtk.ButtonGroupListener;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ComponentMouseListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.FlowPane;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.SplitPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewHeader;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewBranchListener;
import org.apache.pivot.wtk.TreeViewSelectionListener;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.WindowStateListener;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;

/**
 * Monitoring dialog.
 */
public class MonitoringDialog extends GenericDialogBase implements ButtonPressListener {
    /**
     * Holds the scroll pane last built by MonitoringTreeViewContextChanged, which reads it back in
     * afterTaskFinished. It is static, so all dialog instances share it.
     * InstanceTreeViewContextChanged keeps its own field of the same name instead.
     */
    public static ScrollPane contentScrollPane = null;
    /**
     * Lower bound in pixels for an auto-sized table column. A column whose widest measured text
     * plus padding comes out at, say, 54 is widened to 70.
     */
    public static final int MINIMUM_AUTO_COLUMN_WIDTH = 70;
    /**
     * Pixels added to each measured header or cell string width when auto-sizing columns, so that
     * text is not flush with the column edges.
     */
    public static final int TABLE_ADDITIONAL_PADDING = 14;
    /**
     * Child index of the Databases folder under the dashboard branch. It matches the add order in
     * getInstanceTree: computer 0, instance 1, databases folder 2.
     */
    public static final int DATABASES_FOLDER_INDEX = 2;
    /**
     * Child index of the system databases folder inside the Databases folder. It is 0 because
     * getInstanceTree adds that folder before any database branch.
     */
    public static final int SYSTEM_DATABASES_FOLDER_INDEX = 0;
    /**
     * Preferred height in pixels of the spacer panes from getSpacerBoxPane that separate content
     * blocks.
     */
    public static final int DEFAULT_SPACING = 1;
    /**
     * Fallback preferred size of the large chart in getChart, used when the item gives no
     * preferred chart size.
     */
    public static final Dimensions DEFAULT_CHART_DIMENSIONS = new Dimensions(600, 400);
    /**
     * Fallback thumbnail size for NORMAL and THUMBNAIL_ONLY_WITH_TABLE_DETAIL charts that give no
     * preferred thumbnail size.
     */
    public static final Dimensions DEFAULT_THUMBNAIL_DIMENSIONS = new Dimensions(175, 125);
    public static final Dimensions DEFAULT_PIE_THUMBNAIL_DIMENSIONS = new Dimensions(230, 135);
    /**
     * Fallback thumbnail size for THUMBNAIL_ONLY charts, the dashboard-only items that have no
     * tree node.
     */
    public static final Dimensions DEFAULT_DASHBOARD_ITEM_DIMENSIONS = new Dimensions(150, 100);
    /**
     * Created again by contextChanged on each refresh of a top-level node, with one count per
     * loaded query, and counted down by each ExecuteQueryTask.
     */
    private CountDownLatch latch = null;
    /**
     * Sleep applied at the start of every LongRunningTask.execute in debug mode only, so that the
     * busy cards stay visible long enough to be seen.
     */
    public static final int ARTIFICIAL_DELAY_MILLISECONDS = 350;
    /**
     * Result codes returned by LongRunningTask.execute. The task listener compares the result with
     * TASK_EXIT_FAIL to decide whether to call onTaskFailed.
     */
    public static int TASK_EXIT_FAIL = 1;
    public static int TASK_EXIT_SUCCESS = 0;
    @BXML
    TablePane contentTablePane = null;
    @BXML
    TreeView instanceTreeView = null;
    @BXML
    CardPane contentCardPane = null;
    @BXML
    CardPane monitoringTreeCardPane = null;
    @BXML
    CardPane additionalInformationCardPane = null;
    @BXML
    PushButton refreshPushButton = null;
    @BXML
    PushButton exitPushButton = null;
    @BXML
    PushButton helpPushButton = null;
    @BXML
    Label statusBarLhsLabel = null;
    @BXML
    Label statusBarRhsLabel = null;
    @BXML
    SplitPane splitPane1 = null;
    @BXML
    SplitPane splitPane2 = null;
    @BXML
    SplitPane splitPane3 = null;
    @BXML
    CardPane instanceTreeCardPane = null;
    /**
     * True from InstanceTreeViewContextChanged.beforeTaskStarted until its afterTaskFinished.
     */
    private boolean refreshingInstanceContext = false;
    /**
     * Set by setSplitPaneSecondaryAreaVisibility. When true, the tasks also switch
     * additionalInformationCardPane between card 0 and card 1.
     */
    private boolean additionalInformationVisible = false;
    private static boolean enableMonitoringForTables = false;
    /**
     * When false, getInstanceTree leaves out the system databases folder and skips every database
     * whose object is a system object.
     */
    private boolean showSystemDatabases = false;
    /**
     * Created by init only in debug mode. log reaches it only under the same isDebugMode check, so
     * it is never touched when null.
     */
    private DebugConsole debugConsole = null;
    private DatabaseInfo databaseInfo = null;
    private TableInfo tableInfo = null;
    /**
     * Shared source of queries for the tree, the content and the latch count. It is obtained in
     * init for this dialog's instanceInfo.
     */
    private MonitoringQueryManager queryManager = null;
    HelpModule helpModule = new HelpModule();
    /**
     * Second switch for debug mode, next to the debug-build check. With it false, no console, no
     * artificial delays and no log output.
     */
    private static boolean debugFlag = false;
    /**
     * Theme font set in init. getTableView uses it to measure header and cell strings, so columns
     * can only be auto-sized after init has run.
     */
    private static Font outputFont = null;
    /**
     * When true, a chart without its own table view gets the random test table from
     * getTestMonitoringTableView in the detail view.
     */
    public static boolean useDemoData = false;
    /**
     * Rendering context passed to Font.getStringBounds when column widths are measured.
     */
    private static FontRenderContext fontRenderContext = Platform.getFontRenderContext();
    /**
     * Controls whether the descriptions of queries, groups, items and node types are added as
     * paragraphs under their titles.
     */
    private static boolean showInlineDescriptions = false;
    /**
     * Set by each public constructor before init, because init builds the query manager and the
     * instance tree from it.
     */
    private InstanceInfo instanceInfo;

    protected static boolean isDebugMode() {
        // Debug mode needs both a debug build and debugFlag, so neither one alone turns on the
        // console or the delays.
        return AppUtil.isDebugBuild() && debugFlag;
    }

    protected void log(String text, LogLevel level) {
        // Same condition under which init creates debugConsole, so the console exists whenever it
        // is written to.
        if (isDebugMode()) {
            debugConsole.log(text, level);
        }
    }

    /**
     * Returns the Dialog Hosting Mode.
     *
     * @return The Dialog Hosting Mode.
     */
    @Override
    protected DialogHostingMode getDialogDisplayMode() {
        // FRAME makes the dialog host open it in its own frame.
        return DialogHostingMode.FRAME;
    }

    /**
     * Selects the tree node of a chart when the chart is clicked.
     */
    public class ChartSelectedListener extends ComponentMouseButtonListener.Adapter {
        /**
         * Item whose tree node is selected when the thumbnail carrying this listener is clicked.
         */
        private MonitoringItem item = null;

        public ChartSelectedListener(MonitoringItem item) {
            this.item = item;
        }

        @Override
        public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
            // Returning true marks the click as consumed.
            monitoringChartSelected(item);
            return true;
        }
    }

    /**
     * Encapsulates the monitoring data and settings for a specific table.
     */
    public MonitoringDialog(TableInfo tableInfo) {
        // this() must run first, so that the template and its bound components exist before
        // instanceInfo is set and init uses them. The table constructor takes the instance from
        // tableInfo.ii.
        this();
        this.instanceInfo = tableInfo.ii;
        this.tableInfo = tableInfo;
        init();
        open(null);
    }

    /**
     * Encapsulates the monitoring data and settings for a specific database.
     */
    public MonitoringDialog(DatabaseInfo databaseInfo) {
        this();
        // Same order as the table constructor: template, then instanceInfo taken from the
        // database's ii, then init, then open.
        this.instanceInfo = databaseInfo.ii;
        this.databaseInfo = databaseInfo;
        init();
        open(null);
    }

    /**
     * Encapsulates the monitoring data and settings for a specific instance.
     */
    public MonitoringDialog(InstanceInfo ii) {
        this();
        this.instanceInfo = ii;
        init();
        open(null);
    }

    /**
     * Constructor.
     */
    private MonitoringDialog() {
        super();
        // Loading the template with this object as owner is what fills the @BXML fields that init
        // relies on.
        dialogTemplate =
                (DirectorDialog) AppUtil.readObject("dialogs/monitoring/monitoring_dialog", this, MonitoringDialog.class);
        // Approves every close request unconditionally, so closing is never vetoed at preview.
        dialogTemplate.getDialogStateListeners().add(new DialogStateListener.Adapter() {
            @Override
            public Vote previewDialogClose(org.apache.pivot.wtk.Dialog dialog, boolean result) {
                return Vote.APPROVE;
            }
        });
    }

    /**
     * Initialization routine.
     */
    private void init() {
        // In debug mode a console frame is opened at the top-left corner and kept on top. A close
        // listener then closes it together with this dialog.
        if (isDebugMode()) {
            debugConsole = new DebugConsole();
            PivotDialogHost host = DialogUtil.openFrame(debugConsole.dialogTemplate, true /* alwaysOnTop */, null /* owner */);
            try {
                // Positioning may throw. The failure is swallowed and the console stays wherever
                // the host placed it.
                host.hostWindow.setLocation(0, 0);
            } catch (Exception ex) {
                // Positioning the debug console is optional.
            }
            // Closes the console only when it still exists and is still open, so closing this
            // dialog after the console was closed by hand does nothing.
            dialogTemplate.dialogCloseListener = new DialogCloseListener() {
                @Override
                public void dialogClosed(Dialog dialog, boolean modal) {
                    if (debugConsole != null && debugConsole.dialogTemplate != null
                            && !debugConsole.dialogTemplate.isClosed()) {
                        debugConsole.dialogTemplate.close();
                    }
                }
            };
            log("Debug Console Initialized.", LogLevel.MESSAGE);
        }
        // Must be set before any table is auto-sized, since getTableView measures with this font.
        outputFont = Theme.getTheme().getFont();
        // Hides the secondary areas of splitPane2 and splitPane3 at start. The second call leaves
        // additionalInformationVisible false.
        setSplitPaneSecondaryAreaVisibility(splitPane2, false);
        setSplitPaneSecondaryAreaVisibility(splitPane3, false);
        // The query manager is created before the tree is built or any selection happens, because
        // later node selections load queries through it.
        queryManager = MonitoringQueryManager.getInstance(this.instanceInfo, this);
        // The tree holds only dashboard, computer, instance and database nodes at first. Query,
        // group and item nodes are added lazily by InstanceTreeViewContextChanged.
        instanceTreeView.setTreeData(getInstanceTree());
        // expand the Databases folder
        Sequence.Tree.Path path = new Sequence.Tree.Path(new Integer[] {0});
        instanceTreeView.setBranchExpanded(path, true);
        path.add(DATABASES_FOLDER_INDEX);
        instanceTreeView.setBranchExpanded(path, true);
        // Appends the system folder index, giving [0, 2, 0], only when system databases are shown.
        if (showSystemDatabases) {
            path.add(SYSTEM_DATABASES_FOLDER_INDEX);
        }
        // Add a listener so that when a node is selected we can refresh
        // the UI.
        instanceTreeView.getTreeViewSelectionListeners().add(new TreeViewSelectionListener.Adapter() {
            @Override
            public void selectedNodeChanged(TreeView treeView, Object previousSelectedNode) {
                log("instanceTreeView: selectedNodeChanged", LogLevel.DEBUG);
                MonitoringDialog.executeLongRunningTask(new InstanceTreeViewContextChanged());
            }
        });
        // Set the instance TreeView node, to start.
        path = instanceTreeView.getNodeAt(0);
        if (path != null) {
            instanceTreeView.setSelectedPath(path);
        }
        // Treeview MouseButtonListener.
        instanceTreeView.getComponentMouseButtonListeners().add(new InstanceTreeMouseButtonListener());
        // Add a listener so that we can prevent collapsing branches
        instanceTreeView.getTreeViewBranchListeners().add(new TreeViewBranchListener.Adapter() {
            // Expands a collapsed QUERY or GROUP branch again, so these stay open (Pivot 2.0.5
            // cannot deny the collapse). Other nodes collapse as usual.
            @Override
            public void branchCollapsed(TreeView treeView, Sequence.Tree.Path path) {
                // The collapsed path is resolved against the current tree data. Folders and other
                // non-MonitoringBranch nodes are left collapsed.
                TreeBranch treeRoot = (TreeBranch) instanceTreeView.getTreeData();
                TreeNode currNode = Sequence.Tree.get(treeRoot, path);
                if (!(currNode instanceof MonitoringBranch)) {
                    return;
                }
                MonitoringBranch node = (MonitoringBranch) currNode;
                switch (node.getType()) {
                    case QUERY:
                    case GROUP:
                        treeView.expandBranch(path);
                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog itself handles all three buttons through buttonPressed.
        refreshPushButton.getButtonPressListeners().add(this);
        exitPushButton.getButtonPressListeners().add(this);
        helpPushButton.getButtonPressListeners().add(this);
    }

    /**
     * Mouse button listener for tree control that handles selecting node after a left or right click.
     */
    public class InstanceTreeMouseButtonListener extends ComponentMouseButtonListener.Adapter {
        @Override
        public boolean mouseDown(Component component, Mouse.Button button, int x, int y) {
            // Selects the node under the pointer on a left or right press, so that a right click
            // acts on the row clicked rather than on the previous selection. Pressing on an
            // already selected row does not re-fire selection.
            if (button == Mouse.Button.LEFT || button == Mouse.Button.RIGHT) {
                TreeView tree = (TreeView) component;
                Sequence.Tree.Path path = tree.getNodeAt(y);
                if (path != null && !tree.isNodeSelected(path)) {
                    tree.setSelectedPath(path);
                }
            }
            // Returning false lets the tree's own mouse handling continue, such as toggling
            // branches.
            return false;
        }
    }

    @Override
    public void buttonPressed(Button button) {
        // Buttons are told apart by identity against the three bound push buttons.
        if (button == exitPushButton) {
            log("Exit button pressed.", LogLevel.BUTTON);
            dialogTemplate.close(true);
        } else if (button == refreshPushButton) {
            log("Refresh button pressed.", LogLevel.BUTTON);
        } else if (button == helpPushButton) {
            log("Help button pressed.", LogLevel.BUTTON);
            // The main help topic is opened, not a group topic.
            helpModule.showHelp(HelpTopic.ACTIAN_DIRECTOR_HELP);
        }
    }

    /**
     * Returns the last updated box pane for the query. This box pane contains the last updated time
     * of the query and stores the label in the query, so that the label can be updated later on the
     * callback queue.
     *
     * @param query -- Specifies the query to get the box pane for.
     * @return The last updated box pane.
     */
    public BoxPane getLastUpdatedBoxPane(MonitoringQuery query) {
        // Each call builds a new pane and stores its label in query.lastUpdatedLabel. Only the
        // label from the most recent call is kept, so only that one can be updated by the query
        // later.
        BoxPane result = new BoxPane();
        result.setStyleName("monitoringDialogUpdateBoxPane");
        result.add(new ImageView(AppUtil.loadImage("time.png")));
        Label label = new Label(Intl.formatString("monitoringDialog.updateInfo", query.getLastUpdatedString()));
        label.setStyleName("monitoringDialogUpdateLabel");
        result.add(label);
        // This hand-over is what lets the query rewrite the time after a refresh without searching
        // the component tree.
        query.lastUpdatedLabel = label;
        return result;
    }

    /**
     * Returns a BoxPane with the manual refresh link, the custom refresh editor link and the menu
     * button with the refresh mode options for the query.
     *
     * @param query -- Specifies the query for the box pane.
     * @return The refresh box pane.
     */
    public BoxPane getRefreshBoxPane(MonitoringQuery query) {
        // One group per query pane, so the refresh-mode menu items of different queries do not
        // deselect each other.
        ButtonGroup buttonGroup = new ButtonGroup();
        BoxPane result = new BoxPane();
        result.setFocusTraversalPolicy(null);
        result.setStyleName("monitoringDialogCornerBoxPane");
        MenuButton menuButton = new MenuButton();
        menuButton.setStyleName("monitoringDialogCornerMenuButton");
        ButtonData data = new ButtonData(Intl.getString("monitoringDialog.refreshMode"));
        data.setIcon(AppUtil.loadImage("properties.png"));
        menuButton.setButtonData(data);
        Menu menu = new Menu();
        Menu.Section section = new Menu.Section();
        // One toggle item per RefreshMode value. The item matching the query's current mode starts
        // selected, which modeSelectionChanged relies on when it is first called below.
        for (RefreshMode refreshMode : RefreshMode.values()) {
            Menu.Item menuItem = new Menu.Item(refreshMode.toString());
            // The enum name stored as the automation ID is what modeSelectionChanged turns back
            // into a RefreshMode with valueOf.
            menuItem.setAutomationID(refreshMode.name());
            menuItem.setToggleButton(true);
            menuItem.setButtonGroup(buttonGroup);
            if (refreshMode == query.getRefreshMode()) {
                menuItem.setSelected(true);
            }
            section.add(menuItem);
        }
        menu.getSections().add(section);
        menuButton.setMenu(menu);
        // Wrapper for the manual refresh link. modeSelectionChanged shows it only in MANUAL mode.
        BoxPane manualRefreshBoxPane = new BoxPane();
        manualRefreshBoxPane.setStyleName("refreshBoxPane");
        LinkButton manualRefreshLinkButton = new LinkButton();
        ButtonData buttonData = new ButtonData();
        buttonData.setIcon(AppUtil.loadImage("RefreshArrowBlue.png"));
        buttonData.setText(Intl.getString("monitoringDialog.manualRefresh"));
        manualRefreshLinkButton.setButtonData(buttonData);
        // Disables the link and the mode menu before the refresh starts. They are enabled again
        // only by the refreshCompleted listener below.
        manualRefreshLinkButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                // disable the manual refresh while we are updating.
                manualRefreshLinkButton.setEnabled(false);
                // disable the menu button until we're done updating.
                menuButton.setEnabled(false);
                query.refresh();
            }
        });
        // Registered on the query, not on the pane. Every pane built for this query adds another
        // listener.
        query.addRefreshListener(new RefreshListener.Adapter() {
            @Override
            public void refreshCompleted(MonitoringQuery query) {
                // refreshCompleted may arrive off the UI thread, so enabling the controls again is
                // queued to the UI thread.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        // re-enable the refresh button on the query UI.
                        manualRefreshLinkButton.setEnabled(true);
                        // re-enable the menu button.
                        menuButton.setEnabled(true);
                    }
                });
            }
        });
        manualRefreshBoxPane.add(manualRefreshLinkButton);
        BoxPane refreshBoxPane = new BoxPane();
        refreshBoxPane.setStyleName("refreshBoxPane");
        // The link text shows the query's custom refresh value and is rebuilt from the query
        // whenever it might have changed.
        final LinkButton editLinkButton = new LinkButton(getEditButtonData(query));
        editLinkButton.getButtonPressListeners().add(new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                // Opens the custom refresh editor over this dialog. When the sheet window closes,
                // the link text is read again so it shows the value just edited.
                new CustomRefreshSheet(dialogTemplate, query, new WindowStateListener.Adapter() {
                    @Override
                    public void windowClosed(Window window, Display display, Window owner) {
                        editLinkButton.setButtonData(getEditButtonData(query));
                    }
                });
            }
        });
        refreshBoxPane.add(editLinkButton);
        result.add(manualRefreshBoxPane);
        result.add(refreshBoxPane);
        result.add(menuButton);
        // Add a listener to the button group so that we can react to a change of selection
        buttonGroup.getButtonGroupListeners().add(new ButtonGroupListener.Adapter() {
            @Override
            public void selectionChanged(ButtonGroup buttonGroup, Button previousSelection) {
                // A mode change from the menu updates the query and the visibility of both link
                // panes.
                modeSelectionChanged(buttonGroup, query, manualRefreshBoxPane, refreshBoxPane, editLinkButton);
            }
        });
        // Applies the initial mode once, so that the right link pane is visible before any user
        // choice.
        modeSelectionChanged(buttonGroup, query, manualRefreshBoxPane, refreshBoxPane, editLinkButton);
        return result;
    }

    private void modeSelectionChanged(ButtonGroup buttonGroup, MonitoringQuery query, BoxPane manualRefreshBoxPane,
            BoxPane refreshBoxPane, LinkButton editLinkButton) {
        // Reads the selected menu item and writes the mode back to the query through
        // setRefreshMode, so the query and the UI stay in step.
        Button button = buttonGroup.getSelection();
        // Works only for buttons whose automation ID is a RefreshMode name, as set in
        // getRefreshBoxPane.
        RefreshMode refreshMode = RefreshMode.valueOf(button.getAutomationID());
        query.setRefreshMode(refreshMode);
        // AUTOMATIC hides both link panes, MANUAL shows only the manual refresh link, and CUSTOM
        // shows only the edit link and refreshes its text.
        switch (refreshMode) {
            case AUTOMATIC:
                manualRefreshBoxPane.setVisible(false);
                refreshBoxPane.setVisible(false);
                break;
            case MANUAL:
                manualRefreshBoxPane.setVisible(true);
                refreshBoxPane.setVisible(false);
                break;
            case CUSTOM:
                manualRefreshBoxPane.setVisible(false);
                refreshBoxPane.setVisible(true);
                editLinkButton.setButtonData(getEditButtonData(query));
                break;
        }
    }

    /**
     * Returns the button data for the custom refresh edit link.
     *
     * @param query -- Specifies the query to get the edit button data for
     * @return The edit button data
     */
    private ButtonData getEditButtonData(MonitoringQuery query) {
        // The pencil icon goes with the query's friendly refresh text, for example an interval,
        // read at the time of the call.
        ButtonData result = new ButtonData();
        result.setIcon(AppUtil.loadImage("pencil.png"));
        result.setText(query.getFriendlyRefreshValueString());
        return result;
    }

    /**
     * Returns a new TabPane, suitable for use in a TabPane for the instance, based on the
     * MonitoringGroup passed in.
     *
     * @param group -- Specifies the MonitoringGroup to be added to the new TabPane.
     * @param showLastUpdated -- Specifies whether the last updated value should be shown for this
     *        Group's TabPane.
     * @return The created TabPane.
     */
    public TabPane getGroupTabPane(MonitoringGroup group, boolean showLastUpdated) {
        // Lays the group out as rows of a single proportional column. Consecutive charts share one
        // flow row, while each data table gets a full row of its own followed by a spacer. For
        // example, items chart A, chart B, table T, chart C give a flow row with A and B, a row
        // with T, a spacer, then a flow row with C.
        TabPane result = new TabPane();
        result.setStyleName("directorTabPane");
        BoxPane boxPane = new BoxPane();
        boxPane.setOrientation(Orientation.VERTICAL);
        boxPane.setStyleName("monitoringDialogGroupBoxPane");
        TablePane tablePane = new TablePane();
        tablePane.setStyleName("monitoringDialogGroupTablePane");
        TablePane.Column column = new TablePane.Column(1 /* width */, true /* proportional */);
        tablePane.getColumns().add(column);
        BoxPane parentBoxPane = null;
        // Collects chart panes until a data table or the end of the items forces them into one
        // flow row. addRowFromWorkerList empties it each time.
        List<Component> workerList = new ArrayList<>();
        for (MonitoringItem item : group.getItems()) {
            switch (item.getMonitoringItemType()) {
                // Charts are only collected here. Each records its parent pane, and its thumbnail
                // carries a ChartSelectedListener that selects the item in the tree.
                case CHART:
                    parentBoxPane = new BoxPane(Orientation.VERTICAL);
                    parentBoxPane.setStyleName("dataChartParentBoxPane");
                    Component component = getThumbnailChart((MonitoringChart) item, new ChartSelectedListener(item));
                    parentBoxPane.add(component);
                    item.setParentBoxPane(parentBoxPane);
                    workerList.add(parentBoxPane);
                    break;
                case DATA_TABLE:
                    // Pending charts must be flushed before the table row is added, or they would
                    // appear after the table.
                    addRowFromWorkerList(workerList, tablePane);
                    // New Row.
                    final TablePane.Row chartsRow = new TablePane.Row(-1, false);
                    tablePane.getRows().add(chartsRow);
                    parentBoxPane = new BoxPane(Orientation.VERTICAL);
                    parentBoxPane.setStyleName("dataTableParentBoxPane");
                    item.setParentBoxPane(parentBoxPane);
                    // Clicking the table selects the item's tree node, like clicking a chart
                    // thumbnail. The item keeps the listener through setListener.
                    ComponentMouseButtonListener listener = new ComponentMouseButtonListener.Adapter() {
                        @Override
                        public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
                            monitoringChartSelected(item);
                            return true;
                        }
                    };
                    item.setListener(listener);
                    // Passing true makes getTableView return a TabPane whose preferred width comes
                    // from the table view.
                    Component tableView = getTableView((MonitoringTableView) item, true, listener);
                    parentBoxPane.add(tableView);
                    chartsRow.add(parentBoxPane);
                    addSpacerRowToTablePane(tablePane);
                    break;
            }
        }
        // Flushes charts that come after the last data table, or all charts when the group has no
        // table.
        addRowFromWorkerList(workerList, tablePane);
        // The footer is a two-column table whose first, proportional cell holds the last-updated
        // pane of the group's query. It is only added when asked for, as in the single-group view.
        if (showLastUpdated) {
            TablePane.Row footerRow = new TablePane.Row(-1);
            tablePane.getRows().add(footerRow);
            TablePane footerTablePane = new TablePane();
            footerTablePane.setStyleName("monitoringDialogFooterTablePane");
            TablePane.Column footerTablePaneColumn1 = new TablePane.Column(1 /* width */,
                    true /* proportional */);
            footerTablePane.getColumns().add(footerTablePaneColumn1);
            TablePane.Column footerTablePaneColumn2 = new TablePane.Column(-1 /* width */);
            footerTablePane.getColumns().add(footerTablePaneColumn2);
            TablePane.Row footerTablePaneRow = new TablePane.Row();
            footerTablePane.getRows().add(footerTablePaneRow);
            BoxPane lastUpdatedBoxPane = getLastUpdatedBoxPane(group.getQuery());
            footerTablePaneRow.add(lastUpdatedBoxPane);
            footerRow.add(footerTablePane);
        }
        // The information icon in the tab corner opens the help topic of this group.
        BoxPane informationBoxPane = new BoxPane();
        informationBoxPane.setStyleName("monitoringDialogInformationBoxPane");
        ImageView informationImageView = new ImageView(AppUtil.loadImage("InformationSmall.png"));
        informationImageView.setCursor(Cursor.HAND);
        informationImageView.getComponentMouseButtonListeners().add(new ComponentMouseButtonListener.Adapter() {
            @Override
            public boolean mouseClick(Component component, Mouse.Button button, int x, int y, int count) {
                helpModule.showHelp(group.getHelpTopic());
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        informationBoxPane.add(informationImageView);
        // A single tab carries the whole group. Its title comes from the group name and the folder
        // icon.
        result.setCorner(informationBoxPane);
        boxPane.add(tablePane);
        ButtonData buttonData = new ButtonData(AppUtil.loadImage("folder.png"), group.getName());
        TabPane.setTabData(boxPane, buttonData);
        result.getTabs().add(boxPane);
        return result;
    }

    /**
     * Adds a spacer row to the TablePane.
     *
     * @param tablePane -- Specifies the tablePane.
     */
    private void addSpacerRowToTablePane(TablePane tablePane) {
        // Add another row for the spacer.
        TablePane.Row spacerTablePaneRow = new TablePane.Row();
        // Spacer rows are fixed at 10 pixels, unlike the DEFAULT_SPACING panes between content
        // blocks.
        tablePane.getRows().add(spacerTablePaneRow);
        BoxPane spacerBoxPane = new BoxPane();
        spacerBoxPane.setPreferredHeight(10);
        spacerTablePaneRow.add(spacerBoxPane);
    }

    /**
     * Add the pending charts, if any, then clear the worker list.
     *
     * @param workerList -- Specifies the list of charts to add.
     * @param tablePane -- Specifies the tablePane.
     */
    private void addRowFromWorkerList(List<Component> workerList, TablePane tablePane) {
        // No row is added when no charts are pending, so two data tables in a row add no empty
        // flow row between them.
        if (workerList.size() == 0) {
            return;
        }
        // The row is created proportional and then changed to automatic height before the method
        // returns, so it is sized by the flow pane's content.
        final TablePane.Row chartsRow = new TablePane.Row(1 /* height */, true /* proportional */);
        tablePane.getRows().add(chartsRow);
        FlowPane flowPane = new FlowPane();
        flowPane.setStyleName("monitoringDialogFlowPane");
        for (Component component : workerList) {
            flowPane.add(component);
        }
        chartsRow.add(flowPane);
        chartsRow.setHeight(-1, false);
        // Clearing lets the same list collect the next run of charts.
        workerList.clear();
    }

    /**
     * Adds the large chart (or an activity indicator while loading) to the parent BoxPane.
     *
     * @param item The chart to display.
     * @param parentBoxPane The BoxPane to add the chart to.
     * @return The parent BoxPane.
     */
    private BoxPane getChart(MonitoringChart item, BoxPane parentBoxPane) {
        // Builds the detail view of a chart inside the given pane and returns that same pane. The
        // style name of the pane is overwritten with the large style.
        final String boxPaneStyleName = "monitoringDialogChartBoxPaneLarge";
        parentBoxPane.setStyleName(boxPaneStyleName);
        Border border = new Border();
        border.setStyleName("monitoringDialogChartBorder");
        TablePane tablePane = new TablePane();
        tablePane.setStyleName("monitoringDialogChartTablePane");
        TablePane.Column column = new TablePane.Column();
        column.setWidth("1*");
        tablePane.getColumns().add(column);
        TablePane.Row contentRow = new TablePane.Row();
        contentRow.setHeight("1*");
        Component component = null;
        // While the item is loading, an activity indicator takes the chart's place and is given
        // the same preferred size.
        if (item.isLoading()) {
            component = getActivityIndicator();
        } else {
            component = item.getChart();
        }
        // The item's preferred chart size wins; otherwise the 600 by 400 default is used.
        if (item.getPreferredChartSize() != null) {
            component.setPreferredSize(item.getPreferredChartSize());
        } else {
            component.setPreferredSize(DEFAULT_CHART_DIMENSIONS);
        }
        contentRow.add(component);
        tablePane.getRows().add(contentRow);
        border.setContent(tablePane);
        parentBoxPane.add(border);
        return parentBoxPane;
    }

    /**
     * Returns a BoxPane containing a Chart, suitable for use in the dashboard.
     *
     * @param item The chart to display.
     * @param listener The mouse button listener for the chart.
     * @return The BoxPane containing the chart.
     */
    public static BoxPane getThumbnailChart(MonitoringChart item, ComponentMouseButtonListener listener) {
        // Builds a small chart card with a header label, the thumbnail or a loading indicator, and
        // an optional footer label that is handed to the item.
        BoxPane result = new BoxPane();
        final String boxPaneStyleName = "monitoringDialogChartBoxPane";
        result.setStyleName(boxPaneStyleName);
        Border border = new Border();
        // Only NORMAL and THUMBNAIL_ONLY_WITH_TABLE_DETAIL cards react to the mouse: hover styling
        // and a click that selects the item. THUMBNAIL_ONLY cards are passive, matching the fact
        // that they have no tree node to select.
        switch (item.getChartMode()) {
            case THUMBNAIL_ONLY_WITH_TABLE_DETAIL:
            case NORMAL:
                border.setStyleName("monitoringDialogThumbnailChartBorder");
                border.getComponentMouseListeners().add(new ChartBorderComponentMouseListener());
                border.getComponentMouseButtonListeners().add(listener);
                item.setListener(listener);
                break;
            // No listener is attached or stored in this branch, so the item's listener is left as
            // it was.
            case THUMBNAIL_ONLY:
                border.setStyleName("monitoringDialogThumbnailOnlyChartBorder");
                break;
        }
        TablePane tablePane = new TablePane();
        tablePane.setStyleName("monitoringDialogChartTablePane");
        @SuppressWarnings("unused")
        TablePane.Column column1 = new TablePane.Column(1 /* width */, true /* proportional */);
        tablePane.getColumns().add(column1);
        TablePane.Row headerRow = new TablePane.Row(-1 /* height */);
        tablePane.getRows().add(headerRow);
        BoxPane headerBoxPane = new BoxPane();
        headerBoxPane.setStyleName("monitoringDialogChartHeaderBoxPane");
        Label headerLabel = new Label(item.getHeader());
        headerLabel.setStyleName("monitoringDialogChartHeaderLabel");
        headerBoxPane.add(headerLabel);
        headerRow.add(headerBoxPane);
        // The middle area: chart or activity indicator.
        TablePane.Row contentRow = new TablePane.Row();
        contentRow.setHeight("1*");
        Component component = null;
        // The indicator stands in for the thumbnail until the item has finished loading. The same
        // size rules apply to it.
        if (item.isLoading()) {
            component = getActivityIndicator();
        } else {
            component = item.getThumbnail();
        }
        // An explicit thumbnail size wins. Otherwise THUMBNAIL_ONLY cards get the 150 by 100
        // dashboard size and all others 175 by 125.
        if (item.getPreferredThumbnailSize() != null) {
            component.setPreferredSize(item.getPreferredThumbnailSize());
        } else {
            switch (item.getChartMode()) {
                case THUMBNAIL_ONLY:
                    component.setPreferredSize(DEFAULT_DASHBOARD_ITEM_DIMENSIONS);
                    break;
                default:
                    component.setPreferredSize(DEFAULT_THUMBNAIL_DIMENSIONS);
                    break;
            }
        }
        contentRow.add(component);
        tablePane.getRows().add(contentRow);
        // The footer label is created empty and stored on the item, which is expected to fill it
        // later.
        if (item.showFooter()) {
            TablePane.Row footerRow = new TablePane.Row(-1 /* height */);
            tablePane.getRows().add(footerRow);
            BoxPane footerBoxPane = new BoxPane();
            footerBoxPane.setStyleName("monitoringDialogChartFooterBoxPane");
            Label footerLabel = new Label();
            footerLabel.setStyleName("monitoringDialogChartFooterLabel");
            item.footerLabel = footerLabel;
            footerBoxPane.add(footerLabel);
            footerRow.add(footerBoxPane);
        }
        border.setContent(tablePane);
        result.add(border);
        return result;
    }

    /**
     * Responsible for selecting the corresponding tree node when a chart or table is selected.
     *
     * @param item The item that was selected.
     */
    private void monitoringChartSelected(MonitoringItem item) {
        // Maps a clicked chart or table to its tree node by extending the selected path with
        // indexes. For example, with an instance node at [0, 1] and an item that is item 3 of
        // group 0 of query 2, the path becomes [0, 1, 2, 0, 3]. Selecting it triggers a content
        // rebuild through the selection listener.
        Object selectedNode = instanceTreeView.getSelectedNode();
        if (!(selectedNode instanceof MonitoringBranch)) {
            return;
        }
        MonitoringBranch branch = (MonitoringBranch) selectedNode;
        MonitoringNodeType type = branch.getType();
        // Copies the selected path so that adding indexes does not change the tree's own path
        // object.
        Sequence.Tree.Path selectedPath = new Sequence.Tree.Path(instanceTreeView.getSelectedPath());
        switch (type) {
            // A query node is selected: the group's index in the query and the item's index in the
            // group are appended.
            case QUERY:
                MonitoringQuery query = (MonitoringQuery) branch.getUserData();
                MonitoringGroup group = item.getMonitoringGroup();
                selectedPath.add(query.getIndexOfGroup(group));
                selectedPath.add(group.getIndexOfItem(item));
                break;
            // A group node is selected: only the item index is appended, and nothing is appended
            // when the item is not in this group (index -1).
            case GROUP:
                group = (MonitoringGroup) branch.getUserData();
                int chartIndex = group.getIndexOfItem(item);
                if (chartIndex != -1) {
                    selectedPath.add(chartIndex);
                }
                break;
            // For top-level nodes the node is expanded first, then query, group and item indexes
            // from the query manager are appended.
            case DATABASE:
            case INSTANCE:
            case COMPUTER:
                instanceTreeView.setBranchExpanded(selectedPath, true);
                group = item.getMonitoringGroup();
                query = group.getQuery();
                selectedPath.add(queryManager.getIndexOfQuery(query));
                selectedPath.add(query.getIndexOfGroup(group));
                selectedPath.add(group.getIndexOfItem(item));
                break;
            // Any other node type ignores the click.
            default:
                return;
        }
        // Fires selectedNodeChanged, which starts a new InstanceTreeViewContextChanged.
        instanceTreeView.setSelectedPath(selectedPath);
    }

    /**
     * Returns a BoxPane with each node listed and linking back to it's parent.
     *
     * @param node The node to get the breadcrumbs for.
     * @param path The tree path of the node.
     * @return The BoxPane containing the breadcrumbs.
     */
    private BoxPane getBreadcrumbs(GenericNode node, Sequence.Tree.Path path) {
        // Returns a horizontal row ending with the node's own text, preceded by links back to its
        // ancestors. The dashboard gets an empty label instead of a trail.
        BoxPane boxpane = new BoxPane();
        boxpane.setOrientation(Orientation.HORIZONTAL);
        boxpane.setStyleName("monitoringBreadcrumbsBoxPane");
        // The dashboard shows the banner rather than breadcrumbs in contextChanged. The empty
        // label keeps the returned pane non-empty.
        if (node.getType() == MonitoringNodeType.DASHBOARD) {
            boxpane.insert(new Label(), 0);
            return boxpane;
        }
        // The node's own text is plain text, not a link. handleParentNode then inserts ancestors
        // in front of it.
        boxpane.insert(new Label(node.getBreadcrumbText()), 0);
        this.handleParentNode(boxpane, node, path);
        return boxpane;
    }

    /**
     * Handles recursively calling parents to add breadcrumbs.
     *
     * @param boxpane The BoxPane to add breadcrumbs to.
     * @param node The current node being processed.
     * @param path The path to the current node.
     */
    private void handleParentNode(BoxPane boxpane, GenericNode node, Sequence.Tree.Path path) {
        // Walks up one level per call, inserting "> " and a link to the parent at the front, so
        // ancestors end up in order from the top. For a node at [0, 1, 2], the result is a link to
        // [0], then a link to [0, 1], then the node's own text.
        if (node.getParent() != null) {
            GenericNode parentNode = (GenericNode) node.getParent();
            // Stops at a parent that has no parent of its own, so the tree root never gets a link.
            if (parentNode.getParent() == null) {
                return;
            }
            boxpane.insert(new Label(">"), 0);
            LinkButton linkbutton = new LinkButton(parentNode.getBreadcrumbText());
            // Drops the last index, turning the child's path into the parent's path. For example,
            // [0, 1, 2] becomes [0, 1].
            path = new Path(path, path.getLength() - 1);
            // A separate final copy is captured by the listener, because path is reassigned and
            // then passed on to the recursion.
            final Path newPath = new Path(path);
            linkbutton.getButtonPressListeners().add(new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button) {
                    if (newPath != null) {
                        instanceTreeView.setSelectedPath(newPath);
                    }
                }
            });
            boxpane.insert(linkbutton, 0);
            // Recurses with the parent and its shortened path until the root's child is reached.
            this.handleParentNode(boxpane, parentNode, path);
        }
    }

    /**
     * Changes cursor and border style while the mouse is over a chart border.
     */
    public static class ChartBorderComponentMouseListener implements ComponentMouseListener {
        /**
         * Moves are not consumed. Only entering and leaving change the look.
         */
        @Override
        public boolean mouseMove(Component component, int x, int y) {
            return false;
        }

        @Override
        public void mouseOver(Component component) {
            // The component is assumed to be a Border, which holds for the thumbnail borders this
            // listener is attached to in getThumbnailChart.
            component.setCursor(Cursor.HAND);
            Border border = (Border) component;
            border.setStyleName("monitoringDialogMouseOverBorderStyle");
        }

        @Override
        public void mouseOut(Component component) {
            component.setCursor(Cursor.DEFAULT);
            Border border = (Border) component;
            border.setStyleName("monitoringDialogMouseOutBorderStyle");
        }
    }

    /**
     * Builds a list of TreeNodes out of the instance monitoring data.
     *
     * @return The list of TreeNode
     */
    private List<TreeNode> getMonitoringTreeData() {
        // Builds three levels, query, group and item, from the query manager's current queries.
        // Groups carry the MonitoringGroup as user data and items carry the MonitoringItem, which
        // contextChanged and monitoringChartSelected read back.
        List<TreeNode> result = new ArrayList<>();
        for (MonitoringQuery query : queryManager.getQueries()) {
            QueryBranch queryBranch = new QueryBranch(query);
            for (MonitoringGroup monitoringGroup : query.getGroups()) {
                GroupBranch groupBranch = new GroupBranch(monitoringGroup.getName());
                // Group nodes are matched back to their MonitoringGroup through this user data.
                groupBranch.setUserData(monitoringGroup);
                for (MonitoringItem monitoringItem : monitoringGroup.getItems()) {
                    // Charts shown only as thumbnails in the dashboard get no tree node.
                    if (monitoringItem instanceof MonitoringChart) {
                        MonitoringChart.ChartMode chartMode = ((MonitoringChart) monitoringItem).getChartMode();
                        if (chartMode == MonitoringChart.ChartMode.THUMBNAIL_ONLY) {
                            continue;
                        }
                    }
                    groupBranch.add(createItemNode(monitoringItem));
                }
                queryBranch.add(groupBranch);
            }
            result.add(queryBranch);
        }
        return result;
    }

    /**
     * Creates the tree node for a monitoring item.
     *
     * @param item The item to create the node for.
     * @return The new node.
     */
    private ItemNode createItemNode(MonitoringItem item) {
        // Data tables and charts get their own node classes, both labelled with the item's display
        // name.
        ItemNode result = null;
        switch (item.getMonitoringItemType()) {
            case DATA_TABLE:
                result = new DataTableNode(item.getDisplayName());
                break;
            case CHART:
                result = new ChartNode(item.getDisplayName());
                break;
        }
        // The item is kept as user data, so that contextChanged can show the item's detail when
        // this node is selected.
        result.setUserData(item);
        return result;
    }

    /**
     * Builds the instance tree: dashboard, computer, instance and databases.
     *
     * @return The root of the tree.
     */
    private RootBranch getInstanceTree() {
        // The root holds only the dashboard. Under it come computer, instance and the Databases
        // folder, in the order the index constants assume.
        RootBranch root = new RootBranch();
        DashboardBranch dashboard = new DashboardBranch(instanceInfo);
        root.add(dashboard);
        // This add order fixes the indexes used in init: computer 0, instance 1, databases folder
        // 2.
        ComputerBranch computerBranch = new ComputerBranch(this.instanceInfo);
        dashboard.add(computerBranch);
        InstanceBranch instance = new InstanceBranch(this.instanceInfo);
        dashboard.add(instance);
        FolderBranch databasesFolder = new FolderBranch(FolderType.DATABASES);
        dashboard.add(databasesFolder);
        FolderBranch systemDatabasesFolder = null;
        // The system folder becomes child 0 of the Databases folder, ahead of all databases, which
        // is what SYSTEM_DATABASES_FOLDER_INDEX expects.
        if (showSystemDatabases) {
            systemDatabasesFolder = new FolderBranch(FolderType.SYSTEM_DATABASES);
            databasesFolder.add(systemDatabasesFolder);
        }
        // Databases follow the iteration order of instanceInfo.dbs. System objects go into the
        // system folder, or are left out when that folder is hidden.
        for (DatabaseInfo info : instanceInfo.dbs.values()) {
            DatabaseBranch database = new DatabaseBranch(info);
            if (info.obj.sysObj) {
                if (showSystemDatabases) {
                    systemDatabasesFolder.add(database);
                }
            } else {
                databasesFolder.add(database);
            }
        }
        return root;
    }

    /**
     * Long running Task used to set up the context of the UI when a new TreeView node is selected.
     */
    private class InstanceTreeViewContextChanged extends LongRunningTask {
        /**
         * Own field that hides the dialog's static contentScrollPane, so this task's
         * afterTaskFinished scrolls the pane it built itself.
         */
        ScrollPane contentScrollPane = null;

        private InstanceTreeViewContextChanged() {
            super();
        }

        @Override
        public void beforeTaskStarted() {
            // Runs on the UI thread before the background work starts. Card 0 of each pane is
            // shown while the content is rebuilt.
            refreshingInstanceContext = true;
            contentCardPane.setSelectedIndex(0);
            monitoringTreeCardPane.setSelectedIndex(0);
            if (additionalInformationVisible) {
                additionalInformationCardPane.setSelectedIndex(0);
            }
            instanceTreeCardPane.setSelectedIndex(1);
        }

        @Override
        public void afterTaskFinished() {
            // Scrolls to the top and switches to card 1 once the queued updates have been applied.
            // monitoringTreeCardPane is left alone when it is on card 2.
            contentScrollPane.setScrollTop(0);
            contentCardPane.setSelectedIndex(1);
            if (monitoringTreeCardPane.getSelectedIndex() != 2) {
                monitoringTreeCardPane.setSelectedIndex(1);
            }
            if (additionalInformationVisible) {
                additionalInformationCardPane.setSelectedIndex(1);
            }
            instanceTreeCardPane.setSelectedIndex(1);
            // Cleared only here, so the flag stays set if the task never finishes.
            refreshingInstanceContext = false;
        }

        @Override
        public void performTask(final List<Runnable> pendingUpdates) {
            // Builds the content first, then, for a top-level, non-dashboard branch that has no
            // children yet, adds its query, group and item nodes. Later selections of the same
            // node skip that, since the branch is no longer empty.
            contentScrollPane = new ScrollPane();
            // Must run before getMonitoringTreeData, because contextChanged loads this node's
            // queries into the query manager, and the tree data is built from them.
            contextChanged(contentScrollPane, pendingUpdates);
            TreeBranch treeRoot = (TreeBranch) instanceTreeView.getTreeData();
            final Path selectedPath = instanceTreeView.getSelectedPath();
            TreeNode currNode = Sequence.Tree.get(treeRoot, selectedPath);
            // Item nodes, folders and other nodes outside MonitoringBranch get content but no
            // subtree.
            if (!(currNode instanceof MonitoringBranch)) {
                return;
            }
            MonitoringBranch node = (MonitoringBranch) currNode;
            // Query and group branches below a top-level node already have their children, so they
            // are skipped.
            if (!node.isTopLevelObject()) {
                return;
            }
            if (node.getType() == MonitoringNodeType.DASHBOARD) {
                return;
            }
            final TreeBranch branch = (TreeBranch) currNode;
            // A branch with no children has not been filled yet. The children are built in the
            // background and attached on the UI thread.
            if (branch.getLength() == 0) {
                final List<TreeNode> treeData = getMonitoringTreeData();
                // since we are updating the UI here, we need to push the UI updated to the callback queue.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Attaches all query nodes first, then expands every query path (selected
                        // path plus i) and every group path (plus j), so all groups are visible.
                        for (TreeNode treeNode : treeData) {
                            branch.add(treeNode);
                        }
                        try {
                            // The casts assume each child is a query branch with group branches.
                            // An exception is logged and leaves the remaining branches collapsed.
                            int queryCount = branch.getLength();
                            for (int i = 0; i < queryCount; i++) {
                                Path nodePath = new Path(selectedPath);
                                nodePath.add(i);
                                instanceTreeView.setBranchExpanded(nodePath, true);
                                TreeBranch queryNode = (TreeBranch) branch.get(i);
                                int groupCount = queryNode.getLength();
                                for (int j = 0; j < groupCount; j++) {
                                    Path groupPath = new Path(nodePath);
                                    groupPath.add(j);
                                    instanceTreeView.setBranchExpanded(groupPath, true);
                                }
                            }
                        } catch (Exception ex) {
                            Logging.Except(ex);
                        }
                        // Forces the tree to lay out and paint again after nodes were added
                        // outside the normal selection flow.
                        instanceTreeView.invalidate();
                        instanceTreeView.repaint();
                    }
                });
            }
        }

        @Override
        public String getName() {
            return "Instance TreeView Context Changed";
        }
    }

    /**
     * Long running Task used to set up the context of the UI when a Monitoring TreeView node is
     * selected.
     */
    private class MonitoringTreeViewContextChanged extends LongRunningTask {
        /**
         * Same flow as the instance task but with no busy card in the tree and no lazy tree
         * filling. It uses the dialog's static contentScrollPane.
         */
        private MonitoringTreeViewContextChanged() {
        }

        @Override
        public void beforeTaskStarted() {
            // Switches the content, and the additional information if visible, to card 0 while the
            // rebuild runs.
            contentCardPane.setSelectedIndex(0);
            if (additionalInformationVisible) {
                additionalInformationCardPane.setSelectedIndex(0);
            }
        }

        @Override
        public void afterTaskFinished() {
            // Reads the static field assigned in performTask, so it expects that performTask has
            // run.
            contentScrollPane.setScrollTop(0);
            contentCardPane.setSelectedIndex(1);
            if (additionalInformationVisible) {
                additionalInformationCardPane.setSelectedIndex(1);
            }
        }

        @Override
        public void performTask(final List<Runnable> pendingUpdates) {
            // Writes the shared static field that afterTaskFinished reads.
            contentScrollPane = new ScrollPane();
            contextChanged(contentScrollPane, pendingUpdates);
        }

        @Override
        public String getName() {
            return "Monitoring TreeView Context Changed";
        }
    }

    /**
     * Sets up the context for the UI after a TreeView node selection has been changed.
     *
     * @param contentScrollPane The content ScrollPane to update
     * @param pendingUpdates The list of pending updates
     */
    private void contextChanged(final ScrollPane contentScrollPane, final List<Runnable> pendingUpdates) {
        // Runs on the background thread. It builds a new content tree off-screen and pushes only
        // the remove-old and add-new steps onto pendingUpdates. Top-level node types block until
        // every query task has finished.
        GenericNode node = (GenericNode) instanceTreeView.getSelectedNode();
        final MonitoringNodeType type = node.getType();
        final Object userData = node.getUserData();
        // Row 0 of contentTablePane holds the current content. Its first child is replaced on
        // every rebuild.
        final TablePane.Row contentRow = contentTablePane.getRows().get(0);
        // since we are updating the UI here, we need to push the UI updated to the callback queue.
        if (contentRow.getLength() > 0) {
            // The old content is removed by a queued update, not here, because this code runs off
            // the UI thread. The removal is queued before the add below, so it runs first.
            pendingUpdates.add(new Runnable() {
                @Override
                public void run() {
                    contentRow.remove(contentRow.get(0));
                }
            });
        }
        // Width follows the viewport, so nothing scrolls sideways. Height fills the viewport and
        // scrolls once the content is taller.
        contentScrollPane.setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL);
        contentScrollPane.setVerticalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
        final BoxPane contentBoxPane = new BoxPane();
        contentBoxPane.setOrientation(Orientation.VERTICAL);
        contentBoxPane.setStyleName("monitoringContentBoxPane");
        contentBoxPane.setFocusTraversalPolicy(null);
        // Every node except the dashboard starts with breadcrumbs. The dashboard starts with the
        // banner instead.
        if (node.getType() != MonitoringNodeType.DASHBOARD) {
            // add the breadcrumbs
            contentBoxPane.add(getBreadcrumbs(node, instanceTreeView.getSelectedPath()));
        } else {
            contentBoxPane.add(getBanner());
        }
        // Node type decides the content. Top-level types reload and wait for their queries, ROOT
        // reuses the loaded queries, QUERY shows one query, GROUP shows one group, and CHART or
        // DATA_TABLE show one item in detail.
        switch (type) {
            case DASHBOARD:
            case INSTANCE:
            case DATABASE:
            case COMPUTER:
                // First refresh the data.
                queryManager.loadQueriesForNodeType(node);
                // One count per loaded query. With no queries the latch starts at zero and the
                // await returns at once.
                latch = new CountDownLatch(queryManager.getQueries().size());
                for (MonitoringQuery query : queryManager.getQueries()) {
                    // Each ExecuteQueryTask counts the latch down in afterTaskFinished, which runs
                    // after success and after failure.
                    final ExecuteQueryTask executeQueryTask = new ExecuteQueryTask(query, latch);
                    executeLongRunningTask(executeQueryTask);
                }
                try {
                    // Blocks this background thread until every query task has finished. An
                    // interruption is logged and the content is built anyway.
                    latch.await();
                } catch (InterruptedException e) {
                    log(e.toString(), LogLevel.ERROR);
                }
                // The dashboard uses the dialog title. Other nodes combine the type name with the
                // breadcrumb text.
                String rootText = "";
                if (node.getType() == MonitoringNodeType.DASHBOARD) {
                    rootText = Intl.getString("monitoringDialog.title");
                } else {
                    // For a type name Database and breadcrumb text sales, this gives Database:
                    // 'sales'.
                    rootText = String.format("%1$s: '%2$s'", node.getType().getName(), node.getBreadcrumbText());
                }
                contentBoxPane.add(getTitleBoxPane(rootText, TextType.HEADING_1 /* heading1 */));
                addNodeDescription(contentBoxPane, node);
                contentBoxPane.add(getSpacerBoxPane());
                for (MonitoringQuery qry : queryManager.getQueries()) {
                    addContentForQuery(contentBoxPane, qry);
                }
                break;
            // Builds the same layout as the top-level case, titled with the root text, but from
            // the queries already held without loading or waiting.
            case ROOT:
                RootBranch root = (RootBranch) node;
                contentBoxPane.add(getTitleBoxPane(root.getText(), TextType.HEADING_1 /* heading1 */));
                addNodeDescription(contentBoxPane, node);
                contentBoxPane.add(getSpacerBoxPane());
                for (MonitoringQuery query : queryManager.getQueries()) {
                    addContentForQuery(contentBoxPane, query);
                }
                break;
            // No break: execution falls through to GROUP. For a query node the user data is a
            // MonitoringQuery, so the group check below fails and nothing more is added.
            case QUERY:
                addContentForQuery(contentBoxPane, (MonitoringQuery) userData);
            // A group node's user data is its MonitoringGroup. The title reads query name > group
            // name, followed by the group tab with its last-updated footer.
            case GROUP:
                // we can get here from QUERY, above.
                if (userData instanceof MonitoringGroup) {
                    TablePane titleTablePane = new TablePane();
                    TablePane.Column col1 = new TablePane.Column();
                    col1.setWidth("1*");
                    TablePane.Column col2 = new TablePane.Column();
                    col2.setWidth("-1");
                    titleTablePane.getColumns().add(col1);
                    titleTablePane.getColumns().add(col2);
                    TablePane.Row row = new TablePane.Row(-1);
                    MonitoringGroup monitoringGroup = ((MonitoringGroup) userData);
                    // For a query named Sessions and a group named Active, the title is Sessions >
                    // Active.
                    String text = String.format("%1$s > %2$s", monitoringGroup.getQuery().getDisplayName(),
                            monitoringGroup.getName());
                    row.add(getTitleBoxPane(text, TextType.HEADING_2 /* heading2 */));
                    titleTablePane.getRows().add(row);
                    contentBoxPane.add(titleTablePane);
                    if (showInlineDescriptions) {
                        String description = monitoringGroup.getDescription();
                        if (description != null && !description.isEmpty()) {
                            contentBoxPane.add(getTitleBoxPane(description, TextType.PARAGRAPH));
                        }
                    }
                    contentBoxPane.add(getSpacerBoxPane());
                    contentBoxPane.add(getGroupTabPane(((MonitoringGroup) userData), true /* show last updated */));
                }
                break;
            // Item detail: title and description, the content of the item, a spacer, and the
            // last-updated pane of the query that owns the item's group.
            case CHART:
            case DATA_TABLE:
                BoxPane parentBoxPane = null;
                MonitoringItem item = (MonitoringItem) userData;
                parentBoxPane = new BoxPane(Orientation.VERTICAL);
                // Add the title and description.
                addTitleAndDescription(contentBoxPane, item);
                // Now add our content.
                switch (item.getMonitoringItemType()) {
                    case CHART:
                        MonitoringChart chart = (MonitoringChart) item;
                        // Only NORMAL charts get the large chart. Charts in other modes show only
                        // their table below.
                        if (chart.getChartMode() == MonitoringChart.ChartMode.NORMAL) {
                            contentBoxPane.add(getChart(chart, parentBoxPane));
                            contentBoxPane.add(getSpacerBoxPane());
                        }
                        MonitoringTableView tableView = chart.getTableView();
                        // The random test table is used only when the chart has no table and demo
                        // data is turned on.
                        if (tableView == null && useDemoData) {
                            tableView = getTestMonitoringTableView();
                        }
                        if (tableView != null) {
                            contentBoxPane.add(getTableView(tableView, false, null));
                        }
                        break;
                    // The table is placed in a filling vertical pane that is also recorded on the
                    // item as its parent pane.
                    case DATA_TABLE:
                        AppUtil.setStyles(parentBoxPane, "{fill:true}");
                        item.setParentBoxPane(parentBoxPane);
                        parentBoxPane.add(getTableView((MonitoringTableView) item, false, null));
                        contentBoxPane.add(parentBoxPane);
                        break;
                }
                contentBoxPane.add(getSpacerBoxPane());
                // Goes through the item's group to its query. This also makes that query's stored
                // label the one in this detail view.
                contentBoxPane.add(getLastUpdatedBoxPane(item.getMonitoringGroup().getQuery()));
                break;
        }
        // Setting the view off the UI thread is allowed because the scroll pane is not attached
        // yet. Attaching it is queued below.
        contentScrollPane.setView(contentBoxPane);
        // since we are updating the UI here, we need to push the UI updated to the callback queue.
        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                // Runs after the queued removal above, so row 0 ends up holding only the new
                // content, scrolled to the top.
                contentRow.add(contentScrollPane);
                contentScrollPane.setScrollTop(0);
            }
        });
        // In debug mode the rebuild is held back another 500 ms so the busy state can be seen.
        if (isDebugMode()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a banner built from the left and right banner images and a background in between.
     *
     * @return The banner BoxPane.
     */
    private BoxPane getBanner() {
        // Three auto-sized and proportional columns: the left image, a stretching background pane,
        // then the right image, so the banner grows with the window width.
        TablePane bannerTablePane = new TablePane();
        @SuppressWarnings("unused")
        TablePane.Column bannerColumn1 = new TablePane.Column(-1);
        bannerTablePane.getColumns().add(bannerColumn1);
        @SuppressWarnings("unused")
        TablePane.Column bannerColumn2 = new TablePane.Column(1, true);
        bannerTablePane.getColumns().add(bannerColumn2);
        @SuppressWarnings("unused")
        TablePane.Column bannerColumn3 = new TablePane.Column(-1);
        bannerTablePane.getColumns().add(bannerColumn3);
        TablePane.Row bannerRow = new TablePane.Row(-1);
        bannerTablePane.getRows().add(bannerRow);
        BoxPane boxPaneLeft = new BoxPane();
        ImageView imageViewLeft = new ImageView(AppUtil.loadImage("banner_left.png"));
        boxPaneLeft.add(imageViewLeft);
        BoxPane boxPaneCenter = new BoxPane();
        boxPaneCenter.setStyleName("quickStartBannerBackground");
        BoxPane boxPaneRight = new BoxPane();
        ImageView imageViewRight = new ImageView(AppUtil.loadImage("banner_right.png"));
        boxPaneRight.add(imageViewRight);
        bannerRow.add(boxPaneLeft);
        bannerRow.add(boxPaneCenter);
        bannerRow.add(boxPaneRight);
        BoxPane result = new BoxPane(Orientation.VERTICAL);
        AppUtil.setStyles(result, "{fill:true}");
        result.add(bannerTablePane);
        return result;
    }

    /**
     * Adds a title and description to the content pane.
     *
     * @param boxPane -- Specifies the item's parent BoxPane.
     * @param item -- Specifies the item to handled.
     */
    private static void addTitleAndDescription(BoxPane boxPane, MonitoringItem item) {
        // Item title as a heading in a proportional column, an optional description, then a
        // spacer.
        TablePane titleTablePane = new TablePane();
        TablePane.Column col1 = new TablePane.Column(1, true);
        titleTablePane.getColumns().add(col1);
        TablePane.Column col2 = new TablePane.Column(-1);
        titleTablePane.getColumns().add(col2);
        TablePane.Row row = new TablePane.Row(-1);
        titleTablePane.getRows().add(row);
        row.add(getTitleBoxPane(item.getTitle(), TextType.HEADING_2));
        boxPane.add(titleTablePane);
        if (showInlineDescriptions) {
            String description = item.getDescription();
            if (description != null && !description.isEmpty()) {
                boxPane.add(getTitleBoxPane(description, TextType.PARAGRAPH));
            }
        }
        boxPane.add(getSpacerBoxPane());
    }

    /**
     * Adds a description to the node.
     *
     * @param boxPane -- Specifies the node's parent BoxPane.
     * @param node -- Specifies the node to process.
     */
    private void addNodeDescription(BoxPane boxPane, GenericNode node) {
        // Adds nothing unless inline descriptions are on and the node type has a description.
        if (!showInlineDescriptions) {
            return;
        }
        String description = getDescriptionForNodeType(node.getType());
        if (description != null && !description.isEmpty()) {
            boxPane.add(getTitleBoxPane(description, TextType.PARAGRAPH));
        }
    }

    /**
     * Gets a description for the given node type.
     *
     * @param type -- Specifies the MonitoringNodeType to get the description for.
     * @return A description for the MonitoringNodeType.
     */
    private String getDescriptionForNodeType(MonitoringNodeType type) {
        // Group, database, instance, computer and folder types get a localized description built
        // from the lower-cased type text, for example database when toString gives DATABASE.
        switch (type) {
            case GROUP:
            case DATABASE:
            case INSTANCE:
            case COMPUTER:
            case FOLDER:
                return Intl.getString("monitoringDialog.nodeDescription", type.toString().toLowerCase());
        }
        // All other types, such as dashboard, query and chart, get an empty description, which the
        // caller skips.
        return "";
    }

    /**
     * Adds content for a query to the content BoxPane.
     *
     * @param contentBoxPane -- specifies the content BoxPane to add the query content to.
     * @param query -- specifies the query to process.
     */
    private void addContentForQuery(BoxPane contentBoxPane, MonitoringQuery query) {
        // Per query: a title row with the refresh controls in the right-hand, auto-width column,
        // an optional description, one tab pane per group, and finally one last-updated pane for
        // the whole query.
        TablePane titleTablePane = new TablePane();
        TablePane.Column col1 = new TablePane.Column();
        col1.setWidth("1*");
        TablePane.Column col2 = new TablePane.Column();
        col2.setWidth("-1");
        titleTablePane.getColumns().add(col1);
        titleTablePane.getColumns().add(col2);
        TablePane.Row row = new TablePane.Row(-1);
        row.add(getTitleBoxPane(query.getDisplayName(), TextType.HEADING_2 /* heading2 */));
        // Adds the refresh controls, which also registers one more refresh listener on the query
        // each time this content is built.
        row.add(getRefreshBoxPane(query));
        titleTablePane.getRows().add(row);
        contentBoxPane.add(titleTablePane);
        if (showInlineDescriptions) {
            String description = query.getDescription();
            if (description != null && !description.isEmpty()) {
                contentBoxPane.add(getTitleBoxPane(description, TextType.PARAGRAPH));
            }
        }
        contentBoxPane.add(getSpacerBoxPane());
        List<MonitoringGroup> groups = query.getGroups();
        for (MonitoringGroup group : groups) {
            // Group panes here leave out their own footer, since the query's single last-updated
            // pane follows after all groups.
            contentBoxPane.add(getGroupTabPane(group, false /* showLastUpdated */));
            contentBoxPane.add(getSpacerBoxPane());
        }
        // This call makes the label in this pane the one that the query updates.
        contentBoxPane.add(getLastUpdatedBoxPane(query));
        contentBoxPane.add(getSpacerBoxPane());
    }

    /**
     * Returns a component populated with the contents of a MonitoringTableView, i. e. The
     * monitoring table.
     *
     * @param monitoringTableView -- Specifies the table to return the component for.
     * @param tabPane -- Specifies whether the caller wants a TabPane or Border returned.
     * @param listener Specifies a mouse button listener.
     * @return The Table contents.
     */
    public static Component getTableView(MonitoringTableView monitoringTableView, boolean tabPane,
            ComponentMouseButtonListener listener) {
        // Returns the table inside a scroll pane: wrapped in a one-tab TabPane when tabPane is
        // true, as in group views, or in a Border otherwise. Loading tables show an activity
        // indicator. Table data and column widths are applied on the UI thread, because this may
        // be called from a background task.
        monitoringTableView.setTabPane(tabPane);
        TabPane result = null;
        // Only the tab form is given the table's width and the click listener. In the Border form
        // the listener is not used.
        if (tabPane) {
            result = new TabPane();
            result.setStyleName("directorTabPane");
            result.setPreferredWidth(monitoringTableView.getWidth());
            result.getComponentMouseButtonListeners().add(listener);
        }
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
        scrollPane.setVerticalScrollBarPolicy(ScrollPane.ScrollBarPolicy.AUTO);
        scrollPane.setStyleName("monitoringTableViewScrollPane");
        // The indicator stands in for the table until the monitoring table has loaded.
        if (monitoringTableView.isLoading()) {
            BoxPane boxPane = new BoxPane();
            boxPane.setStyleName("monitoringDialogActivityIndicatorBoxPane");
            boxPane.add(getActivityIndicator());
            scrollPane.setView(boxPane);
        } else {
            final ReusableTableView tableView;
            // A new table view with name and value columns is created when the monitoring table
            // holds none, and its item list becomes its table data.
            if (monitoringTableView.getTableView() == null) {
                tableView = new ReusableTableView();
                tableView.setSelectMode(TableView.SelectMode.NONE);
                tableView.setStyleName("monitoringTableView");
                tableView.getColumns().add(new TableView.Column("name", monitoringTableView.getNameHeader(), 1, true));
                tableView.getColumns().add(new TableView.Column("value", monitoringTableView.getValueHeader(), 1, true));
                // Points the monitoring table's data at its item list, which the measuring loop
                // and the queued setTableData below then read.
                monitoringTableView.setTableData(monitoringTableView.getItemList());
            } else {
                // A table view already held by the monitoring table is reused, with its own
                // columns.
                tableView = monitoringTableView.getTableView();
            }
            // Each column width is the larger of the header's text width and the widest cell's
            // text width, each plus 14 pixels of padding, with a minimum of 70. For example, a
            // header measuring 40 pixels gives 54, which is raised to 70, and a cell measuring 90
            // pixels gives 104.
            if (monitoringTableView.isAutoResizeColumns()) {
                // After setting the data, click through and see what the
                // max column widths should be
                final TableView.ColumnSequence columns = tableView.getColumns();
                // Starts at zero for each column, so the header width is always taken at least.
                final int[] columnWidths = new int[columns.getLength()];
                String[] columnNames = new String[columns.getLength()];
                int i = 0;
                for (TableView.Column column : columns) {
                    columnNames[i] = column.getName();
                    String header = column.getHeaderData().toString();
                    // Measured with the theme font from init, which the table is assumed to render
                    // with.
                    Rectangle2D bounds = outputFont.getStringBounds(header, fontRenderContext);
                    int headerWidth = (int) bounds.getWidth() + TABLE_ADDITIONAL_PADDING;
                    if (headerWidth > columnWidths[i]) {
                        columnWidths[i] = headerWidth;
                    }
                    i++;
                }
                // Each row is read by column name. Null or empty cells are skipped but still
                // advance the column index, which keeps i in line with columnNames.
                if (monitoringTableView.getTableData() != null) {
                    for (Object data : monitoringTableView.getTableData()) {
                        i = 0;
                        for (String name : columnNames) {
                            try {
                                // JSON.get reads the value of the named key from the row bean or
                                // map. A failure is logged and the column keeps its previous
                                // maximum.
                                Object cellValue = JSON.get(data, name);
                                String retValue = cellValue == null ? null : cellValue.toString();
                                if (retValue == null || retValue.isEmpty()) {
                                    i++;
                                    continue;
                                }
                                Rectangle2D bounds = outputFont.getStringBounds(retValue, fontRenderContext);
                                int headerWidth = (int) bounds.getWidth() + TABLE_ADDITIONAL_PADDING;
                                if (headerWidth > columnWidths[i]) {
                                    columnWidths[i] = headerWidth;
                                }
                            } catch (Exception ex) {
                                Logging.Except(ex);
                            }
                            i++;
                        }
                    }
                }
                // since we are updating the UI here, we need to push the UI updated to the callback queue.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Data and widths are set together on the UI thread. The loop applies the
                        // 70-pixel floor to each measured width.
                        if (monitoringTableView.getTableData() != null) {
                            tableView.setTableData(monitoringTableView.getTableData());
                        }
                        int i = 0;
                        for (TableView.Column column : columns) {
                            int columnWidth = columnWidths[i];
                            if (columnWidth < MINIMUM_AUTO_COLUMN_WIDTH) {
                                columnWidth = MINIMUM_AUTO_COLUMN_WIDTH;
                            }
                            column.setWidth(columnWidth);
                            i++;
                        }
                    }
                });
            } else {
                // since we are updating the UI here, we need to push the UI updated to the callback queue.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Without auto-sizing, only the data is set and the columns keep their own
                        // widths.
                        if (monitoringTableView.getTableData() != null) {
                            tableView.setTableData(monitoringTableView.getTableData());
                        }
                    }
                });
            }
            // Selection is switched off again for reused table views, which may not have been
            // configured here.
            tableView.setSelectMode(TableView.SelectMode.NONE);
            // Called before the table view is set as the view of this new scroll pane, since a
            // reused view may have been placed in an earlier one.
            tableView.orphan();
            scrollPane.setView(tableView);
            scrollPane.setColumnHeader(new TableViewHeader(tableView));
        }
        // The tab title and table icon are attached to the scroll pane. They only show in the
        // TabPane form.
        ButtonData buttonData = new ButtonData(AppUtil.loadImage("table.png"), monitoringTableView.getName());
        TabPane.setTabData(scrollPane, buttonData);
        // In the tab form the scroll pane is the only tab. Otherwise it is returned inside a
        // Border.
        if (tabPane) {
            result.getTabs().add(scrollPane);
            return result;
        }
        return new Border(scrollPane);
    }

    /**
     * Returns an active activity indicator.
     */
    public static ActivityIndicator getActivityIndicator() {
        // Fixed at 100 by 100 and already spinning. Callers may override the size with the chart's
        // preferred size.
        ActivityIndicator activityIndicator = new ActivityIndicator();
        activityIndicator.setPreferredSize(100, 100);
        activityIndicator.setActive(true);
        activityIndicator.setStyleName("whiteBackground");
        return activityIndicator;
    }

    /**
     * Kinds of text, each with its style name.
     */
    private enum TextType {
        /**
         * Maps each kind of text to the style used on its TextArea in getTitleBoxPane.
         */
        PARAGRAPH("monitoringParagraph"),
        HEADING_1("monitoringHeading1"),
        HEADING_2("monitoringHeading2");

        private String styleName = null;

        private TextType(String styleName) {
            this.styleName = styleName;
        }

        public String getStyleName() {
            return this.styleName;
        }
    }

    /**
     * Add a description and/or title to the UI.
     *
     * @param text -- specifies the text of the area.
     * @param type -- Specifies the TextType of the text
     * @return The area as a TablePane.
     */
    private static TablePane getTitleBoxPane(String text, TextType type) {
        // Text goes in a read-only, disabled TextArea so that long titles and descriptions wrap
        // inside the proportional column.
        TablePane tablePane = new TablePane();
        tablePane.setStyleName("monitoringTextAreaTablePane");
        @SuppressWarnings("unused")
        TablePane.Column column1 = new TablePane.Column(1, true /* proportional */);
        tablePane.getColumns().add(column1);
        TablePane.Row row = new TablePane.Row(-1);
        tablePane.getRows().add(row);
        TextArea textArea = new TextArea();
        textArea.setText(text);
        textArea.setStyleName(type.getStyleName());
        // Disabled as well as read-only, so the text takes no focus or selection.
        textArea.setEditable(false);
        textArea.setEnabled(false);
        row.add(textArea);
        return tablePane;
    }

    /**
     * Runs the task in the background, calling its before and after hooks.
     */
    protected static void executeLongRunningTask(LongRunningTask task) {
        // Calls beforeTaskStarted on the caller's thread, then runs execute in the background.
        // TaskAdapter delivers the results on the UI thread, where afterTaskFinished always runs,
        // after onTaskFailed when the task failed.
        task.beforeTaskStarted();
        TaskListener<Integer> taskListener = new TaskListener<Integer>() {
            @Override
            public void taskExecuted(org.apache.pivot.util.concurrent.Task<Integer> task) {
                // A result of TASK_EXIT_FAIL means execute caught an exception from performTask.
                // Any other value is a success.
                Integer result = task.getResult();
                LongRunningTask longRunningTask = (LongRunningTask) task;
                if (result.intValue() == TASK_EXIT_FAIL) {
                    longRunningTask.onTaskFailed();
                }
                longRunningTask.afterTaskFinished();
            }

            @Override
            public void executeFailed(org.apache.pivot.util.concurrent.Task<Integer> task) {
                // Reached when execute itself throws. The fault is printed, and the same failure
                // and finish hooks run, so latch countdowns still happen.
                LongRunningTask longRunningTask = (LongRunningTask) task;
                System.err.println(task.getFault());
                longRunningTask.onTaskFailed();
                longRunningTask.afterTaskFinished();
            }
        };
        // Wrapping the listener in TaskAdapter makes taskExecuted and executeFailed run on the UI
        // thread.
        task.execute(new TaskAdapter(taskListener));
    }

    /**
     * Base class for long running tasks. Class that performs a long-running operation on a thread
     * other than the main UI thread.
     */
    public abstract class LongRunningTask extends Task<Integer> {
        /**
         * Called before afterTaskFinished when a task fails. It does nothing unless a subclass
         * overrides it.
         */
        protected void onTaskFailed() {
        }

        /**
         * Runs <em>before</em> Task is started, i. e. before execute() is called.
         */
        public abstract void beforeTaskStarted();

        /**
         * Runs <em>after</em> Task is finished, i. e. after execute() is called.
         */
        public abstract void afterTaskFinished();

        /**
         * Runs off the UI thread. Changes to attached components must be added to pendingUpdates
         * instead of being made directly.
         */
        public abstract void performTask(List<Runnable> pendingUpdates);

        public abstract String getName();

        @Override
        public Integer execute() throws TaskExecutionException {
            // Runs performTask, then queues the collected updates as one callback. When
            // performTask throws, nothing collected so far is applied, and the result is
            // TASK_EXIT_FAIL.
            int result = TASK_EXIT_SUCCESS;
            MonitoringDialog.this.log(String.format("Executing Long Running Task: '%1$s'", this.getName()), LogLevel.DEBUG);
            // at least ARTIFICIAL_DELAY_MILLISECONDS milliseconds, for debugging purposes.
            try {
                // Only in debug mode, so that every busy state lasts at least 350 ms.
                if (isDebugMode()) {
                    Thread.sleep(ARTIFICIAL_DELAY_MILLISECONDS);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                // since we are updating the UI here, we need to push the UI updated to the callback queue.
                final List<Runnable> pendingUpdates = new ArrayList<>();
                // Updates are collected during the call and are not run until the callback below,
                // so they apply in the order they were added.
                performTask(pendingUpdates);
                // The updates are queued before execute returns, so they run ahead of the listener
                // calls that TaskAdapter queues after it.
                ApplicationContext.queueCallback(new Runnable() {
                    @Override
                    public void run() {
                        for (Runnable runnable : pendingUpdates) {
                            runnable.run();
                        }
                    }
                });
            } catch (Exception ex) {
                // The exception is logged rather than rethrown, so executeFailed is not used for
                // it, and the listener sees the failure result instead.
                Logging.Except(ex);
                result = TASK_EXIT_FAIL;
            } finally {
                // Runs after success and after failure alike.
                unloadInstance();
            }
            return result;
        }

        private void unloadInstance() {
            // When the dialog's info yields an instance object, that object is unloaded after
            // every task.
            if (MonitoringDialog.this.info != null) {
                InstanceObject instObj = MonitoringDialog.this.info.getInstanceObject(false);
                if (instObj != null) {
                    instObj.unloadInstance(false);
                }
            }
        }
    }

    /**
     * Chooses which status bar label updateStatusBarText writes to.
     */
    private enum StatusBarLocation {
        LEFT, RIGHT
    }

    /**
     * Updates the text of a section of the Status Bar.
     *
     * @param location -- Specifies the location of the Label (LEFT/RIGHT).
     * @param text -- specifies the text to put on the label
     */
    private void updateStatusBarText(StatusBarLocation location, String text) {
        // LEFT writes the left-hand status label and RIGHT the right-hand one.
        switch (location) {
            case LEFT:
                statusBarLhsLabel.setText(text);
                break;
            case RIGHT:
                statusBarRhsLabel.setText(text);
                break;
        }
    }

    /**
     * Sets the secondary split pane visibility.
     *
     * @param splitPane -- Specifies the split pane to change visibility on.
     * @param visible -- Specifies whether the split pane should be visible.
     */
    private void setSplitPaneSecondaryAreaVisibility(SplitPane splitPane, boolean visible) {
        // Hidden means the split ratio is 1 (the primary area takes everything), the splitter is
        // locked, and its thickness is 0. Visible means ratio 0, unlocked, and a 6-pixel splitter.
        float splitRatio = visible ? 0f : 1f;
        splitPane.setSplitRatio(splitRatio);
        splitPane.setLocked(!visible);
        int splitterThickness = visible ? 6 : 0;
        AppUtil.setStyles(splitPane, String.format("{splitterThickness:%1$s}", splitterThickness));
        // One flag for all split panes: the last call decides whether the tasks switch the
        // additional information cards.
        additionalInformationVisible = visible;
    }

    /**
     * Returns whether additional information is currently visible.
     *
     * @return Whether additional information is currently visible.
     */
    private boolean getAdditionalInformationVisible() {
        // Mirrors the flag set by the last call to setSplitPaneSecondaryAreaVisibility.
        return additionalInformationVisible;
    }

    /**
     * Returns a spacer BoxPane.
     *
     * @return A spacer BoxPane.
     */
    private static BoxPane getSpacerBoxPane() {
        // Blocks built with this spacer are separated by DEFAULT_SPACING pixels.
        BoxPane boxPane = new BoxPane();
        boxPane.setPreferredHeight(DEFAULT_SPACING);
        return boxPane;
    }

    /**
     * Wraps a component in a TablePane.
     *
     * @param comp -- Specifies the component to process
     * @param width -- Specifies the width of the second column of the TablePane
     */
    private static TablePane createOuterTable(Component comp, int width) {
        // Three columns: a 10-pixel gutter holding an empty pane, the component at the given
        // width, and a proportional filler. The single row is 200 pixels high.
        TablePane tablePane = new TablePane();
        @SuppressWarnings("unused")
        TablePane.Column col1 = new TablePane.Column(10 /* width */);
        tablePane.getColumns().add(col1);
        @SuppressWarnings("unused")
        TablePane.Column col2 = new TablePane.Column(width);
        tablePane.getColumns().add(col2);
        @SuppressWarnings("unused")
        TablePane.Column col3 = new TablePane.Column(1 /* width */, true /* proportional */);
        tablePane.getColumns().add(col3);
        TablePane.Row row = new TablePane.Row(200);
        tablePane.getRows().add(row);
        row.add(new BoxPane());
        row.add(comp);
        return tablePane;
    }

    /**
     * Adds dummy data to a test table.
     *
     * @return A test MonitoringTableView
     */
    private static MonitoringTableView getTestMonitoringTableView() {
        MonitoringTableView tableView =
                new MonitoringTableView("test_table", "monitoringDialog.testTableName", "monitoringDialog.testTableDescription");
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            tableView.addSimpleItem(Intl.formatString("monitoringDialog.testTableItemName", i),
                    String.valueOf(random.nextFloat()), false);
        }
        return tableView;
    }

    /**
     * Task for a query that counts down the latch when it has finished.
     */
    public class ExecuteQueryTask extends LongRunningTask {
        /**
         * The query being executed and the latch shared with contextChanged. A null latch makes
         * afterTaskFinished skip the countdown.
         */
        MonitoringQuery query;
        private CountDownLatch latch = null;

        public ExecuteQueryTask(MonitoringQuery query, CountDownLatch latch) {
            this.query = query;
            this.latch = latch;
        }

        @Override
        public void beforeTaskStarted() {
        }

        @Override
        public void afterTaskFinished() {
            // Runs after success and after failure alike, so the await in contextChanged returns
            // once every query task has finished, whatever its result.
            if (latch != null) {
                latch.countDown();
            }
        }

        /**
         * Has no work of its own, so the task finishes right after the base class's execute steps.
         */
        @Override
        public void performTask(List<Runnable> pendingUpdates) {
        }

        @Override
        public String getName() {
            return "Execute Query Task";
        }
    }

    /**
     * Logs reconnect exceptions and shows all others in a message dialog.
     *
     * @param ex The exception to handle.
     */
    public void handleException(final Exception ex) {
        // since we are updating the UI here, we need to push the UI updated to the callback queue.
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                // Queued to the UI thread because it may be called from background work. Reconnect
                // exceptions are only logged; all others are shown in a message dialog over this
                // window.
                if (ex instanceof ServerReconnectException) {
                    Logging.Except(ex);
                } else {
                    MessageDialog.showException(getWindow(), ex);
                }
            }
        });
    }
}

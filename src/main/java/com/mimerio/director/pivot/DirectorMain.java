/*
 * Runs a desktop Pivot application. main() sorts command-line switches into static lists and
 * passes everything else to DesktopApplicationContext, which constructs this class; init() then
 * loads preferences, localization and theme fonts, reads the main window from BXML and opens any
 * connections the switches name. startup() waits for init(), shows the window, loads files given
 * on the command line and starts the deferred-connection queue, while shutdown() closes documents
 * and task dialogs before tearing down connections, preferences and logging. Open documents are
 * tabs in rightContentTabPane, mirrored item for item by the window menu, and the current instance
 * and database drive the instance, database and log-file menus and the enabled state of
 * DirectorAction commands.
 */
package com.mimerio.director.pivot;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.RemoteIIapi;
import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.controls.skin.DirectorAlertSkin;
import com.mimerio.director.pivot.controls.skin.DirectorBorderSkin;
import com.mimerio.director.pivot.controls.skin.DirectorDialogSkin;
import com.mimerio.director.pivot.controls.skin.DirectorMenuItemSkin;
import com.mimerio.director.pivot.dialogs.ConnectDialog;
import com.mimerio.director.pivot.dialogs.GenericDialog;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.QueryRecordingDialog;
import com.mimerio.director.pivot.dialogs.UtilityDialogBase;
import com.mimerio.director.pivot.dialogs.monitoring.query.MonitoringQueryManager;
import com.mimerio.director.pivot.documents.LogDocument;
import com.mimerio.director.pivot.documents.MDIDocument;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.discovery.PathUtilities;
import com.mimerio.exception.ConnectionException;
import com.mimerio.exception.ServerReconnectException;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.WellKnownCharset;
import com.mimerio.object.WellKnownLogFile;
import com.mimerio.query.QueryConnection;
import com.mimerio.query.QueryRecording;
import com.mimerio.server.RemoteConnection;
import com.mimerio.server.RemoteSecurity;
import com.mimerio.util.CharUtil;
import com.mimerio.util.ClassUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.ExceptionUtil;
import com.mimerio.util.GraphicsUtil;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.Options;

import jarfile.Launcher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.HashMap;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Application;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.DesktopApplicationContext;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.SplitPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneListener;
import org.apache.pivot.wtk.TabPaneSelectionListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.Theme;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.media.Image;

/**
 * Acts as the Pivot application object and also listens for document-tab removal, tree-context
 * changes, preference changes and instance-explorer events; the instance that
 * DesktopApplicationContext creates is published through getAppObject() once init() finishes.
 */
public class DirectorMain
    extends TabPaneListener.Adapter
    implements Application, Application.AboutHandler, Application.UncaughtExceptionHandler,
    ContextMenu.TreeContextListener, Prefs.ChangeListener, InstanceExplorer.Listener
{
    /**
     * Build identity values, used only when init() composes the localized about strings.
     */
    private static final String APP_VERSION = "2.1.2";
    private static final String APP_BUILD = "624";
    private static final String BUILD_DATE = "2017-11-13";
    private static final String BUILD_TIME = "17:12:42.102";
    /**
     * Compile-time switches exposed by isDebugBuild(), isWebStartBuild() and showMonitoring();
     * SHOW_MONITORING decides in init() whether the monitoring pane and image are visible, and
     * IS_DEBUG_BUILD adds a marker to the build-number string.
     */
    private static final boolean IS_DEBUG_BUILD = false;
    private static final boolean IS_WEB_START_BUILD = false;
    private static final boolean SHOW_MONITORING = false;
    
    /**
     * Localized about strings, null until init() formats them from the build constants, the Pivot
     * version, and the Java version and data model.
     */
    public static String aboutVersion;
    public static String aboutBuildNumber;
    public static String aboutBuildDateTime;
    public static String aboutPivotVersion;
    public static String aboutJavaVersion;

    /**
     * Keys both the preferences store and the localization provider.
     */
    public static final String MAIN_CLASS_NAME = DirectorMain.class.getName();
    /**
     * Slash form of the package name, so a.b.c becomes a/b/c; used as the classpath folder for the
     * theme file and passed to AppUtil.init() for resource loading.
     */
    public static final String MAIN_RESOURCE_PATH = DirectorMain.class.getPackage().getName().replace('.', '/');
    
    /**
     * Assigned near the end of init(), so getAppObject() returns null until initialization has
     * completed.
     */
    private static DirectorMain mainObject = null;
    
    /**
     * Created on the first about request and reused for every later one.
     */
    private About aboutBox = null;
    /**
     * Assigned in init(); the log-file loop further down declares a local named log that hides
     * this field inside that loop.
     */
    public Prefs preferences = null;
    private Logging log = null;
    /**
     * Shared help viewer; the document help button asks it for the selected document's topic.
     */
    public final HelpModule helpModule = new HelpModule();

    public boolean isDebugBuild()     { return IS_DEBUG_BUILD; }
    public boolean isWebStartBuild()  { return IS_WEB_START_BUILD; }
    public boolean showMonitoring()   { return SHOW_MONITORING; }

    @BXML public Window mainWindow;
    @BXML public TabPane ribbonBarTabPane;
    @BXML TablePane.Row menuBarRow;
    @BXML private BoxPane ribbonBarHomeTab;
    @BXML private BoxPane ribbonBarConnectionTab;
    @BXML private BoxPane ribbonBarDatabaseTab;
    @BXML private BoxPane ribbonBarQueryTab;
    @BXML private BoxPane ribbonBarToolsTab;
    @BXML private BoxPane ribbonBarHelpTab;
    @BXML private MenuButton procedureListButton;
    @BXML private MenuButton sequenceListButton;
    @BXML private MenuButton eventListButton;
    @BXML private MenuButton synonymListButton;
    @BXML private ImageView dataLoaderImage;
    @BXML private BoxPane dataLoaderPane;
    @BXML private ImageView monitoringImage;
    @BXML private BoxPane monitoringPane;
    @BXML private BoxPane exitBox;
    @BXML private ImageView exitDivider;
    @BXML public BoxPane instanceBoxPane;
    @BXML public TabPane rightContentTabPane;
    @BXML public LinkButton docHelpButton;
    
    @BXML private SplitPane mainSplitter;
    
    @BXML private PushButton startStopRecordButton;
    @BXML private PushButton gridResultsButton;
    @BXML private PushButton textResultsButton;
    @BXML private PushButton fileResultsButton;
    @BXML private PushButton spreadsheetResultsButton;

    /**
     * Last destination applied by setQueryResultChoice(), after any spreadsheet-to-file
     * substitution; getQueryResultChoice() returns it.
     */
    private Prefs.DefaultResultDestination queryResults = null;

    @BXML private PushButton actionApps;

    @BXML private Border rightContentBorder;
    @BXML private TablePane rightContentTablePane;
    
    /**
     * Window menu: one item per open document in tab order, each carrying its tab index in a
     * selectMdiDocument action.
     */
    @BXML private Menu.Section windowList;

    @BXML private MenuButton instanceContextListButton;
    /**
     * instanceList is rebuilt by updateInstanceMenu() and databaseList by updateDatabaseList();
     * the position of each item is the index that setSelectedInstance() or setSelectedDatabase()
     * later receives.
     */
    @BXML private Menu.Section instanceList;
    @BXML private MenuButton databaseContextListButton;
    @BXML private Menu.Section databaseList;
    /**
     * Filled by updateLogFilesList(): important well-known files go into logFilesList and the rest
     * into otherLogFilesList, and otherMenuItem is appended to logFilesList only when that second
     * list has entries.
     */
    @BXML private Menu.Section logFilesList;
    @BXML private Menu.Section otherLogFilesList;
    @BXML private Menu.Item otherMenuItem;

    // output tool window
    @BXML private TabPane outputToolWindowTabPane;
    @BXML private SplitPane outputToolWindowSplitPane;
    @BXML private PushButton outputToolWindowPinPushButton;
    @BXML private PushButton outputToolWindowClosePushButton;
    
    // object explorer tool window
    @BXML private TabPane objectExplorerToolWindowTabPane;
    @BXML private PushButton objectExplorerToolWindowPinPushButton;
    @BXML private PushButton objectExplorerToolWindowClosePushButton;
    @BXML private PushButton filterToggleButton;
    
    @BXML public TextArea consoleLogDisplay;    // To display logging output
    
    @BXML private PushButton newFileButton;

    /**
     * Starting states are explorer open and output collapsed; init() then moves the output window
     * to CLOSED.
     */
    private ToolWindowState objectExplorerToolWindowState = ToolWindowState.OPEN;
    private ToolWindowState outputToolWindowState = ToolWindowState.COLLAPSED;
    
    /**
     * OPEN shows the pane with a draggable splitter, COLLAPSED hides the pane but keeps its tab
     * strip visible so a press on it reopens the pane, CLOSED hides both.
     */
    public static enum ToolWindowState {
        OPEN,
        COLLAPSED,
        CLOSED
    }
    
    /**
     * Ratios restored when a pane opens; they are 0 until init() sets 0.25 for the explorer and
     * 0.7 for the output pane, and saveOpenSplitRatios() updates them whenever a pane collapses or
     * closes.
     */
    private float objectExplorerSplitRatio = 0f;
    private float outputToolWindowSplitRatio = 0f;
    
    public static enum ToolWindow {
        OBJECT_EXPLORER,
        OUTPUT
    }
    
    /**
     * currentInstance and currentDatabase are compared by identity throughout; currentInstance
     * decides which entry in the instance menu gets a tick and which instance the log menus
     * describe.
     */
    public InstanceExplorer instanceExplorer = null;
    private QuickStartSheet quickStart = null;
    public ContextMenu contextMenu = null;
    public InstanceInfo currentInstance = null;
    public DatabaseInfo currentDatabase = null;
    
    // Delay before a queued action is performed
    public final static int PERFORM_ACTION_DELAY_MILLISECONDS = 50;
    
    /**
     * Queue entry that, when performed, runs one DirectorAction PERFORM_ACTION_DELAY_MILLISECONDS
     * later through a Pivot callback rather than on the caller's stack.
     */
    private class ActionQueueInfo implements Runnable
    {
        public Actions action;
        public ActionInfo context;
        
        public ActionQueueInfo(Actions action, ActionInfo context)
        {
            this.action = action;
            this.context = context;
        }
        
        public void perform()
        {
            // scheduleCallback returns at once; run() executes later on the UI thread.
            ApplicationContext.scheduleCallback(this, PERFORM_ACTION_DELAY_MILLISECONDS);
        }
        
        // Perform action delayed
        public void run()
        {
            log.info("ActionQueueInfo for action %1$s", action);
            // With no context the action is performed with the main window as its source;
            // otherwise the stored ActionInfo is handed to performAction().
            if (context == null)
                DirectorAction.getAction(action).perform( mainWindow );
            else
                DirectorAction.getAction(action).performAction(context);
        }
    }

    /**
     * Connection entry whose action is always connectMultipleWithPassword, with an ActionInfo
     * built from the main window and the connection; info is also kept on its own for log
     * messages.
     */
    private class ConnectionQueueInfo extends ActionQueueInfo
    {
        public ConnectionInfo info;
        
        public ConnectionQueueInfo(ConnectionInfo info)
        {
            super(Actions.connectMultipleWithPassword, new ActionInfo(mainWindow, info));
            this.info = info;
        }
    }
    
    /**
     * actionList is consumed only by performNextQueuedAction() and connectionList only by
     * performNextQueuedConnection(); each call starts one entry, so entries wait until those
     * methods are called again.
     */
    private Deque<ActionQueueInfo> actionList = new ArrayDeque<ActionQueueInfo>();
    private Deque<ConnectionQueueInfo> connectionList = new ArrayDeque<ConnectionQueueInfo>();
    
    /**
     * Utility dialogs added through registerForShutdown(); closeAllActiveTaskDialogs() asks each
     * of them to close during shutdown.
     */
    private HashSet<UtilityDialogBase> activeTaskDialogs = new HashSet<UtilityDialogBase>();
    
    /**
     * Keyed by log file name; updateLogFilesList() uses it to tell well-known files from other
     * names.
     */
    Map<String,WellKnownLogFile> wellKnownLogFileMap;

    // Commandline parameters
    private static List<String> connectValues = null;
    /**
     * Filled by main() before DesktopApplicationContext creates the application, then read by
     * init() and startup(); the connect, database, user and password lists pair up by position,
     * and so do the file and charset lists.
     */
    private static List<String> databaseValues = null;
    private static List<String> fileValues = null;
    private static List<String> fileCharsetValues = null;
    private static List<String> userValues = null;
    private static List<String> passwordValues = null;
    /**
     * Last valid rows value from the command line; CommandLinePrefsProvider reports it for the
     * maximum-rows preference until a write to that preference clears it.
     */
    private static Integer rowsValue = null;
    
    /**
     * volatile because init() writes initialized while startup() polls it in a loop;
     * displayAvailable switches uncaughtExceptionThrown() over to showing a dialog.
     */
    private volatile boolean initialized = false;
    public volatile boolean displayAvailable = false;
    
    // Supported command-line parameters
    private static final String CONNECT_PARAM = "connect";
    /**
     * Each of these switches has a long and a short spelling checked by Options.matchesOption();
     * connect and instance are two names for the same switch.
     */
    private static final String CONNECT_PARAM_SHORT = "c";
    private static final String INSTANCE_PARAM = "instance";
    private static final String INSTANCE_PARAM_SHORT = "i";
    
    /**
     * The file, user, password and rows switches each have three spellings, and main() passes an
     * extra true flag to matchesOption() for them.
     */
    private static final String FILE_PARAM_LONG = "filename";
    private static final String FILE_PARAM = "file";
    private static final String FILE_PARAM_SHORT = "f";
    
    private static final String DATABASE_PARAM = "database";
    private static final String DATABASE_PARAM_SHORT = "db";
    
    private static final String CHARSET_PARAM = "charset";
    private static final String CHARSET_PARAM_SHORT = "ch";
    
    /**
     * Compared case-insensitively with the switch text that Options.isOption() returns.
     */
    private static final String NO_DIRECT_PARAM = "nodirect";
    
    private static final String USER_PARAM_LONG = "username";
    private static final String USER_PARAM = "user";
    private static final String USER_PARAM_SHORT = "u";
    
    private static final String PASSWORD_PARAM_LONG = "password";
    private static final String PASSWORD_PARAM = "pass";
    private static final String PASSWORD_PARAM_SHORT = "p";
    
    private static final String ROWS_PARAM_LONG = "max_rows";
    private static final String ROWS_PARAM = "rows";
    private static final String ROWS_PARAM_SHORT = "r";
    
    // NOTE: if adding any new parameters here, also modify parsing loop in main()
    
    public void startup(Display display, org.apache.pivot.collections.Map<String, String> properties)
    {
        // Copies the Pivot startup properties into Environment before anything reads them.
        Environment.setStartupProperties(AppUtil.convertMap(properties));
        
        // Other launch modes skip init() in the constructor, so it runs here instead; either way
        // it has completed before any field it assigns is used below.
        if (Environment.isDesktopApp() && !Environment.isWebStartApp())
        {
            // The constructor runs init(); wait until it is done
            while (!initialized) {
                Thread.yield();
            }
        }
        else
        {
            init();
        }
        // From here on uncaughtExceptionThrown() tries a message dialog instead of going straight
        // to Pivot's default handler.
        displayAvailable = true;
        
        log.debug("Inside startup");
        java.awt.Window hostWindow = display.getHostWindow();
        log.debug("hostWindow = %1$s", hostWindow);
        // Preferred size of the host AWT window is 1024 by 768 pixels.
        hostWindow.setPreferredSize(new Dimension(1024, 768));
        
        log.debug("Setting TabPane listener");
        // This object votes on and reacts to tab removal through previewRemoveTabs() and
        // tabsRemoved(); the selection listener keeps actions and the result choice in step with
        // the selected document.
        rightContentTabPane.getTabPaneListeners().add(this);
        rightContentTabPane.getTabPaneSelectionListeners().add(new DocumentSelectionListener());
        
        log.debug("Opening main window...");
        mainWindow.open(display);
        
        log.debug("Closing splash screen...");
        try {
            // The splash is closed only after the main window is open.
            Launcher.splashClose();
        }
        catch (Throwable e) {
            // ignore: splash screen may not be available
        }
        mainWindow.requestFocus();
        
        log.debug("Showing 'Welcome' screen...");
        // userRequest is false here, so the Welcome sheet appears only when the show-start-page
        // preference is set.
        doQuickStart(false);
        
        // Load any files given on the command line
        if (fileValues != null)
        {
            boolean anyLoaded = false;
            // Charsets pair with files by position, and a file without its own charset reuses the
            // last one seen: files a, b, c with one charset X all load as X, and with no charsets
            // all use the platform default.
            String fileCharsetName = Charset.defaultCharset().name();
            for (int i = 0;  i < fileValues.size();  i++)
            {
                String file = fileValues.get(i);
                if (fileCharsetValues != null && i < fileCharsetValues.size()) {
                    fileCharsetName = fileCharsetValues.get(i);
                }
                QueryDocument queryDoc = null;
                try
                {
                    // If readFile() throws, the document already constructed is passed to
                    // removeDocument() and the loop continues with the next file.
                    queryDoc = new QueryDocument(this, currentInstance, currentDatabase);
                    log.debug("Trying to load file '%1$s', charset '%2$s'", file, fileCharsetName);
                    File f = new File(file);
                    queryDoc.readFile(f, fileCharsetName);
                    // Environment's current directory becomes the folder of the most recently
                    // loaded file.
                    Environment.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
                    anyLoaded = true;
                }
                catch (Throwable ex)
                {
                    log.debug("Exception during file load: %1$s", ex.getMessage());
                    if (queryDoc != null) {
                        removeDocument(queryDoc);
                    }
                }
            }
            // The Query ribbon tab is selected only if at least one file loaded.
            if (anyLoaded) {
                setRibbonBarTab(RibbonBarTab.QUERY);
            }
        }
        
        // Starts the queued-connection chain; with an empty queue this schedules selection of the
        // newly connected instance instead.
        performNextQueuedConnection();
        GraphicsUtil.init();
        RemoteSecurity.init();
    }
    
    public void newQueryDocument(InstanceInfo instance, DatabaseInfo database, Info info, String text, boolean execute)
    {
        // The title is the object type followed by its quoted name, so a type display of Table and
        // a name of orders give: Table "orders".
        String title = String.format("%1$s \"%2$s\"", info.objectTypeDisplay, info.obj.name);
        newQueryDocument(instance, database, title, text, execute);
    }
    
    public void newQueryDocument(InstanceInfo instance, DatabaseInfo database, String title, String text,
            boolean execute)
    {
        // Pivot's Task.execute() runs the task synchronously on this thread; a failure arrives as
        // TaskExecutionException and is shown in a message dialog instead of being propagated.
        NewQueryDocumentTask startTask = new NewQueryDocumentTask(instance, database, title, text, execute);
        try {
            startTask.execute();
        }
        catch (TaskExecutionException e) {
            MessageDialog.showException(mainWindow, e);
        }
    }
    
    // Disconnect all query documents connected to the given instance
    public void disconnectQueryDocuments(InstanceInfo ii)
    {
        // Matches documents to ii by identity and looks only at QUERY documents; each match is
        // disconnected, not closed.
        TabPane.TabSequence tabs = rightContentTabPane.getTabs();
        int len = tabs.getLength();
        
        for (int i = 0;  i < len;  i++) {
            MDIDocument doc = (MDIDocument)tabs.get(i);
            if (doc.getType() == MDIDocument.DocType.QUERY) {
                QueryDocument queryDoc = (QueryDocument)doc;
                if (queryDoc.getCurrentInstance() == ii) {
                    queryDoc.disconnectQueryDocument();
                }
            }
        }
    }
    
    // Show, select or close the "Welcome" sheet
    public void doQuickStart(boolean userRequest)
    {
        // Without a user request the sheet appears only when the preference is set. Otherwise:
        // with no Welcome tab one is created, a selected Welcome tab is closed, and an unselected
        // one is brought forward, so repeated requests toggle it.
        if (userRequest || preferences.getShowStartPage()) {
            int index = findDoc(MDIDocument.DocType.STARTUP);
            if (index < 0) {
                quickStart = new QuickStartSheet(this);
            }
            else if (index == getSelectedDoc()) {
                removeDocument(getCurrentDoc());
            }
            else {
                setSelectedDoc(index);
            }
        }
    }
    
    // Preferences provider supplying values given on the command line
    public static class CommandLinePrefsProvider extends Prefs.ProviderAdapter
    {
        /**
         * Nothing to initialize; the only value comes from the static rowsValue that main() sets.
         */
        public void init(String baseName)
        {
        }

        /**
         * Returns null for every other key, and also for the rows key when no valid rows switch
         * was given; defValue is not used.
         */
        public Integer getInt(String key, int defValue)
        {
            switch (key)
            {
            case "Environment/MaxRowsReturned":
                return DirectorMain.rowsValue;
            }
            return null;
        }


        /**
         * After the maximum-rows preference is written through this provider, rowsValue is
         * dropped, so later getInt() calls return null for that key as well.
         */
        public void setInt(String key, int value)
        {
            switch (key)
            {
            case "Environment/MaxRowsReturned":
                DirectorMain.rowsValue = null;  // Ignore changes made by preferences
                break;
            }
        }
    }

    /**
     * Re-applies the default result destination on every preference change, which resets the
     * ribbon toggles and the current idle query document.
     */
    public void prefsChanged(Prefs preferences)
    {
        setQueryResultChoice(preferences.getDefaultResultDestination());
    }
    
    /**
     * Stopping takes effect immediately and resets the button; starting goes through
     * QueryRecordingDialog, so in that case this method leaves the button alone.
     */
    public void startStopQueryRecording()
    {
        if (QueryRecording.isRecording()) {
            QueryRecording.getQueryRecording().stopRecording();
            setRecordButtonState(false);
        }
        else {
            new QueryRecordingDialog(this);
        }
    }

    /**
     * true shows the stop icon and stop tooltip, false the record icon and record tooltip.
     */
    public void setRecordButtonState(boolean running)
    {
        Image state;
        String tooltipText;
    
        state = AppUtil.loadImage(running? "stop-record-16.gif" : "rec_16.gif");
        startStopRecordButton.setButtonData(state);
        
        tooltipText = Intl.getString(running? "queryRecordingDialog.tipStopRecording" : "queryRecordingDialog.tipRecordQuery");
        startStopRecordButton.setTooltipText(tooltipText);
    }

    // Listener for when document selection changes.
    // Save actions are enabled or disabled; default results format is restored for the document.
    private class DocumentSelectionListener extends TabPaneSelectionListener.Adapter
    {
        /**
         * Runs on every tab selection change: query actions are recomputed, the selected document
         * enables its own save actions, a query document restores its result destination, and the
         * instance menu is rebuilt; with no selection only the query actions are refreshed.
         */
        public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex)
        {
            enableQueryActions();
            MDIDocument doc = getCurrentDoc();
            if (doc != null) {
                doc.enableSaveActions();
                if (doc instanceof QueryDocument) {
                    QueryDocument queryDoc = (QueryDocument) doc;
                    setQueryResultChoice(queryDoc.getQueryResultChoice());
                }
                updateInstanceMenu();
            }
        }
    }

    public void addDocument(MDIDocument doc)
    {
        // Sequence.add returns the insertion index, which is also stored in the new window-menu
        // item's action, so menu position and tab position agree until tabsRemoved() renumbers
        // them.
        int idx = rightContentTabPane.getTabs().add(doc);
        if (idx != -1) {
            rightContentTabPane.setSelectedIndex(idx);
        }

        // The tab data is reused for the menu item, so the item shows the document's tab label and
        // icon.
        ButtonData bd = (ButtonData)TabPane.getTabData(doc);
        Menu.Item item = new Menu.Item(bd);
        item.setAction(new DirectorAction(Actions.selectMdiDocument, idx));
        windowList.add(item);
        
        enableSaveAll();
        
        // Show tab pane styles 
        AppUtil.setStyles(rightContentTabPane, "{backgroundColor:'#FFFFFF'}");
        AppUtil.setStyles(rightContentBorder, "{color:'#FFFFFF'}");
        AppUtil.setStyles(rightContentTablePane, "{backgroundColor:'#FFFFFF'}");
        // The help button and the close command are switched on here and switched off again in
        // tabsRemoved() when the last document goes.
        docHelpButton.setVisible(true);
        DirectorAction.setEnabled(Actions.closeFile, true);
    }
    
    public void removeDocument(MDIDocument doc)
    {
        // A null document is ignored, so callers can pass getCurrentDoc() even when no tab is
        // selected.
        if (doc == null)
            return;

        // Dropping the Welcome sheet reference lets doQuickStart() create a fresh one later.
        if (doc.getType() == MDIDocument.DocType.STARTUP) {
            quickStart = null;
        }
        
        // Pivot consults previewRemoveTabs() first, so a document can veto its own removal; on
        // approval tabsRemoved() does the bookkeeping.
        rightContentTabPane.getTabs().remove(doc);
    }

    public MDIDocument getCurrentDoc()
    {
        // Null when no tab is selected.
        return (MDIDocument)rightContentTabPane.getSelectedTab();
    }

    public List<MDIDocument> getMDIDocumentsByType(MDIDocument.DocType docType) {
        
        // Collects every document of the given type in tab order; the list is empty when none
        // match.
        List<MDIDocument> result = new ArrayList<>();
        
        TabPane.TabSequence tabSequence = rightContentTabPane.getTabs();
        
        for(Component component : tabSequence) {
            MDIDocument doc = (MDIDocument)component;
            if (doc.getType() == docType) {
                result.add(doc);
            }
        }
        return result;
    }

    public QueryDocument getCurrentQueryDoc()
    {
        // Returns the selected document only when it is a query document, otherwise null.
        MDIDocument doc = getCurrentDoc();
        if (doc != null && doc.getType() == MDIDocument.DocType.QUERY) {
            return (QueryDocument)doc;
        }
        return null;
    }

    public Vote previewRemoveTabs(TabPane tabPane, int index, int count)
    {
        // Starts from APPROVE and tallies each document's previewClose() vote over the tabs from
        // index to index+count-1, so a single denying document vetoes removal of the whole range.
        Vote finalVote = Vote.APPROVE;

        for (int i = 0; i < count; i++)
        {
            MDIDocument doc = (MDIDocument)tabPane.getTabs().get(index + i);
            log.info("Trying to close document %1$s...", doc.getTabName());
            finalVote = finalVote.tally(doc.previewClose());
        }
        return finalVote;
    }

    // Handle return when one or more tabs (documents) are removed
    // See WTK Javadoc for details on parameters
    public void tabsRemoved(TabPane tabPane, int index, Sequence<Component> tabs)
    {
        // Each removed document is told it is closed before menus and selection are updated.
        int removedLen = tabs.getLength();
        for (int i = 0;  i < removedLen;  i++) {
            Component comp = tabs.get(i);
            if (comp instanceof MDIDocument) {
                MDIDocument doc = (MDIDocument)comp;
                doc.documentClosed();
            }
        }
        
        // Ripple changes through other menus, etc
        int newLen = tabPane.getTabs().getLength();
        // The window menu mirrors tab order, so the same index and count removed from the tabs are
        // removed from it.
        windowList.remove(index, removedLen);
        
        if (windowList.getLength() == 0) {
            // Remove tab pane styles 
            AppUtil.setStyles(rightContentTabPane, "{backgroundColor:'#D4D4D4'}");
            AppUtil.setStyles(rightContentBorder, "{color:'#D4D4D4'}");
            AppUtil.setStyles(rightContentTablePane, "{backgroundColor:'#D4D4D4'}");
            docHelpButton.setVisible(false);
            DirectorAction.setEnabled(Actions.closeFile, false);
        }

        // Save actions are switched off here; the next selection change lets the newly selected
        // document switch its own back on.
        disableSaveActions();

        // The new selection is the tab that followed the removed range, clamped to the last
        // remaining tab: with five tabs, removing index 2 selects index 2 of the remaining four,
        // and removing index 4 gives 4, clamped to 3.
        index += removedLen - 1;
        if (index >= newLen) {
            index = newLen - 1;
        }

        if (newLen > 0) {
            tabPane.setSelectedIndex(index);
        }
        else {
            mainWindow.requestFocus();
        }

        tabPane.setSelectedIndex(index);

        // Renumbers the window-menu actions 0, 1, 2 and so on, so each item again selects the tab
        // at its own position.
        index = 0;
        for (Menu.Item item : windowList) {
            DirectorAction act = (DirectorAction)item.getAction();
            if (act != null) {
                act.setIndex(index++);
            }
        }
        enableSaveAll();
    }
    
    // Find a document with a given type
    public int findDoc(MDIDocument.DocType type)
    {
        // Returns the index of the first tab of the given type, or -1 when there is none.
        TabPane.TabSequence tabs = rightContentTabPane.getTabs();
        int len = tabs.getLength();
        
        for (int i = 0;  i < len;  i++) {
            MDIDocument doc = (MDIDocument)tabs.get(i);
            if (doc.getType() == type) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedDoc(int index)
    {
        rightContentTabPane.setSelectedIndex(index);
    }

    public int getSelectedDoc()
    {
        return rightContentTabPane.getSelectedIndex();
    }

    // Close all documents. If optional is true, then the user is given the opportunity
    // to cancel the operation, and false is returned.
    public boolean closeAllDocs(boolean optional)
    {
        TabPane.TabSequence tabs = rightContentTabPane.getTabs();
        // i moves on only past tabs whose type is not a document; after a removal the next tab has
        // shifted into position i. Non-document tabs stay open.
        int i = 0;
        while (i < tabs.getLength())
        {
            MDIDocument doc = (MDIDocument)tabs.get(i);
            if (doc.getType().isDoc()) {
                if (!optional) {
                    // Prevent a save prompt
                    doc.setModified(false);
                }
                // Pivot returns null when previewRemoveTabs() vetoes the removal; in optional mode
                // that ends the loop with false so the caller can abandon the shutdown.
                Sequence<Component> removed = tabs.remove(i, 1);
                if (removed == null || removed.getLength() != 1) {
                    if (optional) {
                        return false;
                    }
                }
            }
            else {
                i++;
            }
        }
        return true;
    }
    
    /**
     * In non-optional mode each dialog's running action is cancelled before the dialog is closed.
     * In optional mode a dialog that refuses to close stops the loop with false; otherwise a
     * refusal is ignored and the remaining dialogs are still closed.
     */
    public boolean closeAllActiveTaskDialogs(boolean optional)
    {
        for (UtilityDialogBase dialog : activeTaskDialogs) {
            if (!optional) {
                dialog.cancelAction(true);
            }
            if (!dialog.close()) {
                if (optional) {
                    return false;  // user canceled
                }
            }
        }
        return true;
    }
    
    /**
     * Only UtilityDialogBase dialogs are tracked; register and unregister both ignore other
     * GenericDialog instances.
     */
    public void registerForShutdown(GenericDialog dialog)
    {
        if (dialog instanceof UtilityDialogBase) {
            activeTaskDialogs.add((UtilityDialogBase)dialog);
        }
    }
    
    public void unregisterForShutdown(GenericDialog dialog)
    {
        if (dialog instanceof UtilityDialogBase) {
            activeTaskDialogs.remove((UtilityDialogBase)dialog);
        }
    }
    
    /**
     * Disables save, save-as and save-all together; enableSaveAll() and each document's
     * enableSaveActions() switch them back on.
     */
    public void disableSaveActions()
    {
        DirectorAction.setEnabled(Actions.saveFile, false);
        DirectorAction.setEnabled(Actions.saveFileAs, false);
        DirectorAction.setEnabled(Actions.saveAllFiles, false);
    }
    
    // Set the "save all" state
    public void enableSaveAll()
    {
        // Save-all is enabled when at least one open tab reports saveEnabled(); the scan stops at
        // the first such tab.
        boolean enabled = false;

        for (Component comp : rightContentTabPane.getTabs()) {
            MDIDocument doc = (MDIDocument)comp;
            if (doc.saveEnabled()) {
                enabled = true;
                break;
            }
        }
        DirectorAction.setEnabled(Actions.saveAllFiles, enabled);
    }
    
    // Save the first modified document
    public void saveAllDocs()
    {
        TabPane.TabSequence tabs = rightContentTabPane.getTabs();
        for (int i = 0;  i < tabs.getLength();  i++) {
            MDIDocument doc = (MDIDocument)tabs.get(i);
            ActionInfo info = new ActionInfo(doc);
            // Only the first modified document tab is saved, through the saveFile action with that
            // document as its context; tabs whose type is not a document are skipped.
            if (doc.getType().isDoc() && doc.isModified()) {
                DirectorAction.getAction(Actions.saveFile).performAction(info);
                break;
            }
        }
    }
    
    /**
     * Reflects the filter button; setting a new state fires the listener added in init(), which
     * also stores the matching preference.
     */
    public boolean getFilterToggle()
    {
        return filterToggleButton.getState() == Button.State.SELECTED;
    }
    
    public void setFilterToggle(boolean value)
    {
        filterToggleButton.setState(value?  Button.State.SELECTED : Button.State.UNSELECTED);
    }
    
    public void enableQueryActions()
    {
        // With no selected query document every flag stays false, so execute, cancel, disconnect,
        // the result choices and both context list buttons are disabled. For an idle document with
        // text, execute and the choices are on and cancel is off; while it runs only cancel is on.
        // Disconnect also needs an instance on the document.
        boolean executeEnabled = false;
        boolean selectEnabled = false;
        boolean choiceEnabled = false;
        boolean cancelEnabled = false;
        boolean disconnectEnabled = false;
        // The spreadsheet destination exists only on Windows and macOS, so its action needs this
        // flag as well.
        boolean supportsSpreadsheet = Environment.isWindows() || Environment.isOSX();

        QueryDocument queryDoc = getCurrentQueryDoc();
        
        if (queryDoc != null) {
            executeEnabled = queryDoc.anyText() && !queryDoc.isRunning();
            selectEnabled = choiceEnabled = !queryDoc.isRunning();
            cancelEnabled = queryDoc.isRunning();
            queryDoc.setEnabledDatabaseListButton(selectEnabled);
            disconnectEnabled = queryDoc.getCurrentInstance() != null && selectEnabled;
        }
        
        DirectorAction.setEnabled(Actions.executeQuery, executeEnabled);
        DirectorAction.setEnabled(EnumSet.of(
                Actions.sendQueryResultsToGrid,
                Actions.sendQueryResultsToText,
                Actions.sendQueryResultsToFile),
                choiceEnabled);
        DirectorAction.setEnabled(Actions.sendQueryResultsToSpreadsheet, choiceEnabled && supportsSpreadsheet);
        DirectorAction.setEnabled(Actions.cancelQuery, cancelEnabled);
        DirectorAction.setEnabled(Actions.disconnectQuery, disconnectEnabled);
        
        instanceContextListButton.setEnabled( selectEnabled );
        databaseContextListButton.setEnabled( selectEnabled );
    }

    public void enableDatabaseActions(boolean enable)
    {
        DirectorAction.setEnabled(Actions.getDatabaseActionSet(), enable);
    }

    // Update Ribbon Bar "Query Results" toggle buttons
    private void setSelectedState(Button button, boolean selected)
    {
        // Pivot's toolbar style draws a flat button, so unselected buttons go flat and the
        // selected one keeps a full button look.
        button.getStyles().put("toolbar", !selected);
    }

    // Handler for menu and button clicks, initial flush to UI.  Set the default
    // query result choice.
    public void setQueryResultChoice(Prefs.DefaultResultDestination resultChoice)
    {
        boolean supportsSpreadsheet = Environment.isWindows() || Environment.isOSX();
        
        // Disable the spreadsheet option menu item if not available on the
        // running platform.
        DirectorAction.setEnabled(Actions.sendQueryResultsToSpreadsheet, supportsSpreadsheet);
        // On other platforms a spreadsheet choice falls back to file output, so a stored
        // RESULTS_TO_SPREADSHEET preference on Linux shows as RESULTS_TO_FILE.
        if (!supportsSpreadsheet && resultChoice == Prefs.DefaultResultDestination.RESULTS_TO_SPREADSHEET) {
            resultChoice = Prefs.DefaultResultDestination.RESULTS_TO_FILE;
        }
        queryResults = resultChoice;
        
        // Exactly one of the four buttons is drawn as selected: the one matching the choice after
        // any substitution.
        setSelectedState(gridResultsButton, resultChoice == Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
        setSelectedState(textResultsButton, resultChoice == Prefs.DefaultResultDestination.RESULTS_TO_TEXT);
        setSelectedState(fileResultsButton, resultChoice == Prefs.DefaultResultDestination.RESULTS_TO_FILE);
        setSelectedState(spreadsheetResultsButton, resultChoice == Prefs.DefaultResultDestination.RESULTS_TO_SPREADSHEET);

        QueryDocument queryDoc = getCurrentQueryDoc();
        
        // A running query keeps its destination; only an idle current query document takes the new
        // choice.
        if (queryDoc != null && !queryDoc.isRunning()) {
            queryDoc.setQueryResultChoice(resultChoice);
        }
    }

    public Prefs.DefaultResultDestination getQueryResultChoice()
    {
        return queryResults;
    }
    
    public void addQueuedAction(Actions action, ActionInfo info)
    {
        addQueuedAction(action, info, false);  // add to end
    }

    /**
     * first=true puts the action at the front, so it runs before anything already queued; nothing
     * runs until performNextQueuedAction() is called.
     */
    public void addQueuedAction(Actions action, ActionInfo info, boolean first)
    {
        log.info("Add queued action: %1$s (%2$s)", action, (first? "first" : "last"));
        ActionQueueInfo queueObj = new ActionQueueInfo(action, info);
        if (first) {
            actionList.addFirst(queueObj);
        }
        else {
            actionList.addLast(queueObj);
        }
    }
    
    public void performNextQueuedAction()
    {
        ActionQueueInfo queueObj = actionList.pollFirst();
        log.info("Perform next queued action: %1$s", (queueObj == null? "<none>" : queueObj.action));
        if (queueObj != null) {
            queueObj.perform();
        }
    }
    
    /**
     * Discards every queued entry without running it.
     */
    private void clearQueue(Deque<?> queue)
    {
        // Dequeue all objects
        while (queue.pollFirst() != null) {}
    }
    
    public void clearQueuedActions()
    {
        log.info("Clear queued actions");
        clearQueue(actionList);
    }
    
    public void addQueuedConnection(ConnectionInfo info)
    {
        log.info("Add queued connection: %1$s", info.getDisplayName());
        // Connections always join at the back, so they run in the order they were added.
        connectionList.addLast(new ConnectionQueueInfo(info));
    }
    
    public void clearQueuedConnections()
    {
        log.info("Clear queued connections");
        clearQueue(connectionList);
    }
    
    public void performNextQueuedConnection()
    {
        // Each call starts at most one queued connection; the next one starts only when this
        // method is called again.
        ConnectionQueueInfo queueInfo = connectionList.pollFirst();
        log.info("Perform next queued connection: %1$s", (queueInfo == null? "<none>" : queueInfo.info.getDisplayName()));
        if (queueInfo != null) {
            queueInfo.perform();
        }
        else {
            // Select the last connected instance
            ApplicationContext.scheduleCallback(new Runnable()
            {
                public void run()
                {
                    instanceExplorer.selectNewlyConnectedInstance();
                }
            }, PERFORM_ACTION_DELAY_MILLISECONDS);
        }
    }

    public void doExit()
    {
        if (Environment.isDesktopApp())
        {
            // DesktopApplicationContext.exit(true) gives shutdown() the chance to cancel, and the
            // exit action stays enabled only when the result reports a cancel.
            boolean canceled = DesktopApplicationContext.exit(true);
            // Disable on the condition that the application was actually closed
            DirectorAction.setEnabled(Actions.exitApplication, canceled);
        }
        
        // Be sure to unregister from InstanceExplorer
        instanceExplorer.removeListener(this);
    }
    
    public void doAbout()
    {
        // Takes the same path as the platform's about request.
        aboutRequested();
    }

    /**
     * Returning true tells Pivot to cancel the shutdown; false lets it continue.
     */
    public boolean shutdown(boolean optional)
    {
        // Be sure to re-execute the command after windows are closed
        addQueuedAction(Actions.exitApplication, null);
        
        // Documents close first, then task dialogs; in optional mode the user can refuse either
        // step, which returns true and leaves everything else running.
        if (!closeAllDocs(optional) && optional) {
            return true;  // user canceled, abort shutdown attempt
        }
        
        if (!closeAllActiveTaskDialogs(optional) && optional) {
            return true;  // user canceled, abort shutdown attempt
        }
        
        // Mark the application as exiting
        AppUtil.setExiting();
        
        // From setExiting() onward shutdown cannot be cancelled: the connection monitor stops,
        // monitoring queries are cancelled and all instances are unloaded before the window
        // closes.
        log.info("shutdown: stopping background connection pool monitor...");
        QueryConnection.stopConnectionMonitor();
        
        log.info("shutdown: canceling all monitoring queries...");
        MonitoringQueryManager.cancelAllActiveQueries();
            
        log.info("shutdown: unloading all instances...");
        InstanceInfo.unloadAllInstances(true);
        
        if (mainWindow != null) {
            mainWindow.close();
        }

        if (QueryRecording.isRecording()) {
            QueryRecording.getQueryRecording().stopRecording();
        }
        
        // Preferences are saved before this object stops listening to them, so the save happens
        // while the change listener is still registered.
        preferences.save();
        // Be sure to unregister from Prefs
        preferences.removeChangeListener(this);
        
        // Logging stops last so that every earlier step can still write to the log.
        Logging.stopLogging(true);

        return false;
    }

    /**
     * Nothing needs doing on suspend or resume.
     */
    public void suspend()
    {
    }

    public void resume()
    {
    }
    
    // Values associated with command-line switches or parameters
    private static enum SawValue
    {
        /**
         * Which kind of value the next non-switch argument supplies.
         */
        CONNECT,
        DATABASE,
        FILE,
        CHARSET,
        USER,
        PASSWORD,
        ROWS
    }
    
    private static EnumSet<SawValue> sawValuesSet = EnumSet.noneOf(SawValue.class);
    
    public static void main(String[] args)
    {
        // Decode command-line parameters
        Environment.setDesktopApp(true);    // assume desktop app
        Environment.setWebStartApp(false);  // unless otherwise specified
        Environment.setGUIApp(true);
        Environment.setProductName("Director");
        
        // newArgs collects what is passed on to Pivot: unrecognized switches and stray values.
        // Each per-switch list stays null until its first value arrives.
        List<String> newArgs = new ArrayList<String>();
        List<String> newConnect = null, newDatabase = null, newFile = null, newCharset = null;
        List<String> newUser = null, newPassword = null;
        EnumSet<SawValue> sawValueSet = EnumSet.noneOf(SawValue.class);
        boolean noDirectConnect = false;
        
        for (String arg : args)
        {
            // Options.isOption() returns non-null only for an argument written as a switch.
            String value = Options.isOption(arg);  // get possible switch and parameter
            if (value != null)
            {
                // Match switch and keyword.
                
                if (!sawValueSet.isEmpty()) {
                    // In case the previous switch didn't have a parameter
                    sawValueSet = EnumSet.noneOf(SawValue.class);
                }
                
                // Each recognized switch records exactly one pending kind, so sawValueSet holds at
                // most one element, and the next non-switch argument becomes its value.
                if (Options.matchesOption(arg, CONNECT_PARAM, CONNECT_PARAM_SHORT) ||
                    Options.matchesOption(arg, INSTANCE_PARAM, INSTANCE_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.CONNECT);
                }
                else if (Options.matchesOption(arg, DATABASE_PARAM, DATABASE_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.DATABASE);
                }
                else if (Options.matchesOption(arg, true, FILE_PARAM_LONG, FILE_PARAM, FILE_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.FILE);
                }
                else if (Options.matchesOption(arg, CHARSET_PARAM, CHARSET_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.CHARSET);
                }
                else if (Options.matchesOption(arg, true, USER_PARAM_LONG, USER_PARAM, USER_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.USER);
                }
                else if (Options.matchesOption(arg, true, PASSWORD_PARAM_LONG, PASSWORD_PARAM, PASSWORD_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.PASSWORD);
                }
                else if (Options.matchesOption(arg, true, ROWS_PARAM_LONG, ROWS_PARAM, ROWS_PARAM_SHORT))
                {
                    sawValueSet.add(SawValue.ROWS);
                }
                else if (value.equalsIgnoreCase(NO_DIRECT_PARAM))
                {
                    noDirectConnect = true;  // prevent connections to local servers
                }
                else
                {
                    // An unrecognized switch is forwarded to Pivot unchanged.
                    newArgs.add(arg);
                }
            }
            else if (!sawValueSet.isEmpty())
            {
                // Got a parameter.  Save each value separately.
                
                for (SawValue saw : sawValueSet)
                {
                    // Values accumulate per switch, so repeating a switch adds entries: -c a -c b
                    // yields connect values a and b.
                    switch (saw)
                    {
                    case CONNECT:
                        if (newConnect == null) {
                            newConnect = new ArrayList<String>();
                        }
                        newConnect.add(arg);
                        break;
                    case DATABASE:
                        if (newDatabase == null) {
                            newDatabase = new ArrayList<String>();
                        }
                        newDatabase.add(arg);
                        break;
                    case FILE:
                        if (newFile == null) {
                            newFile = new ArrayList<String>();
                        }
                        newFile.add(arg);
                        break;
                    case CHARSET:
                        try {
                            // Charset names are normalized to their canonical name, and an unknown
                            // name is dropped, which shifts later charsets onto earlier files: -f
                            // a -ch bogus -f b -ch UTF-16 loads both files as UTF-16.
                            Charset charset = Charset.forName(arg);
                            if (newCharset == null) {
                                newCharset = new ArrayList<String>();
                            }
                            newCharset.add(charset.name());
                        } catch (Throwable ex) {
                            // skipping
                        }
                        break;
                    case USER:
                        if (newUser == null) {
                            newUser = new ArrayList<String>();
                        }
                        newUser.add(arg);
                        break;
                    case PASSWORD:
                        if (newPassword == null) {
                            newPassword = new ArrayList<String>();
                        }
                        newPassword.add(arg);
                        break;
                    case ROWS:
                        try {
                            // Integer.decode also accepts hex and octal forms, so 0x100 gives 256
                            // and 010 gives 8; a later rows switch overrides an earlier one, and
                            // an invalid value leaves the previous one in place.
                            rowsValue = Integer.decode(arg);
                        } catch (NumberFormatException nfe) {
                            // skipping
                        }
                        break;
                    }
                }
                // The value is used up, so a further non-switch argument goes to newArgs.
                sawValueSet.clear();
            }
            else
            {
                // Unknown switch or parameter; just add argument to new list
                newArgs.add(arg);
            }
        }
        
        // These statics must be assigned before DesktopApplicationContext.main() below, because
        // that call constructs the application and the desktop constructor runs init(), which
        // reads them.
        connectValues = newConnect;
        databaseValues = newDatabase;
        fileValues = newFile;
        fileCharsetValues = newCharset;
        userValues = newUser;
        passwordValues = newPassword;
        
        if (noDirectConnect) {
            // Remove paths that would allow local connections
            PathUtilities.addRemoveIngresPaths(false);
        }

        // Convert the list to an array and start the application
        args = new String[newArgs.size()];
        DesktopApplicationContext.main(DirectorMain.class, newArgs.toArray( args ));
    }
    
    public static DirectorMain getAppObject()
    {
        // Null until init() has finished.
        return mainObject;
    }
    
    /**
     * Tries each family name in turn. java.awt.Font falls back to a default family when a name is
     * not installed, so comparing getFamily() with the name tells whether it exists. If no name
     * matches, the font built for the last name is returned; with no names at all the result is
     * null.
     */
    private Font selectFont(int style, int size, String ...names)
    {
        Font font = null;
        for (String name : names)
        {
            font = new Font(name, style, size);
            if (font.getFamily().equalsIgnoreCase(name)) {
                // A font with the correct name was constructed
                break;  
            }
        }
        return font;
    }
    
    /**
     * Button listener that moves one tool window to a fixed state; init() attaches one that
     * collapses the window to each pin button and one that closes it to each close button.
     */
    private class ToolWindowButtonListener implements ButtonPressListener {
        private ToolWindow window;
        private ToolWindowState state;
        
        public ToolWindowButtonListener(ToolWindow window, ToolWindowState state) {
            this.window = window;
            this.state = state;
        }
        
        @Override
        public void buttonPressed(Button button) {
            setToolWindowToState(window, state);
        }
    }
    
    private void addWindowButtonListener(Button button, ToolWindow window, ToolWindowState state) {
        
        button.getButtonPressListeners().add(new ToolWindowButtonListener(window, state));
    }
    
    public void reportConnecting(ConnectionInfo ci)
    {
        // Puts a localized connecting message with the instance's short name on the splash screen;
        // once the splash is gone this has no effect.
        String connectMsg = Intl.formatString("connectMsg", ci.getDiscoveryInfo().toShortName());
        reportSplashMessage(connectMsg);
    }
    
    public void reportSplashMessage(String message)
    {
        // Nothing is drawn when there is no splash screen or when it is no longer visible.
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null || !splash.isVisible())
            return;
        
        Graphics2D g2d = splash.createGraphics();
        Dimension dim = splash.getSize();
        FontRenderContext fontRenderContext = Platform.getFontRenderContext();

        // copy rendering hints from FontRenderContext
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fontRenderContext.getAntiAliasingHint());
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, fontRenderContext.getFractionalMetricsHint());
        Font font = selectFont(Font.ITALIC, 11, "Arial", "Helvetica", "Verdana", "SansSerif");
        g2d.setFont( font );

        // The message box leaves an 80-pixel margin on each side, so a 500-pixel-wide splash gives
        // a 340-pixel box.
        int x = 80;
        int boxwid = dim.width - (x * 2);
        
        // Compute message length
        Rectangle2D rect = font.getStringBounds(message, fontRenderContext);
        int wid = (int)rect.getWidth();
        if (wid > boxwid)
        {
            // Each pass replaces the four characters after the current space with "...", a net
            // loss of one character, so the word after the last space is eaten from its front
            // behind the ellipsis: "Connecting to server1" becomes "Connecting to ...er1", then
            // "Connecting to ...r1".
            StringBuilder buf = new StringBuilder(message);
            int from = buf.length();
            for (;;)
            {
                // Replace the 4 characters after the last usable space with "..."
                int ix = buf.lastIndexOf(" ", from);
                // When no space is left to trim after, the message is drawn as trimmed so far,
                // even if it is too wide.
                if (ix < 0)
                {
                    message = buf.toString();
                    break;
                }
                // len is the length before the edit; an unchanged result means three or fewer
                // characters followed the space, such as an ellipsis alone.
                int len = buf.length();
                buf.delete(ix + 1, ix + 5);
                buf.insert(ix + 1, "...");
                if (buf.length() >= len) {
                    // Nothing left to trim after this space; move to an earlier one
                    from = ix - 1;
                }
                
                // The width is measured again after every pass, and the loop ends as soon as the
                // text fits the box.
                rect = font.getStringBounds(buf.toString(), fontRenderContext);
                wid = (int)rect.getWidth();
                if (wid <= boxwid)
                {
                    message = buf.toString();
                    break;
                }
            }
        }

        // Clear message area and display new message
        int hgt = (int)rect.getHeight();
        // The baseline sits 50 pixels plus one text height above the bottom, and the black band
        // behind it starts one text height plus 2 pixels above the baseline and is the text height
        // plus 8 pixels tall: with a 300-pixel splash and 14-pixel text the baseline is 236 and
        // the band covers 220 to 242.
        int y = dim.height - 50 - hgt;
        g2d.setColor(Color.BLACK);
        g2d.setClip(x, y - hgt - 2, boxwid, hgt + 8);
        g2d.fillRect(x, y - hgt - 2, boxwid, hgt + 8);
        g2d.setColor(Color.WHITE);
        // Centered with the measured width of the text, trimmed or not.
        g2d.drawString(message, (dim.width - wid) / 2, y);
        splash.update();
    }
    
    private void init()
    {
        String loggingPropertiesFile;

        // Start logging in order to report problems, etc
        if (Environment.isDesktopApp() && !Environment.isWebStartApp())
        {
            loggingPropertiesFile = "director_logging.properties";
        }
        else
        {
            loggingPropertiesFile = "director_web_logging.properties";
        }
        
        try
        {
            // Load logging properties from a file into the LogManager
            try (InputStream loggingStream = DirectorMain.class.getResourceAsStream(loggingPropertiesFile))
            {
                Logging.readConfiguration(loggingStream, null);
                // The logger is created right after the configuration is read from the classpath
                // resource, so it starts with those settings.
                log = new Logging(getClass());
                log.logJVMInfo(5);  // INFO level
            }
        }
        catch (IOException ioe)
        {
            log.except("During startup", ioe);
        }
        
        // Set up the Pivot theme and stylesheet
        System.setProperty("org.apache.pivot.wtk.skin.terra.location", "/" + MAIN_RESOURCE_PATH + "/TerraTheme_old.json");
        // The Terra theme is loaded from a JSON file under MAIN_RESOURCE_PATH, and the stylesheet
        // adds named styles for the application.
        ApplicationContext.applyStylesheet("@com/mimerio/director/pivot/director_theme_styles.json");
        
        // A web start launch that fails authorization shows a Swing error dialog and ends the JVM
        // with status 1 before any preferences are loaded.
        if (Environment.isWebStartApp() && !PrefsWebProvider.authorizeWebStart()) {
            JOptionPane.showMessageDialog(null, 
    "Director cannot authenticate against the Director Web console.\n\n" + 
    "Please log in to the Web console again and reload the Java Web Start file.", 
    "Startup Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        
        log.info("Starting.  Loading preferences...");
        
        // Preferences are keyed by the main class name; after registration, prefsChanged() follows
        // later edits.
        preferences = new Prefs(MAIN_CLASS_NAME);
        // Be sure to update when Prefs change
        preferences.addChangeListener(this);
        
        // Using different provider based on locale
        Locale locale = preferences.getUILanguage().getLocale();
        // The UI language preference chooses the locale of the localization provider, so
        // preferences must load before any Intl string is read.
        log.debug("Preferences UI language locale=%1$s", locale);
        Intl.initResources(new IntlProvider(MAIN_CLASS_NAME,locale));
        Intl.logProviders();
        
        // AppUtil must be set up before it loads images or BXML further down.
        AppUtil.init(this, MAIN_RESOURCE_PATH);
        
        // Now the values come from language-specific properties
        aboutVersion      = Intl.formatString("aboutVersion", APP_VERSION);
        // A debug build appends " (DEBUG)" to the build-number string.
        aboutBuildNumber  = Intl.formatString("aboutBuildNumber", APP_BUILD, (isDebugBuild()? " (DEBUG)" : ""));
        aboutBuildDateTime = Intl.formatString("aboutBuildDateTime", BUILD_DATE, BUILD_TIME);
        aboutPivotVersion = Intl.formatString("aboutPivotVersion", ApplicationContext.getPivotVersion().toString());
        aboutJavaVersion  = Intl.formatString("aboutJavaVersion", Environment.javaVersion(), Environment.dataModel());

        String copyright = Intl.getString("copyright");
        log.info("%n%n%1$s%n%2$s%n%3$s%n%4$s%n%5$s%n%6$s%n%7$s%n",
                Intl.getString("mainAppTitle"),
                copyright,
                aboutVersion,
                aboutBuildNumber,
                aboutBuildDateTime,
                aboutPivotVersion,
                aboutJavaVersion);

        log.debug("Loading the Pivot theme...");
        Theme theme = Theme.getTheme();
        
        // Allow overriding the default font and font size
        String defaultUIFontNames = Intl.getString("defaultUIFontNames");
        
        String defaultUIFontSizeString = Intl.getString("defaultUIFontSize");
        // 12 is kept when the localized font size is not a number, and the error is logged.
        int defaultUIFontSize = 12;
        try {
          defaultUIFontSize = Integer.parseInt(defaultUIFontSizeString);
        } catch (NumberFormatException nfe) {
          log.error("Error converting default UI font size (%1$s) to a number: %2$s",
                    defaultUIFontSizeString,
                    ExceptionUtil.toString(nfe));
        }
        
        // The localized font list is split on runs of whitespace, and selectFont() takes the first
        // installed family.
        String fontNames[] = defaultUIFontNames.split("\\s+");
        Font defaultFont = selectFont(Font.PLAIN, defaultUIFontSize, fontNames);
        theme.setFont(defaultFont);
        log.info("Setting theme font to %1$s (%2$s)", defaultFont.getName(), defaultFont.toString());
        
        // Check whether the current font supports all symbols.
        // If not, try to find one that does.

        Font font = theme.getFont();
        String sampleResource = getSampleString();
        
        // Font.canDisplayUpTo() returns -1 only when every character can be shown, so any other
        // value starts a search of all installed fonts for the first that can show the whole
        // sample, derived at the configured size. If none qualifies, the theme font stays as
        // selected.
        if (font.canDisplayUpTo(sampleResource) != -1)
        {
            Font fonts[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            
            for (int i = 0; i < fonts.length; i++)
            {
                if (fonts[i].canDisplayUpTo(sampleResource) == -1)
                {
                    log.info("Picking display font: %1$s", fonts[i].getFontName(Locale.ENGLISH));
                    theme.setFont(fonts[i].deriveFont(Font.PLAIN, defaultUIFontSize));
                    break;  // found one that can display everything
                }
            }
        }
        
        // Custom skins replace the theme defaults for menu items, dialogs, alerts and borders;
        // they are installed before the main window is read, so its components pick them up.
        theme.set(Menu.Item.class, DirectorMenuItemSkin.class);
        theme.set(Dialog.class, DirectorDialogSkin.class);
        theme.set(Alert.class, DirectorAlertSkin.class);
        theme.set(Border.class, DirectorBorderSkin.class);
        
        // If the splash screen is visible, write version and copyright into it.
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible()) {
            log.debug("Drawing version, etc. to splash screen...");
            Graphics2D g2d = splash.createGraphics();
            Dimension dim = splash.getSize();
            FontRenderContext fontRenderContext = Platform.getFontRenderContext();

            // copy rendering hints from FontRenderContext
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, fontRenderContext.getAntiAliasingHint());
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, fontRenderContext.getFractionalMetricsHint());
            g2d.setColor(Color.WHITE);

            Font splashFont = selectFont(Font.PLAIN, 23, "Arial", "Helvetica", "Verdana", "SansSerif");
            g2d.setFont(splashFont);

            Rectangle2D rect = splashFont.getStringBounds(aboutVersion, fontRenderContext);
            g2d.drawString(aboutVersion, (dim.width - (int)rect.getWidth()) / 2, dim.height - 110 - (int)rect.getHeight());

            // Add the copyright notice
            splashFont = splashFont.deriveFont(  11.0f );
            g2d.setFont( splashFont );

            rect = splashFont.getStringBounds(copyright, fontRenderContext);
            g2d.drawString(copyright, (dim.width - (int)rect.getWidth()) / 2, dim.height -  10 - (int)rect.getHeight());

            splash.update();
        }
        
        // Map from log file names to well-known log files, used when the log menus are built.
        wellKnownLogFileMap = WellKnownLogFile.getMap();

        // Create action objects.
        for (Actions action : Actions.values()) {
            // One DirectorAction is created for every Actions constant, ahead of the setEnabled()
            // calls and the main-window load below.
            new DirectorAction(action);
        }

        // Some operations should be initially disabled until something changes
        DirectorAction.setEnabled(Actions.performRedo, false);
        disableSaveActions();
        enableDatabaseActions(false);
        
        // Load the Director Main window
        log.info("Loading main window objects...");
        // Reading the director_main BXML with this object binds the @BXML fields used from here
        // on.
        mainWindow = (Window)AppUtil.readObject("director_main", this);
        
        mainWindow.getIcons().add(AppUtil.loadImage("mark-16x16.png"));
        mainWindow.getIcons().add(AppUtil.loadImage("mark-64x64.png")); 
        
        // Conditionally include the data loader.
        boolean supportsDataLoader = true;
        // The data loader is always shown; monitoring follows SHOW_MONITORING and the Exit button
        // follows the desktop flag.
        dataLoaderImage.setVisible(supportsDataLoader);
        dataLoaderPane.setVisible(supportsDataLoader);
        
        // Conditionally include monitoring
        boolean supportsMonitoring = showMonitoring();
        monitoringImage.setVisible(supportsMonitoring);
        monitoringPane.setVisible(supportsMonitoring);
        
        // Show the Exit button in "Home" tab only in the Desktop App
        boolean isDesktop = Environment.isDesktopApp();
        exitBox.setVisible(isDesktop);
        exitDivider.setVisible(isDesktop);
        
        // Indicate "filtered" state of all instances
        filterToggleButton.getButtonStateListeners().add(new ButtonStateListener()
        {
            // Toggling the filter updates the tooltip and the toolbar style and stores the
            // show-accessible-objects-only preference.
            public void stateChanged(Button button, Button.State previousState)
            {
                boolean selected = button.isSelected();
                button.setTooltipText(Intl.getString(selected? "tipFilterOn" : "tipFilterOff"));
                setSelectedState(button, selected);
                preferences.setShowAccessibleObjectsOnly(selected);
            }
        });
        
        // The explorer fills instanceBoxPane; this object then listens for instances being added
        // and removed.
        instanceExplorer = new InstanceExplorer(this, instanceBoxPane);
        
        instanceExplorer.addListener(this);
        
        // Instantiate Query Results panel buttons
        setQueryResultChoice(preferences.getDefaultResultDestination());
        enableQueryActions();
        
        contextMenu = new ContextMenu(this);
        contextMenu.load();
        // Resetting to a null context disables the instance-specific actions before any tree
        // selection exists; the context listener is added only afterwards.
        treeContextChanged(null);  // use default context
        contextMenu.getTreeContextListeners().add(this);
        
        TextOperations.register(mainWindow);
        
        // Provide a handler for the "Help" button
        docHelpButton.getButtonPressListeners().add(new ButtonPressListener()
        {
            public void buttonPressed(Button button) {
                // Shows help for the selected document; the button is visible only while documents
                // are open.
                helpModule.showHelp(getCurrentDoc().getHelpTopic());
            }
        });
        
        actionApps.getButtonPressListeners().add(new ButtonPressListener()
        {
            public void buttonPressed(Button button) {
                
                // The content is read from BXML on every press and shown in an info prompt; the
                // button hides itself one second later, and enableActionApps() shows it again
                // after another second.
                Component comp = (Component)AppUtil.readObject("action_apps", this);
                Prompt.prompt(MessageType.INFO, "Action Apps", comp, mainWindow);
                
                // Hide the Action Apps button after one second
                ApplicationContext.scheduleCallback(new Runnable() {
                    public void run() {
                        actionApps.setVisible(false);
                    }
                }, 1000);
            }
        });

        // Handle specified connections and/or databases.
        
        if (connectValues != null)
        {
            // Try to connect to instances passed in w/-connect
            for (int i = 0;  i < connectValues.size();  i++)
            {
                // Connections from the connect switch are made synchronously inside init(), before
                // the window opens; each failure is reported on its own, so the remaining values
                // are still tried.
                String connect = connectValues.get(i);
                log.debug("Trying to connect to '%1$s' instance...", connect);
                try
                {
                    ConnectionInfo ci = new ConnectionInfo(connect);
                    String userName = Environment.currentUser();
                    byte[] passwordBytes = null;
                    // Defaults to the current OS user with no password; a user and a password at
                    // the same position switch to ANOTHER_USER, so -c a -u bob -p x -c b connects
                    // a as bob and b as the current user.
                    AuthenticationType authType = AuthenticationType.CURRENT_USER;
                    if (userValues != null && i < userValues.size() &&
                        passwordValues != null && i < passwordValues.size())
                    {
                        // Get the user and password values that correspond to the 'i'th -connect value
                        userName = userValues.get(i);
                        // The password is handed over as UTF-8 bytes.
                        passwordBytes = CharUtil.getUtf8Bytes(passwordValues.get(i));
                        authType = AuthenticationType.ANOTHER_USER;
                    }
                    ci.setAuthenticationType(authType);
                    ci.setUserName(userName);
                    ci.setPassword(passwordBytes);
                    
                    // currentInstance and currentDatabase are overwritten on each pass, so after
                    // the loop they describe the last connection that succeeded.
                    InstanceInfo ii = instanceExplorer.establishConnection(ci, null, false);
                    currentInstance = ii;
                    // forceUpdate=true rebuilds the log menus even though this instance has just
                    // become current.
                    updateLogFilesList(ii, true);
                    // The -db values also pair by index. After the loop, currentInstance and
                    // currentDatabase reflect only the last connect value.
                    if (databaseValues != null && i < databaseValues.size()) {
                        // Database specifications follow connect specifications
                        String databaseName = databaseValues.get(i);
                        currentDatabase = ii.findAndSelectDatabase(databaseName);
                    }
                    else {
                        currentDatabase = null;
                    }
                }
                catch (IllegalArgumentException iae)
                {
                    log.except("Cannot connect to " + connect, iae);
                    Intl.startupErrorFormat("errorCannotConnect", connect, iae.getMessage());
                }
                catch (ConnectionException ce)
                {
                    log.except("Cannot connect to " + connect, ce);
                    Intl.startupErrorFormat("errorCannotConnect", connect, ce.getMessage());
                }
                catch (Throwable ex)
                {
                    log.except("Cannot connect to " + connect, ex);
                    String msg = ex.getMessage();
                    // An exception without a message is reported by its simple class name.
                    if (msg == null)
                        msg = ex.getClass().getSimpleName();
                    Intl.startupErrorFormat("errorCannotConnect", connect, msg);
                }
            }
        }
        
        else
        {
            // Populate the tree normally, which discovers local instances
            log.debug("Trying to connect to local instances...");
            // Without the connect switch, local instances are discovered by populating the tree.
            instanceExplorer.populateInstanceTree(false, false);
        }

        // Read the RSS feed
        log.debug("Reading RSS feeds...");
        // The feed is read only when the Welcome sheet will be shown.
        if (preferences.getShowStartPage()) {
            QuickStartSheet.readCurrentFeed();
        }
        
        // Add a listener to the output window to implicitly open the window on
        // mouse click events
        outputToolWindowTabPane.getComponentMouseButtonListeners().add(new ToolWindowComponentMouseButtonListener(ToolWindow.OUTPUT));
        objectExplorerToolWindowTabPane.getComponentMouseButtonListeners().add(new ToolWindowComponentMouseButtonListener(ToolWindow.OBJECT_EXPLORER));
        
        // Pin buttons collapse their tool window and close buttons close it; pressing a collapsed
        // window's tab strip reopens it through the mouse listeners above.
        addWindowButtonListener(outputToolWindowPinPushButton, ToolWindow.OUTPUT, ToolWindowState.COLLAPSED);
        addWindowButtonListener(objectExplorerToolWindowPinPushButton, ToolWindow.OBJECT_EXPLORER, ToolWindowState.COLLAPSED);
        addWindowButtonListener(outputToolWindowClosePushButton, ToolWindow.OUTPUT, ToolWindowState.CLOSED);
        addWindowButtonListener(objectExplorerToolWindowClosePushButton, ToolWindow.OBJECT_EXPLORER, ToolWindowState.CLOSED);
        
        // Set the output window as closed
        setToolWindowToState(ToolWindow.OUTPUT, ToolWindowState.CLOSED);
        
        // These ratios are set after the output window closes, so they, not the values saved
        // during that close, are used when either window next opens; 0.25 gives the explorer a
        // quarter of the main splitter.
        objectExplorerSplitRatio = 0.25f;
        outputToolWindowSplitRatio = 0.7f;
        
        // The explorer sits in the top-left region, which a split ratio of 0 collapses when it is
        // hidden.
        mainSplitter.setPrimaryRegion( SplitPane.Region.TOP_LEFT );
        
        setToolWindowToState(ToolWindow.OBJECT_EXPLORER, ToolWindowState.OPEN);
        
        // Right-clicking the instance area offers a single Connect item; the dialog opens after
        // PERFORM_ACTION_DELAY_MILLISECONDS, and any failure while building it is shown in a
        // message dialog.
        instanceBoxPane.setMenuHandler(new MenuHandler.Adapter()
        {
            @Override
            public boolean configureContextMenu(Component component, Menu menu, int x, int y)
            {
                Menu.Section menuSection = new Menu.Section();
                // create a section and it is added to the menu
                menu.getSections().add(menuSection);
    
                // create the "Connect" menu item
                Menu.Item connectMenuItem = new Menu.Item( Intl.getString("contextInstanceConnect") );
                
                connectMenuItem.setAction(new Action()
                {
                    public void perform(Component source)
                    {
                        ApplicationContext.scheduleCallback( new Runnable()
                        {
                            public void run() 
                            {
                                try
                                {
                                    new ConnectDialog( DirectorMain.this );
                                }
                                catch (Throwable e)
                                {
                                    MessageDialog.showException( mainWindow, e );
                                }
                            }
                            
                        }, PERFORM_ACTION_DELAY_MILLISECONDS );
                    }
                });
                
                menuSection.add( connectMenuItem );
                
                // returning false allows the context menu to show
                // return true cancels the menu therefore the context menu will not appear
                return false;
            }
        });
        
        // Invalid query editor and results font families are replaced before the application is
        // marked ready.
        processFonts();
        
        log.debug("Done with constructor");
        // These two assignments come last: startup() polls initialized, so everything above has
        // completed by the time it proceeds.
        mainObject = this;
        initialized = true;
    }

    public DirectorMain()
    {
        // The class loader strategy is set before init() loads any resources.
        ClassUtil.initClassLoaderStrategy();
        
        if (Environment.isDesktopApp() && !Environment.isWebStartApp())
        {
            // Desktop app: initialize now; otherwise startup() does it
            init();
        }
    }

    /**
     * Reports only the object explorer's state.
     */
    public ToolWindowState getToolWindowState() { return objectExplorerToolWindowState; }
    
    public void setToolWindowToState(ToolWindow toolWindow, ToolWindowState state) {
        
        // A request for the state a window already has does nothing.
        if (toolWindow == ToolWindow.OUTPUT && state == outputToolWindowState)
            return;
        
        if (toolWindow == ToolWindow.OBJECT_EXPLORER && state == objectExplorerToolWindowState)
            return;

        SplitPane splitPane = null;
        TabPane tabPane = null;
        // When hidden, the explorer's splitter goes to 0 and the output splitter to 1, which gives
        // all the space to the document area in both cases.
        int closedSplitRatio = 0;
        float openSplitRatio = 0;
        
        switch (toolWindow) {
            
        case OBJECT_EXPLORER:
            objectExplorerToolWindowState = state;
            splitPane = mainSplitter;
            tabPane = objectExplorerToolWindowTabPane;
            closedSplitRatio = 0;
            openSplitRatio = objectExplorerSplitRatio;
            break;
        case OUTPUT:
            outputToolWindowState = state;
            splitPane = outputToolWindowSplitPane;
            tabPane = outputToolWindowTabPane;
            closedSplitRatio = 1;
            openSplitRatio = outputToolWindowSplitRatio;
            break;
        }
        
        switch(state) {
        
        case OPEN:
            // OPEN hides the collapsed tab strip and restores the remembered ratio with a usable
            // splitter.
            hideToolWindowTabPane(tabPane);
            showToolPane(splitPane, openSplitRatio);
            break;
        case COLLAPSED:
            // The ratios of both open splitters are saved, so reopening either one restores its
            // last size; a hidden (locked) one keeps the size it had when it was open.
            saveOpenSplitRatios();
            hideToolPane(splitPane, closedSplitRatio);
            showToolWindowTabPane(tabPane);
            break;
        case CLOSED:
            saveOpenSplitRatios();
            hideToolPane(splitPane, closedSplitRatio);
            hideToolWindowTabPane(tabPane);
            break;
        }
    }
    
    /**
     * A locked pane is hidden and holds its 0 or 1 hiding ratio, so only unlocked panes have a
     * ratio worth keeping.
     */
    private void saveOpenSplitRatios() {
        if (!outputToolWindowSplitPane.isLocked())
            outputToolWindowSplitRatio = outputToolWindowSplitPane.getSplitRatio();
        if (!mainSplitter.isLocked())
            objectExplorerSplitRatio = mainSplitter.getSplitRatio();
    }

    private void showToolWindowTabPane(TabPane tabPane) {
        tabPane.setVisible(true);
    }
    
    /**
     * A zero-thickness, locked splitter hides the pane and prevents dragging;
     * saveOpenSplitRatios() relies on the lock to recognize hidden panes.
     */
    private void hideToolPane(SplitPane splitPane, int splitRatio) {
        
        splitPane.setSplitRatio( splitRatio );
        AppUtil.setStyles(splitPane, "{splitterHandlePrimaryColor:'#0000F0',splitterThickness:0}");
        splitPane.setLocked( true );
    }
    
    private void hideToolWindowTabPane(TabPane tabPane) {
        tabPane.setVisible(false);
    }
    
    /**
     * Restores a 6-pixel splitter and unlocks it so the user can resize the pane.
     */
    private void showToolPane(SplitPane splitPane, float splitRatio) {
        
        splitPane.setSplitRatio( splitRatio );
        AppUtil.setStyles(splitPane, "{splitterHandlePrimaryColor:'#0000F0',splitterThickness:6}");
        splitPane.setLocked( false );
    }
    
    /**
     * Opens its tool window when the window's tab strip is pressed.
     */
    private class ToolWindowComponentMouseButtonListener implements ComponentMouseButtonListener
    {
        private ToolWindow toolWindow;
        
        public ToolWindowComponentMouseButtonListener(ToolWindow toolWindow) {
            this.toolWindow = toolWindow;
        }

            public boolean mouseDown( Component component, Mouse.Button button, int x, int y )
            {
                TabPane tabPane = (TabPane)component;
                Component comp = tabPane.getComponentAt(x, y);
                if (comp == null) {
                    return true;    // consume Mouse-Down on whitespace adjacent to buttons
                }
                // A press on any component in the strip opens the window; the press is consumed
                // either way.
                setToolWindowToState(toolWindow, ToolWindowState.OPEN);
                return true;
            }

            /**
             * Release and click events are not consumed.
             */
            public boolean mouseUp( Component component, Mouse.Button button, int x, int y )
            {
                return false;
            }

            public boolean mouseClick( Component component, Mouse.Button button, int x, int y, int count )
            {
                return false;
            }
    };

    /**
     * State of the output window before beforeLogging() forced it open, or null if it was already
     * open.
     */
    private ToolWindowState storedState;
    
    // Set output tool window to open state.  afterLogging() should be called after all
    // associated output is complete.
    public void beforeLogging()
    {
        // Only a window that is not open is forced open, and only then is its previous state
        // remembered.
        if (outputToolWindowState != ToolWindowState.OPEN)
        {
            storedState = outputToolWindowState;
            setToolWindowToState(ToolWindow.OUTPUT, ToolWindowState.OPEN);
        }
        else {
            storedState = null;
        }
    }
    
    // Called after logging output is complete; the stored state is currently not restored
    public void afterLogging()
    {
        if (storedState != null) {
        }
    }

    @Override
    public void aboutRequested()
    {
        // One About box is created lazily and reused for later requests.
        if (aboutBox == null) {
            aboutBox = new About(this);
        }
        aboutBox.display();
    }
    
    public void uncaughtExceptionThrown(Exception exception)
    {
        // The dialog is tried only after startup() has set displayAvailable; if it is not set yet
        // or the dialog itself throws, Pivot's default handler reports the exception.
        boolean handled = false;
        
        try
        {
            if (displayAvailable) {
                MessageDialog.showException(mainWindow, exception);
                handled = true;
            }
        }
        catch (Throwable e) {
            // swallow the exception
        }
        
        if (!handled) {
            ApplicationContext.defaultUncaughtExceptionHandler(exception);
        }
    }
    
    // Handle events from the instance explorer
    @Override
    public void instanceAdded(InstanceInfo instance)
    {
        updateInstanceList();
    }
    
    @Override
    public void instanceRemoved(InstanceInfo instance)
    {
        updateInstanceList();
    }
    
    private void updateInstanceList()
    {
        // The menu is rebuilt first so its length reflects the connected instances: with none, the
        // tree context resets and database actions are disabled, otherwise they are enabled.
        updateInstanceMenu();
        if (instanceList.getLength() == 0) {
            treeContextChanged(null);  // reset to default context
            enableDatabaseActions(false);
        }
        else {
            enableDatabaseActions(true);
        }
    }
    
    private void updateInstanceMenu()
    {
        // Item positions follow getConnectedInstances(), the same list setSelectedInstance()
        // indexes, so both rely on it keeping its order; the current instance, matched by
        // identity, gets a tick icon.
        List<InstanceInfo> list = instanceExplorer.getConnectedInstances();
        instanceList.remove(0, instanceList.getLength());
        int idx = 0;
        for (InstanceInfo ii : list) {
            boolean current = ii == currentInstance;
            ButtonData bd = current?
                    new ButtonData(AppUtil.loadImage("tick.png"), ii.toShortName()) :
                    new ButtonData(ii.toShortName() );
            Menu.Item item = new Menu.Item(bd);
            item.setAction(new DirectorAction(Actions.selectInstance, idx));
            instanceList.add(item);
            idx++;
        }
    }
    
    // Update database list for an instance
    public void updateDatabaseList(InstanceInfo ii)
    {
        // Databases are loaded on first use when ii.dbs is null, and each item's action carries
        // its position in ii.dbs.values(), which setSelectedDatabase() walks in the same order. A
        // null ii leaves the menu empty.
        databaseList.remove(0, databaseList.getLength());
        
        if (ii != null) {
            // Update UI popup list(s)
            if (ii.dbs == null) {
                ii.loadDatabases(false);
            }

            int idx = 0;
            for (DatabaseInfo dbi : ii.dbs.values()) {
                ButtonData bd = new ButtonData(dbi.getIcon(), dbi.getName());
                Menu.Item item = new Menu.Item(bd);
                item.setAction(new DirectorAction(Actions.selectDatabase, idx));
                databaseList.add(item);
                idx++;
            }
        }
        
        // Inform any open queryDocuments for this instance of the databases list update
        List<MDIDocument> documents = getMDIDocumentsByType(MDIDocument.DocType.QUERY);
        for (MDIDocument document : documents) {
            QueryDocument queryDocument = (QueryDocument)document;
            
            // Is this query Document for the currently selected instance ?
            if (ii == queryDocument.getCurrentInstance()) {
                
                // Update the Database List
                queryDocument.updateDatabaseList();
            }
        }
    }
    
    public void setSelectedInstance(int index)
    {
        List<InstanceInfo> list = instanceExplorer.getConnectedInstances();
        // index comes from an instance-menu item. The chosen instance rebuilds the database and
        // instance menus, and the current query document switches to it with no database if it was
        // on another instance.
        currentInstance = list.get(index);
        updateDatabaseList(currentInstance);
        updateInstanceMenu();
        
        QueryDocument doc = getCurrentQueryDoc();
        if (doc != null && currentInstance != doc.getCurrentInstance()) {
            doc.setContext(currentInstance, null); // don't set database default
        }
    }
    
    public void setSelectedDatabase(int index)
    {
        QueryDocument doc = getCurrentQueryDoc();
        
        // Needs both a current query document and a current instance; an index past the end of the
        // database list changes nothing.
        if (doc != null && currentInstance != null) {

            // Update UI popup list(s)
            if (currentInstance.dbs == null) {
                currentInstance.loadDatabases(false);
            }

            int idx = 0;
            for (DatabaseInfo dbi : currentInstance.dbs.values()) {
                if (idx == index) {
                    doc.setContext(currentInstance, dbi);
                    break;
                }
                idx++;
            }
        }
    }
    
    public enum RibbonBarTab {
        HOME,
        CONNECTION,
        DATABASE,
        QUERY,
        TOOLS,
        HELP
    }
    
    public RibbonBarTab getRibbonBarTab()
    {
        // Matches the selected ribbon tab by identity against the bound tab panes; null when none
        // of them match.
        Component tabComp = ribbonBarTabPane.getSelectedTab();
        
        if (tabComp == ribbonBarHomeTab) {
            return RibbonBarTab.HOME;
        }
        
        if (tabComp == ribbonBarConnectionTab) {
            return RibbonBarTab.CONNECTION;
        }
        
        if (tabComp == ribbonBarDatabaseTab) {
            return RibbonBarTab.DATABASE;
        }
        
        if (tabComp == ribbonBarQueryTab) {
            return RibbonBarTab.QUERY;
        }
        
        if (tabComp == ribbonBarToolsTab) {
            return RibbonBarTab.TOOLS;
        }
        
        if (tabComp == ribbonBarHelpTab) {
            return RibbonBarTab.HELP;
        }
    
        return null;
    }

    public void setRibbonBarTab(RibbonBarTab tab)
    {
        Component tabComp = null;
        
        switch (tab)
        {
        case HOME:
            tabComp = ribbonBarHomeTab;
            break;
        case CONNECTION:
            tabComp = ribbonBarConnectionTab;
            break;
        case DATABASE:
            tabComp = ribbonBarDatabaseTab;
            break;
        case QUERY:
            tabComp = ribbonBarQueryTab;
            break;
        case TOOLS:
            tabComp = ribbonBarToolsTab;
            break;
        case HELP:
            tabComp = ribbonBarHelpTab;
            break;
        }
        
        ribbonBarTabPane.setSelectedTab(tabComp);
    }

    public HelpTopic getRibbonBarHelpTopic()
    {
        HelpTopic helpTopic = null;
        
        // The TOOLS tab has no case here, so it yields a null topic.
        switch( getRibbonBarTab() )
        {
        case HOME:
            helpTopic = HelpTopic.HOME_TAB;
            break;
        case CONNECTION:
            helpTopic = HelpTopic.CONNECTION_TAB;
            break;
        case DATABASE:
            helpTopic = HelpTopic.DATABASE_TAB;
            break;
        case QUERY:
            helpTopic = HelpTopic.QUERY_TAB;
            break;
        case HELP:
            helpTopic = HelpTopic.HELP_TAB;
            break;
        }
        return helpTopic;
    }
    
    public void enableActionApps() {
        
        // Shows the Action Apps button again after a one-second delay.
        ApplicationContext.scheduleCallback(new Runnable() {
            public void run() {
                actionApps.setVisible(true);
            }
        }, 1000);
    }
    
    // Respond to a change in the tree selection
    public void treeContextChanged(ActionInfo actionInfo)
    {
        // A null actionInfo, or one without an instance, leaves every flag false, which disables
        // the instance-specific actions.
        boolean isVW = false;
        boolean isX100 = false;
        boolean isIngresOnly = false;
        boolean isWindows = false;
        boolean isLocal = false;
        boolean isRunning = false;
        InstanceInfo ii = null;
        DatabaseInfo dbi = null;

        if (actionInfo != null)
        {
            ii = actionInfo.getInstance();
            dbi = actionInfo.getDatabase();
        }

        if (ii != null)
        {
            isVW = ii.isVW();
            isX100 = ii.isX100();
            // isIngresOnly is simply the negation of isVW(), so it is also true for an instance
            // where only isX100() holds.
            isIngresOnly = !isVW;
            isWindows = ii.isWindows();
            isLocal = !ii.isRemote();
            isRunning = ii.isRunning();
            
            // The database menu is refreshed only for a running instance.
            if (isRunning) {
                updateDatabaseList(ii);
            }
                        
            log.info("about to call updateLogFilesList for new instance %1$s, current instance %2$s", ii, currentInstance);
            // Called before currentInstance changes, so updateLogFilesList() sees a different
            // instance and rebuilds; selecting the current instance again leaves the log menus
            // alone.
            updateLogFilesList(ii);
            
            currentInstance = ii;
            updateInstanceMenu();
        }
        
        // The six database actions change only when the context names a database, so otherwise
        // they keep their previous state.
        if (dbi != null) {
            boolean isDistributed = dbi.obj.isDistributed();
            // These operations are blocked on distributed databases, so disable as well
            DirectorAction.setEnabled(Actions.openTable, !isDistributed);
            DirectorAction.setEnabled(Actions.backupDatabase, !isDistributed);
            DirectorAction.setEnabled(Actions.restoreDatabase, !isDistributed);
            DirectorAction.setEnabled(Actions.verifyDatabase, !isDistributed);
            DirectorAction.setEnabled(Actions.alterDatabase, !isDistributed);
            DirectorAction.setEnabled(Actions.informationDatabase, !isDistributed);
        }
        
        // Set the menu item state
        DirectorAction.setEnabled(Actions.loadDataIntoVWTable, isVW || isX100);
        DirectorAction.setEnabled(Actions.importData, isVW || isX100);
        DirectorAction.setEnabled(Actions.invokeExternalTool, isLocal && isRunning);
        DirectorAction.setEnabled(Actions.invokeVisualTool, isLocal && isWindows);
        DirectorAction.setEnabled(Actions.getNonVectorwiseActionSet(), isIngresOnly);
        
        // The following lists are not filled in Vector
        procedureListButton.setEnabled(!isVW);
        sequenceListButton.setEnabled(!isVW);
        eventListButton.setEnabled(!isVW);
        
        // Set the instance start / stop action enabled state
        InstanceInfo.enableStartStopActions(ii);
    }
    
    // Fall back to Monospaced if the configured query font families are not valid
    public void processFonts()
    {
        // Monospaced is a Java logical font family, so it is always available as the fallback.
        if (!GraphicsUtil.isFontValid(preferences.getQueryEditorFontFamilyName())) {
            preferences.setQueryEditorFontFamilyName("Monospaced");
        }

        if (!GraphicsUtil.isFontValid(preferences.getQueryResultsFontFamilyName())) {
            preferences.setQueryResultsFontFamilyName("Monospaced");
        }
    }

    /**
     * Maps each log menu index to either a WellKnownLogFile or a plain file name; the menu bar
     * lists and the context menu share these indices.
     */
    private org.apache.pivot.collections.Map<Integer,Object> logFileIndexMap = new HashMap<Integer,Object>();  // list of available logs
    
    public void updateLogFilesList(InstanceInfo ii)
    {
        updateLogFilesList(ii, false);
    }
    
    /**
     * Forces a rebuild only when ii is the current instance; any other instance is ignored.
     */
    public void updateCurrentLogFilesList(InstanceInfo ii)
    {
        if(ii == currentInstance) {
            updateLogFilesList(ii, true);
        }
    }
    
    public void updateLogFilesList(InstanceInfo ii, boolean forceUpdate)
    {
        // If currentInstance is Instance which we are trying to update
        // and there has been no action from the user to force a refresh
        // return
        if (ii == currentInstance && !forceUpdate) {
            return;
        }
        
        // Both menus and the index map are cleared before anything else, so a null ii or an empty
        // result leaves them empty; with a null ii the context menu is not updated.
        logFilesList.remove(0, logFilesList.getLength() );
        otherLogFilesList.remove(0, otherLogFilesList.getLength() );
        logFileIndexMap.clear();
        
        List<Menu.Item> logFilesListWorker = new ArrayList<>();
        
        // Update UI popup list(s)
        if (ii != null)
        {
            InstanceObject instObj = ii.getInstanceObject();
            IIapi inst = instObj.getInst();
            
            String logFiles[] = null;
            boolean functionAvailable = instObj.isGetLogFilesAvailable();
            
            // Try to get log files and only retry if reconnect server exception
            while (functionAvailable)
            {
                try
                {
                    // ServerReconnectException leads to another attempt, IllegalArgumentException
                    // marks the function unavailable, and an IIapi.Exception is rethrown to the
                    // caller unless it has no type, code or source.
                    logFiles = inst.FSgetLogFiles();
                    log.debug("Got list of %1$d log files", (logFiles == null? 0 : logFiles.length));
                    break;
                }
                catch (ServerReconnectException sre)
                {
                }
                catch (IllegalArgumentException iae)
                {
                    functionAvailable = false;
                }
                catch (IIapi.Exception apiex)
                {
                    if (apiex.getType() == 0 && apiex.getCode() == 0 && apiex.getSource() == null)
                    {
                        // Exception without type, code or source: treat the function as not available
                        functionAvailable = false;
                    }
                    else
                    {
                        throw apiex;
                    }
                }
            }
            
            if (!functionAvailable)
            {
                // The fallback treats the instance as remote and needs protocol level 2 or higher;
                // below that logFiles stays null and the context menu is cleared.
                RemoteIIapi remoteInst = (RemoteIIapi)inst;
                RemoteConnection conn = remoteInst.getRemoteConnection();
                int protoLevel = conn.getProtocolLevel();

                if (protoLevel >= 0x0002)
                {
                    // Supported in protocol level 2 and higher
                    logFiles = new String[(!ii.isVW() && !ii.isX100()) ? 2 : 3];
                    // The array size matches the entries written: two when neither isVW() nor
                    // isX100() holds, three when either does, with the extra entry between the
                    // error log and the management server log.
                    int i = 0;
                    logFiles[i++] = WellKnownLogFile.ERROR.getFileName();

                    if (ii.isVW() || ii.isX100()) {
                        logFiles[i++] = WellKnownLogFile.VECTORWISE.getFileName();
                    }
                    
                    logFiles[i++] = WellKnownLogFile.MANAGEMENT_SERVER.getFileName();
                }
            }
            
            if (logFiles == null || logFiles.length == 0)
            {
                // Clear out popup menu, if any, and return
                contextMenu.setLogFiles(null, null);
                return;
            }
            
            int idx = 0;
            List<Menu.Item> contextMenuLogFiles = new ArrayList<Menu.Item>();
            List<Menu.Item> otherMenuItemsList = null;
            
            // Inside this loop, log is the file name string and hides the logger field.
            for (String log : logFiles)
            {
                Menu.Item menuItem1, menuItem2;
                boolean isOther;

                // A well-known file keeps its WellKnownLogFile in the map and goes to the main
                // list only when isImportant(); an unknown name always goes to the other list.
                if (wellKnownLogFileMap.containsKey(log))
                {
                    // Stores logfile into the Map with its index as its key
                    // for future use
                    WellKnownLogFile file = wellKnownLogFileMap.get(log);
                    logFileIndexMap.put(idx, file);
                    // Two items are built per file because a Pivot component can have only one
                    // parent: one copy goes to the menu bar list and the other to the context
                    // menu.
                    menuItem1 = createLogFileMenuItem(idx, file);
                    menuItem2 = createLogFileMenuItem(idx, file);
                    isOther = !file.isImportant();
                }
                else
                {
                    logFileIndexMap.put(idx, log);
                    menuItem1 = createLogFileMenuItem(idx, log);
                    menuItem2 = createLogFileMenuItem(idx, log);
                    isOther = true;
                }
                
                if (isOther) {
                    if (otherMenuItemsList==null) {
                        otherMenuItemsList = new ArrayList<Menu.Item>();
                    }

                    otherLogFilesList.add( menuItem1 );
                    otherMenuItemsList.add( menuItem2 );
                }
                else {
                    logFilesListWorker.add( menuItem1 );
                    contextMenuLogFiles.add( menuItem2 );
                }

                // idx is the position in logFiles, so each action's index stays tied to
                // logFileIndexMap even after the menus are sorted.
                idx++;
            }
            
            // Alphabetize the known log files and update the menu/context menu.
            // The log files have to be sorted manually in the Menu Items
            Collections.sort(logFilesListWorker, menuItemComparator);
            Collections.sort(contextMenuLogFiles, menuItemComparator);
            // Only the important files are sorted; the other files keep the order of logFiles.
            for (Menu.Item item:logFilesListWorker) {
                logFilesList.add(item);
            }
            
            if (otherMenuItemsList != null) {
                // Append popup submenu for "other" files
                logFilesList.add(otherMenuItem);
            }
            
            // The context menu receives the sorted important items and the unsorted others, or
            // null when there are no others.
            contextMenu.setLogFiles(contextMenuLogFiles, otherMenuItemsList);
        }
    }

    /**
     * The item text is the object's toString(); its showLogFile action carries idx, which
     * showLogFileByIndex() resolves through logFileIndexMap.
     */
    private Menu.Item createLogFileMenuItem(int idx, Object menuItem)
    {
        Menu.Item item = new Menu.Item(new ButtonData(menuItem.toString()));
        item.setAction(new DirectorAction(Actions.showLogFile, idx));
        return item;
    }

    public void showLogFileByIndex(int index) {
        // Retrieves name of the logfile from map
        
        Object logFileObject = logFileIndexMap.get(index);
        String logName;
        WellKnownCharset logCharset;
        
        // A well-known file supplies its own name and charset; any other name is read with a fixed
        // default constant from WellKnownCharset.
        if (logFileObject instanceof WellKnownLogFile) {
            WellKnownLogFile logFile = (WellKnownLogFile) logFileObject;
            logName = logFile.getFileName();
            logCharset = logFile.getCharset();
        }
        else {
            // Unknown logfile
            logName = logFileObject.toString();
            logCharset = WellKnownCharset.INGRES;
        }
        
        // The file is read through currentInstance, and the path joins the directory and name with
        // a slash: a directory logs and a name a.log give logs/a.log.
        InstanceObject instObj = currentInstance.getInstanceObject();
        String logDir = instObj.getInst().getLogFilesDirectory();

        // getRealCharset turns the declared charset into an actual Charset for this instance.
        Charset charset = WellKnownCharset.getRealCharset(logCharset, instObj);

        new LogDocument(this, currentInstance).readFile(String.format("%1$s/%2$s", logDir, logName), charset);
    }
    
    private class MenuItemCustomComparator implements Comparator<Menu.Item>
    {
        /**
         * Orders items by button text with String.compareTo, which is case-sensitive: "Zlog" sorts
         * before "alog".
         */
        public int compare(Menu.Item o1, Menu.Item o2) {
          ButtonData b1=(ButtonData)o1.getButtonData();
          ButtonData b2=(ButtonData)o2.getButtonData();
          return b1.getText().compareTo(b2.getText());
        }
      }
    
    private MenuItemCustomComparator menuItemComparator = new MenuItemCustomComparator();
    
    // Returns the unique characters of several localized tooltip strings,
    // used to check whether the UI font can display them
    public static String getSampleString()
    {
        // Concatenates six file-action tooltips in the current language.
        StringBuilder sb = new StringBuilder();
        
        sb.append(Intl.getString("tipNewFile"));
        sb.append(Intl.getString("tipOpenFile"));
        sb.append(Intl.getString("tipCloseFile"));
        sb.append(Intl.getString("tipSaveFile"));
        sb.append(Intl.getString("tipSaveAsFile"));
        sb.append(Intl.getString("tipSaveAllFile"));

        // Return only unique characters to keep the StringBuilder capacity
        // down.
        char[] chars = sb.toString().toCharArray();
        // LinkedHashSet drops repeats while keeping first-seen order, so "abca" followed by "cd"
        // gives "abcd".
        Set<Character> charSet = new LinkedHashSet<>();  // maintain original order
        for(char c:chars) {
            charSet.add(c);
        }
        
        sb.setLength(0);  // clear what is there and create output String
        for (Character character:charSet) {
            sb.append(character);
        }
        
        return sb.toString();
    }
}

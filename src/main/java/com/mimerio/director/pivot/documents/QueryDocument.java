/*
 * Edits, parses and runs SQL scripts against the chosen instance and database, and shows the
 * results in tabs, in a delimited or aligned file, or in a CSV file that is opened afterwards.
 * Running hands a Script to a QueryTask on the document's queued thread. The chosen Displayer
 * subclass receives headers, rows, print lines and row counts on that thread and passes UI work to
 * the UI thread through queued callbacks, while ValueInputter blocks the same thread on a lock
 * until its prompt sheet closes. The error fields resultException, resultIsWarning and
 * exceptionWasDisplayed are written from both threads, and makeResultLink turns them into the
 * status pane on each parse, run, edit or disconnect. Find and replace, copying and saving
 * results, instance and database selection, and preference-driven fonts and output formats all
 * work on the same editor and results pane.
 */
package com.mimerio.director.pivot.documents;

import com.mimerio.IIapi;
import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.Actions;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorAction;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.InstanceExplorer;
import com.mimerio.director.pivot.SyntaxColorizer;
import com.mimerio.director.pivot.controls.FileBrowserWithCharset;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.DataType;
import com.mimerio.object.InstanceObject;
import com.mimerio.parser.ParseException;
import com.mimerio.parser.Parser;
import com.mimerio.parser.Predefined;
import com.mimerio.parser.Token;
import com.mimerio.query.Displayer;
import com.mimerio.query.Inputter;
import com.mimerio.script.CancelException;
import com.mimerio.script.Context;
import com.mimerio.script.ExpressionException;
import com.mimerio.script.QueryContext;
import com.mimerio.script.Script;
import com.mimerio.script.SqlException;
import com.mimerio.script.Statement;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.FileUtilities;
import com.mimerio.util.IIErrorCode;
import com.mimerio.util.Intl;
import com.mimerio.util.OneShotThread;
import com.mimerio.util.QueuedExecutorService;
import com.mimerio.util.QueuedThread;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.util.ListenerList;
import org.apache.pivot.util.Vote;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BindType;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentStateListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.FocusTraversalPolicy;
import org.apache.pivot.wtk.Form;
import org.apache.pivot.wtk.GridPane;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Insets;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.LocalManifest;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.SheetStateListener;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.SplitPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewHeader;
import org.apache.pivot.wtk.TaskAdapter;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.TextPaneCharacterListener;
import org.apache.pivot.wtk.TextPaneSelectionListener;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.ListButtonDataRenderer;
import org.apache.pivot.wtk.content.ListItem;
import org.apache.pivot.wtk.content.ListViewItemRenderer;
import org.apache.pivot.wtk.content.TableViewNumberCellRenderer;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.skin.ContainerSkin;
import org.apache.pivot.wtk.skin.terra.TerraTheme;
import org.apache.pivot.wtk.text.Document;
import org.apache.pivot.wtk.validation.BigDecimalValidator;
import org.apache.pivot.wtk.validation.DoubleValidator;
import org.apache.pivot.wtk.validation.IntValidator;
import org.apache.pivot.wtk.validation.Validator;

/**
 * SQL query document.
 */
public class QueryDocument extends MDIDocument
    implements ButtonPressListener, ButtonStateListener, 
               TextPaneSelectionListener, ListButtonSelectionListener,
               InstanceExplorer.Listener
{
    /**
     * Shared by every query document in the process; the constructor pre-increments it before
     * formatting the title, so the first document is numbered 1 and a number is not reused while
     * the program runs.
     */
    protected static int queryNumber = 0;
    /**
     * Result and trace tab counters; runQuery resets both to 0 and getCurrentTab pre-increments
     * the matching one, so each run titles its tabs from 1 again.
     */
    protected int resultsNumber = 0;
    protected int traceNumber = 0;
    
    /** The default location for saving results to file. */
    protected static File queryResultLocation = null;
    
    /**
     * Only read back through saveDisabled(); it is set from outside via setSaveDisabled, and
     * nothing else in this class changes it.
     */
    protected boolean saveDisabled = false;
    
    @BXML
    SplitPane splitter;
    
    @BXML
    ScrollPane editScrollPane;
    /**
     * The script editor; its text, selection and character listeners drive parsing, running,
     * find/replace and the modified flag.
     */
    @BXML
    TextPane editArea;
    
    /**
     * activityGrid and indicator are shown together when a query starts and hidden together in
     * endOfQuery.
     */
    @BXML
    GridPane activityGrid;
    @BXML
    ActivityIndicator indicator;
    
    /**
     * Holds one tab per result set or trace output; displayers add to it through UI callbacks, and
     * copy, save and font updates walk its tabs.
     */
    @BXML
    TabPane resultsPane;
    
    /**
     * Rebuilt from scratch by every makeResultLink call; checkApiException also adds to it during
     * a rebuild.
     */
    @BXML
    BoxPane statusTextPane;
    
    @BXML
    BoxPane instNameBoxPane;
    @BXML
    Label instNameLabel;
    
    @BXML
    BoxPane userNameBoxPane;
    @BXML
    Label userNameLabel;
    
    @BXML
    BoxPane databaseNameBoxPane;
    @BXML
    Label databaseNameLabel;
    
    @BXML
    BoxPane executionTimeBoxPane;
    @BXML
    Label executionTimeLabel;
    
    @BXML
    BoxPane returnedRowsBoxPane;
    @BXML
    Label returnedRowsLabel;

    @BXML
    MenuButton instanceMenuButton;
    /**
     * Emptied and refilled by updateInstanceList whenever the connected set or the current
     * instance may have changed.
     */
    @BXML
    Menu.Section connectedInstancesList;
    
    @BXML
    PushButton gridResultsButton;
    @BXML
    PushButton textResultsButton;
    @BXML
    PushButton fileResultsButton;
    @BXML
    PushButton spreadsheetResultsButton;
    
    /**
     * Holds a leading prompt string at index 0 followed by DatabaseInfo items; selectedItemChanged
     * treats anything that is not a DatabaseInfo as choosing no database.
     */
    @BXML
    ListButton databaseListButton;
    
    @BXML
    PushButton executeButton;
    @BXML
    PushButton parseButton;
    
    /**
     * Exactly one of these two sections is appended to the editor's context menu, chosen by
     * whether text is selected when the menu opens.
     */
    @BXML
    Menu.Section executeSection;
    @BXML
    Menu.Section executeSelectedSection;
    
    /* Find/Replace support */
    @BXML
    TablePane.Row findReplaceRow;
    /**
     * Gets defaultFocusPolicy while the find panel is shown and a null policy while it is hidden
     * (toggleFindPanel).
     */
    @BXML
    BoxPane findReplacePane;
    @BXML
    PushButton findButton;
    @BXML
    TextInput findTextInput;
    @BXML
    Label replaceLabel;
    @BXML
    TextInput replaceTextInput;
    @BXML
    Checkbox enableReplaceCheck;
    @BXML
    PushButton findPreviousButton;
    @BXML
    PushButton findNextButton;
    @BXML
    PushButton findAllButton;
    @BXML
    PushButton findCancelButton;
    /**
     * Hidden whenever the find status text is null or empty, so an empty status takes no room.
     */
    @BXML
    Border findReplaceStatusBorder;
    @BXML
    Label findReplaceStatus;
    @BXML
    Checkbox findCaseInsensitiveCheck;
    @BXML
    Checkbox findRegExpCheck;
    
    /**
     * Decides which displayer runQuery builds; setQueryResultChoice keeps it and the four
     * destination buttons in step.
     */
    protected Prefs.DefaultResultDestination resultsDest = null;
    /**
     * Column-aligned or delimited layout, read by the text and file displayers; prefsChanged sets
     * it together with delimiter.
     */
    protected Prefs.RsOutputFormat resultsFormat = null;
    /**
     * A per-document copy of the application preferences; prefsChanged copies later changes into
     * it with update.
     */
    protected Prefs preferences = null;
    /**
     * '\0' when output is column aligned; otherwise the separator written between values, where
     * '\t' and '\n' get their own handling in the text and file displayers.
     */
    protected char delimiter = '\0';
    protected boolean includeHeadersText = true;
    protected boolean includeHeadersGrid = true;
    /**
     * A negative value leaves the number format's default maximum fraction digits; zero or more
     * caps the decimals of plain numeric columns in grids or text respectively.
     */
    protected int floatFractionDigitsGrid = -1;
    protected int floatFractionDigitsText = -1;
    /**
     * Both are replaced by makeResultLink every time the status is rebuilt; buttonPressed compares
     * by identity against the current instances, so a button from an earlier status does nothing.
     */
    protected LinkButton errorLink = null;
    protected PushButton cancelButton = null;
    /**
     * Most assignments set these three together: the latest error or warning, whether it is a
     * warning, and whether its dialog has been shown; makeResultLink opens the dialog only while
     * the last is false.
     */
    protected Throwable resultException = null;
    protected boolean resultIsWarning = false;
    protected boolean exceptionWasDisplayed = false;
    
    /**
     * currentDatabaseRealName survives a reload of the instance's database map, so
     * updateDatabaseList can find the fresh DatabaseInfo by name.
     */
    protected InstanceInfo currentInstance = null;
    protected DatabaseInfo currentDatabase = null;
    protected String currentDatabaseRealName = null;
    
    /**
     * Null until the text is read from or saved to a file; save() returns false while it is null,
     * and a newly created Script is given it.
     */
    protected File openedFile = null;
    protected String openedCharsetName = null;
    
    /**
     * Made once per document and handed to every Script created here.
     */
    protected QueryContext queryContext = null;
    /**
     * Created on the first parse and reused by later parses and runs; parseQuery clears its cancel
     * flags each time, and disconnect and cancel do nothing while it is null.
     */
    protected Script script = null;
    
    /** Marks a query as running. */
    protected volatile boolean running = false;
    
    /* Find/Replace state */
    protected boolean showingFindPanel = false;
    /**
     * Start offset of the last match or replacement, -1 before any; when the selection still
     * starts here, find steps one character past it so the same match is not found again.
     */
    protected int lastFindPos = -1;
    /**
     * Mirror the regex and case-insensitive check boxes; toggleFindPanel restores the boxes from
     * these when the panel reopens.
     */
    protected boolean findingRegExp = false;
    protected boolean findingCaseInsensitive = false;
    
    /**
     * True only while highlightErrorText changes the selection, so selectionChanged ignores that
     * change and keeps the error status.
     */
    protected boolean selectingTextInError = false;
    
    /** The line end string for this platform. */
    protected String lineEnd = null;
    
    /** The length of the line end string for this platform. */
    protected int lineEndLength;
    
    /**
     * True while prefsChanged swaps the editor font and reloads the text, which makes
     * ContentListener ignore the resulting character events.
     */
    protected boolean updatingFonts = false;
    /**
     * True only inside showReplacePanel, steering stateChanged to focus the find input instead of
     * the replace input.
     */
    protected boolean showingPanel = false;
    
    /**
     * Font for result grids and lists, and for measuring column widths together with
     * fontRenderContext; replaced on each preference change.
     */
    protected Font outputFont = null;
    protected FontRenderContext fontRenderContext = Platform.getFontRenderContext();
    
    /**
     * Query tasks (through queuedExecutorService) and disconnect work (submitted directly) both go
     * to this one thread, away from the UI thread.
     */
    protected QueuedThread queuedThread = new QueuedThread();
    protected QueuedExecutorService queuedExecutorService
        = new QueuedExecutorService(queuedThread);
    
    /**
     * Given to the find/replace pane while it is visible.
     */
    protected FocusTraversalPolicy defaultFocusPolicy =
        new ContainerSkin.IndexFocusTraversalPolicy();
    
    /**
     * Print lines are handed to the UI in batches of at least this many lines unless a break
     * forces an earlier flush.
     */
    protected static final int PAGE_SIZE = 100;
    
    /**
     * Selects what makeResultLink puts in the status pane; RESULTS, EDIT and PARSED share the
     * cancel, warning, error and exit-code checks and differ only in the success label.
     */
    private static enum DocState {EMPTY, EDIT, PARSE, PARSED, RUN, RESULTS, DISCONNECT}
    
    /**
     * Renders a {@link DatabaseInfo} (icon and name) on the database list button.
     */
    private static class DatabaseListDataRenderer extends ListButtonDataRenderer
    {
        /**
         * One ButtonData reused for every render call; it is refilled with the item's icon and
         * name before being passed to the default renderer.
         */
        private ButtonData buttonData = new ButtonData();
        
        public DatabaseListDataRenderer()
        {
        }
        
        @Override
        public void render(Object data, Button button, boolean highlight)
        {
            // The leading select-database prompt string is not a DatabaseInfo and falls through to
            // plain default rendering.
            if (data instanceof DatabaseInfo)
            {
                DatabaseInfo dbi = (DatabaseInfo)data;
                buttonData.setIcon(dbi.getIcon());
                buttonData.setText(dbi.toString());
                super.render(buttonData, button, highlight);
            }
            else
            {
                super.render(data, button, highlight);
            }
        }
    }
    
    /**
     * Renders a {@link DatabaseInfo} (icon and name) in the database drop-down list.
     */
    private static class DatabaseListItemRenderer extends ListViewItemRenderer
    {
        private ListItem listItem = new ListItem();
        
        /**
         * Shows a 16 by 16 icon beside each database name in the drop-down list.
         */
        public DatabaseListItemRenderer()
        {
            setIconWidth(16);
            setIconHeight(16);
            setShowIcon(true);
        }
        
        @Override
        public void render(Object item, int index, ListView listView,
                           boolean selected, boolean state,
                           boolean highlighted, boolean disabled)
        {
            if (item instanceof DatabaseInfo)
            {
                DatabaseInfo dbi = (DatabaseInfo)item;
                listItem.setIcon(dbi.getIcon());
                listItem.setText(dbi.toString());
                super.render(listItem, index, listView, selected, state,
                             highlighted, disabled);
            }
            else
            {
                super.render(item, index, listView, selected, state,
                             highlighted, disabled);
            }
        }
    }
    
    /**
     * Creates a new SQL query document.
     *
     * @param appObj The {@link DirectorMain} application.
     * @param instance The {@link InstanceInfo} instance for this document.
     * @param database The {@link DatabaseInfo} database for this document.
     */
    public QueryDocument(DirectorMain appObj, InstanceInfo instance,
                         DatabaseInfo database)
    {
        // Delegates with null text, which leaves the editor with an empty document.
        this(appObj, instance, database, null);
    }
    
    /**
     * Creates a new SQL query document.
     *
     * @param appObj The {@link DirectorMain} application.
     * @param instance The {@link InstanceInfo} instance for this document.
     * @param database The {@link DatabaseInfo} database for this document.
     * @param text The initial text content for this document.
     */
    public QueryDocument(DirectorMain appObj, InstanceInfo instance,
                         DatabaseInfo database, String text)
    {
        // queryNumber is static, so the title number counts documents across the whole
        // application.
        super(appObj, DocType.QUERY, "documents/query",
              Intl.formatString("queryDocument.docTitle", ++queryNumber), false);
        
        // Fills the status labels, the instance menu and the database list for the given context
        // before anything else is set up.
        setContext(instance, database);
        
        /* Create a query context for the scripts run by this document. */
        queryContext = new QueryContext();
        
        resultsDest = appObj.getQueryResultChoice();
        
        // The document works on its own Prefs copy; prefsChanged is called with that same object,
        // so it skips the update step and only applies the settings, and the listener registered
        // on the copy then delivers later changes.
        preferences = new Prefs(appObj.preferences);
        prefsChanged(preferences);
        preferences.addChangeListener(this);
        
        // lineEnd and its length are used when copying and saving results, both to write line ends
        // and to pre-compute the output size.
        lineEnd = Environment.lineSeparator();
        lineEndLength = lineEnd.length();
        
        // Given text is colourised once into a new document under a wait cursor; with no text the
        // editor still gets an empty text so it holds a document.
        if (text != null)
        {
            Cursor cursor = AppUtil.setWaitCursor(editArea);
            try
            {
                editArea.setDocument(SyntaxColorizer.buildDocument(text, null, null));
            }
            finally
            {
                AppUtil.restoreCursor(cursor);
            }
        }
        else
        {
            /* Start with a non-empty document. */
            editArea.setText("");
        }
        
        // The listeners are attached after the initial text is in place, so loading it neither
        // marks the document modified nor resets the status.
        editArea.getTextPaneCharacterListeners().add(new ContentListener());
        editArea.getTextPaneSelectionListeners().add(this);
        
        // Both constructors install themselves on editArea, so their references need not be kept.
        new ContextMenuHandler(editArea);
        new SyntaxColorizer(editArea);
        
        // This document handles database selection itself; the two renderers show icon plus name
        // for DatabaseInfo entries.
        databaseListButton.getListButtonSelectionListeners().add(this);
        databaseListButton.setDataRenderer(new DatabaseListDataRenderer());
        databaseListButton.setItemRenderer(new DatabaseListItemRenderer());
        
        /* Event listeners */
        findTextInput.getComponentKeyListeners().add(keyListener);
        // keyListener is a field initialised before the constructor body runs, so it exists here;
        // it gives Enter, Shift+Enter, Escape and Ctrl/Cmd+F their find-panel meanings in both
        // inputs.
        replaceTextInput.getComponentKeyListeners().add(keyListener);
        enableReplaceCheck.getButtonStateListeners().add(this);
        findPreviousButton.getButtonPressListeners().add(this);
        findNextButton.getButtonPressListeners().add(this);
        findAllButton.getButtonPressListeners().add(this);
        findCancelButton.getButtonPressListeners().add(this);
        findCaseInsensitiveCheck.getButtonStateListeners().add(this);
        findRegExpCheck.getButtonStateListeners().add(this);
        
        // Keeps the copy/save actions and the selected tab right as result tabs are added and
        // removed.
        resultsPane.getTabPaneListeners().add(new TabListener());
        
        show();
        
        requestEditFocus();
        
        makeResultLink(DocState.EDIT);
        updateInstanceList();
        
        // Removed again in documentClosed so a closed document stops rebuilding its instance menu.
        appObject.instanceExplorer.addListener(this);
    }
    
    /**
     * Null or empty text still leaves an empty document; only non-empty text is set under the wait
     * cursor.
     */
    public void setText(String text)
    {
        if (!CharUtil.isNullOrEmpty(text))
        {
            Cursor cursor = AppUtil.setWaitCursor(editArea);
            try
            {
                editArea.setText(text);
            }
            finally
            {
                AppUtil.restoreCursor(cursor);
            }
        }
        else
        {
            /* Keep a non-empty document. */
            editArea.setText("");
        }
    }
    
    /**
     * Replaces the editor content with the file decoded in the named charset; an unknown or
     * unsupported name makes Charset.forName throw before the editor changes. The name, file and
     * charset are recorded, and the document marked unmodified, only when reading succeeds.
     */
    public void readFile(File file, String charsetName)
            throws IOException
    {
        Cursor cursor = AppUtil.setWaitCursor(editArea);
        try
        {
            Charset cs = Charset.forName(charsetName);
            // The editor's tab width is passed to the file reader (Pivot 2.0.5's TextPane has no
            // tabWidth style: then 4, the width newer skins use).
            Object tabWidthStyle = editArea.getStyles().get("tabWidth");
            int tabWidth = (tabWidthStyle == null) ? 4 : (Integer)tabWidthStyle;
            String fileText = FileUtilities.readFileAsString(file, cs, tabWidth);
            Document doc = SyntaxColorizer.buildDocument(fileText, null, null);
            editArea.setDocument(doc);
            setName(file.getName());
            openedFile = file;
            openedCharsetName = charsetName;
        }
        finally
        {
            AppUtil.restoreCursor(cursor);
        }
        // Runs after the new document is in place, so any change events raised while loading do
        // not leave the document flagged as modified.
        setModified(false);
        enableSaveActions();
    }
    
    public void requestEditFocus()
    {
        editArea.requestFocus();
    }
    
    /**
     * @return The {@link InstanceInfo} for this document.
     */
    public InstanceInfo getCurrentInstance()
    {
        return currentInstance;
    }
    
    /**
     * The database is looked up again by real name in the instance's current map; a name no longer
     * present gives null and the document drops to no database. The list button is rebuilt from
     * the map.
     */
    public void updateDatabaseList()
    {
        DatabaseInfo dbInfo = null;
        if (currentDatabaseRealName != null)
            dbInfo = currentInstance.dbs.get(currentDatabaseRealName);
        
        setContext(currentInstance, dbInfo, true);
    }
    
    /**
     * Sets the context (instance and database) for this document.
     * 
     * @param instance The {@link InstanceInfo} for this document.
     * @param database The {@link DatabaseInfo} for this document.
     */
    public void setContext(InstanceInfo instance, DatabaseInfo database)
    {
        // Rebuilds the database list button as part of the change.
        setContext(instance, database, true);
    }
    
    /**
     * Sets the context (instance and database) for this document.
     * 
     * @param instance The {@link InstanceInfo} for this document.
     * @param database The {@link DatabaseInfo} for this document.
     * @param updateDatabaseListbutton Should the database list button
     *          be updated.
     */
    public void setContext(InstanceInfo instance, DatabaseInfo database,
            boolean updateDatabaseListbutton)
    {
        // A running query is asked to stop before the context changes; cancelQuery only requests
        // cancellation and does not wait for it.
        if (isRunning())
            cancelQuery();
        
        // These stay empty when there is no instance or database, so the labels and tooltips show
        // blanks.
        String instanceName = "";
        String userName = "";
        String databaseName = "";
        
        if (instance != null)
        {
            currentInstance = instance;
            instanceName = instance.toShortName();
            // The user shown is the user id of the instance's session authentication.
            userName = instance.getSessionAuth().getUID();
            makeResultLink(DocState.EDIT);
        }
        else
        {
            // With no instance the status shows disconnected; with one it shows editing.
            currentInstance = null;
            makeResultLink(DocState.DISCONNECT);
        }
        
        statusTextPane.setTooltipText(Intl.getString("queryDocument.tipStatus"));
        instNameLabel.setText(instanceName);
        instNameBoxPane.setTooltipText(Intl.formatString("queryDocument.tipInstance",
                                       instanceName));
        
        userNameLabel.setText(userName);
        userNameBoxPane.setTooltipText(Intl.formatString("queryDocument.tipUser",
                                       userName));
        
        // Rebuilt so the tick in the instance menu moves to the new current instance.
        updateInstanceList();
        
        // When rebuilding, setDatabaseListButton selects index 0 (the prompt) or -1; the loop
        // below then moves the selection to the given database if it is listed.
        if (updateDatabaseListbutton)
            setDatabaseListButton();
        
        if (database != null)
        {
            currentDatabase = database;
            databaseName = database.obj.getRealName();
            currentDatabaseRealName = databaseName;
            
            // idx counts every list entry, including the leading prompt string, so it equals the
            // list position: the first database is at index 1. Changing the selection notifies
            // selectedItemChanged, which calls setContext again with updating off, so the list is
            // not rebuilt in a loop.
            int idx = 0;
            if (updateDatabaseListbutton)
            {
                for (Object obj : databaseListButton.getListData())
                {
                    if (obj instanceof DatabaseInfo)
                    {
                        DatabaseInfo dbi = (DatabaseInfo)obj;
                        if (database.equals(dbi))
                        {
                            databaseListButton.setSelectedIndex(idx);
                            break;
                        }
                    }
                    idx++;
                }
            }
        }
        else
        {
            // Both are cleared so updateDatabaseList will not bring a database back.
            currentDatabase = null;
            currentDatabaseRealName = null;
        }
        databaseNameLabel.setText(databaseName);
        databaseNameBoxPane.setTooltipText(Intl.formatString("queryDocument.tipDatabase",
                                           databaseName));
        executionTimeBoxPane.setTooltipText(Intl.getString("queryDocument.tipTime"));
        
        returnedRowsBoxPane.setTooltipText(Intl.getString("queryDocument.tipRowCount"));
        
        // Which query actions are available depends on the new context, so they are refreshed
        // last.
        appObject.enableQueryActions();
    }
    
    /**
     * Enables or disables the database list button.
     * 
     * @param enabled Should the database list button be enabled?
     */
    public void setEnabledDatabaseListButton(boolean enabled)
    {
        // The instance menu goes with the database list, so neither part of the context can be
        // changed while they are disabled.
        instanceMenuButton.setEnabled(enabled);
        databaseListButton.setEnabled(enabled);
    }
    
    /**
     * The instance's databases are loaded on first use. With an instance, the list is the prompt
     * string followed by each DatabaseInfo in map order and the prompt is selected; with none, the
     * list is empty and nothing is selected (-1).
     */
    private void setDatabaseListButton()
    {
        List<Object> databaseList = new ArrayList<>();
        int index = -1;
        
        if (currentInstance != null)
        {
            if (currentInstance.dbs == null)
                currentInstance.loadDatabases(false);
            index = 0;
            databaseList.add(Intl.getString("queryDocument.selectDatabase"));
            for (DatabaseInfo dbi : currentInstance.dbs.values())
            {
                databaseList.add(dbi);
            }
        }

        databaseListButton.setListData(databaseList);
        databaseListButton.setSelectedIndex(index);
    }
    
    /* ListButtonSelectionListener implementation */
    @Override
    public void selectedItemChanged(ListButton listButton,
                                    Object previousSelectedItem)
    {
        // Passing false keeps setContext from rebuilding and reselecting the list, which would
        // notify this listener again. A null selection or the prompt string clears the database.
        Object selectedItem = listButton.getSelectedItem();
        if (selectedItem != null && selectedItem instanceof DatabaseInfo)
        {
            DatabaseInfo dbInfo = (DatabaseInfo)selectedItem;
            currentDatabaseRealName = dbInfo.obj.getRealName();
            setContext(currentInstance, dbInfo, false);
        }
        else
        {
            /* The special <Select Database> item was selected. */
            currentDatabaseRealName = null;
            setContext(currentInstance, null, false);
        }
    }
    
    /**
     * Index changes are handled through selectedItemChanged, so nothing is done here.
     */
    @Override
    public void selectedIndexChanged(ListButton listButton,
                                     int previousSelectedIndex)
    {
    }
    
    /**
     * The static location is shared by all documents. While it is null (at start and after any
     * preference change) it comes from the preferences and is passed to
     * Environment.setCurrentDirectory; otherwise Environment.currentDirectory() is used, which
     * setResultLocation last set to the folder chosen in a dialog.
     */
    private File getResultLocation()
    {
        if (queryResultLocation == null)
        {
            queryResultLocation = new File(preferences.getDefaultQueryLocation());
            Environment.setCurrentDirectory(queryResultLocation);
        }
        else
        {
            queryResultLocation = Environment.currentDirectory();
        }
        return queryResultLocation;
    }
    
    /**
     * Records the folder picked in a save dialog both in the static field and as the Environment
     * current directory, so the next result dialog in any document starts there.
     */
    private void setResultLocation(File newLocation)
    {
        queryResultLocation = newLocation;
        Environment.setCurrentDirectory(newLocation);
    }
    
    /**
     * @return The user {@link Prefs Preferences} for this document.
     */
    public Prefs getPreferences()
    {
        return preferences;
    }
    
    @Override
    public boolean saveAsEnabled()
    {
        return true;
    }
    
    public void setSaveDisabled(boolean disabled)
    {
        this.saveDisabled = disabled;
    }
    
    @Override
    public boolean saveDisabled()
    {
        return saveDisabled;
    }
    
    public Prefs.DefaultResultDestination getQueryResultChoice()
    {
        return resultsDest;
    }
    
    /**
     * A selected button gets toolbar=false and the others toolbar=true, which is what draws the
     * chosen destination differently.
     */
    private void setSelectedState(Button button, boolean selected)
    {
        button.getStyles().put("toolbar", !selected);
    }
    
    /**
     * Sets the selection state of the specific query result destination buttons.
     * <p>
     * Note that this sets the TOOLBAR style (must remember to "not" the logic of
     * 'selected').
     * 
     * @param result The query result destination choice.
     */
    public void setQueryResultChoice(Prefs.DefaultResultDestination result)
    {
        // All four buttons are set on every call, so a change of choice also turns the previous
        // button off; a value matching none of them leaves all four in toolbar style.
        resultsDest = result;
        setSelectedState(gridResultsButton,
                         resultsDest == Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
        setSelectedState(textResultsButton,
                         resultsDest == Prefs.DefaultResultDestination.RESULTS_TO_TEXT);
        setSelectedState(fileResultsButton,
                         resultsDest == Prefs.DefaultResultDestination.RESULTS_TO_FILE);
        setSelectedState(spreadsheetResultsButton,
                         resultsDest == Prefs.DefaultResultDestination.RESULTS_TO_SPREADSHEET);
    }
    
    /**
     * The current-tab actions need at least one tab; the all-results actions need at least two,
     * since with one tab they would produce the same output.
     */
    public void enableCopySaveActions()
    {
        TabPane.TabSequence tabs = resultsPane.getTabs();
        int numberOfTabs = tabs.getLength();
        
        DirectorAction.setEnabled(Actions.copyCurrentResultTab,
                                  numberOfTabs > 0);
        DirectorAction.setEnabled(Actions.copyAllResults, numberOfTabs > 1);
        DirectorAction.setEnabled(Actions.saveCurrentResultTab,
                                  numberOfTabs > 0);
        DirectorAction.setEnabled(Actions.saveAllResults, numberOfTabs > 1);
    }
    
    /* InstanceExplorer.Listener implementation */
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
    
    /**
     * Each connected instance becomes a menu item whose action carries its position in the list,
     * and the current instance (compared by identity) gets a tick icon. With no connected
     * instances a single item runs the connect action instead.
     */
    private void updateInstanceList()
    {
        java.util.List<InstanceInfo> list =
            appObject.instanceExplorer.getConnectedInstances();
        
        connectedInstancesList.remove(0, connectedInstancesList.getLength());
        
        int idx = 0;
        for (InstanceInfo ii : list)
        {
            boolean current = (ii == currentInstance);
            ButtonData bd = current ? new ButtonData(AppUtil.loadImage("tick.png"),
                                                     ii.toShortName())
                    : new ButtonData(ii.toShortName());
            Menu.Item item = new Menu.Item(bd);
            // The index refers to the order returned by getConnectedInstances at this moment; the
            // menu is rebuilt on every add and remove so it stays in step.
            item.setAction(new DirectorAction(Actions.selectInstance, idx));
            connectedInstancesList.add(item);
            idx++;
        }
        if (idx == 0)
        {
            ButtonData bd = new ButtonData(Intl.getString("queryDocument.connectToInstance"));
            Menu.Item item = new Menu.Item(bd);
            item.setAction(DirectorAction.getAction(Actions.connectInstance));
            connectedInstancesList.add(item);
        }
    }
    
    /**
     * The empty document that setText("") leaves behind counts as no text.
     */
    public boolean anyText()
    {
        return editArea.getCharacterCount() > 0;
    }
    
    public boolean isRunning()
    {
        return running;
    }
    
    /**
     * Disconnects the query document, cancelling the current query if one
     * is running.
     */
    public void disconnectQueryDocument()
    {
        // Order matters: cancellation is requested first, the disconnect is then submitted to the
        // query thread, and only then does the status switch to disconnected and the context
        // clear.
        if (isRunning())
            cancelQuery();
        
        disconnectQuery();
        setContext(null, null);
        appObject.enableQueryActions();
    }
    
    /**
     * Parses the full, or selected, query text.
     */
    public void parseQuery()
    {
        // Token offsets are relative to the parsed text, so with a selection they are shifted by
        // its start: a token at offset 5 in a selection beginning at 40 is highlighted at 45.
        boolean selected = editArea.getSelectionLength() > 0;
        int offset = selected ? editArea.getSelectionStart() : 0;
        // A parse error is highlighted as when the text is run.
        if (!parseQuery(selected ? editArea.getSelectedText() : editArea.getText())
            && resultException instanceof ParseException
            && ((ParseException)resultException).getToken() != null)
        {
            Token token = ((ParseException)resultException).getToken();
            highlightErrorText(token.location, token.offset + offset, token.length, selected);
        }
    }
    
    /**
     * Runs the whole, or selected, query text.
     */
    public void runQuery()
    {
        // The selection start becomes the offset for error highlighting, and selected=true keeps
        // the user's selection when an error is shown.
        if (editArea.getSelectionLength() > 0)
            runQuery(editArea.getSelectedText(), editArea.getSelectionStart(),
                     true);
        else
            runQuery(editArea.getText(), 0, false);
    }
    
    /**
     * Requests that the query currently being executed be cancelled.
     */
    public void cancelQuery()
    {
        // Does nothing before the first parse. The cancel button is disabled so a second press
        // cannot send another request, and setCancel runs on a separate one-shot thread rather
        // than on the queued thread that is running the script.
        if (script != null)
        {
            if (cancelButton != null)
                cancelButton.setEnabled(false);
            new OneShotThread(script, new OneShotThread.Task.Adapter()
            {
                @Override
                public void execute(Object context)
                {
                    Script script = (Script)context;
                    script.setCancel();
                }
            });
        }
    }
    
    /**
     * Disconnects the query, if any.
     */
    public void disconnectQuery()
    {
        // The disconnect and unload run on the same queued thread that executes queries; the
        // runnable reads the script field when it runs. Nothing happens before the first parse.
        if (script != null)
        {
            queuedThread.submitWork(new Runnable()
            {
                @Override
                public void run()
                {
                    script.disconnect(true);
                    script.unload();
                }
            });
        }
    }

    @Override
    public void documentClosed()
    {
        // The superclass runs first, then any running query is cancelled and the session
        // disconnected, and finally the explorer listener is removed.
        super.documentClosed();
        disconnectQueryDocument();

        /* Stop listening to the InstanceExplorer. */
        appObject.instanceExplorer.removeListener(this);
    }
    
    /**
     * Called on the UI thread from executeScript and undone by stopActivityIndicator in
     * endOfQuery.
     */
    public void startActivityIndicator()
    {
        activityGrid.setVisible(true);
        indicator.setActive(true);
    }
    
    public void stopActivityIndicator()
    {
        indicator.setActive(false);
        activityGrid.setVisible(false);
    }
    
    /**
     * QueryTask - Runs a query on the queued executor (background thread).
     */
    private class QueryTask extends Task<Void>
    {
        /**
         * Runs on queuedExecutorService. The fields are set on the UI thread before execution;
         * elapsedTime is written by the worker and read in endOfQuery after the task ends.
         */
        private InstanceObject instObj;
        private String databaseName;
        public Displayer displayer;
        public Inputter inputter;
        private int maxRows;
        public long elapsedTime;
        
        public QueryTask(InstanceObject instObj, String databaseName,
                         Displayer displayer, Inputter inputter, int maxRows)
        {
            this.instObj = instObj;
            this.databaseName = databaseName;
            this.displayer = displayer;
            this.inputter = inputter;
            this.maxRows = maxRows;
        }
        
        @Override
        public Void execute()
            throws TaskExecutionException
        {
            // Timing wraps the whole script, and the finally block stores the elapsed ticks even
            // when execute throws, so a failed run still reports its time.
            long startTime = Environment.highResTimer();
            try
            {
                script.execute(instObj, databaseName, displayer, inputter,
                               maxRows);
            }
            finally
            {
                elapsedTime = Environment.highResTimer() - startTime;
            }
            return null;
        }
    }
    
    /**
     * Called when the current query ends.
     * @param queryTask The {@link QueryTask} object that performed the actual
     *                  SQL query in a queued thread (not the UI thread).
     */
    private void endOfQuery(final QueryTask queryTask)
    {
        // Runs on the UI thread after success or failure. Closing the displayer flushes its
        // remaining output; an error from closing replaces any fault already stored by
        // executeFailed.
        try
        {
            queryTask.displayer.close();
        }
        catch (Throwable ex)
        {
            resultException = ex;
            resultIsWarning = false;
            exceptionWasDisplayed = false;
        }
        
        // Cleared before the status rebuild and the action refresh so both see the query as
        // finished.
        running = false;
        
        makeResultLink(DocState.RESULTS);
        
        appObject.enableQueryActions();
        // Scripts whose special flag is set also re-enable the application actions.
        if (script.special)
            appObject.enableActionApps();
        
        // Ticks divided by the timer's ticks per second gives seconds: for example 2,500 ticks at
        // 1,000 per second shows 2.5.
        double elapsedSecs = ((double)queryTask.elapsedTime /
                              Environment.highResTimerResolution());
        executionTimeLabel.setText(Intl.formatString("queryDocument.queryTime",
                                                     elapsedSecs));
        executionTimeBoxPane.setTooltipText(Intl.getString("queryDocument.tipTime"));
        
        // Exactly one row uses the singular message and any other count, 0 included, the plural; a
        // "*" is appended when the row count was limited, and the tooltip below says which case
        // applies.
        if (script.rowCount == 1L)
            returnedRowsLabel.setText(Intl.formatString("queryDocument.row",
                                                        script.rowCount,
                                                        script.rowsLimited ? "*" : ""));
        else
            returnedRowsLabel.setText(Intl.formatString("queryDocument.totalRows",
                                                        script.rowCount,
                                                        script.rowsLimited ? "*" : ""));
        returnedRowsBoxPane.setTooltipText(Intl.getString(script.rowsLimited ?
                                                          "queryDocument.tipLimitedRows" :
                                                          "queryDocument.tipTotalRows"));
        stopActivityIndicator();
    }
    
    protected void executeScript(Displayer displayer, Inputter inputter)
    {
        // running is set on the UI thread before the task is handed over, so isRunning is already
        // true while the task waits to start.
        running = true;
        
        makeResultLink(DocState.RUN);
        appObject.enableQueryActions();
        startActivityIndicator();
        
        // A null instance or database is passed through unchanged to Script.execute.
        InstanceObject instObj = (currentInstance == null) ? null :
                                 currentInstance.getInstanceObject();
        String databaseName = (currentDatabase == null) ? null :
                              currentDatabase.obj.getRealName();
        // The row limit is read from the preferences at start; later preference changes do not
        // affect a query that is already running.
        final QueryTask task = new QueryTask(instObj, databaseName, displayer,
                                             inputter,
                                             preferences.getMaxRowsReturned());
        // TaskAdapter delivers both callbacks on the UI thread, so endOfQuery can touch
        // components; a failure first records the task's fault as the result error.
        task.execute(new TaskAdapter(new TaskListener<Void>()
        {
            @Override
            public void taskExecuted(Task<Void> task)
            {
                QueryTask queryTask = (QueryTask)task;
                endOfQuery(queryTask);
            }
            
            @Override
            public void executeFailed(Task<Void> task)
            {
                QueryTask queryTask = (QueryTask)task;
                resultException = task.getFault();
                resultIsWarning = false;
                exceptionWasDisplayed = false;
                endOfQuery(queryTask);
            }
        }), queuedExecutorService);
    }
    
    /**
     * Parses the text as a script.
     *
     * @param queryText The query text to parse.
     *
     * @return {@code true} is returned if the parse was successful, 
     *         {@code false} is returned if an exception occurred.
     */
    public boolean parseQuery(String queryText)
    {
        // The Script is created once with the opened file, the context and the preferences, then
        // reused; clearing both cancel flags keeps an earlier cancel from marking this parse or
        // run as cancelled.
        if (script == null)
        {
            script = new Script(openedFile, queryContext, preferences);
        }
        else
        {
            script.canceled = false;
            script.queryContext.canceled = false;
        }
        
        // Any earlier error is dropped and the time and row labels cleared before parsing, so the
        // status reflects only this parse.
        resultException = null;
        resultIsWarning = false;
        exceptionWasDisplayed = false;
        
        makeResultLink(DocState.PARSE);
        executionTimeLabel.setText("");
        returnedRowsLabel.setText("");
        returnedRowsLabel.setTooltipText(null);
        
        try
        {
            // Any throwable, not only ParseException, is kept as the result error, and the RESULTS
            // state makes the status show it and open its dialog once.
            script.parse(queryText);
            makeResultLink(DocState.PARSED);
            return true;
        }
        catch (Throwable ex)
        {
            resultException = ex;
            resultIsWarning = false;
            exceptionWasDisplayed = false;
            makeResultLink(DocState.RESULTS);
            return false;
        }
    }
    
    private void highlightErrorText(Parser.Location location, int start,
                                    int length, boolean selected)
    {
        // Only errors located in the editor text (no input file) are highlighted. The bounds of
        // the first and last characters are unioned to scroll the whole span into view, and if
        // either is null nothing is done. Without a user selection the error span becomes the
        // selection, with the guard flag set so selectionChanged leaves the error status alone.
        if (location.inputFile == null)
        {
            Bounds bounds = editArea.getCharacterBounds(start);
            Bounds end = editArea.getCharacterBounds(start + length - 1);
            if (bounds != null && end != null)
            {
                bounds = bounds.union(end);
                if (!selected)
                {
                    selectingTextInError = true;
                    editArea.setSelection(start, length);
                    selectingTextInError = false;
                }
                editArea.scrollAreaToVisible(bounds);
            }
        }
    }
    
    private void highlightErrorStatement(Statement stmt, int offset,
                                         boolean selected)
    {
        // A null statement, an error not tied to a statement, highlights nothing.
        if (stmt != null)
        {
            highlightErrorText(stmt.location,
                               stmt.startingOffset + offset,
                               stmt.length,
                               selected);
        }
    }
    
    private void highlightErrorStatement(Statement statement)
    {
        // Uses the editor's current selection to pick the offset, so it gives the right place only
        // while the selection that was run is still in place.
        if (editArea.getSelectionLength() > 0)
            highlightErrorStatement(statement, editArea.getSelectionStart(),
                                    true);
        else
            highlightErrorStatement(statement, 0, false);
    }
    
    /**
     * Executes the text as a script.
     *
     * @param queryText The query string to be executed.
     * @param offset The character point within the text where the range
     *        begins.
     * @param selected Was the text selected when query execution started?
     */
    public void runQuery(String queryText, int offset, boolean selected)
    {
        // Parsing comes first; on failure, parse errors with a token and expression errors with a
        // statement are highlighted, shifted by offset, and nothing runs.
        if (!parseQuery(queryText))
        {
            /* This is for script parse time errors; the error position is
             * shifted by the offset of the selection within the edit area.
             */
            if (resultException != null)
            {
                if (resultException instanceof ParseException)
                {
                    ParseException pe = (ParseException)resultException;
                    Token token = pe.getToken();
                    if (token != null)
                        highlightErrorText(token.location, token.offset + offset,
                                           token.length, selected);
                }
                
                else if (resultException instanceof ExpressionException)
                {
                    ExpressionException ee =
                            (ExpressionException)resultException;
                    highlightErrorStatement(ee.getStatement(), offset, selected);
                }
            }
            
            return;
        }
        
        Displayer displayer = null;
        // A fresh ValueInputter per run, used by whichever displayer is chosen.
        Inputter inputter = new ValueInputter();
        // Tab counters restart so this run's tabs are numbered from 1.
        resultsNumber = 0;
        traceNumber = 0;
        FileBrowserWithCharset fb = null;
        
        // Grid and text output start at once. File and spreadsheet output first open a save dialog
        // and start only when it is confirmed, so cancelling the dialog leaves no query running.
        switch (resultsDest)
        {
        case RESULTS_TO_GRIDS:
            executeScript(new QueryGridDisplayer(), inputter);
            break;
        case RESULTS_TO_TEXT:
            executeScript(new QueryTextDisplayer(), inputter);
            break;
        case RESULTS_TO_FILE:
            // The dialog proposes the instance's Java charset name, or null when there is no
            // instance.
            String charsetName = (currentInstance == null) ? null :
                    currentInstance.getInstanceObject().getJavaCharsetName();
            fb = FileBrowserWithCharset.saveAsDialog(getResultLocation(),
                                                     charsetName);
            fb.open(appObject.mainWindow, new SheetCloseListener()
            {
                @Override
                public void sheetClosed(Sheet sheet)
                {
                    FileBrowserWithCharset fb = (FileBrowserWithCharset)sheet;
                    if (fb.getResult())
                    {
                        // The chosen folder becomes the starting folder for the next result or
                        // save dialog.
                        setResultLocation(fb.getRootDirectory());
                        String charsetName = fb.getCharsetName();
                        try
                        {
                            // The output file is opened here; if that throws, the error is shown
                            // in the status and nothing runs.
                            QueryFileDisplayer displayer =
                                    new QueryFileDisplayer(fb.getSelectedFile(),
                                                           charsetName);
                            executeScript(displayer, inputter);
                        }
                        catch (IOException ioe)
                        {
                            resultException = ioe;
                            resultIsWarning = false;
                            exceptionWasDisplayed = false;
                            makeResultLink(DocState.RESULTS);
                        }
                    }
                }
            });
            break;
        case RESULTS_TO_SPREADSHEET:
            charsetName = (currentInstance == null) ? null :
                    currentInstance.getInstanceObject().getJavaCharsetName();
            fb = FileBrowserWithCharset.saveAsDialog(getResultLocation(),
                                                     charsetName);
            fb.open(appObject.mainWindow, new SheetCloseListener()
            {
                @Override
                public void sheetClosed(Sheet sheet)
                {
                    FileBrowserWithCharset fb = (FileBrowserWithCharset)sheet;
                    if (fb.getResult())
                    {
                        setResultLocation(fb.getRootDirectory());
                        File file = fb.getSelectedFile();
                        String name = file.getName();
                        // Forces a .csv extension by replacing the last one: "out.txt" becomes
                        // "out.csv", "data" becomes "data.csv", and "OUT.CSV" becomes "OUT.csv"
                        // since the check is case-sensitive.
                        if (!name.endsWith(".csv"))
                        {
                            int ix = name.lastIndexOf('.');
                            if (ix >= 0)
                                name = String.format("%1$s.csv",
                                                     name.substring(0, ix));
                            else
                                name = String.format("%1$s.csv", name);
                            file = new File(file.getParentFile(), name);
                        }
                        String charsetName = fb.getCharsetName();
                        try
                        {
                            QuerySpreadsheetDisplayer displayer =
                                    new QuerySpreadsheetDisplayer(file,
                                                                  charsetName);
                            executeScript(displayer, inputter);
                        }
                        catch (IOException ioe)
                        {
                            resultException = ioe;
                            resultIsWarning = false;
                            exceptionWasDisplayed = false;
                            makeResultLink(DocState.RESULTS);
                        }
                    }
                }
            });
            break;
        default:
            break;
        }
    }
    
    /**
     * Recognises one API error shape, a type and code pair whose chained exception maps to one
     * specific error code, and shows it as a cancellation instead of an error; returning true
     * makes makeResultLink skip the error link and dialog.
     */
    private boolean checkApiException(IIapi.Exception apiex)
    {
        IIapi.Exception nextex;
        if ((apiex.getType() == 0) &&
            (apiex.getCode() == 5) &&
            ((nextex = apiex.getNextException()) != null) &&
            (IIErrorCode.toString(nextex).equals("E_AP0009")))
        {
            statusTextPane.add(new ImageView(AppUtil.loadImage("script_cancel_16.gif")));
            statusTextPane.add(new Label(Intl.getString("queryDocument.canceled")));
            statusTextPane.setTooltipText(Intl.getString("queryDocument.tipCanceled"));
            return true;
        }
        return false;
    }
    
    /**
     * With resetError the stored error is dropped first, so the rebuilt status no longer shows it.
     */
    private void makeResultLink(DocState state, boolean resetError)
    {
        if (resetError)
        {
            resultException = null;
            resultIsWarning = false;
            exceptionWasDisplayed = false;
        }
        makeResultLink(state);
    }
    
    /**
     * Every call clears the pane and forgets the previous error link and cancel button before
     * adding new content.
     */
    private void makeResultLink(DocState state)
    {
        statusTextPane.removeAll();
        errorLink = null;
        cancelButton = null;
        
        statusTextPane.setTooltipText(Intl.getString("queryDocument.tipStatus"));
        AppUtil.setStyles(statusTextPane, "{horizontalAlignment:'left'}");
        
        boolean isOk = false;
        switch (state)
        {
        case RESULTS:
        case EDIT:
        case PARSED:
            // Checks run in priority order: no script yet, cancelled, decoding warning, stored
            // error, then non-zero exit code; the state's success label appears only when none of
            // them applies.
            if (script == null)
            {
                isOk = true;
            }
            else if (script.canceled)
            {
                statusTextPane.add(new ImageView(AppUtil.loadImage("script_cancel_16.gif")));
                statusTextPane.add(new Label(Intl.getString("queryDocument.canceled")));
                statusTextPane.setTooltipText(Intl.getString("queryDocument.tipCanceled"));
            }
            else if (script.decodingError != null)
            {
                ButtonData data = new ButtonData(AppUtil.loadImage("script_warn_16.gif"),
                                                 Intl.getString("queryDocument.warning"));
                errorLink = new LinkButton(data);
                errorLink.getButtonPressListeners().add(this);
                statusTextPane.add(errorLink);
                statusTextPane.setTooltipText(Intl.getString("queryDocument.tipDecoding"));
                // The decoding warning becomes the result error, flagged as a warning, so pressing
                // the link shows it through displayResultException.
                resultException = script.decodingError;
                resultIsWarning = true;
            }
            else if (resultException != null)
            {
                // Errors that checkApiException treats as cancellation break out of the switch,
                // leaving only the cancelled icon and label.
                if (resultException instanceof IIapi.Exception)
                {
                    if (checkApiException((IIapi.Exception)resultException))
                        break;
                }
                else if (resultException instanceof SqlException)
                {
                    // For an SqlException it is the wrapped cause that gets checked.
                    if (checkApiException((IIapi.Exception)resultException.getCause()))
                        break;
                }

                ButtonData data = new ButtonData(AppUtil.loadImage("script_error_16.gif"),
                                                 Intl.getString("queryDocument.error"));
                errorLink = new LinkButton(data);
                errorLink.getButtonPressListeners().add(this);
                statusTextPane.add(errorLink);
                
                // The tooltip shows the script's ERROR predefined value when one is set.
                Object errorValue = Predefined.getValue(Predefined.ERROR,
                                                        script.globalContext);
                if (errorValue != null)
                {
                    statusTextPane.setTooltipText(errorValue.toString());
                }
                
                // Statement-level errors are highlighted in the editor at the statement's
                // position.
                if (resultException instanceof ExpressionException)
                {
                    ExpressionException ee =
                            (ExpressionException)resultException;
                    highlightErrorStatement(ee.getStatement());
                }
                else if (resultException instanceof SqlException)
                {
                    SqlException sqle = (SqlException)resultException;
                    highlightErrorStatement(sqle.getStatement());
                }
                
                // The dialog opens only the first time this error reaches the status; later
                // rebuilds, for instance while editing, keep the link without reopening the
                // dialog.
                if (!exceptionWasDisplayed)
                    displayResultException();
            }
            else
            {
                // A non-zero exit code is shown as a warning, with the exit value as both label
                // and tooltip.
                int exitCode = Script.parseExitCode(script.exitValue);
                if (exitCode == 0)
                {
                    isOk = true;
                }
                else
                {
                    statusTextPane.add(new ImageView(AppUtil.loadImage("script_warn_16.gif")));
                    String exitText = Intl.formatString("queryDocument.exitCode",
                                                        script.exitValue.toString());
                    statusTextPane.add(new Label(exitText));
                    statusTextPane.setTooltipText(exitText);
                }
            }
            
            if (isOk)
            {
                switch (state)
                {
                case RESULTS:
                    statusTextPane.add(new ImageView(AppUtil.loadImage("script_ok_16.gif")));
                    statusTextPane.add(new Label(Intl.getString("queryDocument.success")));
                    break;
                case EDIT:
                    statusTextPane.add(new ImageView(AppUtil.loadImage("document_write_16.gif")));
                    statusTextPane.add(new Label(Intl.getString("queryDocument.editing")));
                    break;
                case PARSED:
                    statusTextPane.add(new ImageView(AppUtil.loadImage("script_ok_16.gif")));
                    statusTextPane.add(new Label(Intl.getString("queryDocument.parsed")));
                    break;
                default:
                }
            }
            
            break;
        case PARSE:
            statusTextPane.add(new Label(Intl.getString("queryDocument.parsing")));
            break;
        // While running, the status holds only a centred cancel button wired to buttonPressed.
        case RUN:
            ButtonData data = new ButtonData(Intl.getString("queryDocument.cancel"));
            cancelButton = new PushButton(data);
            cancelButton.getButtonPressListeners().add(this);
            AppUtil.setStyles(statusTextPane, "{horizontalAlignment:'center'}");
            statusTextPane.add(cancelButton);
            break;
        case DISCONNECT:
            statusTextPane.add(new ImageView(AppUtil.loadImage("menu/database2_close_16.gif")));
            statusTextPane.add(new Label(Intl.getString("queryDocument.disconnected")));
            break;
        default:
        }
    }
    
    /**
     * List item renderer with some horizontal padding.
     */
    private class ListItemRenderer extends ListViewItemRenderer
    {
        public ListItemRenderer()
        {
            // Insets are top, left, bottom, right, so each print line gets 3 pixels on the left
            // and right only.
            getStyles().put("padding", new Insets(0, 3, 0, 3));
        }
    }
    
    /**
     * Gives each decimal column its own format, so every column shows its own scale.
     */
    public class DecimalRenderer extends TableViewNumberCellRenderer
    {
        public DecimalRenderer(NumberFormat format)
        {
            setNumberFormat(format);
        }
    }
    
    /**
     * Base displayer that records query errors and row counts.
     */
    public class QueryDisplayer
        extends Displayer.TabularAdapter
    {
        /**
         * A pending row-count message set by displayRows and emitted by the next displayRowCount;
         * a count of exactly 1 takes the singular message.
         */
        private String rowCountDisplay = null;
        
        /**
         * Called while the query runs; it only records the error, and makeResultLink shows it
         * after endOfQuery.
         */
        @Override
        public void displayException(Throwable ex)
        {
            resultException = ex;
            resultIsWarning = false;
            exceptionWasDisplayed = false;
        }
        
        @Override
        public void displayRows(long rows)
        {
            if (rows == 1)
                rowCountDisplay = Intl.formatString("queryDocument.oneRow", rows);
            else
                rowCountDisplay = Intl.formatString("queryDocument.manyRows", rows);
        }
        
        @Override
        public void displayRows(long rows, double time)
        {
            if (rows == 1)
                rowCountDisplay = Intl.formatString("queryDocument.oneRowTimed", rows,
                                                    time);
            else
                rowCountDisplay = Intl.formatString("queryDocument.manyRowsTimed", rows,
                                                    time);
        }

        /**
         * Emits the pending message and a blank line, then clears it; without a message,
         * destinations other than grids still get a blank line to separate result sets.
         */
        protected void displayRowCount()
        {
            if (rowCountDisplay != null)
            {
                display(rowCountDisplay);
                display("");
                rowCountDisplay = null;
            }
            else if (resultsDest != Prefs.DefaultResultDestination.RESULTS_TO_GRIDS)
                display("");
        }
    }
    
    /**
     * TableView version of QueryDisplayer.
     */
    public class QueryGridDisplayer extends QueryDisplayer
    {
        /**
         * currentTab, currentTable and tableScroll are only touched inside UI callbacks; the other
         * per-result-set fields are filled on the query thread and handed over at breakDisplay.
         */
        private BoxPane currentTab = null;
        private TableView currentTable = null;
        private ScrollPane tableScroll = null;
        /**
         * Rows of the current result set; null between result sets, which is how breakDisplay
         * tells whether a table is pending.
         */
        private List<HashMap<String, Object>> tableData = null;
        private List<String> printData = null;
        /**
         * Whether the current print batch belongs to a trace, fixed when the batch starts so the
         * whole batch goes to one kind of tab.
         */
        private boolean printForTrace = false;
        private String[] columnNames = null;
        private int[] columnWidths = null;
        private DataType[] columnTypes = null;
        /**
         * Vertical gap between items in a result tab: 6 for grids and 0 for text output.
         */
        private int spacing;
        
        protected TableViewNumberCellRenderer numericRenderer = null;
        protected TableViewNumberCellRenderer moneyRenderer = null;
        
        protected NumberFormat numericFormat = null;
        protected NumberFormat[] decimalFormats = null;
        protected NumberFormat moneyFormat = null;
        
        protected boolean doingTrace = false;
        
        public QueryGridDisplayer()
        {
            // Grid output uses the grid fraction-digit preference.
            this(6, floatFractionDigitsGrid);
        }
        
        protected QueryGridDisplayer(int spacing, int floatFractionDigits)
        {
            // A collapsed results area (ratio 1.0) is opened to half the height so the output is
            // visible.
            if (splitter.getSplitRatio() == 1.0f)
            {
                splitter.setSplitRatio(0.5f);
            }
            
            /* Remove previous tabs. */
            TabPane.TabSequence tabs = resultsPane.getTabs();
            // Each run starts with an empty results pane; the constructor runs on the UI thread
            // from runQuery, so tabs can be removed here directly.
            int numberOfTabs = tabs.getLength();
            if (numberOfTabs > 0)
                tabs.remove(0, numberOfTabs);
            
            this.spacing = spacing;
            
            // Separate renderers for plain numeric and money columns, shared by every column of
            // that kind; decimal columns get their own renderer per column.
            numericRenderer = new TableViewNumberCellRenderer();
            moneyRenderer = new TableViewNumberCellRenderer();
            
            // Grouping is off for plain numbers, so 1234567 shows as 1234567, and a non-negative
            // fraction-digit preference caps the decimals.
            numericFormat = NumberFormat.getNumberInstance();
            numericFormat.setGroupingUsed(false);
            if (floatFractionDigits >= 0)
                numericFormat.setMaximumFractionDigits(floatFractionDigits);
            numericRenderer.setNumberFormat(numericFormat);
            
            // Money shows at least two decimals, so 5 becomes 5.00; grouping stays at the locale
            // default.
            moneyFormat = NumberFormat.getNumberInstance();
            moneyFormat.setMinimumFractionDigits(2);
            moneyRenderer.setNumberFormat(moneyFormat);
        }
        
        /**
         * Creates a tab on first use after construction or startNewTab, titled as a numbered trace
         * or results tab, adds it and selects it; only UI callbacks call this. Grid and text
         * destinations get icons, others none.
         */
        protected BoxPane getCurrentTab(boolean forTrace)
        {
            if (currentTab == null)
            {
                ScrollPane scroll = new ScrollPane();
                scroll.setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
                scroll.setVerticalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
                currentTab = new BoxPane(Orientation.VERTICAL);
                currentTab.getStyles().put("fill", true);
                currentTab.getStyles().put("spacing", spacing);
                scroll.setView(currentTab);
                
                Image image = null;
                String title = null;
                if (forTrace)
                {
                    image = AppUtil.loadImage("page_white_gear.png");
                    title = Intl.formatString("queryDocument.traceTitle", ++traceNumber);
                }
                else
                {
                    switch (resultsDest)
                    {
                    case RESULTS_TO_GRIDS:
                        image = AppUtil.loadImage("table_16.gif");
                        break;
                    case RESULTS_TO_TEXT:
                        image = AppUtil.loadImage("text_field_16.gif");
                        break;
                    default:
                    }
                    title = Intl.formatString("queryDocument.resultsTitle", ++resultsNumber);
                }
                ButtonData bd = new ButtonData(image, title);
                TabPane.setTabData(scroll, bd);
                
                resultsPane.getTabs().add(scroll);
                resultsPane.setSelectedIndex(resultsPane.getTabs().getLength() - 1);
            }
            
            return currentTab;
        }
        
        @Override
        public void display(String line)
        {
            // Lines are only buffered here; queuePrintData hands them to the UI thread in batches.
            if (printData == null)
            {
                printData = new ArrayList<String>();
                printForTrace = doingTrace;
            }
            printData.add(line);
        }
        
        @Override
        public void displayHeader(final String[] names, final int[] types,
                                  int[] widths, int[] scales)
        {
            // Two copies of the column data are built because breakDisplay nulls the fields,
            // possibly before this header's UI callback has run, so the callback works from its
            // own final arrays.
            tableData = new ArrayList<HashMap<String, Object>>();
            final String[] uiColumnNames = new String[names.length];
            final DataType[] uiColumnTypes = new DataType[names.length];
            final int[] uiColumnWidths = new int[names.length];
            final NumberFormat[] uiDecimalFormats =
                new NumberFormat[names.length];
            
            /* Initialize local non-UI data. */
            columnNames = new String[names.length];
            columnTypes = new DataType[names.length];
            columnWidths = new int[names.length];
            decimalFormats = new NumberFormat[names.length];
            Set<String> uniqueColumnNames = new HashSet<String>();
            // Names are made unique because rows are maps keyed by column name: columns "id",
            // "id", "id" become "id", "id_1", "id_2".
            for (int i = 0; i < names.length; i++)
            {
                String newName = CharUtil.getJSONForm(names[i]);
                int j = 1;
                String uniqueName = newName;
                while (uniqueColumnNames.contains(uniqueName))
                {
                    uniqueName = String.format("%1$s_%2$d", newName, j++);
                }
                uniqueColumnNames.add(uniqueName);
                
                columnNames[i] = uniqueName;
                uiColumnNames[i] = uniqueName;
                
                // The starting width is the header text width plus 4 pixels; display widens it as
                // data arrives.
                Rectangle2D bounds =
                    outputFont.getStringBounds(names[i], fontRenderContext);
                
                columnTypes[i] = uiColumnTypes[i] = DataType.find(types[i]);
                columnWidths[i] = uiColumnWidths[i] = (int)bounds.getWidth() + 4;
                // Scale sets the minimum decimals and width minus scale the maximum integer
                // digits: width 10 and scale 2 shows 12.5 as 12.50, with up to 8 integer digits.
                NumberFormat decimalFormat = NumberFormat.getInstance();
                decimalFormat.setMinimumFractionDigits(scales[i]);
                decimalFormat.setMaximumIntegerDigits(widths[i] - scales[i]);
                decimalFormats[i] = uiDecimalFormats[i] = decimalFormat;
            }
            
            // The table and its scroll pane are built on the UI thread, but not put into a tab
            // until breakDisplay.
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    tableScroll = new ScrollPane();
                    tableScroll.setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
                    // No vertical scrolling in the table's own pane; the whole result tab scrolls
                    // instead.
                    tableScroll.setVerticalScrollBarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                    
                    currentTable = new TableView();
                    currentTable.getStyles().put("font", outputFont);
                    currentTable.getStyles().put("includeTrailingVerticalGridLine",
                                                 true);
                    // The vertical grid lines are drawn darker than the theme default.
                    Color sepColor = (Color)currentTable.getStyles().get("verticalGridColor");
                    currentTable.getStyles().put("verticalGridColor",
                                                 TerraTheme.darken(sepColor));

                    for (int i = 0; i < names.length; i++)
                    {
                        TableView.Column col = new TableView.Column(uiColumnNames[i], names[i]);
                        col.setWidth(uiColumnWidths[i], false);
                        // Money columns share the money renderer, decimal types get their own
                        // format, and other numeric types share the plain number renderer;
                        // non-numeric columns keep the default.
                        switch (uiColumnTypes[i])
                        {
                        case MONEY:
                            col.setCellRenderer(moneyRenderer);
                            break;
                        case DECIMAL:
                        case DEC:
                        case NUMERIC:
                            col.setCellRenderer(new DecimalRenderer
                                (uiDecimalFormats[i]));
                            break;
                        default:
                            if (uiColumnTypes[i].isNumeric())
                                col.setCellRenderer(numericRenderer);
                        }
                        currentTable.getColumns().add(col);
                    }
                    
                    if (includeHeadersGrid)
                    {
                        TableViewHeader header =
                            new TableViewHeader(currentTable);
                        header.getStyles().put("includeTrailingVerticalGridLine",
                                               true);
                        header.getStyles().put("font", outputFont);
                        tableScroll.setColumnHeader(header);
                    }
                    tableScroll.setView(currentTable);
                }
            });
        }
        
        @Override
        public void display(Object[] cells)
        {
            // Values are stored unformatted under the unique column names and rendered later;
            // formatting here is only for measuring the text to widen the column.
            HashMap<String, Object> row = new HashMap<String, Object>();
            for (int i = 0; i < cells.length; i++)
            {
                if (cells[i] != null)
                {
                    String trimmedValue;
                    switch (columnTypes[i])
                    {
                    case MONEY:
                        trimmedValue = moneyFormat.format(cells[i]);
                        break;
                    case DECIMAL:
                    case DEC:
                    case NUMERIC:
                        trimmedValue = decimalFormats[i].format(cells[i]);
                        break;
                    default:
                        if (columnTypes[i].isNumeric())
                            trimmedValue = numericFormat.format(cells[i]);
                        else
                            trimmedValue = cells[i].toString().trim();
                    }
                    Rectangle2D bounds =
                        outputFont.getStringBounds(trimmedValue, fontRenderContext);
                    // Numeric cells get 10 pixels of slack and others 4, and widths only grow: a
                    // column at 60 pixels whose numeric cell measures 52 becomes 62.
                    int dataWidth = (int)bounds.getWidth() +
                            (columnTypes[i].isNumeric() ? 10 : 4);
                    columnWidths[i] = Math.max(columnWidths[i], dataWidth);
                }
                row.put(columnNames[i], cells[i]);
            }
            tableData.add(row);
        }
        
        /**
         * Runs on the UI thread. When the tab's last child is a bare ScrollPane (a print list;
         * tables sit inside a Border) the lines join that list, otherwise a new list is added;
         * after layout the last item is scrolled into view.
         */
        private void displayPrintList(List<String> currentPrint,
                                      boolean forTrace)
        {
            ListView currentList;
            BoxPane current = getCurrentTab(forTrace);
            int length = current.getLength();
            int dataLength = currentPrint.getLength();
            
            if (length > 0 && current.get(length - 1) instanceof ScrollPane)
            {
                currentList = (ListView)((ScrollPane)current.get(length - 1)).getView();
                @SuppressWarnings("unchecked")
                List<String> listData = (List<String>)currentList.getListData();
                dataLength += listData.getLength();
                for (String line : currentPrint)
                {
                    listData.add(line);
                }
            }
            else
            {
                ScrollPane listScroll = new ScrollPane();
                listScroll.setHorizontalScrollBarPolicy(ScrollPane.ScrollBarPolicy.FILL_TO_CAPACITY);
                listScroll.setVerticalScrollBarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                currentList = new ListView(currentPrint);
                currentList.setItemRenderer(new ListItemRenderer());
                currentList.getStyles().put("font", outputFont);
                listScroll.setView(currentList);
                current.add(listScroll);
            }
            if (dataLength > 0)
            {
                final ListView listView = currentList;
                ApplicationContext.queueCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bounds bounds = listView.getItemBounds(listView.getListData()
                                                                       .getLength() - 1);
                        listView.scrollAreaToVisible(bounds);
                    }
                });
            }
        }
        
        protected void queuePrintData(int pageSize)
        {
            // A batch is handed over only once it reaches pageSize lines, and 0 flushes any
            // non-null batch. The field is reset before queuing, so the query thread starts a new
            // list while the UI thread owns the old one.
            if ((printData != null) &&
                (printData.getLength() >= pageSize))
            {
                final List<String> currentPrint = printData;
                printData = null;
                final boolean forTrace = printForTrace;
                ApplicationContext.queueCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        displayPrintList(currentPrint, forTrace);
                    }
                });
            }
        }
        
        /**
         * Queued rather than done at once so it runs after earlier callbacks that still add to the
         * current tab; the next getCurrentTab then creates a new tab.
         */
        private void startNewTab()
        {
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    currentTab = null;
                    currentTable = null;
                    tableScroll = null;
                }
            });
        }
        
        @Override
        public void breakDisplay(boolean force)
        {
            // With no table pending, only the row count and print lines are flushed, in pages
            // unless forced.
            if (tableData == null)
            {
                displayRowCount();
                queuePrintData(force ? 0 : PAGE_SIZE);
            }
            else
            {
                // Print lines collected before the table are flushed first so they appear above it
                // in the tab.
                queuePrintData(0);
                
                // The result set is captured and the fields nulled so the query thread can start
                // the next header while the UI callback adds this table.
                final List<HashMap<String, Object>> currentData = tableData;
                final int[] currentWidths = columnWidths;
                final boolean forTrace = doingTrace;
                
                tableData = null;
                columnNames = null;
                columnTypes = null;
                columnWidths = null;
                
                ApplicationContext.queueCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skipped when no table was built for this result set.
                        if (currentTable != null)
                        {
                            int i = 0;
                            for (TableView.Column col : currentTable.getColumns())
                            {
                                // Final widths are applied only now, after every row has been
                                // measured.
                                col.setWidth(currentWidths[i++], false);
                            }
                            currentTable.setTableData(currentData);
                            Border border = new Border();
                            border.setContent(tableScroll);
                            getCurrentTab(forTrace).add(border);
                        }
                    }
                });
                
                // The row count and its blank line are flushed into the same tab before
                // startNewTab gives the next result set a tab of its own.
                displayRowCount();
                queuePrintData(0);
                startNewTab();
            }
        }
        
        @Override
        public void startTrace()
        {
            // Print lines from here on are marked for trace tabs.
            super.startTrace();
            doingTrace = true;
        }
        
        @Override
        public void endTrace()
        {
            // Trace output is flushed before the flag drops; in grid mode the next output then
            // starts a new tab.
            breakDisplay(true);
            doingTrace = false;
            if (resultsDest == Prefs.DefaultResultDestination.RESULTS_TO_GRIDS)
                startNewTab();
        }
        
        @Override
        public void close()
        {
            // Forces out any remaining print lines or pending table.
            breakDisplay(true);
        }
    }
    
    /**
     * ListView version of QueryGridDisplayer.
     */
    public class QueryTextDisplayer extends QueryGridDisplayer
    {
        /**
         * Rows, header names included, are held until breakDisplay so every column can be padded
         * to its widest value; maxWidths and lineWidth grow as rows arrive.
         */
        private ArrayList<String[]> lines = new ArrayList<String[]>();
        private int[] maxWidths = null;
        private DataType[] types = null;
        private int lineWidth;
        private String headerLine = null;
        private String midLine = null;
        private String footerLine = null;
        
        public QueryTextDisplayer()
        {
            // No spacing between items, and the text fraction-digit preference.
            super(0, floatFractionDigitsText);
        }
        
        @Override
        public void displayHeader(String[] names, int[] types, int[] widths,
                                  int[] scales)
        {
            // A column starts as wide as the larger of its name and declared width: name "amount"
            // with width 4 gives 6.
            maxWidths = new int[names.length];
            this.types = new DataType[names.length];
            decimalFormats = new NumberFormat[names.length];
            lineWidth = 0;
            
            for (int i = 0; i < names.length; i++)
            {
                maxWidths[i] = Math.max(names[i].length(), widths[i]);
                lineWidth += maxWidths[i];
                this.types[i] = DataType.find(types[i]);
                switch (this.types[i])
                {
                case DECIMAL:
                case DEC:
                case NUMERIC:
                    decimalFormats[i] = NumberFormat.getInstance();
                    decimalFormats[i].setMinimumFractionDigits(scales[i]);
                    decimalFormats[i].setMaximumIntegerDigits(widths[i] - scales[i]);
                    break;
                default:
                }
            }
            // The names become the first buffered row, which breakDisplay left-justifies and
            // follows with the middle rule.
            if (includeHeadersText)
                lines.add(names);
        }

        @Override
        public void display(Object[] cells)
        {
            // Null becomes empty text. A longer value widens its column and lineWidth by the
            // difference: widths 6 and 3 (lineWidth 9) with an 8-character value in the first
            // column become 8 and 3 (lineWidth 11).
            String[] values = new String[cells.length];
            for (int i = 0; i < cells.length; i++)
            {
                Object obj = cells[i];
                String value;
                if (obj == null)
                {
                    value = "";
                }
                else
                {
                    switch (types[i])
                    {
                    case MONEY:
                        value = moneyFormat.format(obj);
                        break;
                    case DECIMAL:
                    case DEC:
                    case NUMERIC:
                        value = decimalFormats[i].format(obj);
                        break;
                    default:
                        if (this.types[i].isNumeric())
                            value = numericFormat.format(obj);
                        else
                            value = obj.toString();
                    }
                    
                }
                int len = value.length();
                if (len > maxWidths[i])
                {
                    lineWidth += (len - maxWidths[i]);
                    maxWidths[i] = len;
                }
                values[i] = value;
            }
            lines.add(values);
        }
        
        private void displayHeaderLine(int which)
        {
            // Rules are built once per result set and cached until breakDisplay clears them; which
            // selects the top (0), middle (1) or bottom (2) rule.
            if (headerLine == null)
            {
                /* Room for the column data plus one separator per column
                 * and one more at the end.
                 */
                int totalLength = lineWidth + maxWidths.length + 1;
                
                StringBuilder head = new StringBuilder(totalLength);
                switch (resultsFormat)
                {
                // Aligned output uses Unicode box-drawing corners, tees and crosses: widths 8 and
                // 3 give 1 + 8 + 1 + 3 + 1 = 14 characters, matching totalLength.
                case COLUMN_ALIGNED:
                    StringBuilder mid = new StringBuilder(totalLength);
                    StringBuilder foot = new StringBuilder(totalLength);
                    head.append('\u250c');
                    mid.append('\u251c');
                    foot.append('\u2514');
                    for (int i = 0; i < maxWidths.length; i++)
                    {
                        CharUtil.padToWidth(head, "", maxWidths[i], '\u2500');
                        CharUtil.padToWidth(mid, "", maxWidths[i], '\u2500');
                        CharUtil.padToWidth(foot, "", maxWidths[i], '\u2500');
                        if (i < maxWidths.length - 1)
                        {
                            head.append('\u252c');
                            mid.append('\u253c');
                            foot.append('\u2534');
                        }
                        else
                        {
                            head.append('\u2510');
                            mid.append('\u2524');
                            foot.append('\u2518');
                        }
                    }
                    headerLine = head.toString();
                    midLine = mid.toString();
                    footerLine = foot.toString();
                    break;
                // Delimited output uses one plain rule for all three positions: width + 1 rule
                // characters per column less the last, so widths 8 and 3 give 12.
                default:
                    for (int i = 0; i < maxWidths.length; i++)
                    {
                        CharUtil.padToWidth(head, "", maxWidths[i] + 1, '\u2500');
                    }
                    head.deleteCharAt(head.length() - 1);
                    String s = head.toString();
                    midLine = s;
                    footerLine = s;
                    headerLine = s;
                }
            }
            
            switch (which)
            {
            case 0:
                display(headerLine);
                break;
            case 1:
                display(midLine);
                break;
            case 2:
                display(footerLine);
                break;
            }
        }
        
        @Override
        public void breakDisplay(boolean force)
        {
            // types is non-null only after a header, so rules surround a result set while plain
            // print lines get none.
            if (types != null)
                displayHeaderLine(0);
            
            if (lines.getLength() > 0)
            {
                StringBuilder buf = new StringBuilder(lineWidth + maxWidths.length + 1);
                boolean doneHeaders = false;
                
                for (String[] line : lines)
                {
                    buf.setLength(0);
                    switch (resultsFormat)
                    {
                    case COLUMN_ALIGNED:
                        buf.append('\u2502');
                        for (int i = 0; i < line.length; i++)
                        {
                            // Header cells are left-justified; data cells, and every row when
                            // headers are off, are right-justified when the column is numeric.
                            CharUtil.padToWidth(buf, line[i], maxWidths[i],
                                doneHeaders || !includeHeadersText ?
                                (types[i].isNumeric() ?
                                 CharUtil.Justification.RIGHT : CharUtil.Justification.LEFT) :
                                CharUtil.Justification.LEFT);
                            buf.append('\u2502');
                        }
                        break;
                    default:
                        int pos = 0;
                        for (int i = 0; i < line.length; i++)
                        {
                            // Each value is quoted for the current delimiter by
                            // CharUtil.quoteValue before it is joined.
                            String quotedValue = CharUtil.quoteValue(line[i],
                                                                     delimiter);
                            pos += quotedValue.length();
                            buf.append(quotedValue);
                            switch (delimiter)
                            {
                            case '\t':
                                // pos counts the characters written so far on the line, padding
                                // included. For example, a first value "abc" gives pos 3 and
                                // 8 - 3 = 5 pad characters; a second value "de" makes pos 10
                                // and gives 6.
                                int num = (8 - (pos % 8));
                                CharUtil.padToWidth(buf, " ", num);
                                pos += num;
                                break;
                            // With a newline delimiter each value goes out as its own line.
                            case '\n':
                                if (i < line.length - 1)
                                {
                                    display(buf.toString());
                                    buf.setLength(0);
                                }
                                break;
                            // Other delimiters go between values, not after the last one.
                            default:
                                if (i < line.length - 1)
                                {
                                    buf.append(delimiter);
                                }
                                break;
                            }
                        }
                    }
                    // Lines go through display(String), so text results end up as list lines in a
                    // results tab just like print output.
                    display(buf.toString());
                    // The middle rule follows only the header row.
                    if (!doneHeaders && includeHeadersText)
                        displayHeaderLine(1);
                    doneHeaders = true;
                }
                lines.clear();
            }
            
            // Bottom rule first, then all per-result-set state is dropped so the next header
            // builds fresh widths and rules.
            if (types != null)
            {
                displayHeaderLine(2);
                midLine = null;
                footerLine = null;
                headerLine = null;
                types = null;
                maxWidths = null;
            }
            
            displayRowCount();
            
            // Unforced breaks hand over lines only once a page has built up.
            queuePrintData(force ? 0 : PAGE_SIZE);
        }
        
        @Override
        public void close()
        {
            // Only flushes remaining print lines into the results pane.
            queuePrintData(0);
        }
    }
    
    /**
     * File version of QueryDisplayer (delimited rows output)
     */
    public class QueryFileDisplayer extends QueryDisplayer
    {
        /**
         * lines and lineWidth matter only when needsBuffering is set; otherwise each row is
         * written as it arrives.
         */
        protected File resultFile;
        protected BufferedWriter writer = null;
        private ArrayList<String[]> lines = new ArrayList<String[]>();
        private int[] maxWidths = null;
        private int lineWidth;
        private String headerLine = null;
        
        protected DataType[] dataTypes = null;
        protected NumberFormat numericFormat = null;
        protected NumberFormat[] decimalFormats = null;
        protected NumberFormat moneyFormat = null;
        
        protected boolean needsBuffering;
        protected StringBuilder buf;
        
        /**
         * Creates a new {@code QueryFileDisplayer} for query result data.
         *
         * @param file The {@link File} to which the data will be written.
         * @param charsetName The character set name.
         *
         * @throws IOException If an I/O error occurs.
         */
        public QueryFileDisplayer(File file, String charsetName)
                throws IOException
        {
            // The file is created or truncated here, before the query runs.
            resultFile = file;
            FileOutputStream fos = new FileOutputStream(file);
            Charset cs = Charset.forName(charsetName);
            CharsetEncoder encoder = cs.newEncoder();
            // The encoder reports unmappable characters instead of replacing them, so a value the
            // charset cannot encode makes writing fail, and display wraps that failure in a
            // RuntimeException.
            encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
            OutputStreamWriter osw = new OutputStreamWriter(fos, encoder);
            writer = new BufferedWriter(osw);
            
            // Same plain-number and money formats as the text displayer, using the text
            // fraction-digit preference.
            numericFormat = NumberFormat.getNumberInstance();
            numericFormat.setGroupingUsed(false);
            if (floatFractionDigitsText >= 0)
                numericFormat.setMaximumFractionDigits(floatFractionDigitsText);
            
            moneyFormat = NumberFormat.getNumberInstance();
            moneyFormat.setMinimumFractionDigits(2);
            
            switch (resultsFormat)
            {
            case COLUMN_ALIGNED:
                needsBuffering = false;
                break;
            default:
                needsBuffering = false;
            }
        }
        
        /**
         * Writes the string to the file followed by a new line.
         * 
         * @param line The string to write.
         */
        @Override
        public void display(String line)
        {
            // Writes the line and the platform line separator; the IOException is wrapped because
            // the Displayer methods do not declare it, and displayResultException later shows the
            // cause.
            try
            {
                writer.write(line);
                writer.newLine();
            }
            catch (IOException ioe)
            {
                throw new RuntimeException(ioe);
            }
        }
        
        private void displayData(String[] values, boolean allowRightJustification)
        {
            // Reuses buf. Aligned output pads each value between | separators; delimited output
            // quotes each value and puts the delimiter between them, or a line break when the
            // delimiter is a newline.
            buf.setLength(0);
            switch (resultsFormat)
            {
            case COLUMN_ALIGNED:
                buf.append('|');
                for (int i = 0; i < values.length; i++)
                {
                    // Header rows pass false so names stay left-justified, while numeric data
                    // cells are right-justified.
                    CharUtil.padToWidth(buf,
                                        values[i],
                                        maxWidths[i],
                                        (allowRightJustification &&
                                         dataTypes[i].isNumeric()) ?
                                        CharUtil.Justification.RIGHT : CharUtil.Justification.LEFT);
                    buf.append('|');
                }
                break;
            default:
                for (int i = 0; i < values.length; i++)
                {
                    buf.append(CharUtil.quoteValue(values[i], delimiter));
                    if (delimiter == '\n')
                    {
                        if (i < values.length - 1)
                        {
                            display(buf.toString());
                            buf.setLength(0);
                        }
                    }
                    else
                    {
                        if (i < values.length - 1)
                            buf.append(delimiter);
                    }
                }
            }
            display(buf.toString());
        }
        
        @Override
        public void displayHeader(String[] names, int[] types, int[] widths,
                                  int[] scales)
        {
            // Column widths come from the names and declared widths; when rows are not buffered
            // these widths are final for the result set.
            maxWidths = new int[names.length];
            dataTypes = new DataType[names.length];
            decimalFormats = new NumberFormat[names.length];
            lineWidth = 0;
            
            for (int i = 0; i < names.length; i++)
            {
                maxWidths[i] = Math.max(names[i].length(), widths[i]);
                lineWidth += maxWidths[i];
                dataTypes[i] = DataType.find(types[i]);
                switch (dataTypes[i])
                {
                case DECIMAL:
                case DEC:
                case NUMERIC:
                    decimalFormats[i] = NumberFormat.getInstance();
                    decimalFormats[i].setMinimumFractionDigits(scales[i]);
                    decimalFormats[i].setMaximumIntegerDigits(widths[i] - scales[i]);
                    break;
                default:
                }
            }
            
            // Unbuffered output writes the top rule now, then the header row and its rule if
            // headers are on.
            if (!needsBuffering)
            {
                buf = new StringBuilder(lineWidth + maxWidths.length + 1);
                displayHeaderLine();
            }

            if (includeHeadersText)
            {
                if (needsBuffering)
                    lines.add(names);
                else
                {
                    displayData(names, false);
                    displayHeaderLine();
                }
            }
        }

        @Override
        public void display(Object[] cells)
        {
            // Formats values like the text displayer, null as empty, then writes the row at once
            // unless buffering.
            String[] values = new String[cells.length];
            for (int i = 0; i < cells.length; i++)
            {
                Object obj = cells[i];
                String value;
                if (obj == null)
                {
                    value = "";
                }
                else
                {
                    switch (dataTypes[i])
                    {
                    case MONEY:
                        value = moneyFormat.format(obj);
                        break;
                    case DECIMAL:
                    case DEC:
                    case NUMERIC:
                        value = decimalFormats[i].format(obj);
                        break;
                    default:
                        if (dataTypes[i].isNumeric())
                            value = numericFormat.format(obj);
                        else
                            value = obj.toString();
                    }
                    
                }
                
                if (needsBuffering)
                {
                    int len = value.length();
                    if (len > maxWidths[i])
                    {
                        lineWidth += (len - maxWidths[i]);
                        maxWidths[i] = len;
                    }
                }
                
                values[i] = value;
            }
            
            if (needsBuffering)
                lines.add(values);
            else
                displayData(values, true);
        }
        
        private void displayHeaderLine()
        {
            // Cached per result set. Aligned widths 2 and 3 give "+--+---+"; delimited output
            // gives width + 1 dashes per column less the last.
            if (headerLine == null)
            {
                buf.setLength(0);
                switch (resultsFormat)
                {
                case COLUMN_ALIGNED:
                    buf.append('+');
                    for (int i = 0; i < maxWidths.length; i++)
                    {
                        CharUtil.padToWidth(buf, "", maxWidths[i], '-');
                        buf.append('+');
                    }
                    break;
                default:
                    for (int i = 0; i < maxWidths.length; i++)
                    {
                        CharUtil.padToWidth(buf, "", maxWidths[i] + 1, '-');
                    }
                    buf.deleteCharAt(buf.length() - 1);
                }
                headerLine = buf.toString();
            }
            display(headerLine);
        }
        
        /**
         * The IOException is wrapped as in display.
         */
        protected void flush()
        {
            try
            {
                writer.flush();
            }
            catch (IOException ioe)
            {
                throw new RuntimeException(ioe);
            }
        }
        
        @Override
        public void breakDisplay(boolean force)
        {
            // dataTypes is non-null only after a header, so the closing rule and the reset happen
            // once per result set.
            if (needsBuffering)
            {
                buf = new StringBuilder(lineWidth + maxWidths.length + 1);
                if (dataTypes != null)
                    displayHeaderLine();
            }
            
            if (lines.getLength() > 0)
            {
                boolean doneHeaders = false;
                
                for (String[] line : lines)
                {
                    if (!doneHeaders && includeHeadersText)
                    {
                        displayData(line, false);
                        displayHeaderLine();
                    }
                    else
                    {
                        displayData(line, true);
                    }
                    
                    doneHeaders = true;
                }
                lines.clear();
            }
            
            if (dataTypes != null)
            {
                displayHeaderLine();
                headerLine = null;
                maxWidths = null;
                dataTypes = null;
            }
            
            displayRowCount();
            
            // Forced breaks push buffered text to the file.
            if (force)
                flush();
        }
        
        @Override
        public void close()
        {
            // Flushes and closes; writer and buf are nulled even if that fails, so nothing can be
            // written afterwards.
            try
            {
                writer.flush();
                writer.close();
            }
            catch (IOException ioe)
            {
                throw new RuntimeException(ioe);
            }
            finally
            {
                writer = null;
                buf = null;
            }
        }
    }
    
    /**
     * Spreadsheet-friendly version of QueryFileDisplayer.
     */
    public class QuerySpreadsheetDisplayer extends QueryFileDisplayer
    {
        /**
         * Writes comma-separated rows with no rules, padding or width tracking; money grouping is
         * turned off so 1234.5 comes out as a single field, 1234.50 in a locale with '.' decimals.
         */
        public QuerySpreadsheetDisplayer(File file, String charsetName)
                throws IOException
        {
            super(file, charsetName);
            moneyFormat.setGroupingUsed(false);
        }
        
        @Override
        public void displayHeader(String[] names, int[] types,
                                  int[] widths, int[] scales)
        {
            // Names go through CharUtil.appendToCSV, and the last character appended after the
            // final name is dropped before the line is written.
            if (includeHeadersText)
            {
                StringBuilder buf = new StringBuilder();
                for (String name : names)
                {
                    CharUtil.appendToCSV(name, buf);
                }
                buf.deleteCharAt(buf.length() - 1);
                display(buf.toString());
            }
            
            dataTypes = new DataType[types.length];
            decimalFormats = new NumberFormat[names.length];
            for (int i = 0; i < types.length; i++)
            {
                dataTypes[i] = DataType.find(types[i]);
                switch (dataTypes[i])
                {
                case DECIMAL:
                case DEC:
                case NUMERIC:
                    decimalFormats[i] = NumberFormat.getInstance();
                    // Grouping is off for decimals too, while the scale and width limits match the
                    // other displayers.
                    decimalFormats[i].setGroupingUsed(false);
                    decimalFormats[i].setMinimumFractionDigits(scales[i]);
                    decimalFormats[i].setMaximumIntegerDigits(widths[i] - scales[i]);
                    break;
                default:
                }
            }
        }
        
        @Override
        public void display(Object[] cells)
        {
            // Null cells leave an empty field, so cells 1, null, 2 give "1,,2"; the trailing comma
            // is removed.
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < cells.length; i++)
            {
                Object obj = cells[i];
                if (obj != null)
                {
                    String value;
                    switch (dataTypes[i])
                    {
                    case MONEY:
                        value = moneyFormat.format(obj);
                        break;
                    case DECIMAL:
                    case DEC:
                    case NUMERIC:
                        value = decimalFormats[i].format(obj);
                        break;
                    default:
                        if (dataTypes[i].isNumeric())
                            value = numericFormat.format(obj);
                        else
                            value = obj.toString();
                    }
                    
                    CharUtil.quoteForCSV(value, buf);
                }
                buf.append(',');
            }
            buf.deleteCharAt(buf.length() - 1);
            display(buf.toString());
        }
        
        @Override
        public void breakDisplay(boolean force)
        {
            // No rules to close here; only the row count, and a flush on forced breaks.
            displayRowCount();
            if (force)
                flush();
        }
        
        @Override
        public void close()
        {
            // After the file is closed, a UI callback opens it with AppUtil.doOpen, but only if no
            // result error is recorded when that callback runs.
            super.close();
            final File file = resultFile;
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    if (resultException == null)
                    {
                        AppUtil.doOpen(file);
                    }
                }
            });
        }
    }
    
    /**
     * Text must pass both the integer check and typeInfo.validate; a null result or a
     * NumberFormatException from validate marks it invalid.
     */
    public class IntStepRangeValidator extends IntValidator
    {
        private Inputter.TypeInfo typeInfo;

        public IntStepRangeValidator(Inputter.TypeInfo typeInfo)
        {
            this.typeInfo = typeInfo;
        }

        @Override
        public boolean isValid(String text)
        {
            boolean valid = false;

            if (super.isValid(text))
            {
                try
                {
                    Number result = typeInfo.validate(text);
                    if (result != null)
                        valid = true;
                }
                catch (NumberFormatException e) { }
            }

            return valid;
        }
    }

    /**
     * Validation is off at first so fields are not flagged while being filled in; startValidating
     * turns it on when OK is pressed, after which each change rechecks the field until it becomes
     * valid and checking stops again.
     */
    private class ValidatingTextListener extends TextInputContentListener.Adapter
    {
        private boolean validating = false;
        private TextInput textInput;
        private Form.Flag errorFlag = new Form.Flag();

        public ValidatingTextListener(TextInput textInput,
                                      Validator validator)
        {
            this.textInput = textInput;
            // Adding itself last matters: the prompt's sheet listener takes the last content
            // listener of a validated input to be this one.
            textInput.setValidator(validator);
            textInput.getTextInputContentListeners().add(this);
        }

        /**
         * A valid text clears the form flag and stops validating; an invalid one sets the error
         * flag, which getFlaggedFieldCount counts.
         */
        private void checkAndSetFlag()
        {
            if (textInput.isTextValid())
            {
                Form.clearFlag(textInput);
                validating = false;
            }
            else
                Form.setFlag(textInput, errorFlag);
        }

        @Override
        public void textChanged(TextInput textInput)
        {
            if (validating)
                checkAndSetFlag();
        }

        /**
         * Start validating from now on.
         */
        public void startValidating()
        {
            validating = true;
            checkAndSetFlag();
        }
    }

    /**
     * Compares by long value so a stored value of any integer type finds its entry in a Byte,
     * Short, Integer or Long list; a null value or no match gives -1, which get maps back to null.
     */
    public class SpinnerBindMapping implements Spinner.ItemBindMapping
    {
        @Override
        public int indexOf(List<?> spinnerData, Object value)
        {
            if (value != null)
            {
                int index = 0;
                long longValue = ((Number)value).longValue();
                for (Object listObj : spinnerData)
                {
                    Number listNum = (Number)listObj;
                    if (listNum.longValue() == longValue)
                        return index;
                    index++;
                }
            }
            return -1;
        }

        @Override
        public Object get(List<?> spinnerData, int index)
        {
            if (index == -1)
                return null;
            return spinnerData.get(index);
        }
    }

    /**
     * One mapping shared by every spinner that ValueInputter builds.
     */
    private SpinnerBindMapping spinnerBindMapping = new SpinnerBindMapping();

    /**
     * getValues runs on the query thread and blocks on the condition until the prompt sheet,
     * opened on the UI thread, is closed; finalResult records whether it was cancelled.
     */
    public class ValueInputter extends Inputter.Adapter
    {
        ReentrantLock lock = new ReentrantLock();
        boolean finalResult = true;

        @Override
        public Map<Inputter.VarInfo, Object> getValues(Context context)
        {
            // finalValues gets a null entry for each variable a control is made for; values holds
            // the form data keyed by qualified name, seeded with each variable's current value.
            final Map<Inputter.VarInfo, Object> finalValues = new HashMap<>();
            final Map<String, Object> values = new HashMap<>();
            final Form form = new Form();
            Form.Section section = null;
            String sectionPrompt = null;
            String currentPrompt = null;
            // state counts prompt strings seen since the last variable: 0 none, 1 one, 2 several.
            int state = 0;

            for (Object obj : promptsAndVariables)
            {
                if (obj instanceof Inputter.VarInfo)
                {
                    Inputter.VarInfo varInfo = (Inputter.VarInfo)obj;
                    Component comp = null;
                    TextInput text = null;

                    // Integers with a small range get a spinner and larger ranges a validated text
                    // input; strings, floating types and decimals get text inputs, booleans a
                    // check box, and lists a drop-down.
                    switch (varInfo.typeInfo.type)
                    {
                    case STRING:
                        text = new TextInput();
                        break;
                    case BYTE: case SHORT: case INT: case LONG:
                        if (varInfo.typeInfo.isSmallRange())
                        {
                            Spinner spinner = new Spinner();
                            if (varInfo.typeInfo.type == Inputter.Type.BYTE)
                            {
                                List<Byte> list = new ArrayList<>();
                                int step = varInfo.typeInfo.getStep().intValue();
                                // The spinner lists every value from min to max by step: min 1,
                                // max 10, step 3 gives 1, 4, 7, 10.
                                for (int i = varInfo.typeInfo.valMin.intValue();
                                     i <= varInfo.typeInfo.valMax.intValue();
                                     i += step)
                                {
                                    list.add((byte)i);
                                }
                                spinner.setSpinnerData(list);
                            }
                            else if (varInfo.typeInfo.type == Inputter.Type.SHORT)
                            {
                                List<Short> list = new ArrayList<>();
                                int step = varInfo.typeInfo.getStep().intValue();
                                for (int i = varInfo.typeInfo.valMin.intValue();
                                     i <= varInfo.typeInfo.valMax.intValue();
                                     i += step)
                                {
                                    list.add((short)i);
                                }
                                spinner.setSpinnerData(list);
                            }
                            else if (varInfo.typeInfo.type == Inputter.Type.INT)
                            {
                                List<Integer> list = new ArrayList<>();
                                int step = varInfo.typeInfo.getStep().intValue();
                                for (int i = varInfo.typeInfo.valMin.intValue();
                                     i <= varInfo.typeInfo.valMax.intValue();
                                     i += step)
                                {
                                    list.add(i);
                                }
                                spinner.setSpinnerData(list);
                            }
                            else
                            {
                                List<Long> list = new ArrayList<>();
                                long step = varInfo.typeInfo.getStep().longValue();
                                for (long i = varInfo.typeInfo.valMin.longValue();
                                     i <= varInfo.typeInfo.valMax.longValue();
                                     i += step)
                                {
                                    list.add(i);
                                }
                                spinner.setSpinnerData(list);
                            }
                            // The selection is bound both ways to the qualified name through the
                            // shared mapping, and the spinner wraps around at either end.
                            spinner.setSelectedItemBindType(BindType.BOTH);
                            spinner.setSelectedItemKey(varInfo.qualifiedName);
                            spinner.setSelectedItemBindMapping(spinnerBindMapping);
                            finalValues.put(varInfo, null);
                            values.put(varInfo.qualifiedName, varInfo.value);
                            spinner.setCircular(true);
                            spinner.setPreferredWidth(80);
                            spinner.setPreferredHeight(20);
                            comp = spinner;
                        }
                        else
                        {
                            text = new TextInput();
                            new ValidatingTextListener(text, new IntStepRangeValidator(varInfo.typeInfo));
                            finalValues.put(varInfo, null);
                            values.put(varInfo.qualifiedName, varInfo.value);
                        }
                        break;
                    case FLOAT: case DOUBLE:
                        text = new TextInput();
                        new ValidatingTextListener(text, new DoubleValidator());
                        break;
                    case DECIMAL:
                        text = new TextInput();
                        new ValidatingTextListener(text, new BigDecimalValidator());
                        break;
                    case BOOL:
                        Checkbox box = new Checkbox();
                        box.setSelectedBindType(BindType.BOTH);
                        box.setSelectedKey(varInfo.qualifiedName);
                        comp = box;
                        finalValues.put(varInfo, null);
                        values.put(varInfo.qualifiedName, varInfo.value);
                        break;
                    case LIST:
                        Object[] choices = varInfo.typeInfo.choices;
                        // A list variable without choices aborts getValues with an exception
                        // before any prompt is shown.
                        if ((choices == null) || (choices.length == 0))
                        {
                            throw new IllegalArgumentException
                                (Intl.getString("queryDocument.choiceNotEmpty"));
                        }
                        ListButton button = new ListButton();
                        comp = button;
                        button.setListData(new ListAdapter(java.util.Arrays.asList(choices)));
                        button.setSelectedItemBindType(BindType.BOTH);
                        button.setSelectedItemKey(varInfo.qualifiedName);
                        finalValues.put(varInfo, null);
                        values.put(varInfo.qualifiedName, varInfo.value);
                        button.setPreferredWidth(80);
                        button.setPreferredHeight(20);
                        break;
                    }

                    // Text inputs are bound to the qualified name; a positive size sets the
                    // visible width in characters.
                    if (text != null)
                    {
                        comp = text;
                        text.setTextBindType(BindType.BOTH);
                        text.setTextKey(varInfo.qualifiedName);
                        finalValues.put(varInfo, null);
                        values.put(varInfo.qualifiedName, varInfo.value);
                        if (varInfo.size > 0)
                            text.setTextSize(varInfo.size);
                    }

                    if (comp != null)
                    {
                        // With no pending prompt the variable's own prompt is the label, with one
                        // that prompt is; with several, the one before the last heads a new
                        // section and the last is the label, so "A", "B", "C" then a variable
                        // gives heading A and label C.
                        switch (state)
                        {
                        case 0:
                            Form.setLabel(comp, varInfo.getPrompt(context));
                            break;
                        default:
                            /* Two prompts: the first one heads a new section. */
                            section = new Form.Section();
                            form.getSections().add(section);
                            section.setHeading(sectionPrompt);
                            /* fall through */
                        case 1:
                            Form.setLabel(comp, currentPrompt);
                            state = 0;
                            break;
                        }
                        // Controls that come before any heading go into an unheaded section
                        // created on demand.
                        if (section == null)
                        {
                            section = new Form.Section();
                            form.getSections().add(section);
                        }
                        section.add(comp);
                    }
                    continue;
                }

                // Prompt strings only update the pending prompts; they create no control.
                String prompt = obj == null ? null : obj.toString();
                switch (state)
                {
                case 0:
                    currentPrompt = prompt;
                    state++;
                    break;
                case 1:
                    sectionPrompt = currentPrompt;
                    currentPrompt = prompt;
                    state++;
                    break;
                default:
                    currentPrompt = prompt;
                    break;
                }
            }

            // The default option is replaced by OK at index 0 and Cancel at index 1, and the
            // handlers below test for index 0.
            final Prompt prompt = new Prompt();
            prompt.setBody(form);
            Prompt.OptionSequence options = prompt.getOptions();
            options.remove(0, 1);
            options.add(Intl.getString("queryDocument.inputOk"));
            options.add(Intl.getString("queryDocument.inputCancel"));
            prompt.setSelectedOptionIndex(0);
            prompt.setPreferredWidth(480);

            final Condition wait = lock.newCondition();
            prompt.getSheetStateListeners().add(new SheetStateListener.Adapter()
            {
                // Turns on validation for every text input with a validator in the section, using
                // the listener that ValidatingTextListener added last.
                private void traverseFields(Form form, Form.Section section)
                {
                    for (Component comp : section)
                    {
                        if (comp instanceof TextInput)
                        {
                            TextInput textInput = (TextInput)comp;
                            if (textInput.getValidator() != null)
                            {
                                ListenerList<TextInputContentListener> list =
                                    textInput.getTextInputContentListeners();
                                ValidatingTextListener listener =
                                    (ValidatingTextListener)list.get(list.getLength() - 1);
                                listener.startValidating();
                            }
                        }
                    }
                }

                // Only OK triggers validation, and any flagged field keeps the sheet open.
                @Override
                public Vote previewSheetClose(Sheet sheet, boolean result)
                {
                    Prompt prompt = (Prompt)sheet;
                    int index = prompt.getSelectedOptionIndex();

                    if ((index == 0) && result)
                    {
                        Form form = (Form)prompt.getBody();
                        for (Form.Section section : form.getSections())
                        {
                            traverseFields(form, section);
                        }
                        if (form.getFlaggedFieldCount(null) > 0)
                            return Vote.DENY;
                    }

                    return Vote.APPROVE;
                }

                @Override
                public void sheetClosed(Sheet sheet)
                {
                    Prompt prompt = (Prompt)sheet;
                    int index = prompt.getSelectedOptionIndex();
                    if ((index == 0) && prompt.getResult())
                    {
                        // form.store copies the control values back into values, then each is
                        // converted to its variable's type: "42" for an INT gives Integer 42,
                        // empty text gives null, and non-text values such as a spinner's number
                        // pass through.
                        form.store(values);
                        for (Object obj : promptsAndVariables)
                        {
                            if (obj instanceof Inputter.VarInfo)
                            {
                                Inputter.VarInfo varInfo = (Inputter.VarInfo)obj;
                                Object value = values.get(varInfo.qualifiedName);
                                switch (varInfo.typeInfo.type)
                                {
                                case BYTE: case SHORT: case INT: case LONG:
                                    if ((value == null) || value.toString().isEmpty())
                                    {
                                        finalValues.put(varInfo, null);
                                    }
                                    else if (value instanceof String)
                                    {
                                        switch (varInfo.typeInfo.type)
                                        {
                                        case BYTE:
                                            finalValues.put(varInfo, Byte.valueOf((String)value));
                                            break;
                                        case SHORT:
                                            finalValues.put(varInfo, Short.valueOf((String)value));
                                            break;
                                        case INT:
                                            finalValues.put(varInfo, Integer.valueOf((String)value));
                                            break;
                                        case LONG:
                                            finalValues.put(varInfo, Long.valueOf((String)value));
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        finalValues.put(varInfo, value);
                                    }
                                    break;
                                case FLOAT: case DOUBLE: case DECIMAL:
                                    // Floating and decimal text is read by parseLocaleNumber, so
                                    // "1,234.5" in a locale with comma grouping gives 1234.5.
                                    if ((value == null) || value.toString().isEmpty())
                                    {
                                        finalValues.put(varInfo, null);
                                    }
                                    else if (value instanceof String)
                                    {
                                        switch (varInfo.typeInfo.type)
                                        {
                                        case FLOAT:
                                            finalValues.put(varInfo, parseLocaleNumber((String)value).floatValue());
                                            break;
                                        case DOUBLE:
                                            finalValues.put(varInfo, parseLocaleNumber((String)value).doubleValue());
                                            break;
                                        case DECIMAL:
                                            finalValues.put(varInfo, (BigDecimal)parseLocaleNumber((String)value));
                                            break;
                                        }
                                    }
                                    else
                                    {
                                        finalValues.put(varInfo, value);
                                    }
                                    break;
                                default:
                                    finalValues.put(varInfo, value);
                                }
                            }
                        }
                    }
                    else
                    {
                        // Any close other than OK counts as cancel.
                        finalResult = false;
                    }

                    // The signal is sent under the lock that getValues waits on, releasing the
                    // query thread.
                    lock.lock();
                    try
                    {
                        wait.signal();
                    }
                    finally
                    {
                        lock.unlock();
                    }
                }
            });

            // The form is loaded and the prompt opened on the UI thread, since this method runs on
            // the query thread.
            ApplicationContext.queueCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    form.load(values);
                    prompt.open(appObject.mainWindow);
                    prompt.requestFocus();
                }
            });

            // Blocks the query thread until sheetClosed signals.
            lock.lock();
            try
            {
                wait.await();
            }
            catch (InterruptedException e)
            {
            }
            finally
            {
                lock.unlock();
            }

            // A cancelled prompt aborts the script through CancelException.
            if (!finalResult)
                throw CancelException.getInstance();

            return finalValues;
        }
    }

    /**
     * Reads a number in the locale format the number validators accept, grouping separators
     * included.
     */
    private static Number parseLocaleNumber(String text)
    {
        // Parsing starts at position 0 and stops at the first character it cannot use, so "12abc"
        // gives 12; setParseBigDecimal makes the result a BigDecimal, which the DECIMAL conversion
        // relies on.
        DecimalFormat format = (DecimalFormat)NumberFormat.getInstance();
        format.setParseBigDecimal(true);
        // Upper-cased as the validators do, so "1e5" is read whole like "1E5".
        return format.parse(text.toUpperCase(), new ParsePosition(0));
    }

    /**
     * Shows the most useful exception: the cause of an SqlException, the cause of any
     * RuntimeException that has one (such as an I/O error wrapped by the file displayer), or else
     * the exception itself.
     */
    private void displayResultException()
    {
        if (resultException instanceof SqlException)
        {
            MessageDialog.showException(appObject.mainWindow,
                                        resultException.getCause(),
                                        resultIsWarning);
        }
        else if (resultException instanceof RuntimeException &&
                 resultException.getCause() != null)
        {
            MessageDialog.showException(appObject.mainWindow,
                                        resultException.getCause(),
                                        resultIsWarning);
        }
        else
        {
            MessageDialog.showException(appObject.mainWindow,
                                        resultException,
                                        resultIsWarning);
        }
        exceptionWasDisplayed = true;
    }

    /**
     * Walks a result tab and writes it as text, returning the number of characters; a null writer
     * only counts, which copyResults uses to size its buffer. List lines go out one per line,
     * table rows as tab-separated values, with a table's header row taken from its scroll pane
     * before the rows.
     */
    private long appendResults(Component comp, Writer writer)
        throws IOException
    {
        long size = 0L;
        if (comp instanceof ListView)
        {
            ListView listView = (ListView)comp;
            List<?> data = listView.getListData();
            for (Object obj : data)
            {
                String result = obj.toString();
                if (writer != null)
                    writer.append(result).append(lineEnd);
                // Each list line counts its length plus the line end: "ab" and "c" with a
                // one-character line end count 3 + 2 = 5.
                size += result.length() + lineEndLength;
            }
        }
        else if (comp instanceof TableView)
        {
            TableView tableView = (TableView)comp;
            @SuppressWarnings("unchecked")
            List<HashMap<String, Object>> data =
                (List<HashMap<String, Object>>)tableView.getTableData();
            TableView.ColumnSequence columns = tableView.getColumns();
            for (HashMap<String, Object> map : data)
            {
                boolean first = true;
                for (TableView.Column col : columns)
                {
                    if (!first)
                    {
                        if (writer != null)
                            writer.append('\t');
                        size++;
                    }
                    else
                    {
                        first = false;
                    }
                    // Values are looked up by column name, the unique key used when rows were
                    // stored; null cells stay empty between the tabs.
                    String name = col.getName();
                    Object value = map.get(name);
                    if (value != null)
                    {
                        String result = value.toString();
                        if (writer != null)
                            writer.append(result);
                        size += result.length();
                    }
                }
                if (writer != null)
                    writer.append(lineEnd);
                size += lineEndLength;
            }
        }
        else if (comp instanceof ScrollPane)
        {
            ScrollPane scrollPane = (ScrollPane)comp;
            Component header = scrollPane.getColumnHeader();
            if (header != null && header instanceof TableViewHeader)
            {
                TableView tableView = ((TableViewHeader)header).getTableView();
                TableView.ColumnSequence columns = tableView.getColumns();
                boolean first = true;
                for (TableView.Column col : columns)
                {
                    if (!first)
                    {
                        if (writer != null)
                            writer.append('\t');
                        size++;
                    }
                    else
                    {
                        first = false;
                    }
                    // The header text is the column's header data, the original column name rather
                    // than its unique key.
                    Object headerData = col.getHeaderData();
                    if (headerData != null)
                    {
                        String result = headerData.toString();
                        if (writer != null)
                            writer.append(result);
                        size += result.length();
                    }
                }
                if (writer != null)
                    writer.append(lineEnd);
                size += lineEndLength;
            }

            size += appendResults(scrollPane.getView(), writer);
        }
        else if (comp instanceof Container)
        {
            // Other containers, such as a tab's box pane or a Border, are walked child by child in
            // order.
            for (Component c : (Container)comp)
            {
                size += appendResults(c, writer);
            }
        }
        return size;
    }

    private long appendTabResults(int tabIndex, Writer writer)
        throws IOException
    {
        TabPane.TabSequence tabs = resultsPane.getTabs();
        Component comp = tabs.get(tabIndex);
        return appendResults(comp, writer);
    }

    /**
     * Either every tab in order or only the selected one.
     */
    private long appendAllResults(boolean all, Writer writer)
        throws IOException
    {
        long size = 0L;
        if (all)
        {
            TabPane.TabSequence tabs = resultsPane.getTabs();
            for (int i = 0; i < tabs.getLength(); i++)
            {
                size += appendTabResults(i, writer);
            }
        }
        else
        {
            size += appendTabResults(resultsPane.getSelectedIndex(), writer);
        }
        return size;
    }

    public void copyResults(boolean all)
    {
        try
        {
            // The first pass counts and the second writes into a buffer of exactly that size;
            // output over Integer.MAX_VALUE characters is refused, and any failure is shown in a
            // dialog.
            long size = appendAllResults(all, null);
            if (size > Integer.MAX_VALUE)
                throw new RuntimeException(Intl.getString("queryDocument.resultOverflow"));

            StringWriter writer = new StringWriter((int)size);
            appendAllResults(all, writer);

            LocalManifest content = new LocalManifest();
            content.putText(writer.toString());
            Clipboard.setContent(content);
        }
        catch (Exception ex)
        {
            MessageDialog.showException(appObject.mainWindow, ex, false);
        }
    }

    /**
     * Unlike the file displayer, this writer is built from a charset name, so characters the
     * charset cannot encode are replaced rather than failing; an unknown name surfaces as an
     * IOException shown in a dialog.
     */
    public void saveResults(final boolean all)
    {
        String charsetName = (currentInstance == null) ? null :
                currentInstance.getInstanceObject().getJavaCharsetName();
        FileBrowserWithCharset fb = FileBrowserWithCharset.saveAsDialog(getResultLocation(),
                                                                        charsetName);
        fb.open(appObject.mainWindow, new SheetCloseListener()
        {
            @Override
            public void sheetClosed(Sheet sheet)
            {
                FileBrowserWithCharset fb = (FileBrowserWithCharset)sheet;
                if (fb.getResult())
                {
                    setResultLocation(fb.getRootDirectory());
                    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fb.getSelectedFile()), fb.getCharsetName())))
                    {
                        appendAllResults(all, writer);
                    }
                    catch (IOException ioe)
                    {
                        MessageDialog.showException(appObject.mainWindow, ioe, false);
                    }
                }
            }
        });
    }
    
    /**
     * Executed when a button is pressed.
     */
    @Override
    public void buttonPressed(Button button)
    {
        // One listener serves the status link, the cancel button and the find panel buttons,
        // matched by identity.
        if (button == errorLink)
            displayResultException();
        else if (button == cancelButton)
            cancelQuery();
        else if (button == findPreviousButton)
            findReplacePrevious();
        else if (button == findNextButton)
            findReplaceNext();
        else if (button == findAllButton)
            findReplaceAll();
        else if (button == findCancelButton)
            toggleFindPanel(false);
    }

    /**
     * Executed when a button changes state.
     */
    @Override
    public void stateChanged(Button button, Button.State previousState)
    {
        // The replace check enables the replace input, Replace All and the label; focus goes to
        // the replace field unless showReplacePanel is driving the change.
        if (button == enableReplaceCheck)
        {
            boolean enabled = button.isSelected();
            replaceTextInput.setEnabled(enabled);
            findAllButton.setEnabled(enabled);
            replaceLabel.setEnabled(enabled);
            if (enabled && !showingPanel)
                replaceTextInput.requestFocus(); /* Set explicit focus */
            else
                findTextInput.requestFocus();    /* Set explicit focus */
        }
        else if (button == findRegExpCheck)
        {
            findingRegExp = button.isSelected();
            // Find Previous works only for a plain case-sensitive search, since its backward
            // search uses String.lastIndexOf, so either option disables it.
            findPreviousButton.setEnabled(!findingRegExp && !findingCaseInsensitive);
        }
        else if (button == findCaseInsensitiveCheck)
        {
            findingCaseInsensitive = button.isSelected();
            findPreviousButton.setEnabled(!findingRegExp && !findingCaseInsensitive);
        }
    }

    /**
     * Executed when a text selection changes.
     */
    @Override
    public void selectionChanged(TextPane textPane,
                                 int previousSelectionStart,
                                 int previousSelectionLength)
    {
        // Ignores selections made by error highlighting. Any other selection change clears the
        // stored error and shows editing, and the run and parse tooltips say whether the selection
        // or the whole text will be used.
        if (selectingTextInError)
            return;
        appObject.enableQueryActions();
        /* A selection (of any kind) removes the error status. */
        makeResultLink(DocState.EDIT, true);
        if (textPane.getSelectionLength() == 0)
        {
            executeButton.setTooltipText(Intl.getString("tipExecute"));
            parseButton.setTooltipText(Intl.getString("tipParse"));
        }
        else
        {
            executeButton.setTooltipText(Intl.getString("tipExecuteSelected"));
            parseButton.setTooltipText(Intl.getString("tipParseSelected"));
        }
    }

    /**
     * ContentListener - Marks the document modified and enables the save
     * actions when the text changes.
     */
    private class ContentListener extends TextPaneCharacterListener.Adapter
    {
        /**
         * Ignored during font updates, which reload the same text; any real edit refreshes
         * actions, shows editing and marks the document modified.
         */
        private void notifyChanges()
        {
            if (!updatingFonts)
            {
                appObject.enableQueryActions();
                makeResultLink(DocState.EDIT);
                setModified(true);
                enableSaveActions();
            }
        }

        @Override
        public void charactersInserted(TextPane textPane, int index,
                                       int count)
        {
            notifyChanges();
        }

        @Override
        public void charactersRemoved(TextPane textPane, int index,
                                      int count)
        {
            notifyChanges();
        }
    }

    /**
     * Replaces MenuHandler.Adapter. Store the context menu so we can determine
     * when it has been activated. Add menu Sections as required.
     */
    private class ContextMenuHandler extends MenuHandler.Adapter
    {
        /**
         * Installs itself in place of the component's previous handler and chains to it, so the
         * existing entries stay and the run section is added after them.
         */
        private MenuHandler previousHandler = null;
        private Menu menu = null;

        /**
         * Create a ContextMenuHandler, set it for this component and store the
         * handler that was in place.
         */
        public ContextMenuHandler(Component component)
        {
            previousHandler = component.getMenuHandler();
            component.setMenuHandler(this);

            component.getComponentStateListeners().add
                (new ComponentStateListener.Adapter()
            {
                @Override
                public void focusedChanged(Component component,
                                           Component obverseComponent)
                {
                    // When the other side of a focus change is the context menu, the editor
                    // requests focus again if it has lost it.
                    if ((obverseComponent == null) ||
                        !obverseComponent.equals(menu))
                        return;

                    if ((component != null) && !component.isFocused())
                        component.requestFocus();
                }
            });
        }

        /**
         * The context menu implementation handles assignment of the menu
         * sections required.
         */
        @Override
        public boolean configureContextMenu(Component comp, Menu menu, int x,
                                            int y)
        {
            this.menu = menu;

            if (previousHandler != null)
                previousHandler.configureContextMenu(comp, menu, x, y);

            Menu.SectionSequence seq = menu.getSections();
            // The section depends on the selection at the moment the menu opens.
            seq.add((editArea.getSelectionLength() == 0) ?
                    executeSection : executeSelectedSection);

            return false;
        }
    }

    private class TabListener extends TabPaneListener.Adapter
    {
        @Override
        public void tabInserted(TabPane tabPane, int index)
        {
            enableCopySaveActions();
        }

        @Override
        public void tabsRemoved(TabPane tabPane, int index,
                                Sequence<Component> tabs)
        {
            // Selects the tab before the removed range, or the one now at its index: removing
            // index 2 of 4 selects 1, removing index 0 with 3 left selects 0, and removing every
            // tab selects nothing.
            int selection = -1;
            int length = tabPane.getTabs().getLength();

            if (index > 0)
                selection = index - 1;
            else if (index < length)
                selection = index;

            if ((selection >= 0) && (selection < length))
                tabPane.setSelectedIndex(selection);

            enableCopySaveActions();
        }
    }

    @Override
    public boolean save() throws IOException
    {
        // Without an opened file nothing is written and false is returned.
        if (openedFile != null)
            return saveAs(openedFile, openedCharsetName);
        else
            return false;
    }
    
    @Override
    public boolean saveAs(File newFile, String charsetName)
            throws IOException
    {
        // The encoder reports unmappable and malformed text, so text the charset cannot hold makes
        // the write throw and the document keeps its old name, file and modified state; only after
        // a full write are they updated and the script's base directory moved to the new file.
        FileOutputStream fos = new FileOutputStream(newFile);
        Charset cs = Charset.forName(charsetName);
        CharsetEncoder encoder = cs.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        encoder.onMalformedInput(CodingErrorAction.REPORT);
        OutputStreamWriter osw = new OutputStreamWriter(fos, encoder);
        BufferedWriter writer = new BufferedWriter(osw);
        try
        {
            writer.write(editArea.getText());
            writer.flush();
            writer.close();
        }
        finally
        {
            fos.close();
        }
        setName(newFile.getName());
        openedFile = newFile;
        openedCharsetName = charsetName;
        if (script != null)
            script.setBaseDirectory(openedFile);
        setModified(false);
        enableSaveActions();
        return true;
    }
    
    /**
     * @return The HLP {@link HelpTopic} for this class/document.
     */
    @Override
    public HelpTopic getHelpTopic()
    {
        return HelpTopic.CREATE_A_NEW_QUERY;
    }
    
    /**
     * Applies outputFont through the result tree. TabPane, ScrollPane and Border are containers
     * too, so they are tested before the generic container branch; the font is set only on tables,
     * table headers and lists.
     */
    private void setOutputFont(Component component)
    {
        if (component instanceof TabPane)
        {
            TabPane tabPane = (TabPane)component;
            for (Component tab : tabPane.getTabs())
            {
                setOutputFont(tab);
            }
        }
        else if (component instanceof ScrollPane)
        {
            ScrollPane scrollPane = (ScrollPane)component;
            setOutputFont(scrollPane.getView());
            if (scrollPane.getColumnHeader() != null)
                setOutputFont(scrollPane.getColumnHeader());
        }
        else if (component instanceof Border)
        {
            setOutputFont(((Border)component).getContent());
        }
        else if (component instanceof Container)
        {
            for (Component child : (Container)component)
            {
                setOutputFont(child);
            }
        }
        else if (component instanceof TableView ||
                 component instanceof TableViewHeader ||
                 component instanceof ListView)
        {
            component.getStyles().put("font", outputFont);
        }
    }
    
    /**
     * Called when the preferences change anywhere.
     */
    @Override
    public void prefsChanged(Prefs preferences)
    {
        /* Copy the changes into our local preferences. */
        Prefs newPreferences = this.preferences;
        
        // Copying is skipped when called with the document's own copy, as the constructor does.
        if (preferences != this.preferences)
            this.preferences.update(preferences);
        
        /* Force the result location to be reread from the preferences. */
        queryResultLocation = null;
        
        // The editor text and selection are saved, the text cleared, the font changed and the text
        // restored; updatingFonts keeps these edits from marking the document modified or
        // resetting the status.
        updatingFonts = true;
        String queryEditorFontName = newPreferences.getQueryEditorFontFamilyName();
        String queryResultsFontName = newPreferences.getQueryResultsFontFamilyName();
        
        // Style 0 is plain; both fonts are 12 point, and only the families come from the
        // preferences.
        outputFont = new Font(queryResultsFontName, 0, 12);
        
        String text = editArea.getText();
        Span selection = editArea.getSelection();
        
        editArea.setText("");
        
        Font editFont = new Font(queryEditorFontName, 0, 12);
        
        editArea.getStyles().put("font", editFont);
        // The editor's row header gets the same font as the text.
        editScrollPane.getRowHeader().getStyles().put("font", editFont);
        if (text != null)
            editArea.setText(text);
        if (selection != null)
            editArea.setSelection(selection);

        // Existing result tabs switch to the new output font.
        setOutputFont(resultsPane);
        updatingFonts = false;
        
        // A script created earlier is given the document's preferences copy.
        if (script != null)
            script.setPreferences(newPreferences);
        
        includeHeadersGrid = newPreferences.getIncludeColumnHeadersGrid();
        includeHeadersText = newPreferences.getIncludeColumnHeadersText();
        floatFractionDigitsGrid = newPreferences.getFractionDigitsGrid();
        floatFractionDigitsText = newPreferences.getFractionDigitsText();
        
        // A preference change resets the destination buttons to the preferred default.
        setQueryResultChoice(newPreferences.getDefaultResultDestination());

        resultsFormat = newPreferences.getRsOutputFormat();
        // delimiter follows the output format; column aligned uses '\0' for no delimiter.
        switch (resultsFormat)
        {
        case COLUMN_ALIGNED:
            delimiter = '\0';
            break;
        case COMMA_DELIMITED:
            delimiter = ',';
            break;
        case TAB_DELIMITED:
            delimiter = '\t';
            break;
        case SPACE_DELIMITED:
            delimiter = ' ';
            break;
        case CUSTOM_DELIMITER:
            String delim = newPreferences.getCustomDelimiter();
            // A two-character custom value starting with a backslash is read as an escape, such as
            // "\t" for a tab; a value of any other length uses its first character, so "|" gives
            // '|'.
            if (delim.length() == 2)
            {
                if (delim.charAt(0) == '\\')
                {
                    switch (Character.toLowerCase(delim.charAt(1)))
                    {
                    case '"':
                        delimiter = '"';
                        break;
                    case '\'':
                        delimiter = '\'';
                        break;
                    case '\\':
                        delimiter = '\\';
                        break;
                    case 'b':
                        delimiter = '\n';
                        break;
                    case 'f':
                        delimiter = '\n';
                        break;
                    case 'n':
                        delimiter = '\n';
                        break;
                    case 'r':
                        delimiter = '\n';
                        break;
                    case 't':
                        delimiter = '\t';
                        break;
                    }
                }
            }
            else
                delimiter = delim.charAt(0);
        }
    }
    
    public void showFindPanel()
    {
        // Opens the panel for finding only, with replace switched off.
        toggleFindPanel(true);
        enableReplaceCheck.setSelected(false);
    }
    
    /**
     * Flips between shown and hidden.
     */
    public void toggleFindPanel()
    {
        toggleFindPanel(!showingFindPanel);
    }
    
    public void showReplacePanel()
    {
        toggleFindPanel(true);
        // showingPanel makes stateChanged focus the find input while replace is switched on.
        showingPanel = true;
        enableReplaceCheck.setSelected(true);
        showingPanel = false;
    }
    
    private void setFindReplaceStatus(String statusText)
    {
        if (CharUtil.isNullOrEmpty(statusText))
        {
            findReplaceStatusBorder.setVisible(false);
            findReplaceStatus.setText("");
        }
        else
        {
            findReplaceStatusBorder.setVisible(true);
            findReplaceStatus.setText(statusText);
        }
    }
    
    public void toggleFindPanel(boolean show)
    {
        // Does nothing if the row was not bound. Height -1 restores the row's natural height and 0
        // hides it, and the focus policy is removed while hidden.
        if (findReplaceRow != null)
        {
            if (show)
            {
                findButton.setTooltipText(Intl.getString("queryDocument.tipHideFindPanel"));
                findReplaceRow.setHeight(-1);
                findReplacePane.setFocusTraversalPolicy(defaultFocusPolicy);

                /* A current, non-empty selection gets replicated into the
                 * 'find what' text input field, and its start becomes the
                 * new starting point for Find Next.
                 */
                int selectedLength = editArea.getSelectionLength();
                // A selection shorter than the input's maximum length is copied into the find
                // field, and lastFindPos is set to its start so Find Next moves on to the
                // following match rather than finding this one again.
                if (selectedLength != 0 &&
                    selectedLength < findTextInput.getMaximumLength())
                {
                    findTextInput.setText(editArea.getSelectedText());
                    findTextInput.selectAll();
                    lastFindPos = editArea.getSelectionStart();
                }
                findRegExpCheck.setSelected(findingRegExp);
                findCaseInsensitiveCheck.setSelected(findingCaseInsensitive);
                findTextInput.requestFocus(); /* Set explicit focus */
                setFindReplaceStatus("");
                showingFindPanel = true;
            }
            else
            {
                findButton.setTooltipText(Intl.getString("queryDocument.tipShowFindPanel"));
                findReplaceRow.setHeight(0);
                findReplacePane.setFocusTraversalPolicy(null);
                requestEditFocus();
                showingFindPanel = false;
            }
        }
    }
    
    /**
     * Selects the range and scrolls its first character into view.
     */
    private void setEditSelection(int startPos, int length)
    {
        editArea.setSelection(startPos, length);
        Bounds bounds = editArea.getCharacterBounds(startPos);
        editArea.scrollAreaToVisible(bounds);
    }
    
    /* Find-Previous method. */
    private void findReplacePrevious()
    {
        // Literal, case-sensitive search only. When replacing, the selection is replaced only if
        // it is exactly the last match; otherwise the previous occurrence at or before the
        // selection start is replaced and selected, and the method returns.
        boolean replacing = enableReplaceCheck.isSelected();
        String findText = findTextInput.getText();
        String replaceText = replaceTextInput.getText();
        boolean isSame = findText.equals(replaceText);
        int startPos = editArea.getSelectionStart();
        int length = editArea.getSelectionLength();
        
        /* Clicking into the scroll{text}area, first clears the selection, so
         * emulate that here...
         */
        editArea.clearSelection();
        setFindReplaceStatus("");
        
        String currentText = editArea.getText();
        if (replacing)
        {
            // The selection counts as the last match only when it starts at lastFindPos, has the
            // find text's length and the text there is the find text.
            if (lastFindPos != startPos ||
                    length != findText.length() ||
                    currentText.indexOf(findText, startPos) != startPos)
            {
                int ix = currentText.lastIndexOf(findText, startPos);
                if (ix < 0)
                {
                    setFindReplaceStatus(Intl.getString("queryDocument.statusWrapEnd"));
                    ix = currentText.lastIndexOf(findText);
                }
                if (ix < 0)
                {
                    setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                           findText));
                    setEditSelection(startPos, length);
                }
                else
                {
                    // Identical find and replace texts are reported rather than replaced.
                    if (isSame)
                    {
                        setFindReplaceStatus(Intl.getString("queryDocument.statusNoReplace"));
                    }
                    else
                    {
                        editArea.setSelection(ix, findText.length());
                        editArea.insert(replaceText);
                    }
                    setEditSelection(ix, replaceText.length());
                    lastFindPos = ix;
                }
                return;
            }
            else
            {
                if (isSame)
                    setFindReplaceStatus(Intl.getString("queryDocument.statusNoReplace"));
                else
                {
                    editArea.setSelection(startPos, length);
                    editArea.insert(replaceText);
                    currentText = editArea.getText();
                }
                // After a replacement, the not-found fallback reselects the replacement text.
                length = replaceText.length();
            }
        }
        
        // Searching from startPos - 1 when the selection is the last match skips it: in "a x a x
        // a" with the match at 8, the search finds 4. Not found wraps to the last occurrence in
        // the text.
        int ix = currentText.lastIndexOf(findText,
                (lastFindPos == startPos) ? startPos - 1 : startPos);
        if (ix < 0)
        {
            setFindReplaceStatus(Intl.getString("queryDocument.statusWrapEnd"));
            ix = currentText.lastIndexOf(findText);
        }
        if (ix < 0)
        {
            setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                   findText));
            setEditSelection(startPos, length);
        }
        else
        {
            setEditSelection(ix, findText.length());
            lastFindPos = ix;
        }
    }
    
    /* Find-Next method. */
    private void findReplaceNext()
    {
        // Regex or case-insensitive searches match against the text from startOffset onward, so
        // match positions are relative and get startOffset added; plain searches use
        // String.indexOf on the whole text.
        boolean replacing = enableReplaceCheck.isSelected();
        String findText = findTextInput.getText();
        String replaceText = replaceTextInput.getText();
        int startPos = editArea.getSelectionStart();
        int length = editArea.getSelectionLength();
        
        /* Clicking into the scroll{text}area, first clears the selection, so
         * emulate that here...
         */
        editArea.clearSelection();
        setFindReplaceStatus("");
        
        if (findingRegExp || findingCaseInsensitive)
        {
            // Replacing searches from the selection start so the selected match itself can be
            // replaced; otherwise a selection that is the last match moves on by one character.
            int startOffset = replacing ? startPos :
                              (lastFindPos == startPos) ? startPos + 1 :
                              startPos;
            String currentText = editArea.getText(startOffset,
                                          editArea.getCharacterCount());
            int flags = 0;
            
            // Without the regex option the find text is matched literally through Pattern.LITERAL.
            if (!findingRegExp)
                 flags |= Pattern.LITERAL;
            if (findingCaseInsensitive)
                flags |= Pattern.CASE_INSENSITIVE;
            
            Pattern pattern;
            try
            {
                pattern = Pattern.compile(findText, flags);
            }
            catch (PatternSyntaxException pse)
            {
                // An invalid pattern reports the regex error and restores the selection.
                setFindReplaceStatus(pse.getDescription());
                setEditSelection(startPos, length);
                return;
            }
            Matcher m = pattern.matcher(currentText);
            
            if (replacing)
            {
                // The selection is taken as the last match only if it starts at lastFindPos and a
                // match of the same length starts exactly there; if not, the next match is
                // replaced instead and the method returns.
                if ((lastFindPos != startPos) ||
                    !m.lookingAt() || (length != m.end() - m.start()))
                {
                    boolean found = m.find();
                    // Not found from the selection on wraps to the start of the whole text, and
                    // startOffset becomes 0 so positions stay right.
                    if (!found)
                    {
                        setFindReplaceStatus(Intl.getString("queryDocument.statusWrapBegin"));
                        currentText = editArea.getText();
                        m.reset(currentText);
                        found = m.find();
                        startOffset = 0;
                    }
                    
                    if (!found)
                    {
                        setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                               findText));
                        setEditSelection(startPos, length);
                    }
                    else
                    {
                        int findLength = m.end() - m.start();
                        // With a scan starting at 10 and a match at 3 in the substring, the
                        // replacement lands at offset 13.
                        int index = startOffset + m.start();
                        
                        editArea.setSelection(index, findLength);
                        editArea.insert(replaceText);
                        setEditSelection(index, replaceText.length());
                        lastFindPos = index;
                    }
                    return;
                }
                else /* lastFindPos == startPos */
                {
                    // The selected match is replaced in place, and the search continues one
                    // character past its start in the updated text.
                    int findLength = m.end() - m.start();
                    editArea.setSelection(startPos, findLength);
                    editArea.insert(replaceText);
                    startOffset++;
                    currentText = editArea.getText(startOffset,
                                           editArea.getCharacterCount());
                    m.reset(currentText);
                    length = replaceText.length();
                }
            }
            
            boolean found = m.find();
            if (!found)
            {
                setFindReplaceStatus(Intl.getString("queryDocument.statusWrapBegin"));
                currentText = editArea.getText();
                m.reset(currentText);
                found = m.find();
                startOffset = 0;
            }
            if (!found)
            {
                setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                       findText));
                setEditSelection(startPos, length);
            }
            else
            {
                // The match is selected and remembered as lastFindPos.
                lastFindPos = startOffset + m.start();
                setEditSelection(lastFindPos, m.end() - m.start());
            }
        }
        else
        {
            String currentText = editArea.getText();
            boolean isSame = findText.equals(replaceText);
            if (replacing)
            {
                // Same test as Find Previous for whether the selection is the last match.
                if (lastFindPos != startPos ||
                    length != findText.length() ||
                    currentText.indexOf(findText, startPos) != startPos)
                {
                    int ix = currentText.indexOf(findText, startPos);
                    if (ix < 0)
                    {
                        setFindReplaceStatus(Intl.getString("queryDocument.statusWrapBegin"));
                        ix = currentText.indexOf(findText);
                    }
                    if (ix < 0)
                    {
                        setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                               findText));
                        setEditSelection(startPos, length);
                    }
                    else
                    {
                        if (isSame)
                        {
                            setFindReplaceStatus(Intl.getString("queryDocument.statusNoReplace"));
                        }
                        else
                        {
                            editArea.setSelection(ix, findText.length());
                            editArea.insert(replaceText);
                        }
                        setEditSelection(ix, replaceText.length());
                        lastFindPos = ix;
                    }
                    return;
                }
                else
                {
                    if (isSame)
                        setFindReplaceStatus(Intl.getString("queryDocument.statusNoReplace"));
                    else
                    {
                        editArea.setSelection(startPos, length);
                        editArea.insert(replaceText);
                        currentText = editArea.getText();
                    }
                    length = replaceText.length();
                }
            }
            
            // Starting at startPos + 1 when the selection is the last match skips it; not found
            // wraps to the first occurrence.
            int ix = currentText.indexOf(findText,
                    (lastFindPos == startPos) ? startPos + 1 : startPos);
            if (ix < 0)
            {
                setFindReplaceStatus(Intl.getString("queryDocument.statusWrapBegin"));
                ix = currentText.indexOf(findText);
            }
            if (ix < 0)
            {
                setFindReplaceStatus(Intl.formatString("queryDocument.statusNotFound",
                                                       findText));
                setEditSelection(startPos, length);
            }
            else
            {
                setEditSelection(ix, findText.length());
                lastFindPos = ix;
            }
        }
    }
    
    /* Replace-All method. */
    private void findReplaceAll()
    {
        // Works only with replace switched on. The whole text is rebuilt in one pass, literal or
        // regex and optionally case-insensitive, and set back into the editor.
        boolean replacing = enableReplaceCheck.isSelected();
        
        setFindReplaceStatus("");
        
        if (replacing)
        {
            String findText = findTextInput.getText();
            String replaceText = replaceTextInput.getText();
            // Equal texts would change nothing, so no replacement pass is made.
            if (findText.equals(replaceText))
            {
                setFindReplaceStatus(Intl.getString("queryDocument.statusNoneReplaced"));
                return;
            }
            
            String currentText = editArea.getText();
            int count = 0;
            int flags = 0;
            
            if (!findingRegExp)
                flags |= Pattern.LITERAL;
            if (findingCaseInsensitive)
                flags |= Pattern.CASE_INSENSITIVE;
            
            Pattern pattern;
            try
            {
                pattern = Pattern.compile(findText, flags);
            }
            catch (PatternSyntaxException pse)
            {
                setFindReplaceStatus(pse.getDescription());
                return;
            }
            Matcher m = pattern.matcher(currentText);
            // quoteReplacement makes $ and \ in the replacement literal, so group references are
            // not expanded even in regex mode.
            String replace = Matcher.quoteReplacement(replaceText);
            
            StringBuffer buf = new StringBuffer(currentText.length());
            // Each match is counted as it is replaced: "a a" with "a" replaced by "b" gives "b b"
            // and a count of 2.
            while (m.find())
            {
                count++;
                m.appendReplacement(buf, replace);
            }
            m.appendTail(buf);
            editArea.clearSelection();
            editArea.setText(buf.toString());
            // The caret goes to the start of the document after the rewrite.
            setEditSelection(0, 0);
            
            String status = (count == 0) ?
                            Intl.formatString("queryDocument.statusNotFound",
                                              findText) :
                            Intl.formatString("queryDocument.statusReplaceCount",
                                              count, findText);
            setFindReplaceStatus(status);
        }
    }
    
    /**
     * Rebuilds the colourised document from the current text and puts the selection back.
     */
    public void refreshColoring()
    {
        String text = editArea.getText();
        int start = editArea.getSelectionStart();
        int len = editArea.getSelectionLength();
        
        editArea.setDocument(SyntaxColorizer.buildDocument(text, null, null));
        editArea.setSelection(start, len);
    }
    
    /**
     * Attached to the find and replace inputs; returning true consumes the key.
     */
    private class KeyListener extends ComponentKeyListener.Adapter
    {
        @Override
        public boolean keyPressed(Component component, int keyCode,
                                  Keyboard.KeyLocation keyLocation)
        {
            if (keyCode == Keyboard.KeyCode.ENTER)
            {
                // Shift+Enter searches backward only where Find Previous is available, while Enter
                // alone searches forward.
                if (Keyboard.isPressed(Keyboard.Modifier.SHIFT))
                {
                    /* Find-Previous is not available for a regular expression
                     * or a case-insensitive match, so suppress requesting it.
                     */
                    if (!findingRegExp && !findingCaseInsensitive)
                        findPreviousButton.press();
                }
                else
                    findNextButton.press();
                return true;
            }
            else if (keyCode == Keyboard.KeyCode.ESCAPE)
            {
                toggleFindPanel(false);
                return true;
            }
            else if (keyCode == Keyboard.KeyCode.F)
            {
                // Cmd on macOS or Ctrl elsewhere, together with F, returns focus to the editor and
                // clears the find status, leaving the panel open.
                boolean cmdPressed = Keyboard.isPressed(Environment.isOSX() ?
                                                Keyboard.Modifier.META :
                                                Keyboard.Modifier.CTRL);
                if (cmdPressed)
                {
                    setFindReplaceStatus("");
                    requestEditFocus();
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Field initialisers run before the constructor body, so this listener exists when the
     * constructor attaches it.
     */
    private KeyListener keyListener = new KeyListener();
}

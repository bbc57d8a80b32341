/*
 * Holds the application's preferences in plain fields and keeps them in step with a chain of
 * storage providers found through ServiceLoader. The String constructor loads every provider,
 * calls its init, then reads each setting group. A read takes the first non-null answer from the
 * providers, or else the given default. Each setter updates its field, writes the value to every
 * provider, then notifies listeners. Notices can be held back and sent once, and save() flushes
 * providers and detaches them. Prefs built from another Prefs copy field values and have no
 * providers.
 */
package com.mimerio.director;

import com.mimerio.util.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ServiceLoader;

/**
 * Each setting has five parts: a field, a key constant, an init that reads it from the providers,
 * an init that copies it from another Prefs, and a getter/setter pair. A new setting needs all of
 * them, and its init calls must be added to the constructors that run the others.
 */
public class Prefs
{
    /**
     * Base for providers that store only some value types. Its getters return null, which Prefs
     * treats as "not stored here", so the lookup moves on to the next provider or falls back to
     * the default. Its setters do nothing. init is left for the subclass.
     */
    public static abstract class ProviderAdapter implements Provider
    {
        /**
         * With Integer.MAX_VALUE, the split test in setLongString is not reached for ordinary
         * values, so a long string stays in one chunk under the base key.
         */
        public int getMaxValueLength()
        {
            return Integer.MAX_VALUE;
        };

        /**
         * Returning null rather than defValue lets a later provider in the chain supply the value.
         */
        public Boolean getBoolean(String key, boolean defValue)
        {
            return null;
        }

        public void setBoolean(String key, boolean value)
        {
        }

        public Integer getInt(String key, int defValue)
        {
            return null;
        }

        public void setInt(String key, int value)
        {
        }

        public Long getLong(String key, long defValue)
        {
            return null;
        };

        public void setLong(String key, long value)
        {
        }

        public String get(String key, String defValue)
        {
            return null;
        }

        public void set(String key, String value)
        {
        }

        public void remove(String key)
        {
        }

        public void flush()
        {
        }

        public void clear()
        {
        }

        /**
         * False means notifyListeners does not flush this provider after each change. save()
         * flushes it instead.
         */
        public boolean flushImmediately()
        {
            return false;
        }
    }

    /**
     * Kept in ServiceLoader order, which decides which provider wins on reads. It is null for
     * instances copied from another Prefs and after save(). Then every provider loop is skipped,
     * reads give their defaults, and setters only change fields and notify.
     */
    private List<Provider> providers;
    /**
     * Called in the order they were added. ArrayList does not reject duplicates, so a listener
     * added twice is called twice per change.
     */
    private List<ChangeListener> changeListeners = new ArrayList<Prefs.ChangeListener>();
    /**
     * While true, notifyListeners only sets pendingNotifications and calls no listener.
     */
    private boolean deferredNotifications;
    /**
     * Records that at least one change happened during deferral, so deferNotifications(false)
     * sends one notice.
     */
    private boolean pendingNotifications;

    // ENVIRONMENT/General
    private boolean promptBeforeDisconnecting = true;
    private boolean showAdvancedConnectOptions = false;
    private boolean showExternalTools = false;
    private int selectFirstNRowsValue = 1000;
    /**
     * 64 * 1024 * 1024 = 67,108,864. It is computed in int, which is in range, and then widened to
     * long.
     */
    private long maxLogFileSizeReturned = 64 * 1024 * 1024;
    private boolean logFileHeadOrTail = true;

    /**
     * These key strings are the names the providers store values under. Renaming one leaves the
     * old stored value unread, and the default is used instead.
     */
    public static final String PROMPT_BEFORE_DISCONNECTING = "Environment/PromptBeforeDisconnecting";
    public static final String SHOW_ADVANCED_CONNECT_OPTIONS = "Environment/ShowAdvancedConnectOptions";
    public static final String SHOW_EXTERNAL_TOOLS = "Environment/ShowExternalTools";
    public static final String SELECT_FIRST_N_ROWS_VALUE = "Configuration/SelectFirstNRowsValue";
    public static final String MAX_LOG_FILE_SIZE_RETURNED = "Environment/MaxLogFileSizeReturned";
    public static final String LOG_FILE_HEAD_OR_TAIL = "Environment/LogFileHeadOrTail";

    /**
     * Each default passed here matches its field's initializer, so the value is the same whether
     * or not a provider holds the key. Change both together.
     */
    private void initEnvironmentGeneral()
    {
        promptBeforeDisconnecting = getBoolean(PROMPT_BEFORE_DISCONNECTING, true);
        showAdvancedConnectOptions = getBoolean(SHOW_ADVANCED_CONNECT_OPTIONS, false);
        showExternalTools = getBoolean(SHOW_EXTERNAL_TOOLS, false);
        selectFirstNRowsValue = getInt(SELECT_FIRST_N_ROWS_VALUE, 1000);
        maxLogFileSizeReturned = getLong(MAX_LOG_FILE_SIZE_RETURNED, 64 * 1024 * 1024);
        logFileHeadOrTail = getBoolean(LOG_FILE_HEAD_OR_TAIL, true);
    }

    /**
     * Copies straight from the other instance's fields. It makes no provider calls and sends no
     * notifications.
     */
    private void initEnvironmentGeneral(Prefs globalPrefs)
    {
        promptBeforeDisconnecting = globalPrefs.getPromptBeforeDisconnecting();
        showAdvancedConnectOptions = globalPrefs.getShowAdvancedConnectOptions();
        showExternalTools = globalPrefs.getShowExternalTools();
        selectFirstNRowsValue = globalPrefs.getSelectFirstNRowsValue();
        maxLogFileSizeReturned = globalPrefs.getMaxLogFileSizeReturned();
        logFileHeadOrTail = globalPrefs.getLogFileHeadOrTail();
    }

    public boolean getPromptBeforeDisconnecting()
    {
        return promptBeforeDisconnecting;
    }

    /**
     * The field is set before setBoolean because setBoolean ends by notifying listeners. A
     * listener that calls the getter then already sees the new value. The other setters keep the
     * same order.
     */
    public void setPromptBeforeDisconnecting(boolean value)
    {
        promptBeforeDisconnecting = value;
        setBoolean(PROMPT_BEFORE_DISCONNECTING, value);
    }

    public boolean getShowAdvancedConnectOptions()
    {
        return showAdvancedConnectOptions;
    }

    public void setShowAdvancedConnectOptions(boolean value)
    {
        showAdvancedConnectOptions = value;
        setBoolean(SHOW_ADVANCED_CONNECT_OPTIONS, value);
    }

    public boolean getShowExternalTools()
    {
        return showExternalTools;
    }

    public void setShowExternalTools(boolean value)
    {
        showExternalTools = value;
        setBoolean(SHOW_EXTERNAL_TOOLS, value);
    }

    public int getSelectFirstNRowsValue()
    {
        return selectFirstNRowsValue;
    }

    public void setSelectFirstNRowsValue(int value)
    {
        selectFirstNRowsValue = value;
        setInt(SELECT_FIRST_N_ROWS_VALUE, value);
    }

    public long getMaxLogFileSizeReturned()
    {
        return maxLogFileSizeReturned;
    }

    public void setMaxLogFileSizeReturned(long value)
    {
        maxLogFileSizeReturned = value;
        setLong(MAX_LOG_FILE_SIZE_RETURNED, value);
    }

    public boolean getLogFileHeadOrTail()
    {
        return logFileHeadOrTail;
    }

    public void setLogFileHeadOrTail(boolean value)
    {
        logFileHeadOrTail = value;
        setBoolean(LOG_FILE_HEAD_OR_TAIL, value);
    }

    // ENVIRONMENT/Fonts
    private boolean showMonospacedFontsOnlyForQueryEditor = true;
    private boolean showMonospacedFontsOnlyForQueryResults = true;
    private String queryEditorFontFamilyName = DEFAULT_FONT_FAMILY_NAME;
    private String queryResultsFontFamilyName = DEFAULT_FONT_FAMILY_NAME;

    public static final String QUERY_EDITOR_FONT_FAMILY_NAME = "Fonts/QueryEditorFontFamilyName";
    public static final String QUERY_RESULTS_FONT_FAMILY_NAME = "Fonts/QueryResultsFontFamilyName";
    public static final String QUERY_EDITOR_FONT_MONOSPACED_ONLY = "Fonts/QueryEditorFontMonospacedOnly";
    public static final String QUERY_RESULTS_FONT_MONOSPACED_ONLY = "Fonts/QueryResultsFontMonospacedOnly";
    public static final String DEFAULT_FONT_FAMILY_NAME = "Monospaced";

    private void initEnvironmentFonts()
    {
        showMonospacedFontsOnlyForQueryEditor = getBoolean(QUERY_EDITOR_FONT_MONOSPACED_ONLY, true);
        showMonospacedFontsOnlyForQueryResults = getBoolean(QUERY_RESULTS_FONT_MONOSPACED_ONLY, true);
        // getString returns the default only when no provider gives a non-null value. A stored
        // empty string is returned as is.
        queryEditorFontFamilyName = getString(QUERY_EDITOR_FONT_FAMILY_NAME, DEFAULT_FONT_FAMILY_NAME);
        queryResultsFontFamilyName = getString(QUERY_RESULTS_FONT_FAMILY_NAME, DEFAULT_FONT_FAMILY_NAME);
    }

    private void initEnvironmentFonts(Prefs globalPrefs)
    {
        showMonospacedFontsOnlyForQueryEditor = globalPrefs.getShowMonospacedFontsOnlyForQueryEditor();
        showMonospacedFontsOnlyForQueryResults = globalPrefs.getShowMonospacedFontsOnlyForQueryResults();
        queryEditorFontFamilyName = globalPrefs.getQueryEditorFontFamilyName();
        queryResultsFontFamilyName = globalPrefs.getQueryResultsFontFamilyName();
    }

    public boolean getShowMonospacedFontsOnlyForQueryEditor()
    {
        return showMonospacedFontsOnlyForQueryEditor;
    }

    public void setShowMonospacedFontsOnlyForQueryEditor(boolean value)
    {
        showMonospacedFontsOnlyForQueryEditor = value;
        setBoolean(QUERY_EDITOR_FONT_MONOSPACED_ONLY, value);
    }

    public boolean getShowMonospacedFontsOnlyForQueryResults()
    {
        return showMonospacedFontsOnlyForQueryResults;
    }

    public void setShowMonospacedFontsOnlyForQueryResults(boolean value)
    {
        showMonospacedFontsOnlyForQueryResults = value;
        setBoolean(QUERY_RESULTS_FONT_MONOSPACED_ONLY, value);
    }

    public String getQueryEditorFontFamilyName()
    {
        return queryEditorFontFamilyName;
    }

    public void setQueryEditorFontFamilyName(String value)
    {
        queryEditorFontFamilyName = value;
        setString(QUERY_EDITOR_FONT_FAMILY_NAME, value);
    }

    public String getQueryResultsFontFamilyName()
    {
        return queryResultsFontFamilyName;
    }

    public void setQueryResultsFontFamilyName(String value)
    {
        queryResultsFontFamilyName = value;
        setString(QUERY_RESULTS_FONT_FAMILY_NAME, value);
    }

    // ENVIRONMENT/International Settings
    private UILanguage uiLanguage = UILanguage.ENGLISH;

    /**
     * The enum constant's name() is stored under this key, for example "JAPANESE".
     */
    public static final String UILANGUAGE_INPUT = "Environment/UILanguage";

    private void initEnvironmentInternationalSettings()
    {
        // getEnum turns the stored text back into a constant with Enum.valueOf. Text that matches
        // no constant name throws IllegalArgumentException out of the constructor.
        uiLanguage = getEnum(UILANGUAGE_INPUT, UILanguage.ENGLISH);
    }
    private void initEnvironmentInternationalSettings(Prefs globalPrefs)
    {
        uiLanguage = globalPrefs.getUILanguage();
    }

    /**
     * Each language carries the Locale it maps to. toString gives that locale's display name in
     * the JVM's default locale, for example "English (United States)" for Locale.US when the
     * default locale is English.
     */
    public enum UILanguage
    {
        ENGLISH(Locale.US),
        JAPANESE(Locale.JAPAN);

        private Locale locale;

        private UILanguage(Locale locale)
        {
            this.locale = locale;
        }

        public Locale getLocale()
        {
            return locale;
        }

        @Override
        public String toString()
        {
            return locale.getDisplayName();
        }
    }

    public UILanguage getUILanguage()
    {
        return uiLanguage;
    }

    public void setUILanguage(UILanguage value)
    {
        uiLanguage = value;
        // setEnum stores value.name(), which is the same form getEnum reads back.
        setEnum(UILANGUAGE_INPUT, value);
    }

    // ENVIRONMENT/Startup
    private boolean connectAttempt = false;
    private boolean connectAll = false;
    private boolean showStartPage = true;
    private boolean showDataLoaderWelcomePage = true;

    public static final String CONNECT_ATTEMPT = "Environment/ConnectAttempt";
    public static final String CONNECT_ALL = "Environment/ConnectAll";
    public static final String SHOW_START_PAGE = "Environment/ShowStartPage";
    public static final String SHOW_DATA_LOADER_WELCOME_PAGE = "Environment/ShowDataLoaderWelcomePage";

    private void initEnvironmentStartup()
    {
        connectAttempt = getBoolean(CONNECT_ATTEMPT, false);
        connectAll = getBoolean(CONNECT_ALL, false);
        showStartPage = getBoolean(SHOW_START_PAGE, true);
        showDataLoaderWelcomePage = getBoolean(SHOW_DATA_LOADER_WELCOME_PAGE, true);
    }

    private void initEnvironmentStartup(Prefs globalPrefs)
    {
        connectAttempt = globalPrefs.getConnectAttempt();
        connectAll = globalPrefs.getConnectAll();
        showStartPage = globalPrefs.getShowStartPage();
        showDataLoaderWelcomePage = globalPrefs.getShowDataLoaderWelcomePage();
    }

    public boolean getConnectAttempt()
    {
        return connectAttempt;
    }

    public void setConnectAttempt(boolean value)
    {
        connectAttempt = value;
        setBoolean(CONNECT_ATTEMPT, value);
    }

    public boolean getConnectAll()
    {
        return connectAll;
    }

    public void setConnectAll(boolean value)
    {
        connectAll = value;
        setBoolean(CONNECT_ALL, value);
    }

    public boolean getShowStartPage()
    {
        return showStartPage;
    }

    public void setShowStartPage(boolean value)
    {
        showStartPage = value;
        setBoolean(SHOW_START_PAGE, value);
    }

    public boolean getShowDataLoaderWelcomePage()
    {
        return showDataLoaderWelcomePage;
    }

    public void setShowDataLoaderWelcomePage(boolean value)
    {
        showDataLoaderWelcomePage = value;
        setBoolean(SHOW_DATA_LOADER_WELCOME_PAGE, value);
    }

    // QUERY EXEC/General
    private int maxRowsReturned = 200;
    /**
     * Stored by constant name, so renaming a constant makes earlier stored values fail in
     * Enum.valueOf.
     */
    private EndOfSQLAction endOfSQLAction = EndOfSQLAction.COMMIT_ROLLBACK;
    private boolean queryDisconnect = true;
    private boolean showRuntime = true;

    public static final String MAX_ROWS_RETURNED = "Environment/MaxRowsReturned";
    public static final String END_OF_SQL_ACTION = "QueryExecution/EndOfSQLAction";
    public static final String QUERY_DISCONNECT = "QueryExecution/Disconnect";
    public static final String SHOW_RUNTIME = "QueryExecution/ShowRuntime";

    private void initQueryExecutionGeneral()
    {
        maxRowsReturned = getInt(MAX_ROWS_RETURNED, 200);
        endOfSQLAction = getEnum(END_OF_SQL_ACTION, EndOfSQLAction.COMMIT_ROLLBACK);
        queryDisconnect = getBoolean(QUERY_DISCONNECT, true);
        showRuntime = getBoolean(SHOW_RUNTIME, true);
    }

    private void initQueryExecutionGeneral(Prefs globalPrefs)
    {
        maxRowsReturned = globalPrefs.getMaxRowsReturned();
        endOfSQLAction = globalPrefs.getEndOfSQLAction();
        queryDisconnect = globalPrefs.getQueryDisconnect();
        showRuntime = globalPrefs.getShowRuntime();
    }

    public enum EndOfSQLAction
    {
        COMMIT_ROLLBACK,
        COMMIT,
        ROLLBACK
    }

    public int getMaxRowsReturned()
    {
        return maxRowsReturned;
    }

    public void setMaxRowsReturned(int value)
    {
        maxRowsReturned = value;
        setInt(MAX_ROWS_RETURNED, value);
    }

    public EndOfSQLAction getEndOfSQLAction()
    {
        return endOfSQLAction;
    }

    public void setEndOfSQLAction(EndOfSQLAction value)
    {
        endOfSQLAction = value;
        setEnum(END_OF_SQL_ACTION, value);
    }

    public boolean getQueryDisconnect()
    {
        return queryDisconnect;
    }

    public void setQueryDisconnect(boolean value)
    {
        queryDisconnect = value;
        setBoolean(QUERY_DISCONNECT, value);
    }

    public boolean getShowRuntime()
    {
        return showRuntime;
    }

    public void setShowRuntime(boolean value)
    {
        showRuntime = value;
        setBoolean(SHOW_RUNTIME, value);
    }

    // QUERY EXEC/Advanced
    private boolean setAutocommitOn = false;
    private boolean setAutocommitOff = false;
    private boolean setQEP = false;

    public static final String SET_AUTOCOMMIT_ON = "QueryExecution/SetAutocommitOn";
    public static final String SET_AUTOCOMMIT_OFF = "QueryExecution/SetAutocommitOff";
    public static final String SET_QEP = "QueryExecution/SetQEP";

    private void initQueryExecutionAdvanced()
    {
        setAutocommitOn = getBoolean(SET_AUTOCOMMIT_ON, false);
        setAutocommitOff = getBoolean(SET_AUTOCOMMIT_OFF, false);
        setQEP = getBoolean(SET_QEP, false);
    }

    private void initQueryExecutionAdvanced(Prefs globalPrefs)
    {
        setAutocommitOn = globalPrefs.getSetAutocommitOn();
        setAutocommitOff = globalPrefs.getSetAutocommitOff();
        setQEP = globalPrefs.getSetQEP();
    }

    public boolean getSetAutocommitOn()
    {
        return setAutocommitOn;
    }

    public void setSetAutocommitOn(boolean value)
    {
        setAutocommitOn = value;
        setBoolean(SET_AUTOCOMMIT_ON, value);
    }

    public boolean getSetAutocommitOff()
    {
        return setAutocommitOff;
    }

    public void setSetAutocommitOff(boolean value)
    {
        setAutocommitOff = value;
        setBoolean(SET_AUTOCOMMIT_OFF, value);
    }

    public boolean getSetQEP()
    {
        return setQEP;
    }

    public void setSetQEP(boolean value)
    {
        setQEP = value;
        setBoolean(SET_QEP, value);
    }

    // QUERY RESULTS/General
    private DefaultResultDestination defaultResultDestination = DefaultResultDestination.RESULTS_TO_GRIDS;
    private String defaultQueryLocation = "";

    public static final String DEFAULT_RESULT_DESTINATION = "QueryResults/DefResultDestination";
    public static final String DEFAULT_QUERY_LOCATION = "QueryResults/DefQueryLocation";

    public enum DefaultResultDestination
    {
        RESULTS_TO_GRIDS,
        RESULTS_TO_TEXT,
        RESULTS_TO_FILE,
        RESULTS_TO_SPREADSHEET
    }

    private void initQueryResultsGeneral()
    {
        defaultResultDestination = getEnum(DEFAULT_RESULT_DESTINATION, DefaultResultDestination.RESULTS_TO_GRIDS);
        // Goes through getInitDefaultQueryLocation rather than getString, so an empty stored value
        // becomes the documents folder path.
        defaultQueryLocation = getInitDefaultQueryLocation();
    }

    private void initQueryResultsGeneral(Prefs globalPrefs)
    {
        defaultResultDestination = globalPrefs.getDefaultResultDestination();
        defaultQueryLocation = globalPrefs.getDefaultQueryLocation();
    }

    public DefaultResultDestination getDefaultResultDestination()
    {
        return defaultResultDestination;
    }

    public void setDefaultResultDestination(DefaultResultDestination value)
    {
        defaultResultDestination = value;
        setEnum(DEFAULT_RESULT_DESTINATION, value);
    }

    public String getDefaultQueryLocation()
    {
        return defaultQueryLocation;
    }

    /**
     * Builds the fallback path from the OS and the home directory, then lets a stored non-empty
     * value override it. The OS version is parsed as a float and compared with the double 5.1.
     * "6.1" gives Documents. "5.1" gives 5.1f, which widens to about 5.0999999, so it is not
     * greater and gives My Documents. A version string that is not a single decimal number makes
     * Float.valueOf throw NumberFormatException.
     */
    public String getInitDefaultQueryLocation()
    {
        String docDir;
        if (Environment.isWindows())
        {
            float osVer = Float.valueOf(Environment.osVersion());
            if (osVer > 5.1)
            {
                docDir = "Documents";
            }
            else
            {
                docDir = "My Documents";
            }
        }
        else if (Environment.isOSX())
        {
            docDir = "Documents";
        }
        else
        {
            // With an empty child name, new File(homeDir, "") resolves to the home directory
            // itself.
            docDir = "";
        }

        File homeDir = Environment.userHomeDir();
        String defaultLocation = new File(homeDir, docDir).getPath();

        // A provider may return a stored empty string. That is non-null, so it beats
        // defaultLocation, and the check below swaps it back.
        String location = getString(DEFAULT_QUERY_LOCATION, defaultLocation);
        if (location.isEmpty())
            location = defaultLocation;

        return location;
    }

    public void setDefaultQueryLocation(String value)
    {
        defaultQueryLocation = value;
        setString(DEFAULT_QUERY_LOCATION, value);
    }


    // QUERY RESULTS/Results to Grid
    private boolean includeQueryInResultsGrid = false;
    private boolean includeColumnHeadersGrid = true;
    private int floatFractionDigitsGrid = -1;

    public static final String INCLUDE_QUERY_IN_RESULTS_GRID = "QueryResults/IncludeQueryInResultsGrid";
    public static final String INCLUDE_COLUMN_HEADERS_GRID = "QueryResults/IncludeColumnHeadersGrid";
    public static final String NUM_FRACTION_DIGITS_GRID = "QueryResults/NumberFractionDigitsGrid";

    private void initQueryResultsToGrid()
    {
        includeQueryInResultsGrid = getBoolean(INCLUDE_QUERY_IN_RESULTS_GRID, false);
        includeColumnHeadersGrid = getBoolean(INCLUDE_COLUMN_HEADERS_GRID, true);
        floatFractionDigitsGrid = getInt(NUM_FRACTION_DIGITS_GRID, -1);
    }

    private void initQueryResultsToGrid(Prefs globalPrefs)
    {
        includeQueryInResultsGrid = globalPrefs.getIncludeQueryInResultsGrid();
        includeColumnHeadersGrid = globalPrefs.getIncludeColumnHeadersGrid();
        floatFractionDigitsGrid = globalPrefs.getFractionDigitsGrid();
    }

    public boolean getIncludeQueryInResultsGrid()
    {
        return includeQueryInResultsGrid;
    }

    public void setIncludeQueryInResultsGrid(boolean value)
    {
        includeQueryInResultsGrid = value;
        setBoolean(INCLUDE_QUERY_IN_RESULTS_GRID, value);
    }

    public boolean getIncludeColumnHeadersGrid()
    {
        return includeColumnHeadersGrid;
    }

    public void setIncludeColumnHeadersGrid(boolean value)
    {
        includeColumnHeadersGrid = value;
        setBoolean(INCLUDE_COLUMN_HEADERS_GRID, value);
    }

    public int getFractionDigitsGrid()
    {
        return floatFractionDigitsGrid;
    }

    public void setFractionDigitsGrid(int value)
    {
        floatFractionDigitsGrid = value;
        setInt(NUM_FRACTION_DIGITS_GRID, value);
    }

    // QUERY RESULTS/Results to Text
    private RsOutputFormat rsOutputFormat = RsOutputFormat.COMMA_DELIMITED;
    private String customDelimiter = "";
    private boolean includeQueryInResultsText = false;
    private boolean includeColumnHeadersText = true;
    private int floatFractionDigitsText = -1;

    public static final String RS_OUTPUT_FORMAT = "QueryResults/RsOutputFormat";
    public static final String CUSTOM_DELIMITER = "QueryResults/CustomDelimiter";
    public static final String INCLUDE_QUERY_IN_RESULTS_TEXT = "QueryResults/IncludeQueryInResultsText";
    public static final String INCLUDE_COLUMN_HEADERS_TEXT = "QueryResults/IncludeColumnHeadersText";
    public static final String NUM_FRACTION_DIGITS_TEXT = "QueryResults/NumberFractionDigitsText";

    public enum RsOutputFormat
    {
        COLUMN_ALIGNED,
        COMMA_DELIMITED,
        TAB_DELIMITED,
        SPACE_DELIMITED,
        CUSTOM_DELIMITER
    }

    private void initQueryResultsToText()
    {
        rsOutputFormat = getEnum(RS_OUTPUT_FORMAT, RsOutputFormat.COMMA_DELIMITED);
        customDelimiter = getString(CUSTOM_DELIMITER, "");
        includeQueryInResultsText = getBoolean(INCLUDE_QUERY_IN_RESULTS_TEXT, false);
        includeColumnHeadersText = getBoolean(INCLUDE_COLUMN_HEADERS_TEXT, true);
        floatFractionDigitsText = getInt(NUM_FRACTION_DIGITS_TEXT, -1);
    }

    private void initQueryResultsToText(Prefs globalPrefs)
    {
        rsOutputFormat = globalPrefs.getRsOutputFormat();
        customDelimiter = globalPrefs.getCustomDelimiter();
        includeQueryInResultsText = globalPrefs.getIncludeQueryInResultsText();
        includeColumnHeadersText = globalPrefs.getIncludeColumnHeadersText();
        floatFractionDigitsText = globalPrefs.getFractionDigitsText();
    }

    public RsOutputFormat getRsOutputFormat()
    {
        return rsOutputFormat;
    }

    public void setRsOutputFormat(RsOutputFormat value)
    {
        rsOutputFormat = value;
        setEnum(RS_OUTPUT_FORMAT, value);
    }

    public String getCustomDelimiter()
    {
        return customDelimiter;
    }

    public void setCustomDelimiter(String value)
    {
        customDelimiter = value;
        setString(CUSTOM_DELIMITER, value);
    }

    public boolean getIncludeQueryInResultsText()
    {
        return includeQueryInResultsText;
    }

    public void setIncludeQueryInResultsText(boolean value)
    {
        includeQueryInResultsText = value;
        setBoolean(INCLUDE_QUERY_IN_RESULTS_TEXT, value);
    }

    public boolean getIncludeColumnHeadersText()
    {
        return includeColumnHeadersText;
    }

    public void setIncludeColumnHeadersText(boolean value)
    {
        includeColumnHeadersText = value;
        setBoolean(INCLUDE_COLUMN_HEADERS_TEXT, value);
    }

    public int getFractionDigitsText()
    {
        return floatFractionDigitsText;
    }

    public void setFractionDigitsText(int value)
    {
        floatFractionDigitsText = value;
        setInt(NUM_FRACTION_DIGITS_TEXT, value);
    }

    // Other
    private String[] currentConnections;
    private String mruConnectionsXml = "";
    private boolean showAdvancedConfig = false;
    private boolean enableEditingDerived = false;
    private boolean showAccessibleObjectsOnly = true;
    private String initialConnectionString = null;

    public static final String MRU_CONNECTIONS_XML = "Connect/MruConnectionsXml";
    public static final String CURRENT_CONNECTIONS = "Connect/CurrentConnections";
    public static final String SHOW_ADVANCED_CONFIG = "Configuration/ShowAdvancedConfig";
    public static final String ENABLE_EDITING_DERIVED = "Configuration/EnableEditingDerived";
    public static final String SHOW_ACCESSIBLE_OBJECTS_ONLY = "Configuration/ShowAccessibleObjectsOnly";
    public static final String INITIAL_CONNECTION_STRING = "Configuration/InitialConnectionString";

    private void initOther()
    {
        // The default "" makes getStringArray return null when no provider holds the key.
        currentConnections = getStringArray(CURRENT_CONNECTIONS, "");
        // The XML may be spread over several numbered keys. getLongString joins the chunks back
        // into one string.
        mruConnectionsXml = getLongString(MRU_CONNECTIONS_XML, "");
        showAdvancedConfig = getBoolean(SHOW_ADVANCED_CONFIG, false);
        enableEditingDerived  = getBoolean(ENABLE_EDITING_DERIVED, false);
        showAccessibleObjectsOnly = getBoolean(SHOW_ACCESSIBLE_OBJECTS_ONLY, true);
        // A null default means this field stays null unless some provider returns a value.
        initialConnectionString = getString(INITIAL_CONNECTION_STRING, null);
    }

    private void initOther(Prefs globalPrefs)
    {
        currentConnections = globalPrefs.getCurrentConnections();
        mruConnectionsXml = globalPrefs.getMruConnectionsXml();
        showAdvancedConfig = globalPrefs.getShowAdvancedConfig();
        enableEditingDerived  = globalPrefs.getEnableEditingDerived();
        showAccessibleObjectsOnly = globalPrefs.getShowAccessibleObjectsOnly();
        initialConnectionString = globalPrefs.getInitialConnectionString();
    }

    public String[] getCurrentConnections()
    {
        return currentConnections;
    }

    public void setCurrentConnections(String[] values)
    {
        currentConnections = values;
        setStringArray(CURRENT_CONNECTIONS, values);
    }

    public String getMruConnectionsXml()
    {
        return mruConnectionsXml;
    }

    /**
     * The text is split on newlines and setLongString joins the pieces with '\n' again. split
     * drops trailing empty strings, so "a\nb\n" is stored as "a\nb". The field still keeps the
     * text exactly as given. The value must not be null, since split is called on it. "" splits to
     * one empty entry, so an empty string is stored rather than the key being removed.
     */
    public void setMruConnectionsXml(String value)
    {
        mruConnectionsXml = value;
        setLongString(MRU_CONNECTIONS_XML, value.split("\\n"));
    }

    public boolean getShowAdvancedConfig()
    {
        return showAdvancedConfig;
    }

    public void setShowAdvancedConfig(boolean value)
    {
        showAdvancedConfig = value;
        setBoolean(SHOW_ADVANCED_CONFIG, value);
    }

    public boolean getEnableEditingDerived()
    {
        return enableEditingDerived;
    }

    public void setEnableEditingDerived(boolean value)
    {
        enableEditingDerived = value;
        setBoolean(ENABLE_EDITING_DERIVED, value);
    }

    public boolean getShowAccessibleObjectsOnly()
    {
        return showAccessibleObjectsOnly;
    }

    public void setShowAccessibleObjectsOnly(boolean value)
    {
        showAccessibleObjectsOnly = value;
        setBoolean(SHOW_ACCESSIBLE_OBJECTS_ONLY, value);
    }

    public String getInitialConnectionString()
    {
        return initialConnectionString;
    }

    public void setInitialConnectionString(String value)
    {
        initialConnectionString = value;
        setString(INITIAL_CONNECTION_STRING, value);
    }

    /**
     * No providers, so every field keeps its initializer default and setters persist nothing.
     */
    protected Prefs()
    {
        this.providers = null;
    }

    /**
     * All providers are loaded and initialised before the first read, so every init method sees
     * the complete chain. Each provider's init(baseName) runs right after it is added to the list.
     */
    public Prefs(String baseName)
    {
        providers = new ArrayList<>();
        for (final Provider provider: ServiceLoader.load(Provider.class))
        {
            providers.add(provider);
            provider.init(baseName);
        }

        initEnvironmentGeneral();
        initEnvironmentFonts();
        initEnvironmentInternationalSettings();
        initEnvironmentStartup();

        initQueryExecutionGeneral();
        initQueryExecutionAdvanced();

        initQueryResultsGeneral();
        initQueryResultsToGrid();
        initQueryResultsToText();

        initOther();
    }

    /**
     * Only the current field values are copied. currentConnections refers to the same array object
     * as in globalPrefs, because its getter returns the field itself.
     */
    public Prefs(Prefs globalPrefs)
    {
        providers = null;
        initEnvironmentGeneral(globalPrefs);
        initEnvironmentFonts(globalPrefs);
        initEnvironmentInternationalSettings(globalPrefs);
        initEnvironmentStartup(globalPrefs);

        initQueryExecutionGeneral(globalPrefs);
        initQueryExecutionAdvanced(globalPrefs);

        initQueryResultsGeneral(globalPrefs);
        initQueryResultsToGrid(globalPrefs);
        initQueryResultsToText(globalPrefs);

        initOther(globalPrefs);
    }

    /**
     * Refreshes only the environment groups and the Other group from globalPrefs. The query
     * execution and query results settings keep this instance's own values. No listener is
     * notified.
     */
    public void update(Prefs globalPrefs)
    {
        initEnvironmentGeneral(globalPrefs);
        initEnvironmentFonts(globalPrefs);
        initEnvironmentInternationalSettings(globalPrefs);
        initEnvironmentStartup(globalPrefs);

        initOther(globalPrefs);
    }


    /**
     * Every setter, and clearAll, calls prefsChanged with the changed instance, unless
     * notifications are deferred.
     */
    public interface ChangeListener
    {
        public void prefsChanged(Prefs preferences);


        /**
         * A do-nothing base, so a listener class needs to override only what it uses.
         */
        public static class Adapter implements ChangeListener
        {
            public void prefsChanged(Prefs preferences)
            {
                // nothing by default
            }
        }
    }

    /**
     * Asks each provider in order and returns the first non-null answer. Example: provider A is a
     * ProviderAdapter that returns null and provider B returns true, so the result is true. If no
     * providers are attached, defValue is returned.
     */
    private boolean getBoolean(String key, boolean defValue)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                final Boolean bvalue = provider.getBoolean(key, defValue);
                if (bvalue != null)
                    return bvalue;
            }
        }
        return defValue;
    }

    /**
     * Unlike the reads, a write goes to every provider, not only the one that answered the read.
     * Listeners are notified even when there are no providers.
     */
    private void setBoolean(String key, boolean value)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                provider.setBoolean(key, value);
            }
        }
        notifyListeners();
    }

    private int getInt(String key, int defValue)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                final Integer ivalue = provider.getInt(key, defValue);
                if (ivalue != null)
                    return ivalue;
            }
        }
        return defValue;
    }

    private void setInt(String key, int value)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                provider.setInt(key, value);
            }
        }
        notifyListeners();
    }

    private long getLong(String key, long defValue)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                final Long lvalue = provider.getLong(key, defValue);
                if (lvalue != null)
                    return lvalue;
            }
        }
        return defValue;
    }

    private void setLong(String key, long value)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                provider.setLong(key, value);
            }
        }
        notifyListeners();
    }

    private String getString(String key, String defValue)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                final String svalue = provider.get(key, defValue);
                if (svalue != null)
                    return svalue;
            }
        }
        return defValue;
    }

    private void setString(String key, String value)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
                provider.set(key, value);
        }
        notifyListeners();
    }

    /**
     * Index 0 maps to the base key itself, and later chunks get a numeric suffix. Example:
     * ("Connect/MruConnectionsXml", 2) gives "Connect/MruConnectionsXml_2".
     */
    public static String getExtendedKey(String key, int index)
    {
        return index == 0 ? key : String.format("%1$s_%2$d", key, index);
    }

    /**
     * Uses the first provider that holds the base key. From that same provider it reads key_1,
     * key_2 and so on until one is missing, and appends each chunk with no separator. Chunks
     * written by setLongString already end in '\n' where an entry was split, so the concatenation
     * rebuilds the joined text. A missing middle chunk ends the read there.
     */
    private String getLongString(String key, String defValue)
    {
        String value = defValue;
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                String initialValue = provider.get(key, defValue);
                if (initialValue != null)
                {
                    final StringBuilder buf = new StringBuilder(initialValue);
                    String next;
                    int index = 1;
                    do
                    {
                        next = provider.get(getExtendedKey(key, index), null);
                        if (next != null)
                        {
                            buf.append(next);
                            index++;
                        }
                    }
                    while (next != null);
                    value = buf.toString();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Stores the entries joined by '\n', cut into chunks below the provider's length limit under
     * key, key_1, key_2 and so on. Each provider is handled on its own, since limits can differ.
     */
    private void setLongString(String key, String[] values)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                int index = 0;
                // Null or empty input removes the base key and every numbered chunk up to the
                // first one that is missing.
                if (values == null || values.length == 0)
                {
                    provider.remove(key);
                    do
                    {
                        index++;
                        String currentKey = getExtendedKey(key, index);
                        String value = provider.get(currentKey, null);
                        if (value != null)
                            provider.remove(currentKey);
                        else
                            break;
                    }
                    while (true);
                }
                else
                {
                    StringBuilder buf = new StringBuilder();
                    for (String value: values)
                    {
                        // The +1 counts the '\n' about to be appended, and >= keeps each chunk at
                        // most limit-1 characters. Example with limit 5 and ["ab","cd"]: "ab\n" is
                        // kept, then 3+2+1=6 ≥ 5 writes "ab\n" to key, and "cd" goes to key_1. A
                        // single entry is never split, so one longer than the limit is written
                        // whole. If it comes first, an empty chunk goes to the base key before it.
                        if (buf.length() + value.length() + 1 >= provider.getMaxValueLength())
                        {
                            provider.set(getExtendedKey(key, index), buf.toString());
                            buf.setLength(0);
                            index++;
                        }
                        buf.append(value).append('\n');
                    }
                    if (buf.length() > 0)
                    {
                        // Drops the separator after the last entry, so the stored text has no
                        // final newline.
                        buf.deleteCharAt(buf.length() - 1);
                        provider.set(getExtendedKey(key, index), buf.toString());
                    }
                    // Chunks left over from an earlier, longer value are removed, so that
                    // getLongString does not append them.
                    do
                    {
                        index++;
                        String staleKey = getExtendedKey(key, index);
                        if (provider.get(staleKey, null) != null)
                            provider.remove(staleKey);
                        else
                            break;
                    }
                    while (true);
                }
            }
        }
        notifyListeners();
    }

    /**
     * Returns null rather than an empty array when the joined text is empty. Example: "a\nb" gives
     * ["a","b"].
     */
    private String[] getStringArray(String key, String defValue)
    {
        String connections = getLongString(key, defValue);
        if (connections.isEmpty())
            return null;
        return connections.split("\\n");
    }

    private void setStringArray(String key, String[] values)
    {
        setLongString(key, values);
    }

    /**
     * Passes the default's name to the provider as its own default, then maps the returned text
     * with Enum.valueOf. The cast relies on defValue.getClass() being the enum type itself. That
     * holds only while its constants have no bodies, since a constant with a body has its own
     * subclass.
     */
    @SuppressWarnings("unchecked")
    private <T extends Enum<T>> T getEnum(String key, T defValue)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                final String svalue = provider.get(key, defValue.name());
                if (svalue != null)
                    return (T)Enum.valueOf(defValue.getClass(), svalue);
            }
        }
        return defValue;
    }

    /**
     * Stores the constant's name(), the form getEnum expects.
     */
    private <T extends Enum<T>> void setEnum(String key, T value)
    {
        if (providers != null)
        {
            for (Provider provider: providers)
                provider.set(key, value.name());
        }
        notifyListeners();
    }

    /**
     * Null is rejected here but silently ignored by removeChangeListener. remove takes out only
     * the first occurrence of a listener added more than once.
     */
    public void addChangeListener(ChangeListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener cannot be null");
        }
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        if (listener == null)
            return;
        changeListeners.remove(listener);
    }

    /**
     * When not deferred, calls every listener, clears the pending flag, then flushes only the
     * providers that ask to be flushed on each change. The list is walked directly, so a listener
     * that adds or removes listeners inside prefsChanged causes ConcurrentModificationException.
     */
    private void notifyListeners()
    {
        if (deferredNotifications)
        {
            pendingNotifications = true;
        }
        else
        {
            for (ChangeListener listener: changeListeners)
            {
                listener.prefsChanged(this);
            }
            pendingNotifications = false;
            if (providers != null)
            {
                for (Provider provider: providers)
                    if (provider.flushImmediately())
                        provider.flush();
            }
        }
    }

    /**
     * Groups changes: defer(true), three setter calls, then defer(false) call the listeners once.
     * The flag is a single boolean, not a count, so an inner defer(false) inside nested pairs
     * already ends the deferral.
     */
    public void deferNotifications(boolean flag)
    {
        deferredNotifications = flag;
        if (!deferredNotifications && pendingNotifications)
        {
            notifyListeners();
        }
    }

    /**
     * Flushes every provider, whatever its flushImmediately answer.
     */
    public void flush()
    {
        if (providers != null)
        {
            for (Provider provider: providers)
                provider.flush();
        }
    }

    /**
     * Flushes only the providers not already flushed on each change, then drops the provider list.
     * After this, setters still change fields and notify listeners but store nothing, and flush
     * and clearAll no longer reach any provider.
     */
    public void save()
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                if (!provider.flushImmediately())
                    provider.flush();
            }
        }
        providers = null;
    }

    /**
     * Clears stored data in every provider but leaves the fields unchanged. Getters keep returning
     * the old values until a new Prefs reads the emptied providers.
     */
    public void clearAll()
    {
        if (providers != null)
        {
            for (Provider provider: providers)
            {
                provider.clear();
            }
        }
        notifyListeners();
    }

    /**
     * Found through ServiceLoader and given init(baseName) before any read. Getters return null
     * for a key they do not hold. getMaxValueLength sets the chunk size for long strings.
     * flushImmediately chooses between flushing after every change and flushing at save().
     */
    public static interface Provider
    {
        void init(String baseName);

        int getMaxValueLength();

        Boolean getBoolean(String key, boolean defValue);

        void setBoolean(String key, boolean value);

        Integer getInt(String key, int defValue);

        void setInt(String key, int value);

        Long getLong(String key, long defValue);

        void setLong(String key, long value);

        String get(String key, String defValue);

        void set(String key, String value);

        void remove(String key);

        void flush();

        void clear();

        boolean flushImmediately();
    }
}

/*
 * Runs a multi-page wizard that loads delimited data files into a new or an existing table on the
 * connected instance. Each page's widgets are copied into one DataLoaderWizardConfig when the page
 * is left, and validate checks them. onBeforeNextPageShown parses the files, guesses column
 * options and builds the DataMapping rows for the two mapping views. Page handlers add one to the
 * index when the welcome page is hidden. performAction creates the new table if needed, uploads
 * the files, runs the load for the instance's version and turns its output into the execution
 * page's results.
 */
package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.IIapi;
import com.mimerio.annotations.Category;
import com.mimerio.annotations.Description;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.HelpTopic;
import com.mimerio.director.pivot.MenuAttribute;
import com.mimerio.director.pivot.TextOperations;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.CreateDatabaseSheet;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationPickerDialog;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.RequestUserNamePasswordDialog;
import com.mimerio.director.pivot.dialogs.ResultListener;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.director.pivot.dialogs.WizardPage;
import com.mimerio.director.pivot.documents.LocationType;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.exception.DataTypeFormatException;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.ColumnType;
import com.mimerio.object.DataType;
import com.mimerio.object.DefaultType;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.GrantObject;
import com.mimerio.object.GrantObjectType;
import com.mimerio.object.GranteeType;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.PageSize;
import com.mimerio.object.PartitionSpecObject;
import com.mimerio.object.PrimaryKeyObject;
import com.mimerio.object.PrivilegeType;
import com.mimerio.object.RemoteFileUploader;
import com.mimerio.object.StorageStructure;
import com.mimerio.object.TableObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.server.RemoteFileReader;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Environment;
import com.mimerio.util.FileUtilities;
import com.mimerio.util.IICharset;
import com.mimerio.util.Intl;
import com.mimerio.util.Logging;
import com.mimerio.util.SQLFormatter;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.EnumMap;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.json.JSON;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.ButtonStateListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentKeyListener;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ComponentTooltipListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Keyboard;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.Orientation;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.Point;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.SpinnerSelectionListener;
import org.apache.pivot.wtk.SuggestionPopup;
import org.apache.pivot.wtk.SuggestionPopupCloseListener;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneSelectionListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TableViewHeader;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.Tooltip;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TableViewBooleanCellRenderer;
import org.apache.pivot.wtk.content.TableViewCellRenderer;
import org.apache.pivot.wtk.content.TableViewRowEditor;
import org.apache.pivot.wtk.content.TableViewTriStateCellRenderer;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.text.Paragraph;
import org.apache.pivot.wtk.validation.IntValidator;
import org.apache.pivot.wtk.validation.Validator;

/**
 * Wizard that loads data files into a new or existing table. Which pages and controls are shown
 * depends on the instance's platform, location and supported load features.
 * <p>
 * Multi-step wizard that collects data source files, parse options and load options, keeping them
 * in a DataLoaderWizardConfig.
 * <p>
 * Wizard that copies each page's controls into config and re-parses the data files. The save
 * methods read widgets directly, so they run only after the BXML fields are bound.
 * <p>
 * Wizard that loads parsed source columns into either a new table or an existing one. It builds
 * the column-to-destination mappings shown in the data mappings page and turns the new-table
 * mappings into a TableObject.
 * <p>
 * Wizard for loading data files into a table. Mappings are kept separately for the new table and
 * the existing table mapping modes, and the current mode decides which list is validated.
 */
@SuppressWarnings("nls")
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {


    /**
	 * This class displays null values as "[null]" and styles each cell
	 * according to its data.
	 * 
	 * @see TableViewCellRenderer
	 */
    public static class NullAwareCellRenderer extends TableViewCellRenderer {

        /**
         * Row passed to the latest render call. renderStyles receives no row argument, so it reads
         * this field to find the cell value it is styling.
         */
        private Object currentRow;

        /**
         * Column name from the latest render call. Together with currentRow it locates the cell
         * value through JSON.get.
         */
        private String currentColumnName;

        /**
         * Grab the row and columnName and then call super.render().
         */
        @Override
        public void render(Object row, int rowIndex, int columnIndex, TableView tableView, String columnName, boolean selected, boolean highlighted, boolean disabled) {
            // Both fields are set before super.render, because the superclass's rendering reaches
            // renderStyles, which must see this cell and not the one rendered before it.
            this.currentRow = row;
            this.currentColumnName = columnName;
            super.render(row, rowIndex, columnIndex, tableView, columnName, selected, highlighted, disabled);
        }

        /**
         * Set styles based on the data of the cell.
         * 
         * This method should never be called before render() has set the variables
         */
        @Override
        protected void renderStyles(TableView tableView, boolean rowSelected, boolean rowDisabled) {
            // JSON.get treats the column name as a key into the row, so the same code serves map
            // rows and bean rows. A null result selects the italic null style.
            Object cellData = JSON.get(this.currentRow, this.currentColumnName);
            // The styling is shared with NewTableColumnCellRenderer through renderNullAwareStyles,
            // so null cells look the same in both renderers.
            DataLoaderWizard.renderNullAwareStyles(tableView, rowSelected, rowDisabled, cellData, getStyles());
        }

        /**
         * Display null values as "[null]".
         */
        @Override
        public String toString(Object row, String columnName) {
            // The value is looked up the same way as in renderStyles, so the text and the style of
            // a cell agree.
            Object cellData = JSON.get(row, columnName);
            if (cellData == null) {
                // A null shows as NULL_PLACEHOLDER, which keeps it distinct from an empty string,
                // which renders as blank.
                return NULL_PLACEHOLDER;
            }
            return cellData.toString();
        }
    }
    /**
     * The three welcome page paragraphs are filled from localized resources in init, and only when
     * welcomePageShownThisRun is true.
     */
    @BXML
    private Paragraph startPageTitle;

    @BXML
    private Paragraph startPageDescription1;

    @BXML
    private Paragraph startPageDescription2;

    /**
     * Checked means the welcome page should not be shown again. Its listener stores the inverse in
     * the user preferences that getHasWelcomePage reads.
     */
    @BXML
    private Checkbox startPageCheckBox;

    /**
     * Both instance name labels receive info.toShortName() in initializeInstanceName, so the
     * instance name appears in two places.
     */
    @BXML
    private Label instanceNameLabel;

    /**
     * Gets a listener only for a local instance or when remote upload is supported; otherwise it
     * is hidden.
     */
    @BXML
    private PushButton addLocalFilesButton;

    /**
     * Wired to remote browsing only when the instance is not local; hidden for a local instance.
     */
    @BXML
    private PushButton addRemoteFilesButton;

    /**
     * Wired to HDFS browsing when the instance is on Hadoop and isOnMapR is false; hidden
     * otherwise.
     */
    @BXML
    private PushButton addHDFSFilesButton;

    /**
     * Wired to browsing in REMOTEMAPR mode only when isOnMapR is true; hidden otherwise.
     */
    @BXML
    private PushButton addMapRFilesButton;

    /**
     * Enabled only while filesListView has at least one selected item, and removeFilesAction is
     * enabled or disabled along with it.
     */
    @BXML
    private PushButton removeFilesButton;

    /**
     * Shows config.dataSourceOptions.dataFiles. The list data is set again after files are added
     * or removed, so the view and config stay in step.
     */
    @BXML
    private ListView filesListView;

    /**
     * Items are a localized default entry, the sorted IICharset names, then a localized other
     * entry. saveDataSourcePageOptions treats index 0, the last index and any other index as three
     * distinct cases.
     */
    @BXML
    private ListButton characterSetListButton;

    /**
     * Visible only while the last, other, character set item is selected. Its text must be
     * non-empty to pass validation.
     */
    @BXML
    private TextInput otherCharacterSetTextInput;

    /**
     * Hidden on Windows instances together with its label and box pane. Picking its last item
     * reveals otherSubstitutionTextInput.
     */
    @BXML
    private ListButton substitutionsList;

    /**
     * Accepted when its trimmed text is one character or an escape sequence that
     * isValidEscapeCharcter accepts.
     */
    @BXML
    private TextInput otherSubstitutionTextInput;

    /**
     * Hidden on Windows and on instances without the TEXT_MODE feature. Its value is saved to
     * config only for non-Windows instances.
     */
    @BXML
    private Checkbox textModeCheckbox;

    /**
     * Pressing it sets headerContainsColumnNamesCheckbox to the same state, enables that checkbox
     * only when checked, hides the header warning and parses again.
     */
    @BXML
    private Checkbox containsHeaderRowCheckbox;

    /**
     * Disabled while there is no header row, and also disabled when recognition finds no header.
     */
    @BXML
    private Checkbox headerContainsColumnNamesCheckbox;

    /**
     * Defaults to Delimiter.NEWLINE. Picking the last item shows otherRowDelimiterTextInput and
     * waits for a manual parse.
     */
    @BXML
    private ListButton rowDelimiterListButton;

    /**
     * Defaults to Delimiter.PIPE. Picking the last item shows otherColumnDelimiterTextInput and
     * waits for a manual parse.
     */
    @BXML
    private ListButton columnDelimiterListButton;

    /**
     * Only its first character reaches config, through getFirstChar.
     */
    @BXML
    private TextInput otherRowDelimiterTextInput;

    @BXML
    private TextInput otherColumnDelimiterTextInput;

    /**
     * Filled from the QuoteCharacter values with index 0 selected; recognition may change the
     * selection later.
     */
    @BXML
    private ListButton quoteCharacterListButton;

    /**
     * Filled from the NullValue values. Unlike the delimiters, its other text is stored whole.
     */
    @BXML
    private ListButton nullValueListButton;

    @BXML
    private TextInput otherQuoteCharacterTextInput;

    @BXML
    private TextInput otherNullValueTextInput;

    /**
     * Its spinner data is rebuilt around the current value by configureNumericSpinner after each
     * change, so it holds at most three entries at a time.
     */
    @BXML
    private Spinner skipRecordsSpinner;

    /**
     * Holds the skip count while the spinner shows the other entry. It starts at 0 and is checked
     * with intValidator.
     */
    @BXML
    private TextInput otherSkipRecordsTextInput;

    /**
     * Pressing either destination radio button drops the user's mappings and switches which
     * destination controls are enabled.
     */
    @BXML
    private RadioButton newTableRadioButton;

    @BXML
    private RadioButton existingTableRadioButton;

    @BXML
    private ListButton escapeCharacterListButton;

    @BXML
    private TextInput otherEscapeCharacterTextInput;

    /**
     * Disabled, and unchecked if it was checked, when parallel mode is saved on the data source
     * page.
     */
    @BXML
    private Checkbox showVerboseOutputCheckbox;

    /**
     * Hidden along with its text input and unit list when the FREQUENCY feature is missing.
     */
    @BXML
    private Checkbox verboseFrequencyCheckbox;

    @BXML
    private TextInput verboseFrequencyTextInput;

    @BXML
    private ListButton verboseFrequencyUnitListButton;

    /**
     * Hidden, with its table pane row collapsed to zero height, when the TIMING feature is
     * missing.
     */
    @BXML
    private Checkbox timingCheckbox;

    /**
     * Selected by default, and init sets config.completeWizardOptions.rollbackOnErrors to match.
     */
    @BXML
    private Checkbox rollbackOnErrorCheckbox;

    /**
     * Has two press listeners. One shows the path widgets and fills in a default path; the other
     * copies the state into config and refreshes the summary.
     */
    @BXML
    private Checkbox logFailedRecordsCheckbox;

    /**
     * Holds a directory path in parallel mode and a file path otherwise. validate checks the path
     * against the mode.
     */
    @BXML
    private TextInput failedRecordsLogPathTextInput;

    /**
     * Its visibility follows logFailedRecordsCheckbox only while the button is enabled.
     */
    @BXML
    private PushButton failedRecordsLogFileBrowserPushButton;

    /**
     * Visible only while terminateAfterFailedCheckbox is checked. It is built by
     * configureNumericSpinner without an other entry, so every item is a number.
     */
    @BXML
    private Spinner terminateAfterFailedSpinner;

    @BXML
    private Checkbox terminateAfterFailedCheckbox;

    @BXML
    private PushButton newDatabasePushButton;

    /**
     * Visible only in NEW_TABLE mapping mode, as set by setPreviewSqlButtonVisibility.
     */
    @BXML
    private PushButton previewSqlPushButton;

    @BXML
    private PushButton previewDataPushButton;

    @BXML
    private Label instanceNameLabel2;

    /**
     * Index 0 is a localized Select prompt, so index 0 means no database is chosen.
     */
    @BXML
    private ListButton databaseNameListButton;

    @BXML
    private ListButton effectiveUserListButton;

    /**
     * Index 0 is the Select prompt; the remaining items are the listed tables of the chosen
     * database.
     */
    @BXML
    private ListButton existingTableNamesListButton;

    @BXML
    private BoxPane dataTypeRecognitionBoxPane;

    /**
     * Lists every DataTypeRecognitionStrategy with NORMAL preselected. Changing it drops the
     * user's mappings.
     */
    @BXML
    private ListButton dataTypeRecognitionListButton;

    @BXML
    private Label dataTypeRecognitionLabel;

    /**
     * Filled with a generated name unless the user has changed it; enabled only in new table mode.
     */
    @BXML
    private TextInput newTableNameTextInput;

    @BXML
    private TablePane configureColumnsOptionsTablePane;

    @BXML
    private TablePane configureColumnsDelimitersTablePane;

    @BXML
    private ScrollPane filesListScrollPane;

    @BXML
    private TabPane configureColumnsPreviewTabPane;

    /**
     * Explains why the existing table list is disabled. handleExistingTablesConfig sets its text
     * and visibility.
     */
    @BXML
    private BoxPane existingTablesWarningBoxPane;

    @BXML
    private Label existingTablesWarningLabel;

    /**
     * Clicking it reloads the table names. It is shown only when a database is selected but has no
     * user tables.
     */
    @BXML
    private ImageView tablesRefreshImageView;

    /**
     * New table mapping view. Its rows are DataMapping objects from dataMappingsNewTable, edited
     * with NewTableColumnRowEditor and given ContextMenuHandler as the menu handler.
     */
    @BXML
    public TableView dataMappingsTableView;

    /**
     * Context menu items for the mapping view. Their automation IDs must be ActionType names,
     * since wireMenuSection passes them to ActionType.valueOf.
     */
    @BXML
    public Menu.Section contextMenuSection;

    /**
     * Selected by default in init and copied onto the new TableObject's journaling flag.
     */
    @BXML
    private Checkbox journalingCheck;

    /**
     * Selected by default in init and copied onto the new TableObject's duplicates flag.
     */
    @BXML
    private Checkbox duplicatesCheck;

    /**
     * Lists PageSize.getTableValues with DEFAULT preselected. DEFAULT leaves the table's page size
     * unset.
     */
    @BXML
    private ListButton pageSizeList;

    @BXML
    private Label pageSizeLabel;

    @BXML
    private ScrollPane summaryScrollPane;

    /**
     * Visible while no database is chosen.
     */
    @BXML
    private BoxPane selectDatabaseWarningBoxPane;

    /**
     * Visible only when failed-record logging is on and the log path is empty.
     */
    @BXML
    private BoxPane selectLogFileWarningBoxPane;

    /**
     * On Windows its second row is collapsed to zero height.
     */
    @BXML
    private TablePane characterSetOptionsTablePane;

    @BXML
    private Label substitutionsLabel;

    @BXML
    private BoxPane substitutionsBoxPane;

    @BXML
    private Border characterSetOptionsBorder;

    @BXML
    private BoxPane characterSetOptionsBoxPane;

    /**
     * Shown after recognized options are pushed into the form, asking the user to check the header
     * choice. Pressing the header checkbox hides it again.
     */
    @BXML
    private BoxPane headerWarningBoxPane;

    @BXML
    private Label headerWarningLabel;

    /**
     * Static, so static renderers such as DateFormatCellRenderer can read it. When checked, one
     * format from dateFormatListButton applies to every date column and per-row formats are
     * hidden.
     */
    @BXML
    private static Checkbox dateFormatCheckbox;

    /**
     * CUSTOM is left out unless CUSTOM_DATES is supported. With that feature the last item is
     * treated as the custom entry.
     */
    @BXML
    private ListButton dateFormatListButton;

    /**
     * Must be non-empty when the custom entry is selected and the single date format checkbox is
     * on.
     */
    @BXML
    private TextInput customDateFormatTextInput;

    /**
     * Set to zero height when TIMING is missing, so the hidden checkbox leaves no empty row.
     */
    @BXML
    private TablePane.Row timingTablePaneRow;

    /**
     * Card 0 shows the preview tabs, card 1 the activity indicator, card 2 the invalid options
     * message and card 3 the manual parse link.
     */
    @BXML
    private CardPane configureColumnsPreviewCardPane;

    /**
     * Card 1 shows the activity indicator while updateSummary runs; card 0 shows the summary.
     */
    @BXML
    private CardPane summaryDocumentCardPane;

    /**
     * Switched to card 1 once the effective user list is filled.
     */
    @BXML
    private CardPane effectiveUserCardPane;

    /**
     * Card 0 while the database list loads, card 1 once it is ready.
     */
    @BXML
    private CardPane databaseCardPane;

    /**
     * Card 0 while table names load, card 1 once they are ready.
     */
    @BXML
    private CardPane tableCardPane;

    @BXML
    private MenuButton customDateFormatMenuButton;

    /**
     * Card 0 shows the new table mappings, card 1 the existing table mappings.
     */
    @BXML
    private CardPane dataMappingsCardPane;

    @BXML
    private TableView dataMappingsTableViewExistingTable;

    /**
     * Added to or removed from the existing table view, depending on whether the target table has
     * any date columns.
     */
    @BXML
    private TableView.Column existingTableDateFormatColumn;

    @BXML
    private TableView.Column newTableSourceColumn;

    @BXML
    private TableView.Column newTableDestinationColumn;

    @BXML
    private TableView.Column existingTableSourceColumn;

    @BXML
    private TableView.Column existingTableDestinationColumn;

    @BXML
    private TablePane dateFormatTablePane;

    @BXML
    private BoxPane dateFormatBoxPane;

    /**
     * Appears on card 3 after an option change that waits for confirmation. Pressing it parses
     * with the current options.
     */
    @BXML
    private LinkButton manualParseLinkButton;

    /**
     * Opens AdvancedOptionsDialog, which is created on first use and then reused.
     */
    @BXML
    private LinkButton advancedOptionsLinkButton;

    /**
     * Starts unchecked and hidden; handleParallelLoadOptionVisibility shows it once enough
     * suitable files are listed.
     */
    @BXML
    private Checkbox parallelModeCheckBox;

    @BXML
    private BoxPane parallelModeBoxPane;

    /**
     * Its card index comes from DataSourceMessage.getIndex.
     */
    @BXML
    private CardPane dataSourceMessageCardPane;

    /**
     * Its text switches between file and directory wording when parallel mode is saved.
     */
    @BXML
    private Label selectLogFileWarningLabel;

    /**
     * This and the following partitioning and location controls are public. The wizard passes
     * itself to TablePartitioningHelper and LocationsHelper.
     */
    @BXML
    public Checkbox partitioningCheck;

    @BXML
    public ListButton ruleList;

    @BXML
    public TablePane partitioningRuleOnColumnsTablePane;

    @BXML
    public BoxPane choosePartitionColumnsBoxPane;

    @BXML
    public BoxPane configurePartitioningWarningBoxPane;

    @BXML
    public Label configurePartitioningWarningLabel;

    @BXML
    public BoxPane configureLocationsWarningBoxPane;

    @BXML
    public BoxPane configureColumnLocationsInfoBoxPane;

    @BXML
    public TablePane partitionTablePane;

    @BXML
    public TablePane partitioningOptionTablePane;

    @BXML
    public TablePane locationsOptionTablePane;

    @BXML
    public TablePane locationsTablePane;

    @BXML
    public Checkbox locationsCheck;

    @BXML
    public ListButton locationTypeList;

    @BXML
    public Label locationLabel;

    @BXML
    public PushButton locationBuilderButton;

    @BXML
    public ScrollPane partitionSpecificationListScrollPane;

    @BXML
    public ListView partitionSpecificationListView;

    @BXML
    public PushButton addPartitionSpecificationButton;

    @BXML
    public PushButton editPartitionSpecificationButton;

    @BXML
    public PushButton removePartitionSpecificationButton;

    /**
     * In table level location mode it must be non-empty outside preview. In per-column mode it
     * supplies the default column locations.
     */
    @BXML
    public TextInput locationTextInput;

    @BXML
    public TextInput partitionColumnsTextInput;

    @BXML
    public PushButton choosePartitionColumnsButton;

    @BXML
    public Border partitioningBorder;

    @BXML
    public Border locationsBorder;

    /**
     * Visible when the latest columns page parse reports trailing data.
     */
    @BXML
    public BoxPane trailingDataWarningBoxPane;

    public static final int LOCATION_COLUMN_INDEX = 10;

    public static final int PARTITION_COLUMN_INDEX = 11;

    public static final int COLUMNS_TABLE_SIZE = 12;

    /**
     * Built near the end of init, after config.instObj is set, and configured at once.
     */
    private TablePartitioningHelper partitioningHelper;

    private LocationsHelper locationsHelper;

    /**
     * Null until the advanced options link is first pressed. While null, escapes and strictNulls
     * are saved as false.
     */
    private AdvancedOptionsDialog advancedOptionsDialog;

    /**
     * Three countdowns are expected: one from initEffectiveUser, one from the initializing
     * refreshTableNames and one from the initializing databasesListButtonSelectedIndexChanged.
     */
    private static int BACKGROUND_INITIALIZATION_TASK_COUNT = 3;

    /**
     * Awaited before the destination page is shown, so users, databases and table names are loaded
     * by then.
     */
    private final CountDownLatch backgroundInitializationLatch = new CountDownLatch(BACKGROUND_INITIALIZATION_TASK_COUNT);

    /**
     * Passed to the parser through ParseOptions, and read for the IP and boolean hints in
     * handleErrorStatesAndTooltipText.
     */
    private DataTypeSupportInfo dataTypeSupportInfo = new DataTypeSupportInfo();

    private static Color DARK_GREEN = new Color(34, 139, 34);

    private static Color LIGHT_GRAY = new Color(0x88, 0x88, 0x88);

    /**
     * Set only when the load produced output. addAdditionalOutputContent returns at once while it
     * is null.
     */
    VWLoadParseResult vwloadParseResult;

    public static final String NULL_PLACEHOLDER = "[null]";

    /**
     * One shared instance. Its per-cell fields work because render sets them just before the
     * styles for that cell are computed.
     */
    static NullAwareCellRenderer nullAwareCellRenderer = new NullAwareCellRenderer();

    /**
     * Set when the last option change waits for a manual parse. Leaving the columns page then
     * queues that parse.
     */
    private boolean requiresManualParse = false;

    private boolean MOCK_EXECUTION_EXCEPTION_AFTER_TABLE_CREATION = false;

    /**
     * True while a table created by this run still exists after a failed or warned load. It
     * selects the delete question in performPostFailureCleanup and the jump back to the
     * destination page.
     */
    public boolean tableExistsAfterFailedExecution = false;

    /**
     * Set when the user edits or inserts mappings. While set, entering the mappings page keeps the
     * current mappings instead of rebuilding them.
     */
    private boolean hasCurrentUserDataMappings;

    /**
     * Treated like hasCurrentUserDataMappings; invalidateDataMappings clears both flags.
     */
    public boolean hasCurrentPartitionMappings;

    /**
     * Written by the confirmation dialog's close listener and returned by
     * onDifferentPageRequested.
     */
    private boolean cancelPreviousPageRequestFlag;

    /**
     * Set once the user accepts losing mappings; the warning is then not asked again.
     */
    private boolean haveAcceptedDataMappingsWarning = false;

    public static final Font OUTPUT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    public static final Font ITALIC_FONT = new Font("SansSerif", Font.ITALIC, 12);

    public static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);

    /**
     * Static, but loaded from localized resources in init. Shown as the source text of inserted
     * columns.
     */
    private static String NOT_APPLICABLE_TEXT;

    /**
     * Localized format string that insertColumn fills with newColumnCount.
     */
    private static String NEW_COLUMN_DEFAULT_NAME;

    static FontRenderContext fontRenderContext = Platform.getFontRenderContext();

    /**
     * Added to widths from getRequiredColumnWidthForText when mapping and preview columns are
     * sized.
     */
    public static int ADDITIONAL_COLUMN_WIDTH_PADDING = 15;

    /**
     * Localized label that DestinationCellRenderer shows for ignored rows; static so that static
     * renderer can use it.
     */
    private static String ignoredString;

    /**
     * True while init runs; parseOptionsChanged returns before parsing while it is set.
     */
    private boolean isInitializing;

    private DirectorMain appObject;

    /**
     * Incremented for each inserted column, so default names do not repeat within one wizard.
     */
    private int newColumnCount = 0;

    /**
     * True while updateFormFromConfig pushes recognized options into the widgets, so their
     * listeners do not start a parse.
     */
    private boolean isUpdatingColumnOptionsFromConfig = false;

    /**
     * Created lazily with the current character set and reset to null whenever the data source
     * page is saved, so the next recognition uses the new charset.
     */
    private ColumnOptionsRecognizer columnOptionsRecognizer = null;

    private ImportWizardOptions options;

    private SummaryDocument summaryDocument;

    private SQLFormatter sqlFormatter = new SQLFormatter();

    /**
     * Page indices count the welcome page as 0. Without it, handlers add one to the index they
     * receive before comparing with these constants.
     */
    public static final int WELCOME_PAGE_INDEX = 0;

    public static final int DATA_SOURCE_PAGE_INDEX = 1;

    public static final int COLUMNS_PAGE_INDEX = 2;

    public static final int DESTINATION_PAGE_INDEX = 3;

    public static final int DATA_MAPPINGS_PAGE_INDEX = 4;

    public static final int COMPLETE_WIZARD_PAGE_INDEX = 5;

    public static final int EXECUTION_PAGE_INDEX = 6;

    private int maxTableNameLength;

    /**
     * New table mappings, rebuilt on entering the mappings page unless the user already has
     * mappings.
     */
    public List<BaseColumnBean> dataMappingsNewTable;

    /**
     * Existing table mappings, rebuilt under the same rule as dataMappingsNewTable.
     */
    List<BaseColumnBean> dataMappingsExistingTable;

    /**
     * updateSummary does nothing until this is true.
     */
    boolean hasEnteredCompleteWizardPage = false;

    /**
     * Set when a file is added. The next entry into the columns page runs recognition once and
     * clears it.
     */
    boolean needsColumnOptionsGuessing = true;

    /**
     * Latest name from generateTableName, applied to the table name input through a queued
     * runnable.
     */
    String generatedTableName = null;

    /**
     * Localized other label. It is also a spinner entry, and spinner items are compared with it to
     * detect the other choice.
     */
    private static String otherSpinnerValue;

    /**
     * Result of the latest columns page parse. Its previews feed the preview tabs, validation and
     * generateTableName.
     */
    private ParseResult parseResult;

    /**
     * Table name derived from the first file, without a suffix, set by generateTableName. An
     * existing table of that name is preselected.
     */
    String coreName;

    PreviewDataDialog previewDataDialog = new PreviewDataDialog();

    PreviewSQLDialog previewSQLDialog = new PreviewSQLDialog();

    IntValidator intValidator = new IntValidator();

    /**
     * Database infos keyed by name, taken from info.dbs.
     */
    Map<String, DatabaseInfo> databaseMap;

    /**
     * Non-system tables of the selected database keyed by name, limited to X100 tables on X100
     * instances. It is null while no database is selected.
     */
    Map<String, TableObject> tablesMap;

    private String defaultUser = null;

    private List<String> sourcesList;

    /**
     * Choices for the existing table destination list: the ignored marker first, then the target
     * table's column names.
     */
    private List<String> destinationsList;

    /**
     * Names of existing table columns whose type is date or ansidate, and null in new table mode.
     * Static so static renderers can read it.
     */
    private static HashSet<String> dateDestinationsHash;

    private CreateDatabaseSheet createDatabaseDialog = null;

    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    /**
     * Once true, refreshTableNamesImplementation no longer replaces the name with a generated one.
     */
    public boolean hasUserManuallyChangedTableName = false;

    TableNameTextInputContentListener tableNameTextInputContentListener = new TableNameTextInputContentListener();

    /**
     * Passed to ParseOptions; these two flags shape the preview tabs the parser builds.
     */
    boolean showPreviewFileNamesInTabs = true;

    boolean showPreviewRowsLabel = false;

    static final String DEFAULT_DATATYPE = "varchar(255)";


	/**
	 * Added only after the initial database selection in refreshTableNames, so selections made
	 * during startup do not trigger it.
	 */
	ListButtonSelectionListener databasesListButtonSelectionListener = new ListButtonSelectionListener()
	{
		public void selectedIndexChanged(final ListButton listButton, final int previousSelectedIndex)
		{
		    // A different database makes the existing mappings stale, so they are dropped before
		    // its tables are loaded.
		    invalidateDataMappings();
			databasesListButtonSelectedIndexChanged(false, false);
		}

		public void selectedItemChanged(final ListButton listButton, final Object previousSelectedItem)
		{
			// nothing to do
		}
	};


    /*
     * Action that presses the "Remove Files" button.
    */
                
    Action removeFilesAction = new Action() {

        @Override
        public void perform(Component source)
        {
            removeFilesButton.press();
        }
    };

	
	/**
	 * Copies the two advanced checkboxes into config whenever the dialog closes, then refreshes
	 * the summary.
	 */
	final DialogCloseListener advancedOptionsDialogCloseListener = new DialogCloseListener() {
	        @Override
	        public void dialogClosed(Dialog dialog, boolean modal) {
	        	config.completeWizardOptions.escapes = advancedOptionsDialog.escapesCheckbox.isSelected();
	        	config.completeWizardOptions.strictNulls = advancedOptionsDialog.strictNullsCheckbox.isSelected();
	        	updateSummary();
	        }
	    };

	/**
	 * Rebuilds the skip records spinner around the new value. It removes itself first, because the
	 * rebuild changes the selection and would call it again. init calls it with a null spinner,
	 * where nothing is registered yet, and the final add registers it for the first time.
	 */
	SpinnerSelectionListener spinnerSelectionListener = new SpinnerSelectionListener.Adapter() {
		@Override
		public void selectedIndexChanged(Spinner spnr, int i) {
			if (spnr != null) {
				skipRecordsSpinner.getSpinnerSelectionListeners().remove(this);
			}
			configureNumericSpinner(DataLoaderWizard.this.skipRecordsSpinner, otherSkipRecordsTextInput, false);
			skipRecordsSpinner.getSpinnerSelectionListeners().add(this);
		}
	};

	SpinnerSelectionListener terminateAfterFailedSpinnerSelectionListener = new SpinnerSelectionListener.Adapter() {

		@Override
		public void selectedIndexChanged(Spinner spnr, int i) {
			if (spnr != null) {
				terminateAfterFailedSpinner.getSpinnerSelectionListeners().remove(this);
			}
			// Items are numbers here, since this spinner is built without an other entry. The
			// chosen count reaches config before the rebuild.
			config.completeWizardOptions.failedRecords = Integer.parseInt(terminateAfterFailedSpinner.getSelectedItem().toString());
			updateSummary();
			configureNumericSpinner(DataLoaderWizard.this.terminateAfterFailedSpinner, null, false);
			terminateAfterFailedSpinner.getSpinnerSelectionListeners().add(this);
		}
	};

	/**
	 * The add and remove actions just press their buttons, so the context menu and the buttons
	 * share one listener.
	 */
	Action addLocalAction = new Action() {
		@Override
		public void perform(Component source) {
			addLocalFilesButton.press();
		}
	};

	Action addRemoteAction = new Action() {
		@Override
		public void perform(Component source) {
			addRemoteFilesButton.press();
		}
	};

	Action addHDFSAction = new Action() {
		@Override
		public void perform(Component source) {
			addHDFSFilesButton.press();
		}
	};

	/**
	 * Builds the files list context menu each time it opens, choosing items from the same instance
	 * flags that decide which add buttons are wired.
	 */
	private MenuHandler filesListMenuHandler = new MenuHandler.Adapter() {
		@Override
		public boolean configureContextMenu(Component component, Menu menu, int x, int y) {
			Menu.Section menuSection = new Menu.Section();
			menu.getSections().add(menuSection);
			
			if (config.isLocalInstance || config.isRemoteUploadSupported) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addLocal", addLocalAction);
			}
			if (!config.isLocalInstance) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addRemote", addRemoteAction);
			}
			if (config.instObj.isOnHadoop()) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addHDFS", addHDFSAction);
			}
			addMenuItem(menuSection, "RemoveFiles.png", "dataLoaderWizard.dataSourcePage.remove", removeFilesAction);
			// Returning true stops the menu event from propagating, so filesListScrollPane, which
			// has this same handler, does not add a second section.
			return true;
		}
	};

    /**
     * Filled by wireMenuSection. ContextMenuHandler, insertColumn and deleteColumn enable or
     * disable its actions.
     */
    private EnumMap<ActionType, DataMappingAction> actionMap = new EnumMap<ActionType, DataMappingAction>(
            ActionType.class);

    /**
     * Maps an existing table column name to '<type>, nullable' or '<type>, not nullable'.
     * DataMapping.getExistingColumnDataType reads it.
     */
    HashMap<String, String> existingTableDataTypes = new HashMap<>();

    private ContextMenuHandler menuHandler = new ContextMenuHandler();

    /**
     * Suggestion menu items carry the suggested name as their automation ID, so the action reads
     * the value from the clicked component.
     */
    Action setDestinationAction = new Action() {

        @Override
        public void perform(Component source) {
            DataMapping mapping = (DataMapping) dataMappingsTableView.getSelectedRow();
            String automationID = source.getAutomationID();
            log(String.format("Setting destination: '%1$s'", automationID), LogLevel.TRACE);
            mapping.setColumnName(automationID);
            handleErrorStatesAndTooltipText();
        }

    };

    /**
     * setDataType decodes the suggested text. An undecodable value keeps the old type and shows a
     * warning.
     */
    Action setDataTypeAction = new Action() {

        @Override
        public void perform(Component source) {
            DataMapping mapping = (DataMapping) dataMappingsTableView.getSelectedRow();
            String automationID = source.getAutomationID();
            log(String.format("Setting data type: '%1$s'", automationID), LogLevel.TRACE);
            mapping.setDataType(automationID);
            handleErrorStatesAndTooltipText();
        }

    };

    /**
     * Marks the table name as changed by the user on its first text change. The flag then keeps
     * generated names from overwriting it.
     */
    public class TableNameTextInputContentListener extends TextInputContentListener.Adapter {

        @Override
        public void textChanged(TextInput textInput) {
            if (!hasUserManuallyChangedTableName) {
                log("User manually changed table name.", LogLevel.DEBUG);
                hasUserManuallyChangedTableName = true;
            }
        }
    }

    /**
     * Closes the SQL preview's template and restores the wizard with ensureEnabled.
     */
    final DialogCloseListener previewSQLDialogCloseListener = new DialogCloseListener() {

        @Override
        public void dialogClosed(Dialog dialog, boolean modal) {
            previewSQLDialog.dialogTemplate.close();
            ensureEnabled();
        }
    };

    /**
     * Restores the wizard with ensureEnabled when the data preview closes.
     */
    final DialogCloseListener previewDataDialogCloseListener = new DialogCloseListener() {

        @Override
        public void dialogClosed(Dialog dialog, boolean modal) {
            ensureEnabled();
        }
    };

    /**
	 * Updates the corner label of the tab pane from the given previews
	 * whenever the selected tab changes.
	 */
    public class UpdateLabelTabPaneSelectionListener extends TabPaneSelectionListener.Adapter {

        /**
         * Fixed list given at construction, the preview dialog's dataFilePreviews, which
         * parseForPreviewData clears and refills without replacing.
         */
        private List<DataFilePreview> previews = null;

        public UpdateLabelTabPaneSelectionListener(List<DataFilePreview> previews) {
            this.previews = previews;
        }

        @Override
        public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex) {
            updateCornerLabel(tabPane, previews);
        }
    }

    /**
	 * Update the corner label in the tabPane based on the previews of the
	 * current parse result.
	 */
    public class UpdateLabelFromLatestParseTabPaneSelectionListener extends TabPaneSelectionListener.Adapter {

        private List<DataFilePreview> previews = null;

        @Override
        public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex) {
            // Reads parseResult when the tab changes, so the label follows whichever parse ran
            // last.
            updateCornerLabel(tabPane, parseResult.previews);
        }
    }

    /**
	 * Update the corner label in the tabPane based on the selected preview,
	 * with a link to the details of a parse exception or of trailing data.
	 */
    private void updateCornerLabel(TabPane tabPane, List<DataFilePreview> previews) {
        tabPane.setCorner(null);
        Component corner = null;
        // Needs a selected tab and at least one preview. Tab i shows preview i, because each parse
        // adds one tab per preview in order.
        if (tabPane != null && tabPane.getTabs().getLength() > 0 && tabPane.getSelectedIndex() != -1 && previews.getLength() > 0) {
            final DataFilePreview preview = previews.get(tabPane.getSelectedIndex());
            final Exception parseException = preview.getParseException();
            // A parse exception takes priority over trailing data; its link opens the exception
            // details.
            if (parseException != null) {
                LinkButton linkButton;
                corner = linkButton = getLinkButton("ErrorSmall.png", preview.getLabelText(), preview.getStyleName(), new ButtonPressListener() {

                    public void buttonPressed(Button button) {
                        MessageDialog.showException(dialogTemplate.getWindow(), parseException);
                    }
                });
            } else if (preview.hasTrailingData()) {
                // Trailing data gets a warning link that opens a simple explanatory alert.
                LinkButton linkButton;
                corner = linkButton = getLinkButton("WarningSmall.png", preview.getLabelText(), preview.getStyleName(), new ButtonPressListener() {

                    public void buttonPressed(Button button) {
                        DialogUtil.showSimpleAlert(MessageType.WARNING, "%dataLoaderWizard.trailingDataWarning", getWindow());
                    }
                });
            } else {
                // Otherwise a plain label carries the preview's text and style name.
                Label label = new Label();
                label.setText(preview.getLabelText());
                label.setStyleName(preview.getStyleName());
                corner = label;
            }
        }
        // A new right-aligned box pane replaces the corner each time, empty when no preview
        // applies, so no stale label remains.
        BoxPane cornerBoxPane = new BoxPane();
        AppUtil.setStyles(cornerBoxPane, "{horizontalAlignment:'right', verticalAlignment:'center', padding:{left:10}}");
        if (corner != null) {
            cornerBoxPane.add(corner);
        }
        tabPane.setCorner(cornerBoxPane);
    }

    /**
     * Builds a link button from an icon name, text, style name and press listener.
     */
    private LinkButton getLinkButton(String imageName, String text, String styleName, ButtonPressListener listener) {
        LinkButton linkButton = new LinkButton();
        ButtonData buttonData = new ButtonData();
        buttonData.setIcon(AppUtil.loadImage(imageName));
        buttonData.setText(text);
        linkButton.setButtonData(buttonData);
        linkButton.setStyleName(styleName);
        linkButton.getButtonPressListeners().add(listener);
        return linkButton;
    }

    protected static boolean isDebugMode() {
        return GenericWizard.isDebugMode();
    }

    /**
     * Fills the effective user list and selects the user whose name matches
     * config.destinationOptions.effectiveUser, ignoring case. With pendingUpdates the work is
     * queued on the running task; with null it goes to ApplicationContext.queueCallback.
     */
    private void setupUserList(java.util.List<Runnable> pendingUpdates) {
        Runnable task = new Runnable() {

            public void run() {
                effectiveUserListButton.setListData(info.usersList);
                for (UserInfo ui : info.usersList) {
                    // Case is ignored, so a connection user name in different case still finds its
                    // entry.
                    if (ui.obj.name.equalsIgnoreCase(config.destinationOptions.effectiveUser)) {
                        effectiveUserListButton.setSelectedItem(ui);
                        break;
                    }
                }
                // The listener is added after the initial selection, so setting that selection
                // does not run it.
                effectiveUserListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

                    @Override
                    public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                        config.destinationOptions.effectiveUser = (((UserInfo) listButton.getSelectedItem()).obj).name;
                    }
                });
                // Card 1 replaces the loading card once the list is in place.
                effectiveUserCardPane.setSelectedIndex(1);
            }
        };
        if (pendingUpdates != null) {
            pendingUpdates.add(task);
        } else {
            ApplicationContext.queueCallback(task);
        }
    }

	/**
	 * Each constructor puts what it knows into config before init, because init and the startup
	 * tasks read config.instanceInfo, databaseInfo and tableInfo. open then shows the wizard.
	 */
	public DataLoaderWizard(final DirectorMain appObject, final InstanceInfo ii) {
		super(ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		config.instanceInfo = ii;
		init(appObject);
		open();
	}

	public DataLoaderWizard(final DirectorMain appObject, final DatabaseInfo databaseInfo) {
		super(databaseInfo.ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		// A system database is not kept, so the database list starts at its Select prompt.
		if (!databaseInfo.obj.sysObj)
		{
			config.databaseInfo = databaseInfo;
		}
		config.instanceInfo = databaseInfo.ii;
		init(appObject);
		open();
	}

	/**
	 * The table's database is preselected, and refreshTableNames later switches to existing table
	 * mode when the table is not a system table.
	 */
	public DataLoaderWizard(final DirectorMain appObject, final TableInfo tableInfo) {
		super(tableInfo.ii, "dialogs/dataloader/data_loader_wizard", "%dataLoaderWizard.title", 555, 610);
		config.instanceInfo = tableInfo.ii;
		config.tableInfo = tableInfo;
		config.databaseInfo = tableInfo.getDatabase();
		init(appObject);
		open();
	}

    /**
     * Defaults the effective user to the connection's user name. A loaded user list is applied at
     * once; otherwise users are loaded in a long running task. Both paths count the latch down
     * once.
     */
    private void initEffectiveUser()
    {      
        defaultUser = config.instObj.getUserName();
        config.destinationOptions.effectiveUser = defaultUser;
        if (info.usersList != null)
        {
            setupUserList(null);
            backgroundInitializationLatch.countDown();
        } else
        {
            executeLongRunningTask(new LongRunningTask()
            {
                @Override
                public void beforeTaskStarted()
                {
                    // Nothing to do.
                }

                @Override
                public void afterTaskFinished()
                {
                    backgroundInitializationLatch.countDown();
                }

                @Override
                public void performTask(java.util.List<Runnable> pendingUpdates)
                {
                    // Checked again inside the task, so a list loaded in the meantime is not
                    // loaded twice.
                    if (info.usersList == null)
                    {
                        // load the users of the instance
                        info.loadUsers(false);
                    }
                    setupUserList(pendingUpdates);
                }
                
                @Override
                public String getName()
                {
                    return "Initialize effective user";
                }
            });
        }        
    }

	/**
	 * Read from the user preferences; the welcome page checkbox stores the inverse of its state
	 * there.
	 */
	@Override
	protected boolean getHasWelcomePage()
	{
		return appObject.preferences.getShowDataLoaderWelcomePage();
	}


	/**
	 * Stores the database choice and reloads its table names. With initializing true, navigation
	 * is left alone, the reload runs only when forceRefresh is set, and the latch is counted down
	 * afterwards. Otherwise navigation is disabled for the duration.
	 */
	private void databasesListButtonSelectedIndexChanged(final boolean initializing, final boolean forceRefresh)
	{
		executeLongRunningTask(new LongRunningTask()
		{
			@Override
			public void beforeTaskStarted()
			{
				if (!initializing)
				{
					log("databasesListButtonSelectedIndexChanged method is disabling the navigation.", LogLevel.TRACE);
					disableNavigation();
				}
				// The table list shows its loading card while names are replaced.
				tableCardPane.setSelectedIndex(0);
				storeDatabaseChoice();
			}

			@Override
			public void afterTaskFinished()
			{
				if (!initializing)
				{
					log("databasesListButtonSelectedIndexChanged method is enabling the navigation.", LogLevel.TRACE);
					enableNavigation();
				}
				// The existing table warning depends on the reloaded table count, so it is
				// recomputed afterwards.
				if (existingTableRadioButton.isSelected())
				{
					handleExistingTablesConfig();
				}
				else
				{
					existingTablesWarningBoxPane.setVisible(false);
				}
				tableCardPane.setSelectedIndex(1);
				// Only the startup call counts down; later database changes leave the latch alone.
				if (initializing)
				{
					backgroundInitializationLatch.countDown();
				}
			}

			@Override
			public void performTask(java.util.List<Runnable> pendingUpdates)
			{
				// During startup refreshTableNames has just loaded names for the first database
				// choice, so they are reloaded only when forceRefresh reports that the choice
				// changed.
				if (!initializing || forceRefresh)
					refreshTableNamesImplementation(pendingUpdates, initializing);
			}
			
			
            @Override
            public String getName()
            {
                return "database list button selected index changed";
            }
		});
	}

	/**
	 * Index 0 is the Select prompt, meaning no database. Any other item is looked up in
	 * databaseMap by name. A null selected item leaves config.databaseInfo unchanged but still
	 * hides the warning.
	 */
	private void storeDatabaseChoice()
	{
	    if (isFirstItemSelected(databaseNameListButton))
	    {
	        config.databaseInfo = null;
			selectDatabaseWarningBoxPane.setVisible(true);
	    }
	    else
	    {
	        Object selectedItem = databaseNameListButton.getSelectedItem();
	        if (selectedItem != null)
	        {
	            config.databaseInfo = databaseMap.get(selectedItem.toString());
	        }
			selectDatabaseWarningBoxPane.setVisible(false);
	    }
	}

    
    /**
     * Wires the wizard once super.init has run; BXML fields are used right after it. Feature
     * checks against the instance's load function level hide unsupported controls, option lists
     * get data, listeners and validators are added, and startup tasks for users, databases and
     * table names begin. isInitializing stays true throughout, so listeners fired by these setup
     * calls do not parse.
     */
    protected void init(DirectorMain appObject)
    {
        
        this.appObject = appObject;
        
        isInitializing = true;

        super.init();

        log("Initialization for Import Wizard commencing.");

        // These static strings are reloaded per wizard from localized resources.
        NOT_APPLICABLE_TEXT     = Intl.getString("dataLoaderWizard.dataMappingsPage.notApplicable");
        NEW_COLUMN_DEFAULT_NAME = Intl.getString("dataLoaderWizard.dataMappingsPage.newColumnDefaultName");
        
        options = new ImportWizardOptions();        
        
        // All later instance checks read config.instObj, so it is set first.
        config.instObj      = config.instanceInfo.getInstanceObject();
        config.isLocalInstance = config.instObj.isLocalInstance();
        config.isRemoteUploadSupported = config.instObj.isRemoteUploadSupported();

        IIapi.VersionInfo versionInfo = config.instObj.getVersionInfo();
        // The function level decides the feature set that every VWLoadFeatureSet check below
        // reads, so it is set before them.
        config.setVWLoadFunctionLevel(versionInfo);
        if (!config.getFeatureSet().contains(VWLoadFeatureSet.FREQUENCY)) {
            log("Hiding v2 Verbose Frequency functionality.");
            verboseFrequencyCheckbox.setVisible(false);
            verboseFrequencyTextInput.setVisible(false);
            verboseFrequencyUnitListButton.setVisible(false);
        }

        if (!config.getFeatureSet().contains(VWLoadFeatureSet.TIMING)) {
            log("Hiding v2 Timing functionality.");
            timingCheckbox.setVisible(false);
            // Hiding the checkbox alone would leave an empty row, so the row height is set to zero
            // as well.
            timingTablePaneRow.setHeight(0);
        }
        
        // Upper bound used when generateTableName shortens names.
        maxTableNameLength = config.instObj.getMaxTableNameLength();

        setFailMoreInfoButtonText(Intl.getString("dataLoaderWizard.executionPage.failedRecords"));

        // Windows instances do not offer text mode or substitutions. The second charset row is
        // collapsed and the border gets the generic options title.
        if (config.instanceInfo.isWindows()) {
            log("This is a Windows instance.");
            log("Hiding text mode checkbox and substitutions functionality "
                    + "since it is not a Linux instance.", LogLevel.DEBUG);
            this.textModeCheckbox.setVisible(false);
            this.substitutionsLabel.setVisible(false);
            this.substitutionsBoxPane.setVisible(false);
            // Collapse the second row of the character set options table pane.
            characterSetOptionsTablePane.getRows().get(1).setHeight(0);
            characterSetOptionsBorder.setTitle(Intl.getString("dataLoaderWizard.dataSourcePage.options"));
        }
        else
        {
            // Non-Windows instances still hide text mode without the TEXT_MODE feature.
            if (!config.getFeatureSet().contains(VWLoadFeatureSet.TEXT_MODE)) {
                this.textModeCheckbox.setVisible(false);
            }
        }

        // Loaded before any spinner is built, since configureNumericSpinner compares items with
        // it.
        otherSpinnerValue = Intl.getString("dataLoaderWizard.other");
        
        // Welcome text is added only when the welcome page is part of this run.
        if (welcomePageShownThisRun)
        {
            log("Initializing the start page", LogLevel.DEBUG);
            startPageTitle.add(Intl.getString("dataLoaderWizard.welcomePage.title"));
            startPageDescription1.add(
                    Intl.getString("dataLoaderWizard.welcomePage.description1"));
            startPageDescription2.add(
                    Intl.getString("dataLoaderWizard.welcomePage.description2"));
        }
        else
        {
            log("The startup page is configured to not start.", LogLevel.DEBUG);
        }


        //
        // Attach listeners and validators where needed.
        //

        removeFilesAction.setEnabled(false);

        // The preview buttons only log and delegate to their handlers.
        previewSqlPushButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("PREVIEW SQL", LogLevel.BUTTON);
                previewSQLPushButtonClickHandler();
            }
        });

        previewDataPushButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("PREVIEW DATA", LogLevel.BUTTON);
                previewDataPushButtonClickHandler();
            }
        });

        // Option lists are filled and given defaults before the parse-triggering listeners are
        // added below, so setting the defaults does not start parses.
        initializeInstanceName();
        initializeSubstitutions();
        initializeCharacterSets();
        initializeColumnDelimiters();
        initializeRowDelimiters();
        initializeEscapeCharacter();
        initializeNullCharacter();
        initializeQuoteCharacters();

        // Frequency widgets get data and listeners only when the feature exists; otherwise they
        // were hidden above.
        if (config.getFeatureSet().contains(VWLoadFeatureSet.FREQUENCY)) {
            configureFrequencyFunctionality();
        }

        this.configureDateFormatFunctionality();

        // Automatically check/uncheck the "Header contains column names"
        // checkbox setup consistent with that of "Contains Header Row".
        containsHeaderRowCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                // Header names need a header row, so this checkbox drives both the enabled and the
                // checked state of the names checkbox.
                boolean isChecked = containsHeaderRowCheckbox.isSelected();

                headerContainsColumnNamesCheckbox.setEnabled(isChecked);
                headerContainsColumnNamesCheckbox.setSelected(isChecked);

                headerWarningBoxPane.setVisible(false);

                // False, so toggling the header parses at once.
                parseOptionsChanged(false);
            }
        });


        headerContainsColumnNamesCheckbox.getButtonPressListeners().add(
            new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button)
                {
                    parseOptionsChanged(false);
                }
        });


        // "Column Parsing" tab -- Column delimiter"

        columnDelimiterListButton.getListButtonSelectionListeners().add(
                new ColumnPageOptionsListButtonPressListener());

        // Typing an other value always waits for a manual parse, while list changes wait only when
        // the other item is picked. The same pair of listeners is repeated for the row delimiter,
        // quote, null value and escape below.
        otherColumnDelimiterTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());


        // "Column Parsing" tab -- Row delimiter"
        rowDelimiterListButton.getListButtonSelectionListeners().add(
                new ColumnPageOptionsListButtonPressListener());
        otherRowDelimiterTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());
        
                
        // "Column Parsing" tab -- Quote character"
        this.quoteCharacterListButton.getListButtonSelectionListeners().add(
                new ColumnPageOptionsListButtonPressListener());
        otherQuoteCharacterTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());

        
        
         // "Column Parsing" tab -- Null character"
        nullValueListButton.getListButtonSelectionListeners().add(
                new ColumnPageOptionsListButtonPressListener());
        otherNullValueTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());

        escapeCharacterListButton.getListButtonSelectionListeners().add(
                new ColumnPageOptionsListButtonPressListener());
        otherEscapeCharacterTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());

        // A spinner change also waits for the manual parse link.
        skipRecordsSpinner.getSpinnerSelectionListeners().add(
                new SpinnerSelectionListener.Adapter() {

            @Override
            public void selectedItemChanged(Spinner spinner, Object previousValue)
            {
                // Call the generic routine that updates things when any of
                // the "Column Parsing" tab options change.
                parseOptionsChanged(true);
            }
        });

        // "Column Parsing" tab -- "Skip records" "other" spinner value"
        otherSkipRecordsTextInput.getTextInputContentListeners().add(
                new ColumnPageOptionsTextInputContentChangedListener());


        // FILES PAGE

        //   Enable the "Remove Files" button and menu item only when there's
        // at least one selected item in the list.
        filesListView.getListViewSelectionListeners().add(
                new ListViewSelectionListener.Adapter() {

            @Override
            public void selectedRangesChanged(ListView listView,
                                              Sequence<Span> previousSelectedRanges)
            {
                // Enabled whenever at least one item is selected.
                boolean enabled = (filesListView.getSelectedItems().getLength() > 0);

                removeFilesButton.setEnabled(enabled);
                removeFilesAction.setEnabled(enabled);
            }
        });

        removeFilesButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("REMOVE FILES", LogLevel.BUTTON);
                removeFilesButtonClickHandler();
            }
        });

        // Local browsing is offered for a local instance or one that accepts uploads.
        if (config.isLocalInstance || config.isRemoteUploadSupported)
        {
            addLocalFilesButton.getButtonPressListeners().add(
                    new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button)
                {
                    log("ADD LOCAL FILES", LogLevel.BUTTON);
                browseForLocalDataFiles(addLocalFilesButton);
                }
            });
        } else {
            addLocalFilesButton.setVisible(false);
        }


        // Remote browsing is offered only for a non-local instance.
        if (!config.isLocalInstance) {
            addRemoteFilesButton.getButtonPressListeners().add(
                    new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button)
                {
                    log("ADD REMOTE FILES", LogLevel.BUTTON);
                    browseForDataFiles(LocalOrRemoteFileBrowser.BrowsingMode.REMOTE, addRemoteFilesButton);
                }
            });
        } else {
            addRemoteFilesButton.setVisible(false);
        }

        // HDFS browsing needs Hadoop without isOnMapR; the REMOTEMAPR button below covers the
        // isOnMapR case.
        if (config.instObj.isOnHadoop() && !config.instObj.isOnMapR())
        {
            addHDFSFilesButton.getButtonPressListeners().add(
                    new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button)
                {
                    log("ADD HDFS FILES", LogLevel.BUTTON);
                    browseForDataFiles(LocalOrRemoteFileBrowser.BrowsingMode.HDFS, addHDFSFilesButton);
                }
            });
        } else {
            addHDFSFilesButton.setVisible(false);
        }

        if (config.instObj.isOnMapR())
        {
            addMapRFilesButton.getButtonPressListeners().add(
                    new ButtonPressListener() {
                @Override
                public void buttonPressed(Button button)
                {
                    log("ADD MAPR FILES", LogLevel.BUTTON);
                    browseForDataFiles(LocalOrRemoteFileBrowser.BrowsingMode.REMOTEMAPR, addMapRFilesButton);
                }
            });
        } else {
            addMapRFilesButton.setVisible(false);
        }

        // DATABASE/TABLE PAGE
        newDatabasePushButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("NEW DATABASE", LogLevel.BUTTON);
                newDatabasePushButtonClickHandler();
            }
        });

        // Switching destination type drops user mappings before the controls are toggled.
        newTableRadioButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("NEW TABLE", LogLevel.BUTTON);
                invalidateDataMappings();
                destinationRadioButtonChangedHandler();
            }
        });

        existingTableRadioButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("EXISTING TABLE", LogLevel.BUTTON);
                invalidateDataMappings();
                destinationRadioButtonChangedHandler();
            }
        });


        // EXECUTION PAGE

        spinnerSelectionListener.selectedIndexChanged(null, 0);

        // Shows the no-files warning card, since no files are listed yet.
        handleDataSourcePageMessage();

        logFailedRecordsCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                log("FAILED RECORDS CHECKBOX", LogLevel.BUTTON);

                boolean selected = button.isSelected();

                // The browse button follows the checkbox only when it is enabled at all.
                if (failedRecordsLogFileBrowserPushButton.isEnabled())
                {
                    failedRecordsLogFileBrowserPushButton.setVisible(selected);
                }
                failedRecordsLogPathTextInput.setVisible(selected);

                if (selected)
                {
                    String failedRecordsText = failedRecordsLogPathTextInput.getText();
                    // A default path is filled in only when the field is empty, so a typed path
                    // survives toggling.
                    if (CharUtil.isNullOrEmpty(failedRecordsText))
                    {
                        // Generate a failed records log path only if one hasn't yet
                        // been specified.
                        failedRecordsLogPathTextInput.setText(
                                                    generateDefaultLogLocation());
                    }
                }
                
                // Recomputed after the path may have been filled in.
                handleLogfilePathWarning();
            }

        });

        failedRecordsLogPathTextInput.getTextInputContentListeners().add(
                new TextInputContentListener.Adapter() {

            @Override
            public void textChanged(TextInput textInput)
            {
                handleLogfilePathWarning();
            }
        });


        // The spinner is visible only while the checkbox is on.
        terminateAfterFailedCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                terminateAfterFailedSpinner.setVisible(button.isSelected());
            }
            });

        handleTablePaneRowHeights();

        // These validators mark invalid other values as the user types. validate and
        // validateParseOptions repeat the same checks before moving on.
        otherCharacterSetTextInput.setValidator(new Validator() {

            @Override
            public boolean isValid(String text)
            {
                return isCharacterSetValid(text);
            }
        });

        otherSubstitutionTextInput.setValidator(new Validator() {
            @Override
            public boolean isValid(String text)
            {
                return isSubstitutionValid(text);
            }
        });


        otherRowDelimiterTextInput.setValidator(new Validator() {

            @Override
            public boolean isValid(String text)
            {
                return isRowDelimiterValid(text);
            }
        });

        otherColumnDelimiterTextInput.setValidator(new Validator() {
            @Override
            public boolean isValid(String text)
            {
                return isColumnDelimiterValid(text);
            }
        });

        otherQuoteCharacterTextInput.setValidator(new Validator() {

            @Override
            public boolean isValid(String text)
            {
                return isQuoteCharacterValid(text);
            }
        });

        otherEscapeCharacterTextInput.setValidator(new Validator() {
            @Override
            public boolean isValid(String text)
            {
                return isEscapeCharacterValid(text);
            }
        });

        otherNullValueTextInput.setValidator(new Validator() {

            @Override
            public boolean isValid(String text)
            {
                return isNullValueValid(text);
            }
        });


        // Starts at 0, so the text is a valid integer if the other entry is chosen before anything
        // is typed.
        otherSkipRecordsTextInput.setText("0");
        otherSkipRecordsTextInput.setValidator(intValidator);

        // The same handler is set on the list and its scroll pane, so a right-click on empty space
        // also opens the menu.
        filesListView.setMenuHandler(filesListMenuHandler);
        filesListScrollPane.setMenuHandler(filesListMenuHandler);


        // These listeners copy each execution option into config as soon as it changes and refresh
        // the summary, so the summary follows the form while the complete page is shown.
        showVerboseOutputCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                config.completeWizardOptions.showVerboseOutput =
                        showVerboseOutputCheckbox.isSelected();

                updateSummary();
            }
        });

        rollbackOnErrorCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                config.completeWizardOptions.rollbackOnErrors =
                        rollbackOnErrorCheckbox.isSelected();

                updateSummary();
            }
        });

        timingCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

                    @Override
                    public void buttonPressed(Button button) {
                        config.completeWizardOptions.enableTimingInformation =
                                timingCheckbox.isSelected();

                        updateSummary();
                    }
                });

        logFailedRecordsCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                config.completeWizardOptions.logFailedRecords =
                        logFailedRecordsCheckbox.isSelected();

                updateSummary();
            }
        });

        terminateAfterFailedCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                config.completeWizardOptions.terminateAfterNumberOfFailedRecords =
                        terminateAfterFailedCheckbox.isSelected();

                updateSummary();
            }
        });

        // Pressing, rather than selecting, fires the listeners above, so config and the spinner
        // follow the default.
        if (options.getDefaultTerminateAfterFailedRecords())
        {
            terminateAfterFailedCheckbox.press();
            terminateAfterFailedSpinner.setVisible(true);
        }
        
        // Keeps config.completeWizardOptions.logFilePath equal to the text after each change.
        failedRecordsLogPathTextInput.getTextInputContentListeners().add(
                new TextInputContentListener.Adapter() {

            @Override
            public void textChanged(TextInput textInput)
            {
                config.completeWizardOptions.logFilePath =
                        failedRecordsLogPathTextInput.getText();

                updateSummary();
            }
        });

        verboseFrequencyCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                config.completeWizardOptions.showFrequency =
                        verboseFrequencyCheckbox.isSelected();

                updateSummary();
            }
        });

        verboseFrequencyUnitListButton.getListButtonSelectionListeners().add(
                new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex)
            {
                config.completeWizardOptions.frequencyUnit =
                        (FrequencyUnit)verboseFrequencyUnitListButton.getSelectedItem();

                updateSummary();
            }
        });

        // Non-integer text is stored as 0; validate still rejects it while the frequency checkbox
        // is on.
        verboseFrequencyTextInput.getTextInputContentListeners().add(
                new TextInputContentListener.Adapter() {

            @Override
            public void textChanged(TextInput textInput) {
                // Ensure we send a valid number.
                String text = textInput.getText();
                try {
                    int value = Integer.parseInt(text);
                    config.completeWizardOptions.frequency = value;
                } catch (NumberFormatException nfe) {
                    config.completeWizardOptions.frequency = 0;
                }

                updateSummary();
            }
        });

        failedRecordsLogFileBrowserPushButton.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                browseFailedRecordsLogPath(button);
            }
        });


        // Static label set per wizard from localized resources.
        ignoredString = Intl.getString("dataLoaderWizard.dataMappingsPage.ignored");

        // Changing the existing table drops any user mappings built for the previous one.
        existingTableNamesListButton.getListButtonSelectionListeners().add(
                new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedIndexChanged(ListButton listButton,
                                             int previousSelectedIndex) {

                invalidateDataMappings();
            }
        });


        // Connects the BXML menu items to DataMappingActions by their automation IDs.
        wireMenuSection(this.contextMenuSection);


        tablesRefreshImageView.getComponentMouseButtonListeners().add(
                new ComponentMouseButtonListener.Adapter() {

            @Override
            public boolean mouseClick(Component component, Mouse.Button button,
                                      int x, int y, int count)
            {
                // Table names are reloaded for the current database with initializing false,
                // outside startup.
                refreshTableNames(null, false);
                handleExistingTablesConfig();
                // false leaves the click unconsumed.
                return false;
            }
        });

        journalingCheck.setSelected(true);
        
        duplicatesCheck.setSelected(true);

        // The list holds every DataTypeRecognitionStrategy value in declaration order.
        dataTypeRecognitionListButton.setListData(
                new ListAdapter<DataTypeRecognitionStrategy>(
                        java.util.Arrays.asList(DataTypeRecognitionStrategy.values())));
        dataTypeRecognitionListButton.setSelectedItem(DataTypeRecognitionStrategy.NORMAL);
        dataTypeRecognitionListButton.getListButtonSelectionListeners().add(
                new ListButtonSelectionListener.Adapter() {
            @Override
            public void selectedIndexChanged(ListButton listButton,
                    int previousSelectedIndex) {
                invalidateDataMappings();
            }
        });
        
        pageSizeList.setListData(new ListAdapter<PageSize>(PageSize.getTableValues()));
        pageSizeList.setSelectedItem(PageSize.DEFAULT);

        // The checkbox means do not show the welcome page, so the stored preference is its
        // inverse.
        startPageCheckBox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                boolean show = startPageCheckBox.isSelected();
                log("Do not show welcome page check state changed: " + show);
                appObject.preferences.setShowDataLoaderWelcomePage(!show);
            }
        });

        manualParseLinkButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                parseOptionsChanged(false);
            }
        });

        // The "Rollback" option is checked by default.
        rollbackOnErrorCheckbox.setSelected(true);        
        terminateAfterFailedSpinnerSelectionListener.selectedIndexChanged(
                                                                    null, 0);
        config.completeWizardOptions.rollbackOnErrors = true;

        // Add tab selection listeners to the preview tab panes.
        configureColumnsPreviewTabPane.getTabPaneSelectionListeners().add(
                                      new UpdateLabelFromLatestParseTabPaneSelectionListener());
        previewDataDialog.previewTabPane.getTabPaneSelectionListeners().add(
                    new UpdateLabelTabPaneSelectionListener(
                            previewDataDialog.dataFilePreviews)
        );

        initEffectiveUser();

        String dbName = (config.databaseInfo != null) ? config.databaseInfo.getName() : null;
        this.refreshDatabaseList(dbName, true);

        this.buildDateFormatMenu(this.customDateFormatMenuButton,
                                 this.customDateFormatTextInput,
                                 false);

        dataMappingsTableView.getComponentTooltipListeners()
                .add(new DataMappingComponentTooltipListener(dataMappingsTableView));
        dataMappingsTableViewExistingTable.getComponentTooltipListeners()
                .add(new DataMappingComponentTooltipListener(dataMappingsTableViewExistingTable));

        advancedOptionsLinkButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button) {
                if (advancedOptionsDialog == null) {
                    advancedOptionsDialog = new AdvancedOptionsDialog();
                }
                advancedOptionsDialog.open(dialogTemplate,
                                           advancedOptionsDialogCloseListener);
            }
        });

        this.initializeParallelModeFunctionality();

        dataMappingsTableView.setRowEditor(new NewTableColumnRowEditor(
                                                    dataMappingsTableView));

        partitioningHelper = new TablePartitioningHelper(this, config.instObj,
                                                         config);
        locationsHelper = new LocationsHelper(this, config.instObj,
                                              config);
        partitioningHelper.configure();
        locationsHelper.configure();

        isInitializing = false;
    }
    
    private class DataMappingComponentTooltipListener implements ComponentTooltipListener{
    	private TableView tableView;
    	public DataMappingComponentTooltipListener(TableView tableView) {
    		this.tableView = tableView;
    	}
		@Override
		public void tooltipTriggered(Component target, int x, int y) {
			if (tableView.getColumnAt(x) != 0) {
				return;
			}
			
			int row = tableView.getRowAt(y);
			if (row < 0) {
				return;
			}
			DataMapping mapping = (DataMapping) tableView.getTableData().get(row);
			String text = mapping == null ? null : mapping.getTooltipText();
			if (CharUtil.isNullOrEmpty(text)) {
				return;
			}
			Tooltip tooltip = new Tooltip();
			TextArea toolTipTextArea = new TextArea();
			toolTipTextArea.setText(text);
			tooltip.setContent(toolTipTextArea);
			Point location = target.getDisplay().getMouseLocation();
			x = location.x; y = location.y;
	        Display display = target.getDisplay();
	        
	        // Move tooltip up if it would otherwise be rendered off screen
	        int tooltipHeight = tooltip.getPreferredHeight();
	        if (y + tooltipHeight > display.getHeight()) {
	            y -= tooltipHeight;
	        }

			tooltip.setLocation(x+16, y);
			tooltip.open(target.getWindow());
		}
    }

	private void initializeParallelModeFunctionality() {
		if (!config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
			parallelModeBoxPane.setVisible(false);
			return;
		}
		parallelModeCheckBox.setSelected(false);
		parallelModeCheckBox.setVisible(false);
		parallelModeCheckBox.getButtonPressListeners().add(new ButtonPressListener() {
			public void buttonPressed(Button button) {
				handleDataSourcePageMessage();
			}
		});
	}

	private void configureDateFormatFunctionality() {
		ArrayList<DateFormat> listData = new ArrayList<DateFormat>();
		for (DateFormat format : DateFormat.values()) {
			if (format == DateFormat.CUSTOM && !config.getFeatureSet().contains(VWLoadFeatureSet.CUSTOM_DATES)) {
				continue;
			}
			listData.add(format);
		}
		dateFormatListButton.setListData(listData);
		dateFormatListButton.setSelectedIndex(0);
		dateFormatCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
			public void buttonPressed(Button button) {
				dateFormatListButton.setVisible(button.isSelected());
				dataMappingsTableView.invalidate();
				dataMappingsTableViewExistingTable.invalidate();
			}
		});
		if (config.getFeatureSet().contains(VWLoadFeatureSet.CUSTOM_DATES)) {
			configureOtherOptionFunctionality(dateFormatListButton, customDateFormatTextInput);
			dateFormatListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
				@Override
				public void selectedIndexChanged(ListButton lb, int i) {
					boolean otherSelected = (dateFormatListButton.getSelectedIndex() == dateFormatListButton.getListData().getLength() - 1);
					customDateFormatMenuButton.setVisible(otherSelected);
				}
			});
			customDateFormatTextInput.setValidator(new Validator() {
				@Override
				public boolean isValid(String string) {
					return isValidCustomDateFormat(string);
				}
			});
			dateFormatCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
				public void buttonPressed(Button button) {
					if (isLastItemSelected(dateFormatListButton)) {
						customDateFormatTextInput.setVisible(button.isSelected());
						customDateFormatMenuButton.setVisible(button.isSelected());
					}
				}
			});
		}
		dateFormatCheckbox.press();
	}

	private boolean isValidCustomDateFormat(String string) {
		return !CharUtil.isNullOrEmpty(string);
	}

	
	private void configureFrequencyFunctionality() {
		verboseFrequencyUnitListButton.setListData(new ListAdapter<FrequencyUnit>(Arrays.asList(FrequencyUnit.values())));
		verboseFrequencyUnitListButton.setSelectedItem(options.getDefaultFrequencyUnit());
		config.completeWizardOptions.frequencyUnit = options.getDefaultFrequencyUnit();
		verboseFrequencyTextInput.setText(String.valueOf(options.getDefaultFrequency()));
		config.completeWizardOptions.frequency = options.getDefaultFrequency();
		
		verboseFrequencyTextInput.setValidator(new Validator() {	
			@Override
			public boolean isValid(String text) {
				return isValidFrequencyValue(text);
			}
		});
		
		showVerboseOutputCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				boolean selected = button.isSelected();
				verboseFrequencyUnitListButton.setVisible(selected);
				verboseFrequencyTextInput.setVisible(selected);
				verboseFrequencyCheckbox.setVisible(selected);
			}
		});

		verboseFrequencyCheckbox.getButtonPressListeners().add(new ButtonPressListener() {
			@Override
			public void buttonPressed(Button button) {
				boolean selected = button.isSelected();
				verboseFrequencyUnitListButton.setEnabled(selected);
				verboseFrequencyTextInput.setEnabled(selected);
			}
		});
	}

	private boolean isValidFrequencyValue(String text) {
		try {
			int value = Integer.parseInt(text);
			return value > 0;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	
	private void handleLogfilePathWarning() {
		if (!logFailedRecordsCheckbox.isSelected()) {
			selectLogFileWarningBoxPane.setVisible(false);
		} else {
			String logFilePath = failedRecordsLogPathTextInput.getText();
			boolean hasLogPath = !CharUtil.isNullOrEmpty(logFilePath);
			selectLogFileWarningBoxPane.setVisible(!hasLogPath);
		}
	}

	
	private void parseOptionsChanged(boolean requiresManualParse) {
		invalidateDataMappings();
		if (isInitializing || isUpdatingColumnOptionsFromConfig) {
			return;
		}
		log("Parse options changed", LogLevel.TRACE);
		saveColumnsPageOptions();
		// Preview card indices: 0 = preview, 2 = invalid parse options, 3 = parse button
		if (!validateParseOptions()) {
			configureColumnsPreviewCardPane.setSelectedIndex(2);
			return;
		} else if (requiresManualParse) {
			configureColumnsPreviewCardPane.setSelectedIndex(3);
			this.requiresManualParse = true;
			return;
		}
		this.requiresManualParse = false;
		configureColumnsPreviewCardPane.setSelectedIndex(0);
		parse();
	}

	
	/**
	 * Validate most of the parse options before automatically parsing.
	 * Will not include validation for date/time fields and mappings. 
	 * @return If the parse options are valid for parsing
	 */
	private boolean validateParseOptions() {
		if ((isLastItemSelected(rowDelimiterListButton) && !isRowDelimiterValid(otherRowDelimiterTextInput.getText()))) {
			return false;
		} else if (isLastItemSelected(columnDelimiterListButton) && !isColumnDelimiterValid(otherColumnDelimiterTextInput.getText())) {
			return false;
		} else if (isLastItemSelected(quoteCharacterListButton) && !isQuoteCharacterValid(otherQuoteCharacterTextInput.getText())) {
			return false;
		} else if (isLastItemSelected(nullValueListButton) && !isNullValueValid(otherNullValueTextInput.getText())) {
			return false;
		} else if (isLastItemSelected(escapeCharacterListButton) && !isEscapeCharacterValid(otherEscapeCharacterTextInput.getText())) {
			return false;
		}
		Object selectedItem = skipRecordsSpinner.getSelectedItem();
		if (selectedItem != null && selectedItem.toString().equalsIgnoreCase(otherSpinnerValue)) {
			if (!intValidator.isValid(otherSkipRecordsTextInput.getText())) {
				return false;
			}
		}
		return true;
	}

	private void browseFailedRecordsLogPath(Button button) {
		InstanceObject instObj = config.instObj;
		try {
			String path = failedRecordsLogPathTextInput.getText();
			FileObject file = CharUtil.isNullOrEmpty(path) ? null : FileObjectManager.getFileObject(instObj, path);
			LocalOrRemoteFileBrowser.Mode mode = LocalOrRemoteFileBrowser.Mode.SAVE_AS;
			if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD) && config.dataSourceOptions.parallelMode) {
				mode = LocalOrRemoteFileBrowser.Mode.SAVE_TO;
			}
			Cursor cursor = AppUtil.setWaitCursor(button);
			
			try {
				LocalOrRemoteFileBrowser browser = new LocalOrRemoteFileBrowser(instObj, mode, file);
				browser.setSelectedFile(file);
				browser.run(dialogTemplate.getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {
					@Override
					public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {
						if (selectedFiles.getLength() == 1) {
							String name = FileObjectManager.getFullPath(selectedFiles.get(0));
							failedRecordsLogPathTextInput.setText(name);
							failedRecordsLogPathTextInput.requestFocus();
						}
					}
					@Override
					public void handleException(Throwable ex) {
						MessageDialog.showException(dialogTemplate.getWindow(), ex);
					}
				});
			} finally {
				AppUtil.restoreCursor(cursor);
			}
		} catch (FileSystemException fse) {
			MessageDialog.showException(dialogTemplate.getWindow(), fse);
		
		}
	}

	private void addMenuItem(Menu.Section menuSection, String imageName, String textKey, Action action) {
		Menu.Item menuItem = new Menu.Item();
		menuItem.setButtonData(new ButtonData(AppUtil.loadImage(imageName), Intl.getString(textKey)));
		menuItem.setAction(action);
		menuSection.add(menuItem);
	}

	
	private void handleTablePaneRowHeights()
	{
		configureColumnsOptionsTablePane.getRows().get(1).setHeight((otherQuoteCharacterTextInput.isVisible() || otherNullValueTextInput.isVisible()) ? 30 : 0);
		configureColumnsOptionsTablePane.getRows().get(3).setHeight((otherEscapeCharacterTextInput.isVisible() || otherSkipRecordsTextInput.isVisible()) ? 30 : 0);
		configureColumnsDelimitersTablePane.getRows().get(1).setHeight((otherRowDelimiterTextInput.isVisible() || otherColumnDelimiterTextInput.isVisible()) ? 30 : 0);
	}

    private void destinationRadioButtonChangedHandler() {
        boolean newTable = newTableRadioButton.isSelected();
        newTableNameTextInput.setEnabled(newTable);
        dataTypeRecognitionLabel.setEnabled(newTable);
        dataTypeRecognitionListButton.setEnabled(newTable);
        existingTableNamesListButton.setEnabled(!newTable);
        journalingCheck.setEnabled(newTable);
        duplicatesCheck.setEnabled(newTable);
        locationsCheck.setEnabled(newTable);
        locationTypeList.setEnabled(newTable);
        partitioningCheck.setEnabled(newTable);

        pageSizeLabel.setEnabled(newTable);
        pageSizeList.setEnabled(newTable);

        if (!newTable) {
            handleExistingTablesConfig();
        } else {
            existingTablesWarningBoxPane.setVisible(false);
        }
    }

    private void handleExistingTablesConfig() {
        if (config.databaseInfo != null) {
            // There will always be at least one item (the "Select" prompt item).
            if (existingTableNamesListButton.getListData().getLength() <= 1) {
                existingTableNamesListButton.setEnabled(false);
                existingTablesWarningLabel.setText(
                        Intl.getString("dataLoaderWizard.destinationPage.warningNoUserTables"));
                tablesRefreshImageView.setVisible(true);
                existingTablesWarningBoxPane.setVisible(true);
            } else {
                existingTablesWarningBoxPane.setVisible(false);
                existingTableNamesListButton.setEnabled(true);
            }
        } else {
            existingTableNamesListButton.setEnabled(false);
            existingTablesWarningLabel.setText(
                    Intl.getString("dataLoaderWizard.destinationPage.warningSelectDatabase"));
            tablesRefreshImageView.setVisible(false);
            existingTablesWarningBoxPane.setVisible(true);
        }
    }

    private void afterSelectingDataFiles() {
        filesListView.setListData(config.dataSourceOptions.dataFiles);

        boolean hasFiles = filesListView.getListData().getLength() > 0;
        if (hasFiles) {
            hasUnsavedChanges = true;
            filesListView.setSelectedIndex(0);
        }

        handleDataSourcePageMessage();
        handleParallelLoadOptionVisibility();
        filesListView.requestFocus();
    }

    private void addOneDataFile(FileObject file, boolean remoteFile, boolean localInstance) {

        String canonicalFilePath = FileObjectManager.getFullPath(file);
        if (null != canonicalFilePath &&
                !config.dataSourceOptions.canonicalFilePaths.contains(canonicalFilePath)) {
            config.dataSourceOptions.canonicalFilePaths.add(canonicalFilePath);
            config.dataSourceOptions.dataFiles.add(new LoadFileObject(file, remoteFile, localInstance));

            needsColumnOptionsGuessing = true;

            if (hasCurrentUserDataMappings || hasCurrentPartitionMappings) {
                invalidateDataMappings();
                newTableNameTextInput.setText("");
                newTableRadioButton.press();
            }

            newTableNameTextInput.setText("");
        }
    }

    private void browseForLocalDataFiles(Button chooseFileButton) {
        log("Browsing for local data files.");

        Cursor previousCursor = AppUtil.setWaitCursor(chooseFileButton);

        try {
            LocalOrRemoteFileBrowser browser =
                    new LocalOrRemoteFileBrowser(LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, null);

            browser.run(dialogTemplate.getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {

                @Override
                public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {

                    for (FileObject file : selectedFiles) {
                        addOneDataFile(file, false, config.isLocalInstance);
                    }

                    afterSelectingDataFiles();
                }

                @Override
                public void handleException(Throwable exception) {
                    MessageDialog.showException(dialogTemplate.getWindow(), exception);
                }

            });
        } finally {
            AppUtil.restoreCursor(previousCursor);
        }
    }

    private void browseForDataFiles(final LocalOrRemoteFileBrowser.BrowsingMode browsingMode, final Button chooseFileButton) {
        if (!config.instObj.hasAuthenticatedOSUser()) {
            new RequestUserNamePasswordDialog(appObject, config.instanceInfo, false, new ResultListener<Boolean>() {
                @Override
                public void execute() {
                    if (result) {
                        browseForDataFiles(browsingMode, chooseFileButton);
                    } else {
                        AppUtil.info("%dataLoaderWizard.requiresOsAuthentication",
                                dialogTemplate.getWindow());
                    }
                }
            }, dialogTemplate.getWindow());

            return;
        }

        log("Browsing for data files.");

        Cursor previousCursor = AppUtil.setWaitCursor(chooseFileButton);

        try {
            LocalOrRemoteFileBrowser browser =
                    new LocalOrRemoteFileBrowser(config.instObj,
                            LocalOrRemoteFileBrowser.Mode.OPEN_MULTIPLE, browsingMode);

            browser.run(dialogTemplate.getWindow(), new LocalOrRemoteFileBrowser.Results.Adapter() {

                @Override
                public void process(FileObject rootDirectory, List<FileObject> selectedFiles) {

                    for (FileObject file : selectedFiles) {
                        addOneDataFile(file, true, config.isLocalInstance);
                    }

                    afterSelectingDataFiles();
                }

                @Override
                public void handleException(Throwable exception) {
                    MessageDialog.showException(dialogTemplate.getWindow(), exception);
                }

            });
        } finally {
            AppUtil.restoreCursor(previousCursor);
        }
    }

    private boolean isSubstitutionValid(String substitution) {
        substitution = substitution.trim();
        return
                (substitution.length() == 1) ||
                        isValidEscapeCharcter(substitution);
    }

    private boolean isCharacterSetValid(String characterSet) {
        return !CharUtil.isNullOrEmpty(characterSet);
    }

    private boolean isRowDelimiterValid(String rowDelimiter) {
        rowDelimiter = rowDelimiter.trim();
        return
                (rowDelimiter.length() == 1) ||
                        isValidEscapeCharcter(rowDelimiter);
    }

    private boolean isColumnDelimiterValid(String columnDelimiter) {
        columnDelimiter = columnDelimiter.trim();
        return
                (columnDelimiter.length() == 1) ||
                        isValidEscapeCharcter(columnDelimiter);
    }

    private boolean isQuoteCharacterValid(String quoteCharacter) {
        quoteCharacter = quoteCharacter.trim();
        return
                (quoteCharacter.length() == 1) ||
                        isValidEscapeCharcter(quoteCharacter);
    }

    private boolean isEscapeCharacterValid(String escapeCharacter) {
        escapeCharacter = escapeCharacter.trim();
        return
                (escapeCharacter.length() == 1) ||
                        isValidEscapeCharcter(escapeCharacter);
    }

    private boolean isNullValueValid(String nullCharacter) {
        return true;
    }

    private boolean isValidEscapeCharcter(String escapeSequence) {
        if (escapeSequence == null) {
            return false;
        }

        escapeSequence = escapeSequence.trim();
        int length = escapeSequence.length();

        switch (length) {
            case 2:
            case 4:
            case 6:
                break;
            default:
                // All valid escape sequences have lengths of 2, 4, or 6
                return false;

        }

        boolean result = false;
        Reader reader = new StringReader(escapeSequence);

        try {
            char first = (char) reader.read();

            if (first != '\\') {
                result = false;
            } else {
                char secondChar = (char) reader.read();

                if (length == 2) {
                    switch (secondChar) {
                        case '\\':
                        case 'a':
                        case 'b':
                        case 'f':
                        case 'n':
                        case 'r':
                        case 't':
                        case 'v':
                            result = true;
                            break;
                        default:
                            // secondChar is not a valid escape for a length of 2
                    }
                } else if (length == 4) {
                    if (Character.isDigit(secondChar) &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read())) {

                        result = true;
                    }
                } else if (length == 6) {
                    if (secondChar == 'u' &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read()) &&
                            Character.isDigit(reader.read())) {

                        result = true;
                    }
                }
            }

            reader.close();
        } catch (Exception exception) {
            result = false;
        }

        return result;

    }

    @SuppressWarnings("unchecked")
    private void removeFilesButtonClickHandler() {
        log("In Remove Files Button Click Handler", LogLevel.DEBUG);
        Sequence<LoadFileObject> selectedItems = (Sequence<LoadFileObject>) filesListView.getSelectedItems();

        int index = filesListView.getSelectedIndex();

        for (int i = 0; i < selectedItems.getLength(); i++) {
            LoadFileObject file = selectedItems.get(i);

            String canonicalFilePath = file.toString();
            if (canonicalFilePath != null) {
                log(String.format("Removing: %1$s", canonicalFilePath), LogLevel.DEBUG);
                config.dataSourceOptions.canonicalFilePaths.remove(canonicalFilePath);
            }

            config.dataSourceOptions.dataFiles.remove(file);
        }

        log("Setting list data.", LogLevel.TRACE);
        filesListView.setListData(config.dataSourceOptions.dataFiles);

        int length = config.dataSourceOptions.dataFiles.getLength();
        if (length > 0) {
            if (index > length - 1) {
                index = length - 1;
            }

            log("Setting selected index: " + index, LogLevel.TRACE);
            filesListView.setSelectedIndex(index);
        }

        handleParallelLoadOptionVisibility();
        handleDataSourcePageMessage();
    }

    private void refreshDatabaseList(final String selectedDatabaseName, final boolean initializing) {
        executeLongRunningTask(new LongRunningTask() {
            @Override public void beforeTaskStarted() {
                if (!initializing) {
                    log("refreshDatabaseList method is disabling the navigation.", LogLevel.TRACE);
                    disableNavigation();
                }
                databaseCardPane.setSelectedIndex(0);
                tableCardPane.setSelectedIndex(0);
            }

            @Override public void afterTaskFinished() {
                databaseCardPane.setSelectedIndex(1);
                refreshTableNames(null, initializing);
            }

            @SuppressWarnings("hiding")
            @Override public void performTask(java.util.List<Runnable> pendingUpdates) {
                databaseNameListButton.clear();
                final List<String> databases = getDatabasesListData();
                pendingUpdates.add(new Runnable() {
                    @SuppressWarnings("synthetic-access")
                    @Override public void run() {
                        databaseNameListButton.setListData(databases);
                        databaseNameListButton.setSelectedIndex(0);

                        if (selectedDatabaseName != null) {
                            databaseNameListButton.setSelectedItem(selectedDatabaseName);
                            config.databaseInfo = databaseMap.get(selectedDatabaseName);
                            selectDatabaseWarningBoxPane.setVisible(false);
                            log(String.format("Setting selected database to : '%1$s'", selectedDatabaseName));

                        } else {
                            config.databaseInfo = null;
                            selectDatabaseWarningBoxPane.setVisible(true);
                            log("Setting selected index to 0.", LogLevel.DEBUG);
                        }
                    }
                });
            }

            @Override public String getName() { return "Refresh database list"; }
        });
    }

    /** Loads the databases if needed, stores them in <code>databaseMap</code> and
     * returns the names of the non-system databases, preceded by the "Select" prompt.
     */
    private List<String> getDatabasesListData() {
        log("Refreshing database list.");

        if (info.dbs == null) {
            info.loadDatabases(false);
        }

        databaseMap = info.dbs;
        List<String> databases = new ArrayList<>();

        // First item in the list is the "Select" prompt.
        databases.add(Intl.getString("dataLoaderWizard.select"));
        for (DatabaseInfo databaseInfo : databaseMap.values()) {
            if (!databaseInfo.obj.sysObj) {
                databases.add(databaseInfo.getName());
            }
        }

        return databases;
    }

    private void refreshTableNames(final String selectedItem, final boolean initializing) {
        executeLongRunningTask(new LongRunningTask() {
            @Override public void beforeTaskStarted() {
                tableCardPane.setSelectedIndex(0);
            }

            @Override public void afterTaskFinished() {
                tableCardPane.setSelectedIndex(1);
                if (selectedItem != null) {
                    existingTableNamesListButton.setSelectedItem(selectedItem);
                }

                if (initializing) {
                    boolean forceRefresh = false;
                    if (config.tableInfo != null &&
                            !config.tableInfo.obj.sysObj) {
                        existingTableRadioButton.setSelected(true);
                        destinationRadioButtonChangedHandler();
                        existingTableNamesListButton.setSelectedItem(config.tableInfo.getName());
                    } else if (isFirstItemSelected(databaseNameListButton) &&
                            databaseNameListButton.getListData().getLength() == 2) {
                        databaseNameListButton.setSelectedIndex(1);
                        // The selection listener is not registered yet, so
                        // the refresh it would do has to be forced.
                        forceRefresh = true;
                    }
                    databasesListButtonSelectedIndexChanged(true, forceRefresh);
                    databaseNameListButton.getListButtonSelectionListeners().add(databasesListButtonSelectionListener);
                    backgroundInitializationLatch.countDown();
                } else {
                    enableNavigation();
                }
            }

            @Override public void performTask(java.util.List<Runnable> pendingUpdates) {
                refreshTableNamesImplementation(pendingUpdates, initializing);
            }

            @Override public String getName() { return "Refresh table names"; }
        });
    }

    private void refreshTableNamesImplementation(java.util.List<Runnable> pendingUpdates, boolean initializing) {
        log("Refreshing table names.");

        final List<String> tableNames = new ArrayList<>();

        // First item is the "Select" prompt.
        tableNames.add(Intl.getString("dataLoaderWizard.select"));
        tablesMap = null;

        if (config.databaseInfo != null) {
            if (config.databaseInfo.tablesList == null) {
                config.databaseInfo.loadTables(ContextMenuType.TABLES_FOLDER, false);
            }

            tablesMap = new HashMap<>();
            int tableCount = 0;


            for (TableObject currTable : config.databaseInfo.obj.tablesList) {
                if (currTable.sysObj ||
                        (config.instanceInfo.isX100() && currTable.storageStructure != StorageStructure.X100)) {
                    log(String.format("Skipping: %1$s", currTable.name), LogLevel.TRACE);
                } else {
                    tableCount++;
                    tableNames.add(currTable.name);
                    tablesMap.put(currTable.name, currTable);
                    log(String.format("Found: %1$s", currTable.name), LogLevel.DEBUG);
                }
            }
        }

        // Generate a new table name unless the user has typed one
        // or the wizard is still initializing.
        if (!hasUserManuallyChangedTableName &&
                !initializing) {
            generatedTableName = generateTableName();
            pendingUpdates.add(new Runnable() {
                @SuppressWarnings("synthetic-access")
                @Override public void run() {
                    newTableNameTextInput.setText(generatedTableName);
                }
            });
        }

        pendingUpdates.add(new Runnable() {
            @SuppressWarnings("synthetic-access")
            @Override public void run() {
                existingTableNamesListButton.clear();
                existingTableNamesListButton.setListData(tableNames);

                if (coreName != null &&
                        tableNames.indexOf(coreName) != -1) {
                    existingTableNamesListButton.setSelectedItem(coreName);
                } else {
                    existingTableNamesListButton.setSelectedIndex(0);
                }
            }
        });
    }

    private void newDatabasePushButtonClickHandler() {
        DialogCloseListener newDatabaseDialogCloseListener = new DialogCloseListener() {
            @Override
            public void dialogClosed(Dialog dialog, boolean call) {
                String newlyCreatedDatabaseName = createDatabaseDialog.getNewlyCreatedDatabaseName();
                if (newlyCreatedDatabaseName != null) {
                    info.getDatabases(false);
                    refreshDatabaseList(newlyCreatedDatabaseName, false);
                    if (info.dbs != null) {
                        storeDatabaseChoice();
                    }
                }

                ensureEnabled();
            }
        };

        createDatabaseDialog = new CreateDatabaseSheet(info, false);
        DialogUtil.openChildDialog(createDatabaseDialog.getDialogTemplate(),
                dialogTemplate.getWindow(), newDatabaseDialogCloseListener);
    }

	private void previewSQLPushButtonClickHandler() {
		if(!hasAtLeastOneColumn()) return;

		try {
			updateTableInfo(true);
		} catch(Exception ex) {
			DialogUtil.showSimpleAlert(MessageType.ERROR, ex.getMessage(), getWindow());
			return;
		}

		String sql = config.destinationOptions.getNewTable().getCreationSQL();
		String prettyPrintedSQL = sqlFormatter.formatSQL(sql);
		previewSQLDialog.setSQL(sql, prettyPrintedSQL);
		DialogUtil.openChildDialog(previewSQLDialog.dialogTemplate, dialogTemplate, previewSQLDialogCloseListener, true);
		previewSQLDialog.dialogTemplate.requestFocus();
	}

	private boolean hasAtLeastOneColumn() {
		List<BaseColumnBean> mappings = config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE ?
			dataMappingsExistingTable : dataMappingsNewTable;

		boolean hasColumn = false;
		for(BaseColumnBean mapping : mappings) {
			if(!((DataMapping)mapping).isIgnored()) {
				hasColumn = true;
				break;
			}
		}

		if(!hasColumn) {
			DialogUtil.showSimpleAlert(MessageType.WARNING, "%dataLoaderWizard.dataMappingsPage.allColumnsIgnoredError",
				getWindow());
		}

		return hasColumn;
	}

	private void previewDataPushButtonClickHandler() {
		try {
			java.util.List<String> errors = new java.util.ArrayList<String>();
			validateDataMappings(errors, true);
			checkForErrors(errors);
		} catch(WizardValidationException ex) {
			handleWizardValidationException(ex);
			return;
		}

		parseForPreviewData();
		previewDataDialog.open(dialogTemplate, previewDataDialogCloseListener, options.getMaxPreviewRows());
	}

	private void initializeSubstitutions() {
		substitutionsList.setListData(new ListAdapter<>(java.util.Arrays.asList(Substitution.values())));
		substitutionsList.setSelectedIndex(0);
		configureOtherOptionFunctionality(substitutionsList, otherSubstitutionTextInput);
	}

	private void initializeEscapeCharacter() {
		escapeCharacterListButton.setListData(new ListAdapter<>(java.util.Arrays.asList(EscapeCharacter.values())));
		escapeCharacterListButton.setSelectedIndex(0);
		configureOtherOptionFunctionality(escapeCharacterListButton, otherEscapeCharacterTextInput);
	}

	private void initializeNullCharacter() {
		nullValueListButton.setListData(new ListAdapter<>(java.util.Arrays.asList(NullValue.values())));
		nullValueListButton.setSelectedIndex(0);
		configureOtherOptionFunctionality(nullValueListButton, otherNullValueTextInput);
	}

	private void initializeQuoteCharacters() {
		quoteCharacterListButton.setListData(new ListAdapter<>(java.util.Arrays.asList(QuoteCharacter.values())));
		quoteCharacterListButton.setSelectedIndex(0);
		quoteCharacterListButton.getListButtonSelectionListeners().add(this);
		configureOtherOptionFunctionality(quoteCharacterListButton, otherQuoteCharacterTextInput);
	}

	private void initializeRowDelimiters() {
		rowDelimiterListButton.setListData(Delimiter.getRecordDelimiters());
		rowDelimiterListButton.setSelectedItem(Delimiter.NEWLINE);
		rowDelimiterListButton.getListButtonSelectionListeners().add(this);
		configureOtherOptionFunctionality(rowDelimiterListButton, otherRowDelimiterTextInput);
	}

	private void initializeColumnDelimiters() {
		columnDelimiterListButton.setListData(Delimiter.getDataDelimiters());
		columnDelimiterListButton.setSelectedItem(Delimiter.PIPE);
		columnDelimiterListButton.getListButtonSelectionListeners().add(this);
		configureOtherOptionFunctionality(columnDelimiterListButton, otherColumnDelimiterTextInput);
	}

	private void initializeCharacterSets() {
		ArrayList<String> charsetDisplayList = new ArrayList<String>();
		for(IICharset value : IICharset.values()) {
			charsetDisplayList.add(value.toString());
		}
		ArrayList.sort(charsetDisplayList);
		charsetDisplayList.insert(Intl.getString("dataLoaderWizard.dataSourcePage.default"), 0);
		charsetDisplayList.add(Intl.getString("dataLoaderWizard.other"));
		characterSetListButton.setListData(charsetDisplayList);
		// Get the default character set for the connected instance and make that the selected character set in the
		// Character Set drop down.
		try {
			String charset = config.instObj.getInst().CMgetStdCharsetName();
			characterSetListButton.setSelectedItem(charset);
		} catch(Exception ex) {
			characterSetListButton.setSelectedIndex(0);
		}
		characterSetListButton.getListButtonSelectionListeners().add(this);
		configureOtherOptionFunctionality(characterSetListButton, otherCharacterSetTextInput);
		characterSetListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
			@Override
			public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
				if(!hasUnsavedChanges) {
					log("Setting unsaved changes flag to true.");
					hasUnsavedChanges = true;
				}
				invalidateDataMappings();
			}
		});
	}

	
	// Convenience method to initialize fields from the current database instance
	private void initializeInstanceName() {
		String instanceName = info.toShortName();
		instanceNameLabel.setText(instanceName);
		instanceNameLabel2.setText(instanceName);
	}

	private void configureOtherOptionFunctionality(ListButton listButton, TextInput textInput) {
		listButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
			@Override
			public void selectedIndexChanged(ListButton lb, int i) {
				boolean otherSelected = listButton.getSelectedIndex() == listButton.getListData().getLength() - 1;
				textInput.setVisible(otherSelected);
				handleTablePaneRowHeights();
				if(otherSelected) {
					textInput.requestFocus();
				}
			}
		});
	}

	private void configureNumericSpinner(Spinner spinner, TextInput otherTextInput, boolean reset) {
		String selectedItem;
		if(reset) {
			selectedItem = "0";
		} else {
			selectedItem = spinner.getSelectedItem().toString();
		}
		int value = -1;
		if(otherTextInput == null || !selectedItem.equals(otherSpinnerValue)) {
			value = Integer.parseInt(selectedItem);
		}

		if(otherTextInput != null) {
			otherTextInput.setVisible(value == -1);
		}
		handleTablePaneRowHeights();
		List<String> spinnerData = new ArrayList<String>();
		switch(value) {
			case -1:
				spinnerData.add(otherSpinnerValue);
				spinnerData.add("0");
				break;
			case 0:
				if(otherTextInput != null) {
					spinnerData.add(otherSpinnerValue);
				}
				spinnerData.add("0");
				spinnerData.add("1");
				break;
			default:
				spinnerData.add(java.lang.Integer.toString(value - 1));
				spinnerData.add(java.lang.Integer.toString(value));
				spinnerData.add(java.lang.Integer.toString(value + 1));
				break;
		}
		spinner.setSpinnerData(spinnerData);
		int selectedIndex = 1; // Default selection in the middle.
		// Select the first entry when "other" is chosen, or when 0 is shown first because there is no "other" entry.
		if(value == -1) {
			selectedIndex = 0;
		} else if(value == 0 && otherTextInput == null) {
			selectedIndex = 0;
		}
		spinner.setSelectedIndex(selectedIndex);

	}

	protected void validate(int index, java.util.List<String> errorList) {
		log(String.format("Index=%1$s", index), LogLevel.DEBUG);
		if(!welcomePageShownThisRun) {
			// Without the welcome page the indices are shifted by one, so skip the first page to keep the page
			// numbering below.
			log("Incrementing index since we do not have a welcome page.", LogLevel.DEBUG);
			index++;
			log(String.format("New Index=%1$s", index), LogLevel.DEBUG);
		}
		switch(index) {
			case WELCOME_PAGE_INDEX:
				log("No validation required.");
				break;
			case DATA_SOURCE_PAGE_INDEX:
				log("Validating data files...");
				// Check to make sure the list of data files is non-empty.
				if(config.dataSourceOptions.dataFiles.isEmpty()) {
					errorList.add(Intl.getString("dataLoaderWizard.dataSourcePage.errorSelectFiles"));
					log("Need to add at least one file.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating charset...");
				// If we are using something else selected from the combo box, we do not need to do any validation.
				if(isLastItemSelected(characterSetListButton)
						&& !isCharacterSetValid(otherCharacterSetTextInput.getText())) {
					// Other is selected and the 'other' value is not valid.
					errorList.add(Intl.getString("dataLoaderWizard.dataSourcePage.errorCharacterSet"));
					log("Invalid charset.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating substitution character...");
				if(isLastItemSelected(substitutionsList) && !isSubstitutionValid(otherSubstitutionTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.dataSourcePage.errorSubstitution"));
					log("Invalid substitution character.", LogLevel.ERROR);
					break;
				}
				log("...OK");

				break;
			case COLUMNS_PAGE_INDEX:
				if(requiresManualParse) {
					ApplicationContext.queueCallback(new Runnable() {
						@Override
						public void run() {
							parseOptionsChanged(false);
						}
					});
				}
				log("Validating row delimiter...");
				if(isLastItemSelected(rowDelimiterListButton)
						&& !isRowDelimiterValid(otherRowDelimiterTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorRowDelimiter"));
					log("Invalid row delimiter.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating column delimiter...");
				if(isLastItemSelected(columnDelimiterListButton)
						&& !isColumnDelimiterValid(otherColumnDelimiterTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorColumnDelimiter"));
					log("Invalid column delimiter.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating quote character...");
				if(isLastItemSelected(quoteCharacterListButton)
						&& !isQuoteCharacterValid(otherQuoteCharacterTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorQuoteCharacter"));
					log("Invalid quote character.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating null value...");
				if(isLastItemSelected(nullValueListButton) && !isNullValueValid(otherNullValueTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorNullValue"));
					log("Invalid null value.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating escape character...");
				if(isLastItemSelected(escapeCharacterListButton)
						&& !isEscapeCharacterValid(otherEscapeCharacterTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorEscapeCharacter"));
					log("Invalid escape character.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				log("Validating skipped records...");
				if(skipRecordsSpinner.getSelectedItem().toString().equalsIgnoreCase(otherSpinnerValue)
						&& !intValidator.isValid(otherSkipRecordsTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorRecordsToSkip"));
					log("Invalid skipped records.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				int columnCount = -1;
				log("Making sure there are no parse errors or mismatched column counts...");
				if(parseResult != null) {
					boolean hasParseErrors = false;
					boolean hasColumnCountMismatch = false;
					for(DataFilePreview preview : parseResult.previews) {
						if(!preview.isParseSuccessful()) {
							hasParseErrors = true;
						}
						ParsedColumn[] parsedColumns = preview.getColumns();
						int length = 0;
						if(parsedColumns != null) {
							length = parsedColumns.length;
						}

						if(columnCount == -1) {
							columnCount = length;
						} else {
							if(columnCount != length) {
								hasColumnCountMismatch = true;
							}
						}
					}

					if(hasParseErrors) {
						log("Parse errors found.", LogLevel.ERROR);
						errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorParseErrors"));
					} else {
						if(hasColumnCountMismatch) {
							log("Column count mismatch.", LogLevel.ERROR);
							errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorColumnMismatch"));
						}

						if(columnCount == 0) {
							log("No columns.", LogLevel.ERROR);
							errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorNoColumns"));
						}
					}
				}

				log("Adding column specifications.");
				if(errorList.size() == 0) {
					// If there are no errors, create the data objects.
					for(DataFilePreview preview : parseResult.previews) {
						config.addColumnSpecification(preview.getColumns());
					}
				}
				break;
			case DESTINATION_PAGE_INDEX:
				if(isFirstItemSelected(databaseNameListButton)) {
					errorList.add(Intl.getString("dataLoaderWizard.destinationPage.errorSelectDatabase"));
				}

				if(newTableRadioButton.isSelected()) {
					String tableName = newTableNameTextInput.getText();
					if(CharUtil.isNullOrEmpty(tableName)) {
						errorList.add(Intl.getString("dataLoaderWizard.destinationPage.errorInvalidNewTableName"));
					}
					if(!isUniqueTableName(tableName)) {
						errorList.add(Intl.formatString("dataLoaderWizard.destinationPage.errorUniqueTableName",
							tableName));
					}
				} else {
					if(isFirstItemSelected(existingTableNamesListButton)) {
						errorList.add(Intl.getString("dataLoaderWizard.destinationPage.errorSelectExistingTable"));
					}
				}
				break;
			case DATA_MAPPINGS_PAGE_INDEX:
				validateDataMappings(errorList, false);
				break;
			case COMPLETE_WIZARD_PAGE_INDEX:
				if(logFailedRecordsCheckbox.isSelected()) {
					String logFilePath = failedRecordsLogPathTextInput.getText();
					boolean parallel = config.dataSourceOptions.parallelMode;

					if(CharUtil.isNullOrEmpty(logFilePath)) {
						errorList.add(Intl.getString(parallel ?
							"dataLoaderWizard.completeWizardPage.errorNoLogDirectorySelected" :
							"dataLoaderWizard.completeWizardPage.errorNoLogFileSelected"));
					} else {
						try {
							FileObject file = FileObjectManager.getFileObject(config.instObj, logFilePath);
							if(file.isFolder()) {
								if(parallel) {
									if(!file.exists()) {
										errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorLogFilePathDirectoryDoesNotExist"));
									}
								} else {
									errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorLogFilePathSelectFileNotDirectory"));
								}
							} else {
								if(parallel) {
									errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorLogFilePathSelectDirectoryNotFile"));
								} else {
									file = file.getParent();
									if(!file.exists()) {
										errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorLogFilePathDirectoryDoesNotExist"));
									}
								}
							}
						} catch(FileSystemException fse) {
							errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorLogFilePathFileSystemException"));
						}
					}
				}

				if(verboseFrequencyCheckbox.isSelected()) {
					if(!isValidFrequencyValue(verboseFrequencyTextInput.getText())) {
						errorList.add(Intl.getString("dataLoaderWizard.completeWizardPage.errorInvalidFrequencyValue"));
					}
				}
				break;
		}
	}

    //-----------------------------------------------------
    // Validation after completing a page
    //-----------------------------------------------------

    /**
     * Validate the data mappings.
     * @param errorList Error list.
     * @param isPreview True if the validation is for a SQL preview.
     */
    private void validateDataMappings(java.util.List<String> errorList, boolean isPreview) {

        if (config.getFeatureSet().contains(VWLoadFeatureSet.CUSTOM_DATES)) {
            if (dateFormatCheckbox.isSelected() && isLastItemSelected(dateFormatListButton)) {
                if (!isValidCustomDateFormat(customDateFormatTextInput.getText())) {
                    errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.invalidCustomDateFormatError"));
                }
            }
        }

        int notIgnoredCount = 0;
        HashSet<String> destinationColumns = new HashSet<>();
        HashSet<String> duplicatedColumns = new HashSet<>();
        MappingMode mode = config.destinationOptions.getMappingMode();
        boolean isNewTable = (mode == MappingMode.NEW_TABLE);
        boolean hasNonSpecifiedDataTypes = false;
        boolean hasNonSpecifiedDestinations = false;
        List<BaseColumnBean> mappingList = isNewTable ? dataMappingsNewTable : dataMappingsExistingTable;
        for (BaseColumnBean bean : mappingList) {
            DataMapping mapping = (DataMapping) bean;
            if (mapping.isIgnored()) {
                continue;
            }
            notIgnoredCount++;
            String destination = mapping.getColumnName();
            if (!destinationColumns.contains(destination)) {
                destinationColumns.add(destination);
            } else {
                duplicatedColumns.add(destination);
            }
            if (isNewTable) {
                if (CharUtil.isNullOrEmpty(mapping.getColumnName())) {
                    hasNonSpecifiedDestinations = true;
                }
                if (CharUtil.isNullOrEmpty(mapping.getDataType())) {
                    hasNonSpecifiedDataTypes = true;
                }
            }
        }
        if (duplicatedColumns.size() > 0) {
            for (String source : duplicatedColumns) {
                errorList.add(Intl.formatString("dataLoaderWizard.dataMappingsPage.duplicatedDestinationColumnError", source));
            }
        }
        if (notIgnoredCount==0) {
            errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.allSourceColumnsIgnoredError"));
        }
        if (isNewTable && !isPreview) {
            if (hasNonSpecifiedDataTypes) {
                errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.dataTypeNotSpecifiedError"));
            }
            if (hasNonSpecifiedDestinations) {
                errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationNotSpecifiedError"));
            }
            if (isNewTable && locationsHelper.isLocationSupportEnabled()) {
            	LocationType locationType = locationsHelper.getLocationType();
            	switch (locationType) {
            	case TABLE_LEVEL_LOCATION:
            		String locationsText = locationTextInput.getText();
            		if (CharUtil.isNullOrEmpty(locationsText)) {
            			errorList.add(Intl.getString("locations.tableLocationMustBeSpecifiedImportWizardError"));
            		}
            	}
            }
            if (isNewTable && partitioningHelper.isPartitioningSupportEnabled()) {
            	if (partitioningHelper.partitionSpecificationListData == null || partitioningHelper.partitionSpecificationListData.getLength() == 0) {
            		errorList.add(Intl.getString("partitioning.noPartitionSpecificationsError"));
            	}
            	boolean hasPartitionColumn = false;

            	for (int i = 0; i < dataMappingsNewTable.getLength(); i++) {
            		DataMapping col = (DataMapping) dataMappingsNewTable.get(i);
            		if (!col.isIgnored() && col.isPartitionColumn()) {
            			hasPartitionColumn = true;
            			break;
            		}
            	}

            	if (!hasPartitionColumn) {
            		errorList.add(Intl.getString("partitioning.noPartitionColumnsSelectedError"));
            	}
            }
        }
    }

    private boolean isLastItemSelected(ListButton listButton) {
        return listButton.getSelectedIndex() == listButton.getListData().getLength() - 1;
    }

    private boolean isFirstItemSelected(ListButton listButton) {
        return listButton.getSelectedIndex() == 0;
    }

    //-----------------------------------------------------
    //-----------------------------------------------------

    @Override
    protected void onFail() {
        super.onFail();
    }

    @Override
    protected void addWizardPages(java.util.List<WizardPage> pages) {
        super.addWizardPages(pages);
        pages.add(new WizardPage(
                Intl.getString("dataLoaderWizard.dataSourcePage.bannerTitle"),
                Intl.getString("dataLoaderWizard.dataSourcePage.bannerDescription"),
                Intl.getString("dataLoaderWizard.dataSourcePage.breadcrumb")));
        pages.add(new WizardPage(
                Intl.getString("dataLoaderWizard.columnsPage.bannerTitle"),
                Intl.getString("dataLoaderWizard.columnsPage.bannerDescription"),
                Intl.getString("dataLoaderWizard.columnsPage.breadcrumb")));
        pages.add(new WizardPage(
                Intl.getString("dataLoaderWizard.destinationPage.bannerTitle"),
                Intl.getString("dataLoaderWizard.destinationPage.bannerDescription"),
                Intl.getString("dataLoaderWizard.destinationPage.breadcrumb")));
        pages.add(new WizardPage(
                Intl.getString("dataLoaderWizard.dataMappingsPage.bannerTitle"),
                Intl.getString("dataLoaderWizard.dataMappingsPage.bannerDescription"),
                Intl.getString("dataLoaderWizard.dataMappingsPage.breadcrumb")));
        pages.add(new WizardPage(
                Intl.getString("dataLoaderWizard.completeWizardPage.bannerTitle"),
                Intl.getString("dataLoaderWizard.completeWizardPage.bannerDescription"),
                Intl.getString("dataLoaderWizard.completeWizardPage.breadcrumb")));
    }

    @Override
    protected String getSummaryText(ExecutionState state) {
        String result = null;

        switch (state) {
        case EXECUTING:
            result = Intl.getString("dataLoaderWizard.executionPage.executingText");
            break;

        case SUCCESS:
            result = Intl.getString("dataLoaderWizard.executionPage.successText");
            break;

        case FAIL:
            result = Intl.getString("dataLoaderWizard.executionPage.failText");
            break;

        case WARNING:
            result = Intl.getString("dataLoaderWizard.executionPage.warningText");
            break;

        default:
            break;
        }

        return result;
    }

    //-----------------------------------------------------
    // List button selection listener
    //-----------------------------------------------------

    @Override
    public void selectedItemChanged(ListButton listButton, Object previousSelectedItem) {
        // Don't do anything.
    }

    @Override
    public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
        // Don't do anything.
    }

    //-----------------------------------------------------
    // Update the interface
    //-----------------------------------------------------

    /** Clear the tab pages. */
    private void clearConfigureColumnsTabPages() {
        configureColumnsPreviewTabPane.getTabs().remove(0, configureColumnsPreviewTabPane.getTabs().getLength());
        configureColumnsPreviewTabPane.setCorner(null);
    }

    //-----------------------------------------------------
    // Navigation
    //-----------------------------------------------------
    @Override
    protected void onLeavingPage(int oldIndex) {
        if (!welcomePageShownThisRun) {
            oldIndex++;
        }

        switch (oldIndex) {
        case DATA_SOURCE_PAGE_INDEX:
            // Data source options.
            saveDataSourcePageOptions();
            hasUnsavedChanges = true;
            break;

        case COLUMNS_PAGE_INDEX:
        	// Columns page options.
        	saveColumnsPageOptions();
            break;

        case DESTINATION_PAGE_INDEX:
            // Destination page options.
            saveDestinationPageOptions();
            break;

        case DATA_MAPPINGS_PAGE_INDEX:
            // Data mappings page options.
            saveDataMappingsPageOptions();
            break;

        case COMPLETE_WIZARD_PAGE_INDEX:
            // Complete wizard page options.
            saveCompleteWizardPageOptions();
            break;

        default:
            // Do nothing.
        }
    }

    @Override
    protected void onBeforeNextPageShown(int newIndex, java.util.List<Runnable> pendingUpdates) {
        super.onBeforeNextPageShown(newIndex, pendingUpdates);

        if (!welcomePageShownThisRun) {
            newIndex++;
        }

        switch (newIndex) {
        case COLUMNS_PAGE_INDEX:
            if (needsColumnOptionsGuessing) {
                try {
                    if (columnOptionsRecognizer == null) {
                        log("Instantiating the column options recognizer.", LogLevel.DEBUG);
                        columnOptionsRecognizer = new ColumnOptionsRecognizer(
                                        options.getMaximumPotentialDelimiterSetSize(),
                                        config.dataSourceOptions.getCharacterSet());
                    }
                    log("Attempting to determine column options.");
                    ColumnOptionsRecognizer.Result result = columnOptionsRecognizer.recognize(config.dataSourceOptions.dataFiles.get(0));

                    updateConfigFromRecognitionResult(result);
                    pendingUpdates.add(new Runnable() {
                        @Override
                        public void run() {
                            isUpdatingColumnOptionsFromConfig  = true;
                            updateFormFromConfig();
                            isUpdatingColumnOptionsFromConfig  = false;
                        }
                    });

                } catch (Exception e) {
                    // Recognition failed; keep the current column options.
                }
                needsColumnOptionsGuessing = false;
            }
            parseResult = DataFileParser.parse(getParseOptions());
            pendingUpdates.add(new Runnable() {
                @Override
                public void run() {
                    updateInterfaceFollowingParse();
                }
            });
            break;

        case DESTINATION_PAGE_INDEX:
            try {
                backgroundInitializationLatch.await();
            } catch (InterruptedException e1) {
                log(e1.toString(), LogLevel.ERROR);
            }
            String tableName = newTableNameTextInput.getText();
            if (CharUtil.isNullOrEmpty(tableName)) {
                generatedTableName = generateTableName();
                pendingUpdates.add(new Runnable() {
                    @Override
                    public void run() {
                        newTableNameTextInput.setText(generatedTableName);
                    }
                });
            }

            // Preselect an existing table matching the core name.
            if (tablesMap != null) {
            	if (tablesMap.containsKey(coreName)) {
            		pendingUpdates.add(new Runnable() {
            			@Override
            			public void run() {
                            if (isFirstItemSelected(existingTableNamesListButton)) {
                                existingTableNamesListButton.setSelectedItem(coreName);
                            }
            			}
            		});
            	}
            }
            break;

        case DATA_MAPPINGS_PAGE_INDEX:
            // Configure the data mappings unless the user already has some.
            if (!hasCurrentUserDataMappings  && !hasCurrentPartitionMappings) {
                switch (config.destinationOptions.getMappingMode()) {
                case NEW_TABLE:
                    configureDataMappingsNewTable(pendingUpdates);
                    break;

                case EXISTING_TABLE:
                    configureDataMappingsExistingTable(pendingUpdates);
                    break;

                default:
                    // Nothing.
                }
            }
            setPreviewSqlButtonVisibility(pendingUpdates);
            // Configure the UI for the selected mapping mode.
            switch (config.destinationOptions.getMappingMode()) {
            case NEW_TABLE:
                pendingUpdates.add(new Runnable() {
                    @Override
                    public void run() {
                        locationsBorder.setVisible(locationsHelper.isLocationSupportEnabled());
                        partitioningBorder.setVisible(partitioningHelper.isPartitioningSupportEnabled());
                    }
                });
                break;

            case EXISTING_TABLE:
                pendingUpdates.add(new Runnable() {

                    @Override
                    public void run() {
                        locationsBorder.setVisible(false);
                        partitioningBorder.setVisible(false);
                    }
                });
                break;

            default:
                // Nothing.
            }
            break;

        case COMPLETE_WIZARD_PAGE_INDEX:
            if (!hasEnteredCompleteWizardPage) {
                hasEnteredCompleteWizardPage = true;
            }

            // Then set the summary as the last step.
            config.populateLoadOptions();
            BoxPane summaryDocument = getSummaryDocument();
            pendingUpdates.add(new Runnable() {
                @Override
                public void run() {
                    summaryScrollPane.setView(summaryDocument);
                }
            });
            break;

        default:
            // Nothing.
        }
    }

    /**
     * Sets the visibility of the preview SQL button depending on the mappings mode.
     * @param pendingUpdates Pending updates to perform once we return to the event handler.
     */
    private void setPreviewSqlButtonVisibility(java.util.List<Runnable> pendingUpdates) {
        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                previewSqlPushButton.setVisible(config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE);
            }
        });
    }

    //-----------------------------------------------------
    // Update form from config
    //-----------------------------------------------------

    /** Update form fields with values from the config.  */
    private void updateFormFromConfig() {

        Delimiter rowDelimiter = config.columnOptions.rowDelimiter;
        rowDelimiterListButton.setSelectedItem(rowDelimiter);

        // In case it's OTHER, set the delimiter character.
        if (rowDelimiter == Delimiter.OTHER) {
            otherRowDelimiterTextInput.setText(config.columnOptions.otherRowDelimiter.toString());
        }

        // Column delimiter.
        Delimiter columnDelimiter = config.columnOptions.columnDelimiter;
        columnDelimiterListButton.setSelectedItem(columnDelimiter);

        // In case it's OTHER, set the delimiter character.
        if (columnDelimiter == Delimiter.OTHER) {
            otherColumnDelimiterTextInput.setText(config.columnOptions.otherColumnDelimiter.toString());
        }

        QuoteCharacter quoteCharacter = config.columnOptions.quoteCharacter;
        quoteCharacterListButton.setSelectedItem(quoteCharacter);

        if (quoteCharacter == QuoteCharacter.OTHER) {
            otherQuoteCharacterTextInput.setText(config.columnOptions.otherQuoteCharacter);
        }

        boolean header = config.columnOptions.inputFilesContainHeaderRow;
        containsHeaderRowCheckbox.setSelected(header);
        headerWarningBoxPane.setVisible(true);
        String headerWarningResourceKey = header ? "dataLoaderWizard.dataSourcePage.warningHasHeader" : "dataLoaderWizard.dataSourcePage.warningDoesNotHaveHeader";
        headerWarningLabel.setText(String.format("%1$s %2$s",
                Intl.getString(headerWarningResourceKey),
                Intl.getString("dataLoaderWizard.dataSourcePage.warningHeaderVerify")));

        boolean headerContainsColumnNames = config.columnOptions.headerRowContainsColumnNames;
        headerContainsColumnNamesCheckbox.setSelected(headerContainsColumnNames);
        headerContainsColumnNamesCheckbox.setEnabled(headerContainsColumnNames);
        headerWarningBoxPane.setVisible(true);
    }

    //-----------------------------------------------------
    // Recognized
    //-----------------------------------------------------

    /**
     * Updates the config from the result of the columns recognition.
     * @param result Result of the columns recognition.
     */
    private void updateConfigFromRecognitionResult(ColumnOptionsRecognizer.Result result) {
        // Configure the row and column delimiters
        Delimiter rowDelimiter = result.getRowDelimiterInfo().getDelimiter();
        config.columnOptions.rowDelimiter = rowDelimiter;
        if (rowDelimiter == Delimiter.OTHER) {
            config.columnOptions.otherRowDelimiter = result.getRowDelimiterInfo().getDelimiterCharacter();
        }

        Delimiter columnDelimiter = result.getColumnDelimiterInfo().getDelimiter();
        config.columnOptions.columnDelimiter = columnDelimiter;
        if (columnDelimiter == Delimiter.OTHER) {
            config.columnOptions.otherColumnDelimiter = result.getColumnDelimiterInfo().getDelimiterCharacter();
        }

        // Configure the quote character
        QuoteCharacter quoteCharacter = result.getQuoteCharacterInformation().getQuoteCharacter();
        config.columnOptions.quoteCharacter = quoteCharacter;
        if (quoteCharacter == QuoteCharacter.OTHER) {
            config.columnOptions.otherQuoteCharacter = result.getQuoteCharacterInformation().getOtherQuoteCharacter().toString();
        }

        // Configure the header row
        config.columnOptions.inputFilesContainHeaderRow = result.hasHeader();
        config.columnOptions.headerRowContainsColumnNames = result.hasHeader();
    }

	//<editor-fold defaultstate="collapsed" desc="Methods Dealing with Page Options">
	//<editor-fold defaultstate="collapsed" desc="Source">
	private void saveDataSourcePageOptions() {
		if (isLastItemSelected(characterSetListButton)) {
			log("The 'Other' charset option has been chosen.", LogLevel.TRACE);
			config.dataSourceOptions.characterSet = null;
			config.dataSourceOptions.otherCharacterSet = otherCharacterSetTextInput.getText();
			config.dataSourceOptions.isOtherCharset = true;
			columnOptionsRecognizer = null;
		} else if (characterSetListButton.getSelectedIndex() == 0) // default charset options chosen
		{
			config.dataSourceOptions.characterSet = null;
			config.dataSourceOptions.otherCharacterSet = null;
			config.dataSourceOptions.isOtherCharset = false;
			columnOptionsRecognizer = null;
		} else {
			String charsetName = characterSetListButton.getSelectedItem().toString();
			config.dataSourceOptions.characterSet = (IICharset.getCharsetFromName(charsetName));
			config.dataSourceOptions.otherCharacterSet = null;
			config.dataSourceOptions.isOtherCharset = false;
			columnOptionsRecognizer = null;
		}

		config.dataSourceOptions.substitution = (Substitution) substitutionsList.getSelectedItem();
		config.dataSourceOptions.otherSubstitution = isLastItemSelected(substitutionsList) ? otherSubstitutionTextInput.getText() : null;

		if (!config.instanceInfo.isWindows()) {
			config.dataSourceOptions.textMode = textModeCheckbox.isSelected();
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
			final boolean parallel = (config.dataSourceOptions.dataFiles.getLength() >= 2) ? parallelModeCheckBox.isSelected() : false;
			config.dataSourceOptions.parallelMode = parallel;

			ApplicationContext.queueCallback(new Runnable() {
				@Override
				public void run() {
					if (parallel && (skipRecordsSpinner.getSelectedItem().toString().equalsIgnoreCase(otherSpinnerValue) || Integer.parseInt(skipRecordsSpinner.getSelectedItem().toString()) > 0)) {
						skipRecordsSpinner.getSpinnerSelectionListeners().remove(spinnerSelectionListener);
						configureNumericSpinner(skipRecordsSpinner, otherSkipRecordsTextInput, true);
						skipRecordsSpinner.getSpinnerSelectionListeners().add(spinnerSelectionListener);
					}
					skipRecordsSpinner.setEnabled(!parallel);

					if (parallel && showVerboseOutputCheckbox.isSelected()) {
						showVerboseOutputCheckbox.setSelected(false);
					}
					showVerboseOutputCheckbox.setEnabled(!parallel);

					String logFileKey = parallel
							? "dataLoaderWizard.completeWizardPage.logFailedDirectory" : "dataLoaderWizard.completeWizardPage.logFailed";
					String logFileHintKey = parallel
							? "dataLoaderWizard.completeWizardPage.logDirectoryHint" : "dataLoaderWizard.completeWizardPage.logPathHint";
					String logWarningKey = parallel
							? "dataLoaderWizard.completeWizardPage.warningSelectLogDirectory" : "dataLoaderWizard.completeWizardPage.warningSelectLogFile";

					logFailedRecordsCheckbox.setButtonData(Intl.getString(logFileKey));
					failedRecordsLogPathTextInput.setPrompt(Intl.getString(logFileHintKey));
					selectLogFileWarningLabel.setText(Intl.getString(logWarningKey));

					failedRecordsLogPathTextInput.setText(generateDefaultLogLocation(parallel));
				}
			});
		} else {
			config.dataSourceOptions.parallelMode = false;
		}
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Mappings">

	private void saveDataMappingsPageOptions() {
		if (dateFormatCheckbox.isSelected()) {
			config.dataMappingOptions.singleDateFormatSupplied = true;
			config.dataMappingOptions.dateFormat = (DateFormat) dateFormatListButton.getSelectedItem();
			if (config.getFeatureSet().contains(VWLoadFeatureSet.CUSTOM_DATES)) {
				config.dataMappingOptions.customDateFormat = customDateFormatTextInput.getText();
			}

		} else {
			config.dataMappingOptions.singleDateFormatSupplied = false;
		}

		//Save mapping options
		List<BaseColumnBean> mappings = null;
		if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
			try {
				updateTableInfo(false);
			} catch (Exception ex) {
				DialogUtil.showSimpleAlert(MessageType.ERROR, ex.getMessage(), getWindow());
				return;
			}

			mappings = dataMappingsNewTable;
		} else {
			config.destinationOptions.setNewTable(null);
			mappings = dataMappingsExistingTable;
		}

		config.dataMappingOptions.mappingMode = config.destinationOptions.getMappingMode();
		config.dataMappingOptions.dataMappingRows = new java.util.ArrayList<DataMappingRow>();
		for (BaseColumnBean bean : mappings) {
			DataMapping mapping = (DataMapping) bean;
			DataMappingRow row = new DataMappingRow();

			String attributeName = mapping.getColumnName().trim();
			row.setSourceName(mapping.getSource());
			row.setAttrName(attributeName);

			//Set the date value based on the user's selections
			String dataType = mapping.getDataType().trim();
			boolean isDate;
			if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
				isDate = isDate(dataType);
			} else {
				//Check to see if this destination column is in the list of date columns of the existing table
				isDate = dateDestinationsHash.contains(attributeName);
			}
			row.setDateColumn(isDate);
			if (isDate && !dateFormatCheckbox.isSelected()) {
				DateFormat df = DateFormat.fromString(mapping.dateFormat);
				switch (df) {
					case DEFAULT:
						row.setDateFormat(DateFormat.US.toString());
						break;
					case CUSTOM:
						row.setDateFormat(String.format("+%1$s", mapping.dateFormat.trim()));
						break;
					default:
						row.setDateFormat(df.toString());
				}
			}

			row.setIgnored(mapping.isIgnored());
			config.dataMappingOptions.dataMappingRows.add(row);
		}
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Destination">

	private void saveDestinationPageOptions() {

		config.destinationOptions.effectiveUser = effectiveUserListButton.getSelectedItem().toString();

		if (existingTableRadioButton.isSelected()) {
			config.destinationOptions.existingTableObject = tablesMap.get(existingTableNamesListButton.getSelectedItem().toString());
			config.destinationOptions.newTableName = null;
			config.destinationOptions.dataTypeRecognitionStrategy = null;
			config.destinationOptions.setMappingMode(MappingMode.EXISTING_TABLE);
		} else {
			config.destinationOptions.existingTableObject = null;
			config.destinationOptions.newTableName = newTableNameTextInput.getText().trim();
			config.destinationOptions.dataTypeRecognitionStrategy = (DataTypeRecognitionStrategy) dataTypeRecognitionListButton.getSelectedItem();
			config.destinationOptions.setMappingMode(MappingMode.NEW_TABLE);
		}
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Complete">

	private void saveCompleteWizardPageOptions() {
		config.completeWizardOptions.showVerboseOutput = showVerboseOutputCheckbox.isSelected();
		config.completeWizardOptions.rollbackOnErrors = rollbackOnErrorCheckbox.isSelected();

		boolean logFailedRecords = logFailedRecordsCheckbox.isSelected();
		config.completeWizardOptions.logFailedRecords = logFailedRecords;
		if (logFailedRecords) {
			config.completeWizardOptions.logFilePath = failedRecordsLogPathTextInput.getText();
		}

		boolean terminateAfterFailed = terminateAfterFailedCheckbox.isSelected();
		config.completeWizardOptions.terminateAfterNumberOfFailedRecords = terminateAfterFailed;
		if (terminateAfterFailed) {
			config.completeWizardOptions.failedRecords = Integer.parseInt(terminateAfterFailedSpinner.getSelectedItem().toString());
		} else {
			config.completeWizardOptions.failedRecords = 0;
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.TIMING)) {
			config.completeWizardOptions.enableTimingInformation = timingCheckbox.isSelected();
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.FREQUENCY)) {
			boolean showFrequency = verboseFrequencyCheckbox.isSelected();
			config.completeWizardOptions.showFrequency = showFrequency;
			if (showFrequency) {
				config.completeWizardOptions.frequency = Integer.parseInt(verboseFrequencyTextInput.getText());
				config.completeWizardOptions.frequencyUnit = (FrequencyUnit) verboseFrequencyUnitListButton.getSelectedItem();
			}
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.STRICT_NULLS)) {
			if (advancedOptionsDialog != null) {
				config.completeWizardOptions.escapes = advancedOptionsDialog.escapesCheckbox.isSelected();
				config.completeWizardOptions.strictNulls = advancedOptionsDialog.strictNullsCheckbox.isSelected();
			} else {
				config.completeWizardOptions.escapes = false;
				config.completeWizardOptions.strictNulls = false;
			}
		}
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Columns">

	private void saveColumnsPageOptions() {
		config.columnOptions.inputFilesContainHeaderRow = containsHeaderRowCheckbox.isSelected();
		config.columnOptions.headerRowContainsColumnNames = headerContainsColumnNamesCheckbox.isSelected();

		config.columnOptions.rowDelimiter = (Delimiter) rowDelimiterListButton.getSelectedItem();
		config.columnOptions.otherRowDelimiter = isLastItemSelected(rowDelimiterListButton) ? getFirstChar(otherRowDelimiterTextInput) : null;
		config.columnOptions.columnDelimiter = (Delimiter) columnDelimiterListButton.getSelectedItem();

		config.columnOptions.otherColumnDelimiter = isLastItemSelected(columnDelimiterListButton) ? getFirstChar(otherColumnDelimiterTextInput) : null;
		config.columnOptions.quoteCharacter = (QuoteCharacter) quoteCharacterListButton.getSelectedItem();
		config.columnOptions.otherQuoteCharacter = isLastItemSelected(quoteCharacterListButton) ? otherQuoteCharacterTextInput.getText() : null;
		config.columnOptions.nullValue = (NullValue) nullValueListButton.getSelectedItem();
		config.columnOptions.otherNullValue = isLastItemSelected(nullValueListButton) ? otherNullValueTextInput.getText() : null;
		config.columnOptions.escapeCharacter = (EscapeCharacter) escapeCharacterListButton.getSelectedItem();
		config.columnOptions.otherEscapeCharacter = isLastItemSelected(escapeCharacterListButton) ? otherEscapeCharacterTextInput.getText() : null;

		Object spinnerValueObject = skipRecordsSpinner.getSelectedItem();
		String spinnerValue;
		if (spinnerValueObject != null) {
			spinnerValue = spinnerValueObject.toString();
		} else {
			spinnerValue = "0";
		}
		boolean hasOtherSpinnerValue = spinnerValue.equalsIgnoreCase(otherSpinnerValue);
		String skipRecordsString = hasOtherSpinnerValue ? otherSkipRecordsTextInput.getText() : spinnerValue;
		config.columnOptions.skipRecords = Integer.parseInt(skipRecordsString);
	}

	private char getFirstChar(TextInput textInput) {
		String text = textInput.getText();
		if (CharUtil.isNullOrEmpty(text)) {
			return '\0';
		} else {
			return text.charAt(0);
		}
	}

	//</editor-fold>
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Table Name">

	private String generateTableName() {

		log("Generating a table name.");
		String firstFileName = FileObjectManager.getBaseName(parseResult.previews.get(0).getFile().fileObject);
		log("First file name: " + firstFileName, LogLevel.DEBUG);

		int pos = firstFileName.lastIndexOf(".");
		if (pos > 0) {
			firstFileName = firstFileName.substring(0, pos);
		}
		log("First file name with extension removed: " + firstFileName, LogLevel.DEBUG);

		coreName = CharUtil.getValidIdentifier(firstFileName);
		if (CharUtil.isNullOrEmpty(coreName)) {
			coreName = "table";
		}
		log("Sanitized name: " + coreName, LogLevel.DEBUG);

		int attempt = 0;
		String temp;
		do {

			attempt++;

			if (attempt > options.getTableNameGenerationAttempts()) {
				log("Maximum number of attempts exceeded - returning core name: " + coreName);
				return coreName;
			}

			log("Attempt: " + String.valueOf(attempt), LogLevel.DEBUG);

			String appendedText = "";
			if (attempt > 1) {
				appendedText = String.format("_%1$s", attempt - 1);
			}

			temp = coreName;

			// Shorten the core name so that the suffixed name fits the maximum table name length
			int length = temp.length() + appendedText.length();
			if (length > maxTableNameLength) {
				temp = temp.substring(0, temp.length() - (length - maxTableNameLength));
			}

			temp = String.format("%1$s%2$s", temp, appendedText);

			log("Potential table name found:" + temp, LogLevel.DEBUG);
		} while (!isUniqueTableName(temp));

		log("Returning table name: " + temp);
		return temp.toLowerCase();
	}

	private boolean isUniqueTableName(String name) {
		if (config.databaseInfo == null) {
			return true;
		}
		if (tablesMap == null) {
			return true;
		}
		return !tablesMap.containsKey(name.toLowerCase());
	}

	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Parse">
	private enum ParseReason {

		CONFIGURE_COLUMNS, PREVIEW_DATA
	}

	private void parse() {
		executeLongRunningTask(new GenericWizard.LongRunningTask() {
			@Override
			public void beforeTaskStarted() {
				setConfigureColumnsPreviewActivityIndicatorVisible(true);
				log("parse method is disabling the navigation.", LogLevel.TRACE);
				disableNavigation();
				setConfigureColumnsDataFieldsEnabled(false);
			}

			@Override
			public void afterTaskFinished() {
				setConfigureColumnsPreviewActivityIndicatorVisible(false);
				log("parse method is enabling the navigation.", LogLevel.TRACE);
				enableNavigation();
				setConfigureColumnsDataFieldsEnabled(true);
			}

			@Override
			public void performTask(java.util.List<Runnable> pendingUpdates) {
				log("Performing parse");
				parseResult = DataFileParser.parse(getParseOptions());
				pendingUpdates.add(new Runnable() {
					@Override
					public void run() {
						updateInterfaceFollowingParse();
					}
				});

			}

			@Override
			public String getName() {
				return "Parse";
			}
		});
	}

	private void setConfigureColumnsDataFieldsEnabled(boolean enabled) {
		containsHeaderRowCheckbox.setEnabled(enabled);
		if (!enabled) {
			headerContainsColumnNamesCheckbox.setEnabled(false);
		} else {
			headerContainsColumnNamesCheckbox.setEnabled(containsHeaderRowCheckbox.isSelected());
		}

		columnDelimiterListButton.setEnabled(enabled);
		otherColumnDelimiterTextInput.setEnabled(enabled);

		rowDelimiterListButton.setEnabled(enabled);
		otherRowDelimiterTextInput.setEnabled(enabled);

		quoteCharacterListButton.setEnabled(enabled);
		otherQuoteCharacterTextInput.setEnabled(enabled);

		nullValueListButton.setEnabled(enabled);
		otherNullValueTextInput.setEnabled(enabled);

		escapeCharacterListButton.setEnabled(enabled);
		otherEscapeCharacterTextInput.setEnabled(enabled);

		skipRecordsSpinner.setEnabled(enabled);
		String spinnerColor = enabled ? "#FFFFFF" : "#DDDCD5";
		AppUtil.setStyles(skipRecordsSpinner, String.format("{backgroundColor: '%1$s'}", spinnerColor));

		otherSkipRecordsTextInput.setEnabled(enabled);
	}

	//</editor-fold>

	
	public static class NewTableColumnCellRenderer extends TableViewCellRenderer {
		private String value;
				
		public NewTableColumnCellRenderer(String value) {
			this.value = value;
		}

		@Override
		protected void renderStyles(TableView tableView, boolean rowSelected, boolean rowDisabled) {
			DataLoaderWizard.renderNullAwareStyles(tableView, rowSelected, rowDisabled, value, getStyles());
		}
		
		@Override
		public String toString(Object row, String columnName) {
			if (value == null) {
				return "[null]";
			} else {
				return value;
			}
		}
	}

	
	private void setConfigureColumnsPreviewActivityIndicatorVisible(boolean visible) {
		log(String.format("Setting columns preview activity indicator visible='%1$s'", visible), LogLevel.TRACE);
		configureColumnsPreviewCardPane.setSelectedIndex(visible ? 1 : 0);
	}

	
	private void setSummaryDocumentActivityIndicatorVisible(boolean visible) {
		log(String.format("Setting summary document activity indicator visible='%1$s'", visible), LogLevel.TRACE);
		summaryDocumentCardPane.setSelectedIndex(visible ? 1 : 0);
	}

	
	private void updateInterfaceFollowingParse() {
		TabPane targetTabPane = configureColumnsPreviewTabPane;

		config.clearColumns();
		clearConfigureColumnsTabPages();
		
		// Add a tab for each data file's preview table into the tab pane
		for (DataFilePreview preview : parseResult.previews) {
			targetTabPane.getTabs().add(preview.getFillPane());
		}
		
		// Set visibility of trailing data warning box pane
		trailingDataWarningBoxPane.setVisible(parseResult.trailingData);
	}

	
	/**
	 * Performs the parse with the current configuration and populates the contents of the preview tables in the preview data dialog
	 */
	private void parseForPreviewData() {
		log("Performing parse for preview.");
		java.util.ArrayList<Integer> ignoredIndices = new java.util.ArrayList<Integer>();
		java.util.ArrayList<Integer> addedIndices = new java.util.ArrayList<Integer>();
		List<BaseColumnBean> mappings = (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) ? dataMappingsExistingTable : dataMappingsNewTable;
		int i = 0;
		// Find out which columns are ignored and store the list index as you may need it if the table columns change
		for (BaseColumnBean bean : mappings) {
			DataMapping mapping = (DataMapping)bean;
			if (mapping.isIgnored()) {
				ignoredIndices.add(i);
			}
			i++;
		}
		// Iterate in reverse through removals in case there are multiple to delete
		Collections.reverse(ignoredIndices);
		
		ParseResult result = DataFileParser.parse(getParseOptions());
		TabPane targetTabPane = previewDataDialog.previewTabPane;
		
		previewDataDialog.dataFilePreviews.clear();
		previewDataDialog.clearPreviewTabPages();
		
		// The dialog's list takes the previews of this parse
		for (DataFilePreview filePreview : result.previews) {
			previewDataDialog.dataFilePreviews.add(filePreview);
		}
		
		// Set the column headers to the names in the destination options
		if (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) {
			for (DataFilePreview preview : result.previews) {
				TableView.ColumnSequence columnSequence = preview.getTableView().getColumns();
				i = 0;
				for (TableView.Column column : columnSequence) {
					updateHeaderText(column, ((DataMapping)mappings.get(i)).getColumnName());
					i++;
				}
			}
		} else {
			// New Table set so find out which ones are not present in the data file (in data mapping list) but do exist in table (need to be added)
			i = 0;
			for (BaseColumnBean bean : mappings) {
				DataMapping mapping = (DataMapping)bean;
				if (mapping.isDeletable()) {
					addedIndices.add(i);
				}
				i++;
			}
		}
		
		for (DataFilePreview preview : result.previews) {
			TableView.ColumnSequence columnSequence = preview.getTableView().getColumns();
			// Iterate over columns that need to be added to the preview here so that they are added in the correct position
			for (Integer j : addedIndices) {
				DataMapping mapping_j = (DataMapping) mappings.get(j);
				String header = mapping_j.getColumnName();
				TableView.Column column = new TableView.Column();
				
				column.setHeaderData(header);
				column.setName(header);
				String defaultValue = "";
				switch (mapping_j.getDefaultType()) {
					case WITH_DEFAULT:
						defaultValue = mapping_j.getDefaultValue();
						break;
					case DEFAULT_VALUE:
						defaultValue = mapping_j.getDefaultValue();
						break;
					case NOT_DEFAULT:
						defaultValue = null;
						break;
				}

				column.setCellRenderer(new NewTableColumnCellRenderer(defaultValue));
				column.setWidth(getRequiredColumnWidthForText(header) + ADDITIONAL_COLUMN_WIDTH_PADDING);

				columnSequence.insert(column, j);
			}

			// You need to correct the header names after performing the previous operation as the order if the columns may change
			if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
				i = 0;
				for (TableView.Column column : columnSequence) {
					DataMapping mapping_i = (DataMapping)mappings.get(i);
					updateHeaderText(column, mapping_i.getColumnName());
					i++;
				}
			}

			
			// Gets rid of those columns which need to be hidden
			for (Integer k : ignoredIndices) {
				columnSequence.remove(k, 1);
			}
			
			targetTabPane.getTabs().add(preview.getFillPane());
		}
	}

	
	private void updateHeaderText(TableView.Column column, String headerText) {
		column.setHeaderData(headerText);
		int colWidth = column.getWidth();
		int requiredWidth = getRequiredColumnWidthForText(headerText);
		if (colWidth < requiredWidth) {
			column.setWidth(requiredWidth);
		}
	}

	
	private void updateSummary() {
		log("Updating summary.", LogLevel.TRACE);

		// The summary is only built once the complete wizard page has been entered.
		if (!hasEnteredCompleteWizardPage) { return; }
		
		executeLongRunningTask(new LongRunningTask() {
			
			@Override
			public void beforeTaskStarted() {
				setSummaryDocumentActivityIndicatorVisible(true);
				log("updateSummary method is disabling the navigation.", LogLevel.TRACE);
				disableNavigation();
			}
			
			@Override
			public void afterTaskFinished() {
				setSummaryDocumentActivityIndicatorVisible(false);
				log("updateSummary method is enabling the navigation.", LogLevel.TRACE);
				enableNavigation();
			}
			
			@Override
			public void performTask(java.util.List<Runnable> pendingUpdates) {
				BoxPane summaryDoc = getSummaryDocument();
				pendingUpdates.add(new Runnable() {
					
					@Override
					public void run() {
						summaryScrollPane.setView(summaryDoc);
					}
				});
			}
			
			@Override
			public String getName() {
				return "Update summary";
			}
		});
	}

	
	private BoxPane getSummaryDocument() {
		if (summaryDocument == null) {
			summaryDocument = new SummaryDocument(config, dialogTemplate);
		}
		return summaryDocument.getBoxPane();
	}

	
	@Override
	protected ExecutionState performAction() {
		log("Performing action.");
		showErrorLinkButton(null);
		tableExistsAfterFailedExecution = false;
		boolean didCreateTable = false;
		
		// if new table has been specified, attempt to create it
		if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
			log("New Table Mode so attempting to create table.");
			try {
				message(Intl.getString("dataLoaderWizard.executionPage.attemptTableCreation"), MessageLevel.NORMAL);
				createNewTable();
				didCreateTable = true;
				message(Intl.getString("dataLoaderWizard.executionPage.done"), MessageLevel.NORMAL);
				
				// We need to refresh the internal info database to see the newly created table.
				message(Intl.getString("dataLoaderWizard.executionPage.refreshingInfoObject"), MessageLevel.NORMAL);
				config.databaseInfo.loadTables(config.databaseInfo.menuType, true);
				message(Intl.getString("dataLoaderWizard.executionPage.done"), MessageLevel.NORMAL);
				
				if (isDebugMode() && MOCK_EXECUTION_EXCEPTION_AFTER_TABLE_CREATION) {
					throw new IIapi.Exception(Intl.getString("dataLoaderWizard.executionPage.mockException"));
				}
			} catch (IIapi.Exception apie) {
				String exceptionMessage = getExceptionLogMessage(apie, false);
				message(exceptionMessage, MessageLevel.ERROR);
				log(exceptionMessage, LogLevel.ERROR);
				showErrorLinkButton(apie);
				// If an exception occurred and a table was created, just put the bad news to the user and offer to delete the table.
				if (didCreateTable) {
					log("Attempting to delete newly created table.");
					handleNewlyCreatedTableForFail();
				}
				return ExecutionState.FAIL;
			}
		}
		
		message(Intl.getString("dataLoaderWizard.executionPage.executingVWLoad"), MessageLevel.NORMAL);
		
		// Set of load options needs to be flushed and re-initialized so the user can return to this page multiple times without the accumulation of duplicate options
		config.populateLoadOptions();
		
		log(config.dumpLoadOptions());
		
		int result = -1;
		
		boolean parallel = config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD) && config.dataSourceOptions.parallelMode;
		RemoteFileUploader uploader = new RemoteFileUploader(config.instObj, 
				config.dataSourceOptions.filesAsArray(), parallel);
		VWLoadOutputParser parser = null;
		
		boolean allStarted = uploader.start();
		
		if (uploader.uploadError != null) {
			// This logs to the interface
			message(getExceptionLogMessage(uploader.uploadError, false), MessageLevel.ERROR);
			showErrorLinkButton(uploader.uploadError);
		} else {
			try {
				if (allStarted) {
					uploader.continueUpload();
					
					switch (config.getVWLoadFunctionVersion()) {
					case 1:
						result = showProcessOutput(config.databaseInfo.obj.vwload(config.getVWLoadOptions()));
						break;
					case 2:
						result = showProcessOutput(config.databaseInfo.obj.vwload3(config.getVWLoadOptions3()));
						break;
					case 3:
						result = showProcessOutput(config.databaseInfo.obj.vwload3_5(config.getVWLoadOptions3_5()));
						break;
					}
					
					String output = getProcessOutput();
					if (!CharUtil.isNullOrEmpty(output)) {
						parser = new VWLoadOutputParser(config.dataSourceOptions.dataFiles);
						vwloadParseResult = parser.parseOutput(output, parallel);
					}					
				}
			} catch (Exception ex) {
				message(getExceptionLogMessage(ex, false), MessageLevel.ERROR);
				showErrorLinkButton(ex);
			} finally {
				uploader.cleanup();
			}
		}
		
		ExecutionState executionState = (result == 0) ? ExecutionState.SUCCESS : ExecutionState.FAIL;
		
		// If the result was success, but the vwloadParseOutput contains a summary with a non-zero count for errors OR
		// any error messages, then change state to "Warning"
		if (executionState == ExecutionState.SUCCESS && ((vwloadParseResult.hasSummary() && vwloadParseResult.getSummary().getError() > 0) || vwloadParseResult.getErrors().getLength() > 0)) {
			executionState = ExecutionState.WARNING;
		}
		
		/*
		 * If the state previously determined was success, but a parallel load was performed + the parse result for it indicates errors occurred then set state to warning or fail.
		 */
		if (executionState == ExecutionState.SUCCESS && (parser != null && parallel && vwloadParseResult.errorsOccurredDuringLoadingMessageEncountered)) {
			ExecutionState altExecutionState;
			boolean dataLoaded = vwloadParseResult.getSummary().getLoaded() > 0;
			altExecutionState = (dataLoaded ? ExecutionState.WARNING : ExecutionState.FAIL);
			executionState = altExecutionState;
		}
		
		switch (executionState) {
			case SUCCESS:
				message(Intl.getString("dataLoaderWizard.executionPage.dataLoadSuccessful"), MessageLevel.NORMAL);
				addAdditionalOutputContent();
				break;
			case FAIL:
			case WARNING:
				if (executionState == ExecutionState.WARNING) {
					message(Intl.getString("dataLoaderWizard.executionPage.dataLoadWarning"), MessageLevel.WARNING);					
				} else {
					message(Intl.getString("dataLoaderWizard.executionPage.dataLoadFailed"), MessageLevel.ERROR);
				}
				// Remember the newly created table so the user can be asked about it in the post failure cleanup
				if (didCreateTable) {
					handleNewlyCreatedTableForFail();
				}
		}
		
		return executionState;
	}

	
	private void handleNewlyCreatedTableForFail() {
		// This will ensure that the deleteTableQuestionText is shown in the performPostFailureCleanup method if
		// a newly created table was involved.
		this.tableExistsAfterFailedExecution = true;
	}

	
	@Override
	protected void performPostFailureCleanup() {
		if (!tableExistsAfterFailedExecution) {
			// Just show some additional output, no questions to ask.
			addAdditionalOutputContent();
			return;
		}
		
		String messageTextResourceKey = (result == ExecutionState.FAIL) ? "dataLoaderWizard.executionPage.deleteTableQuestionTextFail" : "dataLoaderWizard.executionPage.deleteTableQuestionTextWarning";
		
		log("Asking the user what they would like to do with the newly created table.");
		MessageDialog.showYesNoConfirmation(getWindow(), Intl.getString("dataLoaderWizard.executionPage.deleteTableQuestionTitle"), Intl.getString(messageTextResourceKey), new DialogCloseListener() {

			@Override
			public void dialogClosed(Dialog dialog, boolean modal) {
				if (dialog.getResult()) {
					tableExistsAfterFailedExecution = false;
					message(Intl.getString("dataLoaderWizard.executionPage.attemptTableDeletion"), MessageLevel.NORMAL);
					config.destinationOptions.getNewTable().delete();
					message(Intl.getString("dataLoaderWizard.executionPage.done"), MessageLevel.NORMAL);
				} else {
					tableExistsAfterFailedExecution = true;
				}
				// in ANY case we want to reload tables
				config.databaseInfo.loadTables(ContextMenuType.TABLE, true);
				addAdditionalOutputContent();
			}
		});
	}

	
	@Override
	protected void actionCompleted() {
		try {
			log("Action completed - loading tables.");
			config.databaseInfo.loadTables(ContextMenuType.TABLE, true);
		} catch (Exception ex) {
			// nothing
		}
	}

    public enum ActionType {
        SET_PRIMARY_KEY,
        INSERT_COLUMN,
        DELETE_COLUMN,
        IGNORE_COLUMN
    }

    private void updateTableInfo(boolean isPreview) throws Exception {
        TableObject newTableObject = new TableObject(config.databaseInfo.obj, config.destinationOptions.newTableName, config.destinationOptions.effectiveUser);
        config.destinationOptions.setNewTable(newTableObject);

        // Check for primary key status
        PrimaryKeyObject pko = null;

        boolean locations = locationsHelper.isLocationSupportEnabled();
        LocationType locationType = locationsHelper.getLocationType();

        boolean partitioning = partitioningHelper.isPartitioningSupportEnabled();
        if (partitioning) {
            newTableObject.partitionColumns = new java.util.ArrayList<String>();
        }

        // Build the table columns from all mappings that are not ignored.
        for (int i = 0; i < dataMappingsNewTable.getLength(); i++) {
            DataMapping col = (DataMapping) dataMappingsNewTable.get(i);
            if (!col.isIgnored()) {
                String columnName = col.getColumnName();
                ColumnType type = col.getType();
                if (type == null) {
                    AppUtil.error(Intl.formatString("newTableDoc.errorValidDataType", columnName));
                    return;
                }

                // else create and add the column to the table object.
                ColumnObject colObj = new ColumnObject(newTableObject, col.getColumnName(), col.getType(), col.getAllowNulls(), null);
                newTableObject.addColumn(colObj);

                // set the primary key if requested
                if (col.isPrimaryKey()) {
                    if (pko == null) {
                        pko = new PrimaryKeyObject(newTableObject, "");
                    }
                    pko.columns.add(col.getColumnName());
                }

                colObj.defaultType = col.getDefaultType();
                String defaultValue = col.getDefaultValue();
                switch (colObj.defaultType) {
                    case WITH_DEFAULT:
                    case NOT_DEFAULT:
                        colObj.defaultValue = null;
                        break;
                    case DEFAULT_VALUE:
                        colObj.defaultValue = CharUtil.stripQuotes(defaultValue);
                        break;
                    default:
                        break;
                }
                if (col.isUnique()) {
                    colObj.unique = true;
                }

                if (locations && (locationType == LocationType.PER_COLUMN_LOCATIONS)) {
                    colObj.locations = CharUtil.getListFromCSV(col.getLocation());
                }

                if (partitioning) {
                    if (col.isPartitionColumn()) {
                        newTableObject.partitionColumns.add(col.getColumnName());
                    }
                }
            }
        }

        // set name on primary key object
        if (pko != null) {
            pko.setName(newTableObject.name);

            // add the primary key object to the table
            newTableObject.addKey(pko);
        }

        // set storage structure from UI
        StorageStructure storage = null;
        if (config.instanceInfo.isX100()) {
            storage = StorageStructure.X100;
        } else {
            storage = StorageStructure.DEFAULT;
        }
        if (storage != StorageStructure.DEFAULT) {
            newTableObject.setStorageStructure(storage);
        }

        // set journaling option from UI
        newTableObject.journaling = journalingCheck.isSelected();

        // set duplicates option from UI
        newTableObject.duplicates = duplicatesCheck.isSelected();

        // set page size from UI
        PageSize pageSize = (PageSize) pageSizeList.getSelectedItem();
        if (pageSize != PageSize.DEFAULT) {
            newTableObject.pageSize = pageSize;
        }

        // set new table locations, if location support exists
        if (locations) {
            switch (locationType) {
                case TABLE_LEVEL_LOCATION:
                    String locationsText = locationTextInput.getText();
                    if (CharUtil.isNullOrEmpty(locationsText)) {
                        if (!isPreview) {
                            throw new Exception(Intl.getString("locations.tableLocationMustBeSpecifiedImportWizardError"));
                        }
                    } else {
                        newTableObject.tableLocationNames = CharUtil.getListFromCSV(locationsText);
                    }
                    break;
                case PER_COLUMN_LOCATIONS:
                    newTableObject.defaultColumnLocationNames = CharUtil.getListFromCSV(locationTextInput.getText());
                    break;
            }
        }

        // partitioning: check if any partition specs exist
        if (partitioning) {
            boolean hasPartitionSpecs = false;
            if (partitioningHelper.partitionSpecificationListData != null
                    && partitioningHelper.partitionSpecificationListData.getLength() != 0) {
                hasPartitionSpecs = true;
            } else {
                if (!isPreview) {
                    // If partitioning is attempted, require partition definitions.
                    throw new Exception(Intl.getString("partitioning.noPartitionSpecificationsError"));
                }
            }

            // Partition columns should have been selected if partitioned.
            if (newTableObject.partitionColumns == null
                    || newTableObject.partitionColumns.size() == 0) {
                if (!isPreview || (isPreview && hasPartitionSpecs)) {
                    throw new Exception(Intl.getString("partitioning.noPartitionColumnsSelectedError"));
                }
            } else if (isPreview && !hasPartitionSpecs) {
                throw new Exception(Intl.getString("partitioning.noPartitionSpecificationsError"));
            }

            // if partitioning has been requested but no specs or columns are present,
            // then simply do not partition.
            if (isPreview && !hasPartitionSpecs) {
                newTableObject.partitioning = false;
            } else {
                newTableObject.partitioning = true;

                // set the partition specs
                newTableObject.partitionSpecs = new java.util.ArrayList<PartitionSpecObject>();

                // copy all specs to the table doc
                for (PartitionSpecObject pso : partitioningHelper.partitionSpecificationListData) {
                    newTableObject.partitionSpecs.add(pso);
                }
            }
        } else {
            newTableObject.partitioning = false;
        }
    }

    private int getRequiredColumnWidthForText(String text) {
        Rectangle2D bounds = OUTPUT_FONT.getStringBounds(text,fontRenderContext);
        return (int) bounds.getWidth() + 4;
    }

    private void configureDataMappingsExistingTable(java.util.List<Runnable> pendingUpdates) {
        int maxSourceWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.sourceHeaderData"));
        int maxDestinationWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationHeaderData"));
        TableObject existingTable = config.destinationOptions.existingTableObject;
        existingTable.getColumns(false);
        List<String> destinations = new ArrayList<String>();
        HashSet<String> dateDestinations = new HashSet<String>();
        int existingTableColumnCount = existingTable.columns.size();
        destinations.add(config.IGNORED_STRING);
        existingTableDataTypes.clear();
        for (ColumnObject col : existingTable.columns) {
            destinations.add(col.name);
            existingTableDataTypes.put(col.name, String.format("%1$s, %2$s", col.columnType.toString(), col.nullable ? "nullable" : "not nullable"));
            int length = getRequiredColumnWidthForText(col.name);
            if ( length > maxDestinationWidth ) {
                maxDestinationWidth = length;
            }
            String dataTypeString = col.columnType.toString();
            if (isDate(dataTypeString)) {
                dateDestinations.add(col.name);
            }
        }

        final int finalMaxDestinationWidth = maxDestinationWidth;
        destinationsList = destinations;
        dateDestinationsHash = dateDestinations;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                boolean containsColumn = dataMappingsTableViewExistingTable.getColumns().indexOf(existingTableDateFormatColumn) != -1;

                if (dateDestinationsHash.size() == 0) {
                    if (containsColumn) {
                        dataMappingsTableViewExistingTable.getColumns().remove(existingTableDateFormatColumn);
                    }
                    dateFormatBoxPane.setVisible(false);
                } else {
                    if (!containsColumn) {
                        dataMappingsTableViewExistingTable.getColumns().add(existingTableDateFormatColumn);
                    }
                    dateFormatBoxPane.setVisible(true);
                }

                dataMappingsCardPane.setSelectedIndex(1);

                dataMappingsTableViewExistingTable.setRowEditor(new ExistingTableColumnRowEditor(dataMappingsTableViewExistingTable));
            }

        });

        dataMappingsExistingTable = new ArrayList<BaseColumnBean>();
        int i = 0;

        ParsedColumn[] cols = config.getColumns();
        for (ParsedColumn col : cols) {
            i++;
            DataMapping mapping = new DataMapping(config.instObj);
            mapping.setSource(col.getRawName());

            int length = getRequiredColumnWidthForText(col.getRawName());
            if ( length > maxSourceWidth ) {
                maxSourceWidth = length;
            }

            if (i > existingTableColumnCount) {
                mapping.setColumnName(config.IGNORED_STRING);
            } else {
                mapping.setColumnName(destinations.get(i));
            }
            mapping.setDateFormat(DateFormat.US.toString());
            dataMappingsExistingTable.add(mapping);
        }
        handleErrorStatesAndTooltipText();

        final int finalMaxDestinationWidth2 = finalMaxDestinationWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;
        final int finalMaxSourceWidth = maxSourceWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                dataMappingsTableViewExistingTable.setTableData(dataMappingsExistingTable);
                dataMappingsTableViewExistingTable.setSelectedIndex(0);
                dataMappingsTableViewExistingTable.setMenuHandler(null);
                existingTableSourceColumn.setMinimumWidth(finalMaxSourceWidth);
                existingTableDestinationColumn.setMinimumWidth(finalMaxDestinationWidth2);
            }
        });
    }

    private void configureDataMappingsNewTable(java.util.List<Runnable> pendingUpdates) {
        int maxSourceWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.sourceHeaderData"));
        int maxDestinationWidth = getRequiredColumnWidthForText(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationHeaderData"));

        dataMappingsNewTable = new ArrayList<BaseColumnBean>();
        dateDestinationsHash = null;
        existingTableDataTypes.clear();

        DataTypeRecognitionStrategy stategy = config.destinationOptions.dataTypeRecognitionStrategy;

        for (ParsedColumn column : config.getColumns()) {
            DataMapping mapping = new DataMapping(config.instObj);

            mapping.setParsedColumn(column);

            mapping.setSource(column.getRawName());
            int length = getRequiredColumnWidthForText(column.getRawName());
            if ( length > maxSourceWidth ) {
                maxSourceWidth = length;
            }
            mapping.setColumnName(column.getName());
            String rawName = column.getRawName();
            if (rawName != null) {
                length = getRequiredColumnWidthForText(rawName);
                if ( length > maxDestinationWidth ) {
                    maxDestinationWidth = length;
                }
            }
            mapping.setDataType(column.getDataTypeString(stategy));
            mapping.setDateFormat(DateFormat.US.toString());
            mapping.setAllowNulls(column.getInferredNullability(stategy));
            mapping.setAlternativeDataTypes(column.getAlternativeDataTypeStrings());
            mapping.setAlternativeDestinations(column.getAlternativeColumnNames());
            dataMappingsNewTable.add(mapping);
        }
        handleErrorStatesAndTooltipText();



        final int finalMaxDestinationWidth = maxDestinationWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;
        final int finalMaxSourceWidth = maxSourceWidth + ADDITIONAL_COLUMN_WIDTH_PADDING;

        pendingUpdates.add(new Runnable() {
            @Override
            public void run() {
                dateFormatBoxPane.setVisible(true);

                dataMappingsCardPane.setSelectedIndex(0);
                dataMappingsTableView.setTableData(dataMappingsNewTable);
                dataMappingsTableView.setSelectedIndex(0);
                dataMappingsTableView.setMenuHandler(menuHandler);
                newTableSourceColumn.setWidth(finalMaxSourceWidth);
                newTableDestinationColumn.setWidth(finalMaxDestinationWidth);
            }
        });
    }

    /**
     * configures the appropriate context menu for the table, based on current
     * table state/selection.
     *
     */
    private class ContextMenuHandler extends MenuHandler.Adapter {

        @Override
        public boolean configureContextMenu(Component comp, Menu menu, int x, int y) {
            TableView tableView = (TableView) comp;

            List<?> tableData = tableView.getTableData();
            int dataLength = tableData == null ? 0 : tableData.getLength();

            //
            // try and identify the row that is under the mouse
            //
            int row = tableView.getRowAt(y);
            if (row == -1) {
                // the mouse has right-clicked outside of the rows. In this case,
                // set the selected row to the end so that both a right-click
                // and a left-click in that location will result in the same
                // selection
                row = dataLength;
            }

            // if more than one row is selected, or our row is greater than the
            // table row count, the delete item depends on all selected rows.
            Sequence<?> selectedRows = tableView.getSelectedRows();
            if (selectedRows.getLength() == 1 && row < dataLength) {
                tableView.setSelectedIndex(row);
                DataMapping mapping = (DataMapping) tableView.getSelectedRow();
                actionMap.get(ActionType.DELETE_COLUMN).setEnabled(mapping.isDeletable());
            } else {
                boolean deleteable = false;
                for (int i = 0; i < selectedRows.getLength(); i++) {
                    DataMapping mapping = (DataMapping) selectedRows.get(i);
                    if (mapping.isDeletable()) {
                        deleteable = true;
                        break;
                    }
                }
                actionMap.get(ActionType.DELETE_COLUMN).setEnabled(deleteable);
            }

            // track the row variable on the menu
            menu.setAttribute(MenuAttribute.TABLE_ROW, row);

            // finally, add the pre-created menu sections to the parent menu
            Menu.SectionSequence sections = menu.getSections();

            actionMap.get(ActionType.SET_PRIMARY_KEY).setEnabled(true);
            actionMap.get(ActionType.INSERT_COLUMN).setEnabled(true);
            actionMap.get(ActionType.IGNORE_COLUMN).setEnabled(true);

            sections.add(contextMenuSection);
            if (selectedRows.getLength() == 1) {
                DataMapping mapping = (DataMapping) tableView.getSelectedRow();
                java.util.List<String> alternateNames = mapping.getAlternativeDestinations();
                java.util.List<String> alternateDataTypes = mapping.getAlternativeDataTypes();
                if (alternateNames.size() > 0) {
                    sections.add(constructMenuSectionFromList("dataLoaderWizard.dataMappingsPage.destinationContextMenuTitle", alternateNames, setDestinationAction));
                }
                if (alternateDataTypes.size() > 0) {
                    sections.add(constructMenuSectionFromList("dataLoaderWizard.dataMappingsPage.dataTypeContextMenuTitle", alternateDataTypes, setDataTypeAction));
                }
            }

            return false;
        }
    }

    private void createNewTable() {
        // create the table
        log("Creating new table.");
        TableObject newTableObject = config.destinationOptions.getNewTable();
        newTableObject.create(config.instObj);

        boolean grantToPublic = false;
        if (grantToPublic) {
            // grant the table to PUBLIC
            log("Setting grants for the new table.");
            GrantObject grant = new GrantObject(config.instObj);
            grant.objectType = GrantObjectType.TABLE;
            grant.objectName = newTableObject.name;
            grant.privilegeType = PrivilegeType.ALL;
            grant.granteeType = GranteeType.PUBLIC;
            grant.objectOwner = config.destinationOptions.effectiveUser;
            grant.hasWithGrantOption = true;
            java.util.List<GrantObject> grants = new java.util.ArrayList<GrantObject>();
            grants.add(grant);
            newTableObject.setGrantsForObject(grants);
        }

        // reload the tables of the database
        log("Queuing callback to load tables.");
        ApplicationContext.queueCallback(new Runnable() {
            @Override
            public void run() {
                config.databaseInfo.loadTables(ContextMenuType.TABLE, true);
            }
        });
    }

    
    
    private Menu.Section constructMenuSectionFromList (String titleKey,
                                                       java.util.List<String> list,
                                                       Action action)
    {
        Menu.Section result 
                        = new Menu.Section();
	
        Menu.Item mainItem = new Menu.Item(Intl.getString(titleKey));
        Menu menu = new Menu();
        Menu.Section section = new Menu.Section();

        for (String entry : list)
        {
            Menu.Item item = new Menu.Item();
            item.setButtonData (entry);
            item.setAutomationID (entry);
            item.setAction (action);
            section.add (item);
        }
        
        menu.getSections().add (section);
        mainItem.setMenu (menu);
        result.add (mainItem);
        return (result);
    }
    
    private void wireMenuSection(Menu.Section section)
    {
        for (Menu.Item item : section)
        {
            ActionType type = ActionType.valueOf(item.getAutomationID());
            DataMappingAction action = new DataMappingAction(type);
            actionMap.put (type, action);
            item.setAction (action);
        }
    }

    
    public class DataMappingAction extends Action
    {
        private ActionType specificAction;
        
        public DataMappingAction (ActionType specific)
        {
            specificAction = specific;
        }
        
        @Override
        public void perform (Component source)
        {
            final int numRows 
                        = dataMappingsTableView.getTableData().getLength();
            int first = dataMappingsTableView.getFirstSelectedIndex();

            // check for multiple selection
            Sequence<?> selectedRows = dataMappingsTableView.getSelectedRows();
            int num = selectedRows.getLength();
            int row = 0;
            
            if (source instanceof Menu.Item)
            {
                Menu.Item item = (Menu.Item) source;
                Menu menu = (Menu) item.getParent();
                row = (Integer) menu.getAttribute(MenuAttribute.TABLE_ROW);
            }
            else
            {
                row = first;
            }

            if ( (row < numRows) && (first >= 0) && (first < numRows) )
            {
                row = first;
            }


            if (num <= 0)
                num = 1;
                                        
            if (row < 0)
                row = 0;

            boolean modified = false;

            try
            {
                List<?> tableData =
                                dataMappingsTableView.getTableData();

                switch (specificAction)
                {
                    case SET_PRIMARY_KEY:
                        for (int i = 0; i < numRows; ++i)
                        {
                            if (dataMappingsTableView.isRowSelected(i))
                            {
                                DataMapping col 
                                    = (DataMapping)tableData.get(i);
                                col.setPrimaryKey (!col.isPrimaryKey());
                            }
                        }
                        break;

                    case INSERT_COLUMN:
                        insertColumn(row, num); 
                        modified = true;
                        break;

                    case DELETE_COLUMN:
                        if (num == 1)
                        {
                            deleteColumn(row);
                        }
                        else
                        {
                            // go backwards so that removed rows don't shift the ones still to be checked
                            for (int i = numRows - 1; i >= 0; --i)
                            {
                                if (dataMappingsTableView.isRowSelected(i))
                                {
                                    DataMapping mapping 
                                            = (DataMapping)tableData.get(i);
                                    if (mapping.isDeletable())
                                    {
                                        deleteColumn(i);
                                    }
                                }
                            }
                        }
                        partitioningHelper.updateTablePartitioningUI();
                        break;

                    case IGNORE_COLUMN:
                        for (int i = 0; i < numRows; ++i)
                        {
                            if (dataMappingsTableView.isRowSelected(i))
                            {
                                DataMapping col 
                                    = (DataMapping)tableData.get(i);
                                col.setIgnored (!col.isIgnored());
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                MessageDialog.showException (appObject.mainWindow, e);
                return;
            }
            finally
            {
                if (modified)
                    hasCurrentUserDataMappings = true;
            }
        }
    }

    
    /**
     * Insert <em>num</em> columns in <em>tableData</em>, at position
     * <em>row</em>.
     * @param row
     * @param num 
     */
    private void insertColumn(int row, int num)
    {
        List<BaseColumnBean> tableData
                = (List<BaseColumnBean>) dataMappingsTableView.getTableData();

        // clear any selections in the table
        dataMappingsTableView.setSelectedIndex (-1);

        for (int i = 0; i < num; ++i)
        {
            DataMapping mapping = new DataMapping (config.instObj);

            String columnName = String.format (NEW_COLUMN_DEFAULT_NAME,
                                               newColumnCount++);

            mapping.setDataType ("varchar(255)");
            mapping.setSource (NOT_APPLICABLE_TEXT);
            mapping.setColumnName (columnName);
            mapping.setAllowNulls (true);
            mapping.setDateFormat (DateFormat.US.toString());
            mapping.setDeletable (true);

            tableData.insert (mapping, row + i);
            dataMappingsTableView.addSelectedIndex (row + i);

            int width = getRequiredColumnWidthForText(columnName);
            int colWidth = newTableDestinationColumn.getWidth();

            if (width > colWidth)
                newTableDestinationColumn.setWidth (width);
        }

        actionMap.get(ActionType.DELETE_COLUMN).setEnabled (true);
    }

    
    /**
     * Delete the column at <em>row</em> from the <em>tableData</em>.
     * @param row 
     */
    private void deleteColumn(int row)
    {
        List<?> tableData
                = dataMappingsTableView.getTableData();

        if (tableData.getLength() > 0)
            tableData.remove (row, 1);

        if (tableData.getLength() == 0)
        {
            actionMap.get(ActionType.DELETE_COLUMN).setEnabled (false);
        }
    }

    
    public class NewTableColumnRowEditor extends ExistingTableColumnRowEditor
                                         implements ButtonStateListener,
                                                    SuggestionPopupCloseListener
    {
        private KeyListener keyListener = new KeyListener();
        private TextContentListener tcListener = new TextContentListener();
        private MouseButtonListener mouseListener 
                                        = new MouseButtonListener();

        private SuggestionPopup dataTypePopup = new SuggestionPopup();
        private List<ColumnType> dataTypeSuggestions 
                                        = new ArrayList<ColumnType>();

        private Checkbox allowNullsCheck;
        private Checkbox defaultCheck;
        private TextInput sourceInput;
        private TextInput locationInput;
        protected TextInput dataTypeInput;
        protected TextInput defaultValueInput;

        
        public NewTableColumnRowEditor(TableView	tableView)
        {
            super();
            dataTypeSuggestions.setComparator (ColumnType.COMPARATOR);

            TableView.ColumnSequence columns = tableView.getColumns();

            for (TableView.Column column : columns)
            {
                String columnName = column.getName();
                Component comp = null;

                Method method 
                            = BeanAdapter.getGetterMethod(DataMapping.class, columnName);
                Type returnType = method.getGenericReturnType();

                if (returnType.equals(String.class))
                {
                    // Method is editable, so create editor for it.
                    TextInput editorTextInput = new TextInput();
                    editorTextInput.setTextKey(columnName);	
                    comp = editorTextInput;
                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        if (category.value().equals("data_type_category"))
                        {
                            dataTypeInput = editorTextInput;
                            editorTextInput.getTextInputContentListeners().add(tcListener);
                            editorTextInput.getComponentMouseButtonListeners().add (mouseListener);
                            editorTextInput.getComponentKeyListeners().add(keyListener);
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("source_category"))
                        {
                            sourceInput = editorTextInput;
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("default_value_category"))
                        {
                            defaultValueInput = editorTextInput;
                            comp = editorTextInput;
                        }
                        else if (category.value().equals("date_format_category"))
                        {
                            comp = configureDateFormat(columnName);
                        }
                        else if (category.value().equals("location_category"))
                        {
                            TablePane tablePane = new TablePane();
                            tablePane.getColumns().add(new TablePane.Column(
                                                 1, true));
                            tablePane.getColumns().add(new TablePane.Column(
                                                 -1));

                            TablePane.Row row = new TablePane.Row();
                            tablePane.getRows().add(row);

                            row.add(editorTextInput);

                            PushButton pickerButton = new PushButton(Intl.getString("locations.ellipsis"));
                            pickerButton.setTooltipText(Intl.getString("locations.selectLocations"));
                            pickerButton.setPreferredWidth(20);

                            pickerButton.getButtonPressListeners().add(new ButtonPressListener()
                            {
                                @Override
                                public void buttonPressed(Button button)
                                {
                                    final LocationPickerDialog pickerDialog
                                                    = new LocationPickerDialog(config.databaseInfo.obj,
                                                                               locationInput.getText());

                                    DialogUtil.openChildDialog(pickerDialog.dialogTemplate,
                                                               getWindow(),
                                                               new DialogCloseListener()
                                    {
                                        @Override
                                        public void dialogClosed (Dialog dialog, boolean modal)
                                        {
                                            if (pickerDialog.chosenLocations != null)
                                            {
                                                locationInput.setText(CharUtil.makeSimpleStringList (pickerDialog.chosenLocations));
                                            }
                                        }                                                                     
                                    });
                                }
                            });
                            row.add(pickerButton);
                            locationInput = editorTextInput;
                            comp = tablePane;
                        }
                    }
                    Description hint = method.getAnnotation(Description.class);
                    if (hint != null)
                    {
                        editorTextInput.setPrompt(Intl.getString("newTableDoc", 
                                                                 hint.value()));
                    }
                }
                else if (returnType.equals(boolean.class))
                {
                    BoxPane bp = new BoxPane();
                    Checkbox checkbox = new Checkbox();
                    checkbox.setSelectedKey (columnName);
                    checkbox.getButtonStateListeners().add (this);
                    bp.add (checkbox);

                    bp.getStyles().put ("padding", 3);
                    bp.getStyles().put ("verticalAlignment", VerticalAlignment.CENTER );
                    bp.getStyles().put ("horizontalAlignment", HorizontalAlignment.CENTER );

                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        if (category.value().equals("allow_nulls_category"))
                        {
                            allowNullsCheck = checkbox;
                        }
                    }

                    comp = bp;
                }
                else if (returnType.equals(Button.State.class))
                {
                    BoxPane bp = new BoxPane();
                    Checkbox triStateCheckbox = new Checkbox();
                    triStateCheckbox.setTriState (true);
                    triStateCheckbox.setStateKey (columnName);
                    triStateCheckbox.getButtonStateListeners().add (this);
                    bp.add (triStateCheckbox);

                    bp.getStyles().put ("padding", 3);
                    bp.getStyles().put ("verticalAlignment", VerticalAlignment.CENTER );
                    bp.getStyles().put ("horizontalAlignment", HorizontalAlignment.CENTER );

                    Category category = method.getAnnotation(Category.class);
                    if (category != null)
                    {
                        if (category.value().equals("default_category"))
                        {
                            defaultCheck = triStateCheckbox;
                        }
                    }

                    comp = bp;
                }
                else if (returnType.equals(Image.class))
                {
                    ImageView imageView = new ImageView();
                    imageView.setImageKey (columnName);
                    imageView.setEnabled (false);
                    comp = imageView;
                }
                else
                {
                    Logging.Debug("column '%1$s' has type %2$s -> don't know what to do",
                                                    columnName,
                                                    returnType);
                }
                if (comp != null)
                {
                    getCellEditors().put(columnName, comp);
                }
            }
            TextOperations.registerContainer (this);
        }


        @Override
        public void beginEdit (TableView	tableView,
                               int 	rowIndex,
                               int 	columnIndex)
        {
            hasCurrentUserDataMappings = true;

            DataMapping columnBean 
                    = (DataMapping)tableView.getTableData().get(rowIndex);
            
            if (columnBean.isIgnored())
                return;
            
            super.beginEdit (tableView, rowIndex, columnIndex);
            Logging.Debug("beginEdit: tableView=%1$s, row=%2$d, column=%3$d",
                                                tableView,
                                                rowIndex,
                                                columnIndex);

            // If the primary key checkbox is checked on the current row, the
            // allow nulls checkbox must be disabled.  If it isn't checked,
            // then the allow nulls checkbox must be enabled.
            allowNullsCheck.setEnabled (!columnBean.isPrimaryKey());
            
            if (sourceInput != null)
            {
                sourceInput.setEnabled (false);
            }            
        }

        
        @Override
        public void endEdit (boolean  result)
        {
            super.endEdit (result);
            partitioningHelper.updateTablePartitioningUI();
        }

        
        private void updateDefaultValue()
        {
            DataType type = null;

            try
            {
                ColumnType colType = ColumnType.decode (dataTypeInput.getText(),
                                                        config.instObj);
                type = colType.getDataType();
            }
            catch (DataTypeFormatException e) { }

            switch (defaultCheck.getState())
            {
                case MIXED:
                    if (allowNullsCheck.isSelected())
                    {
                        defaultValueInput.setText ("NULL");
                    }
                    else if (type != null)
                    {
                        if (type.isNumeric())
                            defaultValueInput.setText("0");
                        else if (type.isChar())
                            defaultValueInput.setText("''");
                    }
                    defaultValueInput.setEnabled (false);
                    break;

                case SELECTED:
                    defaultValueInput.setText ("");
                    defaultValueInput.setEnabled (true);
                    break;

                case UNSELECTED:
                    defaultValueInput.setText ("");
                    defaultValueInput.setEnabled (false);
                    break;

                default:
                    break;
            }
        }

        private void showDataTypeSuggestions()
        {
            dataTypeSuggestions.clear();
            String value = dataTypeInput.getText().trim().toLowerCase();

            if (!value.isEmpty())
            {
                for (DataType t : DataType.values())
                {
                    ColumnType colType = ColumnType.getDefault (t);
                    String name = colType.toString().toLowerCase();
                    if (name.startsWith (value))
                        dataTypeSuggestions.add (colType);
                }
            }
            if (dataTypeSuggestions.getLength() == 0)
            {
                for (DataType t : DataType.values())
                {
                    dataTypeSuggestions.add (ColumnType.getDefault (t));
                }
            }
            dataTypePopup.setSuggestionData (dataTypeSuggestions);
            dataTypePopup.open (dataTypeInput, this);
        }

        
        @Override
        public void stateChanged (Button        button,
                                  Button.State  previousState)
        {
            updateDefaultValue();
        }

        
        @Override
        public void suggestionPopupClosed (SuggestionPopup  suggestionPopup)
        {
            if (suggestionPopup.getResult())
            {
                ColumnType colType = (ColumnType)suggestionPopup.getSelectedSuggestion();

                if (colType != null)
                {
                    String suggestedValue = colType.toString();
                    dataTypeInput.setText (suggestedValue);

                    int spot = suggestedValue.indexOf("(");
                    if (spot > 0)
                    {
                        spot++;
                        int spotEnd = suggestedValue.indexOf(")");
                        dataTypeInput.setSelection(spot, spotEnd - spot);
                    }
                    updateDefaultValue();
                }
            }
        }

        
        public class KeyListener extends ComponentKeyListener.Adapter
        {
            @Override
            public boolean  keyPressed (Component              component,
                                        int                    keyCode,
                                        Keyboard.KeyLocation   keyLocation)
            {
                if ((keyCode == Keyboard.KeyCode.DOWN) && !dataTypePopup.isOpen())
                {
                    showDataTypeSuggestions();
                    dataTypePopup.requestFocus();
                    return (true);
                }
                return (false);
            }
        }

        
        public class TextContentListener extends TextInputContentListener.Adapter
        {
            @Override
            public void textInserted (TextInput textInput,
                                      int       index,
                                      int       count)
            {
                updateDefaultValue();
                
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
            }

            @Override
            public void textRemoved (TextInput textInput,
                                     int       index,
                                     int       count)
            {
                updateDefaultValue();
                
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
            }

            @Override
            public void textChanged (TextInput textInput)
            {
                final String text = textInput.getText();
                final boolean isDate = isDate(text);
                final boolean isDateFormatCheckboxChecked = dateFormatCheckbox.isSelected();

                NewTableColumnRowEditor.this.dateFormatTextInput.setVisible(!isDateFormatCheckboxChecked && isDate);
                NewTableColumnRowEditor.this.dateFormatMenuButton.setVisible(!isDateFormatCheckboxChecked && isDate);
            }            
        }

        
        public class MouseButtonListener extends ComponentMouseButtonListener.Adapter
        {
            @Override
            public boolean	mouseClick (Component     component,
                                        Mouse.Button  button,
                                        int           x, 
                                        int           y,
                                        int           count)
            {
                if (NewTableColumnRowEditor.this.isOpen())
                    showDataTypeSuggestions();
                return (false);
            }
        }
    }

            
    // Inner Classes
    // =============
    public class ExistingTableColumnRowEditor extends TableViewRowEditor {
        protected TextInput sourceInput;
        protected TextInput dateFormatTextInput;
        protected MenuButton dateFormatMenuButton;
        protected List<BoxPane> boxPanes = new ArrayList<BoxPane>();
        private ListButton listButton;

        private DestinationListButtonSelectionListener selectionListener =
                new DestinationListButtonSelectionListener();

        /**
         * Builds one cell editor per table column, chosen by the return type
         * and category of the matching DataMapping getter.
         */
        public ExistingTableColumnRowEditor(TableView tableView) {

            TableView.ColumnSequence columns = tableView.getColumns();

            for (TableView.Column column : columns)
            {
                String columnName = column.getName();

                Component comp = null;

                Method method = BeanAdapter.getGetterMethod(DataMapping.class, columnName);

                Type returnType = method.getGenericReturnType();

                // Determine an appropriate input component to use for the column type. If
                // we can't determine a component, we will not add the column to the
                // editor.
                if (returnType.equals(String.class)) {

                    Category category = method.getAnnotation(Category.class);
                    if (category != null) {
                        if (category.value().equals("column_name_category")) {
                            listButton = new ListButton();
                            listButton.setListData(DataLoaderWizard.this.destinationsList);
                            listButton.setSelectedItemKey(columnName);
                            listButton.getListButtonSelectionListeners().add(selectionListener);
                            comp = listButton;
                        }
                        else if (category.value().equals("date_format_category")) {
                            comp = configureDateFormat(columnName);
                        }
                        else {
                            TextInput editorTextInput = new TextInput();
                            editorTextInput.setTextKey(columnName);
                            editorTextInput.setEnabled(false);

                            // record the input component for "source"
                            if (category.value().equals("source_category")) {
                                sourceInput = editorTextInput;
                            }
                            comp = editorTextInput;
                        }
                    }
                } else if (returnType.equals(Image.class)) {
                    ImageView imageView = new ImageView();
                    imageView.setImageKey(columnName);
                    imageView.setEnabled(false);
                    comp = imageView;
                } else {
                    Logging.Debug("column '%1$s' has type %2$s -> don't know what to do",
                        columnName, returnType);
                }

                if (comp != null) {
                    getCellEditors().put(columnName, comp);
                }
            }
        }

        /**
         * Updates the date format editor when another destination column is chosen.
         */
        public class DestinationListButtonSelectionListener extends
                ListButtonSelectionListener.Adapter {

            @Override
            public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                handleDateFormat(listButton.getButtonData().toString());
                dataMappingsTableViewExistingTable.invalidate();
            }
        }

        public ExistingTableColumnRowEditor() {
        }

        /**
         * Creates the date format editor: a text input with a menu button
         * offering standard formats and format specifiers.
         */
        protected Component configureDateFormat(String columnName) {
            dateFormatTextInput = new TextInput();
            dateFormatTextInput.setTextKey(columnName);
            dateFormatMenuButton = new MenuButton();
            buildDateFormatMenu(dateFormatMenuButton, dateFormatTextInput, true);
            TablePane tablePane = new TablePane();

            tablePane.getColumns().add(new TablePane.Column(1, true));
            tablePane.getColumns().add(new TablePane.Column(-1));

            TablePane.Row row = new TablePane.Row(1, true);
            tablePane.getRows().add(row);
            row.add(dateFormatTextInput);
            row.add(dateFormatMenuButton);

            dateFormatTextInput.getTextInputContentListeners().add(
                    new TextInputContentListener.Adapter() {
                        @Override
                        public void textChanged(TextInput textInput) {

                            DataMapping dataMapping = null;

                            switch (config.destinationOptions.getMappingMode()) {

                            case NEW_TABLE:
                                dataMapping = (DataMapping) dataMappingsTableView.getSelectedRow();
                                break;
                            case EXISTING_TABLE:
                                dataMapping = (DataMapping) dataMappingsTableViewExistingTable.getSelectedRow();
                                break;
                            default: break;
                            }

                            dataMapping.setDateFormat(textInput.getText());
                        }
                    });

            return tablePane;
        }

        @Override
        public void beginEdit(TableView tableView, int rowIndex, int columnIndex) {
            hasCurrentUserDataMappings = true;
            if (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) {
                DataMapping mapping = (DataMapping) dataMappingsExistingTable.get(rowIndex);
                handleDateFormat(mapping.getColumnName());
            }

            // Set style
            DataLoaderWizard.setStyles(sourceInput);
            for(BoxPane boxPane : boxPanes) {
                DataLoaderWizard.setStyles(boxPane);
            }
            super.beginEdit(tableView, rowIndex, columnIndex);
        }

        private void handleDateFormat(String destination) {

            // the date format editor only exists when the table has a date format column
            if (dateFormatTextInput != null) {

                DataLoaderWizardConfig config = DataLoaderWizard.this.config;

                boolean isDate = (!destination.equals(DataLoaderWizardConfig.IGNORED_STRING) && dateDestinationsHash.contains(destination));

                boolean isDateFormatCheckboxChecked = dateFormatCheckbox.isSelected();

                // show the date format editor only for date destinations
                dateFormatTextInput.setVisible(!isDateFormatCheckboxChecked && isDate);
                dateFormatMenuButton.setVisible(!isDateFormatCheckboxChecked && isDate);
            }
        }

        @Override
        public void endEdit(boolean result) {
            super.endEdit(result);

            handleErrorStatesAndTooltipText();
        }
    }

    public static void setStyles(TextInput comp) {
        if (comp != null) {
            String color = "#FFFFFF";
            AppUtil.setStyles(comp, String.format(
                    "{padding:2, backgroundColor:'%1$s', borderColor:'%1$s', disabledBackgroundColor:'%1$s', disabledBorderColor:'%1$s', disabledColor:'#000000'}",
                    color));
        }
    }

    public static void setStyles(BoxPane comp) {
        String color = "#FFFFFF";
        AppUtil.setStyles(comp, String.format(
                "{padding:2, backgroundColor:'%1$s'}", color));
    }

    private static void renderNullAwareStyles(TableView tableView,
            boolean rowSelected, boolean rowDisabled, Object cellData,
            Component.StyleDictionary styles) {
        Component.StyleDictionary tableViewStyles = tableView.getStyles();

        Font font = OUTPUT_FONT;

        if (cellData == null) {
            font = ITALIC_FONT;
        }
        styles.put("font", font);

        Color color = null;
        if (tableView.isEnabled() && !rowDisabled) {
            if (rowSelected) {
                if (tableView.isFocused()) {
                    color = (Color) tableViewStyles.get("selectionColor");
                } else {
                    color = (Color) tableViewStyles
                            .get("inactiveSelectionColor");

                    if (cellData == null) {
                        color = Color.DARK_GRAY;
                    }
                }
            } else {
                color = (Color) tableViewStyles.get("color");
            }
        } else {
            color = (Color) tableViewStyles.get("disabledColor");
        }
        styles.put("color", color);
    }

    public static class DestinationCellRenderer extends
            DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            if (mapping.isIgnored()) {
                return ignoredString;
            }
            return super.toString(row, columnName);
        }
    }

    public static class DataMappingTableCellRenderer extends
            TableViewCellRenderer {
        private Object currentRow;
        private String currentColumnName;

        @Override
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {

            currentRow = row;
            currentColumnName = columnName;
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }

        @Override
        protected void renderStyles(TableView tableView, boolean rowSelected,
                boolean rowDisabled) {

            DataMapping mapping = (DataMapping) currentRow;
            DataMappingTableRowStyle rowStyle = DataMappingTableRowStyle.FROM_DATA_FILE;
            if (mapping != null) {
                if (mapping.isIgnored()) {
                    rowStyle = DataMappingTableRowStyle.IGNORED;
                } else if (mapping.isDeletable()) {
                    rowStyle = DataMappingTableRowStyle.NEW;
                }
            }

            StyleDictionary tableViewStyles = tableView.getStyles();
            StyleDictionary styles = getStyles();

            Font font = OUTPUT_FONT;

            styles.put("font", font);

            Color color = null;
            if (tableView.isEnabled() && !rowDisabled) {
                if (rowSelected) {
                    switch (rowStyle) {
                    case IGNORED:
                        color = LIGHT_GRAY;
                        break;
                    case NEW:
                        color = DARK_GREEN;
                        break;
                    case FROM_DATA_FILE:
                        color = tableView.isFocused() ? (Color) tableViewStyles
                                .get("selectionColor")
                                : (Color) tableViewStyles
                                        .get("inactiveSelectionColor");
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (rowStyle) {
                    case IGNORED:
                        color = LIGHT_GRAY;
                        break;
                    case NEW:
                        color = DARK_GREEN;
                        break;
                    case FROM_DATA_FILE:
                        color = (Color) tableViewStyles.get("color");
                        break;
                    default:
                        break;
                    }
                }
            } else {
                color = (Color) tableViewStyles.get("disabledColor");
            }
            styles.put("color", color);
        }
    }

    private enum DataMappingTableRowStyle {
        IGNORED, NEW, FROM_DATA_FILE
    }

    public static class IgnorableCellRenderer extends
            DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            if (mapping.isIgnored()) {
                return "";
            }
            return super.toString(row, columnName);
        }
    }

    public static class DateFormatCellRenderer extends DataMappingTableCellRenderer {
        @Override
        public String toString(Object row, String columnName) {
            DataMapping mapping = (DataMapping) row;
            if (dateDestinationsHash != null && dateDestinationsHash.contains(mapping.getColumnName()) && !dateFormatCheckbox.isSelected()) {
                return super.toString(row, columnName);
            } else  if (mapping.isDate() && !mapping.isIgnored() && !dateFormatCheckbox.isSelected()) {
                return super.toString(row, columnName);
            }
            return "";
        }
    }

    // Hides the checkbox on ignored rows.
    public static class IgnorableTableViewBooleanCellRenderer extends
    TableViewBooleanCellRenderer {
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {
            DataMapping mapping = (DataMapping) row;
            checkbox.setVisible(mapping == null || !mapping.isIgnored());
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }
    }

    // Hides the tri-state checkbox on ignored rows.
    public static class IgnorableTableViewTriStateCellRenderer extends
    TableViewTriStateCellRenderer {
        public void render(Object row, int rowIndex, int columnIndex,
                TableView tableView, String columnName, boolean selected,
                boolean highlighted, boolean disabled) {
            DataMapping mapping = (DataMapping) row;
            checkbox.setVisible(mapping == null || !mapping.isIgnored());
            super.render(row, rowIndex, columnIndex, tableView, columnName,
                    selected, highlighted, disabled);
        }
    }

    private void addMenuItem(Menu.Section section, Action action, String text) {
        addMenuItem(section, action, text, text);
    }

    private void addMenuItem(Menu.Section section, Action action, String text, String automationID) {
        Menu.Item item = new Menu.Item(Intl.getKeyString(text));
        item.setAutomationID(automationID);
        item.setAction(action);
        section.add(item);
    }

    private void buildDateFormatMenu(final MenuButton menuButton, final TextInput textInput, final boolean includeStandardDateFormats) {
        Menu menu = new Menu();
        // Appends a specifier, or replaces the text if it is one of the standard formats
        Action dateSpecifierAction = new Action() {
            @Override
            public void perform(Component source) {
                String editorText = textInput.getText();

                for (DateFormat dateFormat : DateFormat.values() ){
                    if (editorText.equals(dateFormat.toString())) {
                        textInput.setText(source.getAutomationID());
                        textInput.requestFocus();
                        return;
                    }
                }
                textInput.setText(editorText + source.getAutomationID());
                textInput.requestFocus();
            }
        };
        if (includeStandardDateFormats) {
            Action dateFormatAction = new Action() {
                @Override
                public void perform(Component source) {
                    textInput.setText(source.getAutomationID());
                    textInput.requestFocus();
                }
            };
            Menu.Section section1 = new Menu.Section();
            addMenuItem(section1, dateFormatAction, "US");
            addMenuItem(section1, dateFormatAction, "MULTINATIONAL");
            addMenuItem(section1, dateFormatAction, "MULTINATIONAL4");
            addMenuItem(section1, dateFormatAction, "ISO");
            addMenuItem(section1, dateFormatAction, "ISO4");
            addMenuItem(section1, dateFormatAction, "ISO9075");
            addMenuItem(section1, dateFormatAction, "SWEDEN");
            addMenuItem(section1, dateFormatAction, "FINLAND");
            addMenuItem(section1, dateFormatAction, "GERMAN");
            addMenuItem(section1, dateFormatAction, "YMD");
            addMenuItem(section1, dateFormatAction, "DMY");
            addMenuItem(section1, dateFormatAction, "MDY");

            menu.getSections().add(section1);
        }

        Menu.Section section2 = new Menu.Section();
        Menu.Section section3 = new Menu.Section();

        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfspace", " ");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfminus", "-");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfplus", "+");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfcomma", ",");
        addMenuItem(section2, dateSpecifierAction, "%vwLoad.dfcolon", ":");

        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfa", "%a");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfb", "%b");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfc", "%c");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfd", "%d");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfe", "%e");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dff", "%f");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfH", "%H");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfh", "%h");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfI", "%I");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfi", "%i");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfj", "%j");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfk", "%k");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfl", "%l");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfM", "%M");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfm", "%m");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfp", "%p");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfS", "%S");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfs", "%s");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfT", "%T");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfU", "%U");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfu", "%u");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfV", "%V");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfv", "%v");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfW", "%W");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfw", "%w");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfX", "%X");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfx", "%x");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfY", "%Y");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfy", "%y");
        addMenuItem(section3, dateSpecifierAction, "%vwLoad.dfpercent", "%");

        menu.getSections().add(section2);
        menu.getSections().add(section3);
        menuButton.setMenu(menu);
    }

    @Override
    protected String getFailMoreInfo() {
        String content = "";
        try {
            content = readFile(config.completeWizardOptions.logFilePath);
        } catch (Exception e) {
            MessageDialog.showException(this.getWindow(), e);
        }
        return content;
    }

    /**
     * Invalidates the current user data mappings and partition mappings.
     */
    private void invalidateDataMappings() {
        if (hasCurrentUserDataMappings || hasCurrentPartitionMappings) {
            log("Invalidating user data mappings.");
            hasCurrentPartitionMappings = false;
            hasCurrentUserDataMappings = false;
        }
    }

    public class DataMapping extends BaseColumnBean {
        public static final String SOURCE_CATEGORY = "source_category";

        public static final String DATA_TYPE_CATEGORY = "data_type_category";

        public static final String ALLOW_NULLS_CATEGORY = "allow_nulls_category";

        public static final String DEFAULT_CATEGORY = "default_category";

        public static final String DEFAULT_VALUE_CATEGORY = "default_value_category";

        public static final String DATE_FORMAT_CATEGORY = "date_format_category";

        private java.util.List<String> alternativeDestinations;

        private java.util.List<String> alternativeDataTypes;

        private boolean ignored = false;

        private boolean deletable = false;

        private String source;

        private boolean allowNulls;

        private DefaultType defaultSetting = DefaultType.WITH_DEFAULT;

        private String defaultValue;

        private boolean unique;

        private String dateFormat;

        private boolean isPrimaryKey = false;

        private ParsedColumn parsedColumn;

        private ColumnObject columnObject;

        private ColumnType mappingType = null;

        private DataMappingErrorState errorState = DataMappingErrorState.OK;

        private String tooltipText;

        private InstanceObject instance;

        public DataMapping(InstanceObject instance) {
            this.instance = instance;
        }

        public boolean isPrimaryKey() {
            return isPrimaryKey;
        }

        public void setPrimaryKey(boolean isPrimaryKey) {
            this.isPrimaryKey = isPrimaryKey;
            allowNulls = false;
        }

        /** Primary key icon for a primary key column that is not ignored, otherwise the default icon. */
        public Image getActive() {
            return AppUtil.loadImage(isPrimaryKey & !isIgnored() ? "primary_key_16.gif" : "winpos-14.png");
        }

        // no-op setter; the image is derived from the mapping state.
        public void setActive(Image isActive) {}

        public Image getErrorState() {
            switch (errorState) {
                case WARNING:
                    return AppUtil.loadImage("WarningSmall.png");
                case ERROR:
                    return AppUtil.loadImage("ErrorSmall.png");
                default:
                    return AppUtil.loadImage("OkSmall.png");
            }
        }

        public void setErrorState(DataMappingErrorState errorState) {
            this.errorState = errorState;
        }

        // no-op setter; the image is derived from the error state.
        public void setErrorState(Image errorState) {}

        @Category(SOURCE_CATEGORY)
        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        @Category(DATA_TYPE_CATEGORY)
        @Description("columnDataTypeHint")
        public String getDataType() {
            return mappingType == null ? "" : mappingType.toString();
        }

        public void setDataType(String dataType) {

            ColumnType originalDataType = mappingType;

            try {
                // decode ingres data type, else issue error message dialog and revert.
                mappingType = ColumnType.decode(dataType, instance);
                if (mappingType.getDataType() == DataType.EMPTY) {
                    mappingType = null;
                }
            } catch (DataTypeFormatException e) {

                // revert to original data type.
                mappingType = originalDataType;
                DialogUtil.showSimpleAlert(MessageType.WARNING, e.getMessage(), DataLoaderWizard.this.getWindow());
            }
        }

        @Category(ALLOW_NULLS_CATEGORY)
        public boolean getAllowNulls() {
            return allowNulls;
        }

        public void setAllowNulls(boolean allowNulls) {
            this.allowNulls = allowNulls;
        }

        @Category(DEFAULT_CATEGORY)
        public Button.State getDefaultSetting() {
            switch (defaultSetting) {
                case WITH_DEFAULT:
                    return Button.State.MIXED;
                case DEFAULT_VALUE:
                    return Button.State.SELECTED;
                case NOT_DEFAULT:
                    return Button.State.UNSELECTED;
                default:
                    return null;
            }
        }

        public void setDefaultSetting(Button.State setting) {
            switch (setting) {
                case MIXED:
                    defaultSetting = DefaultType.WITH_DEFAULT;
                    break;
                case SELECTED:
                    defaultSetting = DefaultType.DEFAULT_VALUE;
                    break;
                case UNSELECTED:
                    defaultSetting = DefaultType.NOT_DEFAULT;
                    break;
                default:
                    break;
            }
        }

        @Category(DEFAULT_VALUE_CATEGORY)
        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public boolean isUnique() {
            return unique;
        }

        public void setUnique(boolean unique) {
            this.unique = unique;
        }

        @Category(DATE_FORMAT_CATEGORY)
        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

        public DefaultType getDefaultType() {
            return defaultSetting;
        }

        public boolean isDate() {
            if (CharUtil.isNullOrEmpty(getDataType())) {
                return false;
            }

            return mappingType.getDataType().isDate();
        }

        /**
         * In new table mode uses the ignored flag; in existing table mode a mapping is ignored
         * when its destination is the ignored marker.
         */
        public boolean isIgnored() {

            boolean returnValue = false;

            switch (config.destinationOptions.getMappingMode()) {
                case NEW_TABLE:
                    returnValue = ignored;
                    break;
                case EXISTING_TABLE:

                    String columnName = getColumnName();
                    returnValue = columnName.equals(DataLoaderWizardConfig.IGNORED_STRING);
                    break;
                default:
                    break;
            }

            return returnValue;
        }

        public void setIgnored(boolean ignored) {
            this.ignored = ignored;
        }

        public ParsedColumn getParsedColumn() {
            return parsedColumn;
        }

        public void setParsedColumn(ParsedColumn parsedColumn) {
            this.parsedColumn = parsedColumn;
        }

        public ColumnObject getColumnObject() {
            return columnObject;
        }

        public void setColumnObject(ColumnObject columnObject) {
            this.columnObject = columnObject;
        }

        public ColumnType getType() {
            return mappingType;
        }

        public boolean isDeletable() {
            return deletable;
        }

        public void setDeletable(boolean deletable) {
            this.deletable = deletable;
        }

        public java.util.List<String> getAlternativeDestinations() {
            return alternativeDestinations;
        }

        public void setAlternativeDestinations(java.util.List<String> alternativeDestinations) {
            this.alternativeDestinations = alternativeDestinations;
        }

        public java.util.List<String> getAlternativeDataTypes() {
            return alternativeDataTypes;
        }

        public void setAlternativeDataTypes(java.util.List<String> alternativeDataTypes) {
            this.alternativeDataTypes = alternativeDataTypes;
        }

        public String getTooltipText() {
            return tooltipText;
        }

        public void setTooltipText(String tooltipText) {
            this.tooltipText = tooltipText;
        }

        public String getExistingColumnDataType() {
            return existingTableDataTypes.get(getColumnName());
        }

        public void setExistingColumnDataType(String existingColumnDataType) {
            // no-op
        }
    }

    /**
     * Validates the data mappings of the current mapping mode, adds a warning/error marker to invalid
     * mappings and a tooltip message explaining why a mapping is invalid.
     */
    private void handleErrorStatesAndTooltipText() {

        HashSet<String> destinationsList = new HashSet<>();
        HashSet<String> duplicatedDestinationsList = new HashSet<>();

        StringBuilder builder = new StringBuilder();

        boolean isExistingTable = (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE);
        List<BaseColumnBean> mappings = isExistingTable ? dataMappingsExistingTable : dataMappingsNewTable;

        if (mappings == null) {
            return;
        }

        // get a list of duplicate destinations, if there are any
        for (BaseColumnBean bean : mappings) {
            DataMapping mapping = (DataMapping) bean;
            String destination = mapping.getColumnName().trim().toLowerCase();
            if (destination.isEmpty()) {
                continue;
            }

            if (destinationsList.contains(destination)) {
                duplicatedDestinationsList.add(destination);
            } else {
                destinationsList.add(destination);
            }
        }

        for (BaseColumnBean bean : mappings) {
            DataMapping mapping = (DataMapping) bean;

            if (mapping.isIgnored()) {
                mapping.setErrorState(DataMappingErrorState.OK);
                mapping.setTooltipText("");
                continue;
            }

            builder.setLength(0);
            DataMappingErrorState errorState = DataMappingErrorState.OK;

            String destination = mapping.getColumnName().trim().toLowerCase();

            // these rules only apply to the new table mapping mode
            if (!isExistingTable) {
                // destination must be specified
                if (destination.isEmpty()) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.destinationMustBeSpecifiedError");
                    errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
                }

                // data type must be specified
                String dataType = mapping.getDataType().trim().toLowerCase();
                if (dataType.isEmpty()) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.dataTypeMustBeSpecifiedError");
                    errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
                }

                // warning for ipv4 data mapped to another type
                InferredDataType type = mapping.parsedColumn == null ? null : mapping.parsedColumn.getInferredDataType();
                if (dataTypeSupportInfo.hasIpSupport()
                    && type == InferredDataType.IPV4
                    && !dataType.equalsIgnoreCase(InferredDataType.IPV4.toString())) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeIPv4Warning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for ipv6 data mapped to another type
                if (dataTypeSupportInfo.hasIpSupport()
                    && type == InferredDataType.IPV6
                    && !dataType.equalsIgnoreCase(InferredDataType.IPV6.toString())) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeIPv6Warning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for data that looks like a date
                if (mapping.parsedColumn != null && mapping.parsedColumn.getCouldBeDate()) {
                    addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeDateWarning");
                    errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                }

                // warning for data that looks like a boolean
                if (dataTypeSupportInfo.hasBooleanSupport()) {
                    if (mapping.parsedColumn != null && mapping.parsedColumn.getCouldBeBoolean()) {
                        addMessage(builder, "dataLoaderWizard.dataMappingsPage.looksLikeBooleanWarning");
                        errorState = addErrorState(errorState, DataMappingErrorState.WARNING);
                    }
                }
            }

            // these rules apply to both the new table and existing table mapping methods
            // destination must be unique
            if (duplicatedDestinationsList.contains(destination)) {
                addMessage(builder, "dataLoaderWizard.dataMappingsPage.uniqueDestinationError");
                errorState = addErrorState(errorState, DataMappingErrorState.ERROR);
            }

            // commit the status and tooltip message to the UI
            mapping.setErrorState(errorState);
            mapping.setTooltipText(builder.toString().trim());
        }
    }

    private DataMappingErrorState addErrorState(DataMappingErrorState existingState,
                                                DataMappingErrorState newState) {
        DataMappingErrorState result = null;

        switch (existingState) {
            case OK:
                result = newState;
                break;
            case WARNING:
                result = (newState == DataMappingErrorState.ERROR
                    ? DataMappingErrorState.ERROR
                    : DataMappingErrorState.WARNING);
                break;
            case ERROR:
                result = DataMappingErrorState.ERROR;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Appends the localized message followed by a blank line.
     */
    private void addMessage(StringBuilder builder, String message) {
        builder.append(Intl.getString(message));
        builder.append("\n");
        builder.append("\n");
    }

    @Override
    protected boolean hasFailMoreInfo() {
        if (config.completeWizardOptions.logFailedRecords == false) {
            return false;
        }
        if (config.dataSourceOptions.parallelMode) {
            if (config.instanceInfo.isRemote()) {
                return false;
            } else {
                return vwloadParseResult.errorsOccurredDuringLoadingMessageEncountered;
            }
        }

        return isFailedRecordsFileAvailable();
    }

    private boolean isFailedRecordsFileAvailable() {
        try {
            FileObject logFile = FileObjectManager.getFileObject(config.instObj, config.completeWizardOptions.logFilePath);
            return logFile.exists();
        } catch (FileSystemException fse) {
            return false;
        }
    }

    @Override
    protected File getDefaultFailMoreInfoSaveDirectory() {
        return Environment.userHomeDir();
    }

    /**
     * Generate the default path for the failed records log file.
     *
     * @return default path of the failed records log file, or an empty string.
     */
    private String generateDefaultLogLocation() {
        return generateDefaultLogLocation(false);
    }

    private String generateDefaultLogLocation(boolean isDirectory) {
        try {
            FileObject parent = config.instObj.getCurrentDirectory();
            if (parent == null) {
                parent = config.instObj.getHomeDirectory();
            }

            if (parent == null) {
                return "";
            }

            // makes sure that the parent directory is valid.
            if (!parent.isFolder()) {
                return "";
            }

            // return full path to directory.
            if (isDirectory) {
                return FileObjectManager.getFullPath(parent);
            }

            String name = FileUtilities.getRandomName(options.getFailedRecordsLogPrefix(),
                options.getFailedRecordsLogSuffix());
            FileObject file = FileObjectManager.getFileObject(parent, name);
            return FileObjectManager.getFullPath(file);
        } catch (Exception e) {
            return "";
        }
    }

    public class ColumnPageOptionsTextInputContentChangedListener extends TextInputContentListener.Adapter {
        @Override
        public void textChanged(TextInput textInput) {
            parseOptionsChanged(true);
        }
    }

    public class ColumnPageOptionsListButtonPressListener extends ListButtonSelectionListener.Adapter {
        @Override
        public void selectedIndexChanged(ListButton listButton, int selectedIndex) {
            boolean requiresManualParse = isLastItemSelected(listButton);
            parseOptionsChanged(requiresManualParse);
        }
    }

    private String readFile(String path) throws Exception {
        String lineSeparator = System.getProperty("line.separator");
        try (RemoteFileReader reader = new RemoteFileReader(config.instObj, path);//
            BufferedReader rdr = new BufferedReader(reader)) {
            StringBuilder fileContents = (reader.sizeBytes == -1) ? new StringBuilder()
                : new StringBuilder((int) reader.sizeBytes);

            String line = null;
            while ((line = rdr.readLine()) != null) {
                fileContents.append(line).append(lineSeparator);
            }

            return fileContents.toString();
        }
    }

    private ParseOptions getParseOptions() {
        ParseOptions parseOptions = new ParseOptions();

        parseOptions.delimiter = config.columnOptions.getColumnDelimiterArgument();

        String quoteCharWorker = config.columnOptions.getQuoteCharacterArgument();
        parseOptions.quoteChar = CharUtil.isNullOrEmpty(quoteCharWorker) ? '\0' : quoteCharWorker.charAt(0);

        String escapeWorker = config.columnOptions.getEscapeCharacterArgument();
        parseOptions.escape = CharUtil.isNullOrEmpty(escapeWorker) ? '\0' : escapeWorker.charAt(0);

        Character rowDelim = config.columnOptions.getRowDelimiterArgument();
        parseOptions.recordSeparator = rowDelim == null ? null : rowDelim.toString();

        parseOptions.skipRecords = config.columnOptions.skipRecords;
        parseOptions.inputFilesContainHeaderRow = config.columnOptions.inputFilesContainHeaderRow;
        parseOptions.headerRowContainsColumnNames = config.columnOptions.headerRowContainsColumnNames;
        parseOptions.dataFiles = config.dataSourceOptions.dataFiles;
        parseOptions.ignoreEmptyLines = false;

        parseOptions.outputFont = OUTPUT_FONT;
        parseOptions.charset = config.dataSourceOptions.getCharacterSet();
        parseOptions.showPreviewFileNamesInTabs = showPreviewFileNamesInTabs;
        parseOptions.maxPreviewRows = options.getMaxPreviewRows();
        parseOptions.showPreviewRowsLabel = showPreviewRowsLabel;
        parseOptions.nullValue = config.columnOptions.getNullValueArgument();

        parseOptions.instObj = config.instObj;
        // When a character set is chosen, this replaces the charset set above, so the character
        // set's Java name is what the parser uses. Charset.forName throws if that name is unsupported.
        if (config.dataSourceOptions.characterSet != null) {
            parseOptions.charset = Charset.forName(config.dataSourceOptions.characterSet.getJavaName());
        }

        parseOptions.dataTypeSupportInfo = dataTypeSupportInfo;

        log(parseOptions.dump());

        return parseOptions;
    }

    /**
     * Return true if the specified datatype name is a date type.
     *
     * @param datatype
     * @return true if it's a date type name.
     */
    private boolean isDate(String datatype) {
        if (CharUtil.isNullOrEmpty(datatype)) {
            return false;
        }

        datatype = datatype.trim();
        return datatype.equalsIgnoreCase("date") || datatype.equalsIgnoreCase("ansidate");
    }
    
    @Override
    protected boolean onDifferentPageRequested(int currentIndex, int newIndex){
        // Shift the indexes by one when the welcome page wasn't shown this run
        currentIndex += (welcomePageShownThisRun ? 0 : 1);
        newIndex += (welcomePageShownThisRun ? 0 : 1);
        
        // Numbered from the welcome page, this matches CONFIGURE_THE_DATA_MAPPINGS in
        // getHelpTopicForSelectedIndex.
        // A backward move from page 4 or later to a page before it is settled here and returns
        // early. So the execution-page steps below only run when going back from page 6 to page 4
        // or 5.
        if (currentIndex >= DATA_MAPPINGS_PAGE_INDEX && newIndex < DATA_MAPPINGS_PAGE_INDEX){
            if (!haveAcceptedDataMappingsWarning && (hasCurrentUserDataMappings || hasCurrentPartitionMappings)) {
                final DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener(){
                    @Override
                    public void dialogClosed(Dialog dialog, boolean modal) {
                        boolean accepted = dialog.getResult();
                        cancelPreviousPageRequestFlag = !accepted;
                        haveAcceptedDataMappingsWarning = accepted;
                    }
                };
                log("Data mappings warning confirmation dialog.");
                
                MessageDialog.showConfirmation(
                        getWindow(), 
                        Intl.getString("dataLoaderWizard.dataMappingsPage.warningTitle"), 
                        hasCurrentPartitionMappings ? Intl.getString("dataLoaderWizard.dataMappingsPage.partitionWarningText") : Intl.getString("dataLoaderWizard.dataMappingsPage.warningText"), 
                        confirmationDialogCloseListener);
                return cancelPreviousPageRequestFlag;
            } 
            return false;
        }
        
        if (currentIndex == EXECUTION_PAGE_INDEX && newIndex < EXECUTION_PAGE_INDEX){
            selectExecutionLogTab();
        }
        if (currentIndex == EXECUTION_PAGE_INDEX && newIndex < EXECUTION_PAGE_INDEX && result == GenericWizard.ExecutionState.WARNING){
            handleStateForRequestPreviousPageAfterWarning();
        }
        if (currentIndex == EXECUTION_PAGE_INDEX && newIndex < EXECUTION_PAGE_INDEX){
            if (tableExistsAfterFailedExecution){
                // Go back to the destination page and select the existing table
                int index = DESTINATION_PAGE_INDEX;
                if (!welcomePageShownThisRun){
                    index--;
                }
                requestPreviousPageByIndex(index);
                
                existingTableRadioButton.press();
                refreshDatabaseList(config.databaseInfo.getName(), false);
                existingTableNamesListButton.setSelectedItem(config.destinationOptions.newTableName.toLowerCase());
                
                if (existingTableNamesListButton.getSelectedIndex() <= 0){
                    existingTableNamesListButton.setSelectedIndex(0);
                }
                
                return true;
            } 
        }
        return false;
    }
    
    public class ResultCountBean {
        private int processed;

        public int getProcessed() {
            return processed;
        }

        public void setProcessed(int processed) {
            this.processed = processed;
        }

        public int getLoaded() {
            return loaded;
        }

        public void setLoaded(int loaded) {
            this.loaded = loaded;
        }

        public int getErrors() {
            return errors;
        }

        public void setErrors(int errors) {
            this.errors = errors;
        }
        private int loaded;
        private int errors;

        public ResultCountBean(int processed, int loaded, int errors) {
            this.processed = processed;
            this.loaded = loaded;
            this.errors = errors;
        }
    }
    
    /**
     * Bean that can be used to bind timing information to a table view.
     */
    public class TimingSummaryBean {
        public TimingSummaryBean(String elapsedTime, int recordsPerSecond) {
            this.elapsedTime = elapsedTime;
            this.recordsPerSecond = recordsPerSecond;
        }
        
        private String elapsedTime;
        private int recordsPerSecond;

        public String getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(String elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public int getRecordsPerSecond() {
            return recordsPerSecond;
        }

        public void setRecordsPerSecond(int recordsPerSecond) {
            this.recordsPerSecond = recordsPerSecond;
        }
    }
    
    
    protected void addAdditionalOutputContent(){
        
        if (vwloadParseResult == null){
            return;
        }

        final List<BoxPane> boxPanes = new ArrayList<>();
            
        if (vwloadParseResult.hasSummary()){
            boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.summaryTitle"));
            if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD) && config.dataSourceOptions.parallelMode) {
                String message = Intl.formatString("dataLoaderWizard.executionPage.parallelLoadRecordsLoadedCount", vwloadParseResult.getSummary().getLoaded());
                boxPanes.add(getMessageBoxPane(message));
            }
            else {
                boxPanes.add(getRecordCountsBoxPane(vwloadParseResult.getSummary()));
            }
        }

        final int errorCount = vwloadParseResult.getErrors().getLength();
        
        if ( errorCount > 0 || vwloadParseResult.errorsOccurredDuringLoadingMessageEncountered){
            
            boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.errorsTitle"));
            
            for (String friendlySummary : vwloadParseResult.getFriendlySummaries()) {
                boxPanes.add(getMessageBoxPane(friendlySummary));
            }
            // This is added once the error count reaches MAX_ERRORS, the same figure the message is
            // formatted with. The error list itself is not trimmed here.
            if (errorCount >= VWLoadOutputParser.MAX_ERRORS) {
                boxPanes.add(getMessageBoxPane(Intl.formatString("dataLoaderWizard.executionPage.errorDisplayInformation", VWLoadOutputParser.MAX_ERRORS)));
            }
            boxPanes.add(getErrorsBoxPane(vwloadParseResult.getErrors()));
        }

        if (config.completeWizardOptions.enableTimingInformation == true) {
            VWLoadTimingInfo timingInfo = vwloadParseResult.getTimingInfo();

            if (timingInfo.hasReadTimingSummary()) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.timingsSummaryTitle"));
                boxPanes.add(getTimingSummaryBoxPane(timingInfo));
            }

            if (timingInfo.getTimings().getLength() > 0) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.timingsTitle"));
                boxPanes.add(getTimingsBoxPane(timingInfo));
            }
        }
        
        if (isDebugMode()) {
            if (vwloadParseResult.getParserExceptions().getLength() > 0) {
                boxPanes.add(getTitleBoxPane("dataLoaderWizard.executionPage.parserExceptionsTitle"));
                boxPanes.add(getParseExceptionsBoxPane(vwloadParseResult.getParserExceptions()));
            }
        }
        
        // Added to UI thread
        ApplicationContext.queueCallback(new Runnable() {

            @Override
            public void run() {
                for (BoxPane boxPane: boxPanes){
                    getOutputAdditionalContentBoxPane().add(boxPane);
                }
            }
        });
    }

    /**
     * Creates a VERTICAL BoxPane that will display some error information (using getSingleErrorBoxPane)
     */
    private BoxPane getErrorsBoxPane(List<VWLoadError> errors) {
        BoxPane result = new BoxPane(Orientation.VERTICAL);
        for (VWLoadError error : errors){
            result.add(getSingleErrorBoxPane(error));
        }
        return result;
    }
    
    /**
     * Creates a single BoxPane containing information about an error
     */
    private BoxPane getSingleErrorBoxPane(VWLoadError error){
        
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        final List<ErrorBean> data = new ArrayList<>();
        
        tableView.getColumns().add(new TableView.Column("name", Intl.getString("dataLoaderWizard.executionPage.nameHeader"), 100));
        tableView.getColumns().add(new TableView.Column("value", Intl.getString("dataLoaderWizard.executionPage.valueHeader"), 900));

        data.add(new ErrorBean("dataLoaderWizard.executionPage.fileName", error.getFile()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.recordName", Integer.toString(error.getRecord())));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.columnName", error.getColumn()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.descriptionName", error.getDescription()));
        data.add(new ErrorBean("dataLoaderWizard.executionPage.inputRecordName", error.getInputRecord()));
        
        tableView.setTableData(data);

        return createBoxPaneForTable(tableView);
    }
    
    /**
     * Gets a title box pane for additional output content, passing in the 
     * string key for the title.
     * @param text the string key for the title
     */
    private BoxPane getTitleBoxPane(String text){
        BoxPane result = new BoxPane(Orientation.VERTICAL);
        result.setPreferredWidth(484);
        final Label titleLabel = new Label();
        titleLabel.setText(Intl.getString(text));
        AppUtil.setStyles(titleLabel, "{padding:{left:5}}");
        titleLabel.getStyles().put("font", TITLE_FONT);
        result.add(titleLabel);
        return result;
    }
    
    /**
     * Generates a box pane (and subcomponents) for the record count information
     */
    private BoxPane getRecordCountsBoxPane(VWLoadSummary summary) {
        
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        tableView.getColumns().add(new TableView.Column("processed", Intl.getString("dataLoaderWizard.executionPage.processedHeader"), 161 + 1));
        tableView.getColumns().add(new TableView.Column("loaded", Intl.getString("dataLoaderWizard.executionPage.loadedHeader"), 161));
        tableView.getColumns().add(new TableView.Column("errors", Intl.getString("dataLoaderWizard.executionPage.errorsHeader"), 161));
    
        final ResultCountBean resultCountBean = new ResultCountBean(summary.getProcessed(), summary.getLoaded(), summary.getError());
        
        final List<ResultCountBean> data = new ArrayList<>();
        data.add(resultCountBean);

        tableView.setTableData(data);

        final BoxPane recordCountsBoxPane = createBoxPaneForTable(tableView);
        
        return recordCountsBoxPane;

    }
    
    /**
     * Creates a BoxPane for a given TableView object
     */
    private BoxPane createBoxPaneForTable(TableView tableView){
        final BoxPane boxPane = new BoxPane();
        AppUtil.setStyles(boxPane, "{padding:{left:5, bottom:10}}");
        
        final ScrollPane scrollPane = new ScrollPane();
        scrollPane.setView(tableView);
        scrollPane.setColumnHeader(new TableViewHeader(tableView));
        boxPane.add(new Border(scrollPane));
        return boxPane;
    }
    
    /**
     * Builds the Box Pane that holds the whole of the summary timing information
     */
    private BoxPane getTimingSummaryBoxPane (VWLoadTimingInfo timingInfo) {
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        tableView.getColumns().add(new TableView.Column("elapsedTime", Intl.getString("dataLoaderWizard.executionPage.elapsedTimeHeader"), 242));
        tableView.getColumns().add(new TableView.Column("recordsPerSecond", Intl.getString("dataLoaderWizard.executionPage.rpsHeader"), 242));
    
        final TimingSummaryBean summary = new TimingSummaryBean(timingInfo.getElapsedTime(), timingInfo.getRecordsPerSecond());
        
        final List<TimingSummaryBean> data = new ArrayList<>();
        data.add(summary);

        tableView.setTableData(data);

        final BoxPane timingsSummaryBoxPane = createBoxPaneForTable(tableView);
        
        return timingsSummaryBoxPane;
    }
    
    /**
     * Creates a table to hold diagnostic information regarding the parsing exceptions
     */
    private BoxPane getParseExceptionsBoxPane(List<VWLoadOutputParserException> parserExceptions){
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        tableView.getColumns().add(new TableView.Column("lineNumber", Intl.getString("dataLoaderWizard.executionPage.lineNumberHeader"), 100));
        tableView.getColumns().add(new TableView.Column("displayMessage", Intl.getString("dataLoaderWizard.executionPage.messageHeader"), 900));
        
        tableView.setTableData(parserExceptions);

        final BoxPane parserExceptionsBoxPane = createBoxPaneForTable(tableView);
        
        return parserExceptionsBoxPane;
    }
    
    /**
     * Builds the Box Pane that holds the whole of the detailed timing information
     */
    private BoxPane getTimingsBoxPane(VWLoadTimingInfo timingInfo) {
        final TableView tableView = new TableView();
        tableView.setSelectMode(TableView.SelectMode.NONE);
        
        tableView.getColumns().add(new TableView.Column("rawTiming", Intl.getString("dataLoaderWizard.executionPage.timingsHeader"), 484));
        
        tableView.setTableData(timingInfo.getTimings());

        final BoxPane timingsDetailedBoxPane = createBoxPaneForTable(tableView);

        return timingsDetailedBoxPane;
    }
    
    /**
     * Bean that can be used to bind error information to a table view.
     */
    public class ErrorBean { 
        private String name;
        private String value;

        /**
         * Constructor takes a string key for the name, which is looked up using Intl
         */
        public ErrorBean(String nameKey, String value) {
            this.name = Intl.getString(nameKey);
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    
    /**
     * Generates a message box pane for the informational footer output message box
     */
    private BoxPane getMessageBoxPane(String text){
        
        BoxPane boxPane = new BoxPane();
        AppUtil.setStyles(boxPane, "{padding:{left:5, top:5,bottom:5,right:0}}");
        
        boxPane.setOrientation(Orientation.HORIZONTAL);
        
        ImageView imageView = new ImageView();
        imageView.setImage(AppUtil.loadImage("InformationSmall.png"));
        boxPane.add(imageView);
        
        Label label = new Label(text);
        AppUtil.setStyles(label, "{color:'#344F88'}");
        boxPane.add(label);
        
        return boxPane;
    }

    @Override
    protected HelpTopic getHelpTopicForSelectedIndex(int selectedIndex) {
        // Shift the index by one when the welcome page wasn't shown this run
        selectedIndex += (welcomePageShownThisRun ? 0 : 1);
        
        switch (selectedIndex) {
            case WELCOME_PAGE_INDEX: return HelpTopic.START_THE_IMPORT_WIZARD;
            case DATA_SOURCE_PAGE_INDEX: return HelpTopic.CHOOSE_A_DATA_SOURCE;
            case COLUMNS_PAGE_INDEX: return HelpTopic.CONFIGURE_COLUMNS;
            case DESTINATION_PAGE_INDEX: return HelpTopic.SPECIFY_THE_DATA_DESTINATION;
            case DATA_MAPPINGS_PAGE_INDEX: return HelpTopic.CONFIGURE_THE_DATA_MAPPINGS;
            case COMPLETE_WIZARD_PAGE_INDEX: return HelpTopic.COMPLETE_THE_WIZARD;
            case EXECUTION_PAGE_INDEX: return HelpTopic.MONITOR_IMPORT_EXECUTION;
            default: return HelpTopic.ACTIAN_DIRECTOR_HELP;
        }
    }

    private enum DataSourceMessage {

        // The list of messages in the order they appear on the wizard page.
        NO_MESSAGE(0),
        DATA_FILES_WARNING(1),
        PARALLEL_LOAD_INFO(2),
        PARALLEL_LOAD_WARNING(3);

        private int index;

        public int getIndex() {
            return index;
        }

        DataSourceMessage(int index) {
            this.index = index;
        }
    }

    /**
     * Controls which message is displayed at the top of the Data Source page
     */
    private void handleDataSourcePageMessage() {
        int fileCount = filesListView.getListData().getLength();
        DataSourceMessage message = DataSourceMessage.NO_MESSAGE;
        if (fileCount == 0) {
            message = DataSourceMessage.DATA_FILES_WARNING;
        }
        setDataSourcePageMessage(message);
    }
    
    private void setDataSourcePageMessage(DataSourceMessage message) {
        dataSourceMessageCardPane.setSelectedIndex(message.getIndex());
    }

    /**
     * Make the parallel mode checkbox visible (or not) according to the number of files
     */
    private void handleParallelLoadOptionVisibility() {
        // feature: Parallel load
        if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
            // On Hadoop the option is only offered when every file is an HDFS file
            boolean showCheckbox = false;
            if (config.dataSourceOptions.dataFiles.getLength() >= 2) {
                showCheckbox = true;
                if (config.instObj.isOnHadoop()) {
                    for (LoadFileObject f: config.dataSourceOptions.dataFiles) {
                        if (!FileObjectManager.isHDFSFile(f.fileObject)) {
                            showCheckbox = false;
                            break;
                        }
                    }
                }
            }          
            parallelModeCheckBox.setVisible(showCheckbox);
        }
    }

    /**
     * Override to open the log file location in parallel mode
     */
    @Override
    protected void viewFailMoreInfoPushButtonClickHandler() {
        if (config.dataSourceOptions.parallelMode) {
            Desktop desktop = Desktop.getDesktop();
            File dirToOpen = null;
            try {
                dirToOpen = new File(config.completeWizardOptions.logFilePath);
                desktop.open(dirToOpen);
            }
            catch (Exception e) {
                MessageDialog.showException(getWindow(), e);
            }
        }
        else {
            super.viewFailMoreInfoPushButtonClickHandler();
        }
    }
}

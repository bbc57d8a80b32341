package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.CreateDatabaseSheet;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.object.TableObject;
import com.mimerio.object.UserObject;
import com.mimerio.util.SQLFormatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.json.JSON;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Platform;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TabPaneSelectionListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TableViewCellRenderer;
import org.apache.pivot.wtk.text.Paragraph;
import org.apache.pivot.wtk.validation.IntValidator;

public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {

    /**
	 * This class displays null values as "[null]" and styles each cell
	 * according to its data.
	 * 
	 * @see TableViewCellRenderer
	 */
    public static class NullAwareCellRenderer extends TableViewCellRenderer {

        private Object currentRow;

        private String currentColumnName;

        /**
         * Grab the row and columnName and then call super.render().
         */
        @Override
        public void render(Object row, int rowIndex, int columnIndex, TableView tableView, String columnName, boolean selected, boolean highlighted, boolean disabled) {
            // The row and column name are stored before super.render() because that call goes on
            // to renderStyles(), which has no row or column parameters and reads them from these
            // fields. Setting them afterwards would style each cell from the previously rendered
            // one.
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
            // Uses the same JSON.get lookup as toString(), so a cell's style and its displayed
            // text come from the same value.
            Object cellData = JSON.get(this.currentRow, this.currentColumnName);
            // The styles object is passed in so the shared helper can apply the per-value styling
            // to this renderer's own styles.
            DataLoaderWizard.renderNullAwareStyles(tableView, rowSelected, rowDisabled, cellData, getStyles());
        }

        /**
         * Display null values as "[null]".
         */
        @Override
        public String toString(Object row, String columnName) {
            Object cellData = JSON.get(row, columnName);
            // Null cells show NULL_PLACEHOLDER, so a cell whose actual text is "[null]" looks
            // identical in the table.
            if (cellData == null) {
                return NULL_PLACEHOLDER;
            }
            return cellData.toString();
        }
    }
    @BXML
    private Paragraph startPageTitle;

    @BXML
    private Paragraph startPageDescription1;

    @BXML
    private Paragraph startPageDescription2;

    @BXML
    private Checkbox startPageCheckBox;

    @BXML
    private Label instanceNameLabel;

    @BXML
    private PushButton addLocalFilesButton;

    @BXML
    private PushButton addRemoteFilesButton;

    @BXML
    private PushButton addHDFSFilesButton;

    @BXML
    private PushButton addMapRFilesButton;

    @BXML
    private PushButton removeFilesButton;

    @BXML
    private ListView filesListView;

    @BXML
    private ListButton characterSetListButton;

    @BXML
    private TextInput otherCharacterSetTextInput;

    @BXML
    private ListButton substitutionsList;

    @BXML
    private TextInput otherSubstitutionTextInput;

    @BXML
    private Checkbox textModeCheckbox;

    @BXML
    private Checkbox containsHeaderRowCheckbox;

    @BXML
    private Checkbox headerContainsColumnNamesCheckbox;

    @BXML
    private ListButton rowDelimiterListButton;

    @BXML
    private ListButton columnDelimiterListButton;

    @BXML
    private TextInput otherRowDelimiterTextInput;

    @BXML
    private TextInput otherColumnDelimiterTextInput;

    @BXML
    private ListButton quoteCharacterListButton;

    @BXML
    private ListButton nullValueListButton;

    @BXML
    private TextInput otherQuoteCharacterTextInput;

    @BXML
    private TextInput otherNullValueTextInput;

    @BXML
    private Spinner skipRecordsSpinner;

    @BXML
    private TextInput otherSkipRecordsTextInput;

    @BXML
    private RadioButton newTableRadioButton;

    @BXML
    private RadioButton existingTableRadioButton;

    @BXML
    private ListButton escapeCharacterListButton;

    @BXML
    private TextInput otherEscapeCharacterTextInput;

    @BXML
    private Checkbox showVerboseOutputCheckbox;

    @BXML
    private Checkbox verboseFrequencyCheckbox;

    @BXML
    private TextInput verboseFrequencyTextInput;

    @BXML
    private ListButton verboseFrequencyUnitListButton;

    @BXML
    private Checkbox timingCheckbox;

    @BXML
    private Checkbox rollbackOnErrorCheckbox;

    @BXML
    private Checkbox logFailedRecordsCheckbox;

    @BXML
    private TextInput failedRecordsLogPathTextInput;

    @BXML
    private PushButton failedRecordsLogFileBrowserPushButton;

    @BXML
    private Spinner terminateAfterFailedSpinner;

    @BXML
    private Checkbox terminateAfterFailedCheckbox;

    @BXML
    private PushButton newDatabasePushButton;

    @BXML
    private PushButton previewSqlPushButton;

    @BXML
    private PushButton previewDataPushButton;

    @BXML
    private Label instanceNameLabel2;

    @BXML
    private ListButton databaseNameListButton;

    @BXML
    private ListButton effectiveUserListButton;

    @BXML
    private ListButton existingTableNamesListButton;

    @BXML
    private BoxPane dataTypeRecognitionBoxPane;

    @BXML
    private ListButton dataTypeRecognitionListButton;

    @BXML
    private Label dataTypeRecognitionLabel;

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

    @BXML
    private BoxPane existingTablesWarningBoxPane;

    @BXML
    private Label existingTablesWarningLabel;

    @BXML
    private ImageView tablesRefreshImageView;

    @BXML
    public TableView dataMappingsTableView;

    @BXML
    public Menu.Section contextMenuSection;

    @BXML
    private Checkbox journalingCheck;

    @BXML
    private Checkbox duplicatesCheck;

    @BXML
    private ListButton pageSizeList;

    @BXML
    private Label pageSizeLabel;

    @BXML
    private ScrollPane summaryScrollPane;

    @BXML
    private BoxPane selectDatabaseWarningBoxPane;

    @BXML
    private BoxPane selectLogFileWarningBoxPane;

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

    @BXML
    private BoxPane headerWarningBoxPane;

    @BXML
    private Label headerWarningLabel;

    @BXML
    private static Checkbox dateFormatCheckbox;

    @BXML
    private ListButton dateFormatListButton;

    @BXML
    private TextInput customDateFormatTextInput;

    @BXML
    private TablePane.Row timingTablePaneRow;

    @BXML
    private CardPane configureColumnsPreviewCardPane;

    @BXML
    private CardPane summaryDocumentCardPane;

    @BXML
    private CardPane effectiveUserCardPane;

    @BXML
    private CardPane databaseCardPane;

    @BXML
    private CardPane tableCardPane;

    @BXML
    private MenuButton customDateFormatMenuButton;

    @BXML
    private CardPane dataMappingsCardPane;

    @BXML
    private TableView dataMappingsTableViewExistingTable;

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

    @BXML
    private LinkButton manualParseLinkButton;

    @BXML
    private LinkButton advancedOptionsLinkButton;

    @BXML
    private Checkbox parallelModeCheckBox;

    @BXML
    private BoxPane parallelModeBoxPane;

    @BXML
    private CardPane dataSourceMessageCardPane;

    @BXML
    private Label selectLogFileWarningLabel;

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

    @BXML
    public BoxPane trailingDataWarningBoxPane;

    /**
     * Positions of the location and partition columns in a row of COLUMNS_TABLE_SIZE entries. They
     * are the last two valid indices (10 and 11 of 0..11), so adding a column means updating all
     * three constants.
     */
    public static final int LOCATION_COLUMN_INDEX = 10;

    public static final int PARTITION_COLUMN_INDEX = 11;

    public static final int COLUMNS_TABLE_SIZE = 12;

    private TablePartitioningHelper partitioningHelper;

    private LocationsHelper locationsHelper;

    private AdvancedOptionsDialog advancedOptionsDialog;

    private static int BACKGROUND_INITIALIZATION_TASK_COUNT = 3;

    /**
     * Waiting on this latch returns only after countDown() has been called
     * BACKGROUND_INITIALIZATION_TASK_COUNT times. That count must equal the number of background
     * tasks that count down, and it is read once, when the wizard is constructed.
     */
    private final CountDownLatch backgroundInitializationLatch = new CountDownLatch(BACKGROUND_INITIALIZATION_TASK_COUNT);

    private DataTypeSupportInfo dataTypeSupportInfo = new DataTypeSupportInfo();

    private static Color DARK_GREEN = new Color(34, 139, 34);

    private static Color LIGHT_GRAY = new Color(0x88, 0x88, 0x88);

    VWLoadParseResult vwloadParseResult;

    public static final String NULL_PLACEHOLDER = "[null]";

    static NullAwareCellRenderer nullAwareCellRenderer = new NullAwareCellRenderer();

    private boolean requiresManualParse = false;

    private boolean MOCK_EXECUTION_EXCEPTION_AFTER_TABLE_CREATION = false;

    public boolean tableExistsAfterFailedExecution = false;

    private boolean hasCurrentUserDataMappings;

    public boolean hasCurrentPartitionMappings;

    private boolean cancelPreviousPageRequestFlag;

    private boolean haveAcceptedDataMappingsWarning = false;

    public static final Font OUTPUT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    public static final Font ITALIC_FONT = new Font("SansSerif", Font.ITALIC, 12);

    public static final Font TITLE_FONT = new Font("SansSerif", Font.BOLD, 12);

    private static String NOT_APPLICABLE_TEXT;

    private static String NEW_COLUMN_DEFAULT_NAME;

    static FontRenderContext fontRenderContext = Platform.getFontRenderContext();

    public static int ADDITIONAL_COLUMN_WIDTH_PADDING = 15;

    private static String ignoredString;

    private boolean isInitializing;

    private DirectorMain appObject;

    private int newColumnCount = 0;

    private boolean isUpdatingColumnOptionsFromConfig = false;

    private ColumnOptionsRecognizer columnOptionsRecognizer = null;

    private ImportWizardOptions options;

    private SummaryDocument summaryDocument;

    private SQLFormatter sqlFormatter = new SQLFormatter();

    /**
     * Page indices in wizard order, from 0 for the welcome page to 6 for execution. Reordering the
     * pages means renumbering these.
     */
    public static final int WELCOME_PAGE_INDEX = 0;

    public static final int DATA_SOURCE_PAGE_INDEX = 1;

    public static final int COLUMNS_PAGE_INDEX = 2;

    public static final int DESTINATION_PAGE_INDEX = 3;

    public static final int DATA_MAPPINGS_PAGE_INDEX = 4;

    public static final int COMPLETE_WIZARD_PAGE_INDEX = 5;

    public static final int EXECUTION_PAGE_INDEX = 6;

    private int maxTableNameLength;

    public List<BaseColumnBean> dataMappingsNewTable;

    List<BaseColumnBean> dataMappingsExistingTable;

    boolean hasEnteredCompleteWizardPage = false;

    boolean needsColumnOptionsGuessing = true;

    String generatedTableName = null;

    private static String otherSpinnerValue;

    private ParseResult parseResult;

    String coreName;

    PreviewDataDialog previewDataDialog = new PreviewDataDialog();

    PreviewSQLDialog previewSQLDialog = new PreviewSQLDialog();

    IntValidator intValidator = new IntValidator();

    Map<String, DatabaseInfo> databaseMap;

    Map<String, TableObject> tablesMap;

    private String defaultUser = null;

    private List<String> sourcesList;

    private List<String> destinationsList;

    private static HashSet<String> dateDestinationsHash;

    private CreateDatabaseSheet createDatabaseDialog = null;

    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    public boolean hasUserManuallyChangedTableName = false;

    TableNameTextInputContentListener tableNameTextInputContentListener = new TableNameTextInputContentListener();

    boolean showPreviewFileNamesInTabs = true;

    boolean showPreviewRowsLabel = false;

    /**
     * SQL type for variable-length text of up to 255 characters.
     */
    static final String DEFAULT_DATATYPE = "varchar(255)";

    public class TableNameTextInputContentListener extends TextInputContentListener.Adapter {

        @Override
        public void textChanged(TextInput textInput) {
            // The flag is set on the first change only, so the debug line is logged once. Later
            // changes leave it set and log nothing.
            if (!hasUserManuallyChangedTableName) {
                log("User manually changed table name.", LogLevel.DEBUG);
                hasUserManuallyChangedTableName = true;
            }
        }
    }

    final DialogCloseListener previewSQLDialogCloseListener = new DialogCloseListener() {

        @Override
        public void dialogClosed(Dialog dialog, boolean modal) {
            // Both preview close listeners end with ensureEnabled(), so the wizard's controls come
            // back however the preview was dismissed.
            previewSQLDialog.dialogTemplate.close();
            ensureEnabled();
        }
    };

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
         * Fixed at construction, so later parses do not change what this listener shows.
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
    public class UpdateLabelTabPaneSelectionListener2 extends TabPaneSelectionListener.Adapter {

        private List<DataFilePreview> previews = null;

        @Override
        public void selectedIndexChanged(TabPane tabPane, int previousSelectedIndex) {
            // Reads parseResult when the selection changes rather than using a captured list, so
            // the label follows the latest parse even if this listener was attached earlier.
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
        if (tabPane != null && tabPane.getTabs().getLength() > 0 && tabPane.getSelectedIndex() != -1 && previews.getLength() > 0) {
            // The selected tab index is used directly as an index into previews. The list must
            // hold one entry per tab, in tab order, or this lookup picks the wrong preview or
            // fails.
            final DataFilePreview preview = previews.get(tabPane.getSelectedIndex());
            final Exception parseException = preview.getParseException();
            // A parse exception takes precedence over trailing data, so a preview with both shows
            // only the error link.
            if (parseException != null) {
                LinkButton linkButton;
                corner = linkButton = getLinkButton("ErrorSmall.png", preview.getLabelText(), preview.getStyleName(), new ButtonPressListener() {

                    public void buttonPressed(Button button) {
                        MessageDialog.showException(dialogTemplate.getWindow(), parseException);
                    }
                });
            } else if (preview.hasTrailingData()) {
                LinkButton linkButton;
                corner = linkButton = getLinkButton("WarningSmall.png", preview.getLabelText(), preview.getStyleName(), new ButtonPressListener() {

                    public void buttonPressed(Button button) {
                        DialogUtil.showSimpleAlert(MessageType.WARNING, "%dataLoaderWizard.trailingDataWarning", getWindow());
                    }
                });
            } else {
                Label label = new Label();
                label.setText(preview.getLabelText());
                label.setStyleName(preview.getStyleName());
                corner = label;
            }
        }
        // A corner box is always installed, empty when no preview applies. This keeps a label from
        // an earlier selection or parse from staying visible.
        BoxPane cornerBoxPane = new BoxPane();
        // Right-aligned and vertically centered, with 10 pixels of left padding separating it from
        // the tabs.
        AppUtil.setStyles(cornerBoxPane, "{horizontalAlignment:'right', verticalAlignment:'center', padding:{left:10}}");
        if (corner != null) {
            cornerBoxPane.add(corner);
        }
        tabPane.setCorner(cornerBoxPane);
    }

    /**
     * Each call builds a new button with its own listener, so corners rebuilt on every selection
     * never share a listener.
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

    /**
     * Delegates to the base wizard so this class and its static helpers share the same debug
     * setting.
     */
    protected static boolean isDebugMode() {
        return GenericWizard.isDebugMode();
    }

    private void setupUserList(java.util.List<Runnable> pendingUpdates) {
        Runnable task = new Runnable() {

            public void run() {
                effectiveUserListButton.setListData(info.usersList);
                // User names are compared case-insensitively and the first match wins. If none
                // matches, the list keeps its default selection and config is left unchanged.
                for (UserInfo ui : info.usersList) {
                    if (((UserObject) ui.obj).name.equalsIgnoreCase(config.destinationOptions.effectiveUser)) {
                        effectiveUserListButton.setSelectedItem(ui);
                        break;
                    }
                }
                // The listener is attached after the initial selection, so preselecting the
                // configured user does not write back into config. Only later choices replace
                // effectiveUser, using the name's case as stored on the user object.
                effectiveUserListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {

                    @Override
                    public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
                        config.destinationOptions.effectiveUser = ((UserObject) ((UserInfo) listButton.getSelectedItem()).obj).name;
                    }
                });
                // The user card is switched only once its list data and selection are in place.
                effectiveUserCardPane.setSelectedIndex(1);
            }
        };
        // With a batch list, the caller decides when the task runs. Without one, it is queued
        // through ApplicationContext.queueCallback and runs later, never during this call.
        if (pendingUpdates != null) {
            pendingUpdates.add(task);
        } else {
            ApplicationContext.queueCallback(task);
        }
    }
}

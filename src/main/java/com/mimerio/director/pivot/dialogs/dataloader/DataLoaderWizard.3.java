package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.object.PageSize;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Sequence;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.LinkButton;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.ListViewSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.Span;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.SpinnerSelectionListener;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextInputContentListener;
import org.apache.pivot.wtk.text.Paragraph;
import org.apache.pivot.wtk.validation.IntValidator;
import org.apache.pivot.wtk.validation.Validator;

/**
 * Wizard that loads data files into a new or existing table. Which pages and controls are shown
 * depends on the instance's platform, location and supported load features.
 */
public class DataLoaderWizard extends GenericWizard
                    implements ButtonPressListener, ListButtonSelectionListener
{

    //
    // BXML members.
    //

     // Welcome page:
    @BXML private Paragraph startPageTitle;
    @BXML private Paragraph startPageDescription1;
    @BXML private Paragraph startPageDescription2;
    @BXML private Checkbox  startPageCheckBox;

    // Files page:
    @BXML private PushButton addLocalFilesButton;
    @BXML private PushButton addRemoteFilesButton;
    @BXML private PushButton addHDFSFilesButton;
    @BXML private PushButton addMapRFilesButton;
    @BXML private PushButton removeFilesButton;
    @BXML private ListView   filesListView;
    @BXML private ScrollPane filesListScrollPane;

    // Data source page:
    @BXML private TextInput    otherCharacterSetTextInput;
    @BXML private TextInput    otherSubstitutionTextInput;
    @BXML private Checkbox     textModeCheckbox;
    @BXML private TextInput    otherRowDelimiterTextInput;
    @BXML private TextInput    otherColumnDelimiterTextInput;
    @BXML private TextInput    otherQuoteCharacterTextInput;
    @BXML private TextInput    otherNullValueTextInput;
    @BXML private TextInput    otherEscapeCharacterTextInput;
    @BXML private Spinner      terminateAfterFailedSpinner;
    @BXML private Checkbox     terminateAfterFailedCheckbox;
    @BXML private Checkbox     showVerboseOutputCheckbox;
    @BXML private TablePane    characterSetOptionsTablePane;
    @BXML private Label        substitutionsLabel;
    @BXML private BoxPane      substitutionsBoxPane;
    @BXML private Border       characterSetOptionsBorder;

    // Column page:
    @BXML private Checkbox   containsHeaderRowCheckbox;
    @BXML private Checkbox   headerContainsColumnNamesCheckbox;
    @BXML private ListButton rowDelimiterListButton;
    @BXML private ListButton columnDelimiterListButton;
    @BXML private ListButton quoteCharacterListButton;
    @BXML private ListButton nullValueListButton;
    @BXML private ListButton escapeCharacterListButton;
    @BXML private Spinner    skipRecordsSpinner;
    @BXML private TextInput  otherSkipRecordsTextInput;
    @BXML private ListButton dataTypeRecognitionListButton;
    @BXML private TabPane    configureColumnsPreviewTabPane;
    @BXML private BoxPane    headerWarningBoxPane;
    @BXML private TextInput customDateFormatTextInput;
    @BXML private MenuButton customDateFormatMenuButton;
    @BXML private LinkButton manualParseLinkButton;

    // Database/table page:
    @BXML private RadioButton  newTableRadioButton;
    @BXML private RadioButton  existingTableRadioButton;
    @BXML private PushButton   newDatabasePushButton;
    @BXML private ListButton   existingTableNamesListButton;
    @BXML private ImageView    tablesRefreshImageView;
    /**
     * Public, unlike the other controls.
     */
    @BXML public  TableView    dataMappingsTableView;
    @BXML public  Menu.Section contextMenuSection;
    @BXML private Checkbox     journalingCheck;
    @BXML private Checkbox     duplicatesCheck;
    @BXML private ListButton   pageSizeList;
    @BXML private TableView    dataMappingsTableViewExistingTable;

    // Execution page:
    @BXML private Checkbox      verboseFrequencyCheckbox;
    @BXML private TextInput     verboseFrequencyTextInput;
    @BXML private ListButton    verboseFrequencyUnitListButton;
    @BXML private Checkbox      timingCheckbox;
    @BXML private TablePane.Row timingTablePaneRow;
    @BXML private Checkbox      rollbackOnErrorCheckbox;
    @BXML private Checkbox      logFailedRecordsCheckbox;
    @BXML private TextInput     failedRecordsLogPathTextInput;
    @BXML private PushButton    failedRecordsLogFileBrowserPushButton;
    @BXML private LinkButton    advancedOptionsLinkButton;

    // Execution buttons:
    @BXML private PushButton previewSqlPushButton;
    @BXML private PushButton previewDataPushButton;

    /**
     * Created at the end of init(), once config and instObj are available. Null before that.
     */
    private TablePartitioningHelper partitioningHelper;
    private LocationsHelper locationsHelper;
    /**
     * Null until the advanced options link is first pressed.
     */
    private AdvancedOptionsDialog advancedOptionsDialog;


    // static members:
    private static         String                   NOT_APPLICABLE_TEXT;
    private static         String                   NEW_COLUMN_DEFAULT_NAME;
    private static         String                   ignoredString;
    
    //
    // non-BXML members.
    //

    private    boolean                  isInitializing;
    private    DirectorMain             appObject;

    
    /**
     * A new instance is created on each init(). getDefaultTerminateAfterFailedRecords() decides
     * the initial terminate-after-failures state.
     */
    private ImportWizardOptions options;

    private int maxTableNameLength;

    private static String otherSpinnerValue;


    /**
     * Holds a reference to a preview dialog that is created to display format and content
     * previews.
     */
    PreviewDataDialog previewDataDialog = new PreviewDataDialog();

    /**
     * Validator for integer input.
     */
    IntValidator  intValidator   = new IntValidator();

    /**
     * Configuration object to maintain the data and configuration state of the wizard
     */
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();


    /*
     * Action that presses the "Remove Files" button.
    */
                
    Action removeFilesAction = new Action() {

        // Goes through the button's own listeners, so the menu action logs and removes exactly as
        // a click does.
        @Override
        public void perform(Component source)
        {
            removeFilesButton.press();
        }
    };

    
    /**
     * Builds the wizard once its controls exist. Settings read from the instance decide which
     * controls are hidden and which listeners are attached. Defaults are applied last.
     * isInitializing stays true for the whole method and is cleared only as its final step.
     */
    protected void init(DirectorMain appObject)
    {
        
        this.appObject = appObject;
        
        // Set before super.init() so that anything the base class runs during its own setup
        // already sees the wizard as initializing.
        isInitializing = true;

        super.init();

        log("Initialization for Import Wizard commencing.");

        // These statics are shared by all instances and are reassigned on every init().
        NOT_APPLICABLE_TEXT     = Intl.getString("dataLoaderWizard.dataMappingsPage.notApplicable");
        NEW_COLUMN_DEFAULT_NAME = Intl.getString("dataLoaderWizard.dataMappingsPage.newColumnDefaultName");
        
        options = new ImportWizardOptions();        
        
        // instObj must be assigned first, because the local/remote flags, the version, the table
        // name limit and the helpers are all read from it.
        config.instObj      = config.instanceInfo.getInstanceObject();
        config.isLocalInstance = config.instObj.isLocalInstance();
        config.isRemoteUploadSupported = config.instObj.isRemoteUploadSupported();

        IIapi.VersionInfo versionInfo = config.instObj.getVersionInfo();
        // The function level has to be set from the version before getFeatureSet() is queried
        // below.
        config.setVWLoadFunctionLevel(versionInfo);
        // The verbose-frequency controls are hidden when the server's load feature set lacks
        // FREQUENCY. configureFrequencyFunctionality() below is likewise only called when the
        // feature is present.
        if (!config.getFeatureSet().contains(VWLoadFeatureSet.FREQUENCY)) {
            log("Hiding v2 Verbose Frequency functionality.");
            verboseFrequencyCheckbox.setVisible(false);
            verboseFrequencyTextInput.setVisible(false);
            verboseFrequencyUnitListButton.setVisible(false);
        }

        if (!config.getFeatureSet().contains(VWLoadFeatureSet.TIMING)) {
            log("Hiding v2 Timing functionality.");
            timingCheckbox.setVisible(false);
            // A zero height collapses the timing row so the hidden checkbox leaves no gap.
            timingTablePaneRow.setHeight(0);
        }
        
        // Read from the connected instance. It differs per server.
        maxTableNameLength = config.instObj.getMaxTableNameLength();

        setFailMoreInfoButtonText(Intl.getString("dataLoaderWizard.executionPage.failedRecords"));

        // Windows instances never show text mode or substitutions, and row 1 of the options table
        // is collapsed. Other instances hide only the text mode checkbox, and only when TEXT_MODE
        // is unsupported.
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
            if (!config.getFeatureSet().contains(VWLoadFeatureSet.TEXT_MODE)) {
                this.textModeCheckbox.setVisible(false);
            }
        }

        // Static and shared across instances, reassigned on every init().
        otherSpinnerValue = Intl.getString("dataLoaderWizard.other");
        
        // The start page text is only filled in when the welcome page is shown on this run.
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

        initializeInstanceName();
        initializeSubstitutions();
        initializeCharacterSets();
        initializeColumnDelimiters();
        initializeRowDelimiters();
        initializeEscapeCharacter();
        initializeNullCharacter();
        initializeQuoteCharacters();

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
                // The column-names checkbox follows the header-row checkbox: it is enabled and
                // selected only while a header row is declared. Toggling the header row also hides
                // the header warning.
                boolean isChecked = containsHeaderRowCheckbox.isSelected();

                headerContainsColumnNamesCheckbox.setEnabled(isChecked);
                headerContainsColumnNamesCheckbox.setSelected(isChecked);

                headerWarningBoxPane.setVisible(false);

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

        // Unlike the other column-parsing controls, a skip-records change passes true to
        // parseOptionsChanged.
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
                // The Remove button and removeFilesAction are always enabled together, and only
                // while at least one file is selected.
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

        // Local files can be added from a local instance, or from a remote one that supports
        // upload. Otherwise the button is hidden and gets no listener.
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


        // Remote browsing is offered only for non-local instances.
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

        // HDFS and MapR browsing are exclusive: a MapR instance gets only the MapR button, even
        // though it may also report being on Hadoop.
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

        newTableRadioButton.getButtonPressListeners().add(
                new ButtonPressListener() {
            @Override
            public void buttonPressed(Button button)
            {
                log("NEW TABLE", LogLevel.BUTTON);
                // Mappings are invalidated before the destination change is handled, for both new
                // and existing tables.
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

        handleDataSourcePageMessage();

        // A second press listener is added to this checkbox further down to copy its state into
        // the options. Both run on every press.
        logFailedRecordsCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                log("FAILED RECORDS CHECKBOX", LogLevel.BUTTON);

                boolean selected = button.isSelected();

                // The browse button's visibility follows the checkbox only while the button is
                // enabled. When it is disabled, its visibility is left unchanged.
                if (failedRecordsLogFileBrowserPushButton.isEnabled())
                {
                    failedRecordsLogFileBrowserPushButton.setVisible(selected);
                }
                failedRecordsLogPathTextInput.setVisible(selected);

                if (selected)
                {
                    String failedRecordsText = failedRecordsLogPathTextInput.getText();
                    // An existing path is kept. A default is generated only when the field is null
                    // or empty.
                    if (CharUtil.isNullOrEmpty(failedRecordsText))
                    {
                        // Generate a failed records log path only if one hasn't yet
                        // been specified.
                        failedRecordsLogPathTextInput.setText(
                                                    generateDefaultLogLocation());
                    }
                }
                
                handleLogfilePathWarning();
            }

        });

        // This input also gets a second content listener further down that stores the path in the
        // options. Both run on each text change.
        failedRecordsLogPathTextInput.getTextInputContentListeners().add(
                new TextInputContentListener.Adapter() {

            @Override
            public void textChanged(TextInput textInput)
            {
                handleLogfilePathWarning();
            }
        });


        terminateAfterFailedCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                terminateAfterFailedSpinner.setVisible(button.isSelected());
            }
            });

        handleTablePaneRowHeights();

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


        // The initial "0" is set before the validator is attached.
        otherSkipRecordsTextInput.setText("0");
        otherSkipRecordsTextInput.setValidator(intValidator);

        filesListView.setMenuHandler(filesListMenuHandler);
        filesListScrollPane.setMenuHandler(filesListMenuHandler);


        showVerboseOutputCheckbox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button)
            {
                // Each execution option below mirrors its control into completeWizardOptions and
                // then refreshes the summary, so the summary always reflects the latest state.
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

        // press() runs the listeners registered above on this checkbox, so the spinner visibility
        // and terminateAfterNumberOfFailedRecords in the config are both updated. This call must
        // therefore stay after those listeners are added.
        if (options.getDefaultTerminateAfterFailedRecords())
        {
            terminateAfterFailedCheckbox.press();
            terminateAfterFailedSpinner.setVisible(true);
        }
        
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

        verboseFrequencyTextInput.getTextInputContentListeners().add(
                new TextInputContentListener.Adapter() {

            @Override
            public void textChanged(TextInput textInput) {
                // Ensure we send a valid number.
                String text = textInput.getText();
                // Empty, non-numeric or out-of-range text such as "", "12a" or "99999999999" makes
                // parseInt throw, so frequency becomes 0 instead of keeping its last valid value.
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


        // Static, shared across instances and refreshed on each init().
        ignoredString = Intl.getString("dataLoaderWizard.dataMappingsPage.ignored");

        existingTableNamesListButton.getListButtonSelectionListeners().add(
                new ListButtonSelectionListener.Adapter() {

            @Override
            public void selectedIndexChanged(ListButton listButton,
                                             int previousSelectedIndex) {

                invalidateDataMappings();
            }
        });


        wireMenuSection(this.contextMenuSection);


        tablesRefreshImageView.getComponentMouseButtonListeners().add(
                new ComponentMouseButtonListener.Adapter() {

            @Override
            public boolean mouseClick(Component component, Mouse.Button button,
                                      int x, int y, int count)
            {
                // The table list is refreshed before the existing-table settings are re-applied.
                // Returning false leaves the click unconsumed.
                refreshTableNames(null, false);
                handleExistingTablesConfig();
                return false;
            }
        });

        journalingCheck.setSelected(true);
        
        duplicatesCheck.setSelected(true);

        dataTypeRecognitionListButton.setListData(
                new ListAdapter<DataTypeRecognitionStrategy>(
                        DataTypeRecognitionStrategy.values()));
        // The initial selection is made before the listener below is attached, so setting the
        // default does not call invalidateDataMappings().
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

        startPageCheckBox.getButtonPressListeners().add(
                new ButtonPressListener() {

            @Override
            public void buttonPressed(Button button) {
                // The checkbox means "do not show", so the preference is stored negated.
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
        // Called directly with a null list button and index 0 to apply the initial state, so that
        // listener must accept a null source.
        terminateAfterFailedSpinnerSelectionListener.selectedIndexChanged(
                                                                    null, 0);
        // setSelected() above does not go through the press listeners, so the rollback flag is
        // copied into the options by hand here. Without this line the summary would not match the
        // checked box.
        config.completeWizardOptions.rollbackOnErrors = true;

        // Add tab selection listeners to the preview tab panes.
        configureColumnsPreviewTabPane.getTabPaneSelectionListeners().add(
                                      new UpdateLabelTabPaneSelectionListener2());
        previewDataDialog.previewTabPane.getTabPaneSelectionListeners().add(
                    new UpdateLabelTabPaneSelectionListener(
                            previewDataDialog.dataFilePreviews)
        );

        initEffectiveUser();

        // With no preselected database, null is passed to refreshDatabaseList.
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
                // The dialog is created on first use and reused afterwards, so its state carries
                // over between openings.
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

        // The helpers are built after config has been filled in above. configure() is only called
        // once both exist.
        partitioningHelper = new TablePartitioningHelper(this, config.instObj,
                                                         config);
        locationsHelper = new LocationsHelper(this, config.instObj,
                                              config);
        partitioningHelper.configure();
        locationsHelper.configure();

        // Cleared only after every listener and default above is in place.
        isInitializing = false;
    }

}

package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LocationsHelper;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.TablePartitioningHelper;
import com.mimerio.director.pivot.dialogs.WizardPage;
import com.mimerio.director.pivot.documents.LocationType;
import com.mimerio.object.LoadFileObject;
import com.mimerio.object.TableObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.Border;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TextInput;

/**
 * Data loader wizard.
 */
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {

    //-----------------------------------------------------
    // UI Components
    //-----------------------------------------------------

	/** Contains header checkbox. */
    @BXML
    private Checkbox containsHeaderRowCheckbox;

    /** Header contains column names checkbox. */
    @BXML
    private Checkbox headerContainsColumnNamesCheckbox;

    /** Row delimiter list button. */
    @BXML
    private ListButton rowDelimiterListButton;

    /** Column delimiter list button. */
    @BXML
    private ListButton columnDelimiterListButton;

    /** Other row delimiter text input box. */
    @BXML
    private TextInput otherRowDelimiterTextInput;

    /** Other column delimiter text input box. */
    @BXML
    private TextInput otherColumnDelimiterTextInput;

    /** Quote character list button. */
    @BXML
    private ListButton quoteCharacterListButton;

    /** Other quote character text input box. */
    @BXML
    private TextInput otherQuoteCharacterTextInput;

    /** Preview SQL push button. */
    @BXML
    private PushButton previewSqlPushButton;

    /** Existing table names list button. */
    @BXML
    private ListButton existingTableNamesListButton;

    /** New table name text input. */
    @BXML
    private TextInput newTableNameTextInput;

    /** Configure columns preview tab pane. */
    @BXML
    private TabPane configureColumnsPreviewTabPane;

    /** Summary scroll pane. */
    @BXML
    private ScrollPane summaryScrollPane;

    /** Header warning box pane. */
    @BXML
    private BoxPane headerWarningBoxPane;

    /** Header warning label. */
    @BXML
    private Label headerWarningLabel;

    /** Date format checkbox. */
    @BXML
    private static Checkbox dateFormatCheckbox;

    /** Date format list button. */
    @BXML
    private ListButton dateFormatListButton;

    /** Custom date format text input*/
    @BXML
    private TextInput customDateFormatTextInput;

    /** Table location text input. */
    @BXML
    public TextInput locationTextInput;

    @BXML
    public Border partitioningBorder;

    @BXML
    public Border locationsBorder;

    /** Table partitioning helper. */
    private TablePartitioningHelper partitioningHelper;

    /** Locations helper. */
    private LocationsHelper locationsHelper;

    /**
     * Latch used to ensure that the initialization tasks that are running in background have finished before the user can
     * proceed further with the wizard.
     */
    private final CountDownLatch backgroundInitializationLatch = new CountDownLatch(BACKGROUND_INITIALIZATION_TASK_COUNT);

    /** Flag telling whether there is data mapping information or not. */
    private boolean hasCurrentUserDataMappings;

    /** Flag telling whether there is partitioning information or not. */
    public boolean hasCurrentPartitionMappings;

    /** Internal flag set while the column options form is being updated from the config. */
    private boolean isUpdatingColumnOptionsFromConfig = false;

    //-----------------------------------------------------
    // Private attributes
    //-----------------------------------------------------

    /** Column options recognizer. */
    private ColumnOptionsRecognizer columnOptionsRecognizer = null;

    /** Options. */
    private ImportWizardOptions options;

    /** Summary document. */
    private SummaryDocument summaryDocument;

    /** Data mappings for a new table. */
    public List<BaseColumnBean> dataMappingsNewTable;

    /** Data mappings for an existing table. */
    List<BaseColumnBean> dataMappingsExistingTable;

    /** Flag telling whether the complete wizard page has been entered. */
    boolean hasEnteredCompleteWizardPage = false;

    /** Flag indicating whether if we need to recompute the column options. */
    boolean needsColumnOptionsGuessing = true;

	/** Generated table name. */
	String generatedTableName = null;

    /** Result of parsing the data files. */
    private ParseResult parseResult;

	/** Core name to find an existing table equivalent. */
	String coreName;

	/** Existing tables, keyed by table name. */
	Map<String, TableObject> tablesMap;

    /** The config. Contains the different sections that make a big part of the wizard. */
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

    //-----------------------------------------------------
    // Validation after completing a page
    //-----------------------------------------------------

    /**
     * Validate the data mappings.
     * @param errorList Error list.
     * @param isPreview True if the validation is for a SQL preview.
     */
    private void validateDataMappings(java.util.List<String> errorList, boolean isPreview) {

        // The custom date format is checked only when the feature set supports custom dates, date
        // formatting is on, and the last entry of the format list is selected.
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
        // Ignored mappings count neither toward duplicates nor toward notIgnoredCount.
        for (BaseColumnBean bean : mappingList) {
            DataMapping mapping = (DataMapping) bean;
            if (mapping.isIgnored()) {
                continue;
            }
            notIgnoredCount++;
            String destination = mapping.getColumnName();
            // A name goes into duplicatedColumns on its second and later occurrences, so each
            // duplicate is reported once. For example, destinations a, b, a, a give one error, for
            // a.
            if (!destinationColumns.contains(destination)) {
                destinationColumns.add(destination);
            } else {
                duplicatedColumns.add(destination);
            }
            // Missing names and data types are tracked only for new tables, because an existing
            // table supplies both.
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
        // Raised when every mapping is ignored and also when the list is empty.
        if (notIgnoredCount==0) {
            errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.allSourceColumnsIgnoredError"));
        }
        // A SQL preview skips these checks, so it can run with incomplete mappings, locations or
        // partitioning.
        if (isNewTable && !isPreview) {
            if (hasNonSpecifiedDataTypes) {
                errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.dataTypeNotSpecifiedError"));
            }
            if (hasNonSpecifiedDestinations) {
                errorList.add(Intl.getString("dataLoaderWizard.dataMappingsPage.destinationNotSpecifiedError"));
            }
            if (isNewTable && locationsHelper.isLocationSupportEnabled()) {
            	LocationType locationType = locationsHelper.getLocationType();
            	// Only table-level locations require the location text. Other location types add
            	// no error here.
            	switch (locationType) {
            	case TABLE_LEVEL_LOCATION:
            		String locationsText = locationTextInput.getText();
            		if (CharUtil.isNullOrEmpty(locationsText)) {
            			errorList.add(Intl.getString("locations.tableLocationMustBeSpecifiedImportWizardError"));
            		}
            	}
            }
            if (isNewTable && partitioningHelper.isPartitioningSupportEnabled()) {
            	// A null specification list and an empty one are treated the same way.
            	if (partitioningHelper.partitionSpecificationListData == null || partitioningHelper.partitionSpecificationListData.getLength() == 0) {
            		errorList.add(Intl.getString("partitioning.noPartitionSpecificationsError"));
            	}
            	boolean hasPartitionColumn = false;

            	for (int i = 0; i < dataMappingsNewTable.getLength(); i++) {
            		DataMapping col = (DataMapping) dataMappingsNewTable.get(i);
            		// At least one non-ignored partition column is required. An ignored column
            		// marked as a partition column does not count.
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
        // With an empty list and no selection, both sides are -1, so this returns true.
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
        // The five pages are appended after the superclass pages in this order. The order must
        // match cases 1 to 5 in onLeavingPage and onBeforeNextPageShown.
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
        // States not listed below return null.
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
        // Removes every tab and the corner component so the tabs can be rebuilt after a new parse.
        configureColumnsPreviewTabPane.getTabs().remove(0, configureColumnsPreviewTabPane.getTabs().getLength());
        configureColumnsPreviewTabPane.setCorner(null);
    }

    //-----------------------------------------------------
    // Navigation
    //-----------------------------------------------------
    @Override
    protected void onLeavingPage(int oldIndex) {
        // The switch cases number pages as if a welcome page sat at index 0, followed by the five
        // pages added in addWizardPages. When the welcome page was not shown this run, the index
        // is shifted up by one. For example, an oldIndex of 0 becomes 1 and saves the data source
        // options.
        if (!welcomePageShownThisRun) {
            oldIndex++;
        }

        switch (oldIndex) {
        case 1:
            // Data source options.
            saveDataSourcePageOptions();
            // Only leaving the data source page marks the wizard as having unsaved changes.
            hasUnsavedChanges = true;
            break;

        case 2:
        	// Columns page options.
        	saveColumnsPageOptions();
            break;

        case 3:
            // Destination page options.
            saveDestinationPageOptions();
            break;

        case 4:
            // Data mappings page options.
            saveDataMappingsPageOptions();
            break;

        case 5:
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

        // The same shift as in onLeavingPage keeps the case numbers aligned with the page order
        // whether or not the welcome page was shown.
        if (!welcomePageShownThisRun) {
            newIndex++;
        }

        switch (newIndex) {
        case 2:
            if (needsColumnOptionsGuessing) {
                try {
                    if (columnOptionsRecognizer == null) {
                        log("Instantiating the column options recognizer.", LogLevel.DEBUG);
                        columnOptionsRecognizer = new ColumnOptionsRecognizer(
                                        options.getMaximumPotentialDelimiterSetSize(),
                                        config.dataSourceOptions.getCharacterSet());
                    }
                    log("Attempting to determine column options.");
                    // Only the first data file is sampled. An empty file list throws here, and the
                    // generic catch below swallows it, so the current column options stay
                    // unchanged.
                    ColumnOptionsRecognizer.Result result = columnOptionsRecognizer.recognize((LoadFileObject) config.dataSourceOptions.dataFiles.get(0));

                    // The config is updated now, but the form is only touched from the pending
                    // runnable, which runs once control returns to the event handler.
                    updateConfigFromRecognitionResult(result);
                    pendingUpdates.add(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is true only while updateFormFromConfig runs, marking these
                            // widget changes as coming from the config.
                            isUpdatingColumnOptionsFromConfig  = true;
                            updateFormFromConfig();
                            isUpdatingColumnOptionsFromConfig  = false;
                        }
                    });

                } catch (Exception e) {
                    // Recognition failed; keep the current column options.
                }
                // The flag is cleared even when recognition failed, so guessing runs at most once
                // while the flag stays false.
                needsColumnOptionsGuessing = false;
            }
            // Parsing runs on every entry to the columns page, whether or not guessing happened,
            // so the preview reflects the latest options.
            parseResult = DataFileParser.parse(getParseOptions());
            pendingUpdates.add(new Runnable() {
                @Override
                public void run() {
                    updateInterfaceFollowingParse();
                }
            });
            break;

        case 3:
            try {
                // Blocks until all BACKGROUND_INITIALIZATION_TASK_COUNT background tasks have
                // counted down. If interrupted, the error is logged and the page is prepared
                // anyway.
                backgroundInitializationLatch.await();
            } catch (InterruptedException e1) {
                log(e1.toString(), LogLevel.ERROR);
            }
            String tableName = newTableNameTextInput.getText();
            // A name is generated only when the field is empty, so a name typed by the user is
            // kept. The value is stored in a field because the runnable reads it later.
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
                            // The selection is replaced only while the first item is selected, so
                            // any other existing table chosen by the user is left alone.
                            if (isFirstItemSelected(existingTableNamesListButton)) {
                                existingTableNamesListButton.setSelectedItem(coreName);
                            }
            			}
            		});
            	}
            }
            break;

        case 4:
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
            // Queued on every entry to this page, because the mapping mode may have changed on the
            // destination page.
            setPreviewSqlButtonVisibility(pendingUpdates);
            // Configure the UI for the selected mapping mode.
            switch (config.destinationOptions.getMappingMode()) {
            case NEW_TABLE:
                pendingUpdates.add(new Runnable() {
                    @Override
                    public void run() {
                        // In new-table mode the borders follow helper support. In existing-table
                        // mode they are always hidden.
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

        case 5:
            if (!hasEnteredCompleteWizardPage) {
                hasEnteredCompleteWizardPage = true;
            }

            // Then set the summary as the last step.
            config.populateLoadOptions();
            // This local BoxPane shadows the summaryDocument field, and the runnable below uses
            // the local value.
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
            // The extra character is written only for OTHER, so the text input keeps its previous
            // content for the other delimiters.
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
        // The warning text depends on the header flag, and a verification sentence is appended
        // after a single space.
        String headerWarningResourceKey = header ? "dataLoaderWizard.dataSourcePage.warningHasHeader" : "dataLoaderWizard.dataSourcePage.warningDoesNotHaveHeader";
        headerWarningLabel.setText(String.format("%1$s %2$s",
                Intl.getString(headerWarningResourceKey),
                Intl.getString("dataLoaderWizard.dataSourcePage.warningHeaderVerify")));

        boolean headerContainsColumnNames = config.columnOptions.headerRowContainsColumnNames;
        headerContainsColumnNamesCheckbox.setSelected(headerContainsColumnNames);
        // The checkbox is enabled only when the config flag is true, so a false value from the
        // config cannot be ticked by the user.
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
            // The OTHER characters are copied only when the recognizer reports OTHER. Otherwise
            // the earlier values stay in the config unused.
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
        // Both header flags come from the same result, so a recognized header row is assumed to
        // carry column names.
        config.columnOptions.headerRowContainsColumnNames = result.hasHeader();
    }

}

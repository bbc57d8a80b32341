package com.mimerio.director.pivot.dialogs.dataloader;
import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.TableObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.IICharset;
import com.mimerio.util.Intl;
import java.util.HashSet;
import java.util.Map;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;

/**
 * Wizard that copies each page's controls into config and re-parses the data files. The save
 * methods read widgets directly, so they run only after the BXML fields are bound.
 */
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {

	//<editor-fold defaultstate="collapsed" desc="BXML Annotations">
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
	private Spinner terminateAfterFailedSpinner;
	@BXML
	private Checkbox terminateAfterFailedCheckbox;
	@BXML
	private ListButton effectiveUserListButton;
	@BXML
	private ListButton existingTableNamesListButton;
	@BXML
	private ListButton dataTypeRecognitionListButton;
	@BXML
	private TextInput newTableNameTextInput;
	@BXML
	private static Checkbox dateFormatCheckbox;
	@BXML
	private ListButton dateFormatListButton;
	@BXML
	private TextInput customDateFormatTextInput;
	@BXML
	private Checkbox parallelModeCheckBox;
	@BXML
	private Label selectLogFileWarningLabel;
	//</editor-fold>
	//<editor-fold defaultstate="collapsed" desc="Private Fields">
	private AdvancedOptionsDialog advancedOptionsDialog;
	private ColumnOptionsRecognizer columnOptionsRecognizer = null;
	private ImportWizardOptions options;
	private int maxTableNameLength;
	public List<BaseColumnBean> dataMappingsNewTable;
	List<BaseColumnBean> dataMappingsExistingTable;
	private static String otherSpinnerValue;
	private ParseResult parseResult;
	String coreName;
	Map<String, TableObject> tablesMap;
	private static HashSet<String> dateDestinationsHash;
	private DataLoaderWizardConfig config = new DataLoaderWizardConfig();
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Methods Dealing with Page Options">
	//<editor-fold defaultstate="collapsed" desc="Source">
	private void saveDataSourcePageOptions() {
		// The last entry is "Other" and index 0 is the default charset. Every branch clears
		// columnOptionsRecognizer, so a charset change never keeps the previous recognizer.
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

		// On Windows textMode is not written here and keeps whatever value config already holds.
		if (!config.instanceInfo.isWindows()) {
			config.dataSourceOptions.textMode = textModeCheckbox.isSelected();
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.PARALLEL_LOAD)) {
			// Parallel mode needs at least two data files. With one file the checkbox is ignored
			// and parallelMode is false.
			final boolean parallel = (config.dataSourceOptions.dataFiles.getLength() >= 2) ? parallelModeCheckBox.isSelected() : false;
			config.dataSourceOptions.parallelMode = parallel;

			// The widget changes are queued as a callback rather than made inline. The final
			// parallel flag is captured for that later run.
			ApplicationContext.queueCallback(new Runnable() {
				@Override
				public void run() {
					// Parallel mode cannot skip records, so a positive skip count is reset. The
					// listener is removed around the reset so its handler does not react to this
					// programmatic change.
					if (parallel && Integer.parseInt(skipRecordsSpinner.getSelectedItem().toString()) > 0) {
						skipRecordsSpinner.getSpinnerSelectionListeners().remove(spinnerSelectionListener);
						configureNumericSpinner(skipRecordsSpinner, otherSkipRecordsTextInput, true);
						skipRecordsSpinner.getSpinnerSelectionListeners().add(spinnerSelectionListener);
					}
					skipRecordsSpinner.setEnabled(!parallel);

					// Verbose output is unchecked and disabled while parallel mode is on.
					if (parallel && showVerboseOutputCheckbox.isSelected()) {
						showVerboseOutputCheckbox.setSelected(false);
					}
					showVerboseOutputCheckbox.setEnabled(!parallel);

					// In parallel mode failed records go to a directory, not a single file, so the
					// label, prompt and warning switch keys.
					String logFileKey = parallel
							? "dataLoaderWizard.completeWizardPage.logFailedDirectory" : "dataLoaderWizard.completeWizardPage.logFailed";
					String logFileHintKey = parallel
							? "dataLoaderWizard.completeWizardPage.logDirectoryHint" : "dataLoaderWizard.completeWizardPage.logPathHint";
					String logWarningKey = parallel
							? "dataLoaderWizard.completeWizardPage.warningSelectLogDirectory" : "dataLoaderWizard.completeWizardPage.warningSelectLogFile";

					logFailedRecordsCheckbox.setButtonData(Intl.getString(logFileKey));
					failedRecordsLogPathTextInput.setPrompt(Intl.getString(logFileHintKey));
					selectLogFileWarningLabel.setText(Intl.getString(logWarningKey));

					// The default log location is regenerated on every save of this page,
					// replacing any path typed earlier.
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
			// The custom date text is kept only when the feature set supports custom dates.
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
				// If the table info cannot be updated, an alert is shown and the method returns
				// before mappingMode and dataMappingRows are rebuilt, so both keep their previous
				// values.
				updateTableInfo(false);
			} catch (Exception ex) {
				DialogUtil.showSimpleAlert(MessageType.ERROR, ex.getMessage(), getWindow());
				return;
			}

			mappings = dataMappingsNewTable;
		} else {
			// Existing-table mode drops any new table built earlier.
			config.destinationOptions.setNewTable(null);
			mappings = dataMappingsExistingTable;
		}

		config.dataMappingOptions.mappingMode = config.destinationOptions.getMappingMode();
		// Rows are rebuilt from scratch on each save, so removed mappings do not linger.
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
			// For a new table, date columns are detected from the chosen data type. For an
			// existing table, the trimmed column name must appear in dateDestinationsHash with the
			// exact same case.
			if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
				isDate = isDate(dataType);
			} else {
				//Check to see if this destination column is in the list of date columns of the existing table
				isDate = dateDestinationsHash.contains(attributeName);
			}
			row.setDateColumn(isDate);
			// A per-column format is set only when no single date format was chosen for all
			// columns.
			if (isDate && !dateFormatCheckbox.isSelected()) {
				DateFormat df = DateFormat.fromString(mapping.dateFormat);
				switch (df) {
					case DEFAULT:
						// DEFAULT is sent as the US format.
						row.setDateFormat(DateFormat.US.toString());
						break;
					case CUSTOM:
						// A custom format is trimmed and prefixed with '+', e.g. " yyyy-mm-dd "
						// becomes "+yyyy-mm-dd".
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
			// The selected name must be a key of tablesMap, or existingTableObject becomes null.
			config.destinationOptions.existingTableObject = tablesMap.get(existingTableNamesListButton.getSelectedItem().toString());
			config.destinationOptions.newTableName = null;
			config.destinationOptions.dataTypeRecognitionStrategy = null;
			// Existing-table mode clears the new-table name and recognition strategy, so only one
			// destination is ever set.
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
			// The spinner item must be an integer string. When termination is off, failedRecords
			// is 0.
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
				// The frequency text must parse as an int, otherwise NumberFormatException
				// propagates out of the save.
				config.completeWizardOptions.frequency = Integer.parseInt(verboseFrequencyTextInput.getText());
				config.completeWizardOptions.frequencyUnit = (FrequencyUnit) verboseFrequencyUnitListButton.getSelectedItem();
			}
		}

		if (config.getFeatureSet().contains(VWLoadFeatureSet.STRICT_NULLS)) {
			// When no advanced dialog exists, escapes and strictNulls both default to false.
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
		// Only the first character of a custom delimiter is kept: "ab" gives 'a', and empty text
		// gives '\0'.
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
			// A null spinner selection is treated as skipping 0 records.
			spinnerValue = "0";
		}
		// The spinner's "other" entry is matched case-insensitively. The real count then comes
		// from the text input and must parse as an int.
		boolean hasOtherSpinnerValue = spinnerValue.equalsIgnoreCase(otherSpinnerValue);
		String skipRecordsString = hasOtherSpinnerValue ? otherSkipRecordsTextInput.getText() : spinnerValue;
		config.columnOptions.skipRecords = Integer.parseInt(skipRecordsString);
	}

	/**
	 * Returns the first character of the input, or '\0' when the text is null or empty.
	 */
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
		// The name is based on the first preview's file, so at least one preview must exist.
		String firstFileName = FileObjectManager.getBaseName(parseResult.previews.get(0).getFile().fileObject);
		log("First file name: " + firstFileName, LogLevel.DEBUG);

		int pos = firstFileName.lastIndexOf(".");
		// pos > 0 keeps names that only start with a dot intact. "sales.q1.csv" becomes
		// "sales.q1".
		if (pos > 0) {
			firstFileName = firstFileName.substring(0, pos);
		}
		log("First file name with extension removed: " + firstFileName, LogLevel.DEBUG);

		coreName = CharUtil.getValidIdentifier(firstFileName);
		// Falls back to "table" when sanitizing leaves nothing.
		if (CharUtil.isNullOrEmpty(coreName)) {
			coreName = "table";
		}
		log("Sanitized name: " + coreName, LogLevel.DEBUG);

		// Attempt 1 has no suffix, attempt 2 appends "_1", attempt 3 "_2", and so on.
		int attempt = 0;
		String temp;
		do {

			attempt++;

			// Past the attempt limit, coreName is returned as is: not truncated, not lowercased
			// and not checked for uniqueness.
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
			// Truncation keeps room for the suffix. With a max of 10, "customers_2" plus "_3" is
			// 13 long, so 3 characters are cut, giving "customer_3".
			if (length > maxTableNameLength) {
				temp = temp.substring(0, temp.length() - (length - maxTableNameLength));
			}

			temp = String.format("%1$s%2$s", temp, appendedText);

			log("Potential table name found:" + temp, LogLevel.DEBUG);
		} while (!isUniqueTableName(temp));

		log("Returning table name: " + temp);
		// Uniqueness is checked on the lowercased name, and the lowercased name is returned so the
		// two agree.
		return temp.toLowerCase();
	}

	private boolean isUniqueTableName(String name) {
		// Without database info or a table map, every name counts as unique, so the first attempt
		// wins.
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
		// Navigation and the column fields are disabled for the whole parse and re-enabled
		// afterwards, so options cannot change mid-parse.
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
				// The interface update is handed over through pendingUpdates instead of being
				// called directly inside performTask.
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
			// Header-names only makes sense when a header row exists, so it follows that checkbox.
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
		// The background is set explicitly so the disabled spinner looks greyed out.
		String spinnerColor = enabled ? "#FFFFFF" : "#DDDCD5";
		AppUtil.setStyles(skipRecordsSpinner, String.format("{backgroundColor: '%1$s'}", spinnerColor));

		otherSkipRecordsTextInput.setEnabled(enabled);
	}

	//</editor-fold>
}

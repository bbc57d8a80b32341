package com.mimerio.director.pivot.dialogs.dataloader;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.object.FileObjectManager;
import com.mimerio.util.CharUtil;
import com.mimerio.util.IICharset;
import com.mimerio.util.Intl;
import com.mimerio.util.SQLFormatter;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.validation.IntValidator;

public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {
	@BXML private Label instanceNameLabel;
	@BXML private ListButton characterSetListButton;
	@BXML private TextInput otherCharacterSetTextInput;
	@BXML private ListButton substitutionsList;
	@BXML private TextInput otherSubstitutionTextInput;
	@BXML private ListButton rowDelimiterListButton;
	@BXML private ListButton columnDelimiterListButton;
	@BXML private TextInput otherRowDelimiterTextInput;
	@BXML private TextInput otherColumnDelimiterTextInput;
	@BXML private ListButton quoteCharacterListButton;
	@BXML private ListButton nullValueListButton;
	@BXML private TextInput otherQuoteCharacterTextInput;
	@BXML private TextInput otherNullValueTextInput;
	@BXML private Spinner skipRecordsSpinner;
	@BXML private TextInput otherSkipRecordsTextInput; // Used for other
	@BXML private RadioButton newTableRadioButton;
	@BXML private ListButton escapeCharacterListButton;
	@BXML private TextInput otherEscapeCharacterTextInput;
	@BXML private Checkbox verboseFrequencyCheckbox;
	@BXML private TextInput verboseFrequencyTextInput;
	@BXML private Checkbox logFailedRecordsCheckbox;
	@BXML private TextInput failedRecordsLogPathTextInput;
	@BXML private Label instanceNameLabel2;
	@BXML private ListButton databaseNameListButton;
	@BXML private ListButton existingTableNamesListButton;
	@BXML private TextInput newTableNameTextInput;

	private boolean requiresManualParse = false;
	private ImportWizardOptions options;
	private SQLFormatter sqlFormatter = new SQLFormatter();
	public List<BaseColumnBean> dataMappingsNewTable;
	List<BaseColumnBean> dataMappingsExistingTable;
	private static String otherSpinnerValue;
	private ParseResult parseResult;

	PreviewDataDialog previewDataDialog = new PreviewDataDialog();
	PreviewSQLDialog previewSQLDialog = new PreviewSQLDialog();

	IntValidator intValidator = new IntValidator();

	private DataLoaderWizardConfig config = new DataLoaderWizardConfig();

	final DialogCloseListener previewSQLDialogCloseListener = new DialogCloseListener() {
		public void dialogClosed(Dialog dialog, boolean modal) {
			// Closes the dialog template before controls are re-enabled.
			previewSQLDialog.dialogTemplate.close();
			ensureEnabled();
		}
	};

	final DialogCloseListener previewDataDialogCloseListener = new DialogCloseListener() {
		public void dialogClosed(Dialog dialog, boolean modal) {
			ensureEnabled();
		}
	};

	/**
	 * Stops early with a warning if every column is ignored. An error from updateTableInfo is
	 * shown as an alert, and no dialog opens.
	 */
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
		// The dialog receives both the raw SQL and the formatted SQL.
		previewSQLDialog.setSQL(sql, prettyPrintedSQL);
		DialogUtil.openChildDialog(previewSQLDialog.dialogTemplate, dialogTemplate, previewSQLDialogCloseListener, true);
		previewSQLDialog.dialogTemplate.requestFocus();
	}

	/**
	 * Checks the mapping list for the current mode. Every entry is cast to DataMapping. An empty
	 * list counts as no column and shows the warning.
	 */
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

	/**
	 * The preview opens only if the data mappings validate without errors. The data is parsed
	 * before the dialog opens.
	 */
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

	/**
	 * Index 0 is the initial choice. The other-option listener is added afterwards, so the initial
	 * selection leaves the text input's visibility unchanged.
	 */
	private void initializeSubstitutions() {
		substitutionsList.setListData(new ListAdapter<>(Substitution.values()));
		substitutionsList.setSelectedIndex(0);
		configureOtherOptionFunctionality(substitutionsList, otherSubstitutionTextInput);
	}

	private void initializeEscapeCharacter() {
		escapeCharacterListButton.setListData(new ListAdapter<>(EscapeCharacter.values()));
		escapeCharacterListButton.setSelectedIndex(0);
		configureOtherOptionFunctionality(escapeCharacterListButton, otherEscapeCharacterTextInput);
	}

	private void initializeNullCharacter() {
		nullValueListButton.setListData(new ListAdapter<>(NullValue.values()));
		nullValueListButton.setSelectedIndex(0);
		configureOtherOptionFunctionality(nullValueListButton, otherNullValueTextInput);
	}

	private void initializeQuoteCharacters() {
		quoteCharacterListButton.setListData(new ListAdapter<>(QuoteCharacter.values()));
		quoteCharacterListButton.setSelectedIndex(0);
		// This wizard's own selection listener is registered before the other-option listener.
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

	/**
	 * The names are sorted before "default" is inserted so that it stays at index 0 and "other"
	 * stays last, which the other-option listener depends on.
	 */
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
			// If the instance charset cannot be read, the default entry is selected instead.
			String charset = config.instObj.getInst().CMgetStdCharsetName();
			characterSetListButton.setSelectedItem(charset);
		} catch(Exception ex) {
			characterSetListButton.setSelectedIndex(0);
		}
		// Listeners are added after the initial selection is made, so that selection fires none of
		// them.
		characterSetListButton.getListButtonSelectionListeners().add(this);
		configureOtherOptionFunctionality(characterSetListButton, otherCharacterSetTextInput);
		characterSetListButton.getListButtonSelectionListeners().add(new ListButtonSelectionListener.Adapter() {
			@Override
			public void selectedIndexChanged(ListButton listButton, int previousSelectedIndex) {
				// Any charset change marks the wizard as unsaved and drops the current data
				// mappings, because they were built from the old charset.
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

	/**
	 * Relies on the "other" entry being the last item in the list. The text input is shown only
	 * while that item is selected, and the row heights are recalculated because its visibility
	 * changed.
	 */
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

	/**
	 * Rebuilds the spinner as a small window around the chosen value, because the spinner holds
	 * only the values listed here. With reset, the window is built around 0. If the selection
	 * equals otherSpinnerValue, value stays -1, meaning "other". Examples: 5 gives ["4","5","6"]
	 * with "5" selected. 0 with an other input gives [other,"0","1"] with "0" selected. 0 without
	 * one gives ["0","1"] with "0" selected. Other gives [other,"0"] with other selected.
	 */
	private void configureNumericSpinner(Spinner spinner, TextInput otherTextInput, boolean reset) {
		String selectedItem;
		if(reset) {
			selectedItem = "0";
		} else {
			selectedItem = spinner.getSelectedItem().toString();
		}
		int value = -1;
		// Without an other input the sentinel is never checked, so the selected item must parse as
		// an int or parseInt throws NumberFormatException.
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
		// Index 1 is the current value in the three-entry window, and "0" in the [other,"0","1"]
		// list.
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
		// Page indices below assume a welcome page at 0. Without it, the first visible page is
		// validated as page 1.
		if(!welcomePageShownThisRun) {
			// Without the welcome page the indices are shifted by one, so skip the first page to keep the page
			// numbering below.
			log("Incrementing index since we do not have a welcome page.", LogLevel.DEBUG);
			index++;
			log(String.format("New Index=%1$s", index), LogLevel.DEBUG);
		}
		switch(index) {
			case 0:
				log("No validation required.");
				break;
			case 1:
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
					// Leaving the case here or falling through to the break gives the same result,
					// since this is the page's last check.
					break;
				}
				log("...OK");

				break;
			case 2:
				if(requiresManualParse) {
					// The reparse is queued to run after this validation returns rather than
					// inline.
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
				// Compared ignoring case because the selected spinner item is the sentinel string
				// itself when "other" is chosen.
				if(skipRecordsSpinner.getSelectedItem().toString().equalsIgnoreCase(otherSpinnerValue)
						&& !intValidator.isValid(otherSkipRecordsTextInput.getText())) {
					errorList.add(Intl.getString("dataLoaderWizard.columnsPage.errorRecordsToSkip"));
					log("Invalid skipped records.", LogLevel.ERROR);
				} else {
					log("...OK");
				}

				int columnCount = -1;
				log("Making sure there are no parse errors or mismatched column counts...");
				// The first preview sets the expected column count. A preview with null columns
				// counts as 0, so it can cause a mismatch.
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

					// Mismatch and no-column errors are reported only when every preview parsed. A
					// parse error makes both of them redundant.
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
				// Column specifications are added only when the page produced no errors, one call
				// per previewed file.
				if(errorList.size() == 0) {
					// If there are no errors, create the data objects.
					for(DataFilePreview preview : parseResult.previews) {
						config.addColumnSpecification(preview.getColumns());
					}
				}
				break;
			case 3:
				// The first entry acts as the "nothing chosen" item, so having it selected counts
				// as no selection.
				if(isFirstItemSelected(databaseNameListButton)) {
					errorList.add(Intl.getString("dataLoaderWizard.destinationPage.errorSelectDatabase"));
				}

				if(newTableRadioButton.isSelected()) {
					String tableName = newTableNameTextInput.getText();
					if(CharUtil.isNullOrEmpty(tableName)) {
						errorList.add(Intl.getString("dataLoaderWizard.destinationPage.errorInvalidNewTableName"));
					}
					// Runs even for an empty name, so an empty name can add two errors.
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
			case 4:
				validateDataMappings(errorList, false);
				break;
			case 5:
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
							// Parallel mode needs an existing directory. Otherwise the path must
							// be a file whose parent directory exists. Any file system error
							// becomes one generic error.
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

}

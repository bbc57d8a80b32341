package com.mimerio.director.pivot.dialogs.dataloader;
import java.util.Arrays;

import com.mimerio.director.pivot.AppUtil;
import com.mimerio.director.pivot.controls.LocalOrRemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.object.FileObjectManager;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.collections.adapter.ListAdapter;
import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentTooltipListener;
import org.apache.pivot.wtk.Cursor;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.MenuHandler;
import org.apache.pivot.wtk.Point;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.SpinnerSelectionListener;
import org.apache.pivot.wtk.TablePane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.Tooltip;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.validation.IntValidator;
import org.apache.pivot.wtk.validation.Validator;

/**
 * Multi-step wizard that collects data source files, parse options and load options, keeping them
 * in a DataLoaderWizardConfig.
 */
public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener
{
	@BXML private PushButton addLocalFilesButton;
	@BXML private PushButton addRemoteFilesButton;
	@BXML private PushButton addHDFSFilesButton;
	@BXML private PushButton removeFilesButton;
	@BXML private ListButton rowDelimiterListButton;
	@BXML private ListButton columnDelimiterListButton;
	@BXML private TextInput otherRowDelimiterTextInput;
	@BXML private TextInput otherColumnDelimiterTextInput;
	@BXML private ListButton quoteCharacterListButton;
	@BXML private ListButton nullValueListButton;
	@BXML private TextInput otherQuoteCharacterTextInput;
	@BXML private TextInput otherNullValueTextInput;
	@BXML private Spinner skipRecordsSpinner;
	@BXML private TextInput otherSkipRecordsTextInput;
	@BXML private ListButton escapeCharacterListButton;
	@BXML private TextInput otherEscapeCharacterTextInput;
	@BXML private Checkbox showVerboseOutputCheckbox;
	@BXML private Checkbox verboseFrequencyCheckbox;
	@BXML private TextInput verboseFrequencyTextInput;
	@BXML private ListButton verboseFrequencyUnitListButton;
	@BXML private Checkbox logFailedRecordsCheckbox;
	@BXML private TextInput failedRecordsLogPathTextInput;
	@BXML private Spinner terminateAfterFailedSpinner;
	@BXML private TablePane configureColumnsOptionsTablePane;
	@BXML private TablePane configureColumnsDelimitersTablePane;
	@BXML public TableView dataMappingsTableView;
	@BXML private BoxPane selectLogFileWarningBoxPane;
	@BXML private static Checkbox dateFormatCheckbox;
	@BXML private ListButton dateFormatListButton;
	@BXML private TextInput customDateFormatTextInput;
	
	@BXML private CardPane configureColumnsPreviewCardPane;
	@BXML private MenuButton customDateFormatMenuButton;
	@BXML private TableView dataMappingsTableViewExistingTable;
	
	 @BXML private Checkbox parallelModeCheckBox;
	 @BXML private BoxPane parallelModeBoxPane;
	
	private AdvancedOptionsDialog advancedOptionsDialog;
	private boolean requiresManualParse = false;
    private boolean isInitializing;
    private boolean isUpdatingColumnOptionsFromConfig = false;
    private ImportWizardOptions options;
    private static String otherSpinnerValue;
    IntValidator intValidator = new IntValidator();
    private DataLoaderWizardConfig config = new DataLoaderWizardConfig();
    
    /**
     * Shows a DataMapping's tooltip text when the pointer is over the first column of the given
     * table.
     */
    private class DataMappingComponentTooltipListener implements ComponentTooltipListener{
    	private TableView tableView;
    	public DataMappingComponentTooltipListener(TableView tableView) {
    		this.tableView = tableView;
    	}
		@Override
		public void tooltipTriggered(Component target, int x, int y) {
			// Only column 0 gets a tooltip. Other columns fall through to the default behaviour.
			if (tableView.getColumnAt(x) != 0) {
				return;
			}
			
			int row = tableView.getRowAt(y);
			// A negative row means the pointer is below the last row.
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
			// The passed coordinates are replaced with the display's mouse location, so the
			// tooltip is placed relative to the display rather than the table.
			Point location = target.getDisplay().getMouseLocation();
			x = location.x; y = location.y;
	        Display display = target.getDisplay();
	        
	        // Move tooltip up if it would otherwise be rendered off screen
	        int tooltipHeight = tooltip.getPreferredHeight();
	        if (y + tooltipHeight > display.getHeight()) {
	            y -= tooltipHeight;
	        }

			// The 16 pixel offset keeps the tooltip from opening under the pointer.
			tooltip.setLocation(x+16, y);
			tooltip.open(target.getWindow());
		}
    }

	/**
	 * Without the PARALLEL_LOAD feature the whole box is hidden. Otherwise the checkbox starts
	 * cleared and hidden, and pressing it refreshes the data source page message.
	 */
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
	
	/**
	 * Copies both advanced checkboxes into the config on every close, including a cancel, then
	 * refreshes the summary.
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
	 * CUSTOM is left out of the list when CUSTOM_DATES is unsupported. The custom-format controls
	 * are then never wired up.
	 */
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
					// Treats the last list item as the custom entry, so the list order must keep
					// it last.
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
		// The press fires every listener registered above, which syncs the controls with the
		// checkbox. It also toggles the checkbox, so it must stay after all the listener
		// registrations.
		dateFormatCheckbox.press();
	}

	private boolean isValidCustomDateFormat(String string) {
		return !CharUtil.isNullOrEmpty(string);
	}
	
	/**
	 * Defaults go to both the inputs and the config, so the config is correct even if the user
	 * never touches these fields.
	 */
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

	/**
	 * Accepts only positive ints. For example "0", "-5", "abc" and "3000000000" (too big for int)
	 * all fail.
	 */
	private boolean isValidFrequencyValue(String text) {
		try {
			int value = Integer.parseInt(text);
			return value > 0;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	/**
	 * The warning shows only when failed-record logging is on and no path is entered.
	 */
	private void handleLogfilePathWarning() {
		if (!logFailedRecordsCheckbox.isSelected()) {
			selectLogFileWarningBoxPane.setVisible(false);
		} else {
			String logFilePath = failedRecordsLogPathTextInput.getText();
			boolean hasLogPath = !CharUtil.isNullOrEmpty(logFilePath);
			selectLogFileWarningBoxPane.setVisible(!hasLogPath);
		}
	}
	
	/**
	 * The mappings are invalidated even during initialisation or a config update. Only saving and
	 * reparsing are skipped then.
	 */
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
		// A custom "other" value is checked only when its list's last item is selected.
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
		// The comparison ignores case. A null selection skips the check.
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
			// An empty path gives a null file, so the browser opens with nothing preselected.
			FileObject file = CharUtil.isNullOrEmpty(path) ? null : FileObjectManager.getFileObject(instObj, path);
			LocalOrRemoteFileBrowser.Mode mode = LocalOrRemoteFileBrowser.Mode.SAVE_AS;
			// Parallel mode only applies when the feature is supported. In that case the browser
			// asks for a target to save to rather than a single file to save as.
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
						// Zero or several selections are ignored, and the text field is left
						// unchanged.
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
				// Restored in finally so the wait cursor does not stay on if the browser throws.
				AppUtil.restoreCursor(cursor);
			}
		} catch (FileSystemException fse) {
			// Covers failures from resolving the typed path as well as from opening the browser.
			MessageDialog.showException(dialogTemplate.getWindow(), fse);
		
		}
	}

	/**
	 * The listener removes itself while the spinner is reconfigured, so changes made by
	 * configureNumericSpinner do not fire it again. If it is called with a null spinner, nothing
	 * is removed and it is only added.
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
			// The selected item must be integer text, or parseInt throws NumberFormatException.
			config.completeWizardOptions.failedRecords = Integer.parseInt(terminateAfterFailedSpinner.getSelectedItem().toString());
			updateSummary();
			// The config and summary are updated before reconfiguring, so they reflect the value
			// the user picked.
			configureNumericSpinner(DataLoaderWizard.this.terminateAfterFailedSpinner, null, false);
			terminateAfterFailedSpinner.getSpinnerSelectionListeners().add(this);
		}
	};
	
	/**
	 * The menu actions press the matching buttons, so menu and button share one handler.
	 */
	Action removeFilesAction = new Action() {
		@Override
		public void perform(Component source) {
			removeFilesButton.press();
		}
	};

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

	private void addMenuItem(Menu.Section menuSection, String imageName, String textKey, Action action) {
		Menu.Item menuItem = new Menu.Item();
		menuItem.setButtonData(new ButtonData(AppUtil.loadImage(imageName), Intl.getString(textKey)));
		menuItem.setAction(action);
		menuSection.add(menuItem);
	}

	private MenuHandler filesListMenuHandler = new MenuHandler.Adapter() {
		@Override
		public boolean configureContextMenu(Component component, Menu menu, int x, int y) {
			Menu.Section menuSection = new Menu.Section();
			menu.getSections().add(menuSection);
			
			// Local files can be added on a local instance, or on a remote one that supports
			// uploads.
			if (config.isLocalInstance || config.isRemoteUploadSupported) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addLocal", addLocalAction);
			}
			if (!config.isLocalInstance) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addRemote", addRemoteAction);
			}
			if (config.instObj.isOnHadoop()) {
				addMenuItem(menuSection, "AddFiles.png", "dataLoaderWizard.dataSourcePage.addHDFS", addHDFSAction);
			}
			// Remove is always offered. Returning true shows the menu.
			addMenuItem(menuSection, "RemoveFiles.png", "dataLoaderWizard.dataSourcePage.remove", removeFilesAction);
			return true;
		}
	};
	
	private void handleTablePaneRowHeights()
	{
		// Rows 1 and 3 hold the "other" inputs. A row is 30 pixels high while either of its inputs
		// is visible, and 0 to collapse it otherwise.
		configureColumnsOptionsTablePane.getRows().get(1).setHeight((otherQuoteCharacterTextInput.isVisible() || otherNullValueTextInput.isVisible()) ? 30 : 0);
		configureColumnsOptionsTablePane.getRows().get(3).setHeight((otherEscapeCharacterTextInput.isVisible() || otherSkipRecordsTextInput.isVisible()) ? 30 : 0);
		configureColumnsDelimitersTablePane.getRows().get(1).setHeight((otherRowDelimiterTextInput.isVisible() || otherColumnDelimiterTextInput.isVisible()) ? 30 : 0);
	}
}

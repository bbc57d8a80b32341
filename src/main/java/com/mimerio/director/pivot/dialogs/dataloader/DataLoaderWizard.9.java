package com.mimerio.director.pivot.dialogs.dataloader;

import com.mimerio.IIapi;
import com.mimerio.director.pivot.ContextMenuType;
import com.mimerio.director.pivot.dialogs.BaseColumnBean;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.LogLevel;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.object.RemoteFileUploader;
import com.mimerio.object.VWLoadFeatureSet;
import com.mimerio.util.CharUtil;
import com.mimerio.util.Intl;
import java.util.Collections;
import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.ButtonPressListener;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.ListButtonSelectionListener;
import org.apache.pivot.wtk.ScrollPane;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.content.TableViewCellRenderer;

public class DataLoaderWizard extends GenericWizard implements ButtonPressListener, ListButtonSelectionListener {
	
	/*-------------------------------------------------------------------------
	 * BXML Declarations
	 * --------------------------------------------------------------------- */
	
	@BXML private TabPane configureColumnsPreviewTabPane;
	@BXML private ScrollPane summaryScrollPane;
	@BXML private CardPane configureColumnsPreviewCardPane;
	@BXML private CardPane summaryDocumentCardPane;
	
	@BXML public BoxPane trailingDataWarningBoxPane;
	
	/*-------------------------------------------------------------------------
	 * Custom Implementations
	 * --------------------------------------------------------------------- */

	VWLoadParseResult vwloadParseResult;
	
	// Set to false for releases - when true any attempt to load will mock an exception after a new table has been successfully created
	private boolean MOCK_EXECUTION_EXCEPTION_AFTER_TABLE_CREATION = false;
	
	public boolean tableExistsAfterFailedExecution = false;
	
	// Amount of width to be added to the calculated column width
	public static int ADDITIONAL_COLUMN_WIDTH_PADDING = 15;
	
	/*-------------------------------------------------------------------------
	 * Members
	 * --------------------------------------------------------------------- */
	
	private SummaryDocument summaryDocument;
	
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
			// A null value is shown as the literal "[null]" rather than as an empty cell.
			if (value == null) {
				return "[null]";
			} else {
				return value;
			}
		}
	}
	
	public List<BaseColumnBean> dataMappingsNewTable;
	List<BaseColumnBean> dataMappingsExistingTable;
	
	boolean hasEnteredCompleteWizardPage = false;
	
	private ParseResult parseResult;
	
	PreviewDataDialog previewDataDialog = new PreviewDataDialog();	
	
	private DataLoaderWizardConfig config = new DataLoaderWizardConfig();
	
	private void setConfigureColumnsPreviewActivityIndicatorVisible(boolean visible) {
		log(String.format("Setting columns preview activity indicator visible='%1$s'", visible), LogLevel.TRACE);
		// Card 1 holds the activity indicator and card 0 holds the preview content.
		configureColumnsPreviewCardPane.setSelectedIndex(visible ? 1 : 0);
	}
	
	private void setSummaryDocumentActivityIndicatorVisible(boolean visible) {
		log(String.format("Setting summary document activity indicator visible='%1$s'", visible), LogLevel.TRACE);
		summaryDocumentCardPane.setSelectedIndex(visible ? 1 : 0);
	}
	
	private void updateInterfaceFollowingParse() {
		TabPane targetTabPane = configureColumnsPreviewTabPane;

		// Columns and tabs are cleared first so that parsing again does not pile up duplicate
		// tabs.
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
		
		// The dialog takes over the previews of this parse
		previewDataDialog.dataFilePreviews = result.previews;
		
		// Set the column headers to the names in the destination options
		if (config.destinationOptions.getMappingMode() == MappingMode.EXISTING_TABLE) {
			// In this mode, preview column i is taken to be mapping i, and addedIndices stays
			// empty, so no columns are inserted below.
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
				// A default type that matches no case keeps the empty string. NOT_DEFAULT passes
				// null, which the renderer shows as "[null]".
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
				// Padding goes on top of the measured header width; a header measuring 60 gets a
				// width of 75.
				column.setWidth(getRequiredColumnWidthForText(header) + ADDITIONAL_COLUMN_WIDTH_PADDING);

				// Inserts run in ascending mapping order, so each column lands at its final
				// position. With preview columns a,b and mappings x,a,y,b (x and y deletable),
				// inserting at 0 gives x,a,b and then inserting at 2 gives x,a,y,b.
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
	
	/**
	 * Columns are only ever widened to fit the header, never narrowed.
	 */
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
				// Navigation stays disabled until the summary task finishes.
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
				// The new view is handed over through pendingUpdates instead of being set inside
				// performTask.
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
		// Built once on first use and reused on every later summary update.
		if (summaryDocument == null) {
			summaryDocument = new SummaryDocument(config, dialogTemplate);
		}
		return summaryDocument.getBoxPane();
	}
	
	@Override
	protected ExecutionState performAction() {
		log("Performing action.");
		showErrorLinkButton(null);
		// Reset on each run so a table from an earlier failed run does not trigger the delete
		// question again.
		tableExistsAfterFailedExecution = false;
		boolean didCreateTable = false;
		
		// if new table has been specified, attempt to create it
		if (config.destinationOptions.getMappingMode() == MappingMode.NEW_TABLE) {
			log("New Table Mode so attempting to create table.");
			try {
				message(Intl.getString("dataLoaderWizard.executionPage.attemptTableCreation"), MessageLevel.NORMAL);
				createNewTable();
				// The flag is set right after creation, so a failure during the refresh or the
				// mock exception still leads to the question about deleting the table.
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
		
		// Stays -1, and so ends as FAIL, when the upload did not fully start, vwload threw, or the
		// function version is not 1 to 3.
		int result = -1;
		
		// Parallel mode needs both server support and the user's option.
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
					// vwloadParseResult is only reassigned when there is output.
					if (!CharUtil.isNullOrEmpty(output)) {
						parser = new VWLoadOutputParser(config.dataSourceOptions.dataFiles);
						vwloadParseResult = parser.parseOutput(output, parallel);
					}					
				}
			} catch (Exception ex) {
				message(getExceptionLogMessage(ex, false), MessageLevel.ERROR);
				showErrorLinkButton(ex);
			} finally {
				// Temporary upload state is cleaned up whether vwload returns or throws.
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
		
		// Here result is the inherited execution state, not the local exit code in performAction,
		// and it picks the fail or warning wording.
		String messageTextResourceKey = (result == ExecutionState.FAIL) ? "dataLoaderWizard.executionPage.deleteTableQuestionTextFail" : "dataLoaderWizard.executionPage.deleteTableQuestionTextWarning";
		
		log("Asking the user what they would like to do with the newly created table.");
		MessageDialog.showYesNoConfirmation(getWindow(), Intl.getString("dataLoaderWizard.executionPage.deleteTableQuestionTitle"), Intl.getString(messageTextResourceKey), new DialogCloseListener() {

			@Override
			public void dialogClosed(Dialog dialog, boolean modal) {
				// Yes deletes the new table and clears the flag; No keeps the table and the flag.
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
		// Failures while reloading tables are ignored so that completing the action never throws.
		try {
			log("Action completed - loading tables.");
			config.databaseInfo.loadTables(ContextMenuType.TABLE, true);
		} catch (Exception ex) {
			// nothing
		}
	}
}

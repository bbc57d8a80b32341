/*
 * Maps each user command to its behaviour. Every enum constant overrides perform(ActionInfo) and
 * uses the selection and application object that ActionInfo carries to open a dialog, sheet or
 * document, or to call into the application object. Private checkUserData overloads and
 * getTableInfo validate the selected object, so a missing or wrong selection becomes an exception.
 * Some commands run in two steps, openFile then openFile2 and saveFileAs then saveFileAs2, handing
 * the chosen file and charset through a separate ActionInfo to DirectorAction. File commands
 * cooperate through the application's action queue, advancing it with performNextQueuedAction or
 * dropping it with clearQueuedActions, and a static map keeps one properties dialog per Info.
 */
package com.mimerio.director.pivot;

import com.mimerio.ConnectionInfo;
import com.mimerio.IIapi;
import com.mimerio.IngresServer;
import com.mimerio.MissingAuthenticationType;
import com.mimerio.SessionAuth;
import com.mimerio.StartOptions;
import com.mimerio.StopOptions;
import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.controls.FileBrowserWithCharset;
import com.mimerio.director.pivot.dialogs.AlterDatabaseDialog;
import com.mimerio.director.pivot.dialogs.BackupDatabaseDialog;
import com.mimerio.director.pivot.dialogs.ConfigPropertiesDialog;
import com.mimerio.director.pivot.dialogs.ConnectDialog;
import com.mimerio.director.pivot.dialogs.ConstraintRelationsDialog;
import com.mimerio.director.pivot.dialogs.CopyDatabaseDialog;
import com.mimerio.director.pivot.dialogs.CreateDatabaseSheet;
import com.mimerio.director.pivot.dialogs.DatabaseProceduresDialog;
import com.mimerio.director.pivot.dialogs.DeleteConstraintDialog;
import com.mimerio.director.pivot.dialogs.DeleteDatabaseDialog;
import com.mimerio.director.pivot.dialogs.DeleteForeignKeyDialog;
import com.mimerio.director.pivot.dialogs.DeleteInstallationPasswordDialog;
import com.mimerio.director.pivot.dialogs.DeleteObjectDialog;
import com.mimerio.director.pivot.dialogs.DeleteVnodeAttributeDialog;
import com.mimerio.director.pivot.dialogs.DeleteVnodeConnectionDialog;
import com.mimerio.director.pivot.dialogs.DeleteVnodeDialog;
import com.mimerio.director.pivot.dialogs.DeleteVnodeLoginDialog;
import com.mimerio.director.pivot.dialogs.DialogUtil;
import com.mimerio.director.pivot.dialogs.DuplicateDatabaseDialog;
import com.mimerio.director.pivot.dialogs.ExtendDatabaseDialog;
import com.mimerio.director.pivot.dialogs.ForeignKeyRelationsDialog;
import com.mimerio.director.pivot.dialogs.GenerateStatisticsDialog;
import com.mimerio.director.pivot.dialogs.GenericDialogBase;
import com.mimerio.director.pivot.dialogs.GenericDialogCloseListener;
import com.mimerio.director.pivot.dialogs.GenericPropertiesDialog;
import com.mimerio.director.pivot.dialogs.GroupManagementDialog;
import com.mimerio.director.pivot.dialogs.IndexRelationsDialog;
import com.mimerio.director.pivot.dialogs.InformationDatabaseDialog;
import com.mimerio.director.pivot.dialogs.LocationManagementDialog;
import com.mimerio.director.pivot.dialogs.MessageDialog;
import com.mimerio.director.pivot.dialogs.ModifyInstallationPasswordDialog;
import com.mimerio.director.pivot.dialogs.ModifySystemTablesDialog;
import com.mimerio.director.pivot.dialogs.ModifyUserTablesDialog;
import com.mimerio.director.pivot.dialogs.ModifyVnodeAttributeDialog;
import com.mimerio.director.pivot.dialogs.ModifyVnodeConnectionDialog;
import com.mimerio.director.pivot.dialogs.ModifyVnodeDialog;
import com.mimerio.director.pivot.dialogs.ModifyVnodeLoginDialog;
import com.mimerio.director.pivot.dialogs.NameServerScriptDialog;
import com.mimerio.director.pivot.dialogs.NewDbeventDialog;
import com.mimerio.director.pivot.dialogs.NewInstallationPasswordDialog;
import com.mimerio.director.pivot.dialogs.NewRuleDialog;
import com.mimerio.director.pivot.dialogs.NewSynonymDialog;
import com.mimerio.director.pivot.dialogs.NewTableFromSelectDialog;
import com.mimerio.director.pivot.dialogs.NewViewDialog;
import com.mimerio.director.pivot.dialogs.NewVnodeAttributeDialog;
import com.mimerio.director.pivot.dialogs.NewVnodeConnectionDialog;
import com.mimerio.director.pivot.dialogs.NewVnodeDialog;
import com.mimerio.director.pivot.dialogs.NewVnodeLoginDialog;
import com.mimerio.director.pivot.dialogs.PermissionsDialog;
import com.mimerio.director.pivot.dialogs.PrintStatisticsDialog;
import com.mimerio.director.pivot.dialogs.ProfileManagementDialog;
import com.mimerio.director.pivot.dialogs.QueryOptionsDialog;
import com.mimerio.director.pivot.dialogs.ReloadDatabaseDialog;
import com.mimerio.director.pivot.dialogs.RequestUserNamePasswordDialog;
import com.mimerio.director.pivot.dialogs.RestoreDatabaseDialog;
import com.mimerio.director.pivot.dialogs.RoleGrantRevokeDialog;
import com.mimerio.director.pivot.dialogs.RoleManagementDialog;
import com.mimerio.director.pivot.dialogs.SequenceManagementDialog;
import com.mimerio.director.pivot.dialogs.SetPrimaryKeyDialog;
import com.mimerio.director.pivot.dialogs.SetStartupCountDialog;
import com.mimerio.director.pivot.dialogs.SetTracePointDialog;
import com.mimerio.director.pivot.dialogs.TestVnodeDialog;
import com.mimerio.director.pivot.dialogs.ToolsOptionsDialog;
import com.mimerio.director.pivot.dialogs.UnloadDatabaseDialog;
import com.mimerio.director.pivot.dialogs.UserManagementDialog;
import com.mimerio.director.pivot.dialogs.VWLoadDialog;
import com.mimerio.director.pivot.dialogs.VectorwisePropertiesDialog;
import com.mimerio.director.pivot.dialogs.VerifyDatabaseDialog;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizard;
import com.mimerio.director.pivot.dialogs.monitoring.MonitoringDialog;
import com.mimerio.director.pivot.documents.LogDocument;
import com.mimerio.director.pivot.documents.MDIDocument;
import com.mimerio.director.pivot.documents.NewTableDocument;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.documents.ScriptAsDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.ConstraintInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.DbEventInfo;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.IndexInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstallationInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.KeyInfo;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.director.pivot.info.OwnerInfo;
import com.mimerio.director.pivot.info.ProcedureInfo;
import com.mimerio.director.pivot.info.ProfileInfo;
import com.mimerio.director.pivot.info.RoleInfo;
import com.mimerio.director.pivot.info.RuleInfo;
import com.mimerio.director.pivot.info.SequenceInfo;
import com.mimerio.director.pivot.info.SynonymInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.UserInfo;
import com.mimerio.director.pivot.info.ViewInfo;
import com.mimerio.director.pivot.info.VnodeAttributeInfo;
import com.mimerio.director.pivot.info.VnodeConnectionInfo;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.director.pivot.info.VnodeLoginInfo;
import com.mimerio.exception.NeedAuthenticationException;
import com.mimerio.monitoring.MonitoringTest;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.UserObject;
import com.mimerio.server.APIFunction;
import com.mimerio.util.BidiMap;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import java.nio.charset.CharacterCodingException;
import java.util.EnumSet;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogCloseListener;
import org.apache.pivot.wtk.MessageType;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.SheetCloseListener;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.content.TreeBranch;

/**
 * Each constant is one command the UI can trigger. perform receives an ActionInfo whose fields
 * (appObj, userData, parentUserData, contextMenuType, comp, currentNode, file, otherData) carry
 * the application and the current selection. Most constants validate that selection with a
 * checkUserData overload and then open a dialog, sheet or document. A wrong or absent selection
 * therefore surfaces as an exception instead of reaching a dialog.
 */
public enum Actions {
	newDatabaseEngineQuery { 		//action.newDatabaseEngineQuery.triggerText=Database Engine Query
		@Override
		public void perform(ActionInfo actionInfo) {
			// The QUERY tab is selected before the document is created, so the new QueryDocument
			// opens with the query ribbon showing. The instance and database are passed on as
			// returned, without any check.
			actionInfo.appObj.setRibbonBarTab(DirectorMain.RibbonBarTab.QUERY);
			new QueryDocument(actionInfo.appObj, actionInfo.getInstance(), actionInfo.getDatabase());
		}
	},
	disconnectAllInstances {	//action.disconnectAllInstances.triggerText=Disconnect All
		@Override
		public void perform(ActionInfo actionInfo) {
			// With the prompt preference off, control goes straight to the else branch and every
			// instance is disconnected without asking.
			if (actionInfo.appObj.preferences.getPromptBeforeDisconnecting()) {
				// The close listener runs after perform has returned, so it works through this
				// separate ActionInfo built from the incoming one rather than through the
				// parameter.
				final ActionInfo newInfo = new ActionInfo(actionInfo);
				Alert alert = new Alert(MessageType.QUESTION, Intl.getString("disconnectPrompt.forAll"), null);
				Alert.OptionSequence options = alert.getOptions();
				// Removes the option at index 0 before Yes and No are appended. When the Alert
				// starts with a single option, Yes ends up at index 0 and No at index 1, the
				// indexes the close handler switches on.
				options.remove(0, 1);
				options.add(Intl.getString("saveFilePrompt.yes"));
				options.add(Intl.getString("saveFilePrompt.no"));
				alert.setSelectedOptionIndex(0);	//Default to Yes
				alert.setPreferredWidth(400);
				DialogUtil.openChildDialog(alert, actionInfo.appObj.mainWindow, new DialogCloseListener() {

					@Override
					public void dialogClosed(Dialog dialog, boolean modal) {
						// A false result means the alert was dismissed without a choice, so
						// nothing is disconnected.
						if (dialog.getResult() == false) {
							return;
						}
						Alert alert = (Alert)dialog;
						int index = alert.getSelectedOptionIndex();
						// Only index 0 (Yes) acts. Index 1 (No) falls out of the switch and leaves
						// every connection open.
						switch (index) {
							case 0:
								newInfo.appObj.instanceExplorer.disconnectAll();
								break;
						}
					}
				});
			} else {
				actionInfo.appObj.instanceExplorer.disconnectAll();
			}
		}
	},
	openFile { 						//action.openFile.triggerText=Open
		@Override
		public void perform(ActionInfo actionInfo) {
			final ActionInfo newInfo = new ActionInfo(actionInfo);
			final InstanceInfo ii = actionInfo.getInstance();
			// The browser is preset with the selected instance's Java charset name, or with null
			// when no instance is selected.
			final String charsetName = ii == null ? null : ii.getInstanceObject().getJavaCharsetName();
			FileBrowserWithCharset fb = new FileBrowserWithCharset(charsetName);
			fb.setRootDirectory(Environment.currentDirectory());
			fb.open(actionInfo.appObj.mainWindow, new SheetCloseListener() {

				public void sheetClosed(Sheet sheet) {
					FileBrowserWithCharset fb = (FileBrowserWithCharset)sheet;
					if (fb.getResult() == false) {
						return;
					}
					// Only an accepted sheet gets here. The chosen directory becomes the start
					// directory for the next browser. The file and the charset picked in the
					// browser travel in newInfo.file and newInfo.otherData to openFile2, which is
					// dispatched through DirectorAction.getAction rather than by calling perform
					// directly.
					Environment.setCurrentDirectory(fb.getRootDirectory());
					newInfo.file = fb.getSelectedFile();
					newInfo.otherData = fb.getCharsetName();
					DirectorAction.getAction(Actions.openFile2).performAction(newInfo);
				}
			});
		}
	},
	openFile2 {
		@Override
		public void perform(final ActionInfo actionInfo) {
			actionInfo.appObj.setRibbonBarTab(DirectorMain.RibbonBarTab.QUERY);
			InstanceInfo info = actionInfo.getInstance();
			DatabaseInfo database = actionInfo.getDatabase();
			final QueryDocument queryDoc = new QueryDocument(actionInfo.appObj, info, database);
			// openFile2 expects otherData to hold the charset name as a String, as openFile stores
			// it; any other type fails this cast.
			final String charsetName = (String)actionInfo.otherData;
			// The activity indicator starts now, but the file read is deferred to a callback 50 ms
			// later, so perform returns before the file is read.
			queryDoc.startActivityIndicator();
			ApplicationContext.scheduleCallback(new Runnable() {
				@Override
				public void run() {
					try {
						queryDoc.readFile(actionInfo.file, charsetName);
					} catch (CharacterCodingException cce) {
						throw new RuntimeException(Intl.formatString("openFile.encodingError", actionInfo.file.getPath(), charsetName));
					} catch (Throwable ex) {
						MessageDialog.showException(actionInfo.appObj.mainWindow, Intl.formatString("openFile.otherError", actionInfo.file.getPath()), ex);
					} finally {
						ApplicationContext.scheduleCallback(new Runnable() {
							@Override
							public void run() {
								queryDoc.stopActivityIndicator();
								queryDoc.requestEditFocus();
								actionInfo.appObj.enableQueryActions();
							}
						}, 100L);
					}
				}
			}, 50L);
		}
	},
	closeFile { 					//action.closeFile.triggerText=Close
		@Override
		public void perform(ActionInfo actionInfo) {
			MDIDocument doc = actionInfo.appObj.getCurrentDoc();
			// After the current document is removed, the next queued action runs. Any action
			// waiting in the application's queue, such as the one closeAllMdiDocuments adds, gets
			// its turn.
			actionInfo.appObj.removeDocument(doc);
			actionInfo.appObj.performNextQueuedAction();
		}
	},
	saveFile { 						//action.saveFile.triggerText=Save
		@Override
		public void perform(ActionInfo actionInfo) {
			MDIDocument doc;
			// The document comes from actionInfo.comp when the action was raised for a specific
			// document, otherwise from the current document. saveFileAs2 uses the same rule.
			if (actionInfo.comp instanceof MDIDocument) {
				doc = (MDIDocument)actionInfo.comp;
			} else {
				doc = actionInfo.appObj.getCurrentDoc();
			}
			// Non-document types and unmodified documents return here without touching the queue,
			// so the next queued action neither runs nor is cleared.
			if (doc == null || doc.getType().isDoc() == false) {
				return;
			}
			if (doc.isModified() == false) {
				return;
			}
			try {
				// Three outcomes follow. If saving is impossible, an alert is shown and queued
				// work is cancelled. If save() returns false, the action falls back to Save As
				// when that is allowed, queuing saveFileAs and running the next queued action. A
				// successful save moves the queue on.
				if (doc.saveEnabled() == false) {
					DialogUtil.showSimpleAlert(MessageType.INFO, "%saveFilePrompt.unableToSave", actionInfo.appObj.mainWindow);
					actionInfo.appObj.clearQueuedActions();
				} else if (doc.save() == false) {
					// When Save As is not enabled either, nothing further happens and the queue is
					// left as it is.
					if (doc.saveAsEnabled()) {
						actionInfo.appObj.addQueuedAction(Actions.saveFileAs, actionInfo, true);
						actionInfo.appObj.performNextQueuedAction();
					}
				} else {
					actionInfo.appObj.performNextQueuedAction();
				}
			} catch (Throwable ex) {
				MessageDialog.showException(actionInfo.appObj.mainWindow, Intl.formatString("saveFile.otherError", doc.getName()), ex);
				actionInfo.appObj.clearQueuedActions();
			}
		}
	},
	saveFileAs { 					//action.saveFileAs.triggerText=Save As
		@Override
		public void perform(ActionInfo actionInfo) {
			final ActionInfo newInfo = new ActionInfo(actionInfo);
			final InstanceInfo ii = actionInfo.getInstance();
			final String charsetName = ii == null ? null : ii.getInstanceObject().getJavaCharsetName();
			// The save-as browser starts in the shared current directory with the instance's Java
			// charset preselected, or null when no instance is selected.
			FileBrowserWithCharset fb = FileBrowserWithCharset.saveAsDialog(Environment.currentDirectory(), charsetName);
			fb.open(actionInfo.appObj.mainWindow, new SheetCloseListener() {

				public void sheetClosed(Sheet sheet) {
					FileBrowserWithCharset fb = (FileBrowserWithCharset)sheet;
					// Accepting hands the file and charset to saveFileAs2, the same way openFile
					// hands them to openFile2. Cancelling clears the queue, so actions waiting on
					// this save are abandoned.
					if (fb.getResult()) {
						Environment.setCurrentDirectory(fb.getRootDirectory());
						newInfo.file = fb.getSelectedFile();
						newInfo.otherData = fb.getCharsetName();
						DirectorAction.getAction(Actions.saveFileAs2).performAction(newInfo);
					} else {
						newInfo.appObj.clearQueuedActions();
					}
				}
			});
		}
	},
	saveFileAs2 {
		@Override
		public void perform(ActionInfo actionInfo) {
			// The charset name comes from otherData, as saveFileAs stores it after the browser
			// closes.
			String charsetName = (String)actionInfo.otherData;
			try {
				MDIDocument doc;
				if (actionInfo.comp instanceof MDIDocument) {
					doc = (MDIDocument)actionInfo.comp;
				} else {
					doc = actionInfo.appObj.getCurrentDoc();
				}
				// If no document qualifies, nothing is saved and the queue is neither advanced nor
				// cleared.
				if (doc != null && doc.getType().isDoc()) {
					doc.saveAs(actionInfo.file, charsetName);
					// A document placed in userData is removed once saveAs has returned without
					// error, and only after that does the queue move on.
					if (actionInfo.userData instanceof MDIDocument) {
						actionInfo.appObj.removeDocument((MDIDocument)actionInfo.userData);
					}
					actionInfo.appObj.performNextQueuedAction();
				}
			} catch (CharacterCodingException cce) {
				// An encoding failure leaves this method as a RuntimeException naming the charset
				// and does not clear the queue. Any other failure shows an error dialog naming the
				// target path and clears it.
				throw new RuntimeException(Intl.formatString("saveFile.encodingError", charsetName));
			} catch (Throwable ex) {
				MessageDialog.showException(actionInfo.appObj.mainWindow, Intl.formatString("saveFile.otherError", actionInfo.file.getPath()), ex);
				actionInfo.appObj.clearQueuedActions();
			}
		}
	},
	saveAllFiles { 					//action.saveAllFiles.triggerText=Save All
		@Override
		public void perform(ActionInfo actionInfo) {
			// Queued again only while a document is left to save (Save All is enabled), so the
			// chain ends with the last save and leaves nothing in the queue.
			if (DirectorAction.isEnabled(this)) {
				actionInfo.appObj.addQueuedAction(this, actionInfo);
				actionInfo.appObj.saveAllDocs();
			}
		}
	},
	copyCurrentResultTab { 			//action.copyCurrentResultTab.triggerText=Copy
		@Override
		public void perform(ActionInfo actionInfo) {
			// The copy actions differ only in the flag: copyResults(false) here, copyResults(true)
			// in copyAllResults. The two save-results actions below follow the same pattern with
			// saveResults.
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			queryDoc.copyResults(false);
		}
	},
	copyAllResults { 				//action.copyAllResults.triggerText=Copy All
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			queryDoc.copyResults(true);
		}
	},
	saveCurrentResultTab { 			//action.saveCurrentResultTab.triggerText=Save Results
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			queryDoc.saveResults(false);
		}
	},
	saveAllResults { 				//action.saveAllResults.triggerText=Save All Results
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			queryDoc.saveResults(true);
		}
	},
	refreshColoring { 				//action.refreshColoring.triggerText=Refresh Coloring
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			queryDoc.refreshColoring();
		}
	},
	testMonitoringData {	//Only active in debug builds
		@Override
		public void perform(ActionInfo actionInfo) {
			// Outside debug builds this action does nothing at all.
			if (actionInfo.appObj.isDebugBuild()) {
				InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
				InstanceObject instObj = ii.getInstanceObject();
				// Requests monitoring data for the fixed request list that MonitoringTest
				// supplies; any return value is discarded here.
				instObj.getMonitoringData(MonitoringTest.getTestRequestList());
			}
		}
	},
	exitApplication { 				//action.exitApplication.triggerText=Exit
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.doExit();
		}
	},
	performUndo { 					//action.performUndo.triggerText=Undo
		@Override
		public void perform(ActionInfo actionInfo) {
			// Undo, cut, copy, paste and select-all all go through the single TextOperations
			// object returned by getInstance.
			TextOperations.getInstance().doUndo();
		}
	},
	performRedo { 					//action.performRedo.triggerText=Redo
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	performCut { 					//action.performCut.triggerText=Cut
		@Override
		public void perform(ActionInfo actionInfo) {
			TextOperations.getInstance().doCut();
		}
	},
	performCopy { 					//action.performCopy.triggerText=Copy
		@Override
		public void perform(ActionInfo actionInfo) {
			TextOperations.getInstance().doCopy();
		}
	},
	performPaste { 					//action.performPaste.triggerText=Paste
		@Override
		public void perform(ActionInfo actionInfo) {
			TextOperations.getInstance().doPaste();
		}
	},
	performDelete { 				//action.performDelete.triggerText=Delete
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	performSelectAll { 				//action.performSelectAll.triggerText=Select All
		@Override
		public void perform(ActionInfo actionInfo) {
			TextOperations.getInstance().doSelectAll();
		}
	},
	showObjectExplorer { 				//action.showObjectExplorer.triggerText=Object Explorer
		@Override
		public void perform(ActionInfo actionInfo) {
			// Works as a toggle. If getToolWindowState reports OPEN, the object explorer is
			// closed; in any other state it is opened.
			if (actionInfo.appObj.getToolWindowState() == DirectorMain.ToolWindowState.OPEN) {
				actionInfo.appObj.setToolWindowToState(DirectorMain.ToolWindow.OBJECT_EXPLORER, DirectorMain.ToolWindowState.CLOSED);
			} else {
				actionInfo.appObj.setToolWindowToState(DirectorMain.ToolWindow.OBJECT_EXPLORER, DirectorMain.ToolWindowState.OPEN);
			}
		}
	},
	showStartPage { 				//action.showStartPage.triggerText=Start Page
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.doQuickStart(true);
		}
	},
	genericRefresh { 				//action.genericRefresh.triggerText=Refresh
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.instanceExplorer.refresh();
		}
	},
	toggleFilter { 				//action.toggleFilter.triggerText=Objects for Triage
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.instanceExplorer.toggleFilter();
		}
	},
	disconnectQuery { 				//action.disconnectQuery.triggerText=Disconnect
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			// The query-document actions from here on (disconnect, parse, execute, cancel,
			// replace) quietly do nothing when no query document is current.
			if (queryDoc != null) {
				queryDoc.disconnectQueryDocument();
			}
		}
	},
	disconnectAllQueries { 			//action.disconnectAllQueries.triggerText=Disconnect All
		//TODO Not implemented yet
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	changeQueryConnection { 			//action.changeQueryConnection.triggerText=Change Connection
		//TODO Not implemented yet
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	openQueryConnectionInObjectExplorer { //action.openQueryConnectionInObjectExplorer.triggerText=Open Conn. in Obj. Explorer
		//TODO Not implemented yet
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	sendQueryResultsToText { 				//action.sendQueryResultsToText.triggerText=Results to Text
		@Override
		public void perform(ActionInfo actionInfo) {
			// The four result-destination actions only record the chosen
			// Prefs.DefaultResultDestination on the application; none of them runs a query.
			actionInfo.appObj.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_TEXT);
		}
	},
	sendQueryResultsToGrid { 				//action.sendQueryResultsToGrid.triggerText=Results to Grid
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		}
	},
	sendQueryResultsToFile { 				//action.sendQueryResultsToFile.triggerText=Results to File
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_FILE);
		}
	},
	sendQueryResultsToSpreadsheet { 				//action.sendQueryResultsToSpreadsheet.triggerText=Results to Spreadsheet
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_SPREADSHEET);
		}
	},
	parseQuery { 				//action.parseQuery.triggerText=Parse
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			if (queryDoc != null) {
				queryDoc.parseQuery();
			}
		}
	},
	executeQuery { 				//action.executeQuery.triggerText=Execute
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			if (queryDoc != null) {
				queryDoc.runQuery();
			}
		}
	},
	cancelQuery { 				//action.cancelQuery.triggerText=Cancel Query
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			if (queryDoc != null) {
				queryDoc.cancelQuery();
			}
		}
	},
	findInDocument { 			//action.findInDocument.triggerText=Find
		@Override
		public void perform(ActionInfo actionInfo) {
			MDIDocument currentDoc = actionInfo.appObj.getCurrentDoc();
			// Only QUERY and LOG documents have a find panel; every other document type is
			// ignored. The current document's type is switched on directly, so a current document
			// must exist.
			switch (currentDoc.getType()) {
				case QUERY:
					((QueryDocument)currentDoc).showFindPanel();
					break;
				case LOG:
					((LogDocument)currentDoc).showFindPanel();
					break;
				default:	//Ignore
					break;
			}
		}
	},
	replaceInDocument { 			//action.replaceInDocument.triggerText=Replace
		@Override
		public void perform(ActionInfo actionInfo) {
			QueryDocument queryDoc = actionInfo.appObj.getCurrentQueryDoc();
			if (queryDoc != null) {
				queryDoc.showReplacePanel();
			}
		}
	},
	toggleFindPanel { 			//action.toggleFindPanel.triggerText=Toggle Find Panel
		@Override
		public void perform(ActionInfo actionInfo) {
			MDIDocument currentDoc = actionInfo.appObj.getCurrentDoc();
			switch (currentDoc.getType()) {
				case QUERY:
					((QueryDocument)currentDoc).toggleFindPanel();
					break;
				case LOG:
					((LogDocument)currentDoc).toggleFindPanel(true);
					break;
				default:	//Ignore
					break;
			}
		}
	},
	gotoInDocument { 			//action.gotoInDocument.triggerText=Go To Line
		@Override
		public void perform(ActionInfo actionInfo) {
			MDIDocument currentDoc = actionInfo.appObj.getCurrentDoc();
			// Go To Line is handled only for LOG documents; other types fall to the ignored
			// default.
			switch (currentDoc.getType()) {
				case LOG:
					((LogDocument)currentDoc).showGotoPanel();
					break;
				default:	//Ignore
					break;
			}
		}
	},
	invokeExternalTool { 	//action.invokeExternalTool.triggerText=invokeExternalTool
		@Override
		public void perform(ActionInfo actionInfo) {
			// userData must be exactly a String holding an ExternalTool constant name.
			// ExternalTool.valueOf throws IllegalArgumentException for an unknown name.
			String userData = checkUserData(this, actionInfo, String.class);
			ExternalTool tool = ExternalTool.valueOf(userData);
			// invokeExternalTool accepts only tools whose isVisualTool is false, and
			// invokeVisualTool only those where it is true. Each tool is therefore reachable
			// through just one of the two actions.
			if (tool.isVisualTool) {
				throw new IllegalStateException("Invoking Visual Tool in the wrong context.");
			}
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// The tool receives the checked instance and the selected database, which may be null.
			// Checked exceptions from invoke are rethrown wrapped in RuntimeException.
			try {
				tool.invoke(ii, actionInfo.getDatabase());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	},
	showWellKnownWebsite { 	//action.showWellKnownWebsite.triggerText=showWellKnownWebsite
		@Override
		public void perform(ActionInfo actionInfo) {
			String userData = checkUserData(this, actionInfo, String.class);
			// The String in userData must name a WellKnownWebsite constant; the browsing itself is
			// left to AppUtil.doBrowse.
			WellKnownWebsite website = WellKnownWebsite.valueOf(userData);
			AppUtil.doBrowse(website);
		}
	},
	invokeVisualTool { 	//action.invokeExternalTool.triggerText=invokeVisualTool
		@Override
		public void perform(ActionInfo actionInfo) {
			String userData = checkUserData(this, actionInfo, String.class);
			ExternalTool tool = ExternalTool.valueOf(userData);
			if (tool.isVisualTool == false) {
				throw new IllegalStateException("Invoking Command Line Tool in the wrong context.");
			}
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			try {
				tool.invoke(ii, actionInfo.getDatabase());
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
	},
	showOptionsDialog { 				//action.showOptionsDialog.triggerText=Options
		@Override
		public void perform(ActionInfo actionInfo) {
			new ToolsOptionsDialog(actionInfo.appObj);
		}
	},
	showQueryOptionsDialog { 				//action.showQueryOptionsDialog.triggerText=Query Options
		@Override
		public void perform(ActionInfo actionInfo) {
			new QueryOptionsDialog(actionInfo.appObj);
		}
	},
	closeAllMdiDocuments { 				//action.closeAllMdiDocuments.triggerText=Close All Files
		@Override
		public void perform(ActionInfo actionInfo) {
			// This action queues itself before closing starts. When closeAllDocs returns false the
			// entry stays in the queue, and this action runs again once a later step calls
			// performNextQueuedAction, as closeFile and saveFile do.
			actionInfo.appObj.addQueuedAction(this, actionInfo);
			// When every document has closed, the entry queued above has nothing left to go on with.
			if (actionInfo.appObj.closeAllDocs(true)) {
				actionInfo.appObj.clearQueuedActions();
			}
		}
	},
	selectMdiDocument { 				//action.selectMdiDocument.triggerText=
		@Override
		public void perform(ActionInfo actionInfo) {
			// userData must be exactly an Integer; null or another class throws
			// IllegalArgumentException. The index is passed unchanged to setSelectedDoc.
			Integer index = checkUserData(this, actionInfo, Integer.class);
			actionInfo.appObj.setSelectedDoc(index);
		}
	},
	selectInstance {		//Needed for action preconditions
		@Override
		public void perform(ActionInfo actionInfo) {
			// Same Integer-index contract as selectMdiDocument, applied here to the instance
			// selection and in selectDatabase to the database selection.
			Integer index = checkUserData(this, actionInfo, Integer.class);
			actionInfo.appObj.setSelectedInstance(index);
		}
	},
	selectDatabase {		//Needed for action preconditions
		@Override
		public void perform(ActionInfo actionInfo) {
			Integer index = checkUserData(this, actionInfo, Integer.class);
			actionInfo.appObj.setSelectedDatabase(index);
		}
	},
	showCommunityForums { //action.showCommunityForums.triggerText=Forums
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	showIngresDeveloperPages { //action.showIngresDeveloperPages.triggerText=Developer Pages
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	showLocalHelpTopic {
		@Override
		public void perform(ActionInfo actionInfo) {
			// userData must be a String, but an unknown topic name is not an error. The exception
			// from valueOf is swallowed and the default help topic is shown.
			String userData = checkUserData(this, actionInfo, String.class);
			HelpTopic helpTopic = HelpTopic.ACTIAN_DIRECTOR_HELP;
			try {
				helpTopic = HelpTopic.valueOf(userData);
			} catch (Exception ignored) {}
			actionInfo.appObj.helpModule.showHelp(helpTopic);
		}
	},
	showLocalHelp { //action.showLocalHelp.triggerText=Help
		@Override
		public void perform(ActionInfo actionInfo) {
			HelpTopic helpTopic = HelpTopic.ACTIAN_DIRECTOR_HELP;
			// The topic is chosen from the focused component. A TreeView named instanceTree gives
			// INSTANCE_EXPLORER, and any other TreeView gives the default. In both cases help is
			// shown at once, without consulting the ribbon bar.
			Component comp = Window.getFocusedComponent();
			if (comp != null) {
				if (comp instanceof TreeView) {
					if ("instanceTree".equals(((TreeView)comp).getName())) {
						helpTopic = HelpTopic.INSTANCE_EXPLORER;
					}
					actionInfo.appObj.helpModule.showHelp(helpTopic);
					return;
				} else {
					// For other components, the nearest enclosing container that implements
					// HelpAvailable supplies the topic. The focused component itself is not
					// tested.
					Container container = getFirstParentWithHelpAvailable(comp);
					if (container != null) {
						helpTopic = ((HelpAvailable)container).getHelpTopic();
					}
				}
			}
			// The ribbon bar's current help topic is used when the default topic is still set:
			// nothing was focused, no ancestor offers help, or the ancestor returned the default.
			// For example, a focused field inside panels that lack HelpAvailable gets the topic of
			// the selected ribbon tab.
			if (helpTopic == HelpTopic.ACTIAN_DIRECTOR_HELP) {
				helpTopic = actionInfo.appObj.getRibbonBarHelpTopic();
			}
			actionInfo.appObj.helpModule.showHelp(helpTopic);
		}
	},
	showOnlineHelp { //action.showOnlineHelp.triggerText=Online Help!
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	showTutorial { //action.showTutorial.triggerText=Tutorials
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	showAboutDialog { //action.showAboutDialog.triggerText=About
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.doAbout();
		}
	},
	connectInstance { //action.connectInstance.triggerText=Add Instance Connection
		@Override
		public void perform(ActionInfo actionInfo) {
			// If the instance explorer has a current selection, the dialog opens prefilled from
			// it, with false as the third argument. Otherwise the no-selection constructor is
			// used.
			ConnectionInfo connInfo = actionInfo.appObj.instanceExplorer.getCurrentSelectionInfo();
			if (connInfo != null) {
				new ConnectDialog(actionInfo.appObj, connInfo, false);
			} else {
				new ConnectDialog(actionInfo.appObj);
			}
		}
	},
	requestOSUserNameAndPassword { //action.requestOSUserNameAndPassword.triggerText=connectInstance
		@Override
		public void perform(ActionInfo actionInfo) {
			// The two credential-request actions differ only in the boolean: false here, true in
			// requestDBMSUserNameAndPassword.
			new RequestUserNamePasswordDialog(actionInfo.appObj, actionInfo.getInstance(), false);
		}
	},
	requestDBMSUserNameAndPassword { //action.requestDBMSUserNameAndPassword.triggerText=connectInstance
		@Override
		public void perform(ActionInfo actionInfo) {
			new RequestUserNamePasswordDialog(actionInfo.appObj, actionInfo.getInstance(), true);
		}
	},
	connectInstanceWithContext { 	//action.connectInstanceWithContext.triggerText=Connect to
		@Override
		public void perform(ActionInfo actionInfo) {
			new ConnectDialog(actionInfo.appObj, actionInfo.getInstance());
		}
	},
	connectWithPassword { 			//action.connectWithPassword.triggerText=Connect with Password
		@Override
		public void perform(ActionInfo actionInfo) {
			// A ConnectionInfo passed in userData takes precedence. When userData is null, the
			// explorer's current selection is used instead, and any other type fails the cast.
			ConnectionInfo connInfo = (ConnectionInfo)actionInfo.userData;
			if (connInfo == null) {
				connInfo = actionInfo.appObj.instanceExplorer.getCurrentSelectionInfo();
			}
			new ConnectDialog(actionInfo.appObj, connInfo, false);
		}
	},
	connectMultipleWithPassword { 	//action.connectMultipleWithPassword.triggerText=Connect to:
		@Override
		public void perform(ActionInfo actionInfo) {
			// Differs from connectWithPassword by passing true and by taking userData as is, with
			// no fallback to the explorer selection.
			new ConnectDialog(actionInfo.appObj, (ConnectionInfo)actionInfo.userData, true);
		}
	},
	backupDatabase { //action.backupDatabase.triggerText=Backup Database
		@Override
		public void perform(ActionInfo actionInfo) {
			// The database maintenance actions share one gate. The selected database must be
			// exactly a DatabaseInfo, and verifyClientFullyAuthorized must return true on the
			// selected instance, or no dialog opens.
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new BackupDatabaseDialog(dbInfo);
			}
		}
	},
	restoreDatabase { //action.restoreDatabase.triggerText=Restore Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new RestoreDatabaseDialog(dbInfo);
			}
		}
	},
	generateStatistics { //action.generateStatistics.triggerText=Generate Statistics
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new GenerateStatisticsDialog(dbInfo);
			}
		}
	},
	printStatistics { //action.printStatistics.triggerText=Print Statistics
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new PrintStatisticsDialog(dbInfo);
			}
		}
	},
	modifySystemCatalogs { //action.modifySystemCatalogs.triggerText=Modify System Catalogs
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new ModifySystemTablesDialog(dbInfo);
			}
		}
	},
	modifyUserTables { //action.modifyUserTables.triggerText=Modify User Tables
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new ModifyUserTablesDialog(dbInfo);
			}
		}
	},
	verifyDatabase { //action.verifyDatabase.triggerText=Verify Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new VerifyDatabaseDialog(dbInfo);
			}
		}
	},
	alterDatabase { //action.alterDatabase.triggerText=Alter Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new AlterDatabaseDialog(dbInfo);
			}
		}
	},
	informationDatabase { //action.informationDatabase.triggerText=Information Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new InformationDatabaseDialog(dbInfo);
			}
		}
	},
	unloadDatabase { //action.unloadDatabase.triggerText=Unload Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new UnloadDatabaseDialog(dbInfo);
			}
		}
	},
	reloadDatabase { //action.reloadDatabase.triggerText=Reload Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new ReloadDatabaseDialog(dbInfo);
			}
		}
	},
	copyDatabase { //action.copyDatabase.triggerText=Copy Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new CopyDatabaseDialog(dbInfo);
			}
		}
	},
	duplicateDatabase { //action.duplicateDatabase.triggerText=Duplicate Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new DuplicateDatabaseDialog(dbInfo);
			}
		}
	},
	extendDatabase { //action.extendDatabase.triggerText=Extend Database
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			if (actionInfo.getInstance().verifyClientFullyAuthorized()) {
				new ExtendDatabaseDialog(dbInfo);
			}
		}
	},
	monitoring { //action.monitoring.triggerText=Monitoring
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// A stopped instance only gets a warning; no monitoring dialog opens.
			if (ii.isRunning() == false) {
				AppUtil.warning("%monitoringDialog.instanceNotStarted");
				return;
			}
			// Monitoring opens only from a tree view. A TableInfo or DatabaseInfo in userData is
			// used directly. Otherwise getTableInfoObject tries to reach a table from the context
			// menu type, then the selected database is tried, and finally the whole instance is
			// monitored.
			if (actionInfo.comp instanceof TreeView) {
				Object userData = actionInfo.userData;
				if (userData instanceof TableInfo) {
					new MonitoringDialog((TableInfo)userData);
					return;
				} else if (userData instanceof DatabaseInfo) {
					new MonitoringDialog((DatabaseInfo)userData);
					return;
				}
				// For an INDEX node, for example, getTableInfoObject returns the IndexInfo's tbi,
				// so the dialog opens for the table that owns the index.
				Object tableInfoObject = getTableInfoObject(this, actionInfo);
				if (tableInfoObject != null) {
					new MonitoringDialog((TableInfo)tableInfoObject);
				} else {
					DatabaseInfo databaseInfo = actionInfo.getDatabase();
					if (databaseInfo != null) {
						new MonitoringDialog(databaseInfo);
					} else {
						new MonitoringDialog(ii);
					}
				}
				return;
			}
			// Any source other than a tree view ends with a prompt to select an instance.
			AppUtil.question("%selectInstance");	//Asked to select instance
		}
	},
	importData { //action.importData.triggerText=Import Data
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// The wizard runs only when isVW or isX100 is true for the instance, the instance is
			// running and the server offers FS_GET_FILE_INFO. Each failed check shows its own
			// message and stops.
			if (ii != null && ii.isVW() == false && ii.isX100() == false) {
				AppUtil.info("%onlyForVectorwise");
				return;
			}
			if (ii.isRunning() == false) {
				AppUtil.info("%dataLoaderWizard.instanceDown");
				return;
			}
			InstanceObject instObj = ii.getInstanceObject();
			if (instObj.isFunctionAvailable(APIFunction.FS_GET_FILE_INFO) == false) {
				AppUtil.error("%dataLoaderWizard.requiresNewerServerForImportWizard");
				return;
			}
			// A negative checkAPIVersion(0, 5, 10) result adds one more requirement, full client
			// authorization. For any other result this check is skipped.
			if ((instObj.checkAPIVersion(0, 5, 10) < 0)
				&& ii.verifyClientFullyAuthorized() == false) {
				return;
			}
			// Target resolution mirrors monitoring: a directly selected table or database, then a
			// table derived from the node, then the selected database, then the instance.
			if (actionInfo.comp instanceof TreeView) {
				Object userData = actionInfo.userData;
				if (userData instanceof TableInfo) {
					new DataLoaderWizard(actionInfo.appObj, (TableInfo)userData);
					return;
				} else if (userData instanceof DatabaseInfo) {
					new DataLoaderWizard(actionInfo.appObj, (DatabaseInfo)userData);
					return;
				}
				Object tableInfoObject = getTableInfoObject(this, actionInfo);
				if (tableInfoObject != null) {
					new DataLoaderWizard(actionInfo.appObj, (TableInfo)tableInfoObject);
				} else {
					DatabaseInfo databaseInfo = actionInfo.getDatabase();
					if (databaseInfo != null) {
						new DataLoaderWizard(actionInfo.appObj, databaseInfo);
					} else {
						new DataLoaderWizard(actionInfo.appObj, ii);
					}
				}
				return;
			}
			AppUtil.question("%selectInstance");	//Asked to select instance
		}
	},
	exportData { //action.exportData.triggerText=Export Data
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Not implemented yet
			throw new UnsupportedOperationException();
		}
	},
	constraintRelations { //action.constraintRelations.triggerText=Constraint Relations
		@Override
		public void perform(ActionInfo actionInfo) {
			// getTableInfo derives the table from the node type, so this works from a table node
			// and from its columns, keys, constraints, indexes or rules. With no table reachable
			// it throws IllegalStateException carrying the select-table message.
			new ConstraintRelationsDialog(getTableInfo(this, actionInfo));
		}
	},
	indexRelations { //action.indexRelations.triggerText=Index Relations
		@Override
		public void perform(ActionInfo actionInfo) {
			new IndexRelationsDialog(getTableInfo(this, actionInfo));
		}
	},
	setPrimaryKey { //action.setPrimaryKey.triggerText=Set Primary Key
		@Override
		public void perform(ActionInfo actionInfo) {
			// A column is preselected only when the action comes from a COLUMN context menu. From
			// any other node the dialog gets null and just the table.
			ColumnInfo colInfo = null;
			if (actionInfo.contextMenuType != null) {
				if (actionInfo.contextMenuType == ContextMenuType.COLUMN) {
					colInfo = (ColumnInfo)actionInfo.userData;
				}
			}
			new SetPrimaryKeyDialog(getTableInfo(this, actionInfo), colInfo);
		}
	},
	foreignKeyRelations { //action.foreignKeyRelations.triggerText=Foreign Key Relations
		@Override
		public void perform(ActionInfo actionInfo) {
			new ForeignKeyRelationsDialog(getTableInfo(this, actionInfo));
		}
	},
	newTableFromSelect { //action.newTableFromSelect.triggerText=Create Table from Select
		@Override
		public void perform(ActionInfo actionInfo) {
			Object userData = null;
			TableInfo selectedInstance = null;
			DatabaseInfo dbInfo = null;
			// From the tables folder the parent node's data is used; otherwise the node's own data
			// is used. A TableInfo supplies both the database (its dbi) and a preselected table,
			// while a DatabaseInfo supplies only the database.
			if (actionInfo.contextMenuType == ContextMenuType.TABLES_FOLDER) {
				userData = actionInfo.parentUserData;
			} else {
				userData = actionInfo.userData;
			}
			if (userData instanceof TableInfo) {
				selectedInstance = (TableInfo)userData;
				dbInfo = selectedInstance.dbi;
			} else if (userData instanceof DatabaseInfo) {
				dbInfo = (DatabaseInfo)userData;
				selectedInstance = null;
			}
			// Any other object leaves dbInfo null, so this check throws IllegalArgumentException
			// naming the action.
			checkUserData(this, dbInfo, DatabaseInfo.class);
			new NewTableFromSelectDialog(dbInfo, selectedInstance);
		}
	},
	openTable { //action.openTable.triggerText=Open Table
		@Override
		public void perform(ActionInfo actionInfo) {
			Info info;
			// Only view and table nodes, system or not, are accepted; any other menu type throws
			// UnsupportedOperationException.
			switch (actionInfo.contextMenuType) {
				case VIEW:
				case SYSTEM_VIEW:
					info = checkUserData(this, actionInfo, ViewInfo.class, "%selectView");
					break;
				case TABLE:
				case SYSTEM_TABLE:
					info = checkUserData(this, actionInfo, TableInfo.class, "%selectTable");
					break;
				default:
					throw new UnsupportedOperationException();
			}
			// The row limit comes from preferences. loadColumns(false) runs before getFirstNQuery
			// builds the SQL from that limit, for example 100 when the preference is set to 100.
			final int value = actionInfo.appObj.preferences.getSelectFirstNRowsValue();
			String sql = "";
			TableInfo tableInfo = (TableInfo)info;
			tableInfo.loadColumns(false);
			sql = tableInfo.getFirstNQuery(value);
			// The new query document gets the SQL with true as its last argument, whereas
			// modifyProcedure passes false.
			actionInfo.appObj.newQueryDocument(actionInfo.getInstance(), actionInfo.getDatabase(), info, sql, true);
		}
	},
	newLocation {	//action.newLocation.triggerText=New Location	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.comp instanceof TreeView) {
				// The instance is taken from the tree view itself, not from userData. From any
				// other component the user is asked to select an instance.
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				new LocationManagementDialog(ii);
			} else {
				AppUtil.question("%selectInstance");	//Asked to select instance
			}
		}
	},
	showLocationProperties { //action.showLocationProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			LocationInfo locationInfo = checkUserData(this, actionInfo, LocationInfo.class, "%selectLocation");
			// Properties go through openOrFocusPropertiesDialog, so asking again for the same
			// LocationInfo focuses the open dialog instead of opening a second one.
			openOrFocusPropertiesDialog(locationInfo);
		}
	},
	deleteLocation { //action.deleteLocation.triggerText=Drop Location
		@Override
		public void perform(ActionInfo actionInfo) {
			LocationInfo locationInfo = checkUserData(this, actionInfo, LocationInfo.class, "%selectLocation");
			new DeleteObjectDialog(locationInfo);
		}
	},
	modifyLocation { //action.modifyLocation.triggerText=Edit Location
		@Override
		public void perform(ActionInfo actionInfo) {
			new LocationManagementDialog(checkUserData(this, actionInfo, LocationInfo.class));
		}
	},
	modifyProcedure { //action.modifyProcedure.triggerText=Edit Procedure	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			ProcedureInfo procInfo = checkUserData(this, actionInfo, ProcedureInfo.class, "%selectProcedure");
			// The editor is seeded with a drop statement followed by the stored procedure text.
			// For a procedure named p1, the buffer starts with DROP PROCEDURE p1; then a blank
			// line, then obj.text.
			String sql = String.format("DROP PROCEDURE %1$s;\n\n%2$s", procInfo.getName(), procInfo.obj.text);
			actionInfo.appObj.newQueryDocument(actionInfo.getInstance(), actionInfo.getDatabase(), procInfo, sql, false);
		}
	},
	loadDataIntoVWTable { //action.loadDataIntoVWTable.triggerText=Load Data into VW Table
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// Same isVW/isX100 gate as importData, but the table is resolved before the API
			// version check. A missing table therefore throws before authorization is considered.
			if (ii != null && ii.isVW() == false && ii.isX100() == false) {
				AppUtil.info("%onlyForVectorwise");
			} else {
				TableInfo tInfo = getTableInfo(this, actionInfo);
				if ((ii.getInstanceObject().checkAPIVersion(0, 5, 10) < 0)
					&& ii.verifyClientFullyAuthorized() == false) {
					return;
				}
				new VWLoadDialog(actionInfo.appObj, tInfo);
			}
		}
	},
	createDatabase { //action.createDatabase.triggerText=New Database
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			new CreateDatabaseSheet(ii);
		}
	},
	createTable { //action.createTable.triggerText=New Table
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			DirectorMain.RibbonBarTab tab = actionInfo.appObj.getRibbonBarTab();
			// The ribbon switches to HOME only when it shows neither HOME nor QUERY; those two
			// tabs are left as they are.
			if (tab != DirectorMain.RibbonBarTab.HOME && tab != DirectorMain.RibbonBarTab.QUERY) {
				actionInfo.appObj.setRibbonBarTab(DirectorMain.RibbonBarTab.HOME);
			}
			new NewTableDocument(actionInfo.appObj, dbInfo);
		}
	},
	createView { //action.createView.triggerText=New View
		@Override
		public void perform(ActionInfo actionInfo) {
			Object userData = null;
			ViewInfo selectedInstance = null;
			// From the views folder the parent node's data is examined. A ViewInfo found there or
			// on the node is preselected, but the database always comes from
			// actionInfo.getDatabase, not from the view.
			if (actionInfo.contextMenuType == ContextMenuType.VIEWS_FOLDER) {
				userData = actionInfo.parentUserData;
			} else {
				userData = actionInfo.userData;
			}
			if (userData instanceof ViewInfo) {
				selectedInstance = (ViewInfo)userData;
			}
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			new NewViewDialog(dbInfo, selectedInstance);
		}
	},
	createProcedure { //action.createProcedure.triggerText=New Procedure
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			new DatabaseProceduresDialog(dbInfo);
		}
	},
	createSequence { //action.createSequence.triggerText=New Sequence	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			// SequenceManagementDialog is built from the DatabaseInfo here and from the
			// SequenceInfo in modifySequence.
			new SequenceManagementDialog(dbInfo);
		}
	},
	modifySequence { //action.modifySequence.triggerText=Edit Sequence
		@Override
		public void perform(ActionInfo actionInfo) {
			Object userData = actionInfo.userData;
			// No checkUserData call is made here; the cast alone decides what userData is
			// accepted.
			SequenceInfo seqInfo = (SequenceInfo)userData;
			new SequenceManagementDialog(seqInfo);
		}
	},
	createDBevent { //action.createDBevent.triggerText=Create DB Event	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			new NewDbeventDialog(dbInfo);
		}
	},
	createSynonym { //action.createSynonym.triggerText=Create Synonym	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo.getDatabase(), DatabaseInfo.class, "%selectDatabase");
			new NewSynonymDialog(dbInfo);
		}
	},
	createVnode { //action.createVnode.triggerText=Create VNODE	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			new NewVnodeDialog(ii);
		}
	},
	createInstallationPassword { //action.createInstallationPassword.triggerText=Create Installation Password	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			new NewInstallationPasswordDialog(ii);
		}
	},
	createVnodeLogin { //action.createVnodeLogin.triggerText=Create VNODE Login	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vInfo = null;
			Object userData;
			// From the logins folder the parent node's data is used. A login yields its owning
			// vnode through vi, and a vnode is used directly. Anything else leaves vInfo null, and
			// checkUserData then throws IllegalArgumentException.
			if (actionInfo.contextMenuType == ContextMenuType.VNODE_LOGINS_FOLDER) {
				userData = actionInfo.parentUserData;
			} else {
				userData = actionInfo.userData;
			}
			if (userData instanceof VnodeLoginInfo) {
				vInfo = ((VnodeLoginInfo)userData).vi;
			} else if (userData instanceof VnodeInfo) {
				vInfo = (VnodeInfo)userData;
			}
			checkUserData(this, vInfo, VnodeInfo.class);
			new NewVnodeLoginDialog(vInfo);
		}
	},
	createVnodeConnection { //action.createVnodeConnection.triggerText=Create VNODE Connection	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vInfo = null;
			Object userData;
			// Same resolution as createVnodeLogin, keyed on the connections folder and on
			// connection entries.
			if (actionInfo.contextMenuType == ContextMenuType.VNODE_CONNECTIONS_FOLDER) {
				userData = actionInfo.parentUserData;
			} else {
				userData = actionInfo.userData;
			}
			if (userData instanceof VnodeConnectionInfo) {
				vInfo = ((VnodeConnectionInfo)userData).vi;
			} else if (userData instanceof VnodeInfo) {
				vInfo = (VnodeInfo)userData;
			}
			checkUserData(this, vInfo, VnodeInfo.class);
			new NewVnodeConnectionDialog(vInfo);
		}
	},
	createVnodeAttribute { //action.createVnodeAttribute.triggerText=Create VNODE Attribute	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vInfo = null;
			Object userData;
			// Same resolution again, keyed on the attributes folder and on attribute entries.
			if (actionInfo.contextMenuType == ContextMenuType.VNODE_ATTRIBUTES_FOLDER) {
				userData = actionInfo.parentUserData;
			} else {
				userData = actionInfo.userData;
			}
			if (userData instanceof VnodeAttributeInfo) {
				vInfo = ((VnodeAttributeInfo)userData).vi;
			} else if (userData instanceof VnodeInfo) {
				vInfo = (VnodeInfo)userData;
			}
			checkUserData(this, vInfo, VnodeInfo.class);
			new NewVnodeAttributeDialog(vInfo);
		}
	},
	createConstraint { //action.createConstraint.triggerText=Create Constraint
		@Override
		public void perform(ActionInfo actionInfo) {
			// Create Constraint opens the same ConstraintRelationsDialog as constraintRelations,
			// with the table found the same way.
			new ConstraintRelationsDialog(getTableInfo(this, actionInfo));
		}
	},
	createRule { //action.createRule.triggerText=Create Rule
		@Override
		public void perform(ActionInfo actionInfo) {
			new NewRuleDialog(getTableInfo(this, actionInfo));
		}
	},
	createUser { //action.createUser.triggerText=New User
		@Override
		public void perform(ActionInfo actionInfo) {
			// Runs only from a tree view, which also supplies the instance; from other components
			// nothing happens.
			if (actionInfo.comp instanceof TreeView) {
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				UserObject user = UserObject.getCurrentUser(ii.getInstanceObject());
				// The instance's current user must hold MAINTAIN_USERS. Otherwise an error dialog
				// is shown and the user dialog does not open.
				if (user.hasPrivilege(Privilege.MAINTAIN_USERS) == false) {
					String text = Intl.formatString("requireMaintainUsersPrivilegeError");
					new MessageDialog(actionInfo.appObj.mainWindow, MessageType.ERROR, text);
					return;
				}
				new UserManagementDialog(ii);
			}
		}
	},
	createProfile { //action.createProfile.triggerText=New Profile
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.comp instanceof TreeView) {
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				// Profile, group and role creation follow the same tree-view rule as createUser,
				// but check no privilege.
				new ProfileManagementDialog(ii);
			}
		}
	},
	createGroup { //action.createGroup.triggerText=New Group
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.comp instanceof TreeView) {
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				new GroupManagementDialog(ii);
			}
		}
	},
	createRole { //action.createRole.triggerText=New Role
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.comp instanceof TreeView) {
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				new RoleManagementDialog(ii);
			}
		}
	},
	roleGrantOrRevoke { //action.roleGrantOrRevoke.triggerText=Grant Role
		@Override
		public void perform(ActionInfo actionInfo) {
			// A selected RoleInfo opens the dialog for that role. Failing that, a tree view opens
			// it for the whole instance; from anywhere else nothing happens.
			if (actionInfo.userData instanceof RoleInfo) {
				RoleInfo info = (RoleInfo)actionInfo.userData;
				new RoleGrantRevokeDialog(info);
			} else if (actionInfo.comp instanceof TreeView) {
				InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
				new RoleGrantRevokeDialog(ii);
			}
		}
	},
	modifyUser { //action.modifyUser.triggerText=Edit User //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			// Owner nodes are rejected with an error that points the user to the security folder;
			// only a UserInfo node gets past the next check.
			if (actionInfo.contextMenuType == ContextMenuType.OWNER) {
				throw new IllegalArgumentException(Intl.getString("errorSelectUserViaSecurityFolder"));	//TODO Code this
			}
			UserInfo userInfo = checkUserData(this, actionInfo, UserInfo.class, "%selectUser");
			// actionInfo.comp is cast to TreeView here without a check, so the action must be
			// raised from a tree. The privilege check runs after the user has been resolved.
			InstanceInfo ii = InstanceInfo.getInstance((TreeView)actionInfo.comp);
			UserObject user = UserObject.getCurrentUser(ii.getInstanceObject());
			if (user.hasPrivilege(Privilege.MAINTAIN_USERS) == false) {
				String text = Intl.formatString("requireMaintainUsersPrivilegeError");
				new MessageDialog(actionInfo.appObj.mainWindow, MessageType.ERROR, text);
				return;
			}
			new UserManagementDialog(userInfo);
		}
	},
	modifyGroup { //action.modifyGroup.triggerText=Edit Group //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			GroupInfo groupInfo = checkUserData(this, actionInfo, GroupInfo.class, "%selectGroup");
			new GroupManagementDialog(groupInfo);
		}
	},
	modifyRole { //action.modifyRole.triggerText=Edit Role //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			RoleInfo roleInfo = checkUserData(this, actionInfo, RoleInfo.class, "%selectRole");
			new RoleManagementDialog(roleInfo);
		}
	},
	modifyProfile { //action.modifyProfile.triggerText=Edit Profile //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			ProfileInfo profileInfo = checkUserData(this, actionInfo, ProfileInfo.class, "%selectProfile");
			new ProfileManagementDialog(profileInfo);
		}
	},
	modifyVnode { //action.modifyVnode.triggerText=Edit VNODE	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vi = checkUserData(this, actionInfo, VnodeInfo.class);
			// A vnode marked as an installation password node gets its own edit dialog;
			// deleteVnode makes the same split.
			if (vi.isInstallationPasswordNode()) {
				new ModifyInstallationPasswordDialog(vi);
			} else {
				new ModifyVnodeDialog(vi);
			}
		}
	},
	modifyVnodeLogin { //action.modifyVnodeLogin.triggerText=Edit VNODE Login	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			// Without a VnodeLoginInfo in userData the user is asked to pick a login, rather than
			// an exception being thrown as in the checkUserData-based actions.
			if (actionInfo.userData instanceof VnodeLoginInfo) {
				new ModifyVnodeLoginDialog((VnodeLoginInfo)actionInfo.userData);
			} else {
				AppUtil.question("%selectVnodeLogin");	//Asked to select VNODE login
			}
		}
	},
	modifyVnodeConnection { //action.modifyVnodeConnection.triggerText=Edit VNODE Connection	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.userData instanceof VnodeConnectionInfo) {
				new ModifyVnodeConnectionDialog((VnodeConnectionInfo)actionInfo.userData);
			} else {
				AppUtil.question("%selectVnodeConnection");	//Asked to select VNODE connection
			}
		}
	},
	modifyVnodeAttribute { //action.modifyVnodeAttribute.triggerText=Edit VNODE Attribute	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.userData instanceof VnodeAttributeInfo) {
				new ModifyVnodeAttributeDialog((VnodeAttributeInfo)actionInfo.userData);
			} else {
				AppUtil.question("%selectVnodeAttribute");	//Asked to select VNODE attribute
			}
		}
	},
	deleteDatabase { //action.deleteDatabase.triggerText=Drop Database
		@Override
		public void perform(ActionInfo actionInfo) {
			// Unlike the maintenance actions, the database comes from userData rather than
			// actionInfo.getDatabase, and no authorization check is made.
			DatabaseInfo dbInfo = checkUserData(this, actionInfo, DatabaseInfo.class, "%selectDatabase");
			new DeleteDatabaseDialog(dbInfo);
		}
	},
	deleteTable { //action.deleteTable.triggerText=Drop Table
		@Override
		public void perform(ActionInfo actionInfo) {
			// DeleteObjectDialog handles dropping for locations, tables, views, indexes,
			// procedures, sequences, events, synonyms, users, groups, profiles, roles and rules
			// alike.
			new DeleteObjectDialog(getTableInfo(this, actionInfo));
		}
	},
	deleteView { //action.deleteView.triggerText=Drop View
		@Override
		public void perform(ActionInfo actionInfo) {
			ViewInfo viewInfo = checkUserData(this, actionInfo, ViewInfo.class, "%selectView");
			new DeleteObjectDialog(viewInfo);
		}
	},
	deleteIndex { //action.deleteIndex.triggerText=Drop Index
		@Override
		public void perform(ActionInfo actionInfo) {
			IndexInfo indexInfo = checkUserData(this, actionInfo, IndexInfo.class, "%selectIndex");
			new DeleteObjectDialog(indexInfo);
		}
	},
	deleteColumn { //action.deleteColumn.triggerText=Drop Column
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	deleteProcedure { //action.deleteProcedure.triggerText=Drop Procedure	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			ProcedureInfo procInfo = checkUserData(this, actionInfo, ProcedureInfo.class, "%selectProcedure");
			new DeleteObjectDialog(procInfo);
		}
	},
	deleteSequence { //action.deleteSequence.triggerText=Drop Sequence	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			SequenceInfo seqInfo = checkUserData(this, actionInfo, SequenceInfo.class, "%selectSequence");
			new DeleteObjectDialog(seqInfo);
		}
	},
	deleteDBevent { //action.deleteDBevent.triggerText=Drop DB Event	//TODO Need context-sensitive help
			@Override
			public void perform(ActionInfo actionInfo) {
				DbEventInfo eventInfo = checkUserData(this, actionInfo, DbEventInfo.class, "%selectDBevent");
				new DeleteObjectDialog(eventInfo);
			}
	},
	deleteSynonym { //action.deleteSynonym.triggerText=Drop Synonym
		@Override
		public void perform(ActionInfo actionInfo) {
			SynonymInfo synInfo = checkUserData(this, actionInfo, SynonymInfo.class, "%selectSynonym");
			new DeleteObjectDialog(synInfo);
		}
	},
	deleteUser { //action.deleteUser.triggerText=Drop User //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.contextMenuType == ContextMenuType.OWNER) {
				throw new IllegalArgumentException(Intl.getString("errorSelectUserViaSecurityFolder"));	//TODO Code this
			}
			UserInfo userInfo = checkUserData(this, actionInfo, UserInfo.class, "%selectUser");
			new DeleteObjectDialog(userInfo);
		}
	},
	deleteGroup { //action.deleteGroup.triggerText=Drop Group //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			GroupInfo groupInfo = checkUserData(this, actionInfo, GroupInfo.class, "%selectGroup");
			new DeleteObjectDialog(groupInfo);
		}
	},
	deleteProfile { //action.deleteProfile.triggerText=Drop Profile //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			ProfileInfo profileInfo = checkUserData(this, actionInfo, ProfileInfo.class, "%selectProfile");
			new DeleteObjectDialog(profileInfo);
		}
	},
	deleteRole { //action.deleteRole.triggerText=Drop Role //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			RoleInfo roleInfo = checkUserData(this, actionInfo, RoleInfo.class, "%selectRole");
			new DeleteObjectDialog(roleInfo);
		}
	},
	deleteVnode { //action.deleteVnode.triggerText=Drop Vnode	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vi = checkUserData(this, actionInfo, VnodeInfo.class, "%selectVnode");
			if (vi.isInstallationPasswordNode()) {
				new DeleteInstallationPasswordDialog(vi);
			} else {
				new DeleteVnodeDialog(vi);
			}
		}
	},
	deleteVnodeLogin { //action.deleteVnodeLogin.triggerText=Drop VNODE Login	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeLoginInfo vnodeLoginInfo = checkUserData(this, actionInfo, VnodeLoginInfo.class, "%selectVnodeLogin");
			new DeleteVnodeLoginDialog(vnodeLoginInfo);
		}
	},
	deleteVnodeConnection { //action.deleteVnodeConnection.triggerText=Drop VNODE Connection	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeConnectionInfo vnodeConnInfo = checkUserData(this, actionInfo, VnodeConnectionInfo.class, "%selectVnodeConnection");
			new DeleteVnodeConnectionDialog(vnodeConnInfo);
		}
	},
	deleteVnodeAttribute { //action.deleteVnodeAttribute.triggerText=Drop VNODE Attribute	//TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeAttributeInfo vnodeAttrInfo = checkUserData(this, actionInfo, VnodeAttributeInfo.class, "%selectVnodeAttribute");
			new DeleteVnodeAttributeDialog(vnodeAttrInfo);
		}
	},
	deleteKey { //action.deleteKey.triggerText=Drop Key
		@Override
		public void perform(ActionInfo actionInfo) {
			// From the keys folder, userData is overwritten with the parent's data before the
			// dialog receives it. This changes the ActionInfo passed in.
			if (actionInfo.contextMenuType == ContextMenuType.KEYS_FOLDER) {
				actionInfo.userData = actionInfo.parentUserData;
			}
			new DeleteForeignKeyDialog((Info)actionInfo.userData);
		}
	},
	deleteConstraint { //action.deleteConstraint.triggerText=Drop Constraint
		@Override
		public void perform(ActionInfo actionInfo) {
			// Same folder substitution as deleteKey; the result is cast to Info without a check.
			if (actionInfo.contextMenuType == ContextMenuType.CONSTRAINTS_FOLDER) {
				actionInfo.userData = actionInfo.parentUserData;
			}
			new DeleteConstraintDialog((Info)actionInfo.userData);
		}
	},
	deleteRule { //action.deleteRule.triggerText=Drop Rule //TODO Need context-sensitive help
		@Override
		public void perform(ActionInfo actionInfo) {
			RuleInfo ruleInfo = checkUserData(this, actionInfo, RuleInfo.class, "%selectRule");
			new DeleteObjectDialog(ruleInfo);
		}
	},
	refreshObject { //action.refreshObject.triggerText=Refresh
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo instance = actionInfo.getInstance();
			// Branch nodes are refreshed with refreshBranch, and leaf nodes with refreshNode using
			// their context menu type; both calls pass false.
			if (actionInfo.currentNode instanceof TreeBranch) {
				instance.refreshBranch((TreeBranch)actionInfo.currentNode, false);
			} else {
				instance.refreshNode(actionInfo.currentNode, actionInfo.contextMenuType, false);
			}
		}
	},
	showInstanceProperties { //action.showInstanceProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			// The instance node is recognised by a userData whose toString is INSTANCE. Its
			// InstallationInfo then goes through the shared properties-dialog map.
			if (actionInfo.userData != null && actionInfo.userData.toString().equals("INSTANCE")) {
				InstallationInfo info = actionInfo.getInstance().getInstallationInfo();
				openOrFocusPropertiesDialog(info);
			} else {
				AppUtil.question("%selectInstance");	//Asked to select instance
			}
		}
	},
	showDatabaseProperties { //action.showDatabaseProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = checkUserData(this, actionInfo, DatabaseInfo.class, "%selectDatabase");
			openOrFocusPropertiesDialog(dbInfo);
		}
	},
	showViewProperties { //action.showViewProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			ViewInfo viewInfo = checkUserData(this, actionInfo, ViewInfo.class, "%selectView");
			openOrFocusPropertiesDialog(viewInfo);
		}
	},
	showTableProperties { //action.showTableProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			openOrFocusPropertiesDialog(getTableInfo(this, actionInfo));
		}
	},
	showColumnProperties { //action.showColumnProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			ColumnInfo columnInfo = checkUserData(this, actionInfo, ColumnInfo.class, "%selectColumn");
			openOrFocusPropertiesDialog(columnInfo);
		}
	},
	showIndexProperties { //action.showIndexProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			IndexInfo indexInfo = checkUserData(this, actionInfo, IndexInfo.class, "%selectIndex");
			openOrFocusPropertiesDialog(indexInfo);
		}
	},
	showKeyProperties { //action.showKeyProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			KeyInfo keyInfo = checkUserData(this, actionInfo, KeyInfo.class, "%selectKey");
			openOrFocusPropertiesDialog(keyInfo);
		}
	},
	showConstraintProperties { //action.showConstraintProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			ConstraintInfo constraintInfo = checkUserData(this, actionInfo, ConstraintInfo.class, "%selectConstraint");
			openOrFocusPropertiesDialog(constraintInfo);
		}
	},
	showRuleProperties { //action.showRuleProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			RuleInfo ruleInfo = checkUserData(this, actionInfo, RuleInfo.class, "%selectRule");
			openOrFocusPropertiesDialog(ruleInfo);
		}
	},
	showSynonymProperties { //action.showSynonymProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			SynonymInfo synInfo = checkUserData(this, actionInfo, SynonymInfo.class, "%selectSynonym");
			openOrFocusPropertiesDialog(synInfo);
		}
	},
	showSequenceProperties { //action.showSequenceProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			SequenceInfo seqInfo = checkUserData(this, actionInfo, SequenceInfo.class, "%selectSequence");
			openOrFocusPropertiesDialog(seqInfo);
		}
	},
	showProcedureProperties { //action.showProcedureProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			ProcedureInfo procInfo = checkUserData(this, actionInfo, ProcedureInfo.class, "%selectProcedure");
			openOrFocusPropertiesDialog(procInfo);
		}
	},
	showDBeventProperties { //action.showDBeventProperties.triggerText=Properties
			@Override
			public void perform(ActionInfo actionInfo) {
				DbEventInfo eventInfo = checkUserData(this, actionInfo, DbEventInfo.class, "%selectDBevent");
				openOrFocusPropertiesDialog(eventInfo);
			}
	},
	showUserProperties { //action.showUserProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			UserInfo userInfo = null;
			// An owner node carries only a name, so the matching UserInfo is looked up in the
			// instance's user list, which is loaded first if usersList is null. Names are compared
			// with String.equals, so case must match exactly, and no match throws
			// IllegalStateException.
			if (actionInfo.contextMenuType == ContextMenuType.OWNER) {
				InstanceInfo instanceInfo = actionInfo.getInstance();
				if (instanceInfo.usersList == null) {
					instanceInfo.getUsers(false);
				}
				OwnerInfo ownerInfo = (OwnerInfo)actionInfo.userData;
				String userName = ownerInfo.getName();
				for (UserInfo info : instanceInfo.usersList) {
					if (info.getName().equals(userName)) {
						userInfo = info;
						break;
					}
				}
				if (userInfo == null) {
					throw new IllegalStateException(Intl.getString("errorCouldNotFindUser"));
				}
			} else {
				userInfo = checkUserData(this, actionInfo, UserInfo.class, "%selectUser");
			}
			openOrFocusPropertiesDialog(userInfo);
		}
	},
	showGroupProperties { //action.showGroupProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			GroupInfo groupInfo = checkUserData(this, actionInfo, GroupInfo.class, "%selectGroup");
			openOrFocusPropertiesDialog(groupInfo);
		}
	},
	showRoleProperties { //action.showRoleProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			RoleInfo roleInfo = checkUserData(this, actionInfo, RoleInfo.class, "%selectRole");
			openOrFocusPropertiesDialog(roleInfo);
		}
	},
	showProfileProperties { //action.showProfileProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			ProfileInfo profileInfo = checkUserData(this, actionInfo, ProfileInfo.class, "%selectProfile");
			openOrFocusPropertiesDialog(profileInfo);
		}
	},
	showConnectionDialog { 					//action.showConnectionDialog.triggerText=Connection...
		//TODO Not implemented yet
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	disconnectInstance { //action.disconnectInstance.triggerText=Disconnect
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo instance = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// The flag is false here and true in removeInstance, the only difference between the
			// two calls.
			actionInfo.appObj.instanceExplorer.promptAndDisconnectOrRemove(instance, false);
		}
	},
	removeInstance { //action.removeInstance.triggerText=Remove
		@Override
		public void perform(ActionInfo actionInfo) {
			// A bare ConnectionInfo in userData is removed through removeConnection. Otherwise the
			// selected instance goes through promptAndDisconnectOrRemove.
			if (actionInfo.userData instanceof ConnectionInfo) {
				actionInfo.appObj.instanceExplorer.removeConnection((ConnectionInfo)actionInfo.userData);
			} else {
				InstanceInfo instance = actionInfo.getInstance();
				actionInfo.appObj.instanceExplorer.promptAndDisconnectOrRemove(instance, true);
			}
		}
	},
	moveInstanceUp { //action.moveInstanceUp.triggerText=Move Up
		@Override
		public void perform(ActionInfo actionInfo) {
			// For a bare ConnectionInfo the instance argument is null. For an instance, both the
			// instance and its own ConnectionInfo are passed. moveInstanceDown follows the same
			// pattern.
			if (actionInfo.userData instanceof ConnectionInfo) {
				actionInfo.appObj.instanceExplorer.moveConnectionUp(null, (ConnectionInfo)actionInfo.userData);
			} else {
				InstanceInfo instance = actionInfo.getInstance();
				actionInfo.appObj.instanceExplorer.moveConnectionUp(instance, instance.getConnectionInfo());
			}
		}
	},
	moveInstanceDown { //action.moveInstanceDown.triggerText=Move Down
		@Override
		public void perform(ActionInfo actionInfo) {
			if (actionInfo.userData instanceof ConnectionInfo) {
				actionInfo.appObj.instanceExplorer.moveConnectionDown(null, (ConnectionInfo)actionInfo.userData);
			} else {
				InstanceInfo instance = actionInfo.getInstance();
				actionInfo.appObj.instanceExplorer.moveConnectionDown(instance, instance.getConnectionInfo());
			}
		}
	},
	newQueryWithCurrentConnection { //action.newQueryWithCurrentConnection.triggerText=New Query with Current Connection
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.setRibbonBarTab(DirectorMain.RibbonBarTab.QUERY);
			new QueryDocument(actionInfo.appObj, actionInfo.getInstance(), actionInfo.getDatabase());
		}
	},
	startInstance { //action.startInstance.triggerText=Start
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// startInstance uses the one-argument StartSheet constructor; the other start actions
			// pass explicit StartOptions and false.
			new StartSheet(ii);
		}
	},
	startInstanceAsService { //action.startInstanceAsService.triggerText=Start as Service
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// The only option set here is asService = true.
			StartOptions options = new StartOptions();
			options.asService = true;
			new StartSheet(ii, options, false);
		}
	},
	stopInstance { //action.stopInstance.triggerText=Stop
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			new StopSheet(ii);
		}
	},
	showLogFile { //action.showLogFile.triggerText=
		@Override
		public void perform(ActionInfo actionInfo) {
			checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			// An instance and an Integer userData are both required. The first check's result is
			// discarded and only guards the call.
			Integer index = checkUserData(this, actionInfo, Integer.class);
			actionInfo.appObj.showLogFileByIndex(index);
		}
	},
	supportLogs { //action.supportLogs.triggerText=Support Log...
		@Override
		public void perform(ActionInfo actionInfo) {
			new LogDocument(actionInfo.appObj, actionInfo.getInstance());
		}
	},
	configureInstance { //action.configureInstance.triggerText=Configure Instance
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Need to implement this
			throw new UnsupportedOperationException();
		}
	},
	newDatabaseQuery { //action.newDatabaseQuery.triggerText=Database Query
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.setRibbonBarTab(DirectorMain.RibbonBarTab.QUERY);
			new QueryDocument(actionInfo.appObj, actionInfo.getInstance(), actionInfo.getDatabase());
		}
	},
	newServerConfiguration { //action.newServerConfiguration.triggerText=Server Configuration
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO Need to implement this
			throw new UnsupportedOperationException();
		}
	},
	setStartupCount { //action.setStartupCount.triggerText=Set Startup Count
		@Override
		public void perform(ActionInfo actionInfo) {
			// userData is cast to ServerBranchClass without a check.
			new SetStartupCountDialog(actionInfo.getInstance(), (ServerBranchClass)actionInfo.userData);
		}
	},
	startServerComponent { //action.startServerComponent.triggerText=Start
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			StartOptions options = new StartOptions();

			// For SERVER and SERVER_COMPONENT nodes the server class comes from the node's
			// ServerBranchClass, and for DEFAULT_NODE from the parent's. Any other node type
			// throws UnsupportedOperationException.
			switch (actionInfo.contextMenuType) {
				case SERVER:
				case SERVER_COMPONENT:
					options.server = checkUserData(this, actionInfo.userData, ServerBranchClass.class).getRunningClass();
					break;
				case DEFAULT_NODE:
					options.server = checkUserData(this, actionInfo.parentUserData, ServerBranchClass.class).getRunningClass();
					break;
				default:
					throw new UnsupportedOperationException();
			}
			// Start is refused with an error dialog in two cases: INGRES or STAR while no IUSVR
			// server runs, and RMCMD while no INGRES server runs. In every other case the start
			// sheet opens.
			if (options.server == IngresServer.INGRES || options.server == IngresServer.STAR) {
				if (ii.getNumberofRunningServers(IngresServer.IUSVR) == 0) {
					String text = Intl.formatString("startStop.dbmsStartRefusalText");
					new MessageDialog(actionInfo.appObj.mainWindow, MessageType.ERROR, text);
					return;
				}
			}
			if (options.server == IngresServer.RMCMD) {
				if (ii.getNumberofRunningServers(IngresServer.INGRES) == 0) {
					String text = Intl.formatString("startStop.rmcmdStartRefusalText");
					new MessageDialog(actionInfo.appObj.mainWindow, MessageType.ERROR, text);
					return;
				}
			}
			new StartSheet(ii, options, false);
		}
	},
	stopServerComponent { //action.stopServerComponent.triggerText=Stop
		@Override
		public void perform(ActionInfo actionInfo) {
			final InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			final StopOptions options = new StopOptions();
			// The server class is resolved as in startServerComponent. For a SERVER_COMPONENT
			// whose branch is not in singleNodeSet, the node's text is also put into
			// options.connectId.
			switch (actionInfo.contextMenuType) {
				case SERVER:
					options.server = checkUserData(this, actionInfo.userData, ServerBranchClass.class).getRunningClass();
					break;
				case SERVER_COMPONENT: {
					final ServerBranchClass serverBranch = checkUserData(this, actionInfo.userData, ServerBranchClass.class);
					options.server = serverBranch.getRunningClass();
					if (ServerBranchClass.singleNodeSet().contains(serverBranch) == false) {
						options.connectId = actionInfo.currentNode.getText();
					}
					break;
				}
				case DEFAULT_NODE:
					options.server = checkUserData(this, actionInfo.parentUserData, ServerBranchClass.class).getRunningClass();
					break;
				default:
					throw new UnsupportedOperationException();
			}
			// Stopping IINMSVR always asks for confirmation first. The StopSheet opens from the
			// listener only when the dialog result is true.
			if (options.server == IngresServer.IINMSVR) {
				DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener() {
					public void dialogClosed(Dialog dialog, boolean modal) {
						if (dialog.getResult()) {
							new StopSheet(ii, options, false);
						}
					}
				};
				String title = Intl.getString("startStop.confirmationTitle");
				String text = Intl.formatString("startStop.nameServerWarningText");
				MessageDialog.showConfirmation(actionInfo.appObj.mainWindow, title, text, confirmationDialogCloseListener);
				return;
			}
			// INGRES asks for confirmation only while an RMCMD server runs, and IUSVR only while
			// an INGRES or STAR server runs; otherwise the stop starts at once. ii and options are
			// final because the listeners capture them.
			if (options.server == IngresServer.INGRES) {
				if (ii.getNumberofRunningServers(IngresServer.RMCMD) > 0) {
					DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener() {
						public void dialogClosed(Dialog dialog, boolean modal) {
							if (dialog.getResult()) {
								new StopSheet(ii, options, false);
							}
						}
					};
					String title = Intl.getString("startStop.confirmationTitle");
					String text = Intl.formatString("startStop.dbmsStopWarningText");
					MessageDialog.showConfirmation(actionInfo.appObj.mainWindow, title, text, confirmationDialogCloseListener);
					return;
				}
			}
			if (options.server == IngresServer.IUSVR) {
				if (ii.getNumberofRunningServers(IngresServer.INGRES) > 0
					|| ii.getNumberofRunningServers(IngresServer.STAR) > 0) {
					DialogCloseListener confirmationDialogCloseListener = new DialogCloseListener() {
						public void dialogClosed(Dialog dialog, boolean modal) {
							if (dialog.getResult()) {
								new StopSheet(ii, options, false);
							}
						}
					};
					String title = Intl.getString("startStop.confirmationTitle");
					String text = Intl.formatString("startStop.recoveryStopWarningText");
					MessageDialog.showConfirmation(actionInfo.appObj.mainWindow, title, text, confirmationDialogCloseListener);
					return;
				}
			}
			new StopSheet(ii, options, false);
		}
	},
	showServerProperties { //action.showServerProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo info = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
			ServerBranchClass serverBranchClass = null;
			Object userData = actionInfo.userData;
			// A ServerBranchClass, or a default node whose branch class is read from it, selects
			// the configuration section. Anything else passes null to ConfigPropertiesDialog.
			if (userData instanceof ServerBranchClass) {
				serverBranchClass = (ServerBranchClass)userData;
			} else if (userData instanceof ServerBranchDefaultNode) {
				serverBranchClass = ((ServerBranchDefaultNode)userData).getServerBranchClass();
			}
			new ConfigPropertiesDialog(info, serverBranchClass);
		}
	},
	renameObject { //action.renameObject.triggerText=Rename
		@Override
		public void perform(ActionInfo actionInfo) {
			//TODO This will probably need a dialog asking for the new name
			throw new UnsupportedOperationException();
		}
	},
	expandTreeBranch {
		@Override
		public void perform(ActionInfo actionInfo) {
			TreeView treeView = (TreeView)actionInfo.comp;
			// otherData must carry the tree path to expand, and comp must be the TreeView.
			Sequence.Tree.Path path = (Sequence.Tree.Path)actionInfo.otherData;
			// Expansion waits on OS authentication. checkForOSAuth throws
			// NeedAuthenticationException on a first attempt without it, and on a retry shows the
			// message and stops here.
			if (checkForOSAuth(actionInfo, "%errorNeedOsAuthorization") == false) {
				return;
			}
			treeView.expandBranch(path);
		}
	},
	showConnectionDialogForSCD { 					//action.showConnectionDialogForSCD.triggerText=Connection...
		//TODO Not implemented yet
		@Override
		public void perform(ActionInfo actionInfo) {
			throw new UnsupportedOperationException();
		}
	},
	testConnectivityOfSCD { //action.testConnectivityOfSCD.triggerText=Test Connectivity
		@Override
		public void perform(ActionInfo actionInfo) {
			VnodeInfo vInfo = checkUserData(this, actionInfo, VnodeInfo.class);
			new TestVnodeDialog(vInfo);
		}
	},
	configurePermissions { //action.configurePermissions.triggerText=Permissions...
		@Override
		public void perform(ActionInfo actionInfo) {
			Info info = null;
			// An Info in userData is used as is, and the string INSTANCE builds a new
			// InstallationInfo for the selected instance. Anything else reaches the dialog as
			// null.
			if (actionInfo.userData instanceof Info) {	//Installation or Database
				info = (Info)actionInfo.userData;
			} else if (actionInfo.userData instanceof String && actionInfo.userData.toString().equals("INSTANCE")) {
				info = new InstallationInfo(actionInfo.getInstance());
			}
			new PermissionsDialog(info);
		}
	},
	startStopRecording { //action.startStopRecording.triggerText=Start/Stop Recording
		@Override
		public void perform(ActionInfo actionInfo) {
			actionInfo.appObj.startStopQueryRecording();
		}
	},
	runScript { //action.runScript.triggerText=Run Script...
		@Override
		public void perform(ActionInfo actionInfo) {
			// Only the vnodes folder has a script to run; other menu types do nothing.
			switch (actionInfo.contextMenuType) {
				case VNODES_FOLDER:
					new NameServerScriptDialog(actionInfo.appObj, actionInfo.getInstance());
					break;
				default:
					break;
			}
		}
	},
	showHadoopProperties { //action.showHadoopProperties.triggerText=Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			new ConfigPropertiesDialog(actionInfo.getInstance(), ServerBranchClass.HADOOP);
		}
	},
	linkDFSHealth { //action.linkDFSHealth.triggerText=DFS Health
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = actionInfo.getInstance();
			ii.showDFSHealthPage();
		}
	},
	showVectorwiseProperties { //action.showVectorwiseProperties.triggerText=Vectorwise Properties
		@Override
		public void perform(ActionInfo actionInfo) {
			final InstanceInfo ii = actionInfo.getInstance();
			final InstanceObject instObj = ii.getInstanceObject();
			// With a negative checkAPIVersion(0, 6, 1) result and no authenticated OS user, the
			// action throws NeedAuthenticationException for OS_AUTH instead of opening the dialog.
			// Any other version result skips this check.
			if ((instObj.checkAPIVersion(0, 6, 1) < 0)
				&& instObj.hasAuthenticatedOSUser() == false) {
				throw NeedAuthenticationException.getInstance(MissingAuthenticationType.OS_AUTH);
			}
			new VectorwisePropertiesDialog(actionInfo.getInstance());
		}
	},
	showOSAuthMessage {
		@Override
		public void perform(ActionInfo actionInfo) {
			final InstanceInfo ii = actionInfo.getInstance();
			final InstanceObject instObj = ii.getInstanceObject();
			final IIapi inst = instObj.getInst();
			final SessionAuth sessionAuth = inst.getSessionAuth();
			// usingDBMSAuth is a Boolean that may be null, which the condition below treats as
			// false.
			final Boolean usingDBMSAuth = inst.usingDBMSAuth();
			final boolean hasAuthenticatedOSUser = inst.hasAuthenticatedOSUser();
			// The info alert appears only when all of these hold: DBMS authentication is in use,
			// an OS user is also authenticated, no alternate UID is set (null or empty), and the
			// instance is running.
			if (usingDBMSAuth != null && usingDBMSAuth && hasAuthenticatedOSUser) {
				String altUID = sessionAuth.getAltUID();
				if ((altUID == null || altUID.isEmpty())) {
					if (ii.isRunning()) {
						DialogUtil.showSimpleAlert(MessageType.INFO
							, Intl.formatString("unexpectedOSAuth", instObj.getName(), sessionAuth.getUID())
							, actionInfo.appObj.mainWindow);
					}
				}
			}
			// The queue is advanced whether or not the alert was shown, so this action can sit in
			// the middle of a queued chain.
			actionInfo.appObj.performNextQueuedAction();
		}
	},
	setDBMSTraceOptions { //action.setDBMSTraceOptions.triggerText=Set DBMS Trace Options...
		@Override
		public void perform(ActionInfo actionInfo) {
			DatabaseInfo dbInfo = actionInfo.getDatabase();
			// With a database selected, the trace dialog opens for that database; otherwise a
			// selected instance is required.
			if (dbInfo != null) {
				new SetTracePointDialog(dbInfo);
			} else {
				InstanceInfo ii = checkUserData(this, actionInfo.getInstance(), InstanceInfo.class, "%selectInstance");
				new SetTracePointDialog(ii);
			}
		}
	},
	scriptUsers { //action.scriptUsers.triggerText=Script Users
		@Override
		public void perform(ActionInfo actionInfo) {
			InstanceInfo ii = actionInfo.getInstance();
			DatabaseInfo dbInfo = actionInfo.getDatabase();
			// The script document is built from the selected instance and database plus the script
			// path and title, then runScriptAndDisplay runs it.
			ScriptAsDocument doc = new ScriptAsDocument(actionInfo.appObj, ii, dbInfo, "test/scripts/all_users_script.sql", Intl.getString("allUsers"));
			doc.runScriptAndDisplay();
		}
	},
	;

	/**
	 * openFile2 is the only constant that defers its work through
	 * ApplicationContext.scheduleCallback. The others act, or open their dialog or sheet, before
	 * returning.
	 */
	public abstract void perform(ActionInfo actionInfo);

	/**
	 * Shared by all constants, this maps each Info to its open properties dialog. The reverse
	 * lookup lets the close listener find the key from the dialog alone.
	 */
	private static BidiMap<Info<?>, GenericDialogBase> openPropertiesDialogs = new BidiMap<>();
	/**
	 * One listener serves every properties dialog, because it locates the map entry through the
	 * dialog rather than holding an Info.
	 */
	private static CloseListener closeListener = new CloseListener();
	private static void openOrFocusPropertiesDialog(Info<?> info) {
		// A dialog already registered for this Info is focused. Otherwise a new
		// GenericPropertiesDialog is created, registered and given the listener that unregisters
		// it on close.
		GenericDialogBase dialog = openPropertiesDialogs.get(info);
		if (dialog == null) {
			dialog = new GenericPropertiesDialog(info);
			openPropertiesDialogs.put(info, dialog);
			dialog.getCloseListeners().add(closeListener);
		} else {
			dialog.setFocus();
		}
	}
	private static class CloseListener implements GenericDialogCloseListener {
		@Override
		public void dialogClosed(GenericDialogBase dialog) {
			// getKey gives null for a dialog that is not in the map, and then nothing is removed.
			Info<?> info = openPropertiesDialogs.getKey(dialog);
			if (info != null) {
				openPropertiesDialogs.remove(info);
			}
		}
	}

	private static TableInfo getTableInfo(Actions action, ActionInfo actionInfo) {
		// Resolves the table object and requires it to be exactly a TableInfo; null or another
		// class throws IllegalStateException with the select-table message.
		Object userData = getTableInfoObject(action, actionInfo);
		return checkUserData(action, userData, TableInfo.class, "%selectTable");
	}
	private static Object getTableInfoObject(Actions action, ActionInfo actionInfo) {
		Object userData = null;
		// With no context menu type the result is null. Table nodes give their own data, table
		// subfolders their parent's, and leaf nodes such as a column or index the table in their
		// tbi field. Example: for a COLUMN node userData is a ColumnInfo and the result is
		// columnInfo.tbi.
		if (actionInfo.contextMenuType != null) {
			switch (actionInfo.contextMenuType) {
				case TABLE:
				case SYSTEM_TABLE:
					userData = actionInfo.userData;
					break;
				case COLUMNS_FOLDER:
				case KEYS_FOLDER:
				case CONSTRAINTS_FOLDER:
				case PARTITIONS_FOLDER:
				case INDEXES_FOLDER:
				case RULES_FOLDER:
					userData = actionInfo.parentUserData;
					break;
				case SYSTEM_INDEXES_FOLDER:
				case SYSTEM_RULES_FOLDER:
					// The system indexes and rules folders sit one level deeper, so the table is
					// the user data of the parent node's parent.
					userData = actionInfo.parentNode.getParent().getUserData();
					break;
				case COLUMN:
					ColumnInfo columnInfo = checkUserData(action, actionInfo, ColumnInfo.class);
					userData = columnInfo.tbi;
					break;
				case KEY:
					KeyInfo keyInfo = checkUserData(action, actionInfo, KeyInfo.class);
					userData = keyInfo.tbi;
					break;
				case CONSTRAINT:
					ConstraintInfo constraintInfo = checkUserData(action, actionInfo, ConstraintInfo.class);
					userData = constraintInfo.tbi;
					break;
				case INDEX:
				case SYSTEM_INDEX:
					IndexInfo indexInfo = checkUserData(action, actionInfo, IndexInfo.class);
					userData = indexInfo.tbi;
					break;
				case RULE:
				case SYSTEM_RULE:
					RuleInfo ruleInfo = checkUserData(action, actionInfo, RuleInfo.class);
					userData = ruleInfo.tbi;
					break;
				// Other node types yield null, which getTableInfo turns into an
				// IllegalStateException.
				default:
					break;
			}
		}
		return userData;
	}
	/**
	 * The two overloads without a message throw IllegalArgumentException naming the action, and
	 * the message says whether the object was null or of the wrong class.
	 */
	private static <T> T checkUserData(Actions action, ActionInfo actionInfo, Class<T> clazz) {
		Object userData = actionInfo.userData;
		return checkUserData(action, userData, clazz);
	}
	private static <T> T checkUserData(Actions action, Object userData, Class<T> clazz) {
		if (userData == null) {
			throw new IllegalArgumentException(String.format("Null object is not usable for '%1$s'", action.toString()));
		}
		// The class must match exactly, so an instance of a subclass of clazz fails this check
		// even though clazz.cast would accept it.
		if (clazz.equals(userData.getClass()) == false) {
			throw new IllegalArgumentException(String.format("Wrong type of object for '%1$s': %2$s", action.toString(), userData.getClass().getName()));
		}
		return clazz.cast(userData);
	}
	/**
	 * The overloads with a message throw IllegalStateException carrying that message for both a
	 * null and a wrong class, without naming the action.
	 */
	private static <T> T checkUserData(Actions action, ActionInfo actionInfo, Class<T> clazz, String message) {
		return checkUserData(action, actionInfo.userData, clazz, message);
	}
	private static <T> T checkUserData(Actions action, Object userData, Class<T> clazz, String message) {
		if (userData == null || clazz.equals(userData.getClass()) == false) {
			throw new IllegalStateException(message);
		}
		return clazz.cast(userData);
	}
	private static boolean checkForOSAuth(ActionInfo actionInfo, String msgKey) {
		// Returns false without a message when no instance is selected, and true when the instance
		// has an authenticated OS user. Without one, a first attempt throws
		// NeedAuthenticationException for OS_AUTH, while a retry (actionInfo.retrying true) shows
		// msgKey and returns false.
		final InstanceInfo ii = actionInfo.getInstance();
		if (ii != null) {
			final InstanceObject instObj = ii.getInstanceObject();
			if (instObj.hasAuthenticatedOSUser() == false) {
				if (actionInfo.retrying == false) {
					throw NeedAuthenticationException.getInstance(MissingAuthenticationType.OS_AUTH);
				} else {
					AppUtil.info(msgKey);
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static final String VECTORWISE_LOG_NAME = "vectorwise.log";
	public static final String ERROR_LOG_NAME = "errlog.log";

	/**
	 * Builds a new EnumSet on every call, so a caller may change the returned set without
	 * affecting later calls.
	 */
	public static EnumSet<Actions> getNonVectorwiseActionSet() {
		return EnumSet.of(modifyUserTables
			,createProcedure, deleteProcedure, showProcedureProperties
			,createSequence, deleteSequence, showSequenceProperties
			,createDBevent, deleteDBevent, showDBeventProperties
			,createRule, deleteRule, showRuleProperties
		);
	}

	/**
	 * Returns a fresh set like getNonVectorwiseActionSet does; modifyUserTables appears in both
	 * sets.
	 */
	public static EnumSet<Actions> getDatabaseActionSet() {
		return EnumSet.of(createDatabase
			,backupDatabase, restoreDatabase, generateStatistics, printStatistics, modifySystemCatalogs, modifyUserTables, verifyDatabase, alterDatabase, informationDatabase, unloadDatabase, reloadDatabase, copyDatabase, duplicateDatabase, deleteDatabase, showDatabaseProperties
			,createTable, deleteTable, showTableProperties
			,indexRelations, deleteIndex, showIndexProperties
			,createView, deleteView, showViewProperties
			,createSynonym, deleteSynonym, showSynonymProperties
			,createUser, modifyUser, deleteUser, scriptUsers, showUserProperties
			,createGroup, modifyGroup, deleteGroup, showGroupProperties
			,createRole, modifyRole, deleteRole, showRoleProperties
			,createProfile, modifyProfile, deleteProfile, showProfileProperties
			,monitoring
		);
	}

	/**
	 * Walks up from the component's parent, recursing until a container implements HelpAvailable,
	 * and returns null once the root has been passed. The component itself is never tested.
	 */
	private static Container getFirstParentWithHelpAvailable(Component component) {
		if (component == null) {
			return null;
		}
		Container container = component.getParent();
		if (container == null) {
			return null;
		}
		if (container instanceof HelpAvailable) {
			return container;
		}
		return getFirstParentWithHelpAvailable(container);
	}
}

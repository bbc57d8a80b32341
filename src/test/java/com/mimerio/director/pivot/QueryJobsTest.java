/*
 * Exercises query documents end to end against the instance whose short name ends in "/II", in a
 * database of its own. Each test opens a QueryDocument through an action, sets its text on the
 * event thread and performs an action such as executeQuery. It then polls with waitFor until the
 * document stops running or an expected window appears. Private widgets of documents, dialogs and
 * sheets are read by field name through GuiHarness.field, so renaming them breaks these tests. The
 * static app, instance and database are set once in start(), and close() clears each document's
 * modified flag so removal never asks to save.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.window;
import static com.mimerio.director.pivot.GuiHarness.find;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Clipboard;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.DialogStateListener;
import org.apache.pivot.wtk.FileBrowser;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TabPane;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.Window;
import org.apache.pivot.wtk.text.Paragraph;
import org.apache.pivot.wtk.text.TextSpan;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.controls.FileBrowserWithCharset;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.QueryOptionsDialog;
import com.mimerio.director.pivot.dialogs.QueryRecordingDialog;
import com.mimerio.director.pivot.documents.MDIDocument;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.query.QueryRecording;
import com.mimerio.util.Intl;

import mgmtsvr.Installation;

/**
 * The query document jobs (open, run, parse, cancel, disconnect, results, editing, open table,
 * recording, query options) done through the program's actions and documents against the
 * stand-in, in a database of their own; plus an SQL error and a save the folder refuses.
 */
class QueryJobsTest {
	/**
	 * Name of the database every test creates its tables in; start() creates it only if the
	 * catalog lacks it.
	 */
	private static final String DB = "qjobs";
	private static DirectorMain app;
	private static InstanceInfo ii;
	private static DatabaseInfo db;

	/**
	 * Static, so JUnit makes one folder for the whole class, and every test's files share it.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		app = GuiHarness.start();
		Installation inst = GuiHarness.server().getInstallation();
		// Picks the first connected instance whose short name ends in "/II"; with none, ii is null
		// and the assertion fails.
		ii = onEdt(() -> app.instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
		assertNotNull(ii);
		if (!inst.catalog.exists(DB)) {
			inst.catalog.createDatabase(DB, inst.owner);
		}
		db = onEdt(() -> {
			// Reloading makes a database created just above appear in dbs.
			ii.loadDatabases(true);
			return ii.dbs.get(DB);
		});
		assertNotNull(db);
	}

	@Test
	void opensSavesAndSwitchesQueryWindows() throws Exception {
		// Opened from the instance, the document has no database, so its database label is empty.
		QueryDocument onInstance = newDoc(Actions.newDatabaseEngineQuery, new ActionInfo(ii.instTree));
		assertEquals(ii, onInstance.getCurrentInstance());
		assertEquals("", onEdt(() -> this.<Label>field(onInstance, "databaseNameLabel").getText()));
		// Opened from the database context, the document's label shows the database name.
		QueryDocument onDatabase = newDoc(Actions.newDatabaseQuery, context(db));
		assertEquals(DB, onEdt(() -> this.<Label>field(onDatabase, "databaseNameLabel").getText()));

		// Open a file written in ISO-8859-1 with that charset.
		File latin = dir.resolve("latin.sql").toFile();
		// In ISO-8859-1 the é is one byte, which is not valid UTF-8 on its own, so reading it back
		// as é proves the chosen charset was used.
		Files.write(latin.toPath(), "-- caf\u00e9\nselect 1;\n".getBytes(StandardCharsets.ISO_8859_1));
		perform(Actions.openFile, new ActionInfo(ii.instTree));
		QueryDocument opened = fileSheetThenDoc(latin, "ISO-8859-1");
		assertEquals("latin.sql", onEdt(opened::getName));
		assertEquals("-- caf\u00e9\nselect 1;\n", text(opened));

		// Save writes back with the file's charset; Save As writes a new file with the one chosen.
		type(opened, "-- x\n");
		perform(Actions.saveFile, new ActionInfo(opened));
		waitFor(() -> !onEdt(opened::isModified), 10000);
		assertEquals("-- x\n-- caf\u00e9\nselect 1;\n", new String(Files.readAllBytes(latin.toPath()), StandardCharsets.ISO_8859_1));
		File utf = dir.resolve("utf.sql").toFile();
		// After Save As the document is renamed to the new file, so later saves go to utf.sql.
		perform(Actions.saveFileAs, new ActionInfo(opened));
		chooseFile(utf, "UTF-8");
		waitFor(utf::exists, 10000);
		assertEquals("-- x\n-- caf\u00e9\nselect 1;\n", new String(Files.readAllBytes(utf.toPath()), StandardCharsets.UTF_8));
		assertEquals("utf.sql", onEdt(opened::getName));

		// Save All saves every modified document and leaves no action waiting in the queue.
		File other = dir.resolve("other.sql").toFile();
		// onDatabase gets a file of its own first, so Save All can save it without opening a file
		// sheet.
		onEdt(() -> {
			onDatabase.setText("select 2;");
			return onDatabase.saveAs(other, "UTF-8");
		});
		type(opened, "-- y\n");
		type(onDatabase, "-- z\n");
		perform(Actions.saveAllFiles, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> !opened.isModified() && !onDatabase.isModified()), 10000);
		assertTrue(new String(Files.readAllBytes(other.toPath()), StandardCharsets.UTF_8).startsWith("-- z\n"));
		// opened is now backed by utf.sql, so its new first line lands there.
		assertTrue(new String(Files.readAllBytes(utf.toPath()), StandardCharsets.UTF_8).startsWith("-- y\n"));
		// A short pause lets queued actions run before the private action queue must be empty.
		Thread.sleep(500);
		assertTrue(onEdt(() -> this.<java.util.Deque<?>>field(app, "actionList").isEmpty()));

		// Switch documents by their place in the window list, then close the current one.
		int index = onEdt(() -> app.rightContentTabPane.getTabs().indexOf(onInstance));
		ActionInfo select = new ActionInfo(app.mainWindow);
		select.userData = index;
		perform(Actions.selectMdiDocument, select);
		waitFor(() -> onEdt(app::getCurrentDoc) == onInstance, 10000);
		perform(Actions.closeFile, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> app.rightContentTabPane.getTabs().indexOf(onInstance)) < 0, 10000);
		close(onDatabase, opened);
	}

	@Test
	void runsStatementsAndShowsTheRowsInTheGrid() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		// Only pear (12) and plum (30) pass qty > 10, giving the two rows "2,pear,12" and
		// "3,plum,30".
		run(doc, "create table qj_fruit (id integer not null, name varchar(20), qty integer);\n"
			+ "insert into qj_fruit values (1, 'apple', 5);\n"
			+ "insert into qj_fruit values (2, 'pear', 12);\n"
			+ "insert into qj_fruit values (3, 'plum', 30);\n"
			+ "select id, name, qty from qj_fruit where qty > 10;\n", Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		assertEquals(List.of("2,pear,12", "3,plum,30"), gridRows(doc));
		// No error link means the run raised no SQL error.
		assertNull(onEdt(() -> field(doc, "errorLink")));
		close(doc);
	}

	@Test
	void promptsForTheInputStatement() throws Exception {
		// Answering bob makes the script print "Hello bob" into the text results.
		List<String> lines = runAnsweringInput("var name = 'x'; input 'Your name', name; print 'Hello ' + name;", "bob");
		assertTrue(lines.contains("Hello bob"), lines.toString());
	}

	@Test
	void readsANumberTypedWithGroupingIntoTheInputStatement() throws Exception {
		// As the user types it in this machine's locale, e.g. "1,000.5".
		String amount = java.text.NumberFormat.getInstance().format(1000.5);
		// The number is typed in its locale form with grouping, and the script must still print it
		// plainly as 1000.5.
		List<String> lines = runAnsweringInput("var amount = 0.5; input 'Amount', amount:double; print 'Amount ' + amount;", amount);
		assertTrue(lines.stream().anyMatch(l -> l.equals("Amount 1000.5")), lines.toString());
	}

	/** Runs the script in a new query window, types the answer into its input prompt, and @return the output lines. */
	private List<String> runAnsweringInput(String script, String answer) throws Exception {
		// Results go to text so the printed lines can be read back as list rows by textLines.
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		onEdt(() -> {
			doc.setText(script);
			app.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_TEXT);
			return null;
		});
		perform(Actions.executeQuery, new ActionInfo(app.mainWindow));
		// Waits for any Prompt window, which the input statement opens.
		Prompt prompt = window(Prompt.class, p -> true);
		// A sheet closed while it still slides open stays open, as it would for a user's click.
		Thread.sleep(1000);
		onEdt(() -> {
			find(prompt, TextInput.class).setText(answer);
			// Option 0 is selected before closing so the prompt counts as answered.
			prompt.setSelectedOptionIndex(0);
			prompt.close(true);
			return null;
		});
		// textLines is called inside onEdt because it reads widgets without switching threads
		// itself.
		waitFor(() -> !doc.isRunning(), 20000);
		List<String> lines = onEdt(() -> textLines(doc));
		close(doc);
		return lines;
	}

	@Test
	void showsAnSqlErrorInTheMessages() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		onEdt(() -> {
			// The table does not exist, so the run must raise an error naming it.
			doc.setText("select * from qj_no_such_table;");
			return null;
		});
		perform(Actions.executeQuery, new ActionInfo(app.mainWindow));
		// The error dialog must be dismissed before the run can finish.
		dismiss(message("qj_no_such_table"));
		waitFor(() -> !doc.isRunning(), 10000);
		// The error leaves an error link in the document.
		assertNotNull(onEdt(() -> field(doc, "errorLink")));
		close(doc);
	}

	@Test
	void parseReportsTheLineOfASyntaxErrorAndHighlightsIt() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		onEdt(() -> {
			doc.setText("select 1;\nselect 2;\nselct qty fruit where;\n");
			return null;
		});
		perform(Actions.parseQuery, new ActionInfo(app.mainWindow));
		dismiss(message("line 3"));
		// The parser highlights the token qty on the bad line by selecting it in the editor.
		assertEquals("qty", onEdt(() -> this.<TextPane>field(doc, "editArea").getSelectedText()));
		assertFalse(doc.isRunning());
		close(doc);
	}

	@Test
	void cancelsALongQuery() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		onEdt(() -> {
			// A recursive count to a very large number keeps the query busy long enough to cancel
			// it.
			doc.setText("with recursive t(n) as (select 1 union all select n + 1 from t where n < 1000000000)"
				+ " select count(*) from t;");
			app.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
			return null;
		});
		perform(Actions.executeQuery, new ActionInfo(app.mainWindow));
		waitFor(doc::isRunning, 10000);
		// A one-second pause ensures the query is under way before cancelQuery is performed.
		Thread.sleep(1000);
		perform(Actions.cancelQuery, new ActionInfo(app.mainWindow));
		waitFor(() -> !doc.isRunning(), 30000);
		// The canceled status text must appear among the labels of the status pane.
		assertTrue(onEdt(() -> labels(field(doc, "statusTextPane"))).contains(Intl.getString("queryDocument.canceled")));
		close(doc);
	}

	@Test
	void disconnectsAQueryWindow() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		// A successful run first proves the document is connected.
		run(doc, "select 1;", Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		perform(Actions.disconnectQuery, new ActionInfo(app.mainWindow));
		// Disconnecting clears the document's instance, and its status pane shows the disconnected
		// text.
		waitFor(() -> onEdt(doc::getCurrentInstance) == null, 10000);
		assertTrue(onEdt(() -> labels(field(doc, "statusTextPane"))).contains(Intl.getString("queryDocument.disconnected")));
		close(doc);
	}

	@Test
	void sendsResultsToTextGridAndFileAndCopiesAndSavesThem() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		run(doc, "create table qj_res (id integer, name varchar(10));\n"
			+ "insert into qj_res values (1, 'one');\ninsert into qj_res values (2, 'two');\n",
			Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		String select = "select id, name from qj_res where id > 1;";
		run(doc, select, Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		// Of ids 1 and 2, only 2 passes id > 1, whether the results go to the grid or to text.
		assertEquals(List.of("2,two"), gridRows(doc));
		run(doc, select, Prefs.DefaultResultDestination.RESULTS_TO_TEXT);
		assertTrue(onEdt(() -> textLines(doc)).stream().anyMatch(l -> l.contains("2") && l.contains("two")));
		assertFalse(onEdt(() -> textLines(doc)).stream().anyMatch(l -> l.contains("one")));

		File out = dir.resolve("results.txt").toFile();
		onEdt(() -> {
			doc.setText(select);
			app.setQueryResultChoice(Prefs.DefaultResultDestination.RESULTS_TO_FILE);
			return null;
		});
		perform(Actions.executeQuery, new ActionInfo(app.mainWindow));
		// RESULTS_TO_FILE opens a file sheet; no charset is picked, so the sheet's default charset
		// is used.
		chooseFile(out, null);
		// The file is polled until it is non-empty and the run is over, since writing can lag the
		// run's end.
		waitFor(() -> !doc.isRunning() && out.length() > 0, 20000);
		String written = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(written.contains("two") && !written.contains("one"), written);

		run(doc, select, Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		perform(Actions.copyCurrentResultTab, new ActionInfo(app.mainWindow));
		// The copied grid separates values with tabs, so row 2 appears as "2\ttwo".
		waitFor(() -> onEdt(() -> Clipboard.getContent() != null && Clipboard.getContent().getText().contains("2\ttwo")), 10000);
		File saved = dir.resolve("saved-results.txt").toFile();
		perform(Actions.saveCurrentResultTab, new ActionInfo(app.mainWindow));
		chooseFile(saved, null);
		waitFor(() -> saved.length() > 0, 10000);
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("2\ttwo"));
		close(doc);
	}

	@Test
	void editsFindsReplacesAndRecolours() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		// The editor is the document's private editArea TextPane.
		TextPane edit = onEdt(() -> field(doc, "editArea"));
		// The clipboard's text is pasted into the new, empty window.
		onEdt(() -> {
			// The clipboard is filled directly and the editor focused, so the paste action has a
			// target.
			org.apache.pivot.wtk.LocalManifest content = new org.apache.pivot.wtk.LocalManifest();
			content.putText("select name from pear;");
			Clipboard.setContent(content);
			edit.requestFocus();
			return null;
		});
		perform(Actions.performPaste, new ActionInfo(app.mainWindow));
		waitFor(() -> text(doc).startsWith("select name from pear;"), 10000);
		perform(Actions.performSelectAll, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> edit.getSelectionLength() > 0), 10000);
		perform(Actions.performCut, new ActionInfo(app.mainWindow));
		// After select all and cut, only whitespace may remain.
		waitFor(() -> text(doc).trim().isEmpty(), 10000);
		perform(Actions.performPaste, new ActionInfo(app.mainWindow));
		waitFor(() -> text(doc).startsWith("select name from pear;"), 10000);

		// The last key typed is undone.
		for (String key : new String[] { " ", "x" }) {
			onEdt(() -> {
				// Each key is inserted just before the last character, with a pause between keys;
				// undo must then remove the x.
				edit.setSelection(edit.getCharacterCount() - 1, 0);
				edit.insert(key);
				return null;
			});
			Thread.sleep(200);
		}
		perform(Actions.performUndo, new ActionInfo(app.mainWindow));
		waitFor(() -> !text(doc).contains("x"), 10000);

		// The replace action shows the find/replace fields, which are filled and run with Find
		// All.
		perform(Actions.replaceInDocument, new ActionInfo(app.mainWindow));
		onEdt(() -> {
			this.<TextInput>field(doc, "findTextInput").setText("pear");
			this.<TextInput>field(doc, "replaceTextInput").setText("plum");
			this.<PushButton>field(doc, "findAllButton").press();
			return null;
		});
		waitFor(() -> text(doc).startsWith("select name from plum;"), 10000);
		// A forward search from the end wraps to the beginning.
		onEdt(() -> {
			// Replace is switched off so Find Next only searches; the caret sits at the end,
			// forcing the wrap.
			this.<Checkbox>field(doc, "enableReplaceCheck").setSelected(false);
			this.<TextInput>field(doc, "findTextInput").setText("select");
			edit.setSelection(edit.getCharacterCount() - 1, 0);
			this.<PushButton>field(doc, "findNextButton").press();
			return null;
		});
		// The status label must show this exact text after the wrap.
		assertEquals("Reached the end; continued from the beginning.", onEdt(() -> this.<Label>field(doc, "findReplaceStatus").getText()));
		GuiHarness.waitForInsideMainWindow(this.<Label>field(doc, "findReplaceStatus"));

		// Keys typed faster than the colouring keeps up with all arrive, and recolouring keeps
		// the text and colours the keywords.
		String base = text(doc).replaceAll("\n$", "") + " -- fast typing";
		for (char c : " -- fast typing".toCharArray()) {
			// Each character is queued as its own event, so all of them can arrive before the
			// colouring catches up.
			java.awt.EventQueue.invokeLater(() -> {
				edit.setSelection(edit.getCharacterCount() - 1, 0);
				edit.insert(String.valueOf(c));
			});
		}
		waitFor(() -> text(doc).startsWith(base), 10000);
		Thread.sleep(500);
		perform(Actions.refreshColoring, new ActionInfo(app.mainWindow));
		Thread.sleep(500);
		assertTrue(text(doc).startsWith(base), text(doc));
		// After recolouring, the first span of the first paragraph must carry a foreground colour.
		assertNotNull(onEdt(() -> ((TextSpan)((Paragraph)edit.getDocument().get(0)).get(0)).getForegroundColor()));
		close(doc);
	}

	@Test
	void opensATableWithItsFirstRows() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		run(doc, "create table qj_open (id integer, name varchar(10));\n"
			+ "insert into qj_open values (1, 'a');\ninsert into qj_open values (2, 'b');\n"
			+ "insert into qj_open values (3, 'c');\n", Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		// The creating document is closed first, so the table opens in a fresh document.
		close(doc);
		TableInfo table = onEdt(() -> {
			// The table list is reloaded (true once loaded) so the new table is listed.
			db.loadTables(ContextMenuType.TABLE, db.tablesList != null);
			for (TableInfo t : db.tablesList) {
				if (t.obj.name.equals("qj_open")) {
					return t;
				}
			}
			return null;
		});
		assertNotNull(table);
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, ContextMenuType.TABLE, table.branch);
		MDIDocument before = onEdt(app::getCurrentDoc);
		perform(Actions.openTable, info);
		// The new document must differ from the one current before the action and be a query
		// document.
		waitFor(() -> onEdt(() -> app.getCurrentDoc() != before && app.getCurrentQueryDoc() != null), 20000);
		QueryDocument opened = onEdt(app::getCurrentQueryDoc);
		waitFor(() -> !gridRows(opened).isEmpty(), 20000);
		// Opening the table shows its rows in the grid in insert order.
		assertEquals(List.of("1,a", "2,b", "3,c"), gridRows(opened));
		assertTrue(onEdt(opened::getName).contains("qj_open"));
		close(opened);
	}

	@Test
	void recordsTheStatementsRunToAFile() throws Exception {
		File recording = dir.resolve("recording.sql").toFile();
		perform(Actions.startStopRecording, new ActionInfo(app.mainWindow));
		// The recording window is a plain Dialog; it is recognized by a QueryRecordingDialog among
		// its state listeners.
		Dialog dialog = window(Dialog.class, d -> {
			for (DialogStateListener l : d.getDialogStateListeners()) {
				if (l instanceof QueryRecordingDialog) {
					return true;
				}
			}
			return false;
		});
		QueryRecordingDialog recorder = null;
		// That listener is the recording dialog itself, whose private fields are filled below.
		for (DialogStateListener l : onEdt(dialog::getDialogStateListeners)) {
			if (l instanceof QueryRecordingDialog) {
				recorder = (QueryRecordingDialog)l;
			}
		}
		QueryRecordingDialog rec = recorder;
		onEdt(() -> {
			this.<TextInput>field(rec, "fileNameInput").setText(recording.getPath());
			// The all choice is pressed before Start so every statement run is recorded.
			this.<RadioButton>field(rec, "allChoice").press();
			this.<PushButton>field(rec, "startButton").press();
			return null;
		});
		waitFor(QueryRecording::isRecording, 10000);
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		run(doc, "create table qj_rec (id integer);\ninsert into qj_rec values (7);\nselect id from qj_rec;\n",
			Prefs.DefaultResultDestination.RESULTS_TO_GRIDS);
		// The same action stops recording, and the file is read only after recording has ended.
		perform(Actions.startStopRecording, new ActionInfo(app.mainWindow));
		waitFor(() -> !QueryRecording.isRecording(), 10000);
		// Lower-cased so the checks do not depend on how the recording cases keywords.
		String recorded = new String(Files.readAllBytes(recording.toPath()), StandardCharsets.UTF_8).toLowerCase();
		assertTrue(recorded.contains("create table qj_rec") && recorded.contains("insert into qj_rec values (7)")
			&& recorded.contains("select id from qj_rec"), recorded);
		close(doc);
	}

	@Test
	void keepsQueryOptionsPerDocument() throws Exception {
		QueryDocument other = newDoc(Actions.newDatabaseQuery, context(db));
		// doc is opened last, so it is the current document the options dialog works on.
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		// Picks a value unlike other's current one: 10 becomes 50, anything else becomes 10.
		String rows = other.getPreferences().getMaxRowsReturned() == 10 ? "50" : "10";
		perform(Actions.showQueryOptionsDialog, new ActionInfo(app.mainWindow));
		DirectorDialog window = window(DirectorDialog.class, d -> d.parent instanceof QueryOptionsDialog);
		QueryOptionsDialog dialog = (QueryOptionsDialog)window.parent;
		onEdt(() -> {
			this.<Spinner>field(dialog, "maxRowsReturned").setSelectedItem(rows);
			dialog.okButton.press();
			return null;
		});
		waitFor(() -> onEdt(window::isClosed), 10000);
		// Only the current document takes the new value; other keeps its own.
		assertEquals(Integer.parseInt(rows), doc.getPreferences().getMaxRowsReturned());
		assertNotEquals(Integer.parseInt(rows), other.getPreferences().getMaxRowsReturned());
		close(doc, other);
	}

	@Test
	void reportsASaveToAFolderThatCannotBeWritten() throws Exception {
		QueryDocument doc = newDoc(Actions.newDatabaseQuery, context(db));
		onEdt(() -> {
			doc.setText("select 1;");
			return null;
		});
		perform(Actions.saveFileAs, new ActionInfo(doc));
		// The save is expected to fail in /proc, so a message naming the path must appear.
		chooseFile(new File("/proc/qj_cannot.sql"), null);
		dismiss(message("/proc/qj_cannot.sql"));
		// The failed save must not rename the document to the new file.
		assertNotEquals("qj_cannot.sql", onEdt(doc::getName));
		close(doc);
	}

	/** Performs the action and returns the query document it opened. */
	private static QueryDocument newDoc(Actions action, ActionInfo info) throws Exception {
		// The current document is noted first, so a newly opened one can be told apart from it.
		MDIDocument before = onEdt(app::getCurrentDoc);
		perform(action, info);
		waitFor(() -> onEdt(() -> app.getCurrentDoc() != before && app.getCurrentDoc() instanceof QueryDocument), 20000);
		return onEdt(app::getCurrentQueryDoc);
	}

	/** The explorer's context of the database. */
	private static ActionInfo context(DatabaseInfo dbi) {
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, ContextMenuType.DATABASE, dbi.branch);
		return info;
	}

	/** Runs the text in the document (the current one) with its results sent to the destination. */
	private void run(QueryDocument doc, String text, Prefs.DefaultResultDestination dest) throws Exception {
		// The execution-time label is cleared first, so a non-empty label later proves this run
		// finished rather than an earlier one.
		onEdt(() -> {
			doc.setText(text);
			app.setQueryResultChoice(dest);
			this.<Label>field(doc, "executionTimeLabel").setText("");
			return null;
		});
		perform(Actions.executeQuery, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> !doc.isRunning() && !this.<Label>field(doc, "executionTimeLabel").getText().isEmpty()), 30000);
		// The statement text is the assertion message, to show which run raised an error.
		assertNull(onEdt(() -> field(doc, "errorLink")), text);
	}

	/** Answers the open file sheet with the file and (when given) the charset, and presses OK. */
	@SuppressWarnings("unchecked")
	private static void chooseFile(File file, String charset) throws Exception {
		// Waits for any open charset-aware file sheet.
		FileBrowserWithCharset sheet = window(FileBrowserWithCharset.class, s -> true);
		// Waits for the sheet to finish sliding open, as a sheet closed while opening stays open.
		Thread.sleep(1000);
		// getSkin is not public on Component, so it is reached by reflection to get the skin's
		// private OK button.
		java.lang.reflect.Method getSkin = Component.class.getDeclaredMethod("getSkin");
		getSkin.setAccessible(true);
		PushButton ok = onEdt(() -> GuiHarness.field(getSkin.invoke(sheet), "okButton"));
		onEdt(() -> {
			sheet.setRootDirectory(file.getParentFile());
			if (charset != null) {
				// Every list button that offers the charset is set to it.
				for (ListButton button : all(sheet, ListButton.class)) {
					if (((org.apache.pivot.collections.List<Object>)button.getListData()).indexOf(charset) >= 0) {
						button.setSelectedItem(charset);
					}
				}
			}
			return null;
		});
		// The file is chosen in the sheet's browser once it lists the folder.
		waitFor(() -> onEdt(() -> {
			// An OPEN sheet selects the file in its browser; other modes type the name into the
			// sheet's text input.
			if (sheet.getMode() == FileBrowserSheet.Mode.OPEN) {
				find(sheet, FileBrowser.class).setSelectedFile(file);
			} else {
				find(sheet, TextInput.class).setText(file.getName());
			}
			return ok.isEnabled();
		}), 10000);
		onEdt(() -> {
			ok.press();
			return null;
		});
	}

	/** Opens the file through the sheet and returns the document it was read into. */
	private QueryDocument fileSheetThenDoc(File file, String charset) throws Exception {
		MDIDocument before = onEdt(app::getCurrentDoc);
		chooseFile(file, charset);
		// The new document must be the current one and carry the file's name.
		waitFor(() -> onEdt(() -> app.getCurrentDoc() != before && file.getName().equals(app.getCurrentDoc().getName())), 20000);
		return onEdt(app::getCurrentQueryDoc);
	}

	private static String text(QueryDocument doc) {
		String text = onEdt(() -> ((TextPane)GuiHarness.field(doc, "editArea")).getText());
		// A null editor text is returned as "", so callers can chain string calls.
		return (text == null) ? "" : text;
	}

	/** Types the text at the start of the document, as the keyboard does. */
	private void type(QueryDocument doc, String text) {
		onEdt(() -> {
			TextPane edit = field(doc, "editArea");
			// A caret at offset 0 with no selection makes the insert prepend the text.
			edit.setSelection(0, 0);
			edit.insert(text);
			return null;
		});
	}

	/** @return the rows of the grids of the result tabs, their values joined by commas. */
	private static List<String> gridRows(QueryDocument doc) {
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			TabPane results = (TabPane)GuiHarness.field(doc, "resultsPane");
			for (Component tab : results.getTabs()) {
				for (TableView table : all((Container)tab, TableView.class)) {
					for (Object row : table.getTableData()) {
						StringBuilder line = new StringBuilder();
						for (TableView.Column column : table.getColumns()) {
							// Each row is a map keyed by column name; {id=2, name=pear, qty=12}
							// joins to "2,pear,12", and a null value prints as "null".
							line.append(line.length() == 0 ? "" : ",").append(((Map<?, ?>)row).get(column.getName()));
						}
						rows.add(line.toString());
					}
				}
			}
			return rows;
		});
	}

	/** @return the lines of the text results. */
	private static List<String> textLines(QueryDocument doc) {
		// Does not switch to the event thread itself, so every caller runs it inside onEdt.
		List<String> lines = new ArrayList<String>();
		TabPane results = (TabPane)GuiHarness.field(doc, "resultsPane");
		for (Component tab : results.getTabs()) {
			for (ListView list : all((Container)tab, ListView.class)) {
				for (Object line : list.getListData()) {
					lines.add(line.toString());
				}
			}
		}
		return lines;
	}

	/** @return the texts of the labels in the container. */
	private static List<String> labels(Container container) {
		List<String> texts = new ArrayList<String>();
		for (Label label : all(container, Label.class)) {
			// A label with no text adds null, which message() filters out.
			texts.add(label.getText());
		}
		return texts;
	}

	/** Waits for an open dialog showing a label with the text. */
	private static Dialog message(String text) throws Exception {
		// Waits for any open dialog with a label, at any depth, containing the text.
		return window(Dialog.class, d -> labels(d).stream().anyMatch(l -> l != null && l.contains(text)));
	}

	private static void dismiss(Dialog dialog) throws Exception {
		onEdt(() -> {
			dialog.close(true);
			return null;
		});
		// Waits until the dialog reports itself closed, so the next step sees no leftover window.
		waitFor(() -> onEdt(dialog::isClosed), 10000);
	}

	/** Closes the documents without asking to save them. */
	private static void close(QueryDocument... docs) {
		onEdt(() -> {
			for (QueryDocument doc : docs) {
				// Clearing the modified flag first lets removeDocument close without a save
				// prompt.
				doc.setModified(false);
				app.removeDocument(doc);
			}
			return null;
		});
	}


	/** @return every component of the class inside the container, depth first. */
	private static <T extends Component> List<T> all(Container container, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		// Depth first, each parent before its children, so the list keeps document order.
		for (Component c : container) {
			if (cls.isInstance(c)) {
				found.add(cls.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container)c, cls));
			}
		}
		return found;
	}

	/**
	 * An instance method, so tests can write this.<T>field(...) and give the type explicitly
	 * inside lambdas.
	 */
	private <T> T field(Object obj, String name) {
		return GuiHarness.field(obj, name);
	}
}

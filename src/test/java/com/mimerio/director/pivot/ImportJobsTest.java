/*
 * Drives the data-loading windows of the running program as a user would, and checks what lands in
 * the database. Each test performs a program action through GuiHarness, waits for the window that
 * action opens, and presses that window's buttons on the event thread. It then checks the outcome
 * either by a direct SQL count or by reloading the explorer's table list. The instance, database
 * and temp folder are static and set once by start(), which every test relies on. The wizard
 * helpers are meant to be called in order: openWizard, toDestination, optionally next, finish,
 * close.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.field;
import static com.mimerio.director.pivot.GuiHarness.find;
import static com.mimerio.director.pivot.GuiHarness.findWindow;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.help.JHelp;
import javax.swing.JFrame;

import org.apache.pivot.collections.ArrayList;
import org.apache.pivot.collections.List;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.CardPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.FileBrowserSheet;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.RadioButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.GenericWizard;
import com.mimerio.director.pivot.dialogs.VWLoadDialog;
import com.mimerio.director.pivot.dialogs.dataloader.DataLoaderWizard;
import com.mimerio.director.pivot.dialogs.dataloader.Delimiter;
import com.mimerio.director.pivot.dialogs.dataloader.VWLoadParseResult;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.object.ColumnObject;
import com.mimerio.object.TableObject;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.Intl;

import mgmtsvr.Installation;

/**
 * The Vector data-loading jobs (Import Data wizard, Load Data into VW Table), help and the
 * well-known websites, and the action-apps prompt, in the program against a stand-in started as a
 * Vector installation (GuiHarness.INSTALL_TYPE_PROPERTY = VECTORWISE, set here when this class
 * starts the program).
 */
class ImportJobsTest {
	/**
	 * Name of the database every test works in; start() creates it only when the server's catalog
	 * lacks it.
	 */
	private static final String DB = "importjobs";
	/**
	 * First line of every import file; its three names become the new table's column names checked
	 * after the first import.
	 */
	private static final String HEADER = "name,qty,shipped_date\n";
	private static File dir;
	/**
	 * The connected instance found in start(); context() and count() read its tree and user name.
	 */
	private static InstanceInfo ii;
	/**
	 * The test database as the explorer sees it; table() reloads its table list to see changes the
	 * wizard made.
	 */
	private static DatabaseInfo dbi;

	@BeforeAll
	static void start() throws Exception {
		// A value already given on the command line is kept; either way it is in place before
		// GuiHarness.start is called.
		if (System.getProperty(GuiHarness.INSTALL_TYPE_PROPERTY) == null) {
			System.setProperty(GuiHarness.INSTALL_TYPE_PROPERTY, "VECTORWISE");
		}
		GuiHarness.start();
		Installation inst = GuiHarness.server().getInstallation();
		// The catalog is asked directly, so a database left by an earlier run is reused rather
		// than created twice.
		if (!inst.catalog.exists(DB)) {
			inst.catalog.createDatabase(DB, inst.owner);
		}
		// Takes the first connected instance; the assertion below is what proves it is a VW one.
		ii = onEdt(() -> DirectorMain.getAppObject().instanceExplorer.getConnectedInstances().get(0));
		assertTrue(ii.isVW(), "the program must run against a Vector stand-in: start the test JVM with -D"
			+ GuiHarness.INSTALL_TYPE_PROPERTY + "=VECTORWISE");
		dbi = onEdt(() -> {
			// Reloading (true) makes the database just created appear in dbs, so dbs.get(DB) does
			// not return null for it.
			ii.loadDatabases(true);
			return ii.dbs.get(DB);
		});
		// Folder for the files written by csv(); chooseFile points the file browser at it.
		dir = Files.createTempDirectory("importjobs").toFile();
	}

	/** A test that fails half way leaves no dialog open for the next. */
	@AfterEach
	void closeWizard() {
		onEdt(() -> {
			// The open dialogs are gathered first and closed afterwards, so closing never changes
			// a display's children while they are being iterated.
			ArrayList<DirectorDialog> open = new ArrayList<DirectorDialog>();
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c instanceof DirectorDialog && ((DirectorDialog) c).isOpen()) {
						open.add((DirectorDialog) c);
					}
				}
			}
			for (DirectorDialog d : open) {
				d.close(true);
			}
			return null;
		});
	}

	// ---- helpers ----


	private static File csv(String name, String text) throws Exception {
		// Files.writeString creates the file or truncates an existing one, so a rerun replaces the
		// old content.
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * Builds the context a right-click on the tree node of that type would give; perform() uses it
	 * to decide what the action works on.
	 */
	private static ActionInfo context(ContextMenuType type, TreeNode node) {
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, type, node);
		return info;
	}

	/** @return the rows of a query, read straight from the stand-in's database. */
	private static int count(String table) throws Exception {
		// Counts through its own JDBC connection from the catalog, bypassing the program. The
		// schema is the instance's user name, and both names are quoted so they are used exactly
		// as given.
		try (Connection c = GuiHarness.server().getInstallation().catalog.connect(DB);
			Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM \""
				+ ii.getInstanceObject().getUserName() + "\".\"" + table + "\"")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static TableObject table(String name) {
		return onEdt(() -> {
			// The second argument is true once a list exists, so later calls reload a list that is
			// already loaded.
			dbi.loadTables(ContextMenuType.TABLE, dbi.tablesList != null);
			for (TableInfo t : dbi.tablesList) {
				if (t.getName().equals(name)) {
					return t.obj;
				}
			}
			// Null when the table is gone; the failing-file test polls for this to see its table
			// dropped.
			return null;
		});
	}

	/** @return the first open dialog (of any display) with the title, or null. */
	private static Dialog dialog(String title) {
		// Searches the top-level components of every display, not only the main one, because
		// sheets and prompts may open elsewhere.
		return onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c instanceof Dialog && ((Dialog) c).isOpen() && title.equals(((Dialog) c).getTitle())) {
						return (Dialog) c;
					}
				}
			}
			return null;
		});
	}

	private static DataLoaderWizard openWizard() throws Exception {
		// Import Data is performed on the database node, as its context menu would do it.
		perform(Actions.importData, context(ContextMenuType.DATABASE, dbi.branch));
		waitFor(() -> findWindow(DirectorDialog.class) != null, 20000);
		DataLoaderWizard w = (DataLoaderWizard) onEdt(() -> findWizardDialog().genericWizard);
		// The welcome page is skipped when the wizard shows it, so every caller starts on the data
		// source page.
		if (field(w, "welcomePageShownThisRun")) {
			next(w);
		}
		return w;
	}

	/**
	 * Called inside onEdt by openWizard; it returns the first DirectorDialog that holds a wizard.
	 */
	private static DirectorDialog findWizardDialog() {
		for (Display display : ApplicationContext.getDisplays()) {
			for (Component c : display) {
				if (c instanceof DirectorDialog && ((DirectorDialog) c).genericWizard != null) {
					return (DirectorDialog) c;
				}
			}
		}
		return null;
	}

	/** Presses Next and waits until the next page is shown and the wizard is idle again. */
	private static void next(DataLoaderWizard w) throws Exception {
		// Private wizard widgets are read by name, so renaming these fields breaks the helper.
		CardPane cards = field(w, "wizardCardPane");
		PushButton nextButton = field(w, "nextPushButton");
		int page = onEdt(() -> cards.getSelectedIndex());
		onEdt(() -> {
			nextButton.press();
			return null;
		});
		// Waits for the index to rise by exactly one (page 2 to 3, say) and for Back to be enabled
		// again, which this helper takes as the wizard being idle.
		waitFor(() -> onEdt(() -> cards.getSelectedIndex() == page + 1 && ((PushButton) field(w, "backPushButton")).isEnabled()),
			30000);
	}

	/** Adds the file through the wizard's Add Local Files button and the file browser it opens. */
	private static void addFile(DataLoaderWizard w, File file) throws Exception {
		onEdt(() -> {
			((PushButton) field(w, "addLocalFilesButton")).press();
			return null;
		});
		chooseFile(file);
		// Exactly one listed file is expected, so the list must be empty before the call.
		waitFor(() -> onEdt(() -> ((ListView) field(w, "filesListView")).getListData().getLength() == 1), 10000);
	}

	/** Chooses the file in the file browser sheet that is open, as its user does, and presses OK. */
	private static void chooseFile(File file) throws Exception {
		waitFor(() -> findWindow(FileBrowserSheet.class) != null, 10000);
		FileBrowserSheet sheet = findWindow(FileBrowserSheet.class);
		onEdt(() -> {
			// The sheet is pointed at the file's folder; its table then fills later, hence the
			// wait below.
			sheet.setRootDirectory(file.getParentFile());
			return null;
		});
		TableView files = onEdt(() -> find(sheet, TableView.class));
		// indexOf matches the File row by File.equals, which compares paths, so the file must be
		// given with the same path the browser lists.
		waitFor(() -> onEdt(() -> (rows(files)).indexOf(file) >= 0), 10000);
		// Pressing OK before the opening transition ends would leave the sheet open.
		opened(sheet);
		onEdt(() -> {
			files.setSelectedIndex((rows(files)).indexOf(file));
			button(sheet, "OK").press();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<Object> rows(TableView table) {
		// getTableData is not typed by row, so the cast is unchecked.
		return (List<Object>) table.getTableData();
	}

	/** Waits until the sheet has finished opening (a sheet closed while it still opens stays open). */
	private static void opened(Sheet sheet) throws Exception {
		// The skin's private openTransition being null is taken as the end of the opening
		// animation.
		waitFor(() -> onEdt(() -> field(field(sheet, "skin"), "openTransition") == null), 10000);
	}

	/** @return the push button (inside the container, at any depth) that shows the text, or null. */
	private static PushButton button(Container container, String text) {
		for (Component c : container) {
			// Button data is compared through String.valueOf, so the text must equal the data's
			// string form exactly.
			if (c instanceof PushButton && text.equals(String.valueOf(((PushButton) c).getButtonData()))) {
				return (PushButton) c;
			}
			// Recurses into every nested container, depth first, returning the first match.
			if (c instanceof Container) {
				PushButton found = button((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Goes from the data source page to the destination page with one file. */
	private static void toDestination(DataLoaderWizard w, File file) throws Exception {
		addFile(w, file);
		// Two presses lead from the data source page, past the next page, to the destination page.
		next(w);
		next(w);
		// The destination page is ready once its table card pane shows the card at index 1.
		waitFor(() -> onEdt(() -> ((CardPane) field(w, "tableCardPane")).getSelectedIndex() == 1), 20000);
	}

	/** Goes from the data mappings page through the summary page to the end of the run. */
	private static GenericWizard.ExecutionState finish(DataLoaderWizard w) throws Exception {
		// One Next leads from the mappings page to the summary page, where Finish is enabled.
		next(w);
		onEdt(() -> {
			((PushButton) field(w, "finishPushButton")).press();
			return null;
		});
		// result stays null until the run ends; up to 60 s is allowed for the load itself.
		waitFor(() -> onEdt(() -> field(w, "result") != null), 60000);
		return field(w, "result");
	}

	private static void close(DataLoaderWizard w) throws Exception {
		onEdt(() -> {
			((Dialog) w.getWindow()).close(true);
			return null;
		});
		waitFor(() -> findWindow(DirectorDialog.class) == null, 10000);
	}

	// ---- Import Data wizard ----

	@Test
	void importsACsvFileIntoANewTableThenASecondIntoIt() throws Exception {
		// Five data rows follow the header, so the first import must leave a count of 5.
		File first = csv("imp_orders.csv", HEADER + "alpha,10,2024-01-15\nbravo,20,2024-02-16\n"
			+ "charlie,30,2024-03-17\ndelta,40,2024-04-18\necho,50,2024-05-19\n");
		DataLoaderWizard w = openWizard();
		toDestination(w, first);
		// The proposed table name is the file name without its extension: imp_orders.csv gives
		// imp_orders.
		assertEquals("imp_orders", onEdt(() -> ((TextInput) field(w, "newTableNameTextInput")).getText()));
		next(w);
		// the recognized types: text and integer; the date column is mapped to a date type
		onEdt(() -> {
			List<?> rows = w.dataMappingsTableView.getTableData();
			assertTrue(((DataLoaderWizard.DataMapping) rows.get(0)).getDataType().startsWith("varchar"));
			assertEquals("bigint", ((DataLoaderWizard.DataMapping) rows.get(1)).getDataType());
			((DataLoaderWizard.DataMapping) rows.get(2)).setDataType("ansidate");
			return null;
		});
		assertEquals(GenericWizard.ExecutionState.SUCCESS, finish(w));
		close(w);
		assertEquals(5, count("imp_orders"));
		Map<String, ColumnObject> columns = new HashMap<String, ColumnObject>();
		TableObject table = table("imp_orders");
		// getColumns is asked to reload when columns are already loaded, as in table().
		table.getColumns(table.columns != null);
		for (ColumnObject c : table.columns) {
			columns.put(c.name, c);
		}
		assertTrue(columns.get("name").columnType.getDataType().isChar());
		// The type text of qty is expected to begin with "integer".
		assertTrue(columns.get("qty").columnType.toString().startsWith("integer"));
		assertTrue(columns.get("shipped_date").columnType.getDataType().isDate());

		// Three more rows; appended to the five already there, the count becomes 8.
		File second = csv("imp_orders2.csv", HEADER + "foxtrot,60,2024-06-20\ngolf,70,2024-07-21\nhotel,80,2024-08-22\n");
		DataLoaderWizard w2 = openWizard();
		toDestination(w2, second);
		onEdt(() -> {
			((RadioButton) field(w2, "existingTableRadioButton")).press();
			((ListButton) field(w2, "existingTableNamesListButton")).setSelectedItem("imp_orders");
			return null;
		});
		next(w2);
		assertEquals(GenericWizard.ExecutionState.SUCCESS, finish(w2));
		close(w2);
		assertEquals(8, count("imp_orders"));
	}

	@Test
	void aFileWithTheWrongNumberOfFieldsFailsAndItsNewTableCanBeDropped() throws Exception {
		// Of the three data rows, the second has two fields and the third four, so two rows break
		// the three-column layout.
		File bad = csv("imp_bad.csv", HEADER + "india,90,2024-09-23\njuliet,100\nkilo,110,2024-11-25,extra\n");
		DataLoaderWizard w = openWizard();
		toDestination(w, bad);
		next(w);
		assertEquals(GenericWizard.ExecutionState.FAIL, finish(w));
		// After a failed run the program asks whether to delete the table it created; the table
		// must still exist while the question is open.
		String title = Intl.getString("dataLoaderWizard.executionPage.deleteTableQuestionTitle");
		waitFor(() -> dialog(title) != null, 10000);
		assertNotNull(table("imp_bad"));
		Dialog question = dialog(title);
		onEdt(() -> {
			// Closing the question with true answers it so that the new table is dropped, which
			// the wait below confirms.
			question.close(true);
			return null;
		});
		waitFor(() -> table("imp_bad") == null, 10000);
		VWLoadParseResult parsed = field(w, "vwloadParseResult");
		// One error each for the two bad rows; the first names the wrong field count.
		assertEquals(2, parsed.getErrors().getLength());
		assertTrue(parsed.getErrors().get(0).getDescription().contains("wrong number of fields"));
		// The output area is filled after the run, so the test waits for it before closing.
		waitFor(() -> onEdt(() -> ((BoxPane) field(w, "outputAdditionalContent")).getLength() > 0), 10000);
		close(w);
	}

	// ---- Load Data into VW Table ----

	@Test
	void loadsAFileIntoAVectorTable() throws Exception {
		// The table is created by direct SQL, and table() then reloads the list so the table's
		// tree node exists.
		new AdHocQueryHandler().run(ii.getInstanceObject(), "create table vwl_items (id integer, label varchar(20))", DB, false);
		table("vwl_items");
		TreeNode node = onEdt(() -> {
			for (TableInfo t : dbi.tablesList) {
				if (t.getName().equals("vwl_items")) {
					return t.branch;
				}
			}
			return null;
		});
		perform(Actions.loadDataIntoVWTable, context(ContextMenuType.TABLE, node));
		waitFor(() -> findWindow(DirectorDialog.class) != null, 20000);
		// The window found is the DirectorDialog; its parent field holds the VWLoadDialog whose
		// fields are read below.
		VWLoadDialog dialog = (VWLoadDialog) findWindow(DirectorDialog.class).parent;
		onEdt(() -> {
			((ListButton) field(dialog, "recordDelimiter")).setSelectedItem(Delimiter.NEWLINE);
			return null;
		});
		addVWLoadFile(dialog, csv("vwl_items.csv", "1,one\n2,two\n3,three\n"));
		onEdt(() -> {
			dialog.okButton.press();
			return null;
		});
		TextArea output = field(dialog, "consoleLogText");
		// Success is read from the console log text: three lines give "loaded 3 records".
		waitFor(() -> onEdt(() -> output.getText().contains("loaded 3 records")), 30000);
		assertEquals(3, count("vwl_items"));
		onEdt(() -> dialog.close());
		waitFor(() -> findWindow(DirectorDialog.class) == null, 10000);
	}

	private static void addVWLoadFile(VWLoadDialog dialog, File file) throws Exception {
		// The same steps as addFile, against this dialog's own button and file list.
		onEdt(() -> {
			((PushButton) field(dialog, "addLocalFilesButton")).press();
			return null;
		});
		chooseFile(file);
		waitFor(() -> onEdt(() -> ((ListView) field(dialog, "dataFileListView")).getListData().getLength() == 1),
			10000);
	}

	// ---- help and websites ----

	@Test
	void helpOnTheWizardOpensTheTopicOfItsPage() throws Exception {
		DataLoaderWizard w = openWizard();
		// openWizard leaves the wizard on the data source page, so help opens that page's topic.
		onEdt(() -> {
			((PushButton) field(w, "helpPushButton")).press();
			return null;
		});
		HelpModule help = DirectorMain.getAppObject().helpModule;
		// The help frame is created on first use, so both its existence and visibility are polled.
		waitFor(() -> field(help, "helpFrame") != null && ((JFrame) field(help, "helpFrame")).isVisible(), 20000);
		JHelp viewer = field(help, "helpViewer");
		assertEquals(HelpTopic.CHOOSE_A_DATA_SOURCE.getId(), viewer.getModel().getCurrentID().id);
		// The current URL must carry the topic's id as its anchor.
		assertTrue(viewer.getModel().getCurrentURL().toString().contains("#" + HelpTopic.CHOOSE_A_DATA_SOURCE.getId()));
		// The help viewer is a Swing frame, so it is hidden through EventQueue.invokeAndWait on
		// the AWT thread.
		java.awt.EventQueue.invokeAndWait(() -> ((JFrame) field(help, "helpFrame")).setVisible(false));
		close(w);
	}

	@Test
	void theWebsiteButtonsBrowseTheirSite() throws Exception {
		BoxPane helpTab = field(DirectorMain.getAppObject(), "ribbonBarHelpTab");
		PushButton twitter = null;
		for (Component c : helpTab) {
			// Only children carrying a site key are checked; valueOf throws on any name that is
			// not a WellKnownWebsite constant.
			Object site = c.getUserData().get(ActionInfo.USER_DATA_KEY);
			if (site != null) {
				assertTrue(WellKnownWebsite.valueOf(site.toString()).getUrl().startsWith("https://"));
				// The button for this one constant is kept to be pressed below.
				if (site.equals("INGRES_TWITTER_LINK")) {
					twitter = (PushButton) c;
				}
			}
		}
		assertNotNull(twitter);
		PushButton button = twitter;
		onEdt(() -> {
			button.press();
			return null;
		});
		// Where browsing is supported, pressing opens the site and nothing more is checked;
		// otherwise a warning dialog must appear and is dismissed.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// this platform cannot browse: the program says so
			String title = Intl.getString("messageDialog", "warning");
			waitFor(() -> dialog(title) != null, 10000);
			Dialog warning = dialog(title);
			onEdt(() -> {
				warning.close(true);
				return null;
			});
			waitFor(() -> dialog(title) == null, 10000);
		}
	}

	// ---- the action-apps prompt ----

	@Test
	void theXyzzyScriptShowsTheActionAppsPrompt() throws Exception {
		DirectorMain app = DirectorMain.getAppObject();
		PushButton actionApps = field(app, "actionApps");
		onEdt(() -> {
			// Opens a query document named xyzzy with the text "xyzzy;"; the actionApps button is
			// expected to become visible afterwards.
			app.newQueryDocument(ii, dbi, "xyzzy", "xyzzy;", true);
			return null;
		});
		waitFor(() -> onEdt(() -> actionApps.isVisible()), 30000);
		onEdt(() -> {
			actionApps.press();
			return null;
		});
		waitFor(() -> findWindow(Prompt.class) != null, 10000);
		Prompt prompt = findWindow(Prompt.class);
		opened(prompt);
		// The prompt's body is a BoxPane whose first Label must show the actionApps message.
		assertEquals(Intl.getString("actionApps.message"), onEdt(() -> find((BoxPane) prompt.getBody(), Label.class).getText()));
		onEdt(() -> {
			// The prompt's first push button is pressed; afterwards both the prompt and the
			// actionApps button must be hidden.
			find(prompt, PushButton.class).press();
			return null;
		});
		waitFor(() -> onEdt(() -> !actionApps.isVisible() && !prompt.isOpen()), 10000);
	}
}

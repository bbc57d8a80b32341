/*
 * Drives the database maintenance dialogs of the running program end to end against the test
 * server that GuiHarness starts. It checks each job's console output and the job's effect on the
 * server's catalog or data. A typical test opens a dialog through its explorer action with a
 * database context, sets options on the event thread and presses OK. It then waits until the ready
 * label says Done or Ready, and closes the dialog. Tests that need a database each use one named
 * after the test, made on demand, so their order does not matter. ii and inst are set once in
 * start and shared by all tests.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.window;
import static com.mimerio.director.pivot.GuiHarness.field;
import static com.mimerio.director.pivot.GuiHarness.find;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.function.Consumer;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TextInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mimerio.IIapi;
import com.mimerio.UtilityProcessHandle;
import com.mimerio.director.pivot.dialogs.AlterDatabaseDialog;
import com.mimerio.director.pivot.dialogs.BackupDatabaseDialog;
import com.mimerio.director.pivot.dialogs.CancellationWarningDialog;
import com.mimerio.director.pivot.dialogs.CopyDatabaseDialog;
import com.mimerio.director.pivot.dialogs.CreateDatabaseSheet;
import com.mimerio.director.pivot.dialogs.DeleteDatabaseDialog;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.DuplicateDatabaseDialog;
import com.mimerio.director.pivot.dialogs.ExtendDatabaseDialog;
import com.mimerio.director.pivot.dialogs.GenerateStatisticsDialog;
import com.mimerio.director.pivot.dialogs.GenericDialog;
import com.mimerio.director.pivot.dialogs.InformationDatabaseDialog;
import com.mimerio.director.pivot.dialogs.ModifySystemTablesDialog;
import com.mimerio.director.pivot.dialogs.ModifyUserTablesDialog;
import com.mimerio.director.pivot.dialogs.PrintStatisticsDialog;
import com.mimerio.director.pivot.dialogs.ReloadDatabaseDialog;
import com.mimerio.director.pivot.dialogs.RestoreDatabaseDialog;
import com.mimerio.director.pivot.dialogs.SetTracePointDialog;
import com.mimerio.director.pivot.dialogs.UnloadDatabaseDialog;
import com.mimerio.director.pivot.dialogs.VerifyDatabaseDialog;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.Intl;

import mgmtsvr.Installation;

/**
 * The database maintenance jobs (create, drop, alter, backup, restore, statistics, modify, verify,
 * information, unload, copy, extend, DBMS trace, duplicate, reload) run through their dialogs in
 * the program against the stand-in, each on a database of its own; plus a refused name and a
 * cancelled utility.
 */
class DatabaseJobsTest {
	/**
	 * start asserts this instance was found, so the tests can use it without a null check.
	 */
	private static InstanceInfo ii;
	/**
	 * The server's installation, used to check catalog, files and data directly rather than
	 * through the program.
	 */
	private static Installation inst;

	@BeforeAll
	static void start() throws Exception {
		GuiHarness.start();
		inst = GuiHarness.server().getInstallation();
		// The instance is picked from the explorer's connected instances by the /II ending of its
		// short name, the same filter that ExplorerJobsTest.instance uses.
		ii = onEdt(() -> DirectorMain.getAppObject().instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
		assertNotNull(ii);
	}

	@Test
	void createsADatabaseThatTheExplorerAndTheStandInList() throws Exception {
		CreateDatabaseSheet sheet = open(Actions.createDatabase, new ActionInfo(ii.instTree), CreateDatabaseSheet.class);
		onEdt(() -> {
			((TextInput) field(sheet, "nameInput")).setText("dbjobs_create");
			return null;
		});
		String output = ok(sheet);
		assertTrue(output.contains("Creation of database 'dbjobs_create' completed successfully."), output);
		close(sheet);
		// The test checks both the server's catalog and the explorer, which must have added a
		// branch for the new database.
		assertTrue(inst.catalog.exists("dbjobs_create"));
		assertNotNull(onEdt(() -> ii.locateDatabaseBranch("dbjobs_create")));
	}

	@Test
	void refusesAnEmptyOrInvalidName() throws Exception {
		CreateDatabaseSheet sheet = open(Actions.createDatabase, new ActionInfo(ii.instTree), CreateDatabaseSheet.class);
		// While the name is still empty, OK starts out disabled.
		assertFalse(onEdt(() -> sheet.okButton.isEnabled()));
		// A name starting with a digit is expected to be refused with the errorDatabaseNameFormat
		// alert instead of starting a job.
		onEdt(() -> {
			((TextInput) field(sheet, "nameInput")).setText("1dbjobs");
			return null;
		});
		// The press goes through later, not onEdt, because it opens a modal alert. The test thread
		// has to stay free to find and close that alert.
		later(sheet.okButton::press);
		Alert alert = window(Alert.class, a -> true);
		assertEquals(Intl.formatString("errorDatabaseNameFormat", "1dbjobs"), onEdt(alert::getMessage));
		onEdt(() -> {
			alert.close();
			return null;
		});
		assertFalse(inst.catalog.exists("1dbjobs"));
		onEdt(() -> {
			// The refusal leaves the sheet open with OK enabled, and nothing was created.
			assertTrue(sheet.okButton.isEnabled() && sheet.getWindow().isOpen());
			sheet.cancelButton.press();
			return null;
		});
		waitFor(() -> onEdt(sheet.getWindow()::isClosed), 10000);
	}

	@Test
	void dropsADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_drop");
		DeleteDatabaseDialog dialog = open(Actions.deleteDatabase, context(db), DeleteDatabaseDialog.class);
		// OK first opens a confirmation dialog, so the press goes through later. finished is then
		// used instead of ok, which would press OK a second time.
		later(dialog.okButton::press);
		Dialog confirm = window(Dialog.class, d -> Intl.getString("confirmDatabaseDeleteTitle").equals(d.getTitle()));
		onEdt(() -> {
			// Closing the confirmation with true is the answer that lets the drop go ahead.
			confirm.close(true);
			return null;
		});
		String output = finished(dialog);
		assertTrue(output.contains("Destruction of database 'dbjobs_drop' completed successfully."), output);
		close(dialog);
		assertFalse(inst.catalog.exists("dbjobs_drop"));
		// Once the database is gone, the explorer no longer has a branch for it.
		assertNull(onEdt(() -> ii.locateDatabaseBranch("dbjobs_drop")));
	}

	@Test
	void altersADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_alter");
		// The setup runs on the event thread before OK; here it ticks the target journal size
		// option.
		String output = run(Actions.alterDatabase, db, AlterDatabaseDialog.class, d -> d.target_jnl_blocks.setSelected(true));
		assertTrue(output.contains("Target journal size is now 512 blocks."), output);
	}

	@Test
	void backsUpTheTablesSelected() throws Exception {
		DatabaseInfo db = database("dbjobs_backup");
		// Two tables are made, so the picker has one to leave unchecked.
		sql("dbjobs_backup", "create table customers (id integer, name varchar(20))");
		sql("dbjobs_backup", "create table orders (id integer)");
		BackupDatabaseDialog dialog = open(Actions.backupDatabase, context(db), BackupDatabaseDialog.class);
		onEdt(() -> {
			// Pressing selectTables and then selectTablesButton opens the picker whose title is
			// ckpdbDialog.selectTables.
			dialog.selectTables.press();
			return null;
		});
		later(dialog.selectTablesButton::press);
		Dialog picker = window(Dialog.class, d -> Intl.getString("ckpdbDialog.selectTables").equals(d.getTitle()));
		onEdt(() -> {
			ListView list = find(picker, ListView.class);
			for (int i = 0; i < list.getListData().getLength(); i++) {
				// Only the item whose text ends in customers is checked. The suffix match allows
				// for a prefix in front of the name.
				list.setItemChecked(i, list.getListData().get(i).toString().endsWith("customers"));
			}
			picker.close(true);
			return null;
		});
		String output = ok(dialog);
		close(dialog);
		// owner() supplies the connected user's name, which the output puts in front of table
		// names.
		assertTrue(output.contains("Beginning checkpoint of database 'dbjobs_backup' table " + owner() + ".customers, sequence 1"), output);
		assertTrue(output.contains("Checkpoint of database 'dbjobs_backup' completed successfully."), output);
	}

	@Test
	void restoringAfterDroppingATableBringsItBack() throws Exception {
		DatabaseInfo db = database("dbjobs_restore");
		sql("dbjobs_restore", "create table customers (id integer, name varchar(20))");
		sql("dbjobs_restore", "insert into customers values (1, 'Ann')");
		// A full backup made first gives checkpoint sequence 1 to restore from.
		assertTrue(run(Actions.backupDatabase, db, BackupDatabaseDialog.class, d -> {}).contains("completed successfully"));
		sql("dbjobs_restore", "drop table customers");
		// The count runs straight against the server's database, not through the program, to
		// confirm the drop.
		assertEquals(0, count("dbjobs_restore", "SELECT COUNT(*) FROM information_schema.tables WHERE table_name = 'customers'"));

		RestoreDatabaseDialog dialog = open(Actions.restoreDatabase, context(db), RestoreDatabaseDialog.class);
		onEdt(() -> {
			dialog.selectCheckpoint.press();
			return null;
		});
		later(dialog.selectCheckpointButton::press);
		Dialog picker = window(Dialog.class, d -> Intl.getString("checkpointHistory.pickerTitle").equals(d.getTitle()));
		onEdt(() -> {
			// Closing the picker with true accepts the checkpoint it offers, which the output then
			// shows as sequence 1.
			picker.close(true);
			return null;
		});
		String output = ok(dialog);
		close(dialog);
		assertTrue(output.contains("Beginning rollforward of database 'dbjobs_restore' from checkpoint sequence 1"), output);
		// The restored table must hold the one row inserted before the backup.
		assertEquals(1, count("dbjobs_restore", "SELECT COUNT(*) FROM \"" + owner() + "\".customers"));
	}

	@Test
	void generatesStatistics() throws Exception {
		DatabaseInfo db = database("dbjobs_optimize");
		sql("dbjobs_optimize", "create table parts (id integer, colour varchar(10))");
		sql("dbjobs_optimize", "insert into parts values (1, 'red')");
		// zv is ticked here. With the single row 'red', the expected output is 1 row, plus 1
		// distinct value and 0 nulls for colour.
		String output = run(Actions.generateStatistics, db, GenerateStatisticsDialog.class, d -> d.zv.setSelected(true));
		assertTrue(output.contains("optimizedb: table '" + owner() + ".parts', 1 rows"), output);
		assertTrue(output.contains("column 'colour': 1 distinct values, 0 nulls"), output);
	}

	@Test
	void printsStatistics() throws Exception {
		DatabaseInfo db = database("dbjobs_statdump");
		sql("dbjobs_statdump", "create table parts (id integer)");
		sql("dbjobs_statdump", "insert into parts values (7)");
		// Statistics are generated first, so the print job has some for parts to show.
		run(Actions.generateStatistics, db, GenerateStatisticsDialog.class, d -> {});
		String output = run(Actions.printStatistics, db, PrintStatisticsDialog.class, d -> {});
		assertTrue(output.contains("*** statistics for table parts (owner " + owner() + "), 1 rows"), output);
	}

	@Test
	void modifiesTheSystemCatalogs() throws Exception {
		DatabaseInfo db = database("dbjobs_sysmod");
		// A setup that does nothing runs the dialog with its default options.
		String output = run(Actions.modifySystemCatalogs, db, ModifySystemTablesDialog.class, d -> {});
		assertTrue(output.contains("Sysmod of database 'dbjobs_sysmod' completed successfully."), output);
	}

	@Test
	void modifiesTheUserTables() throws Exception {
		DatabaseInfo db = database("dbjobs_usermod");
		sql("dbjobs_usermod", "create table parts (id integer)");
		String output = run(Actions.modifyUserTables, db, ModifyUserTablesDialog.class, d -> {});
		assertTrue(output.contains("Modifying '" + owner() + ".parts'"), output);
		assertTrue(output.contains("Usermod of database 'dbjobs_usermod' completed successfully."), output);
	}

	@Test
	void verifiesADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_verify");
		// The n option is ticked, and the new database has no tables, hence 0 tables in the
		// output.
		String output = run(Actions.verifyDatabase, db, VerifyDatabaseDialog.class, d -> d.n.setSelected(true));
		assertTrue(output.contains("Database 'dbjobs_verify' is accessible: 0 tables."), output);
	}

	@Test
	void informationListsTheCheckpointPicked() throws Exception {
		DatabaseInfo db = database("dbjobs_info");
		// The backup makes checkpoint 1, which the picker then offers.
		run(Actions.backupDatabase, db, BackupDatabaseDialog.class, d -> {});
		InformationDatabaseDialog dialog = open(Actions.informationDatabase, context(db), InformationDatabaseDialog.class);
		onEdt(() -> {
			dialog.c.setSelected(true);
			dialog.selectCheckpoint.press();
			return null;
		});
		later(dialog.selectCheckpointButton::press);
		Dialog picker = window(Dialog.class, d -> Intl.getString("checkpointHistory.pickerTitle").equals(d.getTitle()));
		onEdt(() -> {
			picker.close(true);
			return null;
		});
		// Accepting the picker fills checkpointNumber with the picked sequence.
		assertEquals("1", onEdt(dialog.checkpointNumber::getText));
		String output = ok(dialog);
		close(dialog);
		assertTrue(output.contains("Checkpoint History for Journal"), output);
		// The pattern, read across lines, needs some line with text, then a four-digit number,
		// then 1, 0, 0, 1 and ONLINE, all separated by whitespace.
		assertTrue(output.matches("(?s).*\\n\\s*\\S.*\\d{4}\\s+1\\s+0\\s+0\\s+1\\s+ONLINE.*"), output);
	}

	@Test
	void unloadsADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_unload");
		sql("dbjobs_unload", "create table parts (id integer)");
		String output = run(Actions.unloadDatabase, db, UnloadDatabaseDialog.class, d -> {});
		// The job's files are expected in a directory named after the database, under the
		// installation directory, and are read from there.
		File dir = new File(inst.dir, "ingres/unload/dbjobs_unload");
		assertTrue(output.contains("Wrote " + new File(dir, "reload.ing")), output);
		assertTrue(new String(Files.readAllBytes(new File(dir, "unload.ing").toPath())).contains("parts"));
	}

	@Test
	void copiesADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_copy");
		sql("dbjobs_copy", "create table parts (id integer)");
		String output = run(Actions.copyDatabase, db, CopyDatabaseDialog.class, d -> {});
		File dir = new File(inst.dir, "ingres/copy/dbjobs_copy");
		assertTrue(output.contains("Wrote " + new File(dir, "copy.in")), output);
		assertTrue(new String(Files.readAllBytes(new File(dir, "copy.out").toPath())).contains("parts"));
	}

	@Test
	void extendsADatabaseToANewLocation() throws Exception {
		DatabaseInfo db = database("dbjobs_extend");
		// A fresh temporary directory serves as the area of the location that the dialog creates.
		String area = Files.createTempDirectory("dbjobs-area").toString();
		String output = run(Actions.extendDatabase, db, ExtendDatabaseDialog.class, d -> {
			// newRadioButton selects the new-location choice. Then the name and area are typed and
			// the database checkbox is ticked.
			d.newRadioButton.press();
			d.locationNameInput.setText("dbjobs_loc");
			d.locationAreaInput.setText(area);
			d.databaseCheckbox.setSelected(true);
		});
		assertTrue(output.contains("Location 'dbjobs_loc' created on area '" + area + "' for DATA."), output);
		assertTrue(output.contains("Database 'dbjobs_extend' extended to location 'dbjobs_loc'."), output);
		// The extension is also checked in iiextend of iidbdb: one row for this location and
		// database.
		assertEquals(1, count("iidbdb", "SELECT COUNT(*) FROM iiextend WHERE location_name = 'dbjobs_loc' AND database_name = 'dbjobs_extend'"));
	}

	@Test
	void setsTheDbmsTraceOptionsOfADatabase() throws Exception {
		DatabaseInfo db = database("dbjobs_trace");
		String output = run(Actions.setDBMSTraceOptions, db, SetTracePointDialog.class, d -> {});
		// db.obj.dbID is the database's id as the explorer holds it, and the output must carry it.
		assertTrue(output.contains("SET TRACE POINT SC930 4 " + db.obj.dbID), output);
		assertTrue(output.contains(Intl.getString("dbmsTraceOptions.endingMessage")), output);
	}

	@Test
	void duplicateAndReloadOpenTheirDialogsAndDoWhatTheirCodeDoes() throws Exception {
		DatabaseInfo db = database("dbjobs_dupreload");
		DuplicateDatabaseDialog duplicate = open(Actions.duplicateDatabase, context(db), DuplicateDatabaseDialog.class);
		// Both dialogs come up with the name of the database they were opened on.
		assertEquals("dbjobs_dupreload", onEdt(duplicate.databaseName::getText));
		ok(duplicate);
		close(duplicate);
		ReloadDatabaseDialog reload = open(Actions.reloadDatabase, context(db), ReloadDatabaseDialog.class);
		assertEquals("dbjobs_dupreload", onEdt(reload.databaseName::getText));
		// Reload's output is not checked; pressing OK is expected to close its window within 10 s.
		onEdt(() -> {
			reload.okButton.press();
			return null;
		});
		waitFor(() -> onEdt(reload.getWindow()::isClosed), 10000);
	}

	@Test
	void cancellingARunningUtilityEndsIt() throws Exception {
		DatabaseInfo db = database("dbjobs_cancel");
		// Two million rows give optimizedb enough work that it is still running when the test
		// cancels it.
		sql("dbjobs_cancel", "create table big (a integer, b integer, c integer, d integer, e integer)");
		sql("dbjobs_cancel", "insert into big select r.\"X\", mod(r.\"X\", 1000), mod(r.\"X\", 77), r.\"X\" / 3, mod(r.\"X\", 5) "
			+ "from system_range(1, 2000000) r");
		GenerateStatisticsDialog dialog = open(Actions.generateStatistics, context(db), GenerateStatisticsDialog.class);
		onEdt(() -> {
			dialog.okButton.press();
			return null;
		});
		// Cancelling waits until the console shows the job working on big, so the cancel lands
		// mid-run. The wait allows up to 30 s.
		waitFor(() -> onEdt(() -> dialog.consoleLogText.getText().contains("optimizedb: table '" + owner() + ".big'")), 30000);
		// The process handle is read before cancelling, because it is checked again after the
		// dialog has gone.
		UtilityProcessHandle process = field(dialog, "utilityProcess");
		assertNotNull(process);
		// Cancel opens a modal warning, so both this press and the kill press go through later.
		later(dialog.cancelButton::press);
		CancellationWarningDialog warning = field(dialog, "cancellationWarningDialog");
		waitFor(() -> onEdt(warning::isOpen), 10000);
		later(((PushButton) field(warning, "killButton"))::press);
		// The wait ends only when the window is closed and taskInProgress has been cleared.
		waitFor(() -> onEdt(() -> dialog.getWindow().isClosed() && field(dialog, "taskInProgress") == null), 30000);
		IIapi api = ii.getInstanceObject().getInst();
		// Reading the handle's output now throws, which the test takes as the process having
		// ended.
		assertThrows(IIapi.Exception.class, () -> api.UTreadProcessOutput(process, false));
		// No statistics for big may have reached imadb.
		assertEquals(0, count("imadb", "SELECT COUNT(*) FROM ima_column_statistics WHERE table_name = 'big'"));
	}

	// ---- helpers ----

	private static String owner() {
		// The connected user's name, which the expected outputs use to qualify tables and the
		// restore test quotes as a schema.
		return ii.getInstanceObject().getUserName();
	}

	/** @return the database, made in the stand-in and listed by the program. */
	private static DatabaseInfo database(String name) {
		// The database is made only if absent, so a rerun against a server that kept it still
		// works.
		if (!inst.catalog.exists(name)) {
			inst.catalog.createDatabase(name, inst.owner);
		}
		return onEdt(() -> {
			// The database list is loaded again, so dbs includes a database made a moment ago.
			ii.loadDatabases(true);
			return ii.dbs.get(name);
		});
	}

	/** Runs SQL in the database the way the program's query handlers do. */
	private static void sql(String db, String sql) {
		// The expected outputs in these tests name owner() as the owner of tables made here.
		new AdHocQueryHandler().run(ii.getInstanceObject(), sql, db, false);
	}

	/** @return the number a query counts, read from the stand-in's database. */
	private static long count(String db, String sql) throws Exception {
		// COUNT(*) yields exactly one row, so its first column is read after a single next().
		try (Connection c = inst.catalog.connect(db); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/** @return the context the explorer gives for a database node. */
	private static ActionInfo context(DatabaseInfo db) {
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, ContextMenuType.DATABASE, db.branch);
		return info;
	}

	/** Performs the action and returns the dialog it opened. */
	private static <T extends GenericDialog> T open(Actions action, ActionInfo info, Class<T> cls) throws Exception {
		perform(action, info);
		// Dialogs are found through their DirectorDialog window, whose parent holds the dialog
		// object of the requested class.
		DirectorDialog window = window(DirectorDialog.class, d -> cls.isInstance(d.parent));
		return cls.cast(window.parent);
	}

	/** Opens the dialog for the database, sets it up, runs it and closes it; @return its output. */
	private static <T extends GenericDialog> String run(Actions action, DatabaseInfo db, Class<T> cls, Consumer<T> setup) throws Exception {
		T dialog = open(action, context(db), cls);
		onEdt(() -> {
			// setup runs on the event thread because it touches components.
			setup.accept(dialog);
			return null;
		});
		String output = ok(dialog);
		close(dialog);
		return output;
	}

	/** Presses OK; @return the output once the run has ended. */
	private static String ok(GenericDialog dialog) throws Exception {
		onEdt(() -> {
			dialog.okButton.press();
			return null;
		});
		return finished(dialog);
	}

	/** Waits until the run has ended (Done or Ready again); @return its output. */
	private static String finished(GenericDialog dialog) throws Exception {
		waitFor(() -> onEdt(() -> {
			String state = dialog.readyLabel.getText();
			// Either text counts as the end of the run. The wait allows 60 s.
			return state.equals(Intl.getString("gdDone")) || state.equals(Intl.getString("ready"));
		}), 60000);
		// A dialog without a console log yields an empty string.
		return onEdt(() -> dialog.consoleLogText == null ? "" : dialog.consoleLogText.getText());
	}

	/** Closes a dialog whose run has ended. */
	private static void close(GenericDialog dialog) throws Exception {
		// Dialogs that show a Close button once a run has ended are closed with it; the others are
		// closed with Cancel.
		onEdt(() -> {
			(dialog.closeButton.isVisible() ? dialog.closeButton : dialog.cancelButton).press();
			return null;
		});
		waitFor(() -> onEdt(dialog.getWindow()::isClosed), 10000);
	}

	/** Runs the call later on the event thread: for presses that open a modal dialog. */
	private static void later(Runnable call) {
		EventQueue.invokeLater(call);
	}


}

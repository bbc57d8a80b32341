package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.field;
import static com.mimerio.director.pivot.GuiHarness.findWindow;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.director.pivot.dialogs.ColumnPickerItem;
import com.mimerio.director.pivot.dialogs.ConstraintRelationsDialog;
import com.mimerio.director.pivot.dialogs.DatabaseProceduresDialog;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.ForeignKeyRelationsDialog;
import com.mimerio.director.pivot.dialogs.GenericDialog;
import com.mimerio.director.pivot.dialogs.IndexRelationsDialog;
import com.mimerio.director.pivot.dialogs.NewDbeventDialog;
import com.mimerio.director.pivot.dialogs.NewRuleDialog;
import com.mimerio.director.pivot.dialogs.NewSynonymDialog;
import com.mimerio.director.pivot.dialogs.NewTableFromSelectDialog;
import com.mimerio.director.pivot.dialogs.NewViewDialog;
import com.mimerio.director.pivot.dialogs.SequenceDialogOptions;
import com.mimerio.director.pivot.dialogs.SequenceManagementDialog;
import com.mimerio.director.pivot.dialogs.SetPrimaryKeyDialog;
import com.mimerio.director.pivot.dialogs.TablesAndColumnsDialog;
import com.mimerio.director.pivot.documents.NewTableDocument;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.Intl;

import java.awt.EventQueue;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TextPane;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mgmtsvr.Installation;

/**
 * The schema object jobs (new table, table from select, view, index, keys, constraints, rule,
 * procedure, sequence, event, synonym, drops) run in the program against the stand-in, each in
 * its own tables of one database.
 */
class SchemaJobsTest
{
	/**
	 * All tests share this one database, so each test uses its own name prefix (nt_, sel_, ix_,
	 * pk_, fk_, ck_, ru_, pr_, sq_, ev_, sy_) to keep its objects apart.
	 */
	private static final String DB = "schemajobs";
	/**
	 * The first connected instance and this database's info, both set once by connect and then
	 * read by every helper and test.
	 */
	private static InstanceInfo ii;
	private static DatabaseInfo dbi;

	@BeforeAll
	static void connect() throws Exception
	{
		// The harness starts first because the server's installation and the application object
		// read below come from it.
		GuiHarness.start();
		Installation inst = GuiHarness.server().getInstallation();
		// The database is created only when the catalog lacks it; otherwise the existing one is
		// used as it is.
		if (!inst.catalog.exists(DB)) {
			inst.catalog.createDatabase(DB, inst.owner);
		}
		// get(0) needs at least one connected instance in the explorer; with none this throws
		// before any test runs.
		ii = onEdt(() -> DirectorMain.getAppObject().instanceExplorer.getConnectedInstances().get(0));
		dbi = onEdt(() -> {
			// Databases are reloaded so the one just created is listed; if it were missing, d
			// would be null and loadTables would throw.
			ii.loadDatabases(true);
			DatabaseInfo d = ii.dbs.get(DB);
			// Loads both the table and the view lists, so the tests start from loaded lists that
			// the later finds and reloads search.
			d.loadTables(ContextMenuType.TABLE, false);
			d.loadTables(ContextMenuType.VIEW, false);
			return d;
		});
	}

	/** Closes what a failed test left open, so the next one starts from the main window. */
	@AfterEach
	void closeDialogs()
	{
		onEdt(() -> {
			// Open dialogs are collected first and closed afterwards, so closing one does not
			// change a display while it is being iterated.
			List<Dialog> open = new ArrayList<Dialog>();
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c instanceof Dialog && ((Dialog)c).isOpen()) {
						open.add((Dialog)c);
					}
				}
			}
			open.forEach(Dialog::close);
			return null;
		});
	}

	// ---- helpers ----

	/** @return the dialogs open and their texts, for a failure message. */
	private static String openDialogs()
	{
		// Builds one bracketed entry per open dialog, e.g. "[Alert Title: message | label text]",
		// for use in time-out messages.
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c instanceof Dialog && ((Dialog)c).isOpen()) {
						text.append('[').append(c.getClass().getSimpleName()).append(' ').append(((Dialog)c).getTitle());
						texts((Container)c, text);
						text.append(']');
					}
				}
			}
			return text.toString();
		});
	}

	/**
	 * Appends an alert's message, then walks the container depth-first, adding the text of each
	 * visible label and of each text area (visible or not) and descending into any other
	 * container.
	 */
	private static void texts(Container container, StringBuilder text)
	{
		if (container instanceof Alert) {
			text.append(": ").append(((Alert)container).getMessage());
		}
		for (Component c : container) {
			if (c instanceof org.apache.pivot.wtk.Label && c.isVisible()) {
				text.append(" | ").append(((org.apache.pivot.wtk.Label)c).getText());
			} else if (c instanceof org.apache.pivot.wtk.TextArea) {
				text.append(" | ").append(((org.apache.pivot.wtk.TextArea)c).getText());
			} else if (c instanceof Container) {
				texts((Container)c, text);
			}
		}
	}

	/**
	 * Renders a tree branch as nested text for failure messages: a branch "Indexes" holding "ix_a"
	 * and an empty branch "Keys" gives "Indexes{ix_a Keys{} }".
	 */
	private static String texts(TreeBranch branch)
	{
		StringBuilder text = new StringBuilder(branch.getText() + "{");
		for (TreeNode n : branch) {
			text.append(n instanceof TreeBranch ? texts((TreeBranch)n) : n.getText()).append(' ');
		}
		return text.append('}').toString();
	}

	/** Waits for the condition; on time-out fails with the dialogs then open. */
	private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// waitFor signals its time-out with an AssertionError; that error is replaced by one
		// listing the dialogs open at that moment, which usually holds the alert text explaining
		// the failure.
		try {
			waitFor(condition, 20000);
		} catch (AssertionError e) {
			throw new AssertionError("Timed out; open: " + openDialogs());
		}
	}


	/** Runs SQL in the test database the way the program's query handlers do. */
	private static void ddl(String sql)
	{
		// Runs on the instance object in the test database, so setup statements take the same path
		// as statements the program runs.
		new AdHocQueryHandler().run(ii.getInstanceObject(), sql, DB, false);
	}

	/** @return the rows of a query, read straight from the stand-in's database. */
	private static List<String> rows(String sql) throws Exception
	{
		// Reads the first column of each row through a separate connection to the catalog,
		// bypassing the program; values are trimmed so padded fixed-width values compare equal to
		// plain strings, and a null value would throw.
		List<String> rows = new ArrayList<String>();
		try (Connection c = GuiHarness.server().getInstallation().catalog.connect(DB);
			Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1).trim());
			}
		}
		return rows;
	}

	private static String owner()
	{
		// The connected user's name, which tests put in double quotes to qualify the objects they
		// query.
		return ii.getInstanceObject().getUserName();
	}

	/** @return a context as the explorer gives it for a node. */
	private static ActionInfo context(ContextMenuType type, TreeNode node)
	{
		// Builds the action context the explorer would give for this node and menu type, on the
		// instance's tree.
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, type, node);
		return info;
	}

	/** @return the database's context, its folders opened in the explorer. */
	private static ActionInfo databaseContext()
	{
		// Loads the procedure, sequence, event and synonym folders before returning the DATABASE
		// context, as opening them in the explorer would, so the jobs started from it find those
		// branches loaded.
		onEdt(() -> {
			dbi.loadProcedures(false);
			dbi.loadSequences(false);
			dbi.loadDbEvents(false);
			dbi.loadSynonyms(false);
			return null;
		});
		return context(ContextMenuType.DATABASE, dbi.branch);
	}

	/** @return the explorer node (under the branch, at any depth) whose text is the name. */
	private static TreeNode node(TreeBranch branch, String name)
	{
		return onEdt(() -> find(branch, name));
	}

	/**
	 * Searches depth-first and returns the first match, checking a node before its children. A
	 * node matches on its exact text, on text ending in "." plus the name (owner-qualified, e.g.
	 * "u.sel_view"), or on text starting with the name and a space (e.g. "sel_view (x)").
	 */
	private static TreeNode find(TreeBranch branch, String name)
	{
		for (TreeNode n : branch) {
			if (n.getText() != null && (n.getText().equals(name) || n.getText().endsWith("." + name)
				|| n.getText().startsWith(name + " "))) {
				return n;
			}
			if (n instanceof TreeBranch) {
				TreeNode found = find((TreeBranch)n, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TableInfo table(String name)
	{
		// Reloads the table list each time so a table created since is found; returns null when no
		// table has the name, which the refused-table tests rely on.
		return onEdt(() -> {
			dbi.loadTables(ContextMenuType.TABLE, true);
			for (TableInfo t : dbi.tablesList) {
				if (t.obj.name.equals(name)) {
					return t;
				}
			}
			return null;
		});
	}

	/** Loads what the explorer shows when a table's folders are opened. */
	private static void expand(TableInfo t)
	{
		onEdt(() -> {
			// Loads all five table folders; the tests later read them by position, with columns at
			// index 0, keys at 1 and constraints at 2.
			t.loadColumns(false);
			t.loadKeys(false);
			t.loadConstraints(false);
			t.loadIndexes(false);
			t.loadRules(false);
			return null;
		});
	}

	/** Types the text into the text pane, as the keyboard does. */
	private static void type(TextPane pane, String text)
	{
		onEdt(() -> {
			// The caret goes to the start, so any text already in the pane ends up after the
			// inserted text.
			pane.setSelection(0, 0);
			pane.insert(text);
			return null;
		});
	}

	/** Creates a table with DDL and returns it as the explorer lists it. */
	private static TableInfo newTable(String name, String columns)
	{
		// Created with DDL rather than the dialog, so tests of other jobs do not depend on the New
		// Table document working.
		ddl("create table " + name + " (" + columns + ")");
		TableInfo t = table(name);
		expand(t);
		return t;
	}

	private static <T extends Dialog> T waitForWindow(Class<T> cls) throws InterruptedException
	{
		// findWindow is called again after the wait, and that second call's result is returned.
		waitFor(() -> findWindow(cls) != null, 20000);
		return findWindow(cls);
	}

	/**
	 * Presses the button later on the event thread, as a click does: a press that opens a modal
	 * dialog returns only when it closes.
	 */
	private static void click(PushButton button)
	{
		// Posted for later so a modal dialog opened by the press does not block the test thread.
		EventQueue.invokeLater(button::press);
	}

	private static void press(Object dialog, String button)
	{
		click(field(dialog, button));
	}

	/**
	 * Some dialogs close on OK; others stay open and show their close button. Either outcome ends
	 * the first wait, and in the second case the close button is pressed and the dialog's closing
	 * awaited. A failure alert instead shows up in the await time-out message.
	 */
	private static void okAndWaitClosed(Object dialog) throws InterruptedException
	{
		Dialog window = field(dialog, "dialogTemplate");
		press(dialog, "okButton");
		await(() -> onEdt(() -> window.isClosed() || ((PushButton)field(dialog, "closeButton")).isVisible()));
		if (!onEdt(() -> window.isClosed())) {
			press(dialog, "closeButton");
			await(() -> onEdt(() -> window.isClosed()));
		}
	}

	/** @return the message of the alert shown, after closing it. */
	private static String alertMessage() throws InterruptedException
	{
		// Closing the alert here lets the next step or test proceed without it on screen.
		Alert alert = waitForWindow(Alert.class);
		return onEdt(() -> {
			String message = alert.getMessage();
			alert.close();
			return message;
		});
	}

	/** @return the dialog (a GenericDialog) opened; fails with the message of an alert shown instead. */
	private static <T> T dialogOf(Class<T> cls) throws InterruptedException
	{
		// Waits for either the dialog or an alert, so an error shown instead of the dialog fails
		// at once with its text rather than after a bare time-out.
		waitFor(() -> dialogObject(cls) != null || findWindow(Alert.class) != null, 20000);
		if (dialogObject(cls) == null) {
			throw new AssertionError("Alert instead of " + cls.getSimpleName() + ": " + alertMessage());
		}
		return dialogObject(cls);
	}

	/** @return the dialog object (GenericDialog) whose frame is open on the display. */
	private static <T> T dialogObject(Class<T> cls)
	{
		// The open DirectorDialog window holds its dialog object in the parent field; it is
		// returned only when it is of the asked class, otherwise null.
		DirectorDialog d = findWindow(DirectorDialog.class);
		return d != null && cls.isInstance(d.parent) ? cls.cast(d.parent) : null;
	}

	private static void setText(Object dialog, String field, String text)
	{
		TextInput input = field(dialog, field);
		onEdt(() -> {
			input.setText(text);
			return null;
		});
	}

	/** @return the open dialog window opened by another (exactly a Dialog: pickers, sub-dialogs). */
	private static Dialog childDialog() throws InterruptedException
	{
		// A one-element array carries the found window out of the lambda. Comparing the exact
		// class with Dialog.class skips every subclass, such as Alert, so only plain sub-dialogs
		// like the column picker match.
		Dialog[] found = new Dialog[1];
		waitFor(() -> onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c.getClass() == Dialog.class && ((Dialog)c).isOpen()) {
						found[0] = (Dialog)c;
						return true;
					}
				}
			}
			return false;
		}), 20000);
		return found[0];
	}

	/** @return the push button of the container whose text is the string of the key. */
	private static PushButton button(Container container, String key)
	{
		// The key is turned into the localized button text with Intl.getString, and that text is
		// compared with each button's data.
		return onEdt(() -> findButton(container, Intl.getString(key)));
	}

	/**
	 * Depth-first search; the first push button whose button data equals the text is returned, or
	 * null if none does.
	 */
	private static PushButton findButton(Container container, String text)
	{
		for (Component c : container) {
			if (c instanceof PushButton && text.equals(((PushButton)c).getButtonData())) {
				return (PushButton)c;
			}
			if (c instanceof Container) {
				PushButton found = findButton((Container)c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the explorer node under the branch is there (or gone); @return it. */
	private static TreeNode shown(TreeBranch branch, String name, boolean there) throws InterruptedException
	{
		// Waits until the node's presence equals there, so the same helper serves for appearing
		// after a create and for vanishing after a drop; a time-out reports the branch's whole
		// tree and the open dialogs.
		try {
			waitFor(() -> (node(branch, name) != null) == there, 20000);
		} catch (AssertionError e) {
			throw new AssertionError("Timed out waiting for " + name + " under " + onEdt(() -> texts(branch)) + "; open: "
				+ openDialogs());
		}
		return node(branch, name);
	}

	/** Opens the drop dialog of an explorer node with the action and runs it. */
	private static void drop(Actions action, ContextMenuType type, TreeNode node) throws InterruptedException
	{
		// Every drop job opens a GenericDialog, which is confirmed with OK and awaited until
		// closed.
		perform(action, context(type, node));
		okAndWaitClosed(dialogOf(GenericDialog.class));
	}

	// ---- New Table ----

	private static NewTableDocument openNewTable()
	{
		// The createTable action makes a NewTableDocument the current document; the cast fails if
		// anything else is current.
		perform(Actions.createTable, databaseContext());
		return onEdt(() -> (NewTableDocument)DirectorMain.getAppObject().getCurrentDoc());
	}

	private static NewTableDocument.NewTableColumn column(String name, String type, boolean key)
	{
		NewTableDocument.NewTableColumn c = new NewTableDocument.NewTableColumn();
		c.setColumnName(name);
		c.setDataType(type);
		c.setPrimaryKey(key);
		return c;
	}

	private static void create(NewTableDocument doc, String name, NewTableDocument.NewTableColumn... columns)
	{
		// Name and columns are set on the event thread before the click is posted, so the create
		// job reads the filled-in document.
		onEdt(() -> {
			((TextInput)field(doc, "tableNameTextInput")).setText(name);
			for (NewTableDocument.NewTableColumn c : columns) {
				doc.columnList.add(c);
			}
			return null;
		});
		click(field(doc, "createTableButton"));
	}

	@Test
	void newTableHasItsColumnsAndKey() throws Exception
	{
		// A document that created its table is removed from the program, so a null parent signals
		// that the create succeeded.
		NewTableDocument doc = openNewTable();
		create(doc, "nt_orders", column("id", "integer", true), column("item", "varchar(20)", false),
			column("amount", "decimal(10,2)", false));
		waitFor(() -> onEdt(() -> doc.getParent() == null), 20000);
		TableInfo t = table("nt_orders");
		assertNotNull(t);
		assertNotNull(node(dbi.usertables, "nt_orders"));
		List<String> columns = onEdt(() -> {
			t.loadColumns(false);
			t.loadKeys(false);
			List<String> names = new ArrayList<String>();
			t.columns.forEach(c -> names.add(c.obj.name));
			return names;
		});
		// The columns keep the order they were added in, and the single key holds just id, the one
		// column marked as primary key.
		assertEquals(List.of("id", "item", "amount"), columns);
		assertEquals(1, onEdt(() -> t.keys.getLength()));
		assertEquals(List.of("id"), onEdt(() -> t.keys.get(0).obj.columns));
		// Folder 0 of the table's branch holds the column nodes and folder 1 the key nodes.
		assertEquals(3, onEdt(() -> ((TreeBranch)t.branch.get(0)).getLength()), "three column nodes");
		assertEquals(1, onEdt(() -> ((TreeBranch)t.branch.get(1)).getLength()), "one key node");
	}

	@Test
	void newTableWithoutColumnsIsRefused() throws Exception
	{
		NewTableDocument doc = openNewTable();
		// With no columns the document shows an alert and stays open, so it is removed by hand;
		// the table must not exist afterwards.
		create(doc, "nt_empty");
		assertEquals(Intl.getString("newTableDoc.errorNoColumns"), alertMessage());
		onEdt(() -> {
			DirectorMain.getAppObject().removeDocument(doc);
			return null;
		});
		assertNull(table("nt_empty"));
	}

	@Test
	void newTableWithDuplicateColumnNameIsRefused() throws Exception
	{
		NewTableDocument doc = openNewTable();
		// "code" and "CODE" differ only in case yet count as duplicates; the alert names the
		// second one, "CODE".
		create(doc, "nt_twice", column("code", "integer", false), column("CODE", "integer", false));
		assertEquals(Intl.formatString("newTableDoc.errorDuplicateColumnName", "CODE"), alertMessage());
		onEdt(() -> {
			DirectorMain.getAppObject().removeDocument(doc);
			return null;
		});
		assertNull(table("nt_twice"));
	}

	// ---- view and table from a select, drop table and view ----

	private static void check(BoxPane list, String name)
	{
		// Selects every checkbox whose data ends with the name, so an owner-qualified entry
		// matches too; the cast requires every child of the list to be a checkbox.
		for (Component c : list) {
			Checkbox box = (Checkbox)c;
			if (box.getButtonData().toString().endsWith(name)) {
				box.setSelected(true);
			}
		}
	}

	@Test
	void viewAndTableFromSelectReturnItsRows() throws Exception
	{
		// The base table gets two rows so the view and the copy can each be checked to return
		// exactly "one" and "two".
		newTable("sel_base", "id integer not null, name varchar(10)");
		ddl("insert into sel_base values (1, 'one')");
		ddl("insert into sel_base values (2, 'two')");

		perform(Actions.createView, context(ContextMenuType.VIEWS_FOLDER, dbi.userviews));
		NewViewDialog view = dialogOf(NewViewDialog.class);
		onEdt(() -> {
			((TextInput)field(view, "objectName")).setText("sel_view");
			check(field(view, "tablesList"), "sel_base");
			return null;
		});
		// Checking the table in the list fills the select statement with that table's columns as
		// "sel_base.*".
		assertTrue(onEdt(() -> ((TextPane)field(view, "selectStatement")).getText()).contains("sel_base.*"));
		okAndWaitClosed(view);
		TreeNode viewNode = shown(dbi.userviews, "sel_view", true);
		// Owner qualifier for direct queries; with owner u this is "u." wrapped as "\"u\".",
		// giving "\"u\".sel_view".
		String o = "\"" + owner() + "\".";
		assertEquals(List.of("one", "two"), rows("select name from " + o + "sel_view order by id"));

		perform(Actions.newTableFromSelect, context(ContextMenuType.TABLES_FOLDER, dbi.usertables));
		NewTableFromSelectDialog select = dialogOf(NewTableFromSelectDialog.class);
		// With a view chosen but no name, OK stays disabled.
		onEdt(() -> {
			check(field(select, "viewsList"), "sel_view");
			return null;
		});
		assertFalse(onEdt(() -> ((PushButton)field(select, "okButton")).isEnabled()));
		onEdt(() -> {
			((TextInput)field(select, "objectName")).setText("sel_copy");
			return null;
		});
		okAndWaitClosed(select);
		TreeNode copyNode = shown(dbi.usertables, "sel_copy", true);
		assertEquals(List.of("one", "two"), rows("select name from " + o + "sel_copy order by id"));

		// Scripted into a query window instead of run.
		perform(Actions.createView, context(ContextMenuType.VIEWS_FOLDER, dbi.userviews));
		NewViewDialog scripted = dialogOf(NewViewDialog.class);
		onEdt(() -> {
			((TextInput)field(scripted, "objectName")).setText("sel_script");
			check(field(scripted, "tablesList"), "sel_base");
			((Checkbox)field(scripted, "scriptQuery")).setSelected(true);
			return null;
		});
		okAndWaitClosed(scripted);
		waitFor(() -> onEdt(() -> DirectorMain.getAppObject().getCurrentDoc() instanceof QueryDocument), 20000);
		QueryDocument doc = onEdt(() -> (QueryDocument)DirectorMain.getAppObject().getCurrentDoc());
		String script = onEdt(() -> ((TextPane)field(doc, "editArea")).getText());
		assertTrue(script.startsWith("CREATE view sel_script AS SELECT"), script);
		onEdt(() -> {
			DirectorMain.getAppObject().removeDocument(doc);
			return null;
		});
		assertNull(node(dbi.userviews, "sel_script"), "scripted, not run");

		// Drops go through the explorer nodes kept from creation; the catalog query confirms the
		// copied table is really gone, not only its node.
		drop(Actions.deleteView, ContextMenuType.VIEW, viewNode);
		shown(dbi.userviews, "sel_view", false);
		drop(Actions.deleteTable, ContextMenuType.TABLE, copyNode);
		shown(dbi.usertables, "sel_copy", false);
		assertTrue(rows("select table_name from information_schema.tables where table_name = 'sel_copy'").isEmpty());
	}

	// ---- index ----

	@Test
	void indexAppearsAndGoes() throws Exception
	{
		// The dialog starts with one entry in its index name list; that entry is given the name,
		// and the column picker is used to choose only the code column.
		TableInfo t = newTable("ix_items", "id integer not null, code varchar(10)");
		perform(Actions.indexRelations, context(ContextMenuType.TABLE, t.branch));
		IndexRelationsDialog d = dialogOf(IndexRelationsDialog.class);
		onEdt(() -> {
			org.apache.pivot.collections.List<IndexRelationsDialog.IndexName> names = field(d, "indexNameList");
			names.get(0).setIndexName("ix_items_code");
			return null;
		});
		click(field(d, "addKeyColumnButton"));
		Dialog picker = childDialog();
		onEdt(() -> {
			TableView columns = GuiHarness.find(picker, TableView.class);
			for (Object row : columns.getTableData()) {
				ColumnPickerItem item = (ColumnPickerItem)row;
				item.setIncludeColumn(item.getColumnName().equals("code"));
			}
			return null;
		});
		click(button(picker, "ok"));
		// The picker fills the key column table later, so OK is pressed only once it holds exactly
		// one row.
		waitFor(() -> onEdt(() -> ((TableView)field(d, "keyColumnNames")).getTableData().getLength() == 1), 20000);
		okAndWaitClosed(d);
		TreeNode index = shown(t.indexes, "ix_items_code", true);
		assertEquals(List.of("code"), rows("select column_name from information_schema.index_columns"
			+ " where index_name = 'ix_items_code'"));

		drop(Actions.deleteIndex, ContextMenuType.INDEX, index);
		shown(t.indexes, "ix_items_code", false);
	}

	// ---- primary key ----

	@Test
	void primaryKeyIsSet() throws Exception
	{
		// The primary key is added to a table created without one, with the id column picked the
		// same way as for an index.
		TableInfo t = newTable("pk_items", "id integer not null, name varchar(10)");
		perform(Actions.setPrimaryKey, context(ContextMenuType.TABLE, t.branch));
		SetPrimaryKeyDialog d = dialogOf(SetPrimaryKeyDialog.class);
		setText(d, "keyNameInput", "pk_items_id");
		click(field(d, "addKeyColumnButton"));
		Dialog picker = childDialog();
		onEdt(() -> {
			TableView columns = GuiHarness.find(picker, TableView.class);
			for (Object row : columns.getTableData()) {
				ColumnPickerItem item = (ColumnPickerItem)row;
				item.setIncludeColumn(item.getColumnName().equals("id"));
			}
			return null;
		});
		click(button(picker, "ok"));
		waitFor(() -> onEdt(() -> ((TableView)field(d, "keyColumnNames")).getTableData().getLength() == 1), 20000);
		okAndWaitClosed(d);
		// Folder 1 of the table's branch holds the keys; the key node is found by its column name
		// id.
		TreeBranch keys = onEdt(() -> (TreeBranch)t.branch.get(1));
		shown(keys, "id", true);
		assertEquals(List.of("pk_items_id"), rows("select constraint_name from information_schema.table_constraints"
			+ " where table_name = 'pk_items' and constraint_type = 'PRIMARY KEY'"));
		assertEquals(List.of("id"), onEdt(() -> t.keys.get(0).obj.columns));
	}

	// ---- foreign key and check constraint, and their drops ----

	@Test
	void foreignKeyAppearsAndGoes() throws Exception
	{
		// The parent needs a primary key so it is offered as a table the foreign key can
		// reference.
		newTable("fk_parent", "id integer not null primary key, name varchar(10)");
		TableInfo child = newTable("fk_child", "id integer not null, parent_id integer");
		perform(Actions.foreignKeyRelations, context(ContextMenuType.TABLE, child.branch));
		ForeignKeyRelationsDialog d = dialogOf(ForeignKeyRelationsDialog.class);
		setText(d, "foreignKeyName", "fk_child_parent");
		click(field(d, "tableColSpec"));
		Dialog sub = childDialog();
		// In the sub-dialog, fk_parent is chosen as the referenced table and the list button at
		// row 1, column 1 of the columns pane is set to parent_id.
		TablesAndColumnsDialog tc = field(d, "tablesAndColumnsDialog");
		onEdt(() -> {
			for (Object item : tc.uniqueKeyTables.getListData()) {
				if (((TableInfo)item).obj.name.equals("fk_parent")) {
					tc.uniqueKeyTables.setSelectedItem(item);
				}
			}
			((ListButton)tc.columnsTablePane.getRows().get(1).get(1)).setSelectedItem("parent_id");
			return null;
		});
		click(tc.saveButton);
		// Saving closes the sub-dialog and should enable OK on the main dialog; both are awaited
		// before OK is pressed.
		waitFor(() -> onEdt(() -> sub.isClosed() && d.okButton.isEnabled()), 20000);
		okAndWaitClosed(d);
		TreeBranch keys = onEdt(() -> (TreeBranch)child.branch.get(1));
		TreeNode key = shown(keys, "parent_id", true);
		// Reads the referenced table straight from the catalog, upper-cased so the comparison does
		// not depend on the stored case.
		assertEquals(List.of("FK_PARENT"), rows("select upper(unique_table_name) from \"$ingres\".iiref_constraints"
			+ " where ref_constraint_name = 'fk_child_parent'"));

		drop(Actions.deleteKey, ContextMenuType.KEY, key);
		shown(keys, "parent_id", false);
	}

	@Test
	void checkConstraintAppearsAndGoes() throws Exception
	{
		TableInfo t = newTable("ck_items", "id integer not null, amount integer");
		perform(Actions.createConstraint, context(ContextMenuType.TABLE, t.branch));
		ConstraintRelationsDialog d = dialogOf(ConstraintRelationsDialog.class);
		setText(d, "constraintName", "ck_items_amount");
		// The expression is typed into the text pane as the keyboard would, with the name set
		// separately.
		type(field(d, "constraintExpression"), "(amount > 0)");
		okAndWaitClosed(d);
		// Folder 2 of the table's branch holds the constraints; the catalog type C marks a check
		// constraint.
		TreeBranch constraints = onEdt(() -> (TreeBranch)t.branch.get(2));
		TreeNode constraint = shown(constraints, "ck_items_amount", true);
		assertEquals(List.of("C"), rows("select constraint_type from \"$ingres\".iiconstraints"
			+ " where constraint_name = 'ck_items_amount'"));

		drop(Actions.deleteConstraint, ContextMenuType.CONSTRAINT, constraint);
		shown(constraints, "ck_items_amount", false);
	}

	// ---- rule ----

	@Test
	void ruleAppearsAndGoes() throws Exception
	{
		TableInfo t = newTable("ru_items", "id integer not null");
		// The procedure folder is loaded first and, after the procedure is created with DDL,
		// reloaded with true so the rule dialog's procedure list offers ru_log.
		databaseContext();
		ddl("create procedure ru_log as begin message 'inserted'; end");
		onEdt(() -> {
			dbi.loadProcedures(true);
			return null;
		});
		perform(Actions.createRule, context(ContextMenuType.TABLE, t.branch));
		NewRuleDialog d = dialogOf(NewRuleDialog.class);
		setText(d, "ruleName", "ru_items_insert");
		onEdt(() -> {
			ListButton procedures = field(d, "procedureList");
			for (Object p : procedures.getListData()) {
				if (p.toString().endsWith("ru_log")) {
					procedures.setSelectedItem(p);
				}
			}
			((Checkbox)field(d, "insertButton")).press();
			return null;
		});
		okAndWaitClosed(d);
		TreeNode rule = shown(t.rules, "ru_items_insert", true);
		// Case-insensitive, dot-matches-newline pattern, so the stored rule text may wrap lines
		// and qualify the table and procedure names.
		assertTrue(rows("select text from \"$ingres\".ii_rules_t where rule_name = 'ru_items_insert'").get(0)
			.matches("(?is)create rule ru_items_insert after insert on .*ru_items.* execute procedure .*ru_log.*"));

		drop(Actions.deleteRule, ContextMenuType.RULE, rule);
		shown(t.rules, "ru_items_insert", false);
	}

	// ---- procedure ----

	@Test
	void procedureIsCreatedEditedAndDropped() throws Exception
	{
		perform(Actions.createProcedure, databaseContext());
		DatabaseProceduresDialog d = dialogOf(DatabaseProceduresDialog.class);
		setText(d, "procedureName", "pr_hello");
		// Only the body is typed; the stored text must show it wrapped as "create procedure
		// pr_hello as begin ... end".
		type(d.queryInput, "message 'hello';");
		okAndWaitClosed(d);
		TreeNode procedure = shown(dbi.procedures, "pr_hello", true);
		assertTrue(rows("select text from \"$ingres\".ii_procedures_t where procedure_name = 'pr_hello'").get(0)
			.matches("(?is)create procedure pr_hello as begin\\s*message 'hello';\\s*end"));

		// Modifying a procedure opens a query document that begins by dropping it; the document is
		// only checked and removed, so the procedure still exists for the drop below.
		perform(Actions.modifyProcedure, context(ContextMenuType.STORED_PROC, procedure));
		waitFor(() -> onEdt(() -> DirectorMain.getAppObject().getCurrentDoc() instanceof QueryDocument), 20000);
		QueryDocument doc = onEdt(() -> (QueryDocument)DirectorMain.getAppObject().getCurrentDoc());
		String text = onEdt(() -> ((TextPane)field(doc, "editArea")).getText());
		assertTrue(text.startsWith("DROP PROCEDURE pr_hello;"), text);
		onEdt(() -> {
			DirectorMain.getAppObject().removeDocument(doc);
			return null;
		});

		drop(Actions.deleteProcedure, ContextMenuType.STORED_PROC, procedure);
		shown(dbi.procedures, "pr_hello", false);
	}

	// ---- sequence ----

	@Test
	void sequenceIsCreatedAlteredAndDropped() throws Exception
	{
		perform(Actions.createSequence, databaseContext());
		SequenceManagementDialog d = dialogOf(SequenceManagementDialog.class);
		setText(d, "sequenceName", "sq_numbers");
		// The options object behind the property grid is changed directly to give the sequence a
		// start value of 1000.
		onEdt(() -> {
			SequenceDialogOptions options = (SequenceDialogOptions)d.propertyGrid.getSelectedObject();
			options.setStartDefined(true);
			options.setStartsWith(new java.math.BigDecimal(1000));
			return null;
		});
		okAndWaitClosed(d);
		TreeNode sequence = shown(dbi.sequences, "sq_numbers", true);
		assertEquals(List.of("1000"), rows("select start_value from information_schema.sequences where sequence_name = 'sq_numbers'"));

		perform(Actions.modifySequence, context(ContextMenuType.SEQUENCE, sequence));
		SequenceManagementDialog edit = dialogOf(SequenceManagementDialog.class);
		// Created random (the dialog's default) with no increment, it is shown so; the alter makes it
		// sequential with an increment.
		assertTrue(onEdt(() -> {
			SequenceDialogOptions options = (SequenceDialogOptions)edit.propertyGrid.getSelectedObject();
			boolean loaded = options.isRandom() && !options.isIncrementDefined();
			options.setIncrementDefined(true);
			options.setIncrement(new java.math.BigDecimal(5));
			options.setRandom(false);
			return loaded;
		}));
		okAndWaitClosed(edit);
		assertEquals(List.of("5"), rows("select increment from information_schema.sequences where sequence_name = 'sq_numbers'"));
		// Checks the catalog flags, concatenated with a space, after the alter: "N Y" for the
		// unordered and increment flags.
		assertEquals(List.of("N Y"), rows("select unordered_flag || ' ' || incr_flag from \"$ingres\".iisequences where trim(seq_name) = 'sq_numbers'"));

		drop(Actions.deleteSequence, ContextMenuType.SEQUENCE, sequence);
		shown(dbi.sequences, "sq_numbers", false);
	}

	// ---- database event and synonym ----

	@Test
	void dbeventAppearsAndGoes() throws Exception
	{
		// The event needs only a name; the test checks only that its node appears and then goes.
		perform(Actions.createDBevent, databaseContext());
		NewDbeventDialog d = dialogOf(NewDbeventDialog.class);
		setText(d, "dbEventName", "ev_ready");
		okAndWaitClosed(d);
		TreeNode event = shown(dbi.dbevents, "ev_ready", true);

		drop(Actions.deleteDBevent, ContextMenuType.DBEVENT, event);
		shown(dbi.dbevents, "ev_ready", false);
	}

	@Test
	void synonymAppearsAndGoes() throws Exception
	{
		// The synonym points at a table created for it, chosen from the dialog's list by the end
		// of the entry's text so an owner-qualified entry matches.
		newTable("sy_items", "id integer not null");
		perform(Actions.createSynonym, databaseContext());
		NewSynonymDialog d = dialogOf(NewSynonymDialog.class);
		setText(d, "synonymName", "sy_alias");
		onEdt(() -> {
			for (Object item : d.listView.getListData()) {
				if (item.toString().endsWith("sy_items")) {
					d.listView.setSelectedItem(item);
				}
			}
			return null;
		});
		okAndWaitClosed(d);
		TreeNode synonym = shown(dbi.synonyms, "sy_alias", true);
		assertEquals(List.of("sy_items"), rows("select table_name from \"$ingres\".iisynonyms where synonym_name = 'sy_alias'"));

		drop(Actions.deleteSynonym, ContextMenuType.SYNONYM, synonym);
		shown(dbi.synonyms, "sy_alias", false);
	}
}

/*
 * Drives the instance explorer and the connect dialog of the running program against the test
 * server that GuiHarness starts. It covers connecting as the current user or with a password,
 * queued connections, credential requests, disconnecting and the saved connection list. It also
 * covers expanding each kind of branch, the access filter, property dialogs, and picking a query's
 * instance and database. start makes the test database, its objects and a second user once per
 * server. Tests then work on the instance that instance() finds, and reconnectAsCurrentUser puts
 * it back connected as the installation owner. Dialogs are found by scanning the displays for open
 * windows, and presses that open windows are queued on the event thread.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.field;
import static com.mimerio.director.pivot.GuiHarness.find;
import static com.mimerio.director.pivot.GuiHarness.findWindow;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.pivot.collections.Sequence;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListButton;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.SuggestionPopup;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.TreeView;
import org.apache.pivot.wtk.TreeViewBranchListener;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mimerio.AuthenticationType;
import com.mimerio.ConnectionInfo;
import com.mimerio.director.ConnectionHistoryProvider;
import com.mimerio.director.pivot.controls.PropertyGrid;
import com.mimerio.director.pivot.dialogs.ConnectDialog;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.GenericPropertiesDialog;
import com.mimerio.director.pivot.dialogs.RequestUserNamePasswordDialog;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.ColumnInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.discovery.Discovery;
import com.mimerio.object.InstanceObject;
import com.mimerio.object.VnodeConnectionObject;
import com.mimerio.object.VnodeObject;
import com.mimerio.query.AdHocQueryHandler;
import com.mimerio.util.Intl;

import mgmtsvr.Installation;

/**
 * The connection and object explorer jobs: connecting through the dialog, credentials,
 * disconnecting, browsing every branch, the access filter, object properties and the query
 * context, run in the program against the stand-in, each test leaving the stand-in's instance
 * connected as the current user.
 */
class ExplorerJobsTest {
	/**
	 * The database that start fills with one object of each kind the browsing and property tests
	 * look for.
	 */
	private static final String DB = "explorerjobs";
	/**
	 * USER and PASSWORD must stay in step with the create user statement in start, which spells
	 * both out.
	 */
	private static final String USER = "explorer_jobs_user";
	private static final String PASSWORD = "jobs_pw";
	/**
	 * The application object from GuiHarness.start, shared by all tests.
	 */
	private static DirectorMain app;

	@BeforeAll
	static void start() throws Exception {
		app = GuiHarness.start();
		Installation inst = GuiHarness.server().getInstallation();
		// Everything below is made only when the database is missing. A server that already ran
		// this class keeps its objects, and start skips the work.
		if (!inst.catalog.exists(DB)) {
			inst.catalog.createDatabase(DB, inst.owner);
			InstanceObject io = instance().getInstanceObject();
			// The test database gets a table with a primary key, plus a view, an index, a
			// sequence, a synonym, an event, a procedure and a rule on the table.
			for (String sql : new String[] { "create table ej_parts (id integer not null primary key, name varchar(20))",
				"create view ej_names as select name from ej_parts", "create index ej_parts_name on ej_parts (name)",
				"create sequence ej_seq", "create synonym ej_syn for ej_parts", "create dbevent ej_event",
				"create procedure ej_proc as begin return; end",
				"create rule ej_rule after insert on ej_parts execute procedure ej_proc" }) {
				new AdHocQueryHandler().run(io, sql, DB, false);
			}
			// Installation-wide objects go to iidbdb: the second user, a group, a role, a profile
			// and a location.
			for (String sql : new String[] { "create user explorer_jobs_user with password = 'jobs_pw'",
				"create group ej_group", "create role ej_role", "create profile ej_profile",
				"create location ej_loc with area = 'ej_area', usage = (database)" }) {
				new AdHocQueryHandler().run(io, sql, "iidbdb", false);
			}
			// The vnode ej_vnode points back at this machine; the browsing and credential tests
			// look for it.
			new VnodeConnectionObject(new VnodeObject(io, "ej_vnode"), "ej_vnode", false, "127.0.0.1", "tcp_ip", "II").create();
			// A table of the other user, which the current user can't reach by its plain name.
			ConnectionInfo ci = userConnection();
			// This connects as the second user so that ej_secret is owned by that user.
			// unloadInstance is called once the table exists.
			ci.findInstance(true);
			InstanceObject other = InstanceObject.getInstanceObject(ci);
			new AdHocQueryHandler().run(other, "create table ej_secret (s integer)", DB, false);
			other.unloadInstance(true);
		}
		onEdt(() -> {
			// Set once for the whole class, before any test disconnects.
			app.preferences.setPromptBeforeDisconnecting(false);
			return null;
		});
	}

	/** Each test ends with the instance connected again as the current user, and no dialog open. */
	@AfterEach
	void reconnectAsCurrentUser() throws Exception {
		InstanceInfo ii = instance();
		// Already connected as the installation owner, so there is nothing to do.
		if (ii != null && ii.getInstanceObject().getUserName().equals(GuiHarness.server().getInstallation().owner)) {
			return;
		}
		if (ii != null) {
			disconnect(ii);
		}
		connect(openConnectDialog(), "localhost/II", null, null);
		awaitConnected();
	}

	// ---- finding and connecting ----

	@Test
	void findsTheLocalInstanceAndOffersItInTheDialog() throws Exception {
		// A refresh comes first, so the list of local instances is current when it is read.
		perform(Actions.genericRefresh, new ActionInfo(app.mainWindow));
		Discovery.ExtendedInfo local = onEdt(() -> app.instanceExplorer.getLocalInstances().stream()
			.filter(di -> "II".equals(di.info.IIinstallation)).findFirst().orElse(null));
		assertNotNull(local);
		InstanceInfo ii = instance();
		// The connected instance also has a place in the explorer's list.
		assertTrue(onEdt(() -> app.instanceExplorer.getIndex(ii) >= 0));

		ConnectDialog dialog = openConnectDialog();
		// connectionsMap holds what the dialog offers. One entry must carry the same discovery
		// info as the local instance.
		Map<String, ConnectionInfo> offered = field(dialog, "connectionsMap");
		assertTrue(offered.values().stream().anyMatch(ci -> ci.getDiscoveryInfo().equals(local)), offered.toString());
		cancel(dialog);
	}

	@Test
	void connectsThroughTheDialogAndKeepsItInTheHistory() throws Exception {
		disconnect(instance());
		assertNull(instance());
		connect(openConnectDialog(), "localhost/II", null, null);
		awaitConnected();

		ConnectionInfo ci = instance().getConnectionInfo();
		// The connect is recorded in the history and in the current connections. The latter are
		// stored as strings starting with the name and a comma.
		assertTrue(new ConnectionHistoryProvider(app).getConnectionHistory().stream().anyMatch(ci::isSameInstance));
		assertTrue(Arrays.stream(app.preferences.getCurrentConnections()).anyMatch(s -> s.startsWith("localhost/II,")));
		// The dialog offers the instance, with the user the history keeps for it.
		ConnectDialog dialog = openConnectDialog();
		List<String> suggestions = new ArrayList<String>();
		for (String s : (org.apache.pivot.collections.List<String>) field(dialog, "instanceSuggestions")) {
			suggestions.add(s);
		}
		Map<String, ConnectionInfo> offered = field(dialog, "connectionsMap");
		ConnectionInfo offer = offered.values().stream().filter(ci::isSameInstance).findFirst().orElse(null);
		assertNotNull(offer, offered.toString());
		assertTrue(suggestions.contains(offer.getDisplayName()), suggestions.toString());
		assertEquals(AuthenticationType.CURRENT_USER, offer.getAuthenticationType());
		// Picking it, as the suggestion list does, fills in its mode: ready to connect.
		onEdt(() -> {
			// The popup gets only the offer's display name, so index 0 is the offer.
			SuggestionPopup popup = field(dialog, "suggestionPopup");
			popup.setSuggestionData(new org.apache.pivot.collections.ArrayList<String>(offer.getDisplayName()));
			popup.open((TextInput) field(dialog, "instanceInput"));
			popup.setSelectedIndex(0);
			popup.close(true);
			return null;
		});
		// The selected authentication mode now carries the type that the history kept for the
		// instance.
		assertEquals(AuthenticationType.CURRENT_USER,
			onEdt(() -> ((ConnectDialog.AuthenticationMode) ((ListButton) field(dialog, "authenticationModeList")).getSelectedItem()).type));
		assertTrue(onEdt(dialog.connectButton::isEnabled));
		cancel(dialog);
	}

	@Test
	void connectsWithAPassword() throws Exception {
		disconnect(instance());
		// With a user given, connect picks the last authentication mode and fills in the login and
		// password.
		connect(openConnectDialog(), "localhost/II", USER, PASSWORD);
		awaitConnected();
		assertEquals(USER, instance().getInstanceObject().getUserName());
	}

	@Test
	void queuedConnectionsAskOneAfterTheOther() throws Exception {
		disconnect(instance());
		// The first queued connection is the second user's; the other two both name localhost/II
		// with the current user.
		ConnectionInfo first = userConnection();
		onEdt(() -> {
			app.addQueuedConnection(first);
			app.addQueuedConnection(new ConnectionInfo("localhost/II"));
			app.addQueuedConnection(new ConnectionInfo("localhost/II"));
			app.performNextQueuedConnection();
			return null;
		});
		ConnectDialog dialog = dialogOf(ConnectDialog.class);
		// While a queue runs, the dialog shows Cancel All and keeps the instance field disabled.
		assertTrue(onEdt(() -> dialog.cancelAllButton.isVisible()));
		assertFalse(onEdt(() -> ((TextInput) field(dialog, "instanceInput")).isEnabled()));
		click(dialog.connectButton);
		// Connect in the first dialog ends with the instance connected as USER.
		waitFor(() -> instance() != null, 30000);

		// The second asks next (alone); Cancel All drops it and the third.
		waitFor(() -> dialogObject(ConnectDialog.class) != null && dialogObject(ConnectDialog.class) != dialog, 20000);
		// The pause lets any further dialog open, so the count of exactly one means something.
		Thread.sleep(1000);
		assertEquals(1, (int) onEdt(() -> connectDialogsOpen()));
		ConnectDialog second = dialogObject(ConnectDialog.class);
		click(second.cancelAllButton);
		waitFor(() -> dialogObject(ConnectDialog.class) == null, 10000);
		// A second pause checks that no queued dialog comes back after Cancel All.
		Thread.sleep(1500);
		assertNull(dialogObject(ConnectDialog.class));
		// Cancel All leaves the first connection in place; reconnectAsCurrentUser switches back
		// after the test.
		assertEquals(USER, instance().getInstanceObject().getUserName());
	}

	// ---- operating-system credentials ----

	@Test
	void asksForOperatingSystemCredentialsWhenTheVnodesNeedThem() throws Exception {
		disconnect(instance());
		ConnectDialog simple = openConnectDialog();
		// Show Options opens a second ConnectDialog, and the wait tells it apart from the first.
		click(simple.showOptionsButton);
		waitFor(() -> dialogObject(ConnectDialog.class) != null && dialogObject(ConnectDialog.class) != simple, 10000);
		ConnectDialog options = dialogObject(ConnectDialog.class);
		// A DBMS password is typed as well. After connecting, the OS user is still not
		// authenticated.
		connect(options, "localhost/II", USER, PASSWORD, "dbms_pw");
		awaitConnected();
		InstanceInfo ii = instance();
		assertFalse(ii.getInstanceObject().hasAuthenticatedOSUser());

		onEdt(() -> {
			// Expanding the vnodes folder is expected to open the request for operating-system
			// credentials.
			expand(ii, ii.instanceNode);
			return expand(ii, ii.vnodes);
		});
		RequestUserNamePasswordDialog request = dialogOf(RequestUserNamePasswordDialog.class);
		onEdt(() -> {
			// The request asks in its alternate-user section, and the second user's login goes
			// there.
			assertTrue(((Component) field(request, "altUserSection")).isVisible());
			((TextInput) field(request, "altLoginNameInput")).setText(USER);
			((TextInput) field(request, "altPasswordInput")).setText(PASSWORD);
			return null;
		});
		click(request.connectButton);
		// (The explorer extends the path it was given to select the first child: ask with a new one.)
		waitFor(() -> onEdt(() -> ii.instTree.isBranchExpanded(Sequence.Tree.pathOf((TreeBranch) ii.instTree.getTreeData(), ii.vnodes))), 20000);
		// Once the branch has expanded, the OS user is authenticated and the vnode is listed.
		assertTrue(ii.getInstanceObject().hasAuthenticatedOSUser());
		assertNotNull(onEdt(() -> child(ii.vnodes, "ej_vnode")));
		assertNull(dialogObject(RequestUserNamePasswordDialog.class));
	}

	@Test
	void dbmsCredentialsTypedInTheDialogEnableConnect() throws Exception {
		InstanceInfo ii = instance();
		// The DBMS credential request is opened through the instance's context menu action.
		perform(Actions.requestDBMSUserNameAndPassword, context(ii, ContextMenuType.INSTANCE, ii.instanceNode));
		RequestUserNamePasswordDialog request = dialogOf(RequestUserNamePasswordDialog.class);
		assertTrue(onEdt(() -> {
			assertTrue(((Component) field(request, "userSection")).isVisible());
			((TextInput) field(request, "loginNameInput")).setText("");
			((TextInput) field(request, "passwordInput")).setText("");
			// Connect must be disabled while login and password are empty, and enabled once both
			// are filled. The two checks are combined into one boolean read back from the event
			// thread.
			boolean emptyDisabled = !request.connectButton.isEnabled();
			((TextInput) field(request, "loginNameInput")).setText(USER);
			((TextInput) field(request, "passwordInput")).setText(PASSWORD);
			return emptyDisabled && request.connectButton.isEnabled();
		}));
		// The request is cancelled, so nothing connects with these values.
		click(request.cancelButton);
		waitFor(() -> dialogObject(RequestUserNamePasswordDialog.class) == null, 10000);
	}

	// ---- disconnecting and saved connections ----

	@Test
	void disconnectsOneOrAllAndEditsTheSavedConnections() throws Exception {
		// One, from its context menu: the branch becomes a placeholder.
		InstanceInfo ii = instance();
		ConnectionInfo ci = ii.getConnectionInfo();
		onEdt(() -> expand(ii, ii.userdb));
		perform(Actions.disconnectInstance, context(ii, ContextMenuType.INSTANCE, ii.instanceNode));
		waitFor(() -> instance() == null, 10000);
		// After the disconnect, the instance keeps its entry in the explorer, while its tree view
		// is no longer in the window.
		assertTrue(onEdt(() -> app.instanceExplorer.getIndex(ci) >= 0));
		assertNull(onEdt(() -> ii.getTreeView().getParent()));

		// Several, through the Disconnect dialog (Remove with no instance chosen).
		reconnectAsCurrentUser();
		onEdt(() -> {
			// With no current instance, removeInstance is expected to open the dialog listing the
			// connections.
			app.currentInstance = null;
			return null;
		});
		perform(Actions.removeInstance, new ActionInfo(app.mainWindow));
		Dialog disconnect = openDialogWith(TableView.class);
		onEdt(() -> {
			TableView rows = find(disconnect, TableView.class);
			assertTrue(rows.getTableData().getLength() >= 1);
			rows.setSelectedIndex(0);
			// The first row is chosen, then the dialog's Disconnect button is found by its text
			// and pressed.
			click(buttonOf(disconnect, Intl.getString("disconnectDialog.disconnect")));
			return null;
		});
		waitFor(() -> instance() == null && onEdt(() -> disconnect.isClosed()), 10000);
		// Disconnecting through the dialog also removes the saved connection.
		assertFalse(savedConnections().stream().anyMatch(s -> s.startsWith("localhost/II,")));

		// All at once.
		reconnectAsCurrentUser();
		perform(Actions.disconnectAllInstances, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> app.instanceExplorer.getConnectedInstances().isEmpty()), 10000);
		// Each leaves a placeholder, still saved.
		assertTrue(onEdt(() -> app.instanceExplorer.getIndex(ci) >= 0));
		// Unlike the dialog, Disconnect All keeps the connection saved.
		assertTrue(savedIndex("localhost/II,") >= 0);

		// A saved connection moves up and down among the others and is removed.
		reconnectAsCurrentUser();
		// A host in the .invalid domain never resolves, so this connection stays a placeholder.
		ConnectionInfo other = new ConnectionInfo("otherhost.invalid/II");
		onEdt(() -> {
			// After the refresh below, the explorer is expected to list this connection.
			app.instanceExplorer.updateConnection(null, other);
			return null;
		});
		perform(Actions.genericRefresh, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> app.instanceExplorer.getIndex(other) >= 0), 10000);
		// Both places, in the explorer and in the saved list, are noted so each move can be
		// checked as a shift of one.
		int at = onEdt(() -> app.instanceExplorer.getIndex(other));
		int savedAt = savedIndex("otherhost.invalid/II,");
		perform(Actions.moveInstanceUp, new ActionInfo(app.mainWindow, other));
		waitFor(() -> onEdt(() -> app.instanceExplorer.getIndex(other) == at - 1), 10000);
		assertEquals(savedAt - 1, savedIndex("otherhost.invalid/II,"));
		perform(Actions.moveInstanceDown, new ActionInfo(app.mainWindow, other));
		waitFor(() -> onEdt(() -> app.instanceExplorer.getIndex(other) == at), 10000);
		assertEquals(savedAt, savedIndex("otherhost.invalid/II,"));
		// Remove with the connection given acts on it directly and is expected to drop it from
		// both lists.
		perform(Actions.removeInstance, new ActionInfo(app.mainWindow, other));
		waitFor(() -> onEdt(() -> app.instanceExplorer.getIndex(other) < 0), 10000);
		assertFalse(savedConnections().stream().anyMatch(s -> s.startsWith("otherhost.invalid/II,")));
	}

	// ---- browsing the branches ----

	@Test
	void browsesEveryBranchAndRefreshes() throws Exception {
		InstanceInfo ii = instance();
		TreeBranch db = database(ii);
		onEdt(() -> {
			expand(ii, db);
			// Each expand loads the branch's children before the next child lookup. Folders are
			// found by their shown names.
			TreeBranch tables = expand(ii, (TreeBranch) child(db, "Tables"));
			TreeBranch table = expand(ii, (TreeBranch) child(tables, "ej_parts"));
			assertNotNull(child(expand(ii, (TreeBranch) child(table, "Columns")), "id"));
			assertNotNull(child(table, "Columns"), "name");
			// Keys and Constraints are checked only for having children.
			assertTrue(expand(ii, (TreeBranch) child(table, "Keys")).getLength() > 0);
			assertTrue(expand(ii, (TreeBranch) child(table, "Constraints")).getLength() > 0);
			assertNotNull(child(expand(ii, (TreeBranch) child(table, "Indexes")), "ej_parts_name"));
			assertNotNull(child(expand(ii, (TreeBranch) child(table, "Rules")), "ej_rule"));
			TreeBranch view = expand(ii, (TreeBranch) child(expand(ii, (TreeBranch) child(db, "Views")), "ej_names"));
			assertNotNull(child(expand(ii, (TreeBranch) child(view, "Columns")), "name"));
			assertNotNull(child(expand(ii, (TreeBranch) child(db, "Procedures")), "ej_proc"));
			assertNotNull(child(expand(ii, (TreeBranch) child(db, "Sequences")), "ej_seq"));
			assertNotNull(child(expand(ii, (TreeBranch) child(db, "DB Events")), "ej_event"));
			assertNotNull(child(expand(ii, (TreeBranch) child(db, "Synonyms")), "ej_syn"));
			TreeBranch security = expand(ii, (TreeBranch) child(db, "Security"));
			// Owners must list the installation owner, who owns the test objects.
			assertNotNull(child(expand(ii, (TreeBranch) child(security, "Owners")), GuiHarness.server().getInstallation().owner));
			// Grantees and Security Alarms are only expanded; there is no object to look for.
			expand(ii, (TreeBranch) child(security, "Grantees"));
			expand(ii, (TreeBranch) child(security, "Security Alarms"));

			assertNotNull(child(expand(ii, ii.users), USER));
			assertNotNull(child(expand(ii, ii.groups), "ej_group"));
			assertNotNull(child(expand(ii, ii.roles), "ej_role"));
			assertNotNull(child(expand(ii, ii.profiles), "ej_profile"));
			assertNotNull(child(expand(ii, ii.locations), "ej_loc"));
			// Only a non-empty list of system locations is required.
			assertTrue(expand(ii, ii.systemLocations).getLength() > 0);
			TreeBranch vnode = expand(ii, (TreeBranch) child(expand(ii, ii.vnodes), "ej_vnode"));
			assertTrue(expand(ii, (TreeBranch) child(vnode, "Connection Data")).getLength() > 0);
			expand(ii, (TreeBranch) child(vnode, "Logins"));
			expand(ii, (TreeBranch) child(vnode, "Attributes"));
			expand(ii, ii.management);
			assertTrue(expand(ii, ii.servers).getLength() > 0);
			assertTrue(expand(ii, (TreeBranch) child(ii.management, "Transaction Logs")).getLength() > 0);
			return null;
		});

		// Refresh shows what was made meanwhile.
		new AdHocQueryHandler().run(ii.getInstanceObject(), "create table ej_new (n integer)", DB, false);
		// ej_new was made outside the explorer, so it should appear only after the refresh of the
		// Tables folder.
		TreeBranch tables = onEdt(() -> (TreeBranch) child(db, "Tables"));
		perform(Actions.refreshObject, context(ii, ContextMenuType.TABLES_FOLDER, tables));
		waitFor(() -> onEdt(() -> child(tables, "ej_new") != null), 10000);
	}

	@Test
	void listenersAfterTheExplorerSeeTheExpandedBranchsPath() throws Exception {
		InstanceInfo ii = instance();
		List<String> seen = new ArrayList<>();
		// This listener is added after the explorer's own, for one expansion only.
		TreeViewBranchListener later = new TreeViewBranchListener.Adapter() {
			@Override
			public void branchExpanded(TreeView treeView, Sequence.Tree.Path path) {
				seen.add(path.toString());
			}
		};
		String users = onEdt(() -> {
			Sequence.Tree.Path path = Sequence.Tree.pathOf((TreeBranch) ii.instTree.getTreeData(), ii.users);
			// Collapsing first makes the expand below a real expansion that fires branchExpanded.
			ii.instTree.collapseBranch(path);
			ii.instTree.getTreeViewBranchListeners().add(later);
			ii.instTree.expandBranch(path);
			ii.instTree.getTreeViewBranchListeners().remove(later);
			// The path is taken again after the expansion, and the listener must have seen exactly
			// that one path.
			return Sequence.Tree.pathOf((TreeBranch) ii.instTree.getTreeData(), ii.users).toString();
		});
		// The explorer also loaded the users during that expansion.
		assertTrue(onEdt(() -> ii.users.getLength() > 0));
		assertEquals(List.of(users), seen);
	}

	// ---- the access filter ----

	@Test
	void theFilterHidesWhatTheUserCannotAccess() throws Exception {
		InstanceInfo ii = instance();
		// The filter setting before the test is put back in finally, so later tests list tables as
		// before.
		boolean before = onEdt(() -> app.getFilterToggle());
		try {
			// ej_secret belongs to the second user. It is listed with the filter off and hidden
			// with it on, while the owner's ej_parts stays listed.
			assertTrue(tableNames(ii, false).contains("ej_secret"));
			assertFalse(tableNames(ii, true).contains("ej_secret"));
			assertTrue(tableNames(ii, true).contains("ej_parts"));
		} finally {
			tableNames(ii, before);
		}
	}

	// ---- object properties ----

	@Test
	void showsThePropertiesOfEachObjectKind() throws Exception {
		InstanceInfo ii = instance();
		TreeBranch db = database(ii);
		onEdt(() -> {
			// Everything the property dialogs need is loaded first, so the nodes looked up below
			// exist.
			TreeBranch d = expand(ii, db);
			TreeBranch table = expand(ii, (TreeBranch) child(expand(ii, (TreeBranch) child(d, "Tables")), "ej_parts"));
			for (String folder : new String[] { "Columns", "Keys", "Constraints", "Indexes", "Rules" }) {
				expand(ii, (TreeBranch) child(table, folder));
			}
			expand(ii, (TreeBranch) child(expand(ii, (TreeBranch) child(d, "Views")), "ej_names"));
			for (String folder : new String[] { "Procedures", "Sequences", "DB Events", "Synonyms" }) {
				expand(ii, (TreeBranch) child(d, folder));
			}
			expand(ii, (TreeBranch) child(expand(ii, (TreeBranch) child(d, "Security")), "Owners"));
			for (TreeBranch folder : Arrays.asList(ii.users, ii.groups, ii.roles, ii.profiles, ii.locations)) {
				expand(ii, folder);
			}
			return null;
		});

		// The table: its columns on the Columns page.
		GenericPropertiesDialog tableDialog = properties(Actions.showTableProperties, ii,
			onEdt(() -> child(child(db, "Tables"), "ej_parts")));
		// pageWith returns the first card page holding a TableView, and its rows are ColumnInfo
		// objects in table order.
		onEdt(() -> {
			List<String> columns = new ArrayList<String>();
			for (Object row : ((TableView) pageWith(tableDialog, TableView.class)).getTableData()) {
				columns.add(((ColumnInfo) row).getName());
			}
			assertEquals(Arrays.asList("id", "name"), columns);
			return null;
		});
		close(tableDialog);

		// Every other kind.
		Object[][] kinds = {
			{ Actions.showInstanceProperties, ii.instanceNode },
			{ Actions.showDatabaseProperties, db },
			{ Actions.showViewProperties, "Views/ej_names" },
			{ Actions.showColumnProperties, "Tables/ej_parts/Columns/id" },
			{ Actions.showIndexProperties, "Tables/ej_parts/Indexes/ej_parts_name" },
			{ Actions.showKeyProperties, "Tables/ej_parts/Keys/" },
			{ Actions.showConstraintProperties, "Tables/ej_parts/Constraints/" },
			{ Actions.showRuleProperties, "Tables/ej_parts/Rules/ej_rule" },
			{ Actions.showProcedureProperties, "Procedures/ej_proc" },
			{ Actions.showSequenceProperties, "Sequences/ej_seq" },
			{ Actions.showDBeventProperties, "DB Events/ej_event" },
			{ Actions.showSynonymProperties, "Synonyms/ej_syn" },
			{ Actions.showUserProperties, "Security/Owners/" + GuiHarness.server().getInstallation().owner },
			{ Actions.showUserProperties, ii.users, USER },
			{ Actions.showGroupProperties, ii.groups, "ej_group" },
			{ Actions.showRoleProperties, ii.roles, "ej_role" },
			{ Actions.showProfileProperties, ii.profiles, "ej_profile" },
			{ Actions.showLocationProperties, ii.locations, "ej_loc" } };
		// In each row, the second element is a node itself, a slash path from the database node,
		// or a folder whose child is named by a third element.
		for (Object[] kind : kinds) {
			TreeNode node = onEdt(() -> kind[1] instanceof String ? path(db, (String) kind[1])
				: kind.length > 2 ? child((TreeBranch) kind[1], (String) kind[2]) : (TreeNode) kind[1]);
			assertNotNull(node, Arrays.toString(kind));
			// Each dialog is closed before the next opens, because dialogObject returns the first
			// open properties dialog it finds.
			close(properties((Actions) kind[0], ii, node));
		}
	}

	// ---- the query's instance and database ----

	@Test
	void picksTheInstanceAndDatabaseOfTheQuery() throws Exception {
		InstanceInfo ii = instance();
		perform(Actions.newDatabaseEngineQuery, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> app.getCurrentQueryDoc() != null), 10000);
		QueryDocument doc = onEdt(() -> app.getCurrentQueryDoc());
		int instanceIndex = onEdt(() -> app.instanceExplorer.getConnectedInstances().indexOf(ii));
		// The index is the instance's place among the connected instances.
		perform(Actions.selectInstance, new ActionInfo(app.mainWindow, instanceIndex));
		waitFor(() -> onEdt(() -> doc.getCurrentInstance() == ii), 10000);
		// The database index follows the key order of ii.dbs.
		int dbIndex = onEdt(() -> new ArrayList<String>(ii.dbs.keySet()).indexOf(DB));
		perform(Actions.selectDatabase, new ActionInfo(app.mainWindow, dbIndex));
		// currentDatabase must be the very DatabaseInfo object that ii.dbs holds.
		waitFor(() -> onEdt(() -> field(doc, "currentDatabase") == ii.dbs.get(DB)), 10000);
		perform(Actions.closeFile, new ActionInfo(doc));
		waitFor(() -> onEdt(() -> app.getCurrentQueryDoc() != doc), 10000);
	}

	// ---- the connect dialog's refusals ----

	@Test
	void refusesAnEmptyInstanceName() throws Exception {
		ConnectDialog dialog = openConnectDialog();
		DirectorDialog window = field(dialog, "dialog");
		// Mode 0 with an empty name leaves Connect disabled. Closing the window with true must
		// then neither close it nor show a message.
		onEdt(() -> {
			((ListButton) field(dialog, "authenticationModeList")).setSelectedIndex(0);
			((TextInput) field(dialog, "instanceInput")).setText("");
			assertFalse(dialog.connectButton.isEnabled());
			window.close(true);
			return null;
		});
		// This gives a refusal time to appear before the checks.
		Thread.sleep(500);
		assertTrue(onEdt(() -> window.isOpen()));
		assertNull(findMessage());
		cancel(dialog);
	}

	@Test
	void reportsTheConnectErrorOfAWrongHost() throws Exception {
		int before = onEdt(() -> app.instanceExplorer.getConnectedInstances().size());
		ConnectDialog dialog = openConnectDialog();
		connect(dialog, "nosuchhost.invalid/II", USER, PASSWORD);
		// The error for an unknown host can take a while, so the wait allows up to 30 s.
		waitFor(() -> findMessage() != null, 30000);
		Dialog message = findMessage();
		String text = onEdt(() -> find(message, Label.class).getText());
		assertTrue(text.contains("nosuchhost.invalid"), text);
		onEdt(() -> {
			message.close(true);
			return null;
		});
		assertTrue(onEdt(() -> ((Dialog) field(dialog, "dialog")).isOpen()));
		// The failed connect adds no instance, and the dialog stays open.
		assertEquals(before, (int) onEdt(() -> app.instanceExplorer.getConnectedInstances().size()));
		cancel(dialog);
	}

	// ---- helpers ----

	/** @return the stand-in's instance as the explorer shows it connected, or null. */
	private static InstanceInfo instance() {
		// The same /II filter as in DatabaseJobsTest; the result is null while disconnected.
		return onEdt(() -> app.instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
	}

	private static ConnectionInfo userConnection() {
		// The second user's connection, with the password passed as UTF-8 bytes.
		ConnectionInfo ci = new ConnectionInfo("localhost/II");
		ci.setAuthenticationType(AuthenticationType.ANOTHER_USER);
		ci.setUserName(USER);
		ci.setPassword(PASSWORD.getBytes(StandardCharsets.UTF_8));
		return ci;
	}

	/**
	 * Waits until the instance is connected and the connect dialog closed, and a little longer,
	 * for the notices the program queues after a connect.
	 */
	private static void awaitConnected() throws InterruptedException {
		waitFor(() -> instance() != null && dialogObject(ConnectDialog.class) == null, 30000);
		Thread.sleep(500);
	}

	private static int connectDialogsOpen() {
		int open = 0;
		// All displays are counted, so two ConnectDialogs open at once would give 2.
		for (Display display : ApplicationContext.getDisplays()) {
			for (Component c : display) {
				if (c instanceof DirectorDialog && ((DirectorDialog) c).isOpen() && ((DirectorDialog) c).parent instanceof ConnectDialog) {
					open++;
				}
			}
		}
		return open;
	}

	/** @return the saved connections, as the program reads them on its next start. */
	private static List<String> savedConnections() {
		String[] saved = new Prefs(DirectorMain.MAIN_CLASS_NAME).getCurrentConnections();
		return saved == null ? new ArrayList<String>() : Arrays.asList(saved);
	}

	/** @return the place of the saved connection that starts with the prefix, or -1. */
	private static int savedIndex(String prefix) {
		List<String> saved = savedConnections();
		// The comma in prefixes such as localhost/II, keeps a name from matching a longer one that
		// starts the same way.
		for (int i = 0; i < saved.size(); i++) {
			if (saved.get(i).startsWith(prefix)) {
				return i;
			}
		}
		return -1;
	}

	private static void disconnect(InstanceInfo ii) throws InterruptedException {
		// The wait lasts until instance() finds nothing, up to 10 s.
		onEdt(() -> app.instanceExplorer.disconnectOrRemove(ii, false));
		waitFor(() -> instance() == null, 10000);
	}

	/** Opens Add Instance Connection with no instance chosen in the explorer. */
	private static ConnectDialog openConnectDialog() throws InterruptedException {
		onEdt(() -> {
			app.instanceExplorer.setSelection(null, false);
			return null;
		});
		perform(Actions.connectInstance, new ActionInfo(app.mainWindow));
		return dialogOf(ConnectDialog.class);
	}

	private static void connect(ConnectDialog dialog, String name, String user, String password) {
		connect(dialog, name, user, password, null);
	}

	/** Fills in the dialog (no user: the current user) and presses Connect. */
	private static void connect(ConnectDialog dialog, String name, String user, String password, String dbmsPassword) {
		onEdt(() -> {
			((TextInput) field(dialog, "instanceInput")).setText(name);
			ListButton modes = field(dialog, "authenticationModeList");
			if (user == null) {
				// Mode 0 is taken to be the current user and the last mode login and password;
				// connect relies on that order.
				modes.setSelectedIndex(0);
			} else {
				modes.setSelectedIndex(modes.getListData().getLength() - 1);
				((TextInput) field(dialog, "loginNameInput")).setText(user);
				((TextInput) field(dialog, "passwordInput")).setText(password);
			}
			if (dbmsPassword != null) {
				((TextInput) field(dialog, "dbmsPasswordInput")).setText(dbmsPassword);
			}
			return null;
		});
		// The press is queued because Connect can open further windows, such as an error message.
		click(dialog.connectButton);
	}

	private static void cancel(ConnectDialog dialog) throws InterruptedException {
		click(dialog.cancelButton);
		// The dialog field holds the dialog's window, and the wait is for that window to close.
		waitFor(() -> onEdt(() -> ((Dialog) field(dialog, "dialog")).isClosed()), 10000);
	}

	/**
	 * @return the test database's node, the Databases folder expanded (and refreshed, as the user
	 *         does, when it was loaded before the database was made).
	 */
	private static TreeBranch database(InstanceInfo ii) throws InterruptedException {
		onEdt(() -> {
			expand(ii, ii.instanceNode);
			return expand(ii, ii.userdb);
		});
		// The refresh and the wait of up to 20 s run only when the folder lacks the test database.
		if (onEdt(() -> child(ii.userdb, DB)) == null) {
			perform(Actions.refreshObject, context(ii, ContextMenuType.DATABASES_FOLDER, ii.userdb));
			waitFor(() -> onEdt(() -> child(ii.userdb, DB) != null), 20000);
		}
		return onEdt(() -> (TreeBranch) child(ii.userdb, DB));
	}

	/** Expands the branch as a click on its arrow does (the explorer loads it) and returns it. */
	private static TreeBranch expand(InstanceInfo ii, TreeBranch branch) {
		// The path is computed from the tree's root, so the branch must already be in the tree
		// data.
		ii.instTree.expandBranch(Sequence.Tree.pathOf((TreeBranch) ii.instTree.getTreeData(), branch));
		return branch;
	}

	/** @return the child whose text is the name, owner.name, or the name and a description. */
	private static TreeNode child(TreeNode branch, String name) {
		for (TreeNode n : (TreeBranch) branch) {
			String text = n.getText();
			// For ej_parts, the texts ej_parts, owner.ej_parts, ej_parts followed by a space and
			// more, and "ej_parts" in quotes all match. The first match in list order wins.
			if (text != null && (text.equals(name) || text.endsWith("." + name) || text.startsWith(name + " ")
				|| text.equals("\"" + name + "\""))) {
				return n;
			}
		}
		return null;
	}

	private static TreeNode path(TreeBranch from, String path) {
		TreeNode node = from;
		// The -1 limit keeps a trailing empty name, so Tables/ej_parts/Keys/ splits into Tables,
		// ej_parts, Keys and an empty name. A null from a failed lookup passes through to the end.
		for (String name : path.split("/", -1)) {
			// An empty name is the first child (keys and constraints have made-up names).
			node = node == null ? null : name.isEmpty() ? ((TreeBranch) node).get(0) : child(node, name);
		}
		return node;
	}

	private static ActionInfo context(InstanceInfo ii, ContextMenuType type, TreeNode node) {
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, type, node);
		return info;
	}

	/** Opens the properties of the node from its context menu and waits for the dialog. */
	private static GenericPropertiesDialog properties(Actions action, InstanceInfo ii, TreeNode node) throws Exception {
		// The context type is taken from the node's user data.
		perform(action, context(ii, ContextMenuType.valueOf(node.getUserData()), node));
		// A message box or an alert also ends the wait, so an error fails at once with its text
		// instead of timing out.
		waitFor(() -> dialogObject(GenericPropertiesDialog.class) != null || findMessage() != null
			|| findWindow(org.apache.pivot.wtk.Alert.class) != null, 20000);
		if (dialogObject(GenericPropertiesDialog.class) == null) {
			Dialog message = findMessage() != null ? findMessage() : findWindow(org.apache.pivot.wtk.Alert.class);
			String text = onEdt(() -> {
				String t = message instanceof org.apache.pivot.wtk.Alert ? ((org.apache.pivot.wtk.Alert) message).getMessage()
					: find(message, Label.class).getText();
				message.close();
				return t;
			});
			// The failure names the action, the node's text and the message shown.
			throw new AssertionError(action + " " + node.getText() + ": " + text);
		}
		GenericPropertiesDialog dialog = dialogOf(GenericPropertiesDialog.class);
		Object shown = onEdt(() -> ((PropertyGrid) pageWith(dialog, PropertyGrid.class)).getSelectedObject());
		Object expected = node.getUserData() instanceof Info ? node.getUserData() : null;
		// For user properties only a non-null object is required. For other kinds with an Info
		// node, the grid must show that very Info.
		if (expected != null && action != Actions.showUserProperties) {
			assertSame(expected, shown, action.toString());
		} else {
			assertNotNull(shown, action.toString());
		}
		return dialog;
	}

	private static Component pageWith(GenericPropertiesDialog dialog, Class<? extends Component> cls) {
		for (Component page : dialog.cardPages) {
			// Only container pages are searched, and the first page holding a component of the
			// class wins.
			Component found = page instanceof org.apache.pivot.wtk.Container
				? find((org.apache.pivot.wtk.Container) page, cls) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void close(GenericPropertiesDialog dialog) throws InterruptedException {
		// The window is taken before OK, because the wait needs it after the dialog has closed.
		Dialog window = dialog.getWindow() instanceof Dialog ? (Dialog) dialog.getWindow() : null;
		click(dialog.okButton);
		waitFor(() -> onEdt(() -> window.isClosed()), 20000);
	}

	/** Sets the filter as its toolbar button does and returns the tables the explorer lists. */
	private static List<String> tableNames(InstanceInfo ii, boolean filter) throws InterruptedException {
		onEdt(() -> {
			// The toggle is set directly and then toggleFilter is performed. The wait ends when
			// the instance's filter matches the wanted value.
			app.setFilterToggle(filter);
			return null;
		});
		perform(Actions.toggleFilter, new ActionInfo(app.mainWindow));
		waitFor(() -> onEdt(() -> ii.getFilterObjects() == filter), 10000);
		return onEdt(() -> {
			DatabaseInfo dbi = ii.dbs.get(DB);
			// The table list is loaded here, not through the tree, and read by object name.
			dbi.loadTables(ContextMenuType.TABLE, dbi.tablesList != null);
			List<String> names = new ArrayList<String>();
			for (Info<?> t : dbi.tablesList) {
				names.add(t.obj.name);
			}
			return names;
		});
	}

	/** @return the message box (MessageDialog) open, or null. */
	private static Dialog findMessage() {
		return onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					// Only the exact class Dialog counts, open and holding a label and an image.
					// Subclasses such as DirectorDialog are skipped.
					if (c.getClass() == Dialog.class && ((Dialog) c).isOpen() && find((Dialog) c, Label.class) != null
						&& find((Dialog) c, org.apache.pivot.wtk.ImageView.class) != null) {
						return (Dialog) c;
					}
				}
			}
			return null;
		});
	}

	/** @return the open plain dialog holding a component of the class. */
	private static Dialog openDialogWith(Class<? extends Component> cls) throws InterruptedException {
		// A one-element array carries the dialog out of the lambda, which cannot assign a local
		// variable.
		Dialog[] found = new Dialog[1];
		waitFor(() -> onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					if (c.getClass() == Dialog.class && ((Dialog) c).isOpen() && find((Dialog) c, cls) != null) {
						found[0] = (Dialog) c;
						return true;
					}
				}
			}
			return false;
		}), 10000);
		return found[0];
	}

	/** @return the button of the dialog that shows the text. */
	private static PushButton buttonOf(org.apache.pivot.wtk.Container container, String text) {
		for (Component c : container) {
			// The search is depth first over nested containers, and button data is compared as
			// text through String.valueOf.
			if (c instanceof PushButton && text.equals(String.valueOf(((PushButton) c).getButtonData()))) {
				return (PushButton) c;
			}
			if (c instanceof org.apache.pivot.wtk.Container) {
				PushButton found = buttonOf((org.apache.pivot.wtk.Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for the dialog, and as long as a user takes to look at it (it focuses its first field). */
	private static <T> T dialogOf(Class<T> cls) throws InterruptedException {
		// The wait allows up to 20 s, then 300 ms more before the dialog is returned.
		waitFor(() -> dialogObject(cls) != null, 20000);
		Thread.sleep(300);
		return dialogObject(cls);
	}

	/** @return the object (ConnectDialog, GenericDialog ...) of the DirectorDialog open, or null. */
	private static <T> T dialogObject(Class<T> cls) {
		return onEdt(() -> {
			for (Display display : ApplicationContext.getDisplays()) {
				for (Component c : display) {
					// Returns the parent of the first open DirectorDialog found whose parent is of
					// the class, searching all displays.
					if (c instanceof DirectorDialog && ((DirectorDialog) c).isOpen() && cls.isInstance(((DirectorDialog) c).parent)) {
						return cls.cast(((DirectorDialog) c).parent);
					}
				}
			}
			return null;
		});
	}

	/** Presses the button later on the event thread, as a click does. */
	private static void click(PushButton button) {
		// The press is queued rather than run at once, so a press that opens a modal window does
		// not block the test thread.
		EventQueue.invokeLater(button::press);
	}

}

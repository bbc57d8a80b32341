/*
 * Drives the security actions of the director GUI from start to finish. Each test performs an
 * action through GuiHarness.perform and finds the GenericDialog it opened by comparing the open
 * DirectorDialogs before and after. It then fills the dialog's fields by reflection on the event
 * thread, presses OK and waits for the dialog to close. Finally it checks the result in the
 * explorer's lists and, where it can, by SQL against the catalog of the installation that
 * GuiHarness.server() returns. Every test shares the one InstanceInfo found in start(), so start()
 * must succeed first. Component state is read or changed only inside onEdt or ui, while buttons
 * are pressed through invokeLater so that a modal child dialog cannot block the test thread.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.find;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.perform;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.Bounds;
import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Display;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.GenericDialog;
import com.mimerio.director.pivot.dialogs.Permission;
import com.mimerio.director.pivot.documents.ScriptAsDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.DatabaseInfo;
import com.mimerio.director.pivot.info.GroupInfo;
import com.mimerio.director.pivot.info.Info;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.director.pivot.info.LocationInfo;
import com.mimerio.director.pivot.info.TableInfo;
import com.mimerio.director.pivot.info.VnodeInfo;
import com.mimerio.object.GroupObject;
import com.mimerio.object.Privilege;
import com.mimerio.object.PrivilegeType;
import com.mimerio.object.UserObject;
import com.mimerio.object.VnodeAttributeObject;
import com.mimerio.query.QueryGroup;

/**
 * Users, groups, roles, profiles, permissions, locations, vnodes, the installation password and
 * name-server scripts, each done through its action and dialog, checked in the explorer and in the
 * stand-in's catalogs.
 */
@Timeout(180)
class SecurityJobsTest {
	/**
	 * The connected instance every test and helper acts on. It is set once by start(), so nothing
	 * here works unless start() has found it.
	 */
	private static InstanceInfo ii;

	@BeforeAll
	static void start() throws Exception {
		DirectorMain app = GuiHarness.start();
		// Picks the first connected instance whose short name ends in /II. If there is none, the
		// result is null and the assertion below fails the whole class.
		ii = onEdt(() -> app.instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
		assertNotNull(ii);
		// The user dialog lists iidbdb in its access table, and the permission test creates a
		// table there. The class therefore waits up to 30 s for the iidbdb branch before any test
		// runs.
		waitFor(() -> onEdt(() -> ii.locateDatabaseBranch("iidbdb") != null), 30000);
	}

	@Test
	void userWithPasswordIsCreatedEditedAndDropped() throws Exception {
		GenericDialog d = open(Actions.createUser, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "userNameInput").setText("u13user");
			return null;
		});
		setPassword(d, "pw13");
		// the database-access row editor: Access for iidbdb, on the Databases page
		TableView access = (TableView) get(d, "securityAccessTableView");
		// Switches to page 3, the page that holds the access table. The table gets usable cell
		// bounds only once it is laid out and showing, which is what the wait below checks before
		// click runs.
		onEdt(() -> {
			d.setSelectedPageIndex(3);
			return null;
		});
		waitFor(() -> onEdt(() -> access.isValid() && access.isShowing()), 10000);
		onEdt(() -> {
			// Clicks column 1 of the iidbdb row as the mouse would, so that the row editor
			// listening to clicks records Access for iidbdb. The iidbprivileges count further down
			// proves that the click reached the catalog.
			click(access, rowOf(access, "iidbdb"), 1);
			return null;
		});
		ok(d);
		assertTrue(names(ii.users).contains("u13user"));
		assertTrue(user("u13user").hasDbmsPasswordSet());
		assertTrue(standIn().catalog.checkPassword("u13user", "pw13"));
		// Exactly one privileges row with db_access 'Y' for u13user on iidbdb is expected after
		// OK.
		assertEquals(1, count("iidbdb", "SELECT COUNT(*) FROM \"$ingres\".iidbprivileges WHERE database_name = 'iidbdb' AND grantee_name = ? AND db_access = 'Y'", "u13user"));

		// edit: a new password through the Change Password dialog, and Audit All Events
		GenericDialog e = open(Actions.modifyUser, new ActionInfo(ii.getTreeView(), info(ii.usersList, "u13user")));
		// The Change Password dialog is held in a field of the user dialog. It is read before the
		// press so that its dialogTemplate can be polled until it is open.
		Object change = get(e, "changePasswordDialog");
		press((PushButton) get(e, "changePasswordPushButton"));
		waitFor(() -> onEdt(() -> ((Dialog) get(change, "dialogTemplate")).isOpen()), 10000);
		onEdt(() -> {
			((TextInput) get(change, "passwordInput")).setText("pw13b");
			((TextInput) get(change, "confirmPasswordInput")).setText("pw13b");
			return null;
		});
		// The press goes through invokeLater because OK is followed by a modal warning, which the
		// next line reads.
		press((PushButton) get(change, "okButton"));
		// the password changes when the user dialog is confirmed
		assertTrue(messageText().contains(com.mimerio.util.Intl.getString("passwordNotYetChangedWarning")));
		// Closing the warning with true keeps the user dialog open so it can still be confirmed.
		closeMessage(true);
		onEdt(() -> {
			((Checkbox) get(e, "auditingAllEventsCheckbox")).setSelected(true);
			return null;
		});
		ok(e);
		// The check with pw13b passes only if the password typed in the Change Password dialog was
		// applied when dialog e was confirmed.
		assertTrue(standIn().catalog.checkPassword("u13user", "pw13b"));
		assertTrue(user("u13user").isPrivilegeGranted(Privilege.AUDIT_ALL));

		drop(Actions.deleteUser, info(ii.usersList, "u13user"));
		assertFalse(names(ii.users).contains("u13user"));
	}

	@Test
	void userWithEmptyNameOrDifferingPasswordsIsRefused() throws Exception {
		GenericDialog d = open(Actions.createUser, new ActionInfo(ii.getTreeView()));
		// an empty name leaves OK disabled, so OK does nothing
		assertFalse(onEdt(() -> d.okButton.isEnabled()));
		onEdt(() -> {
			// Presses OK directly on the event thread. The two checks after it show that the
			// dialog is still open and that no message or alert was raised.
			d.okButton.press();
			return null;
		});
		assertTrue(onEdt(() -> d.getWindow().isOpen()));
		assertTrue(onEdt(() -> otherDialogs().isEmpty()));

		onEdt(() -> {
			input(d, "userNameInput").setText("u13refused");
			return null;
		});
		setPassword(d, "one");
		onEdt(() -> {
			// Only the confirmation field is overwritten, so the two fields differ ("one" against
			// "two") and OK must report the mismatch.
			input(d, "confirmPasswordInput").setText("two");
			return null;
		});
		press(d.okButton);
		assertTrue(messageText().contains(com.mimerio.util.Intl.getString("passwordsDoNotMatchError")));
		closeMessage(true);
		// After the mismatch message is closed, the user dialog is still open for correction. The
		// test then closes it without creating anything.
		assertTrue(onEdt(() -> d.getWindow().isOpen()));
		onEdt(() -> d.close());
		onEdt(() -> {
			// Reloads the users from the server so that the absence check reads the catalog rather
			// than the list as it was before.
			ii.loadUsers(true);
			return null;
		});
		assertFalse(names(ii.users).contains("u13refused"));
	}

	@Test
	void groupHoldsItsUserAndIsEditedAndDropped() throws Exception {
		// The member is created directly, without the dialog, so that it already appears in the
		// group dialog's user list.
		createUser("u13member");
		GenericDialog d = open(Actions.createGroup, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "groupNameInput").setText("g13group");
			check((ListView) get(d, "groupUserslistView"), "u13member");
			return null;
		});
		ok(d);
		assertTrue(names(ii.groups).contains("g13group"));
		assertTrue(group("g13group").usernames.contains("u13member"));

		GenericDialog e = open(Actions.modifyGroup, new ActionInfo(ii.getTreeView(), info(ii.groupsList, "g13group")));
		onEdt(() -> {
			((Checkbox) get(e, "groupInstanceAccessCheckbox")).press();
			return null;
		});
		ok(e);
		GroupObject edited = group("g13group");
		// Loads the group's access information so that isInstallationAccessGranted reflects what
		// the dialog saved.
		edited.loadDatabaseAccessInformation();
		assertTrue(edited.isInstallationAccessGranted());

		drop(Actions.deleteGroup, info(ii.groupsList, "g13group"));
		assertFalse(names(ii.groups).contains("g13group"));
	}

	@Test
	void roleIsCreatedGrantedToAUserEditedRevokedAndDropped() throws Exception {
		createUser("u13grantee");
		GenericDialog d = open(Actions.createRole, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "roleNameInput").setText("r13role");
			return null;
		});
		ok(d);
		assertTrue(names(ii.roles).contains("r13role"));

		// The grant/revoke dialog opens in its granting state here. Checking u13grantee and
		// pressing OK grants the role to that user.
		GenericDialog g = open(Actions.roleGrantOrRevoke, new ActionInfo(ii.getTreeView(), info(ii.rolesList, "r13role")));
		onEdt(() -> {
			check((ListView) get(g, "granteesListView"), "u13grantee");
			return null;
		});
		ok(g);
		// roles() reloads the users before reading, so the grant is checked against fresh data.
		assertTrue(roles("u13grantee").contains("r13role"));

		GenericDialog e = open(Actions.modifyRole, new ActionInfo(ii.getTreeView(), info(ii.rolesList, "r13role")));
		onEdt(() -> {
			((Checkbox) get(e, "auditingAllEventsCheckbox")).setSelected(true);
			return null;
		});
		ok(e);
		assertTrue(((com.mimerio.object.RoleObject) info(ii.rolesList, "r13role").obj).isPrivilegeGranted(Privilege.AUDIT_ALL));

		GenericDialog r = open(Actions.roleGrantOrRevoke, new ActionInfo(ii.getTreeView(), info(ii.rolesList, "r13role")));
		onEdt(() -> {
			((org.apache.pivot.wtk.RadioButton) get(r, "revokeRadioButton")).setSelected(true);
			check((ListView) get(r, "granteesListView"), "u13grantee");
			return null;
		});
		ok(r);
		assertFalse(roles("u13grantee").contains("r13role"));

		drop(Actions.deleteRole, info(ii.rolesList, "r13role"));
		assertFalse(names(ii.roles).contains("r13role"));
	}

	@Test
	void roleGrantedToPublicGoesToAllUsersAndIsRevokedFromThem() throws Exception {
		// Counts the grants of type 'P' for the role, comparing the role name after TRIM. This
		// test expects one such row after the role is granted to (public).
		String publicGrants = "SELECT COUNT(*) FROM \"$ingres\".iirolegrants WHERE TRIM(role_name) = ? AND gr_type = 'P'";
		GenericDialog d = open(Actions.createRole, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "roleNameInput").setText("r13public");
			// "(public)" is an item of the grantee list at creation, so checking it grants the
			// role to every user.
			check((ListView) get(d, "roleGranteesListView"), "(public)");
			return null;
		});
		ok(d);
		assertEquals(1, count("iidbdb", publicGrants, "r13public"));

		GenericDialog e = open(Actions.modifyRole, new ActionInfo(ii.getTreeView(), info(ii.rolesList, "r13public")));
		onEdt(() -> {
			((ListView) get(e, "roleGranteesListView")).setItemChecked(0, false);
			return null;
		});
		ok(e);
		assertEquals(0, count("iidbdb", publicGrants, "r13public"));

		drop(Actions.deleteRole, info(ii.rolesList, "r13public"));
	}

	@Test
	void profileIsCreatedEditedAndDropped() throws Exception {
		GenericDialog d = open(Actions.createProfile, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "profileNameInput").setText("p13profile");
			return null;
		});
		ok(d);
		assertTrue(names(ii.profiles).contains("p13profile"));

		GenericDialog e = open(Actions.modifyProfile, new ActionInfo(ii.getTreeView(), info(ii.profilesList, "p13profile")));
		onEdt(() -> {
			((Checkbox) get(e, "auditingAllEventsCheckbox")).setSelected(true);
			return null;
		});
		ok(e);
		// Reads the privilege from the profile object held by the explorer entry after the edit.
		assertTrue(((com.mimerio.object.ProfileObject) info(ii.profilesList, "p13profile").obj).isPrivilegeGranted(Privilege.AUDIT_ALL));

		drop(Actions.deleteProfile, info(ii.profilesList, "p13profile"));
		assertFalse(names(ii.profiles).contains("p13profile"));
	}

	@Test
	void selectOnATableIsGrantedAndRevoked() throws Exception {
		createUser("u13reader");
		onEdt(() -> {
			// Creates the table with a plain query in iidbdb so that the permissions dialog has a
			// table object to act on.
			QueryGroup create = new QueryGroup(ii.getInstanceObject(), "iidbdb");
			create.addQuery("CREATE TABLE t13perm (a INTEGER)");
			create.run();
			return null;
		});
		DatabaseInfo dbi = onEdt(() -> ii.dbs.get("iidbdb"));
		TableInfo table = onEdt(() -> {
			// Loads the iidbdb table list before t13perm is looked up in it. info throws if the
			// table is not listed.
			dbi.getTables(dbi.tablesList != null);
			return (TableInfo) info(dbi.tablesList, "t13perm");
		});

		GenericDialog d = open(Actions.configurePermissions, new ActionInfo(ii.getTreeView(), table));
		// The grantee picker is stored in a field of the dialog when the add button is pressed.
		// The test waits first for that field to be non-null and then for the picker's dialog
		// template to open.
		press((PushButton) get(d, "addGranteeButton"));
		waitFor(() -> onEdt(() -> get(d, "granteePickerDialog") != null), 10000);
		Object picker = onEdt(() -> get(d, "granteePickerDialog"));
		waitFor(() -> onEdt(() -> ((Dialog) get(picker, "dialogTemplate")).isOpen()), 10000);
		onEdt(() -> {
			check((ListView) get(picker, "userListView"), "u13reader");
			((Dialog) get(picker, "dialogTemplate")).close(true);
			return null;
		});
		onEdt(() -> {
			// Sets SELECT on the row model of the permissions table rather than through a cell
			// editor.
			permission(d, PrivilegeType.SELECT).setPrivilegeGranted(true);
			return null;
		});
		ok(d);
		String permits = "SELECT COUNT(*) FROM \"$ingres\".iipermits WHERE TRIM(object_name) = 't13perm' AND TRIM(permit_user) = ?";
		assertEquals(1, count("iidbdb", permits, "u13reader"));

		GenericDialog shown = open(Actions.configurePermissions, new ActionInfo(ii.getTreeView(), table));
		// Reopening the dialog shows the saved state: the first configured grantee must be
		// u13reader, with SELECT granted.
		assertEquals("u13reader", onEdt(() -> names((TableView) get(shown, "configuredGranteesTableView"))).get(0));
		onEdt(() -> {
			Permission select = permission(shown, PrivilegeType.SELECT);
			assertTrue(select.isPrivilegeGranted());
			select.setPrivilegeGranted(false);
			return null;
		});
		press(shown.okButton);
		// the grantee is left without permissions: confirm that its grants go
		closeMessage(true);
		// The confirmation was closed before this call. Otherwise waitClosed would see a message
		// with the dialog still open and fail the test.
		waitClosed(shown);
		assertEquals(0, count("iidbdb", permits, "u13reader"));

		// the dialog also serves the installation and a database
		for (Object target : new Object[] { "INSTANCE", dbi }) {
			// The string INSTANCE and the DatabaseInfo are also valid targets. These dialogs are
			// only opened and closed, which shows that they can be built for both.
			ActionInfo on = new ActionInfo(ii.getTreeView(), target);
			GenericDialog other = open(Actions.configurePermissions, on);
			onEdt(() -> other.close());
		}
	}

	@Test
	void scriptUsersListsTheUsers() throws Exception {
		createUser("u13listed");
		ActionInfo users = new ActionInfo(ii.getTreeView());
		// The folder type tells the script action which list to script. An ActionInfo built from
		// the tree view alone carries no folder.
		users.contextMenuType = ContextMenuType.USERS_FOLDER;
		perform(Actions.scriptUsers, users);
		// The script document appears and fills asynchronously, so the wait lasts until its result
		// table has at least one cell.
		waitFor(() -> onEdt(() -> script() != null && !cells(script()).isEmpty()), 30000);
		assertTrue(onEdt(() -> cells(script())).contains("u13listed"));
		onEdt(() -> {
			// Removes the document. script() returns the first document it finds, so a leftover
			// one could hide a later one.
			DirectorMain.getAppObject().removeDocument(script());
			return null;
		});
	}

	@Test
	void locationIsCreatedEditedAndDropped() throws Exception {
		// Loads the locations the way expanding the folder would, so that locationsList exists for
		// the lookups below.
		expand(() -> ii.loadLocations(false));
		// A fresh temporary directory serves as the location's area, giving the location a path
		// that exists.
		File area = java.nio.file.Files.createTempDirectory("l13area").toFile();
		GenericDialog d = open(Actions.newLocation, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "locationNameInput").setText("l13loc");
			input(d, "locationAreaInput").setText(area.getPath());
			((Checkbox) get(d, "databaseCheckbox")).setSelected(true);
			return null;
		});
		ok(d);
		assertTrue(names(ii.locations).contains("l13loc"));

		GenericDialog e = open(Actions.modifyLocation, new ActionInfo(ii.getTreeView(), info(ii.locationsList, "l13loc")));
		onEdt(() -> {
			((Checkbox) get(e, "workCheckbox")).setSelected(true);
			return null;
		});
		ok(e);
		// The explorer entry's object must now report work usage, set through the edit dialog.
		assertTrue(((LocationInfo) info(ii.locationsList, "l13loc")).obj.isWorkUsage());

		drop(Actions.deleteLocation, info(ii.locationsList, "l13loc"));
		assertFalse(names(ii.locations).contains("l13loc"));
	}

	@Test
	void vnodeWithLoginAndConnectionIsCreatedTestedEditedAndDropped() throws Exception {
		expand(() -> ii.loadVnodes(false));
		GenericDialog d = open(Actions.createVnode, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "vdtVnodeName").setText("v13node");
			input(d, "vdtLogin").setText("root");
			input(d, "vdtPassword1").setText("pw");
			input(d, "vdtPassword2").setText("pw");
			input(d, "vdtAddress").setText("localhost");
			((Checkbox) get(d, "vdtTestRequested")).setSelected(false);
			return null;
		});
		ok(d);
		VnodeInfo vi = (VnodeInfo) info(ii.vnodesList, "v13node");
		// Logins and connections of the new vnode are loaded as when its node is expanded, so that
		// loginsList and connectionsList can be used.
		expand(() -> {
			vi.loadLogins(false);
			vi.loadConnections(false);
		});
		// Logins are shown as the login name followed by the localized private suffix, so the
		// expected text is built the same way.
		String suffix = com.mimerio.util.Intl.getString(VnodeInfo.PRIVATE_SUFFIX_KEY);
		assertEquals(List.of("root" + suffix), names(vi.logins));
		assertEquals(1, names(vi.connections).size());

		// Test Connectivity (its OK runs the test): the connection leads to this installation's
		// net server
		GenericDialog test = open(Actions.testConnectivityOfSCD, new ActionInfo(ii.getTreeView(), vi));
		press(test.okButton);
		// The success text is the localized vnodeTestSuccess message formatted with the vnode
		// name.
		assertTrue(messageText().contains(com.mimerio.util.Intl.formatString("vnodeTestSuccess", "v13node")));
		closeMessage(true);
		// After a successful test, closing the message lets the test dialog close by itself.
		waitFor(() -> onEdt(() -> !test.getWindow().isOpen()), 10000);

		GenericDialog login = open(Actions.modifyVnodeLogin, new ActionInfo(ii.getTreeView(), vi.loginsList.get(0)));
		onEdt(() -> {
			input(login, "vdtLogin").setText("u13other");
			input(login, "vdtPassword1").setText("pw2");
			input(login, "vdtPassword2").setText("pw2");
			return null;
		});
		ok(login);
		assertEquals(List.of("u13other" + suffix), names(vi.logins));

		GenericDialog conn = open(Actions.modifyVnodeConnection, new ActionInfo(ii.getTreeView(), vi.connectionsList.get(0)));
		onEdt(() -> {
			input(conn, "vdtAddress").setText("127.0.0.1");
			return null;
		});
		ok(conn);
		// The edited address is read back from the connection object held by the first list entry.
		assertEquals("127.0.0.1", vi.connectionsList.get(0).obj.address);

		GenericDialog dropLogin = open(Actions.deleteVnodeLogin, new ActionInfo(ii.getTreeView(), vi.loginsList.get(0)));
		ok(dropLogin);
		assertTrue(names(vi.logins).isEmpty());
		GenericDialog dropConn = open(Actions.deleteVnodeConnection, new ActionInfo(ii.getTreeView(), vi.connectionsList.get(0)));
		ok(dropConn);
		assertTrue(names(vi.connections).isEmpty());
		onEdt(() -> {
			// The assertion after this reload shows that no v13node is listed once its only login
			// and connection are gone.
			ii.loadVnodes(true);
			return null;
		});
		assertFalse(names(ii.vnodes).contains("v13node"));
	}

	@Test
	void testConnectivityReportsAVnodeWithNoServer() throws Exception {
		expand(() -> ii.loadVnodes(false));
		int port;
		// Binding port 0 makes the system pick a free port. Closing the socket releases it, so the
		// vnode points at a port with nothing listening and the test is expected to fail.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GenericDialog d = open(Actions.createVnode, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "vdtVnodeName").setText("v13dead");
			input(d, "vdtLogin").setText("root");
			input(d, "vdtPassword1").setText("pw");
			input(d, "vdtPassword2").setText("pw");
			input(d, "vdtAddress").setText("localhost");
			input(d, "vdtPort").setText(Integer.toString(port));
			((Checkbox) get(d, "vdtTestRequested")).setSelected(false);
			return null;
		});
		ok(d);
		VnodeInfo vi = (VnodeInfo) info(ii.vnodesList, "v13dead");
		GenericDialog test = open(Actions.testConnectivityOfSCD, new ActionInfo(ii.getTreeView(), vi));
		press(test.okButton);
		// A failed test is recognised by the word "failed" anywhere in the message labels.
		assertTrue(messageText().contains("failed"));
		closeMessage(true);
		// After a failure the test dialog stays open, so the test closes it itself before dropping
		// the vnode.
		assertTrue(onEdt(() -> test.getWindow().isOpen()));
		onEdt(() -> test.close());

		GenericDialog drop = open(Actions.deleteVnode, new ActionInfo(ii.getTreeView(), vi));
		ok(drop);
		assertFalse(names(ii.vnodes).contains("v13dead"));
	}

	@Test
	void installationPasswordIsSetChangedAndRemoved() throws Exception {
		expand(() -> ii.loadVnodes(false));
		GenericDialog d = open(Actions.createInstallationPassword, new ActionInfo(ii.getTreeView()));
		onEdt(() -> {
			input(d, "vdtPassword1").setText("ip13");
			input(d, "vdtPassword2").setText("ip13");
			return null;
		});
		ok(d);
		VnodeInfo ip = passwordNode();
		assertNotNull(ip);
		// Adds a connection_type attribute directly. After the password change exactly one
		// attribute must remain, which shows the edit kept it.
		new VnodeAttributeObject(ip.obj, ip.obj.name, false, "connection_type", "direct").create();

		GenericDialog e = open(Actions.modifyVnode, new ActionInfo(ii.getTreeView(), ip));
		onEdt(() -> {
			input(e, "vdtPassword1").setText("ip13b");
			input(e, "vdtPassword2").setText("ip13b");
			return null;
		});
		ok(e);
		VnodeInfo changed = passwordNode();
		assertNotNull(changed);
		assertEquals(1, VnodeAttributeObject.getAttributes(ii.getInstanceObject(), changed.obj, null, false).size());
		GenericDialog r = open(Actions.deleteVnode, new ActionInfo(ii.getTreeView(), changed));
		ok(r);
		// passwordNode returns null once no vnode is flagged as the installation password node.
		assertEquals(null, passwordNode());
	}

	@Test
	void nameServerScriptCreatesAVnode() throws Exception {
		expand(() -> ii.loadVnodes(false));
		File script = File.createTempFile("v13", ".txt");
		// The script creates a private connection for v13script and then shows it, so the result
		// area ends up naming v13script.
		java.nio.file.Files.write(script.toPath(), ("Create Private Connection v13script localhost tcp_ip II\n"
			+ "Show Private Connection v13script\n").getBytes(StandardCharsets.UTF_8));
		ActionInfo folder = new ActionInfo(ii.getTreeView());
		folder.contextMenuType = ContextMenuType.VNODES_FOLDER;
		GenericDialog d = open(Actions.runScript, folder);
		onEdt(() -> {
			input(d, "fileNameInput").setText(script.getPath());
			return null;
		});
		press(d.okButton);
		// The script runs asynchronously, so the test waits up to 30 s for the result area to
		// mention v13script.
		waitFor(() -> onEdt(() -> ((org.apache.pivot.wtk.TextArea) get(d, "resultArea")).getText().contains("v13script")), 30000);
		onEdt(() -> d.close());
		// The vnode list refreshes after the dialog closes, so the test polls for up to 10 s
		// rather than checking once.
		waitFor(() -> onEdt(() -> names(ii.vnodes).contains("v13script")), 10000);

		VnodeInfo vi = (VnodeInfo) info(ii.vnodesList, "v13script");
		ok(open(Actions.deleteVnode, new ActionInfo(ii.getTreeView(), vi)));
	}

	// ---- helpers ----

	private static VnodeInfo passwordNode() {
		// Scans vnodesList on the event thread for the entry flagged as the installation password
		// node. It returns null when there is none, and the first match when there are several.
		return onEdt(() -> {
			for (VnodeInfo vi : ii.vnodesList) {
				if (vi.isInstallationPasswordNode()) {
					return vi;
				}
			}
			return null;
		});
	}

	/** Performs the action and returns the GenericDialog it opens. */
	private static GenericDialog open(Actions action, ActionInfo info) throws Exception {
		// Takes a snapshot of the open DirectorDialogs. After perform, the first one not in the
		// snapshot is the window the action opened, and its parent is the GenericDialog the tests
		// drive. The wait for it lasts up to 20 s.
		List<DirectorDialog> before = onEdt(() -> directorDialogs());
		perform(action, info);
		waitFor(() -> onEdt(() -> directorDialogs().stream().anyMatch(w -> !before.contains(w))), 20000);
		return onEdt(() -> (GenericDialog) directorDialogs().stream().filter(w -> !before.contains(w)).findFirst().get().parent);
	}

	private static List<DirectorDialog> directorDialogs() {
		// Only the direct children of each display are looked at, so a dialog counts only when it
		// is open at the top level of a display.
		List<DirectorDialog> found = new ArrayList<DirectorDialog>();
		for (Display display : ApplicationContext.getDisplays()) {
			for (Component c : display) {
				if (c instanceof DirectorDialog && ((DirectorDialog) c).isOpen()) {
					found.add((DirectorDialog) c);
				}
			}
		}
		return found;
	}

	/** @return the open dialogs that are not GenericDialogs: messages, alerts, pickers. */
	private static List<Dialog> otherDialogs() {
		// Collects open Dialogs that are not DirectorDialogs, on every display. Callers treat the
		// first one as the current message.
		List<Dialog> found = new ArrayList<Dialog>();
		for (Display display : ApplicationContext.getDisplays()) {
			for (Component c : display) {
				if (c instanceof Dialog && !(c instanceof DirectorDialog) && ((Dialog) c).isOpen()) {
					found.add((Dialog) c);
				}
			}
		}
		return found;
	}

	/** Presses OK and waits until the dialog has done its job and closed. */
	private static void ok(GenericDialog d) throws Exception {
		press(d.okButton);
		waitClosed(d);
	}

	private static void waitClosed(GenericDialog d) throws Exception {
		// Waits until the dialog closes or another dialog appears. If a message is up while the
		// dialog is still open, the operation is taken to have failed: the text is kept, the
		// message is dismissed with false, the dialog is closed, and an AssertionError carries the
		// text. For example, a server error on OK fails the test at once with the server's message
		// instead of after a timeout.
		waitFor(() -> onEdt(() -> !d.getWindow().isOpen() || !otherDialogs().isEmpty()), 30000);
		List<Dialog> others = onEdt(() -> otherDialogs());
		if (!others.isEmpty() && onEdt(() -> d.getWindow().isOpen())) {
			String text = messageText();
			closeMessage(false);
			onEdt(() -> d.close());
			throw new AssertionError("The dialog reported: " + text);
		}
	}

	/**
	 * Presses the button on the event thread without waiting: a button that opens a modal dialog
	 * returns only when that dialog closes.
	 */
	private static void press(org.apache.pivot.wtk.Button button) {
		java.awt.EventQueue.invokeLater(button::press);
	}

	private static void drop(Actions action, Info<?> info) throws Exception {
		// Deleting needs only the delete dialog's OK, and waitClosed turns any error message into
		// a failure.
		ok(open(action, new ActionInfo(ii.getTreeView(), info)));
	}

	/** Checks the password box, continues past its warning and types the password twice. */
	private static void setPassword(GenericDialog d, String password) throws Exception {
		// Pressed through invokeLater because the Alert it raises is modal. The wait then polls
		// for that Alert among the other dialogs.
		press((Checkbox) get(d, "setDbmsPasswordCheckbox"));
		waitFor(() -> onEdt(() -> otherDialogs().stream().anyMatch(w -> w instanceof Alert)), 10000);
		onEdt(() -> {
			Alert alert = (Alert) otherDialogs().stream().filter(w -> w instanceof Alert).findFirst().get();
			// Option index 1 is the choice that continues, which lets the password fields be
			// filled.
			alert.setSelectedOptionIndex(1);
			alert.close(true);
			input(d, "passwordInput").setText(password);
			input(d, "confirmPasswordInput").setText(password);
			return null;
		});
	}

	/** Waits for a message and returns its text. */
	private static String messageText() throws Exception {
		// Reads only the first other dialog. Every non-null Label text is appended with a newline,
		// so callers can use contains on one message.
		waitFor(() -> onEdt(() -> !otherDialogs().isEmpty()), 30000);
		return onEdt(() -> {
			StringBuilder text = new StringBuilder();
			labels(otherDialogs().get(0), text);
			return text.toString();
		});
	}

	private static void labels(Container container, StringBuilder text) {
		// Walks depth-first, so labels come in component order. Labels with null text are skipped.
		for (Component c : container) {
			if (c instanceof Label && ((Label) c).getText() != null) {
				text.append(((Label) c).getText()).append('\n');
			} else if (c instanceof Container) {
				labels((Container) c, text);
			}
		}
	}

	private static void closeMessage(boolean result) throws Exception {
		// Closes the first other dialog with result, where true confirms and false dismisses. It
		// then waits up to 10 s until no other dialog is left, so the next step starts with no
		// message on screen.
		waitFor(() -> onEdt(() -> !otherDialogs().isEmpty()), 30000);
		onEdt(() -> {
			otherDialogs().get(0).close(result);
			return null;
		});
		waitFor(() -> onEdt(() -> otherDialogs().isEmpty()), 10000);
	}

	/** Creates a user for a test through the program's user object. */
	private static void createUser(String name) {
		// Creates the user through UserObject with empty lists, without the dialog, then reloads
		// the users so that info finds the new name at once.
		onEdt(() -> {
			UserObject user = new UserObject();
			user.instance = ii.getInstanceObject();
			user.name = name;
			user.setDatabaseAccessList(new ArrayList<>());
			user.create(new ArrayList<>());
			ii.loadUsers(true);
			return null;
		});
	}

	private static UserObject user(String name) {
		return (UserObject) info(ii.usersList, name).obj;
	}

	private static GroupObject group(String name) {
		return ((GroupInfo) info(ii.groupsList, name)).obj;
	}

	private static List<String> roles(String user) {
		return onEdt(() -> {
			// Reloads the users first so that the roles come from the current catalog and not from
			// an earlier load.
			ii.loadUsers(true);
			return user(user).getRolesForUser();
		});
	}

	/** @return the Info of the list whose object has the name (the list read on the event thread). */
	private static Info<?> info(org.apache.pivot.collections.Sequence<? extends Info<?>> list, String name) {
		// ui lets info be called both from inside an onEdt block and from the test thread. If no
		// entry's object has the name, it throws instead of returning null.
		return ui(() -> {
			for (int i = 0; i < list.getLength(); i++) {
				if (name.equals(list.get(i).obj.name)) {
					return list.get(i);
				}
			}
			throw new AssertionError(name + " is not listed");
		});
	}

	private static List<String> names(TreeBranch branch) {
		// Collects the display text of each child node of the branch, read on the event thread.
		return ui(() -> {
			List<String> names = new ArrayList<String>();
			for (TreeNode node : branch) {
				names.add(node.getText());
			}
			return names;
		});
	}

	private static List<String> names(TableView table) {
		// Not wrapped in ui, so it must be called on the event thread, as the one caller does.
		// Every row must be a Grantee.
		List<String> names = new ArrayList<String>();
		for (Object row : table.getTableData()) {
			names.add(((com.mimerio.director.pivot.dialogs.Grantee) row).getName());
		}
		return names;
	}

	private static Permission permission(GenericDialog d, PrivilegeType type) {
		// Returns the first row of the permissions table with the given privilege type, and fails
		// the test if none is offered.
		for (Object row : ((TableView) get(d, "permissionsTableView")).getTableData()) {
			if (((Permission) row).getPrivilegeType() == type) {
				return (Permission) row;
			}
		}
		throw new AssertionError(type + " is not offered");
	}

	private static void check(ListView list, String item) {
		@SuppressWarnings("unchecked")
		int i = ((org.apache.pivot.collections.List<Object>) list.getListData()).indexOf(item);
		assertTrue(i >= 0, item + " is not listed");
		list.setItemChecked(i, true);
	}

	private static int rowOf(TableView table, String databaseName) {
		int i = 0;
		// Returns the index of the first row whose database name equals the given name exactly. A
		// name that is not listed fails the test.
		for (Object row : table.getTableData()) {
			if (((com.mimerio.director.pivot.dialogs.DatabaseAccessEntry) row).getDatabaseName().equals(databaseName)) {
				return i;
			}
			i++;
		}
		throw new AssertionError(databaseName + " is not listed");
	}

	/** Clicks a table cell as the mouse does, for the row editors that listen to clicks. */
	private static void click(TableView table, int row, int column) {
		// The listener list is cast to the listener interface and called as one listener, so every
		// registered listener gets a left single click. The point is 2 px inside the cell's
		// top-left corner; a cell at (40, 20) is clicked at (42, 22).
		Bounds cell = table.getCellBounds(row, column);
		((ComponentMouseButtonListener) table.getComponentMouseButtonListeners())
			.mouseClick(table, Mouse.Button.LEFT, cell.x + 2, cell.y + 2, 1);
	}

	private static ScriptAsDocument script() {
		// Returns the first ScriptAsDocument found on any display, or null when none is shown.
		for (Display display : ApplicationContext.getDisplays()) {
			ScriptAsDocument doc = findDoc(display);
			if (doc != null) {
				return doc;
			}
		}
		return null;
	}

	private static ScriptAsDocument findDoc(Container container) {
		// Searches depth-first and returns the first match. A ScriptAsDocument is returned before
		// its own children are searched.
		for (Component c : container) {
			if (c instanceof ScriptAsDocument) {
				return (ScriptAsDocument) c;
			}
			if (c instanceof Container) {
				ScriptAsDocument doc = findDoc((Container) c);
				if (doc != null) {
					return doc;
				}
			}
		}
		return null;
	}

	/** @return the text of every cell of the document's result table (rows are maps). */
	private static List<String> cells(Container doc) {
		List<String> cells = new ArrayList<String>();
		// Uses the first TableView found in the document. Without one, the list is empty, which
		// the script test's wait treats as not ready yet.
		TableView table = find(doc, TableView.class);
		if (table != null) {
			for (Object row : table.getTableData()) {
				for (Object v : ((java.util.Map<?, ?>) row).values()) {
					cells.add(String.valueOf(v).trim());
				}
			}
		}
		return cells;
	}

	/** Runs the call on the event thread, directly when already there. */
	private static <T> T ui(java.util.concurrent.Callable<T> call) {
		// Calls directly when already on the dispatch thread, so a nested call does not have to
		// wait on the thread it is running on.
		if (java.awt.EventQueue.isDispatchThread()) {
			try {
				return call.call();
			} catch (Exception e) {
				// Only Exceptions are wrapped. An AssertionError is an Error and passes through
				// unchanged, so info's "not listed" failure keeps its message.
				throw new IllegalStateException(e);
			}
		}
		return onEdt(call);
	}

	/** Opens an explorer folder: its objects are loaded as when the user expands it. */
	private static void expand(Runnable load) {
		// Runs the loader on the event thread and waits for it, because the loaders update the
		// explorer tree.
		onEdt(() -> {
			load.run();
			return null;
		});
	}

	private static TextInput input(Object dialog, String field) {
		return (TextInput) get(dialog, field);
	}

	/** @return the field of the object (declared by its class or a superclass). */
	private static Object get(Object o, String name) {
		// Walks up the class chain until Object, and the first class that declares the name wins,
		// so a subclass field hides a superclass field of the same name. setAccessible allows
		// private fields to be read. If no class declares the name, an IllegalArgumentException
		// names the field.
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static mgmtsvr.Installation standIn() {
		// The installation object of the server that GuiHarness started. Its catalog is used to
		// check passwords and to run the counting queries.
		return GuiHarness.server().getInstallation();
	}

	/** Counts in a database of the stand-in. */
	private static int count(String db, String sql, String arg) throws Exception {
		// Opens a new connection to the named database for each call and binds arg as the only
		// parameter. It returns the first column of the first row; every query passed here is an
		// ungrouped COUNT(*), which yields exactly one row.
		try (Connection c = standIn().catalog.connect(db); PreparedStatement s = c.prepareStatement(sql)) {
			s.setString(1, arg);
			try (ResultSet r = s.executeQuery()) {
				r.next();
				return r.getInt(1);
			}
		}
	}
}

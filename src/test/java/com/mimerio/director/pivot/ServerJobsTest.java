/*
 * Drives the director GUI end to end against a local management server and checks the outcome both
 * in the windows and in the installation itself. Each test performs a program action, waits for
 * the sheet, prompt or dialog it opens, reads what that window shows, and compares it with the
 * installation's running servers or its config.dat. Widgets are only touched inside onEdt, while
 * presses that open further windows are queued with later so the test thread stays free to wait
 * for them. The static app, ii and inst are set once in start(), and vh and vhServer are created
 * on first use by vectorOnHadoop. Tests that stop the instance start it again, and restore()
 * restarts it if a test left it stopped.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.pivot.beans.BeanAdapter;
import org.apache.pivot.wtk.Alert;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Button;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Container;
import org.apache.pivot.wtk.Dialog;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.ListView;
import org.apache.pivot.wtk.Menu;
import org.apache.pivot.wtk.MenuButton;
import org.apache.pivot.wtk.Meter;
import org.apache.pivot.wtk.Prompt;
import org.apache.pivot.wtk.PushButton;
import org.apache.pivot.wtk.Sheet;
import org.apache.pivot.wtk.Spinner;
import org.apache.pivot.wtk.TableView;
import org.apache.pivot.wtk.TextArea;
import org.apache.pivot.wtk.TextInput;
import org.apache.pivot.wtk.content.ButtonData;
import org.apache.pivot.wtk.content.TreeBranch;
import org.apache.pivot.wtk.content.TreeNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mimerio.ConnectionInfo;
import com.mimerio.IngresServer;
import com.mimerio.director.pivot.controls.FileBrowserWithCharset;
import com.mimerio.director.pivot.controls.RemoteFileBrowser;
import com.mimerio.director.pivot.dialogs.ConfigPropertiesDialog;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.GenericDialog;
import com.mimerio.director.pivot.dialogs.VectorwisePropertiesDialog;
import com.mimerio.director.pivot.documents.LogDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.object.WellKnownLogFile;
import com.mimerio.util.Environment;
import com.mimerio.util.Intl;

import mgmtsvr.Installation;
import mgmtsvr.ManagementServer;

/**
 * The server jobs run in the program against the stand-in: stopping and starting the instance and
 * one server, the startup count, the server, Vector and Hadoop properties, the log files, an
 * installation tool, the DFS health page; plus an instance stopped twice and a log file that is
 * gone. The instance is left started.
 */
class ServerJobsTest {
	/**
	 * The running program, as returned by GuiHarness.start().
	 */
	private static DirectorMain app;
	/**
	 * The program's view of the connected instance whose short name ends in "/II"; every context
	 * and tree lookup in the helpers goes through it.
	 */
	private static InstanceInfo ii;
	/**
	 * The harness server's installation, read directly so the tests can check running servers and
	 * configuration without going through the GUI.
	 */
	private static Installation inst;
	/** A Vector-on-Hadoop installation, started by the first test that needs one. */
	private static ManagementServer vhServer;
	/**
	 * The program's connection to vhServer; it stays null until vectorOnHadoop first runs, and
	 * restore uses that null to skip the disconnect.
	 */
	private static InstanceInfo vh;

	/**
	 * Any failure here, including no instance ending in "/II", fails every test in the class
	 * before it runs.
	 */
	@BeforeAll
	static void start() throws Exception {
		app = GuiHarness.start();
		inst = GuiHarness.server().getInstallation();
		ii = onEdt(() -> app.instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
		assertNotNull(ii);
	}

	/**
	 * The instance is restarted first, because the name server not running means a test stopped
	 * it. The Vector connection is then removed from the explorer before its server is shut down.
	 */
	@AfterAll
	static void restore() throws Exception {
		if (!inst.servers.isRunning(IngresServer.IINMSVR)) {
			finish(startStop(Actions.startInstance, instanceContext()));
		}
		if (vh != null) {
			onEdt(() -> app.instanceExplorer.disconnectOrRemove(vh, true));
		}
		if (vhServer != null) {
			vhServer.shutdown();
		}
	}

	/**
	 * Each line is sent to the displayer, so the test passes only if the runner reports a
	 * modification and displays nothing at all; on failure the collected lines become the
	 * assertion message.
	 */
	@Test
	void aNameServerScriptLineWithTwoSpacesRuns() throws Exception {
		File script = File.createTempFile("nsscript", ".txt");
		script.deleteOnExit();
		// Both commands have two spaces after their verb, so the runner has to accept repeated
		// spaces between words.
		Files.write(script.toPath(), "create  private connection nsnode1 localhost tcp_ip II\ndestroy  private connection nsnode1\n".getBytes(StandardCharsets.UTF_8));
		StringBuilder out = new StringBuilder();
		com.mimerio.query.NameServerScriptRunner runner = new com.mimerio.query.NameServerScriptRunner(ii.getInstanceObject(),
			script.getPath(), new com.mimerio.query.Displayer.Adapter() {
				@Override
				public void display(String line) {
					out.append(line).append('\n');
				}
			});
		runner.run();
		assertTrue(runner.anyModified() && out.length() == 0, out.toString());
	}

	/**
	 * Checks the program's traffic light and running flag on the event thread. It also checks the
	 * installation's own server state, for both the stop and the start.
	 */
	@Test
	void stoppingTheInstanceTurnsItsLightRedAndStartingGreen() throws Exception {
		stopInstance();
		// Neither the name server nor the DBMS may still run after the stop.
		assertFalse(inst.servers.isRunning(IngresServer.IINMSVR) || inst.servers.isRunning(IngresServer.INGRES));
		assertEquals(TrafficLight.RED, onEdt(() -> ii.runningServers.instanceTrafficLight));
		assertFalse(onEdt(ii::isRunning));

		String output = finish(startStop(Actions.startInstance, instanceContext()));
		assertTrue(output.contains("installation successfully started."), output);
		assertTrue(inst.servers.isRunning(IngresServer.IINMSVR) && inst.servers.isRunning(IngresServer.INGRES));
		assertEquals(TrafficLight.GREEN, onEdt(() -> ii.runningServers.instanceTrafficLight));
		assertTrue(onEdt(ii::isRunning));
	}

	/**
	 * The stop action is disabled once the instance is down, but performing it directly still
	 * opens the sheet. That lets the test check the "not running" output and that Stop is enabled
	 * again afterwards.
	 */
	@Test
	void stoppingAnInstanceAlreadyStoppedFails() throws Exception {
		stopInstance();
		assertFalse(onEdt(() -> DirectorAction.getAction(Actions.stopInstance).isEnabled()));
		Sheet sheet = startStop(Actions.stopInstance, instanceContext());
		press(sheet, "startStop.stop");
		String output = finish(sheet);
		assertTrue(output.contains("installation II is not running."), output);
		assertTrue(onEdt(() -> button(sheet, "startStop.stop").isEnabled()));
		close(sheet);
		// Starts the instance again so the tests that follow find it running.
		finish(startStop(Actions.startInstance, instanceContext()));
		assertTrue(inst.servers.isRunning(IngresServer.IINMSVR));
	}

	/**
	 * The Net Server is stopped through its branch. The counts show that only that class dropped
	 * to zero while the DBMS and remote command servers stayed at one, and the light stays green.
	 */
	@Test
	void startingAndStoppingOneServerChangesOnlyThatServer() throws Exception {
		TreeBranch net = branch(ServerBranchClass.COMSVR);
		String output = finish(startStop(Actions.stopServerComponent, context(ContextMenuType.SERVER, net)));
		assertTrue(output.contains("Stopping the Net Server"), output);
		assertFalse(inst.servers.isRunning(IngresServer.COMSVR));
		assertEquals(0, count(IngresServer.COMSVR));
		assertEquals(1, count(IngresServer.INGRES));
		assertEquals(1, count(IngresServer.RMCMD));
		assertEquals(TrafficLight.GREEN, onEdt(() -> ii.runningServers.instanceTrafficLight));
		// A fresh branch lookup is passed, since the tree is looked up again after the stop rather
		// than reusing the earlier node.
		finish(startStop(Actions.startServerComponent, context(ContextMenuType.SERVER, branch(ServerBranchClass.COMSVR))));
		assertEquals(1, count(IngresServer.COMSVR));

		// A second DBMS server, then one of the two stopped by its id after the confirmation the
		// running remote command server asks for.
		finish(startStop(Actions.startServerComponent, context(ContextMenuType.SERVER, branch(ServerBranchClass.INGRES))));
		assertEquals(2, count(IngresServer.INGRES));
		TreeBranch dbms = branch(ServerBranchClass.INGRES);
		// The first child of the DBMS branch is a branch of processes; index 1 is the second
		// process, the one just started, and its node text is the server id.
		TreeNode process = onEdt(() -> ((TreeBranch) dbms.get(0)).get(1));
		String id = onEdt(process::getText);
		// Performed rather than run through startStop, because a confirmation dialog comes before
		// the sheet. close(true) accepts it, and only then is the start/stop sheet awaited.
		perform(Actions.stopServerComponent, context(ContextMenuType.SERVER_COMPONENT, process));
		Dialog confirm = window(Dialog.class, d -> Intl.getString("startStop.confirmationTitle").equals(d.getTitle()));
		onEdt(() -> {
			confirm.close(true);
			return null;
		});
		closed(confirm);
		output = finish(window(Sheet.class, ServerJobsTest::isStartStop));
		assertTrue(output.contains(id), output);
		assertEquals(1, count(IngresServer.INGRES));
		TreeBranch remaining = branch(ServerBranchClass.INGRES);
		// The first remaining process must not be the one stopped, so the stop hit the chosen id
		// and not the other server.
		assertFalse(id.equals(onEdt(() -> ((TreeBranch) remaining.get(0)).get(0).getText())));
		assertTrue(inst.servers.isRunning(IngresServer.INGRES) && inst.servers.isRunning(IngresServer.RMCMD)
			&& inst.servers.isRunning(IngresServer.COMSVR));
	}

	/**
	 * A count of 2 for the STAR class must reach config.dat under prefix + "ingstart.*.star" and
	 * the instance object's startup count map. Reopening the prompt must show it in the spinner,
	 * and the count is set back to 0 at the end.
	 */
	@Test
	void aStartupCountIsWrittenToTheConfigurationAndShown() throws Exception {
		setStartupCount(ServerBranchClass.STAR, 2);
		assertEquals("2", inst.config.get(inst.config.prefix() + "ingstart.*.star"));
		assertEquals(2, onEdt(() -> ii.getInstanceObject().getStartupCountMap().get(IngresServer.STAR)).intValue());
		// Shown when the dialog opens again, and on the server's properties page.
		Prompt prompt = startupCountPrompt(ServerBranchClass.STAR);
		assertEquals(2, onEdt(() -> find(prompt, Spinner.class).getSelectedItem()));
		onEdt(() -> {
			prompt.close(false);
			return null;
		});
		closed(prompt);
		// Restores a count of zero for the later tests.
		setStartupCount(ServerBranchClass.STAR, 0);
		assertEquals("0", inst.config.get(inst.config.prefix() + "ingstart.*.star"));
	}

	/**
	 * Seeds config.dat with distinct values, then checks that each server class's properties
	 * dialog shows each value on the expected page. The file's bytes are saved first and written
	 * back in finally, whatever fails.
	 */
	@Test
	void eachServerPropertiesPageShowsTheConfiguration() throws Exception {
		File config = new File(inst.filesDir(), "config.dat");
		byte[] saved = Files.readAllBytes(config.toPath());
		try {
			// setConfig prefixes each key with the installation's prefix and replaces any existing
			// line for it.
			setConfig("dbms.*.connect_limit", "77");
			setConfig("dbms.*.active_limit", "71");
			setConfig("dbms.*.database_list", "srvjobs_a srvjobs_b");
			setConfig("dbms.private.*.cache_guideline", "large");
			setConfig("gcc.*.inbound_limit", "73");
			setConfig("registry.tcp_ip.port", "II9");
			setConfig("gcn.session_limit", "257");
			setConfig("recovery.*.connect_limit", "74");
			setConfig("recovery.*.active_limit", "75");
			setConfig("gcb.*.inbound_limit", "76");
			setConfig("gcb.*.tcp_ip.port", "II3");
			setConfig("gcb.*.tcp_ip.port.srvjobs_vn", "II4");
			setConfig("gcd.*.client_max", "78");
			setConfig("gcd.*.tcp_ip.port", "II8");
			setConfig("rcp.log.log_file_name", "srvjobs_log");
			setConfig("rcp.log.dual_log_name", "srvjobs_dual");
			// What the dialogs read afresh, as a new session does.
			onEdt(() -> {
				// Clearing these cached config infos makes each dialog read config.dat again
				// instead of showing what an earlier test loaded.
				ii.dbmsServerConfigInfo = null;
				ii.netServerConfigInfo = null;
				ii.nameServerConfigInfo = null;
				ii.recoveryServerConfigInfo = null;
				ii.bridgeServerConfigInfo = null;
				ii.dasConfigInfo = null;
				ii.remoteCommandServerConfigInfo = null;
				ii.primaryTransactionLogConfigInfo = null;
				ii.dualTransactionLogConfigInfo = null;
				return null;
			});
			// Parameters, databases, cache, derived, startup count.
			assertPages(ServerBranchClass.INGRES, "77", "srvjobs_a", "large", "71", "1");
			// General, parameters, protocols, registry, startup count.
			assertPages(ServerBranchClass.COMSVR, "tcp_ip,II", "73", "(II)", "II9", "1");
			assertPages(ServerBranchClass.IINMSVR, "257", "1");
			// Parameters, derived, startup count.
			assertPages(ServerBranchClass.IUSVR, "74", "75", "1");
			// Parameters, protocols, virtual nodes, startup count.
			assertPages(ServerBranchClass.BRIDGE, "76", "(II3)", "II4", "0");
			// General, parameters, protocols, startup count.
			assertPages(ServerBranchClass.DASVR, ":II8/", "78", "(II8)", "0");
			// Parameters (the remote command server has none), startup count.
			assertPages(ServerBranchClass.RMCMD, null, "1");
			// The transaction log classes pass one text, so their dialogs must have exactly one
			// page.
			assertPages(ServerBranchClass.TRANSACT, "srvjobs_log");
			assertPages(ServerBranchClass.TRANSACT2, "srvjobs_dual");
		} finally {
			Files.write(config.toPath(), saved);
		}
	}

	/**
	 * The II installation's tree must hold no Vector node. The Vector-on-Hadoop installation must
	 * show exactly one under its servers within 20 seconds.
	 */
	@Test
	void vectorAndHadoopPropertiesShowTheirConfiguration() throws Exception {
		// Only a Vector installation shows the Vector node, under its servers.
		assertEquals(0, onEdt(() -> vectorNodes(ii.instTree.getTreeData())).intValue());
		InstanceInfo vector = vectorOnHadoop();
		waitFor(() -> onEdt(() -> vectorNodes(vector.servers)) == 1, 20000);
		perform(Actions.showVectorwiseProperties, new ActionInfo(vector.instTree, ServerBranchClass.VECTORWISE));
		GenericDialog dialog = dialog(VectorwisePropertiesDialog.class);
		// 123456789 is the bufferpool_size written into vectorwise.conf by vectorOnHadoop.
		assertTrue(pageText(dialog, 0).contains("123456789"), pageText(dialog, 0));
		close(dialog);

		perform(Actions.showHadoopProperties, new ActionInfo(vector.instTree));
		dialog = dialog(ConfigPropertiesDialog.class);
		// pageText joins entries with "|", so "|37" matches an entry beginning with the seeded
		// numnodes value 37, not a 37 at the end of another entry.
		assertTrue(pageText(dialog, 0).contains("|37"), pageText(dialog, 0));
		close(dialog);
	}

	/**
	 * Waits until the program has loaded the Hadoop configuration, then checks the URL built from
	 * the host part of the installation's config prefix.
	 */
	@Test
	void dfsHealthOpensTheNameNodePageThroughTheBrowser() throws Exception {
		InstanceInfo vector = vectorOnHadoop();
		perform(Actions.linkDFSHealth, new ActionInfo(vector.instTree));
		waitFor(() -> onEdt(() -> vector.hadoopConfigInfo != null), 20000);
		String prefix = vhServer.getInstallation().config.prefix();
		assertEquals("http://" + prefix.substring(3, prefix.length() - 1) + ":50070", onEdt(() -> vector.hadoopConfigInfo.getHadoopConfig().getDFSHealthURL()));
		// Where the desktop can browse, no alert is awaited and the test ends after the URL check.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// Where Java cannot open a browser the program reports the feature as not available.
			Alert alert = window(Alert.class, a -> Intl.getKeyString("%noFeature").equals(a.getMessage()));
			onEdt(() -> {
				alert.close();
				return null;
			});
			closed(alert);
		}
	}

	/**
	 * Opens the remote browser sheet, presses the button whose tooltip is the remote HDFS tip, and
	 * checks that the resulting prompt has two text inputs. The prompt and the sheet are then both
	 * cancelled.
	 */
	@Test
	void theRemoteFileBrowserAsksForTheHdfsHostAndPort() throws Exception {
		InstanceInfo vector = vectorOnHadoop();
		RemoteFileBrowser browser = onEdt(() -> new RemoteFileBrowser(vector.getInstanceObject(),
			org.apache.pivot.wtk.VFSBrowserSheet.Mode.OPEN, RemoteFileBrowser.BrowsingMode.REMOTE));
		// Queued with later, with a callback that does nothing, so the test thread is free to wait
		// for the sheet to appear.
		later(() -> browser.open(app.mainWindow, sheet -> {
		}));
		Sheet sheet = window(Sheet.class, s -> s instanceof org.apache.pivot.wtk.VFSBrowserSheet);
		String tip = Intl.getString("remoteFileBrowser.remoteHDFSTip");
		Button remoteHdfs = onEdt(() -> buttons(sheet).stream().filter(b -> tip.equals(b.getTooltipText())).findFirst().orElse(null));
		assertNotNull(remoteHdfs);
		// The press is queued too, because it opens a prompt that the test thread must then wait
		// for.
		later(remoteHdfs::press);
		Prompt prompt = window(Prompt.class, p -> Intl.getString("remoteFileBrowser.browseHDFSOn").equals(p.getMessage()));
		assertEquals(2, onEdt(() -> texts((Container) prompt.getBody(), TextInput.class).size()).intValue());
		onEdt(() -> {
			prompt.close(false);
			return null;
		});
		closed(prompt);
		onEdt(() -> {
			sheet.close(false);
			return null;
		});
		closed(sheet);
	}

	/**
	 * Walks the error log document through load, refresh, find with wrap-around, go-to-line and
	 * save-as, checking the list view after each step. The document is removed at the end.
	 */
	@Test
	void theErrlogOpensRefreshesFindsGoesToALineAndIsSaved() throws Exception {
		LogDocument doc = openLog(WellKnownLogFile.ERROR);
		ListView lines = field(doc, "textList");
		List<String> file = Files.readAllLines(inst.errlog().toPath(), StandardCharsets.UTF_8);
		// The list holds one item per line of the file, so its length must equal the file's line
		// count.
		waitFor(() -> onEdt(() -> lines.getListData().getLength() == file.size()), 20000);

		// Adds a line to the installation's error log so the refresh has something new to show.
		inst.log("srvjobs: a new line");
		onEdt(() -> {
			((PushButton) field(doc, "refreshButton")).press();
			return null;
		});
		waitFor(() -> onEdt(() -> lines.getListData().getLength() > 0 && lines.getListData()
			.get(lines.getListData().getLength() - 1).toString().endsWith("srvjobs: a new line")), 20000);

		onEdt(() -> {
			doc.showFindPanel();
			((TextInput) field(doc, "findTextInput")).setText("Started Name Server");
			((PushButton) field(doc, "findNextButton")).press();
			return null;
		});
		assertTrue(onEdt(() -> lines.getSelectedItem().toString().contains("Started Name Server")));
		// The last line found again: the forward search passes the end and wraps to the beginning.
		onEdt(() -> {
			((TextInput) field(doc, "findTextInput")).setText("srvjobs: a new line");
			((PushButton) field(doc, "findNextButton")).press();
			((PushButton) field(doc, "findNextButton")).press();
			return null;
		});
		assertEquals("Reached the end; continued from the beginning.", onEdt(() -> ((Label) field(doc, "findStatus")).getText()));
		GuiHarness.waitForInsideMainWindow(field(doc, "findStatus"));

		onEdt(() -> {
			doc.toggleFindPanel(false);
			doc.showGotoPanel();
			((TextInput) field(doc, "gotoLineInput")).setText("2");
			((PushButton) field(doc, "gotoLineButton")).press();
			return null;
		});
		// The go-to input is 1-based, so line "2" selects list index 1.
		assertEquals(1, onEdt(lines::getSelectedIndex).intValue());

		// A new temporary directory, so the saved file cannot already exist when the wait below
		// checks isFile.
		File saved = new File(Files.createTempDirectory("srvjobs").toFile(), "errlog-copy.txt");
		perform(Actions.saveFileAs, new ActionInfo(doc));
		FileBrowserWithCharset browser = window(FileBrowserWithCharset.class, b -> true);
		Button ok = onEdt(() -> {
			browser.setRootDirectory(saved.getParentFile());
			find(browser, TextInput.class).setText(saved.getName());
			// The browser's OK button is picked by its button data "OK" among all nested buttons.
			return buttons(browser).stream().filter(b -> "OK".equals(b.getButtonData())).findFirst().orElse(null);
		});
		later(ok::press);
		// The copy must end with the added line and have as many lines as the list shows.
		waitFor(saved::isFile, 20000);
		List<String> copy = Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8);
		assertTrue(copy.get(copy.size() - 1).endsWith("srvjobs: a new line"), copy.toString());
		assertEquals(onEdt(() -> lines.getListData().getLength()).intValue(), copy.size());
		onEdt(() -> {
			app.removeDocument(doc);
			return null;
		});
	}

	/**
	 * Writes a one-line management server log and opens it. After deleting the file, a refresh
	 * must bring up a dialog with a label starting with the file-not-found message.
	 */
	@Test
	void aLogFileThatIsGoneIsReported() throws Exception {
		File log = new File(inst.filesDir(), WellKnownLogFile.MANAGEMENT_SERVER.getFileName());
		Files.write(log.toPath(), "srvjobs: management server log\n".getBytes(StandardCharsets.UTF_8));
		try {
			LogDocument doc = openLog(WellKnownLogFile.MANAGEMENT_SERVER);
			ListView lines = field(doc, "textList");
			waitFor(() -> onEdt(() -> lines.getListData().getLength() == 1), 20000);
			// The deletion must succeed, or the refresh would not reach the missing-file case.
			assertTrue(log.delete());
			later(((PushButton) field(doc, "refreshButton"))::press);
			String message = Intl.getString("logDocument.fileNotFoundException");
			Dialog error = window(Dialog.class, d -> texts(d, Label.class).stream().anyMatch(t -> t.startsWith(message)));
			onEdt(() -> {
				error.close();
				app.removeDocument(doc);
				return null;
			});
			closed(error);
		} finally {
			log.delete();
			onEdt(() -> {
				app.updateLogFilesList(ii, true);
				return null;
			});
		}
	}

	@Test
	void anInstallationToolStartsItsStandInProgram() throws Exception {
		// Deleted first so the wait below can only see what this run of the tool writes.
		File toolsLog = new File(inst.filesDir(), "tools.log");
		toolsLog.delete();
		onEdt(() -> {
			// Setting the instance as the tree context is what the test relies on to enable the
			// external tool action, checked next.
			app.treeContextChanged(instanceContext());
			return null;
		});
		assertTrue(onEdt(() -> DirectorAction.getAction(Actions.invokeExternalTool).isEnabled()));
		Menu.Item isql = onEdt(() -> {
			// Looks through every menu button on the ribbon's tools tab for the item whose user
			// data under ActionInfo.USER_DATA_KEY is "ISQL"; isql stays null if none matches.
			for (Component c : (BoxPane) field(app, "ribbonBarToolsTab")) {
				if (c instanceof MenuButton) {
					for (Menu.Section section : ((MenuButton) c).getMenu().getSections()) {
						for (Menu.Item item : section) {
							if ("ISQL".equals(item.getUserData().get(ActionInfo.USER_DATA_KEY))) {
								return item;
							}
						}
					}
				}
			}
			return null;
		});
		assertNotNull(isql);
		later(isql::press);
		// The program opens the tool in a terminal window (xterm where the desktop names none).
		waitFor(() -> toolsLog.isFile() && read(toolsLog).contains(" isql"), 30000);
		assertTrue(read(toolsLog).contains(".ingIIsh"), read(toolsLog));
	}

	// ---- helpers ----

	/** Stops the running instance through its stop sheet. */
	private static void stopInstance() throws Exception {
		Sheet sheet = startStop(Actions.stopInstance, instanceContext());
		press(sheet, "startStop.stop");
		String output = finish(sheet);
		assertTrue(output.contains("installation successfully shut down."), output);
		close(sheet);
	}

	/**
	 * Context for actions on the instance as a whole, with ii's instance node as the selected
	 * node.
	 */
	private static ActionInfo instanceContext() {
		return context(ContextMenuType.INSTANCE, ii.instanceNode);
	}

	/**
	 * Builds the ActionInfo an action needs, as if the node of the given menu type were the one
	 * chosen in ii's instance tree.
	 */
	private static ActionInfo context(ContextMenuType type, TreeNode node) {
		ActionInfo info = new ActionInfo(ii.instTree);
		info.setContext(ii.instTree, type, node);
		return info;
	}

	/** @return the servers branch of the class. */
	private static TreeBranch branch(ServerBranchClass sbc) {
		return onEdt(() -> {
			for (TreeNode node : ii.servers) {
				if (node.getUserData() == sbc) {
					return (TreeBranch) node;
				}
			}
			return null;
		});
	}

	/** @return how many nodes among these and their children stand for the Vector server. */
	private static int vectorNodes(org.apache.pivot.collections.List<?> nodes) {
		int n = 0;
		for (Object node : nodes) {
			n += "VECTORWISE".equals(String.valueOf(((TreeNode) node).getUserData())) ? 1 : 0;
			n += (node instanceof TreeBranch) ? vectorNodes((TreeBranch) node) : 0;
		}
		return n;
	}

	/** @return how many servers of the class the program shows running. */
	private static int count(IngresServer server) {
		return onEdt(() -> ii.getNumberofRunningServers(server));
	}

	/**
	 * A Prompt is also a Sheet, so it is excluded; the start/stop sheet is the one holding a
	 * Meter.
	 */
	private static boolean isStartStop(Sheet sheet) {
		return !(sheet instanceof Prompt) && find(sheet, Meter.class) != null;
	}

	/** Performs the action and @return the start/stop sheet it opens. */
	private static Sheet startStop(Actions action, ActionInfo info) throws Exception {
		perform(action, info);
		return window(Sheet.class, ServerJobsTest::isStartStop);
	}

	/** Waits until the sheet's run has ended; @return its output. */
	private static String finish(Sheet sheet) throws Exception {
		waitFor(() -> onEdt(() -> find(sheet, Meter.class).getPercentage() == 1.0 && button(sheet, "startStop.close").isEnabled()),
			30000);
		String output = onEdt(() -> find(sheet, TextArea.class).getText());
		close(sheet);
		return output;
	}

	/** Presses Close and waits until the sheet has gone. */
	private static void close(Sheet sheet) throws Exception {
		onEdt(() -> {
			if (sheet.isOpen()) {
				button(sheet, "startStop.close").press();
			}
			return null;
		});
		closed(sheet);
	}

	/** Waits until the window has gone. */
	private static void closed(org.apache.pivot.wtk.Window window) throws Exception {
		waitFor(() -> onEdt(window::isClosed), 10000);
	}

	/**
	 * Found on the event thread, asserted present, then pressed through later so a press that runs
	 * the job or opens a window does not hold the test thread.
	 */
	private static void press(Sheet sheet, String key) {
		PushButton button = onEdt(() -> button(sheet, key));
		assertNotNull(button, key);
		later(button::press);
	}

	/** @return the visible push button of the sheet labelled with the key's text (on the event thread). */
	private static PushButton button(Container container, String key) {
		for (Button b : buttons(container)) {
			if (b instanceof PushButton && b.isVisible() && Intl.getString(key).equals(b.getButtonData())) {
				return (PushButton) b;
			}
		}
		return null;
	}

	/**
	 * Depth-first over the container tree; a button that is itself a container contributes itself
	 * and any buttons inside it.
	 */
	private static List<Button> buttons(Container container) {
		List<Button> found = new ArrayList<Button>();
		for (Component c : container) {
			if (c instanceof Button) {
				found.add((Button) c);
			}
			if (c instanceof Container) {
				found.addAll(buttons((Container) c));
			}
		}
		return found;
	}

	/** Opens the startup count prompt of the server class; @return it. */
	private static Prompt startupCountPrompt(ServerBranchClass sbc) throws Exception {
		perform(Actions.setStartupCount, new ActionInfo(ii.instTree, sbc));
		return window(Prompt.class, p -> sbc.getLabel().equals(p.getMessage()));
	}

	/**
	 * Sets the spinner index to the count, so the spinner's items are taken to start at zero. It
	 * then confirms with option 0 and waits until the instance object's startup count map holds
	 * the count.
	 */
	private static void setStartupCount(ServerBranchClass sbc, int count) throws Exception {
		Prompt prompt = startupCountPrompt(sbc);
		onEdt(() -> {
			find(prompt, Spinner.class).setSelectedIndex(count);
			prompt.setSelectedOptionIndex(0);
			prompt.close(true);
			return null;
		});
		closed(prompt);
		waitFor(() -> onEdt(() -> ii.getInstanceObject().getStartupCountMap().get(sbc.getStartupClass()) == count), 20000);
	}

	/** Sets the key (after "ii.host.") in the stand-in's config.dat, as an editor would. */
	private static void setConfig(String key, String value) throws Exception {
		File config = new File(inst.filesDir(), "config.dat");
		String full = inst.config.prefix() + key;
		List<String> lines = new ArrayList<String>(Files.readAllLines(config.toPath(), StandardCharsets.UTF_8));
		lines.removeIf(line -> line.indexOf(':') > 0 && line.substring(0, line.indexOf(':')).trim().equalsIgnoreCase(full));
		lines.add(full + ": " + value);
		Files.write(config.toPath(), lines, StandardCharsets.UTF_8);
	}

	/**
	 * Opens the properties of the server class; asserts that each page, in order, shows its
	 * text (null: nothing to check), and closes the dialog.
	 */
	private static void assertPages(ServerBranchClass sbc, String... texts) throws Exception {
		perform(Actions.showServerProperties, new ActionInfo(ii.instTree, sbc));
		GenericDialog dialog = dialog(ConfigPropertiesDialog.class);
		assertEquals(texts.length, onEdt(() -> dialog.cardPages.getLength()).intValue(), sbc.name());
		for (int i = 0; i < texts.length; i++) {
			String text = pageText(dialog, i);
			assertTrue(texts[i] == null || text.contains(texts[i]), sbc + " page " + i + ": " + text);
		}
		close(dialog);
	}

	/**
	 * Finds an open DirectorDialog whose parent is of the requested class and returns that parent
	 * cast to it.
	 */
	private static <T extends GenericDialog> T dialog(Class<T> cls) throws Exception {
		return cls.cast(window(DirectorDialog.class, d -> cls.isInstance(d.parent)).parent);
	}

	/**
	 * Waits up to 10 seconds for the dialog's window to close.
	 */
	private static void close(GenericDialog dialog) throws Exception {
		onEdt(dialog::close);
		waitFor(() -> onEdt(() -> !dialog.getWindow().isOpen()), 10000);
	}

	/** @return the texts a page shows: inputs, labels, list items and table rows. */
	private static String pageText(GenericDialog dialog, int page) {
		return onEdt(() -> String.join("|", texts((Container) dialog.cardPages.get(page), Component.class)));
	}

	/**
	 * cls filters which of the four kinds are collected; Component.class takes them all. Table
	 * rows are read through BeanAdapter as every property value of each row, and every container
	 * is searched recursively whatever cls is.
	 */
	private static List<String> texts(Container container, Class<? extends Component> cls) {
		List<String> found = new ArrayList<String>();
		for (Component c : container) {
			if (c instanceof TextInput && cls.isInstance(c)) {
				found.add(((TextInput) c).getText());
			} else if (c instanceof Label && cls.isInstance(c)) {
				found.add(((Label) c).getText());
			} else if (c instanceof ListView && cls.isInstance(c)) {
				((ListView) c).getListData().forEach(item -> found.add(String.valueOf(item)));
			} else if (c instanceof TableView && cls.isInstance(c)) {
				for (Object row : ((TableView) c).getTableData()) {
					new BeanAdapter(row).forEach(key -> found.add(String.valueOf(new BeanAdapter(row).get(key))));
				}
			}
			if (c instanceof Container) {
				found.addAll(texts((Container) c, cls));
			}
		}
		return found;
	}

	/** Opens the log through the program's log menu; @return its document. */
	private static LogDocument openLog(WellKnownLogFile log) throws Exception {
		Menu.Item item = onEdt(() -> {
			app.treeContextChanged(instanceContext());
			app.updateLogFilesList(ii, true);
			for (String name : new String[] { "logFilesList", "otherLogFilesList" }) {
				for (Menu.Item i : (Menu.Section) field(app, name)) {
					Object data = i.getButtonData();
					if (log.getDisplayName().equals(data instanceof ButtonData ? ((ButtonData) data).getText() : data)) {
						return i;
					}
				}
			}
			return null;
		});
		assertNotNull(item, log.name());
		later(item::press);
		// The log counts as open once the current document is a LogDocument whose tab name ends
		// with the log's file name.
		waitFor(() -> onEdt(() -> app.getCurrentDoc() instanceof LogDocument
			&& ((LogDocument) app.getCurrentDoc()).getTabName().endsWith(log.getFileName())), 20000);
		return (LogDocument) onEdt(app::getCurrentDoc);
	}

	/**
	 * A second installation, Vector on Hadoop, for the jobs only such an installation has: its
	 * stand-in, seeded with the values the tests look for, and the program's connection to it.
	 */
	private static synchronized InstanceInfo vectorOnHadoop() throws Exception {
		if (vh == null) {
			File dir = Files.createTempDirectory("srvjobs-vh").toFile();
			vhServer = new ManagementServer(dir, 0, "VH", "VECTOR_HADOOP");
			Installation vhInst = vhServer.getInstallation();
			File conf = new File(dir, "ingres/data/vectorwise/vectorwise.conf");
			Files.write(conf.toPath(), read(conf).replace("bufferpool_size=268435456", "bufferpool_size=123456789")
				.getBytes(StandardCharsets.UTF_8));
			File config = new File(vhInst.filesDir(), "config.dat");
			String prefix = vhInst.config.prefix();
			Files.write(config.toPath(), (read(config) + prefix + "x100.hdfs.numnodes: 37\n").getBytes(StandardCharsets.UTF_8));
			vhServer.start();
			// Found on this machine through its II_SYSTEM, like a local installation.
			String iiSystem = System.getProperty("II_SYSTEM");
			// II_SYSTEM points at the new directory only while the connection is established. It
			// is then put back, or cleared if it was unset.
			System.setProperty("II_SYSTEM", dir.getPath());
			try {
				vh = onEdt(() -> {
					ConnectionInfo ci = new ConnectionInfo("localhost/VH");
					ci.setAuthenticationType(com.mimerio.AuthenticationType.CURRENT_USER);
					ci.setUserName(Environment.currentUser());
					try {
						return app.instanceExplorer.establishConnection(ci, null, false);
					} catch (Throwable t) {
						throw new Exception(t);
					}
				});
			} finally {
				if (iiSystem == null) {
					System.clearProperty("II_SYSTEM");
				} else {
					System.setProperty("II_SYSTEM", iiSystem);
				}
			}
		}
		return vh;
	}

	/**
	 * A file that cannot be read comes back as an empty string instead of an exception.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/**
	 * Queues the call on the AWT event queue and returns at once without waiting for it to run.
	 */
	private static void later(Runnable call) {
		EventQueue.invokeLater(call);
	}


}

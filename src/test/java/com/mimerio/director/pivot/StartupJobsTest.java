/*
 * Checks what the running GUI produced at startup. GuiHarness starts it once with a -connect,
 * -database and -file group, a second -connect to an unreachable host, and a switch the program
 * does not know. Tests check the connected instance and its databases, the script window bound to
 * them, the Logs menu, the reported failed connect and the passed-on property. Others drive the
 * Tools Options dialog and PrefUtils against the saved preferences. All tests share one
 * application object. GUI state is read through onEdt and polled with waitFor, so a test does not
 * assume startup has finished.
 */
package com.mimerio.director.pivot;

import static com.mimerio.director.pivot.GuiHarness.findWindow;
import static com.mimerio.director.pivot.GuiHarness.onEdt;
import static com.mimerio.director.pivot.GuiHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pivot.wtk.Checkbox;
import org.apache.pivot.wtk.Label;
import org.apache.pivot.wtk.Menu;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mimerio.director.Prefs;
import com.mimerio.director.pivot.dialogs.DirectorDialog;
import com.mimerio.director.pivot.dialogs.ToolsOptionsDialog;
import com.mimerio.director.pivot.documents.QueryDocument;
import com.mimerio.director.pivot.info.ActionInfo;
import com.mimerio.director.pivot.info.InstanceInfo;
import com.mimerio.rss.RSSFeed;
import com.mimerio.util.Environment;

/**
 * The program's start (with -connect), the options it saves, PrefUtils on what it saved.
 */
class StartupJobsTest {

	private static File script;

	@BeforeAll
	static void start() throws Exception {
		script = File.createTempFile("startup", ".sql");
		script.deleteOnExit();
		Files.write(script.toPath(), "select 1;\n".getBytes(StandardCharsets.UTF_8));
		// The second -connect names a host in the .invalid domain so it fails and shows in
		// startErrors; --harnessProperty=passed is expected to reach the startup properties.
		GuiHarness.start("-connect", "localhost/II", "-database", "iidbdb", "-file", script.getPath(),
			"-connect", "nosuchhost.invalid/II", "--harnessProperty=passed");
	}

	@Test
	void connectsAtStartAndListsTheDatabases() throws Exception {
		DirectorMain app = DirectorMain.getAppObject();
		// Both -connect targets end in /II, so this relies on the failed one not being among the
		// connected instances.
		InstanceInfo ii = onEdt(() -> app.instanceExplorer.getConnectedInstances().stream()
			.filter(i -> i.toShortName().endsWith("/II")).findFirst().orElse(null));
		assertNotNull(ii);
		// Database branches may appear after the instance does, so this polls for up to 30 seconds
		// for iidbdb.
		waitFor(() -> onEdt(() -> ii.locateDatabaseBranch("iidbdb") != null), 30000);

		// The -file window is bound to the -connect instance and the -database database.
		QueryDocument[] doc = new QueryDocument[1];
		// The one-element array lets the lambda hand the found tab out, because a lambda captures
		// only effectively final locals; the tab is matched by the script's file name.
		waitFor(() -> (doc[0] = onEdt(() -> {
			for (Object tab : app.rightContentTabPane.getTabs()) {
				if (tab instanceof QueryDocument && script.getName().equals(((QueryDocument) tab).getName())) {
					return (QueryDocument) tab;
				}
			}
			return null;
		})) != null, 30000);
		assertEquals(ii, onEdt(doc[0]::getCurrentInstance));
		assertEquals("iidbdb", onEdt(() -> GuiHarness.<Label>field(doc[0], "databaseNameLabel").getText()));

		// Its Logs list is filled with no Refresh.
		assertTrue(onEdt(() -> GuiHarness.<Menu.Section>field(app, "logFilesList").getLength()) > 0);
	}

	@Test
	void quickStartFeedKeepsAnAmpersandTitleAndAnImageWithAnEmptyDescription() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		feed.deleteOnExit();
		// The image has an empty description element and the item title an escaped ampersand; the
		// asserts expect an empty string, not null, and a decoded & character.
		Files.write(feed.toPath(), ("<rss version=\"2.0\"><channel><title>News</title>"
			+ "<image><url>http://localhost/a.png</url><title>News</title><link>http://localhost/</link>"
			+ "<description></description></image>"
			+ "<item><title>Tom &amp; Jerry</title><description>d</description></item>"
			+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		RSSFeed rss = new RSSFeed();
		rss.readFeed(feed.toURI().toString());
		assertEquals("", rss.getImage().getDescription());
		assertEquals("Tom & Jerry", rss.getItems().get(0).getTitle());
	}

	@Test
	void reportsAConnectThatFailsAndPassesUnknownSwitchesOn() {
		// startErrors is also the failure message, so a miss shows what startup did report.
		assertTrue(GuiHarness.startErrors().contains("nosuchhost.invalid/II"), GuiHarness.startErrors());
		assertEquals("passed", Environment.getStartupProperties().get("harnessProperty"));
	}

	@Test
	void optionsAreSavedInThePreferences() throws Exception {
		DirectorMain app = DirectorMain.getAppObject();
		// The checkbox is set to the opposite of the current value, so the test holds whichever
		// value earlier runs left.
		boolean before = app.preferences.getPromptBeforeDisconnecting();
		GuiHarness.perform(Actions.showOptionsDialog, new ActionInfo(app.mainWindow));
		waitFor(() -> findWindow(DirectorDialog.class) != null, 10000);
		// The window found is a DirectorDialog whose parent is the ToolsOptionsDialog; its private
		// checkbox is reached by reflection.
		ToolsOptionsDialog dialog = (ToolsOptionsDialog) findWindow(DirectorDialog.class).parent;
		Field prompt = ToolsOptionsDialog.class.getDeclaredField("promptBeforeDisconnecting");
		prompt.setAccessible(true);
		onEdt(() -> {
			((Checkbox) prompt.get(dialog)).setSelected(!before);
			dialog.okButton.press();
			return null;
		});
		waitFor(() -> findWindow(DirectorDialog.class) == null, 10000);
		// A fresh Prefs reads the stored value rather than the application's in-memory copy.
		assertEquals(!before, new Prefs(DirectorMain.MAIN_CLASS_NAME).getPromptBeforeDisconnecting());
	}

	@Test
	void prefUtilsListsAndClearsWhatTheProgramSaved() throws Exception {
		Prefs preferences = DirectorMain.getAppObject().preferences;
		// Flipping and flushing writes the key, so -list has it to show until -clear removes it.
		preferences.setPromptBeforeDisconnecting(!preferences.getPromptBeforeDisconnecting());
		preferences.flush();
		assertTrue(runPrefUtils("-list").contains("Environment/PromptBeforeDisconnecting"));
		runPrefUtils("-clear");
		assertFalse(runPrefUtils("-list").contains("Environment/PromptBeforeDisconnecting"));
	}

	/**
	 * Loads PrefUtils by name from the default package and returns what its main prints;
	 * System.out is swapped and restored in finally, even if main throws.
	 */
	private static String runPrefUtils(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			// The cast to Object passes the array as the single String[] argument instead of
			// spreading it as varargs.
			Class.forName("PrefUtils").getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}

/*
 * Checks that ConnectionHistoryProvider keeps its connection history in preferences newest first,
 * without repeats and with at most ten entries. Each test writes through one provider, then builds
 * a second provider over a fresh Prefs on the same node and reads the history back. Only what was
 * actually stored can pass the checks. The node is removed after every test.
 */
package com.mimerio.director;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mimerio.ConnectionInfo;
import com.mimerio.director.pivot.DirectorMain;
import com.mimerio.director.pivot.PrefsPreferencesProvider;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.pivot.wtk.DesktopApplicationContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The history lives in a temporary preferences node: Prefs finds its providers through the
 * context class loader, which here lists only PrefsPreferencesProvider.
 */
class ConnectionHistoryProviderTest
{
	/**
	 * JUnit makes a new test instance for each method, so each test gets its own node name and
	 * history.
	 */
	private final String baseName = "ConnectionHistoryProviderTest" + System.nanoTime();

	@TempDir
	Path dir;

	private Prefs openPrefs() throws Exception
	{
		// The service file is named after Prefs.Provider and lists PrefsPreferencesProvider. The
		// temporary class loader serves it from this directory.
		Path services = Files.createDirectories(dir.resolve("META-INF/services"));
		Files.writeString(services.resolve(Prefs.Provider.class.getName()), PrefsPreferencesProvider.class.getName());
		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		// The temporary loader delegates to the saved one, so every other class still resolves.
		// The saved loader is put back in finally, whether or not Prefs construction throws.
		thread.setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, saved));
		try {
			return new Prefs(baseName);
		} finally {
			thread.setContextClassLoader(saved);
		}
	}

	private ConnectionHistoryProvider provider() throws Exception
	{
		DirectorMain appObj = new DirectorMain();
		// Each call makes a new application object and a new Prefs, so a second provider sees only
		// what the first one stored.
		appObj.preferences = openPrefs();
		return new ConnectionHistoryProvider(appObj);
	}

	private static List<String> names(List<ConnectionInfo> history)
	{
		List<String> names = new ArrayList<String>();
		for (ConnectionInfo ci : history) {
			names.add(ci.getDisplayName());
		}
		return names;
	}

	@AfterEach
	void removeNode() throws Exception
	{
		// The test expects Prefs to keep its data in this child of the package node of
		// DesktopApplicationContext.
		Preferences.userNodeForPackage(DesktopApplicationContext.class).node(baseName).removeNode();
	}

	@Test
	void keepsNewestFirstWithoutDuplicatesAcrossPrefs() throws Exception
	{
		ConnectionHistoryProvider history = provider();
		history.addConnectionDetails(new ConnectionInfo("hosta/AA"));
		history.addConnectionDetails(new ConnectionInfo("hostb/BB"));
		ConnectionInfo again = new ConnectionInfo("hosta/AA");
		again.setUserName("someone");
		// Adding hosta/AA again moves it to the front in place of its old entry, and the newer
		// user name is the one kept.
		history.addConnectionDetails(again);

		List<ConnectionInfo> reread = provider().getConnectionHistory();
		assertEquals(List.of(again.getDisplayName(), new ConnectionInfo("hostb/BB").getDisplayName()), names(reread));
		assertEquals("someone", reread.get(0).getUserName());
	}

	@Test
	void keepsAtMostTenConnections() throws Exception
	{
		ConnectionHistoryProvider history = provider();
		// Twelve adds, host0 to host11, are made. The test checks only that ten remain and that
		// host11, the last added, comes first.
		for (int i = 0; i < 12; i++) {
			history.addConnectionDetails(new ConnectionInfo("host" + i + "/AA"));
		}
		List<ConnectionInfo> reread = provider().getConnectionHistory();
		assertEquals(10, reread.size());
		assertEquals(new ConnectionInfo("host11/AA").getDisplayName(), reread.get(0).getDisplayName());
	}
}

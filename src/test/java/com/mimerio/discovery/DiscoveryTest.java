/*
 * Checks which ports Discovery.candidatePorts offers. Each test writes a server settings file
 * under a temporary II_SYSTEM, and some also set the port property. Local lookup is expected to
 * read the settings file; remote lookup uses the port property alone.
 */
package com.mimerio.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimerio.server.ServerUtil;
import com.mimerio.util.IngresPort;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryTest {

	@TempDir
	Path iiSystem;

	@AfterEach
	void clearSettings() {
		// Both are process-wide system properties, so clearing them keeps one test's settings from
		// reaching the next.
		System.clearProperty("II_SYSTEM");
		System.clearProperty(ServerUtil.ENV_PORT_KEY);
	}

	private void writeSettings(String line) throws IOException {
		Path files = Files.createDirectories(iiSystem.resolve("ingres/files"));
		Files.writeString(files.resolve(ServerUtil.SERVER_SETTINGS_FILE), line + "\n");
		System.setProperty("II_SYSTEM", iiSystem.toString());
	}

	@Test
	void localPortsIncludeActualPortOfSettingsFile() throws IOException {
		writeSettings(ServerUtil.ACTUAL_PORT_KEY + "=27001");
		assertTrue(Discovery.candidatePorts(true).contains(27001));
	}

	@Test
	void configuredPortInIdFormIsUsedWithoutActualPort() throws IOException {
		writeSettings("mgmtsvr.tcp_ip.port=II7");
		// The instance code II7 is turned into a number by IngresPort, and the test expects
		// candidatePorts to apply the same conversion.
		assertTrue(Discovery.candidatePorts(true).contains(IngresPort.fromPortString("II7")));
	}

	@Test
	void remotePortsComeFromPortSettingOnly() throws IOException {
		writeSettings(ServerUtil.ACTUAL_PORT_KEY + "=27001");
		System.setProperty(ServerUtil.ENV_PORT_KEY, "27100");
		// The settings file still holds 27001, yet the remote set is expected to be just 27100.
		assertEquals(Collections.singleton(27100), Discovery.candidatePorts(false));
	}
}

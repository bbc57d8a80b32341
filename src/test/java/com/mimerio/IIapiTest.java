/*
 * Checks two parsers in IIapi. VersionInfo splits a version string into its parts and compares it
 * with given numbers; Privileges turns a comma-separated list into a set.
 */
package com.mimerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class IIapiTest {

	@Test
	void versionInfoParsesAndCompares() {
		IIapi.VersionInfo v = new IIapi.VersionInfo("II 10.1.0 (int.w32/100)");
		assertEquals(10, v.getMajorVersion());
		assertEquals(1, v.getMinorVersion());
		assertEquals("int.w32", v.getPlatform());
		assertEquals(100, v.getBuild());
		assertEquals("10.1.0", v.getReleaseString());
		assertEquals(IIapi.InstallType.INGRES, v.getInstallType());
		assertFalse(v.isVW());
		// compareVersion answers below zero, zero or above zero in the manner of compareTo. 10.1.0
		// is below (10, 2, 1), and a third part of -1 ranks below the parsed 0.
		assertTrue(v.compareVersion(10, 1) == 0);
		assertTrue(v.compareVersion(9, 3) > 0);
		assertTrue(v.compareVersion(10, 2, 1) < 0);
		assertTrue(v.compareVersion(10, 1, -1) > 0);

		IIapi.VersionInfo vh = new IIapi.VersionInfo("VH 4.2.1 (a64.lnx/120)");
		assertTrue(vh.isVW() && vh.isOnHadoop());
		// A bare release string, with no prefix and no bracketed platform, also parses.
		IIapi.VersionInfo api = new IIapi.VersionInfo("0.7.10");
		assertTrue(api.compareVersion(0, 6, 10) > 0);
		assertTrue(api.compareVersion(0, -1, 30) > 0);
	}

	@Test
	void privilegesParseFromConfigList() {
		// Names match with case and surrounding spaces ignored, and MONITOR adds nothing to the
		// expected set. A null list gives an empty set.
		assertEquals(EnumSet.of(IIapi.Privileges.SERVER_CONTROL, IIapi.Privileges.NET_ADMIN),
				IIapi.Privileges.getPrivilegesFromCsvString("SERVER_CONTROL, net_admin,MONITOR"));
		assertTrue(IIapi.Privileges.getPrivilegesFromCsvString(null).isEmpty());
	}
}

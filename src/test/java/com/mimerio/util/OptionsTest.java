/*
 * Checks how Options recognises command-line switches. It covers single and double dashes,
 * case-insensitive long and short names, and the two ways a name may be abbreviated.
 */
package com.mimerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OptionsTest {

	@Test
	void singleDashSwitchGivesItsText() {
		// isOption drops the dash and returns the rest, including any value after a colon.
		assertEquals("db:mydb", Options.isOption("-db:mydb"));
	}

	@Test
	void doubleDashIsAcceptedToo() {
		assertEquals("database", Options.isOption("--database"));
		assertTrue(Options.matchesOption("--database", "database", "db"));
	}

	@Test
	void nonOptionArgumentsAreNotSwitches() {
		assertNull(Options.isOption("script.sql"));
		// A lone dash and a slash prefix are not switches.
		assertNull(Options.isOption("-"));
		assertNull(Options.isOption("/connect"));
		assertFalse(Options.matchesOption("database", "database", "db"));
	}

	@Test
	void namesMatchIgnoringCase() {
		assertTrue(Options.matchesOption("-CONNECT", "connect", "c"));
		assertTrue(Options.matchesOption("-Db", "database", "db"));
	}

	@Test
	void longOrShortNameMatchesButNotAnAbbreviation() {
		assertTrue(Options.matchesOption("-connect", "connect", "c"));
		assertTrue(Options.matchesOption("-c", "connect", "c"));
		assertFalse(Options.matchesOption("-conn", "connect", "c"));
		// A switch with a value attached ("-db:mydb") does not match by name.
		assertFalse(Options.matchesOption("-db:mydb", "database", "db"));
	}

	@Test
	void abbreviationFlagAcceptsAStartOfAnyName() {
		// With the abbreviation flag, any prefix of any listed name matches, so "-ro" matches
		// "rows".
		assertTrue(Options.matchesOption("-passw", true, "password", "pass", "p"));
		assertTrue(Options.matchesOption("-ro", true, "max_rows", "rows", "r"));
		assertFalse(Options.matchesOption("-passw", false, "password", "pass", "p"));
		// "passx" is a prefix of none of the names.
		assertFalse(Options.matchesOption("-passx", true, "password", "pass", "p"));
	}

	@Test
	void longAndShortNameWithAbbreviationNeedsAtLeastTheShortLength() {
		// In this form, an abbreviation of the long name must be at least as long as the short
		// name: "-ad" has 2 characters, fewer than the 3 of "add", so it fails.
		assertTrue(Options.matchesOption("-adde", "addentry", "add", true));
		assertTrue(Options.matchesOption("-add", "addentry", "add", true));
		assertFalse(Options.matchesOption("-ad", "addentry", "add", true));
		assertFalse(Options.matchesOption("-adde", "addentry", "add", false));
	}
}

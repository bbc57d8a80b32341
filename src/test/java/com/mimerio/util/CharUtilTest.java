/*
 * Checks how CharUtil quotes SQL identifiers, removes that quoting, and validates names. Plain
 * names, reserved words, embedded quotes, case handling and the length limit are each covered.
 */
package com.mimerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class CharUtilTest
{
	@Nested
	class DelimitIdentifier
	{
		@Test
		void regularNameStaysPlain()
		{
			// Underscores, digits and '#' do not force quoting.
			assertEquals("emp_2#x", CharUtil.delimitIdentifier("emp_2#x", false));
		}

		@Test
		void reservedWordIsDelimited()
		{
			// The reserved-word check ignores case, since "Select" is still quoted.
			assertEquals("\"Select\"", CharUtil.delimitIdentifier("Select", false));
		}

		@Test
		void nameWithSpaceIsDelimited()
		{
			assertEquals("\"my table\"", CharUtil.delimitIdentifier("my table", false));
		}

		@Test
		void embeddedDoubleQuoteIsDoubled()
		{
			// Inside the quotes, each embedded double quote is written twice.
			assertEquals("\"a\"\"b\"", CharUtil.delimitIdentifier("a\"b", false));
		}

		@Test
		void upperCaseIsDelimitedOnlyForMixedCase()
		{
			// The boolean flag alone decides whether upper-case letters force quoting.
			assertEquals("MyTable", CharUtil.delimitIdentifier("MyTable", false));
			assertEquals("\"MyTable\"", CharUtil.delimitIdentifier("MyTable", true));
		}
	}

	@Nested
	class UndelimitIdentifier
	{
		@Test
		void reversesDelimiting()
		{
			for (String name : new String[] { "select", "my table", "a\"b", "MyTable" })
				assertEquals(name, CharUtil.undelimitIdentifier(CharUtil.delimitIdentifier(name, true)));
		}

		@Test
		void leavesUndelimitedNameAlone()
		{
			assertEquals("emp", CharUtil.undelimitIdentifier("emp"));
		}
	}

	@Nested
	class IsValidIdentifier
	{
		@Test
		void regularName()
		{
			assertTrue(CharUtil.isValidIdentifier("_emp$1", false));
		}

		@Test
		void reservedWordIsValidBecauseItGetsDelimited()
		{
			assertTrue(CharUtil.isValidIdentifier("select", false));
		}

		@Test
		void nameWithSpaceOrQuoteIsValidDelimited()
		{
			assertTrue(CharUtil.isValidIdentifier("my table", false));
			assertTrue(CharUtil.isValidIdentifier("a\"b", false));
		}

		@Test
		void emptyBlankOrControlCharacterIsInvalid()
		{
			assertFalse(CharUtil.isValidIdentifier("", false));
			assertFalse(CharUtil.isValidIdentifier("   ", false));
			// A tab counts as a control character and makes the name invalid.
			assertFalse(CharUtil.isValidIdentifier("a\tb", false));
		}

		@Test
		void longerThan256IsInvalid()
		{
			// The 256-character limit is inclusive.
			assertTrue(CharUtil.isValidIdentifier("a".repeat(256), false));
			assertFalse(CharUtil.isValidIdentifier("a".repeat(257), false));
		}
	}
}

/*
 * Checks how Intl resolves message keys. Package-prefixed keys are read from their bundle,
 * percent-marked text is looked up, missing keys are returned unchanged, and plain dotted keys go
 * through a resource provider.
 */
package com.mimerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.pivot.util.Resources;
import org.junit.jupiter.api.Test;

class IntlTest {

	@Test
	void packageKeyReturnsBundleText() {
		assertEquals("Unexpected end of input", Intl.getString("script#parser.unexpectedEnd"));
	}

	@Test
	void percentKeyIsLookedUpAndPlainTextIsKept() {
		// Only text that starts with '%' is treated as a key; other text and null pass through as
		// they are.
		assertEquals("Unexpected end of input", Intl.getKeyString("%script#parser.unexpectedEnd"));
		assertEquals("plain text", Intl.getKeyString("plain text"));
		assertNull(Intl.getKeyString(null));
	}

	@Test
	void formatStringFillsArguments() {
		assertEquals("(5 rows)", Intl.formatString("script#displayer.manyRows", Long.valueOf(5)));
	}

	@Test
	void missingKeyReturnsKey() {
		// A missing key is returned as it was given.
		assertEquals("script#no.such.key", Intl.getString("script#no.such.key"));
	}

	@Test
	void plainDottedKeyResolvesThroughProvider() throws Exception {
		Resources resources = new Resources("com.mimerio.util.IntlTestResources");
		Intl.initResources(() -> resources);
		try {
			assertEquals("Test title", Intl.getString("dialog.title"));
		} finally {
			// The provider is reset in finally so later tests never see the test bundle.
			Intl.initResources(() -> null);
		}
	}
}

/*
 * Checks ConnectionInfo's text form and equality: a round trip keeps every setting and the saved
 * passwords, and infos naming the same instance and user compare equal.
 */
package com.mimerio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ConnectionInfoTest {

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void serializableFormRoundTripsSavedFieldsAndLeavesOutUnsavedPassword() {
		ConnectionInfo ci = new ConnectionInfo("dbhost/AB");
		ci.setUserName("joe");
		ci.setAltUserName("admin,x");
		ci.setAuthenticationType(AuthenticationType.ANOTHER_USER);
		ci.setPassword(bytes("pw1"));
		ci.setSavePassword(true);
		ci.setAltPassword(bytes("secret-alt"));
		ci.setSaveAltPassword(false);
		ci.setDBMSPassword(bytes("pw3"));
		ci.setSaveDBMSPassword(true);
		ci.setEncryptSession(true);

		String form = ci.toSerializableForm();
		// The alt password is not marked to be saved, so neither its text nor its Base64 form may
		// appear in the serialized text.
		assertFalse(form.contains("secret-alt"));
		assertFalse(form.contains(Base64.getEncoder().encodeToString(bytes("secret-alt"))));

		ConnectionInfo back = ConnectionInfo.fromSerializableForm(form);
		assertEquals(ci.getInstanceName(), back.getInstanceName());
		assertEquals("joe", back.getUserName());
		assertEquals("admin,x", back.getAltUserName());
		assertEquals(AuthenticationType.ANOTHER_USER, back.getAuthenticationType());
		assertTrue(back.getSavePassword());
		assertFalse(back.getSaveAltPassword());
		assertTrue(back.getSaveDBMSPassword());
		assertTrue(back.getEncryptSession());
		assertArrayEquals(bytes("pw1"), back.getPassword());
		// With its password left out of the form, the copy has no alt password at all rather than
		// an empty one.
		assertNull(back.getAltPassword());
		assertArrayEquals(bytes("pw3"), back.getDBMSPassword());
		// Serializing the copy again gives the same text, so the form is stable across round
		// trips.
		assertEquals(form, back.toSerializableForm());
	}

	@Test
	void sameInstanceAndUserAreEqualWithEqualHashes() {
		ConnectionInfo a = new ConnectionInfo("dbhost/AB");
		a.setAuthenticationType(AuthenticationType.ANOTHER_USER);
		a.setUserName("joe");
		a.setPassword(bytes("one"));
		// In other case and with ';' for '/', this name must still count as the same instance, and
		// the differing passwords must not affect equality or the hash.
		ConnectionInfo b = new ConnectionInfo("DBHOST;ab");
		b.setAuthenticationType(AuthenticationType.ANOTHER_USER);
		b.setUserName("joe");
		b.setPassword(bytes("two"));
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());

		// The user name does take part in equality.
		b.setUserName("ann");
		assertNotEquals(a, b);
	}
}

/*
 * Checks that RequestTokenUtils makes a token from an array of values and a key, that validation
 * ignores the order of the values but fails on a changed value or key, and that an empty array
 * gives null.
 */
package com.wm.nb.web.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RequestTokenUtilsTest {

	private static final String KEY = "0123456789abcdef";

	@Test
	public void tokenChecksWhateverTheOrderAndFailsOnAnyChange() {
		String token = RequestTokenUtils.generateRequestToken(new String[] { "b", "a", "c" }, KEY);
		// 32 lowercase hex characters, the shape of an MD5 digest.
		assertTrue(token.matches("[0-9a-f]{32}"));
		assertTrue(RequestTokenUtils.isValidSign(new String[] { "c", "b", "a" }, token, KEY));
		assertFalse(RequestTokenUtils.isValidSign(new String[] { "c", "b", "x" }, token, KEY));
		assertFalse(RequestTokenUtils.isValidSign(new String[] { "a", "b", "c" }, token, "fedcba9876543210"));
		assertNull(RequestTokenUtils.generateRequestToken(new String[0], KEY));
	}
}

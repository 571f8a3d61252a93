/*
 * Pins down which emails and phone layouts Util accepts and what its date conversion gives for
 * text it can't parse.
 */
package com.prirenia.namastetaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirenia.namastetaxi.common.Util;

import org.junit.Test;

// The rules the registration and the rides list rest on
public class UtilTest {

	@Test
	public void emailRule() {
		assertTrue(Util.isEmailValid("asha.k-r@mail.co.in"));
		assertFalse(Util.isEmailValid("asha@mail"));
		assertFalse(Util.isEmailValid("asha mail.in"));
		// The address is rejected even though it has a dotted domain, because its seven-letter
		// top-level domain is too long.
		assertFalse(Util.isEmailValid("asha@mail.travels"));
	}

	@Test
	public void phoneRule() {
		for (String phone : new String[] {"984-501-2345", "(984) 501-2345", "984 501 2345", "984.501.2345", "9845012345"})
			assertTrue(phone, Util.ValidatePhoneNumber(phone));
		// These are rejected: eight digits, a country prefix, mixed groupings, a bracketed area
		// code with no space after it, and the empty string.
		for (String phone : new String[] {"98450123", "+919845012345", "984-5012345", "(984)501-2345", ""})
			assertFalse(phone, Util.ValidatePhoneNumber(phone));
	}

	@Test
	public void unparsableDateGivesEmpty() {
		// The conversion returns an empty string rather than throwing when the input doesn't match
		// the pattern.
		assertEquals("", Util.changeDateFormat("yesterday", "yyyy-MM-dd HH:mm", "dd MMM yyyy HH:mm"));
	}
}

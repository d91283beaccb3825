/*
 * Checks where default verbalizations are stored for a given locale, and that making them with
 * false as the second argument leaves the modification time unchanged.
 */
package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.ibm.wbe.utils.Date;

/** Default verbalizations of a class land under the locale they are made for. */
class VerbalizationDefaultsTest {

	@Test
	void fieldTemplatesGoUnderTheClassLocale() {
		// Picks a locale whose language differs from the default one: FRANCE, or GERMANY when the
		// default language is already French.
		Locale other = Locale.getDefault().getLanguage().equals("fr") ? Locale.GERMANY : Locale.FRANCE;
		RepClass customer = new RepClass();
		customer.setName("Customer");
		customer.add(new AsClassField("customerId"));

		customer.setVerbalizationDefault(other, false);

		assertTrue(customer.isNameVerbalization(other));
		// The class's field must also get its name verbalization under the same locale, not just
		// the class.
		assertTrue(customer.getField("customerId").isNameVerbalization(other));
	}

	@Test
	void defaultsWithoutModTimeLeaveTheModificationTime() {
		Date before = new Date(0L);
		RepFilter filter = new RepFilter();
		filter.setNameVerbalization(Locale.US, "red car");
		filter.setModificationTime(before);
		// Both the default here and the locale and text changes below pass false, and each must
		// leave the earlier modification time unchanged.
		filter.setVerbalizationDefault(Locale.US, false);
		assertEquals(before, filter.getModificationTime());
		filter.setLocale(null, false);
		filter.setTextVerbalization(Locale.US, "the red car", false);
		assertEquals(before, filter.getModificationTime());
	}
}

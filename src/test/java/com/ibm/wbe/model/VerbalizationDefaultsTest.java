package com.ibm.wbe.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Default verbalizations of a class land under the locale they are made for. */
class VerbalizationDefaultsTest {

	@Test
	void fieldTemplatesGoUnderTheClassLocale() {
		Locale other = Locale.getDefault().getLanguage().equals("fr") ? Locale.GERMANY : Locale.FRANCE;
		RepClass customer = new RepClass();
		customer.setName("Customer");
		customer.add(new AsClassField("customerId"));

		customer.setVerbalizationDefault(other, false);

		assertTrue(customer.isNameVerbalization(other));
		assertTrue(customer.getField("customerId").isNameVerbalization(other));
	}
}

/*
 * Builds message bundles for two personalisations over two packages, one of which has no bundle,
 * and checks German, base-only, English and missing-key lookups.
 */
package de.dalsano.p13n.shared;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersonalisedMessageBundleTest {

	@Test
	public void messagesFromPropertiesBundles() {
		String[] packages = { "no.such.pkg", "de.dalsano.p13n.shared" };
		PersonalisedMessageBundle de = new PersonalisedMessageBundle(Personalisation.GERMANY, packages);
		PersonalisedMessageBundle en = new PersonalisedMessageBundle(Personalisation.EN_US__SAN_FRANCISCO, packages);
		assertEquals("Grüß Gott", de.get("greeting"));
		assertEquals("base", de.get("only.base"));
		assertEquals("Hello", en.get("greeting"));
		// A missing key yields the key framed by three question marks instead of an error.
		assertEquals("???missing???", en.get("missing"));
	}

}

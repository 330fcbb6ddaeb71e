/*
 * Checks that computePersonalisation chooses a personalisation from the Accept-Language header by
 * quality weight, and falls back to the given default when no language matches.
 */
package com.valtevex.common.server.p13n;

import static org.junit.Assert.assertSame;

import de.dalsano.p13n.shared.Personalisation;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class P13nServletUtilsTest {

	private static Personalisation p13n(String acceptLanguage) {
		// Every method of the request proxy returns the header string, whichever header or value
		// the code asks for.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> acceptLanguage);
		return P13nServletUtils.computePersonalisation(req, null, null, Personalisation.DEFAULT);
	}

	@Test
	public void followsPreferenceOfAcceptLanguage() {
		assertSame(Personalisation.GERMANY, p13n("de-DE,de;q=0.9,en;q=0.8"));
		// fr has no match, and EN-us at 0.7 beats de at 0.5 regardless of letter case.
		assertSame(Personalisation.EN_US__SAN_FRANCISCO, p13n("fr-FR, de;q=0.5, EN-us;q=0.7"));
		// en with q=0 is excluded, so de at 0.1 wins.
		assertSame(Personalisation.GERMANY, p13n("en;q=0, de;q=0.1"));
		// No listed language matches, so the default passed in is returned.
		assertSame(Personalisation.DEFAULT, p13n("fr, it;q=0.9"));
	}

}

/*
 * Checks that getClientId takes the client id from the host name under either configured domain,
 * with and without the "app." prefix.
 */
package com.valtevex.common.server.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ServletToolsTest {

	private static String clientId(String host) {
		// Every method of the proxy returns the host string.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> host);
		return ServletTools.getClientId(req, "app.", new String[] { "example.de" }, new String[] { "example.com" });
	}

	@Test
	public void clientIdIsTheSubdomainBeforeTheThirdLevel() {
		assertEquals("acme", clientId("acme.app.example.de"));
		assertEquals("acme", clientId("acme.app.example.com"));
		// Without the "app." prefix, the label in front of the domain is returned, here "www".
		assertEquals("www", clientId("www.example.de"));
	}

}

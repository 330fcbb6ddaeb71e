/*
 * Resolves an interwiki scheme, matched case-insensitively, to a fixed URL prefix and appends the
 * trimmed local part. Unknown schemes throw rather than yield a link.
 */
package de.dalsano.dwzmodel.wiki;

import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Expands interwiki names like "doi:10.1000/182" or "wp:Denkzeug" to the URL they stand for.
 */
public class InterwikiSchemeHandler implements WikiNamespaceRegistry.ISchemeHandler {

	/** lowercase scheme to URL prefix */
	private static final Map<String, String> PREFIXES = new TreeMap<String, String>();

	static {
		PREFIXES.put("doi", "https://doi.org/");
		PREFIXES.put("isbn", "https://openlibrary.org/isbn/");
		PREFIXES.put("wp", "https://en.wikipedia.org/wiki/");
		PREFIXES.put("wikipedia", "https://en.wikipedia.org/wiki/");
		PREFIXES.put("wpde", "https://de.wikipedia.org/wiki/");
	}

	@Override
	public String handle(String scheme, String localPart) {
		String prefix = PREFIXES.get(scheme.toLowerCase());
		if (prefix == null) {
			throw new IllegalArgumentException("Unknown scheme '" + scheme + "'");
		}
		String local = localPart.trim();
		// Only the Wikipedia prefixes end in "/wiki/", so "wp: Denk zeug" gives
		// ".../wiki/Denk_zeug", while DOI and ISBN parts keep their spaces.
		if (prefix.endsWith("/wiki/")) {
			local = local.replace(' ', '_');
		}
		return prefix + local;
	}

	@Override
	public Iterator<String> getSchemesIterator() {
		// The TreeMap yields the schemes in alphabetical order: doi, isbn, wikipedia, wp, wpde.
		return PREFIXES.keySet().iterator();
	}

}

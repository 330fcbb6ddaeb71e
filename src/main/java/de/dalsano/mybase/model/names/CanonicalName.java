/*
 * Turns a raw name string into a canonical form and classifies it as email, URI or wiki name.
 * create trims the input and strips a leading "mailto:". If a scheme handler from
 * WikiNamespaceRegistry is registered for the part before the first colon, it expands the name.
 * Then the name is tried as an email, then as a URI with a recognised top-level domain, and
 * otherwise falls back to a wiki name with separators removed. Each instance keeps the original
 * string plus a cased and a lowercased canonical form: isSameAs compares one of those, while
 * equals and hashCode use only the original string.
 */
package de.dalsano.mybase.model.names;

import de.dalsano.texthtml.text.JspWikiSyntax;
import de.dalsano.texthtml.text.TextTool;
import de.dalsano.texthtml.text.Unicodes;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.zallalix.core.util.RegExUtil;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A canonical name is a name in canonical representation ("standard format",
 * "normalized", "uniform" form). Example: Different possible names: X, xy, x.y
 * normalize to: XY.
 */
public class CanonicalName {

	public enum NameType { Email, URI, WikiName };

	private static final Logger log = LoggerFactory.getLogger(CanonicalName.class);

	/**
	 * Separator code points: space, hyphen, underscore, dot and no-break space.
	 * toNormalizedWikiName drops them and uses them to detect word boundaries.
	 */
	public static final int[] CHARS_IGNORED_IN_NAMES = { '-', ' ', '_', '.', '\u00A0' };

	/**
	 * Matches runs of one or more separators, so a single replaceAll removes every separator in a
	 * name.
	 */
	public static final Pattern PATTERN_IGNORED_IN_NAMES = Pattern.compile(RegExUtil
			.toCharClass(CHARS_IGNORED_IN_NAMES) + '+');

	/**
	 * A name is rejected when it is null, empty, blank after TextTool.trim, or contains any
	 * character from Unicodes.unicodeNoName.
	 */
	public static boolean canBeUsedAsName(String content) {
		if(content == null) {
			return false;
		}
		if(content.length() == 0) {
			return false;
		}
		if(TextTool.trim(content).length() == 0) {
			return false;
		}
		if(TextTool.containsOneOf(content, Unicodes.unicodeNoName)) {
			return false;
		}
		return true;
	}

	public static String getCanonical(String originalName, boolean caseMatters) throws IllegalArgumentException {
		CanonicalName cn = CanonicalName.create(originalName);
		return cn.getCanonical(caseMatters);
	}

	public static CanonicalName create(String name) throws IllegalArgumentException {
		assert name != null : "name is null";

		// The UTF-8 byte dump in the message makes invisible characters that caused the rejection
		// visible.
		if(!canBeUsedAsName(name)) {
			throw new IllegalArgumentException("Not a valid name '" + name + "' (hint: check for control characters, utf8-bytes=" + Arrays.toString(name.getBytes(Unicodes.UTF8)) + ")");
		}

		assert name != null;
		assert name.length() > 0;

		String trimmed = TextTool.trim(name);

		String normalized = trimmed;
		if(normalized.length() == 0) {
			throw new IllegalArgumentException("Not a valid name '"
					+ normalized + "', which was normalized from '" + name
					+ "'");
		}

		// mailto qualifies as URI, not as a WikiName
		if(normalized.toLowerCase().startsWith("mailto:")) {
			// A bare "mailto:" (in any casing) becomes the fixed wiki name "mailto" in both forms.
			if(normalized.length() == "mailto:".length()) {
				// mailto is fixed constant
				return new CanonicalName(name, "mailto", "mailto", NameType.WikiName);
			}
			normalized = normalized.substring("mailto:".length());
		}

		// The split is at the first colon. normalized only changes if a handler is registered for
		// the lowercased scheme.
		Pair<String, String> schemeLocalpart = WikiNamespaceRegistry.parseToSchemaAndLocalpart(normalized);
		if(schemeLocalpart != null) {
			WikiNamespaceRegistry schemeRegistry = WikiNamespaceRegistry.get();

			String scheme = schemeLocalpart.getFirst();
			String localPart = schemeLocalpart.getSecond();
			WikiNamespaceRegistry.ISchemeHandler handler = schemeRegistry.getHandler(scheme);
			if(handler != null) {
				String expanded = handler.handle(scheme, localPart);
				assert expanded.length() > 0;
				normalized = expanded;
			}
		}
		assert normalized.length() > 0;

		// is it an email address? (also includes mailto:)

		if(JspWikiSyntax.couldBeEmail(normalized)) {
			// Emails keep their casing in one form, and TextTool.toLowercasedEmail builds the
			// case-insensitive form.
			if(JspWikiSyntax.isEmailAddress(normalized)) {
				String canonicalWithCasing = normalized;
				String canonicalLowercased = TextTool.toLowercasedEmail(normalized);
				return new CanonicalName(name, canonicalWithCasing, canonicalLowercased, NameType.Email);
			}
		}

		// is it an IRI (or a Wiki Name)?

		CanonicalName canonicalURI = createCanonicalURI(name, normalized);
		// A null result means the text is no usable URI, so it falls through to wiki-name
		// handling.
		if(canonicalURI != null) {
			return canonicalURI;
		}

		// treat it as a wiki name
		normalized = toNormalizedWikiName(normalized);

		String canonicalWithCasing = normalized;
		// The case-insensitive form of a wiki name is a plain toLowerCase of the separator-free
		// name.
		String canonicalLowercased = canonicalWithCasing.toLowerCase();
		return new CanonicalName(name, canonicalWithCasing, canonicalLowercased, NameType.WikiName);

	}

	private static CanonicalName createCanonicalURI(String originalName, String normalized) {
		if(!JspWikiSyntax.couldBeURI(normalized)) { // else "abc: d" would look like a URI
			return null;
		}

		if(isDate(normalized)) {
			return null;
			// eg "23.23.2003" is seen as a URI with host zzz.zz, but we treat it
			// as a wiki-name
		}

		assert normalized.length() > 0;
		try {
			URI uri = new URI(normalized);
			assert uri != null;
			uri = uri.normalize();
			assert uri != null;
			String host = uri.getHost();
			if(host == null) {
				// retry with a scheme, required for names such as "google.com"
				uri = new URI("http://" + normalized).normalize();
				host = uri.getHost();
				if(host == null) {
					log.trace("Not a URI (no host), so we treat it as wiki name '"
							+ normalized + "'");
					return null;
				}
			}

			assert host != null;
			int i = host.lastIndexOf(".");
			// A host without a dot, or ending in one, has no top-level domain to check, e.g.
			// "localhost" or "example.", so the text stays a wiki name.
			if(i < 0 || i + 1 == host.length()) {
				return null;
			}
			String topLevelDomainName = host.substring(i + 1);
			if(!TopLevelDomainName.isValid(topLevelDomainName)) {
				log.trace("String '" + uri.toString()
						+ "' has no valid top-level domain name");
				return null;
			}

			String canonicalWithCasing = uri.toString();
			String canonicalLowercased = TextTool.toLowercasedURI(uri);
			return new CanonicalName(originalName, canonicalWithCasing, canonicalLowercased, NameType.URI);
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Matches a one- or two-digit day and month plus a two- or four-digit year, all dot-separated,
	 * e.g. "1.2.2003" or "12.10.03", but not "1.2.203".
	 */
	public static final Pattern DATE = Pattern
			.compile("[0-9]{1,2}[.][0-9]{1,2}[.]([0-9]{2}|[0-9]{4})");

	public static boolean isDate(String s) {
		return DATE.matcher(s).matches();
	}

	/**
	 * A counter shared by all calls that caps the long-name warning at its first 100 occurrences.
	 */
	private static int warnTimes = 100;

	/**
	 * Normalize a wiki name such that differences in word separation are
	 * ignored: <br>
	 * Example: "The Name" vs. "The-Name" vs. "The.Name"
	 *
	 * @param raw the name to normalize
	 * @return the normalized name
	 */
	static String toNormalizedWikiName(String raw) {
		if(raw.length() > 300 && warnTimes-- > 0) {
			log.warn("Content length > 300 is not a good name: '" + raw + "'");
		}

		// If stripping separators leaves fewer than two characters, the raw text is kept
		// unchanged, e.g. "a." stays "a.".
		String normalized = PATTERN_IGNORED_IN_NAMES.matcher(raw).replaceAll("");
		if(normalized.length() < 2) {
			normalized = raw;
		} else {

			boolean skipping = false;
			StringBuilder buf = new StringBuilder();
			int c;

			// Walks by code point so supplementary characters stay intact. The first character
			// after any run of separators is uppercased, e.g. "the name-x" becomes "theNameX" and
			// "The-Name-X" becomes "TheNameX", whose lowercased forms match.
			for(int i = 0; i < raw.length(); i += Character.charCount(c)) {
				c = raw.codePointAt(i);

				if(TextTool.isOneOf(c, CHARS_IGNORED_IN_NAMES)) {
					// skip some chars
					skipping = true;
				} else {
					if(skipping) {
						skipping = false;
						c = Character.toUpperCase(c);
					}
					buf.appendCodePoint(c);
				}
			}
			normalized = buf.toString();
		}
		return normalized;
	}

	@Override
	public String toString() {
		return "CanonicalName [name=" + this.name + ", "
				+ "canonicalWithCasing=" + this.canonicalWithCasing
				+ ", " + "canonicalLowercase=" + this.canonicalLowercased
				+ ", " + "type=" + this.type + "]";
	}

	public boolean isSameAs(CanonicalName other, boolean caseMatters) {
		return getCanonical(caseMatters).equals(other.getCanonical(caseMatters));
	}

	// -------------------------------------
	// now the instance
	// -------------------------------------

	private final transient String canonicalWithCasing;

	/**
	 * The only field Java serialization writes. The transient canonical forms and type come back
	 * as null after deserialization.
	 */
	private final String name;

	private final transient String canonicalLowercased;

	private final transient NameType type;

	private CanonicalName(String originalName, String canonicalWithCasing, String canonicalLowercased, NameType type) {
		assert originalName != null;
		this.name = originalName;
		this.canonicalWithCasing = canonicalWithCasing;
		this.canonicalLowercased = canonicalLowercased;
		this.type = type;
	}

	/**
	 * The form chosen by caseMatters is what isSameAs and the name index compare.
	 */
	public String getCanonical(boolean caseMatters) {
		if(caseMatters) {
			return this.canonicalWithCasing;
		} else {
			return this.canonicalLowercased;
		}
	}

	public String getName() {
		return this.name;
	}

	public NameType getType() {
		return this.type;
	}

	/**
	 * An IRI is eiter a valid email or a valid URI
	 *
	 * @return true, if iri
	 */
	public boolean isIri() {
		return getType() == NameType.Email || getType() == NameType.URI;
	}

	/**
	 * A null b yields false. A b that cannot be a name makes create throw
	 * IllegalArgumentException.
	 */
	static boolean isSameCanonicalName(CanonicalName a, String b, boolean caseMatters) {
		if(b == null) {
			return false;
		}
		return a.isSameAs(CanonicalName.create(b), caseMatters);
	}

	public static boolean isSameCanonicalName(String nameA, String nameB, boolean caseMatters) {
		assert nameA != null;
		if(nameB == null) {
			return false;
		}

		assert nameA != null;
		assert nameB != null;

		return isSameCanonicalName(CanonicalName.create(nameA), nameB, caseMatters);
	}

	@Override
	public int hashCode() {
		// Identity rests on the original string only, so "The Name" and "The-Name" are unequal
		// objects even though isSameAs reports them as the same.
		return this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		if(getClass() != obj.getClass())
			return false;
		final CanonicalName other = (CanonicalName)obj;
		return this.name.equals(other.name);
	}

}

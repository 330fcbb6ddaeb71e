/*
 * Watches the token stream for a key token followed by a separator-and-value token, records each
 * pair in a static key-to-values index, and passes every token on unchanged. Each onToken call
 * tests the current token for a separator and a value, then checks the remembered previous token
 * against the key pattern, so a pair spans two consecutive tokens. Because kv is static, every
 * instance writes to the same index.
 */
package de.dalsano.kfacet.impl.wiki.parser;

import de.dalsano.tokenpipe.IToken;
import de.dalsano.tokenpipe.ITokenPipe;
import de.dalsano.tokenpipe.ITokenStream;
import de.dalsano.tokenpipe.pipe.AbstractTokenPipe;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zallalix.index.IEntrySet;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.SerializableMapSetIndex;

/**
 * Watch for <code>key=value</code> and <code>key:value</code> token triples.
 */
public class SemanticTokenPipe extends AbstractTokenPipe implements ITokenPipe {

	@Override
	public String[] producedTokenTypes() {
		// Besides passing the consumed types through, this pipe declares key and value.
		return new String[] { "inline", "listItem", "link", "key", "value" };
	}

	@Override
	public String[] consumedTokenTypes() {
		return new String[] { "inline", "listItem", "link" };
	}

	@Override
	public String getLabel() {
		return "semantic";
	}

	/**
	 * Spaces or tabs may surround the separator; group 1 is the value, starting with an
	 * alphanumeric and at least two characters long, ending before a tab or line break. For " :
	 * 123", group 1 is "123".
	 */
	static final String sepTextValue = "(?:[ \t]*[=:][ \t]*)([\\p{Alnum}][^\t\n\r]+)";
	/**
	 * At least two characters, the first alphanumeric (Unicode-aware through the compile flag),
	 * with no whitespace anywhere.
	 */
	static final String key = "([\\p{Alnum}][^ \\p{Space}]+)";

	static final Pattern pattern_sepTextValue = Pattern.compile(sepTextValue, Pattern.UNICODE_CHARACTER_CLASS);

	static final Pattern pattern_key = Pattern.compile(key, Pattern.UNICODE_CHARACTER_CLASS);

	public static SerializableMapSetIndex<String, String> kv = new SerializableMapSetIndex<String, String>(
	        new FastEntrySetFactory());

	/**
	 * Candidate key for the next token; null until the first token has passed.
	 */
	private IToken lastToken;

	@Override
	public void onToken(final ITokenStream stream, final IToken token) {
		// watch for k-v tokens
		String s = token.getChars();
		if (s.contains(":") || s.contains("=")) {
			Matcher mSepValue = pattern_sepTextValue.matcher(s);
			// find() lets the separator sit anywhere in the token, while the key must come from
			// the previous token.
			if (mSepValue.find() && this.lastToken != null) {
				String key = this.lastToken.getChars();
				Matcher mKey = pattern_key.matcher(key);
				// The whole previous token must be a key: "phone" followed by " = 123" indexes
				// phone to 123, but "my phone" is rejected.
				if (mKey.matches()) {
					String textValue = mSepValue.group(1);

					// store the affiliation
					IEntrySet<String> set = SemanticTokenPipe.kv.lookup(key);
					// A null lookup means the key is new, so the index creates its value set.
					if (set == null) {
						// first
						SemanticTokenPipe.kv.index(key, textValue);
					} else {
						// another
						set.index(textValue);
					}
				}
			}
		}
		// Every token is forwarded and then remembered, whether or not it matched.
		stream.fireToken(token);
		this.lastToken = token;
	}

	public static void main(String[] args) {
		String[] test = new String[] { "phone=123", "phone : 123", };
		// group 1 is the key, group 2 the value
		Pattern pattern_keySepTextValue = Pattern.compile(key + sepTextValue, Pattern.UNICODE_CHARACTER_CLASS);
		for (String s : test) {
			assert pattern_keySepTextValue.matcher(s).matches() : "failed on '" + s + "'";
			Matcher m = pattern_keySepTextValue.matcher(s);
			// The assert runs only with assertions enabled, so matches() is called again before
			// the groups are read.
			m.matches();
			System.out.println("group1 = '" + m.group(1) + "'");
			System.out.println("group2 = '" + m.group(2) + "'");
		}

		Map<String, String> bad = new HashMap<String, String>();
		bad.put(" = ", "key and value too short");
		bad.put(" there is a C# project: ", "not really a key");
		bad.put(";ka-laptops.de: Eine Seite auf der", "");
		bad.put(". URI = Uniform Resource ", "part of text, key should not start with .");
		bad.put("/!\\ secure REST - long URLs, unable to guess (on SSH = safe) ", "");
		bad.put("\\+,\\-\\./:;\\<=\\>\\?@\\[[\\\\]\\^", "a regexp is not a k-v-pair");
		bad.put("<div class='vspace'></div>", "");
		bad.put("2 Min: Übertragen der Noten aus Excel auf ", "");
		bad.put("30.10.2003: BAD", "");
		bad.put(
		        "An overview of information management and knowledge work studies: Lessons for the semantic desktop", "");
		bad.put("Be careful: I need a ", "");
		bad.put("better: ", "");
		bad.put("c:\\", "");
		bad.put("Content-type: multipart/byteranges; boundary=THIS", "");
		bad.put("Danger: Ical", "");
		bad.put("Für Unternehmer: Das geht voim ", "");
		bad.put("http://example.org/types/Document", "");
		bad.put(":-)", "");
		bad.put("", "");
		bad.put("", "");
		bad.put("", "");

		Map<String, String> good = new HashMap<String, String>();
		good.put(" Kleine Änderung: ", "value might follow as token");
		good.put(" : 11861 - ", "");
		good.put(": XMLFace, ", "why is there a '-'?");
		good.put("3.Phase:", "");
		good.put("allowed by charset: $-", "");
		good.put("E-Mail:", "");
		good.put("F = 2 ", "");
		good.put("ICQ:", "");
		good.put("o2-mobil:", "");
		good.put("", "");
		good.put("", "");
	}

}

package de.dalsano.tokenpipe.user.pipe;

/**
 * The names of all token types the user pipes consume and produce.
 */
public final class TokenDefs {

	private static final String[] VALUES = { "document", "chunk", "pre", "string", "inline", "line", "headline",
			"hr", "listItem", "ul", "li", "key", "value", "emph", "em", "strong", "code", "h1", "h2", "h3", "h4", "h5",
			"h6", "br", "link", "escaped" };

	private TokenDefs() {
	}

	public static String[] VALUES() {
		return VALUES.clone();
	}

}

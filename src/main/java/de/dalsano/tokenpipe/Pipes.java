/*
 * Static factories that build Start, End and Content tokens through Token.create, copying type,
 * chars and context from an existing token where one is given.
 */
package de.dalsano.tokenpipe;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.index.query.Pair;

import de.dalsano.tokenpipe.IToken.Kind;

public class Pipes {

	/**
	 * Returns an array one longer than the input, with (debugName, "created") last. The list
	 * always outgrows the passed array, so toArray allocates a new one and the input is left
	 * unchanged. For example, two pairs in give three pairs out.
	 */
	public static Pair<String, String>[] attributes(final String debugName,
			final Pair<String, String>[] attributes) {
		final List<Pair<String, String>> atts = new ArrayList<Pair<String, String>>();
		for (final Pair<String, String> att : attributes) {
			atts.add(att);
		}
		atts.add(new Pair<String, String>(debugName, "created"));
		return atts.toArray(attributes);
	}

	@SafeVarargs
	public static IToken endToken(final IToken token, final Pair<String, String>... pairs) {
		// This is checked only when assertions are enabled. The End token takes the start token's
		// type, chars and context plus the given pairs.
		assert token.isStart();
		return Token.create(Kind.End, token.getType(), token.getChars(), token.getContextAsPairsAndAdd(pairs));
	}

	@SafeVarargs
	public static IToken endToken(final String tokenType, final Pair<String, String>... pairs) {
		return Token.create(Kind.End, tokenType, null, pairs);
	}

	@SafeVarargs
	public static IToken startToken(final String tagname, final Pair<String, String>... pairs) {
		return Token.create(Kind.Start, tagname, null, pairs);
	}

	@SafeVarargs
	public static IToken token(final Kind kind, final String tagname, final Pair<String, String>... pairs) {
		return Token.create(kind, tagname, null, pairs);
	}

	@SafeVarargs
	public static Token token(Kind kind, final String tagname, final String content,
			final Pair<String, String>... pairs) {
		return Token.create(kind, tagname, content, pairs);
	}

	@SuppressWarnings("unchecked")
	public static Token renameToken(IToken token, String newName) {
		// Kind, chars and context are copied, but source and start token are not, because create
		// never sets them.
		return Token.create(token.getKind(), newName, token.getChars(), token.getContextAsPairsAndAdd());
	}

}

package de.dalsano.kfacet.impl.wiki.autolink;

import java.util.Collection;

import org.zallalix.index.impl.IntegerRangeIndex;

/**
 * helper class used to collect all words from the regexes
 */
class CollectionSplitHandler<C extends Collection<String>> implements IntegerRangeIndex.ISplitHandler {

	private final C collection;

	private final String baseString;

	private final boolean toLowercase;

	/**
	 * @param collection
	 *            into which the tokens are inserted
	 * @param baseString
	 *            from which the tokens are extracted
	 * @param toLowercase
	 *            normalize (for the search) all keys to lowercase
	 */
	public CollectionSplitHandler(final C collection, final String baseString, final boolean toLowercase) {
		this.collection = collection;
		this.baseString = baseString;
		this.toLowercase = toLowercase;
	}

	public C getCollection() {
		return this.collection;
	}

	/**
	 * Separators are dropped, so only token text ends up in the collection.
	 */
	@Override
	public void onSeparator(final int startInclusive, final int endExclusive) {
		// do nothing
	}

	@Override
	public void onToken(final int startInclusive, final int endExclusive) {
		// The indices come from splitting baseString, so they lie within it; out-of-range indices
		// would make substring throw.
		final String token = this.baseString.substring(startInclusive, endExclusive);
		// Whether repeated tokens are kept depends on C: a Set keeps one copy, a List keeps every
		// occurrence. Lowercasing uses the default locale.
		this.collection.add(this.toLowercase ? token.toLowerCase() : token);
	}

	@Override
	public void onDone() {
	}

}

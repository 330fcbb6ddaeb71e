package de.dalsano.kfacet.impl.wiki.autolink;

import de.dalsano.kfacet.impl.wiki.WikiConfig;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.texthtml.text.Unicodes;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;
import de.dalsano.tokenpipe.user.pipe.link.LinkInfo;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.IAutoLinkSearchEngine;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.index.impl.IntegerRangeIndex;
import org.zallalix.index.query.Pair;

/**
 * Finds the names of items in plain text. The name index keeps a name as its canonical form, which
 * has no word separators, so the words of the text are joined without separators and each run of
 * whole words that is a key of the index is a candidate. A candidate is linked if some other item
 * than the source item has exactly that name (after canonicalizing) and the name is not
 * blacklisted. Longer names win; links do not overlap. The links carry the matched text as target
 * name.
 * 
 * @param <V> item id
 */
public class AutoLinkSearchEngine<V extends Serializable> implements IAutoLinkSearchEngine<LinkInfo, V> {

	private final V sourceItemId;

	private final TextIndex<V> textIndex;

	private final IContentResolver<V> contentResolver;

	/** canonical name -> whether it is a link target; an engine serves one parse, so this stays valid */
	private final Map<String, Boolean> isTargetName = new HashMap<String, Boolean>();

	/**
	 * @param sourceItemId the item whose text is searched; never linked to itself
	 * @param textIndex holds the canonical names of the items
	 * @param contentResolver gives the names of the items
	 */
	public AutoLinkSearchEngine(V sourceItemId, TextIndex<V> textIndex, IContentResolver<V> contentResolver) {
		this.sourceItemId = sourceItemId;
		this.textIndex = textIndex;
		this.contentResolver = contentResolver;
	}

	@Override
	public List<LinkInfo> findAutoLinks(String text) {
		List<String> words = new ArrayList<String>();
		IntegerRangeIndex.split(text, 0, text.length(), Unicodes.unicodeSeparator_or_mixed,
				new CollectionSplitHandler<List<String>>(words, text, false));
		int n = words.size();
		// start and end of each word in text and in the joined words
		int[] start = new int[n], end = new int[n], joinedEnd = new int[n];
		StringBuilder joined = new StringBuilder();
		for (int w = 0, pos = 0; w < n; w++) {
			start[w] = text.indexOf(words.get(w), pos);
			pos = end[w] = start[w] + words.get(w).length();
			joinedEnd[w] = joined.append(words.get(w)).length();
		}
		List<LinkInfo> links = new ArrayList<LinkInfo>();
		for (int first = 0; first < n; first++) {
			int joinedStart = joinedEnd[first] - words.get(first).length();
			int last = n - 1;
			while (last >= first) {
				Pair<Integer, Set<V>> match = this.textIndex.getLongestMatch(
						joined.substring(joinedStart, joinedEnd[last]), 0);
				if (match == null) {
					break;
				}
				int matchEnd = joinedStart + match.getFirst();
				while (last >= first && joinedEnd[last] > matchEnd) {
					last--;
				}
				if (last < first) {
					break;
				}
				if (joinedEnd[last] == matchEnd) {
					String name = text.substring(start[first], end[last]);
					if (isTargetName(name, match.getSecond())) {
						links.add(new LinkInfo(start[first], end[last], name, null, LinkType.WikiName,
								LinkCause.autolink));
						first = last;
						break;
					}
					last--;
				}
			}
		}
		return links;
	}

	/**
	 * @param candidates the items indexed under the canonical form of name
	 */
	private boolean isTargetName(String name, Set<V> candidates) {
		if (!CanonicalName.canBeUsedAsName(name)) {
			return false;
		}
		String canonical = CanonicalName.getCanonical(name, false);
		Boolean known = this.isTargetName.get(canonical);
		if (known != null) {
			return known;
		}
		boolean result = false;
		for (V id : candidates) {
			String content = this.contentResolver.getContentAsStringForTextIndexing(id);
			if (!id.equals(this.sourceItemId) && CanonicalName.canBeUsedAsName(content)
					&& CanonicalName.getCanonical(content, false).equals(canonical)
					&& !WikiConfig.autoLinkBlackList.contains(content.toLowerCase())) {
				result = true;
				break;
			}
		}
		this.isTargetName.put(canonical, result);
		return result;
	}

}

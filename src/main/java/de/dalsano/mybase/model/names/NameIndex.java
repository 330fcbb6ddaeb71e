package de.dalsano.mybase.model.names;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.index.ICanSerialize;
import de.dalsano.itemset.index.IItemSetItemIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;
import de.dalsano.textsearch.fragment.FragmentQuery;
import de.dalsano.textsearch.spi.IContentResolver;
import de.dalsano.textsearch.text.TextIndex;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.index.impl.trie.SmallTrieStringMapSetIndex;
import org.zallalix.index.iterator.ClosableIterator;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.query.Pair;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * To tell whether content should be indexed, please see
 * {@link CanonicalName#canBeUsedAsName(String)}.
 * <p>
 * Index maps from canonicalName to Item ids.
 */
public class NameIndex implements IItemSetItemIndex, ICanSerialize, Serializable {

	/**
	 * The index always stores and compares the lowercased canonical form.
	 */
	private static final boolean caseMatters = false;

	private static final Logger log = LoggerFactory.getLogger(NameIndex.class);

	private final TextIndex<XId> textIndex;
	private final IndexState indexState;

	/**
	 * @param indexManager
	 * @param textIndex    stores the canonical names
	 */
	public NameIndex(IndexManager indexManager, TextIndex<XId> textIndex) {
		this.textIndex = textIndex;
		this.indexState = indexManager.register(this, Base.toId("_nameIndex"), "Name Index");
	}

	/**
	 * Must canonicalize exactly as _indexName does, or removal would miss the stored key.
	 */
	private void _deIndexName(String name, XId itemId) {
		assert name != null;

		CanonicalName cn = CanonicalName.create(name);
		String lowercase = cn.getCanonical(false);
		this.textIndex.deIndexFragment(lowercase, itemId);
	}

	private void _indexName(String name, XId itemId) {
		assert name != null;
		// FIXME use unicode normalization and NLP

		CanonicalName cn = CanonicalName.create(name);
		String lowercase = cn.getCanonical(false);
		this.textIndex.indexFragment(lowercase, itemId);
	}

	@Override
	public void clear() {
		this.textIndex.clear();
	}

	public void dump() {
		this.textIndex.dump();
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public XId getId() {
		// Must stay the same id that the constructor registers.
		return Base.toId("_nameIndex");
	}

	/**
	 * For use in text parsing
	 *
	 * @param text
	 * @param start
	 * @return A pair - first component is the end index of the matching text,
	 *         second component is a set of matching item IDs.
	 */
	public Pair<Integer, Set<XId>> getLongestMatchItemContentName(String text, int start) {
		// The text is passed as given, while the index keys are lowercased canonical names.
		ensureIsComputed(null);

		// XXX use CanonicalName
		return this.textIndex.getLongestMatch(text, start);
	}

	@Override
	public String getStats() {
		return "no stats";
	}

	@Override
	public boolean isEmpty() {
		ensureIsComputed(null);
		return this.textIndex.isEmpty();
	}

	@Override
	public void onItemChange(XId itemId, CBrowserRenderableContent oldContent,
			CBrowserRenderableContent newContent) throws Exception {
		// Null content means there was no old name or there is no new name. canBeUsedAsName
		// returns false for null.
		updateNameIndex(oldContent == null ? null : oldContent.getContentAsString(),
				newContent == null ? null : newContent.getContentAsString(), itemId);
	}

	/**
	 * Search items by canonical name. WARNING, this implementation is a bit
	 * bruteforce
	 *
	 * @param canonicalName
	 * @param contentResolver
	 *
	 * @return an iterator over the matching item IDs
	 */
	public ClosableIterator<XId> searchItemIdsByName(final CanonicalName canonicalName,
			final IContentResolver<XId> contentResolver) {
		ensureIsComputed(null);

		FragmentQuery<XId> query = toQuery(canonicalName, contentResolver);
		return query.execute();
	}

	/**
	 * @param canonicalName
	 * @param contentResolver
	 * @return a query for items whose content has the same canonical name
	 */
	private FragmentQuery<XId> toQuery(final CanonicalName canonicalName, final IContentResolver<XId> contentResolver) {
		String key = canonicalName.getCanonical(false);
		FragmentQuery<XId> query = this.textIndex.createFragmentQuery(key, false);
		// Fragment hits are re-checked against each candidate's full content, so only items whose
		// whole content has the same canonical name pass.
		query.setValueFilter(new IFilter<XId>() {

			@Override
			public boolean matches(XId id) {

				String content = contentResolver.getContentAsStringForTextIndexing(id);

				return CanonicalName.isSameCanonicalName(canonicalName, content, caseMatters);
			}
		});
		return query;
	}

	/**
	 * Check for items with a canonical name. WARNING, this implementation is a
	 * bit bruteforce
	 *
	 * @param canonicalName
	 * @param contentResolver
	 *
	 * @return true if at least one item has the name
	 */
	public boolean hasItemsWithName(final CanonicalName canonicalName,
			final IContentResolver<XId> contentResolver) {
		ensureIsComputed(null);

		FragmentQuery<XId> query = toQuery(canonicalName, contentResolver);
		ClosableIterator<XId> it = query.execute();
		// Only the first element is needed, and the iterator is closed before returning.
		boolean result = it.hasNext();
		it.close();
		return result;
	}

	/**
	 * Return the only item that has a given name.
	 *
	 * @param canonicalName
	 * @param contentResolver used to determine the content strings of the items
	 *                        that match the fuzzy search
	 *
	 * @return an Item that matches the given name, or null if none does
	 * @throws AmbiguousNameException
	 * @throws IllegalStateException if several items match the name
	 */
	public XId searchSingleItemIdByName(final CanonicalName canonicalName,
			final IContentResolver<XId> contentResolver) throws AmbiguousNameException {
		ensureIsComputed(null);

		ClosableIterator<XId> it = searchItemIdsByName(canonicalName, contentResolver);
		assert it != null;

		if(!it.hasNext()) {
			it.close();
			// e.g. "} CONTEXT. PROJECT. 10", "} CONTEXT. DEP. TEST1. T(3,4)",
			// "} CONTEXT. DEP. TEST1."
			// are handled by a dedicated index

			// found nothing
			return null;
		}

		Set<XId> exactMatches = new HashSet<XId>();
		// THINK is this safe enough? maybe prefer only matches ignoring case etc
		Set<XId> looseMatches = new HashSet<XId>();
		// TODO query.resolveContent(XId)
		while(it.hasNext()) {
			XId candidateId = it.next();

			String candidateName = contentResolver.getContentAsStringForTextIndexing(candidateId);
			// An exact match is one whose content equals the original, uncanonicalized name.
			if(canonicalName.getName().equals(candidateName)) {
				exactMatches.add(candidateId);
			} else {
				looseMatches.add(candidateId);
			}
		}
		it.close();
		// A single exact match wins. Otherwise a single loose match is returned if there is no
		// exact one. Any other mix throws IllegalStateException.
		if(exactMatches.size() == 1) {
			return exactMatches.iterator().next();
		}
		if(exactMatches.isEmpty() && looseMatches.size() == 1) {
			return looseMatches.iterator().next();
		}

		throw new IllegalStateException("Found " + exactMatches.size()
				+ " exact matches (" + exactMatches + ") and " + looseMatches.size()
				+ " loose matches (" + looseMatches + "" + ")");

	}

	@Override
	public int size() {
		ensureIsComputed(null);
		return this.textIndex.size();
	}

	/**
	 * @param oldContent old name
	 * @param newContent new name
	 * @param itemId     new item ID
	 */
	private void updateNameIndex(String oldContent, String newContent, XId itemId) {

		// When both contents are names, the old one is removed before the new one is added. If
		// both share a canonical key, the entry therefore survives.
		boolean oldCanBeName = CanonicalName.canBeUsedAsName(oldContent);
		boolean newCanBeName = CanonicalName.canBeUsedAsName(newContent);

		if(oldCanBeName) {
			if(newCanBeName) {
				// was a name, now another name
				_deIndexName(oldContent, itemId);
				_indexName(newContent, itemId);
			} else {
				// no longer a name, remove it
				_deIndexName(oldContent, itemId);
			}
		} else {
			if(newCanBeName) {
				// is a name now, but wasn't before
				_indexName(newContent, itemId);
			}
		}

	}

	@Override
	public Serializable getSerializableState() {
		return this.textIndex.getInternalIndexState();
	}

	@Override
	public void setSerializableState(Serializable serializableState) {
		((TextIndex)this.textIndex).setInternalIndexState((SmallTrieStringMapSetIndex.Node)serializableState);
	}

}

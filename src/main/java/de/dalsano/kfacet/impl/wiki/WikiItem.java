package de.dalsano.kfacet.impl.wiki;

import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.IItem;
import de.dalsano.texthtml.text.TextTool;

import org.zallalix.base.value.XV;
import org.zallalix.index.query.Pair;

/**
 * A helper class providing services on {@link IItem} objects in this facet.
 * 
 */
public class WikiItem {

	public static String getWikiSource(IItem item) {
		return Attributes.getStringAttribute(item, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT);
	}

	/**
	 * @param item to read from, may be null
	 * @param start start position in the wiki source
	 * @param end end position in the wiki source
	 * @return the wiki source part and the wiki version; for a null item an
	 *         empty source and version -1
	 */
	public static Pair<String, Long> getWikiSourceAndVersion(IItem item, int start, int end) {

		// A null item gives an empty source and version -1. An item without wiki text gives a null
		// part, not an empty string.
		if (item == null)
			return new Pair<String, Long>("", -1L); // empty source, illegal
		// version

		assert item != null;

		String wikiSource = WikiItem.getWikiSource(item);
		String wikiSourcePart;
		if (wikiSource == null) {
			wikiSourcePart = null;
		} else {
			wikiSourcePart = TextTool.substring(wikiSource, start, end);
		}

		long wikiVersion = getWikiVersion(item);

		// TODO get txt.createdDate (stamp->date->printable)
		// TODO get lastModified as in ALE

		return new Pair<String, Long>(wikiSourcePart, wikiVersion);
	}

	/**
	 * The wiki version is read from the item's version attribute
	 * 
	 * @param item
	 * @return the version of the current wiki source
	 */
	public static long getWikiVersion(IItem item) {
		return Attributes.getLongAttribute(item, VocabularyFacetWiki.ATTRIBUTE_VERSION);
	}

	public static boolean hasWikiText(IItem item) {
		// This only checks that the attribute is set, not its content.
		return item.getAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT) != null;
	}

	/**
	 * Update wiki source content.
	 * 
	 * @param item
	 * @param wikiSource
	 * @param updateMetadata also increment the wiki version and record the
	 *            edit timestamp and edit count
	 */
	public static void setWikiSource(IItem item, String wikiSource, boolean updateMetadata) {

		if (updateMetadata) {

			// The text is written first, then the version is raised by one from its stored value.
			item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(wikiSource));

			// update version
			long version = WikiItem.getWikiVersion(item);
			version += 1;
			setWikiVersion(item, version);

			// record edit time
			{

				// Edit times accumulate as a comma-separated list of milliseconds since the epoch,
				// one entry per edit, for example "1000" and then "1000,2500".
				String timestamps = Attributes.getStringAttribute(item,
						VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMESTAMPS);
				long now = System.currentTimeMillis();
				if (timestamps == null) {
					timestamps = "" + now;
				} else {
					timestamps = timestamps + "," + now;
				}
				Attributes.setStringAttribute(item,
						VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMESTAMPS, timestamps);

				// The edit count is stored as a decimal string. A stored value that is not an int
				// throws NumberFormatException.
				String editTimes = Attributes.getStringAttribute(item,
						VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMES);
				if (editTimes == null) {
					editTimes = "1";
				} else {
					editTimes = "" + (Integer.parseInt(editTimes) + 1);
				}
				Attributes.setStringAttribute(item,
						VocabularyFacetWiki.ATTRIBUTE_WIKI_EDIT_TIMES, editTimes);
			}

		} else {
			// Without metadata only the text changes, and the version and edit history stay as
			// they were.
			item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, XV.toValue(wikiSource));
		}
	}

	private static void setWikiVersion(IItem item, long version) {
		item.setAttribute(VocabularyFacetWiki.ATTRIBUTE_VERSION, XV.toValue(version));
	}

}

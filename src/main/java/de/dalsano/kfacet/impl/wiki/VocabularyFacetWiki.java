package de.dalsano.kfacet.impl.wiki;

import de.dalsano.vocabulary.Vocabulary;

import org.zallalix.base.XId;

/**
 * Attribute ids of the wiki facet. They name fields of stored items, so they are part of the file
 * format.
 */
public class VocabularyFacetWiki {

	public static final Vocabulary _VOC = new Vocabulary("wikiFacet");

	/** String; the wiki source of an item */
	public static final XId ATTRIBUTE_WIKITEXT = _VOC.id("wikiText");

	/** Long; raised by one on each edit of the wiki source */
	public static final XId ATTRIBUTE_VERSION = _VOC.id("version");

	/** String; the times of all edits, comma-separated milliseconds since the epoch */
	public static final XId ATTRIBUTE_WIKI_EDIT_TIMESTAMPS = _VOC.id("editTimestamps");

	/** String; the number of edits as a decimal */
	public static final XId ATTRIBUTE_WIKI_EDIT_TIMES = _VOC.id("editTimes");

}

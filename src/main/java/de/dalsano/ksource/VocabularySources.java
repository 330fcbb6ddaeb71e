package de.dalsano.ksource;

import de.dalsano.vocabulary.Vocabulary;

import org.zallalix.base.XId;

/**
 * Ids of knowledge sources: each source has the item "source-PREFIX".
 */
public class VocabularySources {

	public static final Vocabulary _VOC = new Vocabulary("source");

	/** String on the item of a source; a line on the progress of its last refresh */
	public static final XId ATTRIBUTE_SOURCE_INDEX_STATS = _VOC.id("indexStats");

}

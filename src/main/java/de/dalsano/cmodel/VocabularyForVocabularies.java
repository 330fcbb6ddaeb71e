package de.dalsano.cmodel;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Ids used when describing vocabularies.
 */
public class VocabularyForVocabularies {

	/** A placeholder item that stands for no real item; skipped when exporting */
	public static final XId DUMMY_ITEM_ID = Base.toId("vocabularies-dummyItem");

}

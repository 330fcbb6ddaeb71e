package de.dalsano.itemset;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Attribute ids of the item set. They name fields of stored objects, so they are part of the file
 * format.
 */
public class VocabularyItemSet {

	/** Subject of a statement; also the source entity of a property */
	public static final XId PROP_STMT_SUBJECT = Base.toId("itemset-subject");

	/** Predicate of a statement; also the key of a property */
	public static final XId PROP_STMT_PREDICATE = Base.toId("itemset-predicate");

	/** Object of a statement */
	public static final XId PROP_STMT_OBJECT = Base.toId("itemset-object");

	/** Boolean; true marks an entity that must not be deleted by users */
	public static final XId ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED = Base.toId("itemset-isDeleteProtected");

}

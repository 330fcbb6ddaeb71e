package de.dalsano.mybase.model.io;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;

import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Brings an item set of schema 1.0.0 to schema 1.1.2, in place.
 */
public class SchemaMigration_v100_v112 {

	private static final Logger log = LoggerFactory.getLogger(SchemaMigration_v100_v112.class);

	/** The 1.0.0 id of the type of relations */
	private static final XId OLD_TYPE_RELATION = XX.toId("cds-rel-type_relation");

	/** 1.0.0 items for link kinds; 1.1.2 has relations for them, filled when wiki text is parsed */
	private static final XId[] OLD_LINK_ITEMS = { XX.toId("wikilink"), XX.toId("autolink") };

	/**
	 * Makes everything that uses the old type of relations use {@link CDS} type_relation, and
	 * deletes the old type and the old link items with the statements that mention them.
	 */
	public static void doSchemaMigration(IItemSet itemSet) {
		IChangeData changeData = ChangeDatas.createWithLastModifiedDate_Now("_system", "SchemaMigration_v100_v112");
		ItemSets.replaceItemId(itemSet, OLD_TYPE_RELATION, CDS.INSTANCE.type_relation);
		if (itemSet.deleteItem(OLD_TYPE_RELATION, changeData)) {
			log.info("Replaced " + OLD_TYPE_RELATION + " by " + CDS.INSTANCE.type_relation);
		}
		for (XId old : OLD_LINK_ITEMS) {
			if (itemSet.deleteItem(old, changeData)) {
				log.info("Deleted the old item " + old);
			}
		}
	}

}

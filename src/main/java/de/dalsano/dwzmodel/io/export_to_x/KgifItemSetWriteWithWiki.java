/*
 * Extends the generic item-set writer so wiki text travels as node content instead of as metadata.
 * onNode copies a non-empty wiki attribute into a Content block, and onMetadata drops every
 * attribute id listed in attributeIdsPartOfDataFormat before the base class sees it.
 */
package de.dalsano.dwzmodel.io.export_to_x;

import com.valtevex.kgif.v1_1_0.gen.Content;
import com.valtevex.kgif.v1_1_0.gen.Metadata;
import com.valtevex.kgif.v1_1_0.gen.Node;
import com.google.common.collect.Sets;

import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.Items;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;

import java.util.Set;

import org.zallalix.base.XId;

public class KgifItemSetWriteWithWiki extends KgifItemSetWrite {

	/**
	 * Attribute ids never emitted as metadata: content type and value, wiki text, and the subject,
	 * predicate and object of statements.
	 */
	private static final Set<XId> attributeIdsPartOfDataFormat = Sets.newHashSet(VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
			VocabularyCModel.ATTRIBUTE_CONTENT_VALUE, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, VocabularyItemSet.PROP_STMT_SUBJECT,
			VocabularyItemSet.PROP_STMT_PREDICATE, VocabularyItemSet.PROP_STMT_OBJECT);

	protected void onNode(IItem item, Node node) {
		String wikiSource = Items.getAttributeValue(item, VocabularyFacetWiki.ATTRIBUTE_WIKITEXT);
		// Null and empty wiki text both leave the node without content, so a node never receives
		// an empty Content block.
		if (wikiSource != null && wikiSource.length() > 0) {
			Content content = new Content();
			content.setParseType("jspwiki+dwz");
			content.setContentType("text/plain");
			content.setContent(wikiSource);
			node.setContent(content);
		}
	}

	@Override
	protected void onMetadata(IEntity entity, XId id, Metadata metadata) {
		// filter out metadata that we codify in RMOF
		if (attributeIdsPartOfDataFormat.contains(id)) {
			return;
		}
		// Every id not in the set is handled by the base writer unchanged.
		super.onMetadata(entity, id, metadata);
	}

}

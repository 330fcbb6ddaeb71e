package de.dalsano.kfacet.impl.wiki;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IItem;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.names.CanonicalName;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.tokenpipe.user.pipe.link.LinkType;
import de.dalsano.tokenpipe.user.pipe.link.spi.ILinkListener.LinkCause;

import java.util.Collections;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Renders the links of wiki text as HTML.
 */
public class WikiRender {

	private static final Logger log = LoggerFactory.getLogger(WikiRender.class);

	/**
	 * A link to a URI or e-mail address goes there. A link to one item goes to its page; a link to
	 * a name that no item or several items have goes to the page listing the items of that name,
	 * with the CSS class "missing" or "ambiguous". The CSS classes also name the cause and the
	 * link type.
	 * 
	 * @param targetName may be null if targetId is set
	 * @param targetId may be null if targetName is set
	 * @param createItems if set, a missing target is created as an item named targetName
	 * @param changeData for creating the target; non-null if createItems is set
	 * @return the HTML of the link; empty if generateHtml is false
	 */
	public static StringBuilder createLinkAsHtml(IMyBase myBase, String targetName, XId targetId, String text,
			LinkCause cause, LinkType type, boolean createItems, boolean generateHtml, String creationSource,
			IEntity2Href entity2Href, IChangeData changeData) {
		Set<XId> ids = findTargets(myBase, targetName, targetId);
		if (ids.isEmpty() && createItems && CanonicalName.canBeUsedAsName(targetName)) {
			IItem item = MyBases.createNameItem(myBase, targetName, changeData);
			log.debug("Created link target '" + targetName + "' from " + creationSource);
			ids = Collections.singleton(item.getId());
		}
		StringBuilder b = new StringBuilder();
		if (!generateHtml) {
			return b;
		}
		String css = cause.name() + " " + type.name();
		String href;
		if (type == LinkType.URI) {
			href = targetName;
		} else if (type == LinkType.Email) {
			href = "mailto:" + targetName;
		} else if (ids.size() == 1) {
			href = entity2Href.getViewItemUrl(ids.iterator().next());
		} else {
			css += ids.isEmpty() ? " missing" : " ambiguous";
			href = entity2Href.getDisambiguateItemsUrl(targetName != null ? targetName : targetId.toString());
		}
		return b.append("<a class='").append(css).append("' href='").append(EncTool.htmlText(href)).append("'>")
				.append(EncTool.htmlText(text)).append("</a>");
	}

	/**
	 * @return the existing items the link points to
	 */
	private static Set<XId> findTargets(IMyBase myBase, String targetName, XId targetId) {
		if (targetId != null) {
			return myBase.itemSet().getItemById(targetId) == null ? Collections.<XId> emptySet() : Collections
					.singleton(targetId);
		}
		if (!CanonicalName.canBeUsedAsName(targetName)) {
			return Collections.emptySet();
		}
		return Iterators.toSet(myBase.nameIndex().searchItemIdsByName(CanonicalName.create(targetName),
				myBase.contentResolver()));
	}

}

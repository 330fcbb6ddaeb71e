package de.dalsano.tokenpipe.user.pipe.link.spi;

import de.dalsano.tokenpipe.user.pipe.link.LinkType;

import org.zallalix.base.XId;

/**
 * Renders one link; called by the HTML sink for each link token.
 */
public interface ILinkToHtmlTranslator {

	/**
	 * Parameters as in {@link ILinkListener#onLink}.
	 * 
	 * @param generateHtml if false, only the side effects (e.g. creating items) count
	 * @param creationSource describes where a created item came from
	 * @return the HTML of the link, "" if generateHtml is false
	 */
	String createLink(String linkTargetName, XId linkTargetId, String linkText, LinkType linkType,
			ILinkListener.LinkCause linkCause, boolean createItems, boolean generateHtml, String creationSource);

}

package de.dalsano.tokenpipe.user.pipe.link.spi;

import java.util.List;

/**
 * Finds the names of link targets mentioned in plain text.
 * 
 * @param <L> the link description, holding the position in the text and the target
 * @param <V> the type of the target ids the links carry
 */
public interface IAutoLinkSearchEngine<L, V> {

	/**
	 * @param text one run of plain inline text (no markup links in it)
	 * @return the auto links in text, ordered by position and not overlapping
	 */
	List<L> findAutoLinks(String text);

}

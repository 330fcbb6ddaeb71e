package de.dalsano.kfacet.impl.wiki;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Fixed settings of the wiki facet.
 */
public class WikiConfig {

	/**
	 * Pages that every wiki has and the application shows; they are read from the wiki first.
	 */
	public static final Collection<String> builtInPagesList = Collections.unmodifiableList(Arrays.asList(
			"Main", "LeftMenu", "LeftMenuFooter"));

	/**
	 * Lowercased names of items that are never auto-link targets: words so common that linking
	 * each mention would be noise.
	 */
	public static final Set<String> autoLinkBlackList = Collections.unmodifiableSet(new HashSet<String>(Arrays
			.asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "from", "in", "is", "it", "of",
					"on", "or", "the", "this", "to", "was", "with", "der", "die", "das", "und", "oder", "ein",
					"eine", "ist", "mit", "von", "zu", "im", "auf", "für")));

	public static boolean isBuiltIn(String pageName) {
		return builtInPagesList.contains(pageName);
	}

}

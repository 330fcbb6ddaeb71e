package de.dalsano.itemset.index;

import java.util.Collection;

/**
 * Something that relies on other objects, e.g. indexes, to work.
 */
public interface IDepend {

	Collection<?> getDependencies();

}

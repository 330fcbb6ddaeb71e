package de.dalsano.kfacet;

import org.zallalix.base.Base;
import org.zallalix.base.XId;

/**
 * Helpers for {@link IFacet}s.
 */
public class KFacets {

	/**
	 * @return the id of the facet, taken from its label, e.g. "facet-wiki"
	 */
	public static XId getFacetId(IFacet facet) {
		return Base.toId("facet-" + facet.getLabel());
	}

}

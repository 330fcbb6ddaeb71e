package de.dalsano.kfacet;

import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.vocabulary.Vocabulary;

import java.util.Map;

import org.zallalix.base.XId;

/**
 * A facet handles one aspect of items (e.g. their wiki text) as a service that can be started
 * and stopped.
 */
public interface IFacet {

	/**
	 * @return attribute id -> file extension of the attributes that are stored in files of their
	 *         own, not inside the item set file
	 */
	Map<XId, String> shouldPersistInExternalFile();

	void start();

	void stop();

	ServiceState getServiceState();

	String getLabel();

	/**
	 * @return the vocabulary of the attributes this facet adds to items
	 */
	Vocabulary getVocabulary();

	/**
	 * @return the id of this facet, see {@link KFacets#getFacetId(IFacet)}
	 */
	XId getId();

}

package de.dalsano.itemset;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.cmodel.fact.IChangeData;

import java.util.Map;
import java.util.Set;

import org.zallalix.base.IHasXId;
import org.zallalix.base.XId;
import org.zallalix.base.minio.MiniReader;
import org.zallalix.base.minio.MiniWriter;
import org.zallalix.base.value.XValue;
import org.zallalix.core.model.XModel;
import org.zallalix.index.ITripleIndex;

/**
 * A knowledge base: items, properties and statements, each with its own id, plus a triple index
 * of all statement triples. Every change is reported on the {@link #getEventBus()} (see
 * ItemSetListeners). Iterates over the ids of its entities.
 */
public interface IItemSet extends IItemSetSource, IItemSink, Iterable<XId>, IHasXId, CFactSource,
        ICanDebug {

	boolean hasItemWithId(XId itemId);

	/** @return the item or null */
	IItem getItemById(XId itemId);

	/** @return the item, property or statement, or null */
	IEntity getEntityById(XId entityId);

	/** @return the property or null */
	IProperty getPropertyById(XId propertyId);

	/** @return the statement or null */
	IStatement getStatementById(XId statementId);

	/**
	 * @param changeData used only if the item is created
	 * @throws IllegalArgumentException if the id is used by another kind of entity
	 */
	IItem getOrCreateAndAddItem(XId itemId, IChangeData changeData) throws IllegalArgumentException;

	/**
	 * @return the new statement, or the existing one with the same triple
	 * @throws IllegalArgumentException if the id is taken
	 */
	IStatement createAndAddStatement(XId statementId, XId s, XId p, XId o, IChangeData changeData)
	        throws IllegalArgumentException;

	/**
	 * @throws IllegalArgumentException if the id is taken
	 */
	IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, XValue propertyValue,
	        IChangeData changeData) throws IllegalArgumentException;

	/**
	 * @throws IllegalArgumentException if the id is taken
	 */
	IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, String contentString,
	        String contentTypeString, IChangeData changeData) throws IllegalArgumentException;

	/**
	 * Deletes the item together with its properties and the statements that mention it.
	 *
	 * @return true if there was such an item
	 */
	boolean deleteItem(XId itemId, IChangeData changeData);

	/** @return true if there was such a property */
	boolean deleteProperty(XId propertyId, IChangeData changeData);

	/** @return true if there was such a statement */
	boolean deleteStatement(XId statementId, IChangeData changeData);

	/**
	 * @param sourceEntityId null for any
	 * @param propertyKey null for any
	 */
	Set<IProperty> getPropertiesFor(XId sourceEntityId, XId propertyKey);

	/**
	 * @param s null for any
	 * @param p null for any
	 * @param o null for any
	 */
	Set<IStatement> getStatementsFor(XId s, XId p, XId o);

	int statementCount();

	boolean isEmpty();

	/** Removes everything, without events. */
	void clear();

	ITripleIndex<XId, XId, XId> getTripleIndex();

	/** @param baseTripleIndex where the statement triples are kept from now on */
	void setBaseTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex);

	/**
	 * Adds a statement with a new id and the given attributes, unless the triple is already there.
	 */
	void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData, Map<XId, XValue> attributes);

	void writeToXml(MiniWriter miniWriter);

	void readFromXml(MiniReader miniReader);

	XModel getXModel();

	/** @return a new, empty model of the kind this set keeps its data in */
	XModel createXModel();

	/**
	 * Replaces the data with the given model. The flags select which kinds of events are fired
	 * for the new data, as if it had just been added.
	 */
	void setXModel(XModel model, boolean contentUpdateEvents, boolean statementEvents,
	        boolean propertyEvents, boolean attributeEvents);

	/** Renames ids everywhere: entity ids, attribute ids and id values. */
	void renameIds(Map<XId, XId> rename);

	EventBus getEventBus();

	CFactory factory();

}

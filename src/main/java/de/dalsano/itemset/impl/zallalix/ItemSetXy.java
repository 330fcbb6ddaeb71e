/*
 * Presents a set of items, properties and statements as an IItemSet, and passes almost every read
 * and write on to a ZallalixWrapper that holds the current XModel. The constructor builds the
 * wrapper and its model. It then builds an internal IndexManager, which coordinates a
 * ManagedTripleIndex over a supplied triple index plus a statement index and a property index,
 * both keyed on this set's id. Statement and property queries first check the state of those
 * indices through the manager, then turn matching triples or keys into entity objects. Static
 * helpers read and write a model as Zallalix XML through MiniReader and MiniWriter.
 */
package de.dalsano.itemset.impl.zallalix;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.impl.ItemSet_PropertyIndex;
import de.dalsano.itemset.impl.ItemSet_StatementIndex;
import de.dalsano.itemset.impl.ManagedTripleIndex;
import de.dalsano.itemset.index.IDepend;
import de.dalsano.itemset.index.IItemSetManagedIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.base.minio.MiniReader;
import org.zallalix.base.minio.MiniWriter;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.core.model.XModel;
import org.zallalix.core.serialize.SerializedModel;
import org.zallalix.core.serialize.ZallalixElement;
import org.zallalix.core.serialize.xml.XmlOut;
import org.zallalix.core.serialize.xml.XmlParser;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.impl.FastSerializableTripleIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Implementation backed by a set of 1:1 proxies for Zallalix objects. A set of
 * non-persisted index helpers allow listening on Zallalix changes and updating
 * internal state efficiently.
 * 
 */
@SuppressWarnings("restriction")
public class ItemSetXy implements IItemSet, IDepend {
	
	private static final Logger log = LoggerFactory
	        .getLogger(ItemSetXy.class);
	
	/**
	 * Passes a new FastSerializableTripleIndex as the shared triple index, so the set starts with
	 * its own index rather than one shared with other code.
	 */
	public static ItemSetXy createWithoutInference(EventBus eventBus) {
		return new ItemSetXy(eventBus, new FastSerializableTripleIndex());
	}
	
	/**
	 * Parses Zallalix XML from the reader into a new model owned by the local actor. The reader is
	 * not closed here.
	 */
	public static XModel readFromXmlMiniReader(MiniReader miniReader) {
		XmlParser parser = new XmlParser();
		ZallalixElement xe = parser.parse(miniReader);
		// The parsed model is always owned by the fixed local actor with a fixed password hash,
		// whatever the XML came from.
		XId actorId = ConfParamsItemSet._ACTOR_LOCALHOST;
		String passwordHash = "localhost";
		return SerializedModel.toModel(actorId, passwordHash, xe);
	}
	
	/**
	 * Turns on whitespace in the output, then flushes and closes the writer, so the writer cannot
	 * be used again after this call; readFromXmlMiniReader, by contrast, leaves its reader open.
	 */
	public static void writeToXmlMiniWriter(XModel xmodel, MiniWriter miniWriter) {
		XmlOut xmlOut = new XmlOut(miniWriter);
		xmlOut.enableWhitespace(true, true);
		SerializedModel.serialize(xmodel, xmlOut);
		miniWriter.flush();
		miniWriter.close();
	}
	
	/**
	 * Logs a dump of the entire model.
	 * 
	 * @return always an empty string
	 */
	public String dump() {
		// Walks the whole model through toString and logs the listing at info level.
		log.info(toString());
		return "";
	}
	
	/**
	 * Change data for the set itself, created once at construction with the current time and a
	 * system source, and returned unchanged by getChangeData.
	 */
	private final IChangeData changeData;
	
	/**
	 * Used for consistent reads to the triple index, while internal indices are
	 * constructed for outside consumption.
	 */
	private final IndexManager internalIndexManager;
	
	/**
	 * Both internal indices are registered with internalIndexManager through their constructors
	 * and are emptied again in clear().
	 */
	private final ItemSet_PropertyIndex internalPropertyIndex;
	
	private final ItemSet_StatementIndex internalStatementIndex;
	
	private final ManagedTripleIndex managedTripleIndex;
	
	/**
	 * Holds the wrapper that owns the XModel; the wrapper gets a back-reference to this set during
	 * construction.
	 */
	protected ZallalixWrapper zallalixWrapper;
	
	public ItemSetXy(EventBus eventBus, ITripleIndex<XId, XId, XId> sharedTripleIndex) {
		// The wrapper must be built, given its model and assigned to the field before the indices
		// are created, because getId() below delegates to the wrapper.
		ZallalixWrapper zallalixWrapper = new ZallalixWrapper(eventBus);
		XModel model = zallalixWrapper.createXModel();
		
		zallalixWrapper.setModel(model);
		this.zallalixWrapper = zallalixWrapper;
		this.zallalixWrapper.setItemSet(this);
		// The creation date is taken when the set is constructed.
		this.changeData = ChangeDatas.createWithCreationDate_Now("_system",
		        "ItemSetXy");
		this.internalIndexManager = new IndexManager("ItemSetXy-internal", this);
		// Wraps the supplied index and registers it with the internal manager; setBaseTripleIndex
		// can later swap the underlying index without replacing this wrapper.
		this.managedTripleIndex = new ManagedTripleIndex(sharedTripleIndex,
		        this.internalIndexManager);
		this.internalStatementIndex = new ItemSet_StatementIndex(getId(),
		        this.internalIndexManager);
		this.internalPropertyIndex = new ItemSet_PropertyIndex(getId(),
		        this.internalIndexManager);
		
		// Marks the indices as computed and switches updating on, which is the state that
		// getStatementsFor and getTripleIndex check for; a freshly created model is expected to be
		// empty.
		this.internalIndexManager.clearAndMarkAsComputed();
		this.internalIndexManager.setUpdating(true);
		assert isEmpty();
	}
	
	@Override
	public void addItem(IItem item) {
		
		// A creation date of 0 counts as unset, so such an item is stamped with the current time
		// before it is added; an item with any nonzero date keeps its own.
		if(item.getChangeData().getCreationDateUTC() == 0) {
			item.setAttribute(VocabularyCModel.ATTRIBUTE_CREATION_DATE,
			        XV.toValue(TimeProvider.getCurrentTimeInMillis()));
		}
		
		zallalixWrapper.addItem(item);
	}
	
	@Override
	public void addProperty(IProperty property) {
		// These checks run only when assertions are enabled.
		assert property.getSourceEntityId() != null;
		assert property.getPropertyKey() != null;
		assert property.getWritableContent().getContentValue() != null;
		zallalixWrapper.addProperty(property);
	}
	
	@Override
	public void addStatement(IStatement statement) {
		assert statement.getTriple() != null;
		assert statement.getTriple().s() != null;
		assert statement.getTriple().p() != null;
		assert statement.getTriple().o() != null;
		zallalixWrapper.addStatement(statement);
	}
	
	@Override
	public Iterator<XId> attributes() {
		return zallalixWrapper.attributes();
	}
	
	@Override
	public void clear() {
		// Clears the model and its change log first, then both internal indices.
		this.zallalixWrapper.clearXModelAndChangeLog();
		this.internalStatementIndex.clear();
		this.internalPropertyIndex.clear();
	}
	
	@Override
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId,
	        XId propertyKey, String contentString, String contentTypeString,
	        IChangeData changeData) throws IllegalArgumentException {
		return this.zallalixWrapper.createAndAddProperty(propertyId,
		        sourceEntityId, propertyKey, contentString, contentTypeString,
		        changeData);
	}
	
	@Override
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId,
	        XId propertyKey, XValue propertyValue, IChangeData changeData)
	        throws IllegalArgumentException {
		return this.zallalixWrapper.createAndAddProperty(propertyId,
		        sourceEntityId, propertyKey, propertyValue, changeData);
	}
	
	@Override
	public IStatement createAndAddStatement(XId statementId, XId s, XId p, XId o,
	        IChangeData changeData) throws IllegalArgumentException {
		return this.zallalixWrapper.createAndAddStatement(statementId, s, p, o,
		        changeData);
	}
	
	@Override
	public XModel createXModel() {
		return this.zallalixWrapper.createXModel();
	}
	
	@Override
	public boolean deleteItem(XId itemId, IChangeData changeData) {
		return this.zallalixWrapper.deleteItem(itemId, changeData);
	}
	
	@Override
	public boolean deleteProperty(XId propertyId, IChangeData changeData) {
		return this.zallalixWrapper.deleteProperty(propertyId, changeData);
	}
	
	@Override
	public boolean deleteStatement(XId statementId, IChangeData changeData) {
		return this.zallalixWrapper.deleteStatement(statementId, changeData);
	}
	
	@Override
	public CFactory factory() {
		return this.zallalixWrapper.factory();
	}
	
	@Override
	public XValue getAttribute(XId attributeId) {
		return this.zallalixWrapper.getAttribute(attributeId);
	}
	
	public IChangeData getChangeData() {
		return this.changeData;
	}
	
	public CFactSource getContextModel() {
		return null;
	}
	
	@Override
    public Collection<?> getDependencies() {
	    // Reports the property and statement indices as what this set depends on, through the
	    // IDepend contract used by the IndexManager.
	    return Arrays.asList(new IItemSetManagedIndex[] { this.internalPropertyIndex,
	            this.internalStatementIndex });
    }
	
	@SuppressWarnings({ "cast" })
	public Iterator<CEntity> getEntities() {
		// Yields all symbols first and then all triples, as one iterator of entities.
		Iterator<CEntity> symbolIt = Iterators.typeCast(getSymbols());
		Iterator<CEntity> tripleIt = Iterators.typeCast(getTriples());
		return Iterators.concat(symbolIt, tripleIt);
	}
	
	@Override
	public IEntity getEntityById(XId entityId) {
		return this.zallalixWrapper.getEntityById(entityId);
	}
	
	@Override
	public EventBus getEventBus() {
		return this.zallalixWrapper.getEventBus();
	}
	
	public XId getId() {
		return this.zallalixWrapper.getId();
	}
	
	@Override
	public ItemXy getItemById(XId itemId) {
		return this.zallalixWrapper.getItemById(itemId);
	}
	
	@Override
	public ItemXy getOrCreateAndAddItem(XId itemId, IChangeData changeData)
	        throws IllegalArgumentException {
		// Looks the item up first and creates it only when it is absent, so repeated calls with
		// the same id return the existing item and ignore the new changeData.
		ItemXy item = this.zallalixWrapper.getItemById(itemId);
		if(item != null) {
			return item;
		}
		return this.zallalixWrapper.createAndAddItem(itemId, changeData);
	}
	
	@Override
	public Set<IProperty> getPropertiesFor(XId s, XId p) {
		Iterator<IProperty> it;
		// A null argument acts as a wildcard: for example, a given s with a null p selects
		// properties_sX(s), and two nulls return every property. The iterator is then collected
		// into a Set.
		if(null == s) {
			if(null == p) {
				it = properties_all();
			} else {
				it = properties_Xp(p);
			}
		} else {
			if(null == p) {
				it = properties_sX(s);
			} else {
				it = properties_sp(s, p);
			}
		}
		return Iterators.toSet(it);
	}
	
	@Override
	public PropertyXy getPropertyById(XId propertyId) {
		return this.zallalixWrapper.getPropertyById(propertyId);
	}
	
	@Override
	public StatementXy getStatementById(XId stmtId) {
		return this.zallalixWrapper.getStatementById(stmtId);
	}
	
	@Override
    public Set<IStatement> getStatementsFor(XId s, XId p, XId o) {
		// Checks that the statement index is computed and updating before it is read.
		this.internalIndexManager.getIndexState(this.internalStatementIndex).assertIs_computed_updating(true, true);
		Set<IStatement> set = new HashSet<IStatement>();
		// Each triple that matches the pattern is mapped to the statements recorded for it;
		// several statements can share one triple, and the HashSet keeps each statement once.
		Iterator<ITriple<XId, XId, XId>> matchingTriples = getTripleIndex().getTriples(s, p, o);
		while (matchingTriples.hasNext()) {
			ITriple<XId, XId, XId> matchingTriple = matchingTriples.next();
			Iterator<IStatement> stmtIt = this.internalStatementIndex.getStatementsForTriple(matchingTriple);
			// Every matched triple is expected to have at least one statement.
			assert stmtIt.hasNext();
			Iterators.addAll(stmtIt, set);
		}
	    return set;
    }
	
	public String getStats() {
		return "itemSetXy";
	}
	
	public Iterator<CSymbol> getSymbols() {
		return this.zallalixWrapper.getSymbols();
	}
	
	@Override
	public ITripleIndex<XId, XId, XId> getTripleIndex() {
		// Here the state check sits inside an assert, so unlike in getStatementsFor it runs only
		// when assertions are enabled; callers get the managed wrapper, not the raw shared index.
		assert this.internalIndexManager.getIndexState(
		        this.internalStatementIndex).assertIs_computed_updating(true, true);
		return this.managedTripleIndex;
	}
	
	public Iterator<CTriple> getTriples() {
		return this.zallalixWrapper.getTriples();
	}
	
	@Override
	public XModel getXModel() {
		return this.zallalixWrapper.getXModel();
	}
	
	@Override
	public boolean hasItemWithId(XId itemId) {
		return this.zallalixWrapper.hasItemWithId(itemId);
	}
	
	@Override
	public void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData,
	        Map<XId, XValue> attributes) {
		this.zallalixWrapper.indexAsNewStatement(s, p, o, changeData, attributes);
	}
	
    public IndexManager indexManager() {
	    return this.internalIndexManager;
    }
	
	@Override
	public boolean isEmpty() {
		return this.zallalixWrapper.isEmpty();
	}
	
	@Override
	public long itemCount() {
		return this.zallalixWrapper.itemCount();
	}
	
	@Override
	public Iterator<IItem> items() {
		return this.zallalixWrapper.items();
	}
	
	@Override
	public Iterator<XId> iterator() {
		return this.zallalixWrapper.iterator();
	}
	
	@Override
	public Iterator<IProperty> properties() {
		return this.zallalixWrapper.properties();
	}
	
	private Iterator<IProperty> properties_all() {
		// Each properties_* helper follows the same order: ask the manager to compute the property
		// index if needed, check that it is computed and updating, then query it.
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .assertIs_computed_updating(true, true);
		return this.internalPropertyIndex.properties_all();
	}
	
	private Iterator<IProperty> properties_sp(XId s, XId p) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .assertIs_computed_updating(true, true);
		return this.internalPropertyIndex.properties_sp(s, p);
	}
	
	private Iterator<IProperty> properties_sX(XId s) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .assertIs_computed_updating(true, true);
		return this.internalPropertyIndex.properties_sX(s);
	}
	
	private Iterator<IProperty> properties_Xp(XId p) {
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .ensureIsComputed(null);
		this.internalIndexManager.getIndexState(this.internalPropertyIndex)
		        .assertIs_computed_updating(true, true);
		return this.internalPropertyIndex.properties_Xp(p);
	}
	
	@Override
	public void readFromXml(MiniReader miniReader) {
		// Replaces the wrapper's model with the parsed one without refiring any events, unlike
		// setXModel.
		XModel xmodel = ItemSetXy.readFromXmlMiniReader(miniReader);
		this.zallalixWrapper.setModel(xmodel);
	}
	
	@Override
	public void renameIds(Map<XId, XId> rename) {
		this.zallalixWrapper.renameIds(rename);
	}
	
	@Override
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		return this.zallalixWrapper.setAttribute(attributeId, attributeValue);
	}
	
	@Override
	public void setBaseTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
		// Swaps the index beneath the managed triple index; the object returned by getTripleIndex
		// stays the same.
		this.managedTripleIndex.setTripleIndex(baseTripleIndex);
	}
	
	@Override
	public void setXModel(XModel model, boolean contentUpdateEvents,
	        boolean statementEvents, boolean propertyEvents, boolean attributeEvents) {
		this.zallalixWrapper.setModel(model);
		
		// Events are refired only when at least one flag is set; with all four false the model is
		// replaced silently.
		if(contentUpdateEvents || statementEvents || propertyEvents
		        || attributeEvents) {
			this.zallalixWrapper.refireEvents(contentUpdateEvents, statementEvents,
			        propertyEvents, attributeEvents);
			
		}
	}
	
	@Override
	public int statementCount() {
		return this.zallalixWrapper.statementCount();
	}
	
	@Override
	public Iterator<IStatement> statements() {
		return this.zallalixWrapper.statements();
	}
	
	/**
	 * @return a debug representation as provided by the wrapped Zallalix model
	 */
	public String toDebugString() {
		return this.zallalixWrapper.toDebugString();
	}
	
	/**
	 * @return a listing of all items and statements
	 */
	@Override
	public String toString() {
		// Lists every item and then every statement, one per line, so the cost grows with the size
		// of the model.
		StringBuilder b = new StringBuilder();
		b.append("Items\n");
		Iterator<IItem> iit = items();
		while(iit.hasNext()) {
			IItem item = iit.next();
			b.append(item.toString()).append("\n");
		}
		b.append("Statements\n");
		Iterator<IStatement> sit = statements();
		while(sit.hasNext()) {
			IStatement stmt = sit.next();
			b.append(stmt.toString()).append("\n");
		}
		return b.toString();
	}
	
	@Override
	public void writeToXml(MiniWriter miniWriter) {
		ItemSetXy.writeToXmlMiniWriter(getXModel(), miniWriter);
	}
	
}

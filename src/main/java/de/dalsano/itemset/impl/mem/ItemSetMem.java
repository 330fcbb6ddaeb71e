/*
 * Implements IItemSet with bodies that keep no state: nothing passed in is stored, so a later read
 * never sees an earlier write. ItemMem and PropertyMem hold their own data and reach this set for
 * item lookups and display strings.
 */
package de.dalsano.itemset.impl.mem;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.fact.CEntity;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.base.minio.MiniReader;
import org.zallalix.base.minio.MiniWriter;
import org.zallalix.base.value.XValue;
import org.zallalix.core.model.XModel;
import org.zallalix.index.ITripleIndex;

/**
 * Stub item set: every operation does nothing and returns null, false, zero or an empty string.
 */
public class ItemSetMem implements IItemSet {

    public CFactSource getContextModel() {
        return null;
    }

    /**
     * Iterator getters here return null rather than an empty iterator, so callers must check for
     * null before calling hasNext.
     */
    public Iterator<CTriple> getTriples() {
        return null;
    }

    public Iterator<CSymbol> getSymbols() {
        return null;
    }

    public Iterator<CEntity> getEntities() {
        return null;
    }

    public XId getId() {
        return null;
    }

    public IChangeData getChangeData() {
        return null;
    }

    public String dump() {
        return "";
    }

    public String toDebugString() {
        return null;
    }

    @Override
    public boolean hasItemWithId(XId itemId) {
        return false;
    }

    @Override
    public IItem getItemById(XId itemId) {
        // Every lookup misses, so Items.getDisplayString returns null and
        // Items.getOrCreateItemWithId moves on to creating the item.
        return null;
    }

    @Override
    public IEntity getEntityById(XId entityId) {
        return null;
    }

    @Override
    public Iterator<IItem> items() {
        return null;
    }

    @Override
    public Iterator<IProperty> properties() {
        return null;
    }

    @Override
    public Iterator<IStatement> statements() {
        return null;
    }

    @Override
    public XValue getAttribute(XId attributeId) {
        return null;
    }

    @Override
    public Iterator<XId> attributes() {
        return null;
    }

    @Override
    public IStatement createAndAddStatement(XId id, XId s, XId p, XId o, IChangeData changeData)
            throws IllegalArgumentException {
        // Returns null; no IllegalArgumentException is thrown here despite the declaration.
        return null;
    }

    @Override
    public boolean deleteItem(XId itemId, IChangeData changeData) {
        // Deletes report false, meaning nothing was removed.
        return false;
    }

    @Override
    public boolean deleteProperty(XId propertyId, IChangeData changeData) {
        return false;
    }

    @Override
    public boolean deleteStatement(XId statementId, IChangeData changeData) {
        return false;
    }

    /**
     * Added items, properties and statements are dropped; a later getItemById still returns null.
     */
    @Override
    public void addItem(IItem item) {
    }

    @Override
    public void addProperty(IProperty property) {
    }

    @Override
    public void addStatement(IStatement statement) {
    }

    @Override
    public boolean setAttribute(XId attributeId, XValue attributeValue) {
        // Reports no change, and the value is not kept, so getAttribute keeps returning null.
        return false;
    }

    /**
     * Writes nothing to the writer, and readFromXml consumes nothing from the reader.
     */
    @Override
    public void writeToXml(MiniWriter w) {
    }

    @Override
    public void readFromXml(MiniReader miniReader) {
    }

    @Override
    public void clear() {
    }

    @Override
    public CFactory factory() {
        return null;
    }

    @Override
    public IItem getOrCreateAndAddItem(XId itemId, IChangeData changeData) throws IllegalArgumentException {
        // Returns null, so Items.getOrCreateItemWithId called with null content also yields null.
        return null;
    }

    @Override
    public Set<IProperty> getPropertiesFor(XId sourceEntityId, XId propertyKey) {
        return null;
    }

    @Override
    public IStatement getStatementById(XId statementId) {
        return null;
    }

    @Override
    public Set<IStatement> getStatementsFor(XId s, XId p, XId o) {
        return null;
    }

    @Override
    public Iterator<XId> iterator() {
        return null;
    }

    @Override
    public long itemCount() {
        // Counts are zero, yet isEmpty returns false, so callers cannot infer one from the other.
        return 0;
    }

    @Override
    public int statementCount() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public ITripleIndex<XId, XId, XId> getTripleIndex() {
        return null;
    }

    @Override
    public IProperty getPropertyById(XId propertyId) {
        return null;
    }

    @Override
    public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, XValue propertyValue,
            IChangeData changeData) throws IllegalArgumentException {
        return null;
    }

    @Override
    public IProperty createAndAddProperty(XId id, XId s, XId p, String contentString, String contentTypeString,
            IChangeData changeData) {
        return null;
    }

    @Override
    public XModel getXModel() {
        return null;
    }

    @Override
    public XModel createXModel() {
        return null;
    }

    /**
     * The rename map is ignored and no ids change.
     */
    @Override
    public void renameIds(Map<XId, XId> rename) {
    }

    @Override
    public EventBus getEventBus() {
        return null;
    }

    @Override
    public void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData, Map<XId, XValue> attributes) {
    }

    @Override
    public void setXModel(XModel model, boolean contentUpdateEvents, boolean statementEvents, boolean propertyEvents,
            boolean attributeEvents) {
    }

    /**
     * The index passed in is dropped; getTripleIndex stays null.
     */
    @Override
    public void setBaseTripleIndex(ITripleIndex<XId, XId, XId> baseTripleIndex) {
    }

}

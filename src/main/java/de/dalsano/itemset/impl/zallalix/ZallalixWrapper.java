package de.dalsano.itemset.impl.zallalix;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.content.ZallalixContentType;
import de.dalsano.cmodel.content.impl.BrecNativeZallalixValue;
import de.dalsano.cmodel.fact.CFactory;
import de.dalsano.cmodel.fact.CSymbol;
import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.ConfParamsItemSet;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.event.AttributeEvent;
import de.dalsano.itemset.event.ItemEvent;
import de.dalsano.itemset.event.PropertyEvent;
import de.dalsano.itemset.event.PropertySourceEvent;
import de.dalsano.itemset.event.StatementEvent;
import de.dalsano.itemset.event.StatementSourceEvent;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.zallalix.base.Base;
import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.change.XEvent;
import org.zallalix.base.change.XFieldEvent;
import org.zallalix.base.change.XTransactionEvent;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.base.rmof.impl.memory.SimpleObject;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.conf.IConfig;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.XModel;
import org.zallalix.core.model.delta.AtomicChangeType;
import org.zallalix.core.model.delta.ChangeSummaryType;
import org.zallalix.core.model.delta.SummaryField;
import org.zallalix.core.model.delta.SummaryObject;
import org.zallalix.core.model.impl.memory.MemoryModel;
import org.zallalix.env.Env;
import org.zallalix.index.iterator.Iterators;

/**
 * Holds the data of an {@link ItemSetXy} in a Zallalix {@link XModel}: each item, property and
 * statement is an object whose {@link VocabularyCModel#ATTRIBUTE_TYPE} field tells its kind.
 * <p>
 * The wrapper listens to the model, so changes made through the entities, through this wrapper
 * or directly on the model all fire the item set events (see ItemSetListeners): an item event when
 * an item appears, changes its content or disappears; property and statement events (global, and
 * from the source entity or subject) when a complete property or statement appears, changes or
 * disappears; an attribute event for every field value change. To tell what changed it keeps, per
 * entity, the state last reported. Statements and properties are handed out with their triple, or
 * source and key, fixed as reported, so they stay valid index keys and can be removed from indexes
 * after their object has changed or gone. The set holds at most one statement per triple.
 */
public class ZallalixWrapper implements CFactory, ModelChange2Listener.IChangeListener {

	/** A statement whose triple stays as it was when reported, while the attributes are live */
	private static final class FixedStatement extends StatementXy {

		private static final long serialVersionUID = 1L;

		private final XId s, p, o;

		FixedStatement(ItemSetXy itemSet, XWritableObject object, XId s, XId p, XId o) {
			super(itemSet, object);
			this.s = s;
			this.p = p;
			this.o = o;
		}

		@Override
		public XId s() {
			return this.s;
		}

		@Override
		public XId p() {
			return this.p;
		}

		@Override
		public XId o() {
			return this.o;
		}
	}

	/**
	 * A property whose source and key stay as they were when reported; the value is live. Also
	 * keeps the content as reported.
	 */
	private static final class FixedProperty extends PropertyXy {

		private final XId source, key;
		private final BrecNativeZallalixValue reportedContent;

		FixedProperty(ItemSetXy itemSet, XWritableObject object, XId source, XId key,
		        BrecNativeZallalixValue reportedContent) {
			super(itemSet, object);
			this.source = source;
			this.key = key;
			this.reportedContent = reportedContent;
		}

		@Override
		public XId getSourceEntityId() {
			return this.source;
		}

		@Override
		public XId getPropertyKey() {
			return this.key;
		}

		/** @return the value, or the reported one once the object has lost its value */
		@Override
		public XValue getContentValue() {
			XValue value = super.getContentValue();
			return value != null ? value : this.reportedContent.getContentValue();
		}
	}

	/**
	 * @return the type stored in the type field of the object, taken from the old version if the
	 *         object was removed
	 */
	public static XValue getTypeValue(XReadableModel xmodel, XId objectId, SummaryObject summaryObject) {
		return getValue(xmodel, objectId, summaryObject, VocabularyCModel.ATTRIBUTE_TYPE,
		        summaryObject.getChangeSummaryType() == ChangeSummaryType.Removed);
	}

	/**
	 * @return the kind named by a type value, null for none
	 */
	public static VocabularyCModel.Type getType(XValue typeValue) {
		if (typeValue == null) {
			return null;
		}
		try {
			return VocabularyCModel.Type.valueOf(typeValue.toString());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * @param useOld true for the old, false for the new version of the object
	 * @return its content, null if it has none in that version
	 */
	public static CBrowserRenderableContent toBrec(XReadableModel xmodel, SummaryObject summaryObject,
	        XId objectId, boolean useOld) {
		XValue value = getValue(xmodel, objectId, summaryObject, VocabularyCModel.ATTRIBUTE_CONTENT_VALUE, useOld);
		if (value == null) {
			return null;
		}
		XValue typeUri = getValue(xmodel, objectId, summaryObject, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
		        useOld);
		return new BrecNativeZallalixValue(value, typeUri == null ? null : typeUri.toString());
	}

	/**
	 * @param current the object in the new version, null if it was removed
	 * @param useOld true for the old, false for the new version
	 * @return a copy of the object as it is in that version
	 */
	public static SimpleObject toSimpleObject(XReadableModel xmodel, XId objectId, XReadableObject current,
	        SummaryObject summaryObject, boolean useOld) {
		XAddress modelAddress = xmodel.getAddress();
		SimpleObject result = new SimpleObject(Base.toAddress(modelAddress.getRepository(),
		        modelAddress.getModel(), objectId, null));
		if (current != null) {
			XCopyUtils.copyData(current, result);
		}
		for (Iterator<Map.Entry<XId, SummaryField>> it = summaryObject.getChildren(); it.hasNext();) {
			Map.Entry<XId, SummaryField> entry = it.next();
			ZallalixUtils.setFieldValue(result, entry.getKey(), useOld ? entry.getValue().getOldValue()
			        : entry.getValue().getNewValue());
		}
		return result;
	}

	/**
	 * @return the value of the field in the old or new version: from the summary if the field
	 *         changed, else from the model
	 */
	private static XValue getValue(XReadableModel xmodel, XId objectId, SummaryObject summaryObject, XId fieldId,
	        boolean useOld) {
		SummaryField field = summaryObject.getField(fieldId);
		if (field != null) {
			return useOld ? field.getOldValue() : field.getNewValue();
		}
		XReadableObject object = xmodel.getObject(objectId);
		return object == null ? null : ZallalixUtils.getFieldValue(object, fieldId);
	}

	private static XId getConfiguredId(IConfig conf, String key, XId defaultId) {
		Object value = conf.tryToGet(key);
		if (value == null) {
			return defaultId;
		}
		return value instanceof XId ? (XId) value : Base.toId(value.toString());
	}

	private final EventBus eventBus;

	private ItemSetXy itemSet;

	private XModel model;

	private ModelChange2Listener modelListener;

	/**
	 * Per entity id the state last reported: a {@link BrecNativeZallalixValue} with the content
	 * of an item, a {@link FixedStatement} or a {@link FixedProperty}
	 */
	private final Map<XId, Object> reported = new LinkedHashMap<XId, Object>();

	/** Ids of the objects changed since the last report */
	private final Set<XId> pending = new LinkedHashSet<XId>();

	/** While above 0, changes are collected and reported when it is 0 again */
	private int batch = 0;

	/** The attributes of the item set itself */
	private final Map<XId, XValue> attributes = new LinkedHashMap<XId, XValue>();

	public ZallalixWrapper(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	/**
	 * @return a new empty model, owned by the local actor, with the repository and model id from
	 *         the configuration
	 */
	public XModel createXModel() {
		IConfig conf = Env.get().conf();
		XId repoId = getConfiguredId(conf, ConfParamsItemSet.repoId, ConfParamsItemSet.DEFAULT_REPO_ID);
		XId modelId = getConfiguredId(conf, ConfParamsItemSet.modelId, ConfParamsItemSet.DEFAULT_MODEL_ID);
		return new MemoryModel(ConfParamsItemSet._ACTOR_LOCALHOST, "localhost", new SimpleModel(Base.toAddress(
		        repoId, modelId, null, null)));
	}

	/**
	 * Uses the given model from now on, without events. The internal indexes of the item set are
	 * computed again; other indexes must be recomputed or fed by {@link #refireEvents}.
	 */
	public void setModel(XModel model) {
		if (this.modelListener != null) {
			this.modelListener.stopListening();
		}
		this.model = model;
		this.reported.clear();
		this.pending.clear();
		for (XId id : model) {
			Object state = current(id);
			if (state != null) {
				this.reported.put(id, state);
			}
		}
		this.modelListener = new ModelChange2Listener(this);
		this.modelListener.startListeningOn(model);
		if (this.itemSet != null) {
			IndexManager indexManager = this.itemSet.indexManager();
			indexManager.markAsDirty();
			indexManager.reCompute(null);
		}
	}

	public XModel getXModel() {
		return this.model;
	}

	/** Replaces the model with a new, empty one, without events. */
	public void clearXModelAndChangeLog() {
		setModel(createXModel());
	}

	public void setItemSet(ItemSetXy itemSet) {
		this.itemSet = itemSet;
	}

	public XId getId() {
		return this.model.getId();
	}

	public EventBus getEventBus() {
		return this.eventBus;
	}

	public CFactory factory() {
		return this;
	}

	// model events ------------------------------------------------------------------------------

	@Override
	public void onEvent(XEvent event) {
		collect(event);
		if (this.batch == 0) {
			flush();
		}
	}

	private void collect(XEvent event) {
		if (event instanceof XTransactionEvent) {
			for (XEvent e : ((XTransactionEvent) event).getEvents()) {
				collect(e);
			}
			return;
		}
		XId objectId = event.getChangedEntity().getObject();
		if (objectId != null) {
			this.pending.add(objectId);
		}
		if (event instanceof XFieldEvent) {
			XFieldEvent fieldEvent = (XFieldEvent) event;
			this.eventBus.fireEventFromSource(new AttributeEvent(fieldEvent.getObjectId(), fieldEvent.getFieldId(),
			        fieldEvent.getOldValue(), fieldEvent.getNewValue()), fieldEvent.getFieldId());
		}
	}

	private void begin() {
		this.batch++;
	}

	private void end() {
		this.batch--;
		if (this.batch == 0) {
			flush();
		}
	}

	/** Reports the pending objects; handlers may change the model meanwhile. */
	private void flush() {
		while (!this.pending.isEmpty()) {
			XId id = this.pending.iterator().next();
			this.pending.remove(id);
			sync(id);
		}
	}

	/**
	 * @return the state of the entity as it is now in the model, null if it is no complete entity
	 */
	private Object current(XId id) {
		XWritableObject object = this.model.getObject(id);
		if (object == null) {
			return null;
		}
		VocabularyCModel.Type type = getType(ZallalixUtils.getFieldValue(object, VocabularyCModel.ATTRIBUTE_TYPE));
		if (type == null) {
			return null;
		}
		XValue value = ZallalixUtils.getFieldValue(object, VocabularyCModel.ATTRIBUTE_CONTENT_VALUE);
		String typeUri = ZallalixUtils.getStringProperty(object, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
		XId s = getIdValue(object, VocabularyItemSet.PROP_STMT_SUBJECT);
		XId p = getIdValue(object, VocabularyItemSet.PROP_STMT_PREDICATE);
		switch (type) {
		case Item:
			return new BrecNativeZallalixValue(value, typeUri);
		case Statement:
			XId o = getIdValue(object, VocabularyItemSet.PROP_STMT_OBJECT);
			return s == null || p == null || o == null ? null : new FixedStatement(this.itemSet, object, s, p, o);
		default:
			return s == null || p == null || value == null ? null : new FixedProperty(this.itemSet, object, s, p,
			        new BrecNativeZallalixValue(value, typeUri));
		}
	}

	private static XId getIdValue(XReadableObject object, XId fieldId) {
		XValue value = ZallalixUtils.getFieldValue(object, fieldId);
		return value instanceof XId ? (XId) value : null;
	}

	private static boolean isSameState(Object a, Object b) {
		if (a == null || b == null || a.getClass() != b.getClass()) {
			return a == b;
		}
		if (a instanceof FixedStatement) {
			return a.equals(b);
		}
		if (a instanceof FixedProperty) {
			FixedProperty pa = (FixedProperty) a;
			FixedProperty pb = (FixedProperty) b;
			return isSameSourceAndKey(pa, pb) && isSameState(pa.reportedContent, pb.reportedContent);
		}
		BrecNativeZallalixValue ca = (BrecNativeZallalixValue) a;
		BrecNativeZallalixValue cb = (BrecNativeZallalixValue) b;
		return Objects.equals(ca.getContentValue(), cb.getContentValue())
		        && Objects.equals(ca.getContentTypeUri(), cb.getContentTypeUri());
	}

	private static boolean isSameSourceAndKey(FixedProperty a, FixedProperty b) {
		return a.getSourceEntityId().equals(b.getSourceEntityId()) && a.getPropertyKey().equals(b.getPropertyKey());
	}

	/** Compares the entity with the state last reported and reports the difference. */
	private void sync(XId id) {
		Object old = this.reported.get(id);
		Object now = current(id);
		if (isSameState(old, now)) {
			return;
		}
		if (now == null) {
			this.reported.remove(id);
		} else {
			this.reported.put(id, now);
		}
		if (old != null && now != null && old.getClass() != now.getClass()) {
			fireChange(id, old, null);
			fireChange(id, null, now);
		} else {
			fireChange(id, old, now);
		}
	}

	/** @param old and now are states of the same kind; either may be null */
	private void fireChange(XId id, Object old, Object now) {
		Object any = old == null ? now : old;
		if (any instanceof BrecNativeZallalixValue) {
			this.eventBus.fireEventFromSource(new ItemEvent(id, (BrecNativeZallalixValue) old,
			        (BrecNativeZallalixValue) now), id);
		} else if (any instanceof FixedStatement) {
			if (old != null) {
				fireStatement((FixedStatement) old, AtomicChangeType.Remove);
			}
			if (now != null) {
				fireStatement((FixedStatement) now, AtomicChangeType.Add);
			}
		} else {
			FixedProperty oldProperty = (FixedProperty) old;
			FixedProperty newProperty = (FixedProperty) now;
			if (old != null && now != null && isSameSourceAndKey(oldProperty, newProperty)) {
				fireProperty(newProperty, AtomicChangeType.Change, oldProperty.reportedContent,
				        newProperty.reportedContent);
				return;
			}
			if (old != null) {
				fireProperty(oldProperty, AtomicChangeType.Remove, oldProperty.reportedContent, null);
			}
			if (now != null) {
				fireProperty(newProperty, AtomicChangeType.Add, null, newProperty.reportedContent);
			}
		}
	}

	private void fireStatement(FixedStatement statement, AtomicChangeType changeType) {
		this.eventBus.fireEvent(new StatementEvent(statement, changeType));
		this.eventBus.fireEventFromSource(new StatementSourceEvent(statement, changeType), statement.s());
	}

	private void fireProperty(IProperty property, AtomicChangeType changeType, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) {
		this.eventBus.fireEvent(new PropertyEvent(property, changeType, oldContent, newContent));
		this.eventBus.fireEventFromSource(new PropertySourceEvent(property, changeType, oldContent, newContent),
		        property.getSourceEntityId());
	}

	/**
	 * Fires the events of the selected kinds for all data, as if it had just been added.
	 */
	public void refireEvents(boolean contentUpdateEvents, boolean statementEvents, boolean propertyEvents,
	        boolean attributeEvents) {
		for (Map.Entry<XId, Object> entry : new ArrayList<Map.Entry<XId, Object>>(this.reported.entrySet())) {
			XId id = entry.getKey();
			Object state = entry.getValue();
			if (state instanceof BrecNativeZallalixValue ? contentUpdateEvents
			        : state instanceof FixedStatement ? statementEvents : propertyEvents) {
				fireChange(id, null, state);
			}
			if (attributeEvents) {
				XWritableObject object = this.model.getObject(id);
				for (XId fieldId : object) {
					this.eventBus.fireEventFromSource(new AttributeEvent(id, fieldId, null, ZallalixUtils
					        .getFieldValue(object, fieldId)), fieldId);
				}
			}
		}
	}

	// create, add, delete -------------------------------------------------------------------------

	private XWritableObject createObject(XId id) {
		if (this.model.hasObject(id)) {
			throw new IllegalArgumentException("Id '" + id + "' is taken");
		}
		return this.model.createObject(id);
	}

	/** Sets the change data, and the creation date to now if it has none. */
	private static void initEntity(EntityXy entity, IChangeData changeData) {
		if (changeData != null) {
			entity.setEntityMetaData(changeData);
		}
		if (entity.getCreationDateUTC() == 0) {
			entity.setCreationDate(TimeProvider.getCurrentTimeInMillis());
		}
	}

	/**
	 * @throws IllegalArgumentException if the id is taken
	 */
	public ItemXy createAndAddItem(XId itemId, IChangeData changeData) {
		begin();
		try {
			initEntity(ItemXy.create(this.itemSet, createObject(itemId)), changeData);
		} finally {
			end();
		}
		return getItemById(itemId);
	}

	/**
	 * @throws IllegalArgumentException if the id is taken or the triple is incomplete
	 * @return the new statement, or the one that already has this triple
	 */
	public IStatement createAndAddStatement(XId statementId, XId s, XId p, XId o, IChangeData changeData) {
		if (s == null || p == null || o == null) {
			throw new IllegalArgumentException("Incomplete triple (" + s + "," + p + "," + o + ")");
		}
		Set<IStatement> existing = this.itemSet.getStatementsFor(s, p, o);
		if (!existing.isEmpty()) {
			return existing.iterator().next();
		}
		begin();
		try {
			StatementXy statement = StatementXy.create(this.itemSet, createObject(statementId));
			statement.setSPO(s, p, o);
			initEntity(statement, changeData);
		} finally {
			end();
		}
		return getStatementById(statementId);
	}

	/**
	 * @throws IllegalArgumentException if the id is taken or a part is null
	 */
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, XValue propertyValue,
	        IChangeData changeData) {
		return createAndAddProperty(propertyId, sourceEntityId, propertyKey, propertyValue, null, changeData);
	}

	/**
	 * @throws IllegalArgumentException if the id is taken or a part is null
	 */
	public IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, String contentString,
	        String contentTypeUri, IChangeData changeData) {
		return createAndAddProperty(propertyId, sourceEntityId, propertyKey, XV.toValue(contentString),
		        contentTypeUri, changeData);
	}

	/**
	 * @param contentTypeUri null to derive it from the value
	 */
	private IProperty createAndAddProperty(XId propertyId, XId sourceEntityId, XId propertyKey, XValue value,
	        String contentTypeUri, IChangeData changeData) {
		if (sourceEntityId == null || propertyKey == null || value == null) {
			throw new IllegalArgumentException("Incomplete property " + sourceEntityId + "." + propertyKey + "="
			        + value);
		}
		begin();
		try {
			XWritableObject object = createObject(propertyId);
			PropertyXy property = PropertyXy.create(this.itemSet, object);
			ZallalixUtils.setFieldValue(object, VocabularyItemSet.PROP_STMT_SUBJECT, sourceEntityId);
			ZallalixUtils.setFieldValue(object, VocabularyItemSet.PROP_STMT_PREDICATE, propertyKey);
			setContent(value, contentTypeUri != null ? contentTypeUri : ZallalixContentType.toZallalixTypeUri(value
			        .getType()), object, -1);
			initEntity(property, changeData);
		} finally {
			end();
		}
		return getPropertyById(propertyId);
	}

	/**
	 * Adds a copy of an item of another set, with attributes and content.
	 *
	 * @throws IllegalArgumentException if the id is taken
	 */
	public void addItem(IItem item) {
		begin();
		try {
			ItemXy copy = ItemXy.create(this.itemSet, createObject(item.getId()));
			Items.copyAttributes(item, copy);
			CBrowserRenderableContent content = item.getContent();
			if (content != null && content.getContentValue() != null) {
				XValue value = content.getContentValue();
				String typeUri = content.getContentTypeUri();
				setContent(value, typeUri != null ? typeUri : ZallalixContentType.toZallalixTypeUri(value.getType()),
				        copy.getXObject(), -1);
			}
		} finally {
			end();
		}
	}

	/**
	 * Adds a copy of a property of another set, with attributes and content.
	 *
	 * @throws IllegalArgumentException if the id is taken
	 */
	public void addProperty(IProperty property) {
		CBrowserRenderableContent content = property.getContent();
		IProperty copy = createAndAddProperty(property.getId(), property.getSourceEntityId(),
		        property.getPropertyKey(), content.getContentValue(), content.getContentTypeUri(), null);
		Items.copyAttributes(property, copy);
	}

	/**
	 * Adds a copy of a statement of another set, unless the triple is already there.
	 *
	 * @throws IllegalArgumentException if the id is taken
	 */
	public void addStatement(IStatement statement) {
		CTriple triple = statement.getTriple();
		if (!this.itemSet.getStatementsFor(triple.s(), triple.p(), triple.o()).isEmpty()) {
			return;
		}
		begin();
		try {
			StatementXy copy = StatementXy.create(this.itemSet, createObject(statement.getId()));
			Items.copyAttributes(statement, copy);
			copy.setSPO(triple.s(), triple.p(), triple.o());
		} finally {
			end();
		}
	}

	/**
	 * Adds a statement with a new id, the change data and the attributes, unless the triple is
	 * already there.
	 */
	public void indexAsNewStatement(XId s, XId p, XId o, IChangeData changeData, Map<XId, XValue> attributes) {
		if (!this.itemSet.getStatementsFor(s, p, o).isEmpty()) {
			return;
		}
		IStatement statement = createAndAddStatement(Base.createUniqueId(), s, p, o, changeData);
		if (attributes != null) {
			for (Map.Entry<XId, XValue> entry : attributes.entrySet()) {
				statement.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Deletes the item, its properties and the statements that mention it in any position.
	 *
	 * @return false if there is no such item
	 */
	public boolean deleteItem(XId itemId, IChangeData changeData) {
		if (!hasItemWithId(itemId)) {
			return false;
		}
		Set<XId> dependents = new LinkedHashSet<XId>();
		for (IProperty property : this.itemSet.getPropertiesFor(itemId, null)) {
			dependents.add(property.getId());
		}
		for (IStatement statement : this.itemSet.getStatementsFor(itemId, null, null)) {
			dependents.add(statement.getId());
		}
		for (IStatement statement : this.itemSet.getStatementsFor(null, itemId, null)) {
			dependents.add(statement.getId());
		}
		for (IStatement statement : this.itemSet.getStatementsFor(null, null, itemId)) {
			dependents.add(statement.getId());
		}
		begin();
		try {
			for (XId id : dependents) {
				this.model.removeObject(id);
			}
			this.model.removeObject(itemId);
		} finally {
			end();
		}
		return true;
	}

	/** @return false if there is no such property */
	public boolean deleteProperty(XId propertyId, IChangeData changeData) {
		return this.reported.get(propertyId) instanceof FixedProperty && this.model.removeObject(propertyId);
	}

	/** @return false if there is no such statement */
	public boolean deleteStatement(XId statementId, IChangeData changeData) {
		return this.reported.get(statementId) instanceof FixedStatement && this.model.removeObject(statementId);
	}

	/** Renames ids in the whole model: object ids, field ids and id values. */
	public void renameIds(Map<XId, XId> rename) {
		begin();
		try {
			RenameUtils.renameIds(this.model, rename);
		} finally {
			end();
		}
	}

	// content -------------------------------------------------------------------------------------

	public void setContent(String contentString, String contentTypeUri, XWritableObject object, long lastModified) {
		setContent(XV.toValue(contentString), contentTypeUri, object, lastModified);
	}

	public void setContent(byte[] contentBytes, String contentTypeUri, XWritableObject object, long lastModified) {
		setContent(XV.toValue(contentBytes), contentTypeUri, object, lastModified);
	}

	/**
	 * Sets value, type and length of the content. If they changed, the last-modified date is set
	 * too: to lastModified, or to now if it is -1 (unknown).
	 *
	 * @return true if value or type changed
	 */
	public boolean setContent(XValue contentValue, String contentTypeUri, XWritableObject object, long lastModified) {
		begin();
		try {
			boolean changed = ZallalixUtils.setFieldValue(object, VocabularyCModel.ATTRIBUTE_CONTENT_VALUE,
			        contentValue);
			changed |= ZallalixUtils.setFieldValue(object, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI,
			        XV.toValue(contentTypeUri));
			if (changed) {
				byte[] bytes = Contents.getContentAsBytes(contentValue);
				ZallalixUtils.setFieldValue(object, VocabularyCModel.ATTRIBUTE_CONTENT_LENGTH,
				        XV.toValue(bytes == null ? 0 : bytes.length));
				ZallalixUtils.setFieldValue(object, VocabularyCModel.ATTRIBUTE_LAST_MODIFIED,
				        XV.toValue(lastModified > 0 ? lastModified : TimeProvider.getCurrentTimeInMillis()));
			}
			return changed;
		} finally {
			end();
		}
	}

	// lookups -------------------------------------------------------------------------------------

	public boolean hasItemWithId(XId itemId) {
		return this.reported.get(itemId) instanceof BrecNativeZallalixValue;
	}

	/** @return the item, null if there is none with this id */
	public ItemXy getItemById(XId itemId) {
		return hasItemWithId(itemId) ? ItemXy.wrap(this.itemSet, this.model.getObject(itemId)) : null;
	}

	/** @return the property, null if there is none with this id */
	public PropertyXy getPropertyById(XId propertyId) {
		Object state = this.reported.get(propertyId);
		return state instanceof FixedProperty ? (PropertyXy) state : null;
	}

	/** @return the statement, null if there is none with this id */
	public StatementXy getStatementById(XId statementId) {
		Object state = this.reported.get(statementId);
		return state instanceof FixedStatement ? (StatementXy) state : null;
	}

	/** @return the item, property or statement, null if there is none with this id */
	public IEntity getEntityById(XId entityId) {
		Object state = this.reported.get(entityId);
		if (state instanceof BrecNativeZallalixValue) {
			return getItemById(entityId);
		}
		if (state instanceof FixedStatement) {
			return getStatementById(entityId);
		}
		return getPropertyById(entityId);
	}

	/** @return the ids of all entities */
	public Iterator<XId> iterator() {
		return new ArrayList<XId>(this.reported.keySet()).iterator();
	}

	public Iterator<IItem> items() {
		List<IItem> items = new ArrayList<IItem>();
		for (XId id : new ArrayList<XId>(this.reported.keySet())) {
			IItem item = getItemById(id);
			if (item != null) {
				items.add(item);
			}
		}
		return items.iterator();
	}

	public Iterator<IProperty> properties() {
		return this.<IProperty> reported(FixedProperty.class).iterator();
	}

	public Iterator<IStatement> statements() {
		return this.<IStatement> reported(FixedStatement.class).iterator();
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> reported(Class<?> kind) {
		List<T> result = new ArrayList<T>();
		for (Object state : this.reported.values()) {
			if (kind.isInstance(state)) {
				result.add((T) state);
			}
		}
		return result;
	}

	public long itemCount() {
		return Iterators.count(items());
	}

	public int statementCount() {
		return Iterators.count(statements());
	}

	/** @return true if there is no entity */
	public boolean isEmpty() {
		return this.reported.isEmpty();
	}

	public Iterator<CSymbol> getSymbols() {
		return Iterators.typeCast(items());
	}

	public Iterator<CTriple> getTriples() {
		return Iterators.typeCast(statements());
	}

	// attributes of the item set ------------------------------------------------------------------

	public XValue getAttribute(XId attributeId) {
		return this.attributes.get(attributeId);
	}

	/**
	 * @param attributeValue null removes the attribute
	 */
	public boolean setAttribute(XId attributeId, XValue attributeValue) {
		XValue old = attributeValue == null ? this.attributes.remove(attributeId) : this.attributes.put(attributeId,
		        attributeValue);
		if (Objects.equals(old, attributeValue)) {
			return false;
		}
		this.eventBus.fireEventFromSource(new AttributeEvent(getId(), attributeId, old, attributeValue), attributeId);
		return true;
	}

	public Iterator<XId> attributes() {
		return new ArrayList<XId>(this.attributes.keySet()).iterator();
	}

	public String toDebugString() {
		return this.model.toString();
	}

}

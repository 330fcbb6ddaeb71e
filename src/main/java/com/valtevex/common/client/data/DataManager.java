package com.valtevex.common.client.data;

import com.valtevex.common.client.storage.MemoryModelStorage;
import com.valtevex.common.shared.data.DataEvent;
import com.valtevex.common.shared.data.DataEventCondition;
import com.valtevex.common.shared.data.DataItemDefinition;
import com.valtevex.common.shared.data.DataSink;
import com.valtevex.common.shared.data.Snapshotizer;
import com.valtevex.common.shared.data.Syncer;
import com.google.web.bindery.event.shared.Event;
import com.google.web.bindery.event.shared.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.impl.memory.IMemoryModel;
import org.zallalix.core.model.impl.memory.MemoryModel;
import org.zallalix.core.serialize.json.JsonParser;
import org.zallalix.core.serialize.json.JsonSerializer;
import org.zallalix.gwt.store.GwtZallalixStoreRestClient;
import org.zallalix.store.ZallalixStore;

/**
 * Manage data-items connected to models.
 */
public class DataManager {

	/**
	 * Callback for use with
	 * {@link DataManager#registerWatcher(EventBus, AllEventsOccuredCallback, DataEventCondition...)}
	 */
	public static interface AllEventsOccuredCallback {

		/**
		 * This is called once, after all watched conditions have been met.
		 */
		void onAllEventsOccured();
	}

	/**
	 * Creates a REST client store for the given API location. The user id and
	 * password hash are not used.
	 * 
	 * @param userId
	 * @param passwordHash
	 * @param restApiLocation
	 *            base of the URL of the REST API
	 * @return a REST client store
	 */
	public static ZallalixStore createStore(XId userId, String passwordHash, String restApiLocation) {
		// Each call creates a new client with its own JSON serializer and parser.
		return new GwtZallalixStoreRestClient(restApiLocation, new JsonSerializer(), new JsonParser());
	}

	/**
	 * Watch for event-conditions. Once all conditions are met the passed
	 * callback is notified that all events have happened.
	 * 
	 * Register this watcher to the passed event-bus and unregister it again
	 * per event type once all conditions of that type have been met.
	 * 
	 * @param eventBus
	 *            the eventbus to listen to for the events
	 * @param callback
	 * @param eventConditions
	 */
	public static void registerWatcher(final EventBus eventBus,
	        final AllEventsOccuredCallback callback, final DataEventCondition... eventConditions) {
		// The watcher is not returned, so it cannot be unwatched from here.
		DataEventWatcher.watch(eventBus, callback, eventConditions);
	}

	/** Actor id */
	private final XId actorId;

	/** Snapshot callback */
	private final Snapshotizer.SnapshotizerCallback snapshotCallback;

	/** The event bus */
	private final EventBus eventBus;

	/**
	 * Data-items
	 */
	private final Map<XAddress, DataItemDefinition> dataItemDefinitionMap;

	/** The data sink */
	private final DataSink dataSink;

	/** Password-hash */
	private final String passwordHash;

	/** Repository ID */
	private final XId repoId;

	/** SyncCallback */
	private final Syncer.SyncerCallback syncerCallBack;

	/** Zallalix store */
	private final ZallalixStore store;

	/** Snapshotizer */
	private final Snapshotizer snapshotizer;

	/**
	 * Holds at most one syncer per model address. The syncer is created on the first local load or
	 * fetch that succeeds; until then, synchronize does nothing for that address.
	 */
	private final Map<XAddress, Syncer> modelAddressToSyncerMap;

	/**
	 * Constructor
	 * 
	 * @param actorId
	 *            The actor-id for the current client.
	 * @param repoId
	 *            Repo-id
	 * @param passwordHash
	 *            Password-hash
	 * @param eventBus
	 *            event-bus
	 * @param dataItemDefinitions
	 *            collection of data-items
	 * @param dataSink
	 *            the data-sink
	 * @param restApiLocation
	 *            base of the URL of the REST API used for store-based web
	 *            storage
	 */
	public DataManager(final XId actorId, final XId repoId, final String passwordHash,
	        final EventBus eventBus, final List<DataItemDefinition> dataItemDefinitions,
	        final DataSink dataSink, String restApiLocation) {
		this.actorId = actorId;
		this.repoId = repoId;
		this.passwordHash = passwordHash;
		this.eventBus = eventBus;

		this.dataItemDefinitionMap = new HashMap<XAddress, DataItemDefinition>();
		for (final DataItemDefinition dataItemDef : dataItemDefinitions) {
			// Definitions are keyed by model address, so a later definition with the same address
			// replaces an earlier one. Every event lookup in createAndFireDataEvent depends on
			// this map.
			this.dataItemDefinitionMap.put(dataItemDef.getModelAddress(), dataItemDef);
		}

		/*
		 * Snapshot callback: Once snapshots have been loaded we create models
		 * from them
		 * 
		 * Create a Syncer-instance for each model, and fire fetch-event.
		 */
		this.snapshotCallback = new Snapshotizer.SnapshotizerCallback() {

			// The failure event carries a null model.
			@Override
			public void onFailedSnapshot(final XAddress modelAddress, final Throwable exception) {
				// On failure we fire a failed-fetch event
				createAndFireDataEvent(modelAddress, DataEvent.ActionKind.FetchFailure, null);
			}

			@Override
			public void onFailedSnapshotizer(final Throwable exception) {
				// No snapshot could be asked for: every model not loaded yet gets a failed-fetch event
				for (final XAddress modelAddress : DataManager.this.dataItemDefinitionMap.keySet()) {
					if (!DataManager.this.modelAddressToSyncerMap.containsKey(modelAddress)) {
						createAndFireDataEvent(modelAddress, DataEvent.ActionKind.FetchFailure, null);
					}
				}
			}

			@Override
			public void onSuccessfulSnapshot(final XReadableModel snapshot) {

				// Copy data and revisions of the snapshot into a SimpleModel
				SimpleModel simpleModel = new SimpleModel(snapshot.getAddress());
				XCopyUtils.copyDataAndRevisions(snapshot, simpleModel);

				final IMemoryModel model = new MemoryModel(actorId, passwordHash, simpleModel);

				// The event is fired before the syncer exists. If the bus dispatches at once, a
				// handler that calls synchronize for this model finds no syncer and nothing
				// happens.
				createAndFireDataEvent(snapshot.getAddress(), DataEvent.ActionKind.FetchSuccess, model);

				// Create syncer.
				createSyncerForModelIfNotPresent(model);

			}
		};

		/* SyncerCallback */
		this.syncerCallBack = new Syncer.SyncerCallback() {

			@Override
			public void onFailedSync(final XAddress modelAddress, final Throwable exception) {
				createAndFireDataEvent(modelAddress, DataEvent.ActionKind.SyncFailure, null);
			}

			@Override
			public void onSuccessfulSync(final IMemoryModel model, final boolean hasChanges) {
				createAndFireDataEvent(model.getAddress(), DataEvent.ActionKind.SyncSuccess, model);
			}
		};

		// createStore ignores the user id and password hash, so null is passed for both.
		this.store = createStore(null, null, restApiLocation);
		this.snapshotizer = new Snapshotizer(this.store);
		this.dataSink = dataSink;
		this.modelAddressToSyncerMap = new HashMap<XAddress, Syncer>();

		/*
		 * Register the data-sink with the event types of all data-items.
		 */
		List<Event.Type<DataEvent.DataEventHandler<IMemoryModel>>> eventTypeList = new ArrayList<Event.Type<DataEvent.DataEventHandler<IMemoryModel>>>();
		// Each definition contributes its event type, so the data sink gets one registration call
		// per definition.
		for (DataItemDefinition itemDef : this.dataItemDefinitionMap.values()) {
			eventTypeList.add(itemDef.getEventType());
		}
		for (Event.Type<DataEvent.DataEventHandler<IMemoryModel>> eventType : eventTypeList) {
			this.dataSink.registerEventType(eventType);
		}
	}

	/**
	 * Create an event from an internal event-prototype and fire it on the
	 * event-bus.
	 */
	private void createAndFireDataEvent(final XAddress modelAddress, final DataEvent.ActionKind kind,
	        final IMemoryModel memoryModel) {
		// The model address must be a key of the definition map, otherwise get returns null. The
		// prototype itself is never fired: create builds the event that goes on the bus.
		DataEvent<IMemoryModel> event = this.dataItemDefinitionMap.get(
		        modelAddress).getEventPrototype();
		this.eventBus.fireEvent(event.create(kind, memoryModel));
	}

	/**
	 * Create a syncer instance if not present already.
	 * 
	 * @param model
	 */
	private void createSyncerForModelIfNotPresent(final IMemoryModel model) {

		// The first model loaded for an address keeps its syncer. A later load or fetch for the
		// same address leaves the existing syncer bound to the earlier model instance.
		if (!this.modelAddressToSyncerMap.containsKey(model.getAddress())) {
			Syncer syncer = new Syncer(model, this.store);
			this.modelAddressToSyncerMap.put(model.getAddress(), syncer);
		}
	}

	/**
	 * Private method to fetch the snapshots from the store; the snapshot
	 * callback creates the corresponding models.
	 * 
	 * @param modelAddressList
	 */
	private void getSnapshots(final List<XAddress> modelAddressList) {
		// Authentication uses the actor id and password hash, not the store, which was created
		// without them.
		this.snapshotizer
		        .getModelSnapshots(this.actorId, passwordHash, this.snapshotCallback,
		                modelAddressList);
	}

	/**
	 * Load data local from storage.
	 * 
	 * Creates DataEvent with loaded models fired with the given event-bus if
	 * data has been successfully loaded for the specified model-address, or a
	 * DataEvent telling about failed loading.
	 * 
	 * Return a list of model-addresses (may be empty!) of which model-data has
	 * not been locally found. If no items were found at all then a list with
	 * all model-addresses is returned.
	 * 
	 * @return a list of model-addresses of which no locally stored model-data
	 *         has been found or loaded.
	 */
	public List<XAddress> loadDataLocal() {

		// Each definition ends with either LoadSuccess plus a syncer, or LoadFailure plus its
		// address in the result. Events fire during this loop, so watchers must be registered
		// beforehand.
		final List<XAddress> locallyNotFoundModelAddresses = new ArrayList<XAddress>();

		for (final DataItemDefinition dataItemDef : this.dataItemDefinitionMap.values()) {
			MemoryModelStorage storage = new MemoryModelStorage(this.actorId, this.repoId,
			        this.passwordHash, dataItemDef.getLocalStorageKeyPrefix());

			final IMemoryModel model = storage.get();
			// Success is reported under the stored model's own address and failure under the
			// definition's address, so a stored model must carry an address that is a definition
			// key. LoadSuccess fires before the syncer is created.
			if (model != null) {
				// Data loaded -> create success-event and fire
				createAndFireDataEvent(model.getAddress(), DataEvent.ActionKind.LoadSuccess, model);
				// Create syncer.
				createSyncerForModelIfNotPresent(model);
			} else {
				// Data not found or loaded -> create failure-event and fire
				final XAddress failedModelAddress = dataItemDef.getModelAddress();
				createAndFireDataEvent(failedModelAddress, DataEvent.ActionKind.LoadFailure, null);

				// Add address to list of 'not found'
				locallyNotFoundModelAddresses.add(failedModelAddress);
			}
		}

		// The list is empty when every model was found locally.
		return locallyNotFoundModelAddresses;
	}

	/**
	 * This method loads all model data attached to the registered data-items.
	 * It first tries to load local data and falls back to remote loading of any
	 * local data has not been found already.
	 * 
	 * On a model-by-model failure a data-event is created and fired.
	 * 
	 * Make sure to register a watcher on the eventbus before using.
	 * {@link DataManager#registerWatcher(EventBus, AllEventsOccuredCallback, DataEventCondition...)}
	 * with the load events you want to listen to.
	 */
	public void loadDataTryLocalFirstThenRemote() {

		/* First try to load data locally. */
		final List<XAddress> locallyNotFoundModelAddresses = loadDataLocal();

		/*
		 * In case where local data has not been found get snapshots remotely
		 */
		getSnapshots(locallyNotFoundModelAddresses);
	}

	/**
	 * This method stores locally the model related to the given data-item.
	 * 
	 * @param dataItemDef
	 *            the data-item that needs to be stored.
	 */
	public void store(final DataItemDefinition dataItemDef) {

		// The data sink must hold an IMemoryModel for this event type, or the cast fails. A null
		// result means nothing is held yet, and then nothing is stored.
		IMemoryModel model = (IMemoryModel) this.dataSink
		        .getDataForEventType(dataItemDef.getEventType());

		if (model != null) {
			final MemoryModelStorage storage = new MemoryModelStorage(this.actorId, this.repoId,
			        this.passwordHash, dataItemDef.getLocalStorageKeyPrefix());
			storage.store(model);
		}
	}

	/**
	 * This method synchronizes the model related to the given data-item with
	 * the store.
	 * 
	 * @param dataItemDef
	 *            the data that has to be synchronized
	 */
	public void synchronize(final DataItemDefinition dataItemDef) {

		// The syncer is null until a load or fetch for this address has succeeded. In that case no
		// sync runs and no event is fired.
		Syncer syncer = this.modelAddressToSyncerMap.get(dataItemDef.getModelAddress());

		if (syncer != null) {
			syncer.synchronize(this.syncerCallBack);
		}
	}
}

package com.valtevex.common.client.storage;

import com.google.gwt.storage.client.Storage;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.impl.memory.SimpleModel;
import org.zallalix.core.XCopyUtils;
import org.zallalix.core.model.XModel;
import org.zallalix.core.model.impl.memory.IMemoryModel;
import org.zallalix.core.model.impl.memory.MemoryModel;
import org.zallalix.core.serialize.SerializedModel;
import org.zallalix.core.serialize.json.JsonParser;
import org.zallalix.core.serialize.json.JsonSerializer;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Keeps one model as JSON in the browser's local storage, under the key prefix followed by the
 * repository id.
 */
public class MemoryModelStorage {

	private static final Logger log = LoggerFactory.getLogger(MemoryModelStorage.class);

	private final XId actorId;
	private final String passwordHash;
	private final String key;

	public MemoryModelStorage(XId actorId, XId repoId, String passwordHash, String localStorageKeyPrefix) {
		this.actorId = actorId;
		this.passwordHash = passwordHash;
		this.key = localStorageKeyPrefix + repoId;
	}

	/**
	 * @return the stored model, changed in the name of the actor; null if none is stored, it cannot
	 *         be read or the browser has no local storage
	 */
	public IMemoryModel get() {
		Storage storage = Storage.getLocalStorageIfSupported();
		String json = storage == null ? null : storage.getItem(this.key);
		if (json == null) {
			return null;
		}
		try {
			XModel stored = SerializedModel.toModel(this.actorId, this.passwordHash, new JsonParser().parse(json));
			SimpleModel state = new SimpleModel(stored.getAddress());
			XCopyUtils.copyDataAndRevisions(stored, state);
			return new MemoryModel(this.actorId, this.passwordHash, state);
		} catch (RuntimeException e) {
			log.warn("Cannot read model stored under '" + this.key + "'", e);
			return null;
		}
	}

	/**
	 * Replaces what is stored; does nothing if the browser has no local storage.
	 */
	public void store(IMemoryModel model) {
		Storage storage = Storage.getLocalStorageIfSupported();
		if (storage == null) {
			log.warn("No local storage, model " + model.getAddress() + " not stored");
			return;
		}
		storage.setItem(this.key, new JsonSerializer().serialize(model));
	}

}

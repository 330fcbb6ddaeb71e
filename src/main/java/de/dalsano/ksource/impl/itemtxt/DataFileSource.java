/*
 * Reads a directory of item files into the item set, one entity per file, and writes single
 * entities back to it. init must run first: it takes the directory from the configuration and
 * keeps the item set that start reads into. iterator and size list the directory anew on each
 * call, sorted by file, so files are read in name order. start runs refresh_sync in a thread of
 * its own, registered with KSources, while stop only asks that loop to end between files. Each
 * DataFile parses its files into one map of attribute values, used both to build the entity and to
 * compare it in isUpToDate.
 */
package de.dalsano.ksource.impl.itemtxt;

import com.google.web.bindery.event.shared.EventBus;
import com.valtevex.kgif.v1_1_0.gen.Value;
import com.valtevex.kgif.v1_1_0.read.KgifReads;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.kfacet.impl.wiki.VocabularyFacetWiki;
import de.dalsano.kgif.impl.itemset.KgifItemSetWrite;
import de.dalsano.ksource.ISource;
import de.dalsano.ksource.ISourceItem;
import de.dalsano.ksource.KSources;
import de.dalsano.mybase.model.MyBases;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The deprecated DataFiles format: a directory with one file "ID.item.txt" per entity (see
 * {@link ItemFileHandler}). Each key is an attribute id; "ATTRIBUTE@TYPE" gives a zallalix value
 * type other than String, collection entries are separated by white space. The attribute
 * cmodel-type says whether the entity is an Item (default), Property or Statement. Wiki text is
 * kept in "ID.txt".
 */
public class DataFileSource implements ISource {

	private static final Logger log = LoggerFactory.getLogger(DataFileSource.class);

	public static final String PREFIX = "datafiles";

	private static final char TYPE_SEPARATOR = '@';

	/**
	 * These attributes hold entity ids; without an @ type they are read as strings, so readValues
	 * turns them into ids, which the casts in readDataToMyBase rely on.
	 */
	private static final List<XId> ID_ATTRIBUTES = Arrays.asList(VocabularyItemSet.PROP_STMT_SUBJECT,
			VocabularyItemSet.PROP_STMT_PREDICATE, VocabularyItemSet.PROP_STMT_OBJECT);

	private final ItemFileHandler handler = new ItemFileHandler();

	private File dir;

	private IItemSet itemSet;

	/**
	 * Volatile because the refresh thread writes it and other threads read it, e.g.
	 * KSources.waitUntilAllStopped polling for stopped.
	 */
	private volatile ServiceState serviceState = ServiceState.initial();

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public String getPrefix() {
		return PREFIX;
	}

	@Override
	public void enableWriteBackMode(IItemSet itemSet, EventBus eventBus) {
		// entities are written back one by one through writeBackToSource
	}

	@Override
	public void init(IItemSet itemSet) {
		this.itemSet = itemSet;
		this.dir = new File(Env.get().conf().getString(ConfParamsSourceDataFiles.srcDir));
	}

	@Override
	public Iterator<ISourceItem> iterator() {
		List<ISourceItem> items = new ArrayList<ISourceItem>();
		for (File f : files()) {
			items.add(new DataFile(this.handler.getName(f)));
		}
		return items.iterator();
	}

	private List<File> files() {
		File[] files = this.dir.listFiles(this.handler::accepts);
		// listFiles returns null when the directory is missing or is no directory; that counts as
		// no files, not as an error.
		List<File> list = files == null ? new ArrayList<File>() : new ArrayList<File>(Arrays.asList(files));
		Collections.sort(list);
		return list;
	}

	@Override
	public void refresh_sync(IItemSet itemSet) throws IOException {
		int count = 0;
		Iterator<ISourceItem> it = iterator();
		// The stop request is checked before each file, so stop takes effect once the current file
		// is done.
		while (it.hasNext() && !this.serviceState.shouldStop()) {
			ISourceItem item = it.next();
			try {
				item.readDataToMyBase(itemSet);
				count++;
			} catch (RuntimeException e) {
				log.warn("Skipped data file '" + item.getLocalStringId() + "'", e);
			}
		}
		// size() lists the directory again, so the total can differ from what was iterated if
		// files changed meanwhile.
		log.info("Read " + count + " of " + size() + " data files from " + this.dir);
	}

	@Override
	public Map<XId, String> shouldPersistInExternalFile() {
		Map<XId, String> map = new HashMap<XId, String>();
		// Wiki text lives in "ID.txt" next to the item file instead of inside it.
		map.put(VocabularyFacetWiki.ATTRIBUTE_WIKITEXT, "txt");
		return map;
	}

	@Override
	public int size() {
		return files().size();
	}

	/** Reads all data files in a thread of its own, which ends in state stopped. */
	@Override
	public synchronized void start() {
		// Synchronized together with stop, so the state check and the move to running cannot
		// interleave with a stop.
		if (!this.serviceState.mayStart()) {
			throw new IllegalStateException("Source is " + this.serviceState);
		}
		this.serviceState = this.serviceState.goTo(ServiceState.running);
		KSources.register(this);
		Thread thread = new Thread(() -> {
			try {
				refresh_sync(this.itemSet);
			} catch (IOException | RuntimeException e) {
				log.warn("Reading data files from " + this.dir + " failed", e);
			} finally {
				// Set in finally, so the state reaches stopped after failures or a stop request
				// alike; waitUntilAllStopped depends on this.
				this.serviceState = ServiceState.stopped;
			}
		}, PREFIX + "-refresh");
		thread.start();
	}

	@Override
	public synchronized void stop() {
		// Only a running source moves to stopping; stop before start or after the end does
		// nothing.
		if (this.serviceState == ServiceState.running) {
			this.serviceState = this.serviceState.goTo(ServiceState.stopping);
		}
	}

	@Override
	public ServiceState getServiceState() {
		return this.serviceState;
	}

	@Override
	public void addBuiltIns(IItemSet itemSet) {
		MyBases.addMetadata(itemSet, this);
	}

	@Override
	public String getLabel() {
		return "DataFiles";
	}

	@Override
	public XId getId() {
		return KSources.getSourceId(this);
	}

	/** One entity: its item file and its external files. */
	private class DataFile implements ISourceItem {

		private final String name;

		DataFile(String name) {
			this.name = name;
		}

		@Override
		public String getLocalStringId() {
			return this.name;
		}

		private Map<XId, XValue> readValues() throws IOException {
			Map<XId, XValue> values = new HashMap<XId, XValue>();
			Properties props = DataFileSource.this.handler.read(DataFileSource.this.handler.getFile(DataFileSource.this.dir,
					this.name));
			for (String key : props.stringPropertyNames()) {
				// For key "label" the type is String and the id is "label"; for "size@T" the type
				// is T and the id is "size". An unknown type name makes valueOf throw, which skips
				// the whole file.
				int at = key.indexOf(TYPE_SEPARATOR);
				String type = at < 0 ? ValueType.String.name() : key.substring(at + 1);
				String text = props.getProperty(key);
				boolean collection = ValueType.valueOf(type).isCollection();
				Value value = new Value(type, collection ? null : text);
				// Entries are split on white space after trimming, so " a  b " gives a and b;
				// empty text splits to one empty string, which the check drops.
				for (String entry : collection ? text.trim().split("\\s+") : new String[0]) {
					if (!entry.isEmpty()) {
						value.getEntries().add(entry);
					}
				}
				values.put(Base.toId(at < 0 ? key : key.substring(0, at)), KgifReads.toXValue(value));
			}
			for (XId id : ID_ATTRIBUTES) {
				XValue v = values.get(id);
				if (v != null && !(v instanceof XId)) {
					values.put(id, Base.toId(v.toString()));
				}
			}
			// An external file replaces any value the item file gave for the same attribute;
			// without the file that value stays.
			for (Map.Entry<XId, String> e : shouldPersistInExternalFile().entrySet()) {
				File f = external(e.getValue());
				if (f.isFile()) {
					values.put(e.getKey(), XV.toValue(new String(Files.readAllBytes(f.toPath()), charset())));
				}
			}
			return values;
		}

		private File external(String extension) {
			return new File(DataFileSource.this.dir, this.name + "." + extension);
		}

		private Charset charset() {
			return Charset.forName(DataFileSource.this.handler.getEncoding());
		}

		@Override
		public boolean isUpToDate(IItemSet itemSet) {
			// Rereads the files on every call and compares only the attributes they hold; extra
			// attributes on the entity do not count.
			IEntity entity = itemSet.getEntityById(Base.toId(this.name));
			if (entity == null) {
				return false;
			}
			try {
				for (Map.Entry<XId, XValue> e : readValues().entrySet()) {
					if (!e.getValue().equals(entity.getAttribute(e.getKey()))) {
						return false;
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return true;
		}

		@Override
		public void readDataToMyBase(IItemSet itemSet) {
			Map<XId, XValue> values;
			try {
				values = readValues();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			XId id = Base.toId(this.name);
			IChangeData changeData = ChangeDatas.createWithCreationDate_Now("DataFileSource", this.name);
			// The type attribute picks the kind of entity; a missing or other value gives an item.
			XValue type = values.get(VocabularyCModel.ATTRIBUTE_TYPE);
			IEntity entity;
			if (type != null && type.toString().equals(VocabularyCModel.Type.Statement.name())) {
				entity = itemSet.getStatementById(id);
				if (entity == null) {
					// A missing subject, predicate or object is passed as null.
					entity = itemSet.createAndAddStatement(id, (XId) values.get(VocabularyItemSet.PROP_STMT_SUBJECT),
							(XId) values.get(VocabularyItemSet.PROP_STMT_PREDICATE),
							(XId) values.get(VocabularyItemSet.PROP_STMT_OBJECT), changeData);
				}
			} else if (type != null && type.toString().equals(VocabularyCModel.Type.Property.name())) {
				entity = itemSet.getPropertyById(id);
				if (entity == null) {
					// A property takes its entity from the subject attribute, its key from the
					// predicate and its value from the content value attribute.
					entity = itemSet.createAndAddProperty(id, (XId) values.get(VocabularyItemSet.PROP_STMT_SUBJECT),
							(XId) values.get(VocabularyItemSet.PROP_STMT_PREDICATE),
							values.get(VocabularyCModel.ATTRIBUTE_CONTENT_VALUE), changeData);
				}
			} else {
				entity = itemSet.getOrCreateAndAddItem(id, changeData);
			}
			// Every value read becomes an attribute, including the type and the ids used above;
			// attributes absent from the files stay unchanged.
			for (Map.Entry<XId, XValue> e : values.entrySet()) {
				entity.setAttribute(e.getKey(), e.getValue());
			}
		}

		@Override
		public void writeBackToSource(IItemSet itemSet) throws IOException {
			IEntity entity = itemSet.getEntityById(Base.toId(this.name));
			if (entity == null) {
				throw new IOException("No entity '" + this.name + "' to write back");
			}
			// The item file is rewritten from the entity's current attributes, while externally
			// kept attributes go only to their own files.
			Map<XId, String> externals = shouldPersistInExternalFile();
			Properties props = new Properties();
			for (Iterator<XId> it = entity.attributes(); it.hasNext();) {
				XId id = it.next();
				XValue value = entity.getAttribute(id);
				if (value == null) {
					continue;
				}
				if (externals.containsKey(id)) {
					Files.write(external(externals.get(id)).toPath(), value.toString().getBytes(charset()));
					continue;
				}
				Value v = KgifItemSetWrite.toValue(value);
				// String values keep the bare id as key; other types get "@TYPE", e.g. "size@T",
				// so readValues restores the type. Collection entries are joined by single spaces,
				// which the white space split reads back.
				String key = value.getType() == ValueType.String ? id.toString() : id.toString() + TYPE_SEPARATOR + v.getType();
				props.setProperty(key, v.getText() != null ? v.getText() : String.join(" ", v.getEntries()));
			}
			DataFileSource.this.handler.write(DataFileSource.this.handler.getFile(DataFileSource.this.dir, this.name), props);
		}

	}

}

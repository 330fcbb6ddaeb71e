package de.dalsano.ksource;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.service.ServiceState;
import de.dalsano.itemset.IItemSet;

import java.io.IOException;
import java.util.Map;

import org.zallalix.base.XId;

/**
 * A knowledge source outside the item set (a wiki, a directory of data files) whose items are read
 * into an item set and may be written back. Life cycle: {@link #init}, {@link #addBuiltIns}, then
 * {@link #start()} refreshes in the background until done or {@link #stop()}.
 */
public interface ISource extends Iterable<ISourceItem> {

	boolean canWrite();

	/** @return the namespace of this source, unique among sources */
	String getPrefix();

	/** Called once the item set is loaded; from then on changes may be written back. */
	void enableWriteBackMode(IItemSet itemSet, EventBus eventBus);

	void init(IItemSet itemSet);

	/** Reads all source items into the item set, in the calling thread. */
	void refresh_sync(IItemSet itemSet) throws IOException;

	/** @return the attributes this source keeps in files of their own, with the file extension */
	Map<XId, String> shouldPersistInExternalFile();

	/** @return the number of source items */
	int size();

	void start();

	void stop();

	ServiceState getServiceState();

	/** Adds the items this source needs, e.g. its own item (see {@link KSources#getSourceId}). */
	void addBuiltIns(IItemSet itemSet);

	String getLabel();

	XId getId();

}

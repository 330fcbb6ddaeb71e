/*
 * Lets triple-index writers add and remove (subject, predicate, object) triples in an IItemSet.
 * index stores each triple as a new statement stamped with change data from the current time, the
 * fixed creator and source strings, and the attribute map given at construction. deIndex deletes
 * every statement that getStatementsFor returns for the triple.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IStatement;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.IRemovableTripleSink;

/**
 * Adapter that changes the equivalent methods in {@link IItemSet} into
 * {@link IRemovableTripleSink}.
 * 
 * 
 */
public class ItemSetRemovableTripleSinkAdapter implements
		IRemovableTripleSink<XId, XId, XId> {

	public static ItemSetRemovableTripleSinkAdapter create(IItemSet itemSet, String createdBy,
	        String creationSource, Map<XId, XValue> attributes) {
		return new ItemSetRemovableTripleSinkAdapter(itemSet, createdBy, creationSource, attributes);
	}

	private final Map<XId, XValue> attributes;

	private final String createdBy;
	private final String creationSource;
	private final IItemSet itemSet;

	/**
	 * Reads the clock once, so last-modified and creation date are the same instant. Each call
	 * builds fresh change data, so deletions within one deIndex run may carry slightly different
	 * times.
	 */
	private IChangeData createCurrentChangeData() {
		final long now = TimeProvider.getCurrentTimeInMillis();
		return new IChangeData() {

			@Override
			public long getLastModifiedUTC() {
				return now;
			}

			@Override
			public String getCreationSource() {
				return ItemSetRemovableTripleSinkAdapter.this.creationSource;
			}

			@Override
			public long getCreationDateUTC() {
				return now;
			}

			@Override
			public String getCreatedBy() {
				return ItemSetRemovableTripleSinkAdapter.this.createdBy;
			}
		};
	}

	public ItemSetRemovableTripleSinkAdapter(IItemSet itemSet, String createdBy, String creationSource,
			Map<XId, XValue> attributes) {
		this.itemSet = itemSet;
		this.createdBy = createdBy;
		this.creationSource = creationSource;
		this.attributes = attributes;
	}

	@Override
	public boolean deIndex(XId s, XId p, XId o) {
		// Starts false, so a triple with no matching statements reports false. The |= keeps true
		// once any deletion succeeds (results false, true, false yield true) and never stops the
		// loop early.
		boolean removed = false;
		
		for(IStatement stmt : this.itemSet.getStatementsFor(s, p, o)) {
			removed |= this.itemSet.deleteStatement(stmt.getId(), createCurrentChangeData());
		}
		
		return removed;
	}
	
	@Override
	public boolean index(XId s, XId p, XId o) {
		IChangeData changeData = createCurrentChangeData();
		// The same attributes map instance is handed over for every statement this adapter
		// creates.
		this.itemSet.indexAsNewStatement(s, p, o, changeData, this.attributes);
		// Always reports true, whether or not an equal statement already existed.
		return true;
	}

}

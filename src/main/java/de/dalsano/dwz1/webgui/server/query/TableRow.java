/*
 * Holds one subject of a table query and builds its cells lazily. getCells maps each predicate of
 * the query to a new TableCell bound to this row, and each cell reads the subject from this row.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.inference.IInfModel;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;

/**
 * One row of a {@link TableQuery}: a subject with a cell per predicate of the query.
 */
public class TableRow {

	private final IItemSet itemSet;
	private final IInfModel infModel;
	private final TableQuery query;
	/**
	 * Package visible because TableCell reads the subject from this field when it queries the
	 * inference model, not from its own copy.
	 */
	final XId subjectId;

	public TableRow(IItemSet itemSet, IInfModel infModel, TableQuery query, XId subjectId) {
		this.itemSet = itemSet;
		this.infModel = infModel;
		this.query = query;
		this.subjectId = subjectId;
	}

	/** @return the subject's display string */
	public String getSubject() {
		return ItemSets.toDisplayString(this.itemSet, this.subjectId);
	}

	public Iterator<TableCell> getCells() {
		return Iterators.transform(this.query.getPredicates(), new ITransformer<XId, TableCell>() {
			@Override
			public TableCell transform(XId p) {
				return new TableCell(TableRow.this.itemSet, TableRow.this.infModel, TableRow.this, TableRow.this.subjectId, p);
			}
		});
	}

}

package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.mybase.model.inference.IInfModel;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;

/**
 * One cell of a table query: the objects linked from the row's subject by this cell's predicate,
 * followed by the subject's attribute value for that predicate.
 */
public class TableCell {

    /**
     * Extracts the object of a triple
     */
    static final ITransformer<ITriple<XId, XId, XId>, XId> TRANSFORM_TRIPLE2OBJ = new ITransformer<ITriple<XId, XId, XId>, XId>() {

        @Override
        public XId transform(final ITriple<XId, XId, XId> in) {
            return in.o();
        }

    };

    private final IInfModel infModel;
    private final IItemSet itemSet;

    private final TableRow tableRow;
    /**
     * Queries in this class take the subject from tableRow, not from this field.
     */
    XId predicateId;
    XId subjectId;

    public TableCell(final IItemSet itemSet, final IInfModel infModel, final TableRow tableRow, final XId subjectId,
            final XId predicateId) {
        this.itemSet = itemSet;
        this.infModel = infModel;
        this.tableRow = tableRow;
        this.subjectId = subjectId;
        this.predicateId = predicateId;
    }

    /**
     * @return an iterator of all related object id's of the subject in this
     *         cell
     */
    private Iterator<XId> getObjectIds() {

        /*
         * get all object id's as iterator
         */
        final Iterator<ITriple<XId, XId, XId>> res = this.infModel.getTriples(this.tableRow.subjectId,
                this.predicateId, null);
        // The transform is lazy, so the triples are read only when the cell is rendered.
        return Iterators.transform(res, TRANSFORM_TRIPLE2OBJ);
    }

    /**
     * @return an iterator of <code>String</code>s to render the object(s) of
     *         this cell
     */
    public Iterator<String> getObjects() {
        /* transform each id to the item's displaystring */
        Iterator<String> relIt = Iterators.transform(getObjectIds(), new ITransformer<XId, String>() {

            @Override
            public String transform(final XId itemId) {
                // Each object id is shown through its item's display string.
                return ItemSets.toDisplayString(TableCell.this.itemSet, itemId);
            }

        });
        /* is there a property and is it not assigned to an item? */
        XValue objectValue = getObjectValue();
        // The attribute value comes after the related items. For example, two related items and an
        // attribute 42 give three strings, with "42" last.
        String valueString = objectValue == null ? null : objectValue.toString();
        Iterator<String> propIt;
        if (valueString == null) {
            /* no property available */
            propIt = Iterators.none();
        } else {
            propIt = Iterators.forOne(valueString);
        }
        /* concat both iterators */
        return Iterators.concat(relIt, propIt);
    }

    private XValue getObjectValue() {
        // A subject with no item has no attribute value, so the cell shows only the inferred
        // objects.
        IItem item = this.itemSet.getItemById(this.tableRow.subjectId);
        if (item == null) {
            return null;
        }
        return item.getAttribute(this.predicateId);
    }

}

/*
 * Turns a model's change summary into a VersionSummary for display. toVersionSummary walks each
 * changed object, classifies it by stored type as item, property or statement and by change kind
 * as added, removed or neutral, then fills the matching list. Old state is rebuilt from the
 * summary through ZallalixWrapper, while current state is read from the model.
 * getFieldValueAsItemContent turns id-valued fields into display strings through the item set.
 */
package de.dalsano.dwz1.dui.versions;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.cmodel.content.Contents;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.VocabularyItemSet;
import de.dalsano.itemset.impl.Items;
import de.dalsano.itemset.impl.zallalix.ZallalixWrapper;

import java.util.Iterator;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.base.rmof.XReadableModel;
import org.zallalix.base.rmof.XReadableObject;
import org.zallalix.base.rmof.impl.memory.SimpleObject;
import org.zallalix.base.value.XValue;
import org.zallalix.core.model.delta.ChangeSummaryType;
import org.zallalix.core.model.delta.SummaryModel;
import org.zallalix.core.model.delta.SummaryObject;

public class Versions {

	/**
	 * @return a {@link VersionSummary} based on the given {@link SummaryModel}
	 */
	public static VersionSummary toVersionSummary(XReadableModel xmodel, IItemSet itemSet, SummaryModel sm) {
		VersionSummary vs = new VersionSummary();

		Iterator<Map.Entry<XId, SummaryObject>> objectIt = sm.getChildren();
		while (objectIt.hasNext()) {
			Map.Entry<XId, SummaryObject> entry = objectIt.next();

			XId oid = entry.getKey();
			SummaryObject so = entry.getValue();

			assert so != null;

			// The switch below has no default, so objects of any type other than these three are
			// skipped.
			XValue typeValue = ZallalixWrapper.getTypeValue(xmodel, oid, so);
			VocabularyCModel.Type type = ZallalixWrapper.getType(typeValue);

			ChangeSummaryType cst = so.getChangeSummaryType();
			switch (type) {

			case Item:
				VersionSummaryItem vsi = new VersionSummaryItem();
				CBrowserRenderableContent oldContent = null;
				CBrowserRenderableContent newContent = null;
				switch (cst) {
				// Neutral means the item still exists but changed, so contents are built for both
				// the old (flag true) and new (flag false) state, and the item is listed as
				// changed with both names.
				case Neutral:
					oldContent = ZallalixWrapper.toBrec(xmodel, so, oid, true);
					newContent = ZallalixWrapper.toBrec(xmodel, so, oid, false);
					assert oldContent != null || newContent != null;
					vs.changedItems.add(vsi);
					vsi.oldName = Contents.toString(oldContent);
					vsi.newName = Contents.toString(newContent);
					break;
				// An added item whose new content comes back null is left out of the summary.
				case Added:
					newContent = ZallalixWrapper.toBrec(xmodel, so, oid, false);
					if (newContent != null) {
						vs.addedItems.add(vsi);
						vsi.newName = Contents.toString(newContent);
					}
					break;
				case Removed:
					vs.removedItems.add(vsi);
					oldContent = ZallalixWrapper.toBrec(xmodel, so, oid, true);
					vsi.oldName = Contents.toString(oldContent);
					break;
				default:
				}
				break;

			case Property:
				VersionSummaryProperty vsp = new VersionSummaryProperty();
				XReadableObject newXo = xmodel.getObject(oid);

				// A snapshot of the old state is rebuilt from the summary for removed and changed
				// properties.
				boolean useOldXo = cst != ChangeSummaryType.Added;
				// For an added property oldXo stays null, which is why only the Added branch below
				// avoids reading it.
				SimpleObject oldXo = null;
				if (useOldXo)
					oldXo = ZallalixWrapper.toSimpleObject(xmodel, oid, newXo, so,
					        useOldXo);
				// The name is the predicate field, read from the old snapshot for removed
				// properties and from the current object for added and changed ones.
				vsp.name = getFieldValueAsItemContent(itemSet, cst == ChangeSummaryType.Removed ? oldXo : newXo,
				        VocabularyItemSet.PROP_STMT_PREDICATE);

				switch (cst) {
				case Added:
					vs.addedProperties.add(vsp);
					vsp.newValue = ZallalixUtils.getFieldValue(newXo,
					        VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				case Removed:
					vs.removedProperties.add(vsp);
					vsp.oldValue = ZallalixUtils.getFieldValue(oldXo,
					        VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				// A neutral property is listed as changed with both values, without comparing
				// them.
				case Neutral:
					vs.changedProperties.add(vsp);
					vsp.oldValue = ZallalixUtils.getFieldValue(oldXo,
					        VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					vsp.newValue = ZallalixUtils.getFieldValue(newXo,
					        VocabularyCModel.ATTRIBUTE_CONTENT_VALUE.getId());
					break;
				default:
				}

				break;

			case Statement:
				VersionSummaryStatement vstat = new VersionSummaryStatement();
				XReadableObject xo = xmodel.getObject(oid);
				// Only removed statements are read from a rebuilt old object; added and neutral
				// ones are read from the model as it is now.
				boolean remove = (cst == ChangeSummaryType.Removed);
				XReadableObject lookupObject;
				if (remove) {
					lookupObject = ZallalixWrapper.toSimpleObject(
					        xmodel, oid, xo, so, remove);
				} else {
					lookupObject = xo;
				}

				assert lookupObject != null;

				vstat.s = getFieldValueAsItemContent(itemSet, lookupObject,
				        VocabularyItemSet.PROP_STMT_SUBJECT);
				vstat.p = getFieldValueAsItemContent(itemSet, lookupObject,
				        VocabularyItemSet.PROP_STMT_PREDICATE);
				vstat.o = getFieldValueAsItemContent(itemSet, lookupObject,
				        VocabularyItemSet.PROP_STMT_OBJECT);

				switch (cst) {
				case Added:
					// statement has been added
					vs.addedStatements.add(vstat);
					break;
				case Removed:
					// statement has been removed
					vs.removedStatements.add(vstat);
					break;
				// Neutral statements are still resolved above but go into no list.
				case Neutral:
					// statement is neither added nor removed
					break;
				}
				break;
			}
		}

		return vs;
	}

	/**
	 * The field must hold an XId. A missing value trips the assert, and a value of another type
	 * makes the cast throw a ClassCastException.
	 */
	private static String getFieldValueAsItemContent(IItemSet wrapper, XReadableObject o, XId fieldId) {
		assert o != null;
		XValue v = ZallalixUtils.getFieldValue(o, fieldId);
		assert v != null;
		XId id = (XId)v;
		return Items.getDisplayString(wrapper, id);
	}
}

/*
 * Static helpers that read and write items of an item set: attribute and content access, debug
 * formatting, copying a whole source into a sink, and adding or removing typed relations. The
 * relation helpers take the item's own set and id as subject and pass a relation id from
 * CDS.INSTANCE, plus the change data, on to ItemSets. The map helpers build fresh HashMaps. The
 * lookup helpers return null rather than throwing when an item or value is absent.
 */
package de.dalsano.itemset.impl;

import de.dalsano.cmodel.fact.ChangeDatas;
import de.dalsano.cmodel.fact.IChangeData;
import de.dalsano.cmodel.fact.IHasAttributes;
import de.dalsano.cmodel.fact.IHasReadableAttributes;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.itemset.Attributes;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.itemset.IItemSetSource;
import de.dalsano.itemset.IItemSink;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.zallalix.base.XId;
import org.zallalix.base.value.XV;
import org.zallalix.base.value.XValue;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class Items {

    /**
     * @param item
     * @return the value of the content type URI attribute
     */
    @SuppressWarnings("null")
    public static String getContentTypeUri(IItem item) {
        return Attributes.getStringAttribute(item, VocabularyCModel.ATTRIBUTE_CONTENT_TYPE_URI);
    }

    /**
     * Returns null when the set holds no item with this id; otherwise it returns the item's
     * content rendered as a string.
     */
    public static String getDisplayString(IItemSet itemSet, XId itemId) {
        IItem item = itemSet.getItemById(itemId);
        if(item == null) {
            return null;
        }
        return item.getContent().getContentAsString();
    }

    public static void setContentString(IItem item, String content, long lastModified) {
        // Checked only when assertions are enabled.
        assert content != null;
        // The string is wrapped as an XValue and stored with the caller's timestamp as the
        // content's modification time.
        item.getWritableContent().setContent(XV.toValue(content), lastModified);
    }

    /**
     * @param value
     * @return the debug output
     */
    public static String toDebugString(XValue value) {
        // A null value prints as a code-tagged null instead of throwing.
        if(value == null) {
            return "<code>null</code>";
        }
        String s = value.toString();
        // Multi-line values are fenced in triple braces, so a value printing as "a", newline, "b"
        // becomes {{{a, newline, b}}}. Single-line text is returned as it is.
        if(s.contains("\n")) {
            return "{{{" + s + "}}}";
        }
        return s;
    }

    @SuppressWarnings("unused")
    private static final Logger log = LoggerFactory.getLogger(Items.class);

    /**
     * Copy from a source to a sink (target)
     *
     * @param itemSource
     * @param itemSink
     */
    public static void copy(IItemSetSource itemSource, IItemSink itemSink) {

        // copy items
        Iterator<IItem> itemIt = itemSource.items();
        // Items are copied first, then statements, then attributes, each in the source's iteration
        // order.
        while(itemIt.hasNext()) {
            IItem item = itemIt.next();
            try {
                // A rejected item is skipped and the loop continues; only IllegalArgumentException
                // is caught here.
                itemSink.addItem(item);
            } catch(IllegalArgumentException e) {
                // skip this item
            }
        }

        // copy statements
        Iterator<IStatement> stmtIt = itemSource.statements();
        while(stmtIt.hasNext()) {
            IStatement stmt = stmtIt.next();
            // Unlike items, a failing statement is not caught, so it ends the copy and the
            // attributes are left uncopied.
            itemSink.addStatement(stmt);
        }

        // copy attributes
        Iterator<XId> attIt = itemSource.attributes();
        while(attIt.hasNext()) {
            XId attId = attIt.next();
            XValue attValue = itemSource.getAttribute(attId);
            // A sink attribute with the same id is overwritten; other attributes already in the
            // sink stay.
            itemSink.setAttribute(attId, attValue);
        }
    }

    /**
     * copy the attributes from one item to another
     * 
     * @param source
     * @param target
     */
    public static void copyAttributes(IHasReadableAttributes source, IHasAttributes target) {
        // Every source attribute is written onto the target, replacing any value with the same id;
        // target attributes absent from the source are left in place.
        Iterator<XId> attIt = source.attributes();
        while(attIt.hasNext()) {
            XId attId = attIt.next();
            XValue value = source.getAttribute(attId);
            target.setAttribute(attId, value);
        }
    }

    /**
     * Gives null for an absent attribute, else the value's toString form.
     */
    public static String getAttributeValue(IItem item, XId attributeId) {
        XValue value = item.getAttribute(attributeId);
        if(value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * @param entity
     * @return true if the given entity is not marked as being delete-protected
     */
    public static boolean canBeDeleted(IEntity entity) {
        // Delete protection is a boolean attribute and this returns its negation, so a protected
        // entity gives false.
        boolean isDeleteProtected = Attributes.getBooleanAttribute(entity,
                VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED);
        return !isDeleteProtected;
    }

    public static void setIsDeleteProtected(IItem item, boolean isDeleteProtected) {
        Attributes.setBooleanAttribute(item, VocabularyItemSet.ATTRIBUTE_ACCESS_IS_DELETE_PROTECTED, isDeleteProtected);
    }

    public static void addType(IItem item, XId type, final IChangeData changeData) {
        ItemSets.addRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasType, type, changeData);
    }

    public static void addLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        // Link targets use three relation ids (hasTarget, hasAutoLinkTarget, hasManualLinkTarget);
        // each add/remove pair below passes only its own relation id to ItemSets.
        ItemSets.addRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasTarget, targetId, changeData);
    }

    public static void removeLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        ItemSets.removeRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasTarget, targetId, changeData);
    }

    public static void addAutoLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        ItemSets.addRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasAutoLinkTarget, targetId, changeData);
    }

    public static void removeAutoLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        ItemSets.removeRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasAutoLinkTarget, targetId, changeData);
    }

    public static void addManualLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        ItemSets.addRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasManualLinkTarget, targetId, changeData);
    }

    public static void removeManualLinkTarget(IItem item, XId targetId, final IChangeData changeData) {
        ItemSets.removeRelated(item.itemSet(), item.getId(), CDS.INSTANCE.hasManualLinkTarget, targetId, changeData);
    }

    public static boolean hasType(IItem item, XId type) {
        // Checks the hasType relation, which is the same relation addType writes.
        return item.hasRelated(CDS.INSTANCE.hasType, type);
    }

    public static Map<XId, XValue> getPropertiesAsMap(IItem item) {
        // A new map is built on each call, so changes to it do not reach the item; properties
        // whose value is null are left out.
        Map<XId, XValue> map = new HashMap<XId, XValue>();
        Iterator<XId> it = item.properties();
        while(it.hasNext()) {
            XId propertyId = it.next();
            XValue value = item.getProperty(propertyId);
            if(value != null) {
                map.put(propertyId, value);
            }
        }
        return map;
    }

    public static Map<XId, XValue> getAttributesAsMap(IItem item) {
        // Built the same way as the property map: a fresh HashMap that omits attributes with a
        // null value.
        Map<XId, XValue> map = new HashMap<XId, XValue>();
        Iterator<XId> it = item.attributes();
        while(it.hasNext()) {
            XId attId = it.next();
            XValue value = item.getAttribute(attId);
            if(value != null) {
                map.put(attId, value);
            }
        }
        return map;
    }

    public static IItem getOrCreateItemWithId(IItemSet itemSet, XId id, String contentString,
            final IChangeData changeData) {
        // An existing item is returned as it is; contentString is then ignored and the item's
        // content is not changed.
        IItem item = itemSet.getItemById(id);
        if(item == null) {
            // With no content the set creates a bare item; otherwise ItemSets creates it already
            // holding the string content.
            if(contentString == null) {
                item = itemSet.getOrCreateAndAddItem(id, changeData);
            } else {
                item = ItemSets.createItemWithStringContent(itemSet, id, contentString, changeData);
            }
        }
        return item;
    }

    public static long getChangeDateUTC(IEntity entity) {
        // The timestamp is taken from the entity's change data through ChangeDatas.
        return ChangeDatas.getLastCreationOrModifiedDate(entity.getChangeData());
    }

}

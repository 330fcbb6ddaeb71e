/*
 * Resolves an item name to the set of matching items. It holds the shared read locks of the item
 * set and search engine components while it looks up the ids and fetches each item.
 */
package de.dalsano.dwz1;

import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IItemSet;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.api.MyBaseComponent;

import java.util.HashSet;
import java.util.Set;

import org.zallalix.base.XId;

public class DwzApp {

    /**
     * @param itemName
     * @return all items with the given name
     */
    public static Set<IItem> getItemsByName(String itemName) {
        // The lock is taken before the try, so a failed lock never reaches the unlock in finally.
        // An id with no item adds null to the returned set.
        ModuleManager.get().locks(MyBaseComponent.ItemSet,MyBaseComponent.SearchEngine)
            .readLock().lock();			

        try {
            IMyBase myBase = ModuleManager.get().getMyBase();
            IItemSet itemSet = myBase.itemSet();
            
            Set<XId> itemIds = MyBases.getItemIdsByName(myBase, itemName);
            
            Set<IItem> items = new HashSet<IItem>();
            for(XId id : itemIds) {
                IItem item = itemSet.getItemById(id);
                items.add(item);
            }
            return items;
        } finally {
            ModuleManager.get().locks(MyBaseComponent.ItemSet,MyBaseComponent.SearchEngine)
            .readLock().unlock();
        }
        
    }
}

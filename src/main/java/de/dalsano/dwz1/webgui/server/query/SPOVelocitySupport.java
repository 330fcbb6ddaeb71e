/*
 * Builds the view model for a subject-predicate-object query page. Each of the three positions is
 * resolved on its own, from an id string or a name, into an XId, where null means a wildcard. The
 * constructor derives the title from the display strings of the three positions and picks the
 * index state when all three are wildcards, or the do state otherwise. getResults asks the
 * inference model for triples matching the three positions, with null positions left open.
 */
package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.MyBaseComponent;
import de.dalsano.p13n.shared.Personalisation;

import java.util.Iterator;

import org.zallalix.base.XId;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;

public class SPOVelocitySupport extends DwzBaseVelocitySupport {

    private static final Logger log = LoggerFactory.getLogger(SPOVelocitySupport.class);

    /**
     * @param idStr maybe be "*" or null
     * @param name used if no usable idStr is given
     * @return the {@link XId} for the given id string or name, or null for a wildcard
     */
    private static XId chooseAndGetId(final String idStr, final String name) {
        log.trace("idStr='" + idStr + "' name='" + name + "'");
        XId id = null;
        // A usable id string wins, and the name is consulted only when the id string is null,
        // empty or "*".
        if (idStr == null || idStr.length() == 0 || idStr.equals("*")) {
            if (name == null || name.length() <= 0) {
                return null;
            } else {
                // A name of "*" is a wildcard, just like an empty or missing name.
                if (name.equals("*")) {
                    return null;
                } else {
                    // TODO what about ambiguous names?
                    ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().lock();
                    // The name lookup runs under the MyBase read lock.
                    id = MyBases.getItemIdByName(ModuleManager.get().getMyBase(), name);
                    ModuleManager.get().locks(MyBaseComponent.MyBase).readLock().unlock();
                }
            }
        } else {
            DWZ.get();
            // A usable id string is converted directly, without checking that an item with that id
            // exists.
            id = DwzModel.toRawId(idStr);
        }
        return id;
    }

    public static SPOVelocitySupport create(final IRestlessContext ctx, final String sIdStr, final String pIdStr,
            final String oIdStr, final String sName, final String pName, final String oName) {
        // Each position is resolved independently. For example, s="*" with sName="Berlin" looks
        // Berlin up by name, while p="knows" is used as an id and pName is ignored.
        final XId sId = chooseAndGetId(sIdStr, sName);
        final XId pId = chooseAndGetId(pIdStr, pName);
        final XId oId = chooseAndGetId(oIdStr, oName);
        final Personalisation p13n = ModuleManager.get().getPersonalisation();
        return new SPOVelocitySupport(p13n, ConfParamsDwzModel.MESSAGE_PACKAGES, ctx.getRequestIdentifier(), sId, pId,
                oId);
    }

    /**
     * A wildcard and an id with no item both display as "*", so an unknown id shows the same as a
     * wildcard in the title and query text.
     */
    private static String toString(final XId id) {
        if (id == null) {
            return "*";
        }
        final IItem item = ModuleManager.get().getMyBase().itemSet().getItemById(id);
        if (item == null) {
            return "*";
        }
        return item.getDisplayString();
    }

    /**
     * A null value in any of these fields is a wildcard for that position.
     */
    private final XId sId, pId, oId;

    /**
     * @param p13n
     * @param messagePackages
     * @param requestId
     * @param s query (null = wildcard)
     * @param p query (null = wildcard)
     * @param o query (null = wildcard)
     */
    public SPOVelocitySupport(final Personalisation p13n, final String[] messagePackages, final String requestId,
            final XId s, final XId p, final XId o) {
        super(p13n, messagePackages, requestId, "query", "spo", false);
        this.sId = s;
        this.pId = p;
        this.oId = o;
        // The title reads item display strings through getQuery, so the item set must be readable
        // when this constructor runs.
        this.setTitle(getQuery());
        if (isQueryAll()) {
            this.setState("index");
        } else {
            this.setState("do");
        }
    }

    public String getO() {
        return toString(this.oId);
    }

    public String getP() {
        return toString(this.pId);
    }

    public String getQuery() {
        return "(" + getS() + "," + getP() + "," + getO() + ")";
    }

    /**
     * @return all matching/inferred triples
     */
    public Iterator<ITriple<XId, XId, XId>> getResults() {
        // Null ids are passed on as open positions. When called from querySPOdo, this runs while
        // the ItemSet and InfModel read locks are held.
        return ModuleManager.get().getMyBase().infModel()
                .getTriples(this.sId, this.pId, this.oId);
    }

    public String getS() {
        return toString(this.sId);
    }

    private boolean isQueryAll() {
        return this.sId == null && this.pId == null && this.oId == null;
    }
}

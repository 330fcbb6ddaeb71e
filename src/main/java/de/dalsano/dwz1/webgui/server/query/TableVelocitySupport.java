package de.dalsano.dwz1.webgui.server.query;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwzmodel.DwzModel;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.state.ModuleManager;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.List;

import org.zallalix.base.XId;
import org.zallalix.restless.IRestlessContext;

/**
 * The table query page in state "do": subjects and predicates, each a comma-separated list of
 * item ids or names, give a table of the objects and property values. Create it under the read
 * locks of item set and inference model.
 */
public class TableVelocitySupport extends DwzBaseVelocitySupport {

	private final List<String> unknown = new ArrayList<String>();
	private final TableQuery tableQuery;

	public static TableVelocitySupport create(IRestlessContext ctx, String subjects, String predicates) {
		return new TableVelocitySupport(ctx.getRequestIdentifier(), subjects, predicates);
	}

	private TableVelocitySupport(String requestId, String subjects, String predicates) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "query", "table",
				false);
		IMyBase myBase = ModuleManager.get().getMyBase();
		this.tableQuery = new TableQuery(myBase.itemSet(), myBase.infModel(), toIds(myBase, subjects), toIds(myBase,
				predicates));
	}

	public TableQuery getTableQuery() {
		return this.tableQuery;
	}

	/** @return the entries of the lists that name no item */
	public List<String> getUnknown() {
		return this.unknown;
	}

	/** @return the ids of the items the list names by id or name; unknown entries are left out */
	private List<XId> toIds(IMyBase myBase, String list) {
		List<XId> ids = new ArrayList<XId>();
		for (String s : list.split(",")) {
			s = s.trim();
			if (s.isEmpty()) {
				continue;
			}
			XId id = null;
			try {
				id = DwzModel.toRawId(s);
			} catch (IllegalArgumentException e) {
				// not an id
			}
			if (id == null || myBase.itemSet().getItemById(id) == null) {
				id = MyBases.getItemIdByName(myBase, s);
			}
			if (id == null) {
				this.unknown.add(s);
			} else {
				ids.add(id);
			}
		}
		return ids;
	}

}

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
 * item ids or names, give a table of the objects and property values.
 */
public class TableVelocitySupport extends DwzBaseVelocitySupport {

	private final String subjects;
	private final String predicates;

	public static TableVelocitySupport create(IRestlessContext ctx, String subjects, String predicates) {
		return new TableVelocitySupport(ctx.getRequestIdentifier(), subjects, predicates);
	}

	private TableVelocitySupport(String requestId, String subjects, String predicates) {
		super(ModuleManager.get().getPersonalisation(), ConfParamsDwzModel.MESSAGE_PACKAGES, requestId, "query", "table",
				false);
		this.subjects = subjects;
		this.predicates = predicates;
	}

	public String getSubjects() {
		return this.subjects;
	}

	public String getPredicates() {
		return this.predicates;
	}

	public TableQuery getTableQuery() {
		IMyBase myBase = ModuleManager.get().getMyBase();
		return new TableQuery(myBase.itemSet(), myBase.infModel(), toIds(myBase, this.subjects), toIds(myBase,
				this.predicates));
	}

	/** @return the ids of the items named in the list; unknown entries are left out */
	private static List<XId> toIds(IMyBase myBase, String list) {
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
			if (id != null) {
				ids.add(id);
			}
		}
		return ids;
	}

}

package de.dalsano.mybase.model.api.render;

import java.util.List;

import org.zallalix.base.XId;

/**
 * One row of the related items: a relation in one direction with its targets.
 */
public class RenderRel {

	/** the relation */
	public final XId id;

	/** true if no target of the row is stated */
	public final boolean infd;

	public final List<RenderTarget> targets;

	private final boolean inverse;

	public RenderRel(XId id, boolean inverse, List<RenderTarget> targets) {
		this.id = id;
		this.inverse = inverse;
		this.targets = targets;
		boolean allInfd = true;
		for (RenderTarget t : targets) {
			allInfd &= t.infd;
		}
		this.infd = allInfd;
	}

	/**
	 * @return true if the item is the object of the relation and the targets are its subjects
	 */
	public boolean isInverse() {
		return this.inverse;
	}

}

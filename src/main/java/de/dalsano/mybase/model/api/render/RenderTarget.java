package de.dalsano.mybase.model.api.render;

import org.zallalix.base.XId;

/**
 * One target of a related-items row.
 */
public class RenderTarget {

	public final XId id;

	/** true if the link to the target is only inferred, not stated */
	public final boolean infd;

	public RenderTarget(XId id, boolean infd) {
		this.id = id;
		this.infd = infd;
	}

}

package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.json.JON;

/**
 * A node or link of a {@link LogicalGraph}. Entities of different graphs (e.g. before and after
 * sameAs unification) are equal when they stand for the same thing: a node for the id of its base
 * entity, a link for its triple.
 */
public abstract class LogicalEntity {

	private final LogicalGraph graph;

	public LogicalEntity(LogicalGraph graph) {
		this.graph = graph;
	}

	public LogicalGraph getGraph() {
		return this.graph;
	}

	public abstract JON getJsonAtts();

	/** @return the value that equals and hashCode compare; overridden by {@link LogicalLink} */
	Object key() {
		return ((LogicalNode)this).getBaseEntity().getId();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LogicalEntity && key().equals(((LogicalEntity)other).key());
	}

	@Override
	public int hashCode() {
		return key().hashCode();
	}

}

package de.dalsano.dwzmodel.graph2.logical;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zallalix.base.XId;

/**
 * All relations from one source node to one target node.
 */
public class LogicalLinkContainer {

	private final LogicalNode source;

	private final LogicalNode target;

	private final SortedSet<XId> relationTypes = new TreeSet<XId>();

	LogicalLinkContainer(LogicalNode source, LogicalNode target) {
		this.source = source;
		this.target = target;
	}

	public LogicalNode getSource() {
		return this.source;
	}

	public LogicalNode getTarget() {
		return this.target;
	}

	/** @return the relations, never empty */
	public Set<XId> getRelationTypes() {
		return this.relationTypes;
	}

	boolean addRelationType(XId relation) {
		return this.relationTypes.add(relation);
	}

	/** @return true if either end is a frontier node */
	public boolean isFrontier() {
		return this.source.isFrontier() || this.target.isFrontier();
	}

	@Override
	public String toString() {
		return this.source + "--" + this.relationTypes + "-->" + this.target;
	}

}

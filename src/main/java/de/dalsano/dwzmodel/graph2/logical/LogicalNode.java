package de.dalsano.dwzmodel.graph2.logical;

import de.dalsano.itemset.IItem;

import java.util.Map;
import java.util.TreeMap;

import org.zallalix.base.XId;

/**
 * An item reached while exploring a {@link LogicalGraph}. It is a frontier node until its links
 * have been read. Nodes are equal and ordered by item id.
 */
public class LogicalNode implements Comparable<LogicalNode> {

	private final LogicalGraph graph;

	private final XId itemId;

	/** distance to the nearest start item */
	private final int depth;

	private boolean explored;

	/** number of relations to and from this node */
	private int linkCount;

	private final Map<XId, LogicalLinkContainer> targetId2outgoingLinks = new TreeMap<XId, LogicalLinkContainer>();

	LogicalNode(LogicalGraph graph, XId itemId, int depth) {
		this.graph = graph;
		this.itemId = itemId;
		this.depth = depth;
	}

	/** @return the item, null if the id names no item */
	public IItem getItem() {
		return this.graph.getMyBase().itemSet().getItemById(this.itemId);
	}

	public XId getItemId() {
		return this.itemId;
	}

	public int getDepth() {
		return this.depth;
	}

	/** @return true if the links of this node were not read, so it may have more neighbours */
	public boolean isFrontier() {
		return !this.explored;
	}

	void setExplored() {
		this.explored = true;
	}

	public int getLinkCount() {
		return this.linkCount;
	}

	/** @return one container per target, holding all relations to it */
	public Iterable<LogicalLinkContainer> getOutgoingLinks() {
		return this.targetId2outgoingLinks.values();
	}

	/**
	 * @return true if the relation to the target is new
	 */
	boolean addLink(XId relation, LogicalNode target) {
		LogicalLinkContainer container = this.targetId2outgoingLinks.get(target.itemId);
		if(container == null) {
			container = new LogicalLinkContainer(this, target);
			this.targetId2outgoingLinks.put(target.itemId, container);
		}
		if(!container.addRelationType(relation)) {
			return false;
		}
		this.linkCount++;
		target.linkCount++;
		return true;
	}

	@Override
	public int compareTo(LogicalNode other) {
		return this.itemId.compareTo(other.itemId);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LogicalNode && this.itemId.equals(((LogicalNode)other).itemId);
	}

	@Override
	public int hashCode() {
		return this.itemId.hashCode();
	}

	@Override
	public String toString() {
		return "[" + this.itemId + "]@" + this.depth + (isFrontier() ? "|" : "*");
	}

}

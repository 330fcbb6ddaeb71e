/*
 * A node of the visual graph standing for a sorted set of one or more LogicalNodes, which starts
 * with one node and grows through mergeIn. The first, smallest logical node is primary: it drives
 * compareTo, toString and the exported "xid". equals and hashCode look at the whole set. The JSON
 * attributes carry the minimum depth over all members, and the node is frontier if any member is.
 */
package de.dalsano.dwzmodel.graph2.visual;

import com.google.common.collect.Sets;

import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.json.JON;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zallalix.index.CollectionUtils;

/**
 * A node in the visual graph (visual here means that this is actually rendered
 * in the GUI) that covers for 1..n {@link LogicalNode}s
 */
public class VisualNode extends VisualEntity implements Comparable<VisualNode> {

	/**
	 * Never empty because the constructor adds one node, so first() in getPrimaryLogicalNode
	 * always has an element.
	 */
	private final SortedSet<LogicalNode> logicalNodes;
	private VisualNodeType type = VisualNodeType.normal;

	public VisualNode(VisualGraph visualGraph, LogicalNode logicalNode) {
		super(visualGraph);
		this.logicalNodes = new TreeSet<LogicalNode>();
		this.logicalNodes.add(logicalNode);
	}

	/**
	 * Add the {@link LogicalNode}s of the other node to this node.
	 */
	public void mergeIn(VisualNode secondaryNode) {
		// Duplicates are absorbed by the set, and the primary node changes if the merged node
		// holds a smaller logical node.
		this.logicalNodes.addAll(secondaryNode.getLogicalNodes());
	}

	@Override
	public int compareTo(VisualNode o) {
		// Only primaries are compared, so nodes sharing a primary but holding different sets
		// compare as 0.
		return getPrimaryLogicalNode().compareTo(o.getPrimaryLogicalNode());
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof VisualNode) {
			VisualNode o = (VisualNode) other;
			return CollectionUtils.equalSets(getLogicalNodes(), o.getLogicalNodes());
		}
		return false;
	}

	@Override
	public JON getJsonAttributes() {
		JON jsonAttributes = JON.create();
		// Starts at MAX_VALUE so the first member always replaces it, e.g. member depths 3 and 1
		// export depth 1.
		int minDepth = Integer.MAX_VALUE;
		for (LogicalNode n : this.logicalNodes) {
			minDepth = Math.min(minDepth, n.getDepth());
		}
		jsonAttributes.putInt("depth", minDepth);
		jsonAttributes.putInt("typenumber", this.type.ordinal());
		jsonAttributes.putString("xid", getPrimaryLogicalNode().getItemId().toString());
		return jsonAttributes;
	}
	
    @Override
    public Set<String> getCssClasses() {
        Set<String> css = Sets.newHashSet(super.getCssClasses());
        if(isFrontier()) {
            css.add(VisualGraphs.CSS_CLASS_FRONTIER);
        }
        return css;
    }

	boolean isFrontier() {
		boolean isFrontier = false;
		for (LogicalNode n : this.logicalNodes) {
			// OR over all members, so one frontier member makes the whole node frontier.
			isFrontier |= n.isFrontier();
		}
		return isFrontier;
	}

	public String getLabel() {
		return VisualGraphs.toLabel(getVisualGraph(), getLogicalNodes());
	}

	public SortedSet<LogicalNode> getLogicalNodes() {
		return this.logicalNodes;
	}

	public LogicalNode getPrimaryLogicalNode() {
		return getLogicalNodes().first();
	}

	@Override
	public int hashCode() {
		// The product of the member hashes does not depend on order, which matches the set-based
		// equals.
		int hash = 1;
		for (LogicalNode n : getLogicalNodes()) {
			hash *= n.hashCode();
		}
		return hash;
	}

	@Override
	public String toString() {
		// Shows the primary node and the member count, e.g. "[#2]" after one merge of a distinct
		// node.
		return getPrimaryLogicalNode().toString() + "[#" + this.logicalNodes.size() + "]";
	}

	public void setType(VisualNodeType type) {
		this.type = type;
	}

}

package de.dalsano.dwzmodel.graph2.logical;

import de.dalsano.dwzmodel.graph2.visual.RelationPreferences;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.zallalix.base.XId;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;

/**
 * The neighbourhood of some start items in the model, read up to a depth and a node count.
 */
public class LogicalGraph {

	/** Most preferred relation first, then by subject, object and relation */
	private static final Comparator<ITriple<XId, XId, XId>> NEIGHBOUR_ORDER = Comparator
			.comparingDouble((ITriple<XId, XId, XId> t) -> -RelationPreferences.getRelationPreference(t.p()))
			.thenComparing(ITriple::s).thenComparing(ITriple::o).thenComparing(ITriple::p);

	private final IMyBase myBase;

	private final SortedMap<XId, LogicalNode> nodes = new TreeMap<XId, LogicalNode>();

	private final SortedSet<LogicalNode> centralNodes = new TreeSet<LogicalNode>();

	private int relationCount;

	public LogicalGraph(IMyBase myBase) {
		this.myBase = myBase;
	}

	/**
	 * Adds the start items at depth 0, then reads the links (stated and inferred, in both
	 * directions) of the nodes level by level, adding each new neighbour one level deeper. Nodes at
	 * maxDepth are not read. Once the graph holds maxNodes nodes no new node is added and no
	 * further node is read. Nodes whose links were not read stay frontier nodes.
	 * 
	 * @param centralItemIds the start items, shown as central nodes
	 * @param secondaryItemIds further start items, not central
	 */
	public void explore(SortedSet<XId> centralItemIds, SortedSet<XId> secondaryItemIds, int maxDepth, int maxNodes) {
		List<LogicalNode> level = new ArrayList<LogicalNode>();
		for(XId id : centralItemIds) {
			LogicalNode node = getOrCreateNode(id, 0, level);
			this.centralNodes.add(node);
		}
		for(XId id : secondaryItemIds) {
			getOrCreateNode(id, 0, level);
		}
		for(int depth = 0; depth < maxDepth && !level.isEmpty(); depth++) {
			List<LogicalNode> nextLevel = new ArrayList<LogicalNode>();
			for(LogicalNode node : level) {
				if(this.nodes.size() >= maxNodes) {
					return;
				}
				explore(node, maxNodes, nextLevel);
			}
			level = nextLevel;
		}
	}

	private void explore(LogicalNode node, int maxNodes, List<LogicalNode> nextLevel) {
		node.setExplored();
		XId id = node.getItemId();
		List<ITriple<XId, XId, XId>> triples = Iterators.toList(this.myBase.infModel().getTriples(id, null, null));
		triples.addAll(Iterators.toList(this.myBase.infModel().getTriples(null, null, id)));
		triples.sort(NEIGHBOUR_ORDER);
		for(ITriple<XId, XId, XId> t : triples) {
			if(t.s().equals(t.o())) {
				continue;
			}
			boolean outgoing = t.s().equals(id);
			XId otherId = outgoing ? t.o() : t.s();
			LogicalNode other = this.nodes.get(otherId);
			if(other == null) {
				if(this.nodes.size() >= maxNodes) {
					continue;
				}
				other = getOrCreateNode(otherId, node.getDepth() + 1, nextLevel);
			}
			boolean added = outgoing ? node.addLink(t.p(), other) : other.addLink(t.p(), node);
			if(added) {
				this.relationCount++;
			}
		}
	}

	/** Adds a new node also to the list */
	private LogicalNode getOrCreateNode(XId id, int depth, List<LogicalNode> newNodes) {
		LogicalNode node = this.nodes.get(id);
		if(node == null) {
			node = new LogicalNode(this, id, depth);
			this.nodes.put(id, node);
			newNodes.add(node);
		}
		return node;
	}

	public IMyBase getMyBase() {
		return this.myBase;
	}

	public Iterable<LogicalNode> getCentralNodes() {
		return this.centralNodes;
	}

	/** @return the node, null if the item was not reached */
	public LogicalNode getNodeById(XId itemId) {
		return this.nodes.get(itemId);
	}

	public Iterable<LogicalNode> getNodes() {
		return this.nodes.values();
	}

	/** @return the link containers of all nodes */
	public Iterator<LogicalLinkContainer> getOutgoingLinks() {
		return Iterators.cascade(this.nodes.values().iterator(),
				(LogicalNode node) -> node.getOutgoingLinks().iterator());
	}

	public String getStats() {
		int frontier = 0;
		for(LogicalNode node : this.nodes.values()) {
			frontier += node.isFrontier() ? 1 : 0;
		}
		return "LogicalGraph " + this.nodes.size() + " nodes (" + frontier + " frontier), " + this.relationCount
				+ " relations, central " + this.centralNodes;
	}

}

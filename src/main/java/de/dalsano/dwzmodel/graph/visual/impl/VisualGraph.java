/*
 * Builds a graph ready for rendering: visual nodes, links between them, central nodes and caption
 * entries. Two lookup structures sit beside the node and link sets. One maps each logical node to
 * its visual node. The other indexes links by start node and by the predicate of the link's
 * logical triple. addLink and removeLink change the link set only when that index reports success,
 * which keeps the two in step. removeNode drops a node's links before the node itself.
 * sortMostBoringNodesFirst recounts links per node before ordering the nodes.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.dwzmodel.graph.visual.IVisualGraph;
import de.dalsano.dwzmodel.graph.visual.IVisualLink;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.dwzmodel.graph.visual.VisualNodes;
import de.dalsano.json.JON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.index.impl.MapMapSetIndex;
import org.zallalix.index.iterator.IFilter;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * a prepared graph that merely has to be rendered
 */
public class VisualGraph implements IVisualGraph {

	private static final Logger log = LoggerFactory.getLogger(VisualGraph.class);

	private final List<ICaptionEntry> captionEntries = new ArrayList<ICaptionEntry>();

	/** nodes closest to the center (not necessarily real center) */
	private final Set<IVisualNode> centralNodes = new HashSet<IVisualNode>();

	/**
	 * Holds only the first visual node created for each logical node. A later node for the same
	 * logical node is still added to nodes but never appears here.
	 */
	private transient Map<LogicalNode, IVisualNode> logical2visualNode = new HashMap<LogicalNode, IVisualNode>();

	private final Set<IVisualLink> links = new HashSet<IVisualLink>();

	private final LogicalGraph logicalGraph;

	/** Set of all nodes */
	private final Set<IVisualNode> nodes = new HashSet<IVisualNode>();

	/**
	 * Start node -> predicate XId -> set of links. This index decides whether addLink and
	 * removeLink take effect.
	 */
	transient MapMapSetIndex<IVisualNode, XId, IVisualLink> s_p_2link = MapMapSetIndex
			.createWithSmallSets();

	/**
	 * @param logicalGraph the logical graph behind this VisualGraph
	 */
	public VisualGraph(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;
	}

	/**
	 * When the index returns false, links is left untouched and false is returned, so links holds
	 * only indexed links.
	 */
	public boolean addLink(IVisualLink visualLink) {
		IVisualNode startNode = visualLink.getStart();
		ITriple<XId, XId, XId> triple = visualLink.getLogicalLink().asTriple();

		boolean success = this.s_p_2link.index(startNode, triple.p(), visualLink);

		if(success) {
			this.links.add(visualLink);
		}
		return success;
	}

	public boolean containsNode(IVisualNode node) {
		return this.nodes.contains(node);
	}

	/**
	 * Create a {@link IVisualNode} for the given logical node and add it to my
	 * {@link #nodes}
	 * 
	 * @param logicalNode to create a {@link IVisualNode} for
	 * @return a new {@link IVisualNode} added to this graph
	 */
	public IVisualNode createAndAddNode(LogicalNode logicalNode, JON jsonAtts) {
		IVisualNode node = VisualFactory.createVisualNode(this, logicalNode, jsonAtts);
		this.nodes.add(node);
		// Checked after the node is already in nodes, so a duplicate logical node still adds a new
		// visual node but keeps the earlier mapping.
		IVisualNode v = this.logical2visualNode.get(logicalNode);
		if(v == null) {
			this.logical2visualNode.put(logicalNode, node);
		} else {
			log.warn("HE? " + logicalNode);
		}
		return node;
	}

	@Override
	public List<ICaptionEntry> getCaptions() {
		return this.captionEntries;
	}

	@Override
	public Set<IVisualNode> getCentralNodes() {
		return this.centralNodes;
	}

	@Override
	public Iterable<IVisualLink> getLinks() {
		return this.links;
	}

	/**
	 * Scans every link in turn and collects into a new set those whose start or end equals the
	 * node.
	 */
	public Set<IVisualLink> getLinksConnectedTo(final IVisualNode node) {
		return Iterators.toSet(Iterators.filter((getLinks().iterator()),
				new IFilter<IVisualLink>() {

					@Override
					public boolean matches(IVisualLink link) {
						return link.getStart().equals(node) || link.getEnd().equals(node);
					}

				}));
	}

	public LogicalGraph getLogicalGraph() {
		return this.logicalGraph;
	}

	@Override
	public int getNodeCount() {
		return this.nodes.size();
	}

	@Override
	public Iterable<IVisualNode> getNodes() {
		return this.nodes;
	}

	public boolean removeLink(IVisualLink visualLink) {

		// These checks run only with assertions enabled. Each scans all mapped visual nodes to
		// confirm that both ends of the link belong to this graph.
		assert this.logical2visualNode.values().contains(visualLink.getStart()) : "Link.start not found ("
				+ visualLink.getStart() + ") start of " + visualLink;

		assert this.logical2visualNode.values().contains(visualLink.getEnd()) : "found no end of " + visualLink;

		IVisualNode startNode = visualLink.getStart();
		ITriple<XId, XId, XId> t = visualLink.getLogicalLink().asTriple();

		// Uses the same key as addLink (start node and predicate), so the link's start and logical
		// link must be unchanged since it was added.
		boolean success = this.s_p_2link.deIndex(startNode, t.p(), visualLink);
		if(success) {
			this.links.remove(visualLink);
		}

		return success;
	}

	/**
	 * Remove node and its incoming/outgoing links.
	 * 
	 * @param node to remove.
	 */
	public void removeNode(IVisualNode node) {

		// remove links before the node
		Set<IVisualLink> toBeRemoved = new HashSet<IVisualLink>();
		// Matching links are gathered first because removeLink changes the links set, and removing
		// while iterating over it would fail.
		for (IVisualLink visualLink : getLinks()) {
			if(visualLink.getStart().equals(node) || visualLink.getEnd().equals(node)) {
				toBeRemoved.add(visualLink);
			}
		}
		for (IVisualLink visualLink : toBeRemoved) {
			removeLink(visualLink);
		}

		this.nodes.remove(node);
		// Removing through the values view also drops the logical-node key that pointed to this
		// node.
		this.logical2visualNode.values().remove(node);
	}

	public List<IVisualNode> sortMostBoringNodesFirst() {
		// The comparator reads getLinkCount, so the counts are refreshed from the current links
		// first.
		updateLinkCounts();
		List<IVisualNode> list = new ArrayList<IVisualNode>(this.nodes.size());
		list.addAll(this.nodes);
		Collections.sort(list, new Comparator<IVisualNode>() {

			@Override
			public int compare(IVisualNode a, IVisualNode b) {
				int markA = VisualNodes.isMarked(a) ? 1 : 0;
				int markB = VisualNodes.isMarked(b) ? 1 : 0;
				// Ascending by link count plus one for a marked node. A with 2 links unmarked
				// scores 2, B with 1 link marked scores 2, so they compare equal and keep their
				// HashSet iteration order.
				int i = (a.getLinkCount() + markA) - (b.getLinkCount() + markB);
				if(i != 0) {
					return i;
				}
				return 0;
			}

		});
		return list;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("=== VisualGraph\n");
		b.append("central: " + getCentralNodes() + "\n");
		b.append("id2node: ");
		for (Map.Entry<LogicalNode, IVisualNode> e : this.logical2visualNode.entrySet()) {
			b.append("\n  " + e.getKey() + " -> "
					+ e.getValue().getPrimaryLogicalNode().getBaseEntity().getId() + " ");
		}
		b.append("\n");
		b.append("nodes: ");
		for (IVisualNode visualNode : getNodes()) {
			b.append("\n" + visualNode.toString());
		}
		b.append("\n");
		b.append("links: ");
		for (IVisualLink visualLink : getLinks()) {
			b.append("\n" + visualLink.toString());
		}
		return b.toString();
	}

	/** update {@link VisualNode}s and their number of links. */
	void updateLinkCounts() {
		// reset links count
		for (IVisualNode node : getNodes()) {
			// Counts are zeroed first so that repeated calls do not add up across runs.
			node.setLinkCount(0);
		}
		// and add links to existing node(s).
		for (IVisualLink link : this.links) {
			// Each link adds one to both of its ends. A link whose start equals its end adds 2 to
			// that single node.
			IVisualNode start = link.getStart();
			start.setLinkCount(start.getLinkCount() + 1);
			IVisualNode end = link.getEnd();

			end.setLinkCount(end.getLinkCount() + 1);
		}
	}

	/**
	 * Returns null for a logical node that has no mapped visual node.
	 */
	public IVisualNode getVisualByLogicalNode(LogicalNode logicalNode) {
		return this.logical2visualNode.get(logicalNode);
	}

}

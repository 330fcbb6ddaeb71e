package de.dalsano.dwzmodel.graph2.visual;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zallalix.base.XId;
import org.zallalix.index.impl.TripleSetIndexImpl;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A graph which can be visualized to the user with nodes which stand for 1..n {@link LogicalNode}s and links which stand for
 * relations between them or other visual links.
 */
public class VisualGraph {

	private final List<CaptionEntry> captionEntries = new ArrayList<CaptionEntry>();

	/* central nodes in sorted order */
	private final SortedSet<VisualNode> centralNodes = new TreeSet<VisualNode>();

	/**
	 * Keyed by (source, relation type, target). This index and visualLinks must hold the same
	 * links, so createLink and remove always update both.
	 */
	private final TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink> linkIndex = new TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink>();

	private final Map<LogicalNode, VisualNode> logical2visualNodes = new HashMap<LogicalNode, VisualNode>();

	private final LogicalGraph logicalGraph;

	private final SortedSet<VisualLink> visualLinks = new TreeSet<VisualLink>();

	/**
	 * Central nodes get their visual nodes before any link exists, so getCentralNodes is filled
	 * right after construction.
	 */
	public VisualGraph(LogicalGraph logicalGraph) {
		this.logicalGraph = logicalGraph;

		/* add all the central nodes */
		for (LogicalNode centralLogicalNode : logicalGraph.getCentralNodes()) {
			VisualNode centralVisualNode = getOrCreateNode(centralLogicalNode);
			this.centralNodes.add(centralVisualNode);
		}
	}

	/**
	 * @param visualType
	 *            {@link VisualType}
	 * @param label
	 *            caption label
	 * @return a new caption entry
	 */
	public CaptionEntry createCaption(VisualType visualType, String label) {
		CaptionEntry captionEntry = new CaptionEntry(visualType, label);
		this.captionEntries.add(captionEntry);
		return captionEntry;
	}

	/**
	 * @return a new link instance which is indexed in the graph
	 */
	public VisualLink createLink(LogicalNode logicalSource, XId relationType, LogicalNode logicalTarget) {
		// Logical nodes not yet in the graph get a visual node here, so linking to one also adds
		// it to the node count.
		VisualNode visualSource = getOrCreateNode(logicalSource);
		VisualNode visualTarget = getOrCreateNode(logicalTarget);
		return createLink(visualSource, relationType, visualTarget);
	}

	/**
	 * @return a new link with the given properties
	 */
	public VisualLink createLink(VisualNode visualSource, XId relationType, VisualNode visualTarget) {
		// visualLinks is a sorted set, so a link that compares equal to one already held (same
		// source, target and relation type) is not added again, while the index call still runs.
		VisualLink visualLink = new VisualLink(this, visualSource, relationType, visualTarget);
		this.visualLinks.add(visualLink);
		this.linkIndex.index(visualSource, relationType, visualTarget, visualLink);
		return visualLink;
	}

	/**
	 * @return a new or existing {@link VisualNode}
	 */
	public VisualNode getOrCreateNode(LogicalNode logicalNode) {
		// One visual node per logical node key. Later calls for the same logical node return the
		// same instance.
		VisualNode visualNode = this.logical2visualNodes.get(logicalNode);
		if (visualNode == null) {
			visualNode = new VisualNode(this, logicalNode);
			this.logical2visualNodes.put(logicalNode, visualNode);
		}
		return visualNode;
	}

	public Iterable<CaptionEntry> getCaptions() {
		return this.captionEntries;
	}

	/**
	 * @return the initial central nodes
	 */
	public SortedSet<VisualNode> getCentralNodes() {
		return this.centralNodes;
	}

	/**
	 * indexed by (source,relationType,target) -> {@link VisualLink}
	 * 
	 * @return the underlying index storing the links
	 */
	public TripleSetIndexImpl<VisualNode, XId, VisualNode, VisualLink> getLinkIndex() {
		return this.linkIndex;
	}

	/**
	 * @return the (sorted) links between the involved (visual) nodes. See
	 *         {@link VisualLink#compareTo(VisualLink)} for sort criteria.
	 */
	public Iterable<VisualLink> getLinks() {
		return this.visualLinks;
	}

	/**
	 * @return the logical graph representation (unchanged since the creation of
	 *         this {@link VisualGraph})
	 */
	public LogicalGraph getLogicalGraph() {
		return this.logicalGraph;
	}

	/**
	 * @return the number of (visual) nodes
	 */
	public int getNodeCount() {
		return this.logical2visualNodes.values().size();
	}

	/**
	 * @return a collection of created {@link VisualNode}s that cover for 1..n
	 *         {@link LogicalNode}s each.
	 */
	public Iterable<VisualNode> getNodes() {
		return this.logical2visualNodes.values();
	}

	/**
	 * @return the visual node covering the logical node.
	 */
	public VisualNode getVisualByLogicalNode(LogicalNode logicalNode) {
		return this.logical2visualNodes.get(logicalNode);
	}

	/**
	 * Remove a visual link from the graph.
	 */
	public void remove(VisualLink visualLink) {
		// Remove from both the sorted set and the index to keep them in step.
		this.visualLinks.remove(visualLink);
		this.linkIndex.deIndex(visualLink.getSource(), visualLink.getRelationType(), visualLink.getTarget(), visualLink);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Only the link index is printed, so nodes without links do not appear.
		b.append(this.linkIndex.toString());
		return b.toString();
	}
	
	private static final Logger log = LoggerFactory.getLogger(VisualGraph.class);

    public void dump() {
    	log.info(toString());
	}

}

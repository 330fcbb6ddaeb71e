package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.mybase.model.Labeler;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.zallalix.base.XId;

/**
 * A mutable graph of {@link LogicalNode}s, keyed by the id of their base entity. Links are kept on
 * their start nodes.
 */
public class LogicalGraph {

	private final IMyBase myBase;

	private final Set<XId> centralNodes = new LinkedHashSet<XId>();

	private final Map<XId, LogicalNode> nodes = new TreeMap<XId, LogicalNode>();

	public LogicalGraph(IMyBase myBase) {
		this.myBase = myBase;
	}

	public IMyBase getMyBase() {
		return this.myBase;
	}

	/** @return the ids of the start nodes; mutable */
	public Set<XId> getCentralNodes() {
		return this.centralNodes;
	}

	/**
	 * @return the node of the entity with the id; an existing node keeps its depth
	 * @throws IllegalArgumentException if the model has no entity with the id
	 */
	public LogicalNode getOrCreateAndAddNode(XId id, int depth) {
		LogicalNode node = this.nodes.get(id);
		if(node == null) {
			node = new LogicalNode(this, getEntity(id), depth);
			this.nodes.put(id, node);
		}
		return node;
	}

	/**
	 * @param equivalentIds ids of entities that stand for the same thing, e.g. by sameAs
	 * @return one node for all of them, keyed by the first of their entities
	 */
	public LogicalNode getOrCreateAndAddNode(SortedSet<XId> equivalentIds, int depth) {
		SortedSet<IEntity> entities = new TreeSet<IEntity>(LogicalNode::compare);
		for(XId id : equivalentIds) {
			entities.add(getEntity(id));
		}
		XId id = entities.first().getId();
		LogicalNode node = this.nodes.get(id);
		if(node == null) {
			node = new UnifiedNode(this, entities, depth);
			this.nodes.put(id, node);
		}
		return node;
	}

	private IEntity getEntity(XId id) {
		IEntity entity = this.myBase.itemSet().getEntityById(id);
		if(entity == null) {
			throw new IllegalArgumentException("No entity '" + id + "'");
		}
		return entity;
	}

	public LogicalNode getNode(XId id) {
		return this.nodes.get(id);
	}

	public Iterable<LogicalNode> getNodes() {
		return this.nodes.values();
	}

	/**
	 * Stores the link on its start node.
	 * 
	 * @return true if the link is new; false for a known link and for a self-link that is not
	 *         shown
	 */
	public boolean indexLink(LogicalLink link, boolean showSelfLinks) {
		if(!showSelfLinks && link.getStartId().equals(link.getEndId())) {
			return false;
		}
		return getNode(link.getStartId()).indexLink(this, link);
	}

	/** @return the label of the item, null for null */
	public String toDisplayString(IItem item) {
		return item == null ? null : Labeler.toLabel(item);
	}

	/**
	 * @return prefix to namespace URI for shortening labels. The model declares no prefixes, so
	 *         labels are shortened to their last path segment.
	 */
	public Map<String, String> getNamespaces() {
		return Collections.emptyMap();
	}

	/** A node standing for several equivalent entities; the first one is its base entity. */
	private static class UnifiedNode extends LogicalNode {

		private final SortedSet<IEntity> baseEntities;

		UnifiedNode(LogicalGraph graph, SortedSet<IEntity> baseEntities, int depth) {
			super(graph, baseEntities.first(), depth);
			this.baseEntities = baseEntities;
		}

		@Override
		public SortedSet<IEntity> getBaseEntities() {
			return this.baseEntities;
		}

	}

}

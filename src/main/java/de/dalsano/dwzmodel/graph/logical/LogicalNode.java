package de.dalsano.dwzmodel.graph.logical;

import com.google.common.collect.ImmutableSortedSet;

import de.dalsano.itemset.EntityType;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.IStatement;
import de.dalsano.json.JON;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import org.zallalix.base.XId;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.ITripleSource;
import org.zallalix.index.impl.FastContainsSerializableTripleIndex;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.MapSetIndex;
import org.zallalix.index.query.ITriple;

/**
 * Implementation of a specific IId, leaf node, which may be an
 * {@link IItem}, {@link IStatement} or {@link IProperty}.
 */
public class LogicalNode extends LogicalEntity implements Comparable<LogicalNode> {
	
	/**
	 * Key under which getJsonAtts exposes the depth.
	 */
	public static final String ATT_DEPTH = "depth";
	
	private final IEntity baseEntity;
	
	/**
	 * links, outgoing from this node, indexed by relation id
	 */
	private transient MapSetIndex<XId, LogicalLink> relId_links = null;
	
	/**
	 * links, outgoing from this node, indexed by targetId
	 */
	private MapSetIndex<XId, LogicalLink> targetId_links = null;
	
	/**
	 * links, outgoing from this node
	 */
	private transient ITripleIndex<XId, XId, XId> tripleIndex = new FastContainsSerializableTripleIndex();
	
	/**
	 * distance to origin
	 */
	private final int depth;
	
	private final JON jsonAtts = JON.create();
	
	public LogicalNode(LogicalGraph logicalGraph, IEntity baseEntity, int depth) {
		super(logicalGraph);
		
		this.baseEntity = baseEntity;
		this.depth = depth;
		
	}
	
	/**
	 * Distance to the origin node of the logical graph
	 * 
	 * @return depth (increasing while moving away from the origin)
	 */
	public int getDepth() {
		return this.depth;
	}
	
	@Override
	public JON getJsonAtts() {
		JON atts = this.jsonAtts;
		atts.putNumber(ATT_DEPTH, getDepth());
		return atts;
	}
	
	/**
	 * Items use the graph's display string. Properties and statements show a type prefix and their
	 * id.
	 */
	public String getLabel() {
		EntityType type = EntityType.getType(this.baseEntity);
		switch(type) {
		case Item:
			return getGraph().toDisplayString((IItem)this.baseEntity);
		case Property:
			IProperty prop = (IProperty)this.baseEntity;
			return "PROPERTY " + prop.getId();
		case Statement:
			IStatement stmt = (IStatement)this.baseEntity;
			return "STATEMENT " + stmt.getId();
		}
		// Reached only for an entity type other than the three handled above.
		throw new AssertionError();
	}
	
	/**
	 * Assumes ids of {@link LogicalNode}s are unique.
	 * 
	 * @param targetId to look for
	 * @return all {@link LogicalLink}s currently known whose target/end is
	 *         'targetId'. The returned set may not change anymore even if more
	 *         {@link LogicalLink}s are added later.
	 */
	public Set<LogicalLink> getLinks(XId targetId) {
		if(this.targetId_links == null) {
			return Collections.emptySet();
		}
		IEntrySet<LogicalLink> set = this.targetId_links.lookup(targetId);
		if(set == null) {
			return Collections.emptySet();
		}
		return set.toSet();
	}
	
	public Set<LogicalLink> getLinksWithType(XId relId) {
		if(this.relId_links == null) {
			return Collections.emptySet();
		}
		IEntrySet<LogicalLink> set = this.relId_links.lookup(relId);
		if(set == null) {
			return Collections.emptySet();
		}
		return set.toSet();
	}
	
	/**
	 * @return the baseEntity
	 */
	public IEntity getBaseEntity() {
		return this.baseEntity;
	}
	
	public Set<XId> getTargetIds() {
		if(this.targetId_links == null) {
			return Collections.emptySet();
		}
		return this.targetId_links.keySet();
	}
	
	public ITripleSource<XId, XId, XId> getTripleIndex() {
		return this.tripleIndex;
	}
	
	/**
	 * Returns false for a link already indexed under its end id, and in that case the triple index
	 * and the relation index are left untouched. This keeps all three indexes holding the same set
	 * of links.
	 */
	public boolean indexLink(LogicalGraph logicalGraph, LogicalLink link) {
		// Both maps are created on the first call only. A node that never gets a link keeps them
		// null, which the getters report as empty sets.
		if(this.targetId_links == null) {
			this.targetId_links = new MapSetIndex<XId, LogicalLink>(new FastEntrySetFactory<LogicalLink>());
		}
		if(this.relId_links == null) {
			this.relId_links = new MapSetIndex<XId, LogicalLink>(new FastEntrySetFactory<LogicalLink>());
		}
		XId endId = link.getEndId();
		// index targetNode-ward link
		boolean success = this.targetId_links.index(endId, link);
		
		if(success) {
			// index outward link
			ITriple<XId, XId, XId> triple = link.asTriple();
			this.tripleIndex.index(triple.s(), triple.p(), triple.o());
			this.relId_links.index(triple.p(), link);
		}
		
		return success;
	}
	
	/**
	 * Orders by entity type first and by id only within one type, so all nodes of the same type
	 * sort next to each other.
	 */
	public static int compare(IEntity o1, IEntity o2) {
		int i = EntityType.getType(o1).compareTo(EntityType.getType(o2));
		if(i != 0) {
			return i;
		} else {
			return o1.getId().compareTo(o2.getId());
		}
	}
	
	@Override
	public int compareTo(LogicalNode o) {
		// Two nodes whose base entities have the same type and id compare as equal.
		return compare(this.baseEntity, o.baseEntity);
	}
	
	/**
	 * @return the base entity
	 */
	public SortedSet<IEntity> getBaseEntities() {
		return ImmutableSortedSet.orderedBy(LogicalNode::compare).add(this.baseEntity).build();
	}
	
}

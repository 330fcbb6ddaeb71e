package de.dalsano.dwzmodel.graph.visual;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.dalsano.dwzmodel.api.VocabularyContextGraph;
import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph.LinkBaseType;
import de.dalsano.dwzmodel.graph.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph.logical.LogicalGraphs;
import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.impl.VisualFactory;
import de.dalsano.dwzmodel.graph.visual.impl.VisualGraph;
import de.dalsano.itemset.CDS;
import de.dalsano.itemset.EntityType;
import de.dalsano.itemset.IEntity;
import de.dalsano.itemset.IItem;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.texthtml.text.EncTool;
import de.dalsano.vocabulary.Vocabularies;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zallalix.base.XId;
import org.zallalix.base.value.XValue;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.MapSetIndex;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.TripleProjection;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Turns a logical graph into a visual graph, serialises it to JSON, and ranks relations when
 * several link the same pair of nodes.
 */
public class VisualGraphs {

	private static final Logger log = LoggerFactory.getLogger(VisualGraphs.class);

	/**
	 * relationPreferences between 0 and 1. Higher number = higher preference.
	 */
	static Map<XId, Double> relationPreferenceMap = new HashMap<XId, Double>();

	static {

		/* Strong relations */
		relationPreferenceMap.put(CDS.INSTANCE.hasType, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasInstance, 0.49);
		relationPreferenceMap.put(CDS.INSTANCE.hasSubType, 0.48);
		relationPreferenceMap.put(CDS.INSTANCE.hasSuperType, 0.47);

		relationPreferenceMap.put(CDS.INSTANCE.hasPart, 0.46);
		relationPreferenceMap.put(CDS.INSTANCE.isPartOf, 0.45);
		relationPreferenceMap.put(CDS.INSTANCE.hasTag, 0.44);
		relationPreferenceMap.put(CDS.INSTANCE.hasTagMember, 0.43);
		relationPreferenceMap.put(CDS.INSTANCE.hasAnnotation, 0.42);
		relationPreferenceMap.put(CDS.INSTANCE.hasAnnotationMember, 0.41);
		relationPreferenceMap.put(CDS.INSTANCE.hasDetail, 0.4);
		relationPreferenceMap.put(CDS.INSTANCE.hasContext, 0.39);

		relationPreferenceMap.put(CDS.INSTANCE.hasBefore, 0.38);
		relationPreferenceMap.put(CDS.INSTANCE.hasAfter, 0.37);
		relationPreferenceMap.put(CDS.INSTANCE.hasTarget, 0.36);
		relationPreferenceMap.put(CDS.INSTANCE.hasSource, 0.35);

		relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkTarget, 0.34);
		relationPreferenceMap.put(CDS.INSTANCE.hasManualLinkSource, 0.33);
		relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkTarget, 0.32);
		relationPreferenceMap.put(CDS.INSTANCE.hasAutoLinkSource, 0.31);

		/* Medium relations */
		relationPreferenceMap.put(CDS.INSTANCE.hasAlias, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasInverse, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.hasSimilar, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.isAliasOf, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.replacedBy, 0.5);
		relationPreferenceMap.put(CDS.INSTANCE.replaces, 0.50);

		/* Less relevant relations */
		relationPreferenceMap.put(CDS.INSTANCE.sameAs, 0.10);
		relationPreferenceMap.put(CDS.INSTANCE.hasRelated, 0.05);

	}

	/**
	 * Adds context-graph attributes to every node and link of the visual graph.
	 */
	static void addContextAttributes(VisualGraph graph) {
		// find context graph attributes from model
		for(IVisualNode node : graph.getNodes()) {
			addContextGraphAttributes(graph.getLogicalGraph().getMyBase(), node);
		}
		for(IVisualLink link : graph.getLinks()) {
			addContextGraphAttributes(graph.getLogicalGraph().getMyBase(), link);
		}
	}

	private static void addContextGraphAttributes(IMyBase myBase, IVisualLink link) {
		final JON jsonAtts = link.getJsonAttributes();
		XId p = link.getLogicalLink().asTriple().p();
		// The escaped predicate becomes the base "class". toJon later appends the link's CSS
		// classes after it, separated by a space. "_t" below joins subject, predicate and object
		// with "--".
		jsonAtts.putString("class", EncTool.escapeCssIdOrClassname(p.toString()));
		Map<XId, XValue> propMap = MyBases.getPropertiesAsMap(myBase, p, false);
		Iterator<Map.Entry<XId, XValue>> it = propMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<XId, XValue> e = it.next();
			XId x = e.getKey();
			// Only properties from the context-graph vocabulary are copied, keyed by their local
			// name.
			if(VocabularyContextGraph._CONTEXT_GRAPH.contains(x)) {
				final String key = Vocabularies.getLocalname(x);
				jsonAtts.putString(key, e.getValue().toString());
			}
		}

		// label
		final String label = link.getLogicalLink().getLabel();
		jsonAtts.putString("label", label);

		// xid
		jsonAtts.putString("xid", p.toString());

		// triple ID
		jsonAtts.putString("_t", link.getLogicalLink().asTriple().s() + "--" +
				link.getLogicalLink().asTriple().p() + "--" + link.getLogicalLink().asTriple().o());
	}

	private static void addContextGraphAttributes(IMyBase myBase, IVisualNode visualNode) {
		final JON jsonAttributes = visualNode.getJsonAttributes();

		// FIXME multiple
		LogicalNode logicalNode = visualNode.getPrimaryLogicalNode();
		IEntity firstEntity = logicalNode.getBaseEntity();
		if(firstEntity != null) {

			// ID
			final XId nodeId = firstEntity.getId();
			final String idStr = nodeId.toString();
			jsonAttributes.putString("xid", idStr);
		}
		EntityType entityType = EntityType.getType(firstEntity);
		if(entityType == EntityType.Item) {
			IItem item = (IItem)firstEntity;
			assert item != null;

			// semantic CSS classes
			Iterator<XId> typeIt = TripleProjection.o(myBase.infModel().getTriples(item.getId(),
					CDS.INSTANCE.hasType, null));
			while(typeIt.hasNext()) {
				XId type = typeIt.next();
				String cssClassName = EncTool.escapeCssIdOrClassname(type.toString());
				visualNode.getCssClasses().add(cssClassName);
			}

			// String atts
			Map<XId, XValue> propMap = MyBases.getAttributesAsMap(myBase, item, true);
			Iterator<Map.Entry<XId, XValue>> it = propMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<XId, XValue> e = it.next();
				XId p = e.getKey();
				if(VocabularyContextGraph._CONTEXT_GRAPH.contains(p)) {
					final String key = Vocabularies.getLocalname(p);
					final XValue value = e.getValue();
					if(value == null) {
						continue;
					}
					switch (value.getType()) {
					case String:
						try {
							// String values that parse as a number are stored as JSON numbers,
							// e.g. "3.5" gives 3.5. Anything else, e.g. "abc", stays a string.
							Double d = Double.parseDouble(value.toString());
							jsonAttributes.putNumber(key, d);
						} catch (NumberFormatException e1) {
							jsonAttributes.putString(key, value.toString());
						}
						break;
					case Boolean:
						// Booleans are stored as the strings "true" or "false", not as JSON
						// booleans.
						jsonAttributes.putString(key, value.toString());
						break;
					case Integer:
					case Long:
					case Double:
						String s = value.toString();
						// Integer, Long and Double all become JSON doubles, e.g. 7 becomes 7.0.
						Double d = Double.parseDouble(s);
						jsonAttributes.putNumber(key, d);
						break;
					// NOTE: Adding other types (e.g. XAddress, Binary) here would need changing API of jsonAttributes
					default:
						log.warn("Could not copy value of type " + value.getType() + " of property " + p);
					}

				}
			}
		}
	}

	private static void addJsonAttributesAndCssClasses(JON targetJon, JON sourceJon, Set<String> cssClasses) {

		// Just add all JSON attributes
		targetJon.putAll(sourceJon);
		// 'class' field HTML-like style
		if(cssClasses != null && !cssClasses.isEmpty()) {
			final String css = toCssString(cssClasses);
			if(css.length() > 0) {
				// Appends to any "class" already copied from the source attributes instead of
				// replacing it.
				targetJon.appendString("class", " ", css);
			}
		}
	}

	/**
	 * Builds a fresh visual graph: sameAs unification, best-link selection, then simplification.
	 */
	public static VisualGraph calculateVisualGraph(IMyBase myBase, LogicalGraph logicalGraph, GraphJob job) {
		VisualGraph visualGraph = toVisualGraph(myBase, logicalGraph, job);

		/* simplify visual graph */
		GraphSimplifier.simplify(myBase, job, visualGraph);

		return visualGraph;
	}

	/**
	 * Expands the graph from the start items one step per round, following
	 * outgoing links of the frontier, and recalculates the visual graph after
	 * each round. Stops when no new links were found or the job's limits on
	 * nodes or depth are reached.
	 */
	public static IVisualGraph createVisualGraph(IMyBase myBase, GraphJob job, List<XId> startItemIds) {
		LogicalGraph logicalGraph = new LogicalGraph(myBase);
		logicalGraph.getCentralNodes().addAll(startItemIds);

		// Explore from start items until maxDepth or maxNodes reached.
		Set<XId> frontierIds = new HashSet<XId>();
		frontierIds.addAll(startItemIds);
		Set<XId> knownNodeIds = new HashSet<XId>();
		Set<XId> nextFrontierIds = new HashSet<XId>();
		// Starts at -1 so the first round runs with depth 0, the depth given to the start items.
		int depth = -1;
		boolean foundNewLinks;
		VisualGraph visualGraph;

		do {
			foundNewLinks = false;
			depth++;
			for(XId frontierNodeId : frontierIds) {

				knownNodeIds.add(frontierNodeId);

				logicalGraph.getOrCreateAndAddNode(frontierNodeId, depth);

				/* get links of node */
				List<LogicalLink> links = LogicalGraphs.explore(myBase, job, logicalGraph, frontierNodeId,
						depth);

				// outgoing
				for(LogicalLink link : links) {
					assert link.getStartId().equals(frontierNodeId) : "link=" + link + " frontier="
							+ frontierNodeId;
					XId endNodeId = link.getEndId();

					// Links to already known nodes are indexed but never expand the frontier, so
					// each node is explored at most once.
					if(knownNodeIds.contains(endNodeId)) {
						// Note: We don't expand this link
						foundNewLinks |= logicalGraph.indexLink(link, job.showSelfLinks);
					} else {
						// new node.
						if(depth < job.maxDepth) {
							// New end nodes are added only while depth < maxDepth. At the last
							// depth, links to unknown nodes are dropped.
							nextFrontierIds.add(endNodeId);
							logicalGraph.getOrCreateAndAddNode(endNodeId, depth + 1);
							foundNewLinks |= logicalGraph.indexLink(link, job.showSelfLinks);
							knownNodeIds.add(endNodeId);

						}
					}
				}
			}

			// move on
			frontierIds = nextFrontierIds;
			nextFrontierIds = new HashSet<XId>();

			// The whole visual graph is rebuilt each round, because the loop condition checks its
			// node count after unification and simplification.
			visualGraph = calculateVisualGraph(myBase, logicalGraph, job);

		} while(foundNewLinks && isSmallerThanJobAllows(job, visualGraph, depth));

		// add context graphs
		addContextAttributes(visualGraph);

		return visualGraph;
	}

	public static IVisualGraph createVisualGraph(IMyBase myBase, List<XId> startItemIds, int maxDepth,
			int maxNodes) {
		GraphJob job = new GraphJob();
		// Negative arguments keep the GraphJob defaults.
		if(maxDepth >= 0)
			job.maxDepth = maxDepth;
		if(maxNodes >= 0)
			job.maxNodes = maxNodes;


		return createVisualGraph(myBase, job, startItemIds);
	}

	// TODO utility to ask model if XId is predicate or type?

	public static double getRelationPreference(XId p) {
		// Predicates not in the map get 0.6, which is above every listed value (the highest is
		// 0.5). So an unlisted predicate beats all listed ones when picking a link.
		Double d = relationPreferenceMap.get(p);
		if(d == null) {
			// Default
			return 0.6;
		}
		return d;
	}

	public static boolean isSmallerThanJobAllows(GraphJob job, IVisualGraph visualGraph, int depth) {
		// Both limits are inclusive. The check runs only after a full round, so the final round
		// can push the node count past maxNodes.
		if((visualGraph.getNodeCount()) >= job.maxNodes)
			return false;
		if(depth >= job.maxDepth)
			return false;
		return true;
	}

	private static String toCssString(Set<String> cssClasses) {
		StringBuilder b = new StringBuilder();
		for(Iterator<String> it = cssClasses.iterator(); it.hasNext(); ) {
			String cssClass = it.next();
			String cssClassName = EncTool.escapeCssIdOrClassname(cssClass);
			b.append(cssClassName);
			if(it.hasNext()) {
				b.append(" ");
			}
		}
		return b.toString();
	}

	/**
	 *
	 * @param visualGraph
	 * @return JSON with captions, nodes and links of the graph
	 */
	public static JON toJon(IVisualGraph visualGraph) {
		JON jon = JON.create();

		// captions
		JON captions = jon.goTo("captions").setTypeAsArray();

		// assign eager numbers to central nodes
		// FIXME this may not work exactly if 2 central nodes map to 1 visual node.
		BiMap<IVisualNode, Integer> map = HashBiMap.create(visualGraph.getNodeCount());
		// Central nodes get the numbers 0..k-1 and the other nodes follow. The numbers are
		// positions in the "nodes" array, and links refer to nodes by them.
		int number = 0;
		for(IVisualNode centralNode : visualGraph.getCentralNodes()) {
			map.put(centralNode, number);
			number++;
		}

		// add non-central nodes
		for(IVisualNode node : visualGraph.getNodes()) {
			if(visualGraph.getCentralNodes().contains(node)) {
				continue;
			}
			map.put(node, number);
			number++;
		}

		// nodes
		JON nodes = jon.goTo("nodes").setTypeAsArray();
		for(int i = 0; i < number; i++) {
			IVisualNode visualNode = map.inverse().get(i);
			String label = visualNode.getPrimaryLogicalNode().getLabel();
			if(label == null) {
				label = visualNode.toString();
			}
			JON n = nodes.createChildValue().putString("label", label);
			/*
			 * TODO for nodes, should add link labels, and then try to replace
			 * link endpoint IDs with labels directly in the JS?
			 */
			addJsonAttributesAndCssClasses(n, visualNode.getJsonAttributes(), visualNode.getCssClasses());
		}

		// links
		JON links = jon.goTo("links").setTypeAsArray();
		for(IVisualLink visualLink : visualGraph.getLinks()) {
			assert visualLink != null;
			// "source" and "target" are the node numbers assigned above, not XIds.
			Integer startNum = map.get(visualLink.getStart());
			assert startNum != null;
			Integer endNum = map.get(visualLink.getEnd());
			assert endNum != null;
			JON lnk = links.createChildValue().putInt("source", startNum).putInt("target", endNum);
			addJsonAttributesAndCssClasses(lnk, visualLink.getJsonAttributes(), visualLink.getCssClasses());
		}

		// links are sorted by source, then target, so same source,target pairs are adjacent
		Comparator<Object> comp = new Comparator<Object>() {
			@Override
			public int compare(Object objA, Object objB) {
				final JON a = (JON)objA;
				final JON b = (JON)objB;
				int i;
				i = a.getInt("source") - b.getInt("source");
				if(i != 0) {
					return i;
				}
				i = a.getInt("target") - b.getInt("target");
				return i;
			}
		};
		// Sorts the link array in place after all links were added.
		Collections.sort(links.getValues(), comp);

		// captions
		for(ICaptionEntry le : visualGraph.getCaptions()) {
			JON caption = captions.createChildValue();
			// The caption type is the lower-cased name of the visual type.
			caption.putString("type", le.getVisualType().toString().toLowerCase());
			caption.putString("label", le.getLabel());
			caption.putString("class", le.getCssString());
			caption.putString("xid", le.getLinkedId().toString());
			caption.putInt("typenumber", le.getTypeNumber());
		}

		return jon;
	}

	/**
	 * Merge logical nodes if sameAs relation
	 *
	 * @param nonUnifiedlogicalGraph
	 * @return an actual logical graph object, not transient view on model.
	 */
	private static LogicalGraph toUnifiedLogicalGraph(IMyBase myBase, LogicalGraph nonUnifiedlogicalGraph,
			GraphJob job) {
		/* build rep map */
		MapSetIndex<XId, XId> entityId2equivalenceSet = new MapSetIndex<XId, XId>(new FastEntrySetFactory());

		// NTH use SubModelCalculator etc. to use propagation of sameAs rule reified with domain hierarchy
		// Can happen at any level in hierarchy (e.g. cat -> mammal or partOfSocialInstitution)
		{
			for(LogicalNode logicalNode : nonUnifiedlogicalGraph.getNodes()) {
				XId startId = logicalNode.getBaseEntity().getId();

				Set<LogicalLink> sameLinks = logicalNode.getLinksWithType(CDS.INSTANCE.sameAs);
				for(LogicalLink sameLogicalLink : sameLinks) {
					XId endId = sameLogicalLink.getEndId();
					if(startId.equals(endId)) {
						continue;
					}
					// Indexed in both directions, so each side sees the other. Each set holds only
					// direct sameAs neighbours; no transitive closure is computed.
					entityId2equivalenceSet.index(startId, endId);
					entityId2equivalenceSet.index(endId, startId);
				}
			}
		}

		// TODO check that infer rules (based on sameAs) already work here

		// reduce nodes based on map
		LogicalGraph unifiedLogicalGraph = new LogicalGraph(myBase);
		for(LogicalNode logicalNode : nonUnifiedlogicalGraph.getNodes()) {
			XId startId = logicalNode.getBaseEntity().getId();

			// Nodes without sameAs partners are copied unchanged, keeping their depth.
			IEntrySet<XId> equivalents = entityId2equivalenceSet.lookup(startId);
			if(equivalents == null || equivalents.isEmpty()) {
				unifiedLogicalGraph.getOrCreateAndAddNode(startId, logicalNode.getDepth());
				continue;
			}

			// String sorting on xid? choose same alphabetically first node
			SortedSet<XId> sorted = new TreeSet<XId>(equivalents.toSet());
			sorted.add(startId);
			// Only the smallest id of the node plus its direct equivalents creates the merged
			// node. Example: A sameAs B gives both the set {A,B}, so A adds a node for {A,B} and B
			// is dropped.
			boolean keep = sorted.first().equals(startId);
			if(keep) {
				// replace it
				unifiedLogicalGraph.getOrCreateAndAddNode(sorted, logicalNode.getDepth());
			}
		}

		// Central ids are copied as they are, including ids whose nodes were merged into another
		// representative.
		unifiedLogicalGraph.getCentralNodes().addAll(nonUnifiedlogicalGraph.getCentralNodes());
		return unifiedLogicalGraph;
	}

	/**
	 *
	 * <p>
	 * There is data for each logical link and node: <code><pre>
	 class (for fields e.g. xid)
	 json attributes for confidence, type and named keys
	 logical link type / base type for
	 Positive,Negative etc and also for central nodes
	 link itself
	 </pre></code>
	 *
	 * @param nonUnifiedlogicalGraph
	 * @return VisualGraph
	 */
	private static VisualGraph toVisualGraph(IMyBase myBase, LogicalGraph nonUnifiedlogicalGraph,
			GraphJob job) {

		// merge nodes
		LogicalGraph unifiedLogicalGraph = toUnifiedLogicalGraph(myBase, nonUnifiedlogicalGraph, job);

		// merge node JSON atts
		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {
			SortedSet<IEntity> unifiedNodeStartEntities = unifiedLogicalNode.getBaseEntities();
			// NOTE: if there are more baseEntities than just unifiedLogicalNode.getBaseEntity(), these
			// may not have been loaded into unifiedLogicalNode by the loop below
			// TODO how to deal with all the entities to make sure all JSONz is loaded in the unified node?
			// TODO re-design, don't load external data into unifiedLogicalNode, better read-only view?
			// TODO re-design, only have a flat LogicalGraph, no sep. unifiedLogicalGraph?
			MapSetIndex<String, JON> unifiedJsonAtts = MapSetIndex.createWithSmallEntrySets();
			for(IEntity unifiedStartEntity : unifiedNodeStartEntities) {
				LogicalNode nonUnifiedlogicalNode = nonUnifiedlogicalGraph.getNode(unifiedStartEntity.getId());
				for(XId targetId : nonUnifiedlogicalNode.getTargetIds()) {
					for(LogicalLink logicalLink : nonUnifiedlogicalNode.getLinks(targetId)) {
						unifiedLogicalNode.indexLink(unifiedLogicalGraph, logicalLink);
					}
				}

				// TODO add cons annotations first? e.g. to specify two different property values?
				//
				// property MUST contain set of possible values
				// cardinality condition on property can state how many of the values must be present
				// - cardinality *
				// - cardinality 1
				// - cardinality +
				// - cardinality + or ? or *
				// - cardinality + or *
				// - cardinality min,max e.g. "1,2" mean data with only one value or (exclusive) two value is ok

				// property may have IDs, e.g. 8.1

				// TODO rules to specify in how many nodes the property is present, and how many nodes of the same
				// type must have unique (exclusive) set of values?

				// TODO rules on property combinations, e.g., like 'has both length and width and depth, but not just length and width'

				// TODO if max is 1, you _can_, in a concrete instance, have MULTIPLE VALUES.
				// however, to be a valid instance MUST have only ONE.
				//
				// violations: clear, invalid, unexpected, unspecified (not defined)
				//
				// same with existence cond: cardinality 3..5 means there must be 3..5 properties of that type.
				// it does not mean, you CANT have more in an instance.

				for(Map.Entry<String, JON> entry : nonUnifiedlogicalNode.getJsonAtts().getKeyValueEntrySet()) {
					// TODO handle multiple flag at some point
					unifiedJsonAtts.index(entry.getKey(), entry.getValue());
				}
				// A key is written only when all entities merged so far agree on a single value.
				// With conflicting values the key is left unset.
				for(String key : unifiedJsonAtts.keySet()) {
					IEntrySet<JON> entry = unifiedJsonAtts.lookup(key);
					Set<JON> set = entry.toSet();
					if(set.size() == 1) {
						// only 1 -> ok, take it for now
						// TODO if multiplicity 1, only add 1. also, allow non-multiplicity for some attributes, e.g. if a tag/label locale...
						JON value = set.iterator().next();
						unifiedLogicalNode.getJsonAtts().putJON(key, value);
					} else {
						// TODO add error
					}
				}
			}
		}

		// create nodes
		VisualGraph visualGraph = new VisualGraph(unifiedLogicalGraph);
		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {
			visualGraph.createAndAddNode(unifiedLogicalNode, unifiedLogicalNode.getJsonAtts());
		}

		// create links
		for(LogicalNode unifiedLogicalNode : unifiedLogicalGraph.getNodes()) {

			for(XId nonUnifiedTargetId : unifiedLogicalNode.getTargetIds()) {
				// no target equivalences are looked up, so only the target itself is used
				IEntrySet<XId> set = null;
				Set<XId> equivalentTargets = new HashSet<XId>();
				equivalentTargets.add(nonUnifiedTargetId);
				if(set != null) {
					equivalentTargets.addAll(set.toSet());
				}
				for(XId targetId : equivalentTargets) {

					if(log.isTraceEnabled()) {
						log.trace("  SELECT " + unifiedLogicalNode.getBaseEntity() + "->" + targetId);
					}

					LogicalLink bestLink = null;
					double bestPreference = 0;

					/*
					 * from all links between logicalNode and neighbour
					 * relation, pick the best(s)
					 */
					Set<LogicalLink> links = unifiedLogicalNode.getLinks(targetId);
					for(LogicalLink logicalLink : links) {

						if(log.isTraceEnabled()) {
							log.trace("INSPECT " + logicalLink);
						}

						ITriple<XId, XId, XId> logicalTriple = logicalLink.asTriple();

						/*
						 * sameAs is treated in previous step. no need to show
						 * them again here.
						 */
						if(logicalTriple.p().equals(CDS.INSTANCE.sameAs)) {
							if(log.isDebugEnabled()) {
								log.debug("Skipping already interpreted link (sameAs) " + logicalLink);
							}
							continue;
						}

						/*
						 * later when everything stable, no need to show those
						 * any more
						 */

						if(MyBases.containsSubTypeTriple(myBase, logicalTriple,
								unifiedLogicalNode.getTripleIndex())) {
							if(log.isDebugEnabled()) {
								log.debug("Skipping redundant link " + logicalLink);
							}
							continue;
						}

						/*
						 * skip self-links. from a DWZModel perspective they're
						 * valid and useful, but here they only make the graph
						 * look crowded.
						 */
						if(logicalTriple.s().equals(logicalTriple.o())) {
							if(log.isInfoEnabled()) {
								log.info("Skipping self-link " + logicalLink);
							}
							continue;
						}

						double pref = VisualGraphs.getRelationPreference(logicalTriple.p());

						// A non-inferred link replaces an inferred best link whatever its
						// preference. Otherwise only a strictly higher preference wins. Example:
						// an inferred hasType (0.5) seen first is replaced by an asserted
						// hasRelated (0.05). In the reverse order, hasType would win on preference
						// (0.5 > 0.05). The outcome therefore depends on the iteration order of
						// the link set.
						boolean betterType = bestLink != null
								&& bestLink.getLinkBaseType() == LinkBaseType.InferredTriple
								&& logicalLink.getLinkBaseType() != LinkBaseType.InferredTriple;
						// bestPreference starts at 0, so any positive preference beats "no link
						// yet"; ties keep the earlier link.
						boolean betterPref = (pref > bestPreference);

						if(betterType || betterPref) {
							// If same type prefer the preference
							bestLink = logicalLink;
							bestPreference = pref;
						}
					}

					if(bestLink != null) {
						if(log.isTraceEnabled()) {
							log.trace("  >> BEST " + bestLink);
						}
						/*
						 * for each found pair between logicalNode and
						 * neighbour, add the best links/predicates to graph
						 */
						IVisualNode source = visualGraph.getVisualByLogicalNode(bestLink.getStart());
						IVisualNode target = visualGraph.getVisualByLogicalNode(bestLink.getEnd());

						/*
						 * TODO avoid oddities like this happening; avoid
						 * filtering in here
						 *
						 * (happens when start or end nodes of link were not in
						 * the node set; e.g. due to restrictions)
						 */
						if(source == null || target == null) {
							continue;
						}
						assert source != null;
						assert target != null;

						IVisualLink visualLink = VisualFactory.createVisualLink(visualGraph, bestLink, source,
								target, bestLink.getJsonAtts());
						visualGraph.addLink(visualLink);
					}

				}
			}
		}

		// set central nodes
		for(XId logicalCentralNodeId : nonUnifiedlogicalGraph.getCentralNodes()) {
			LogicalNode logicalCentralNode = nonUnifiedlogicalGraph.getNode(logicalCentralNodeId);
			// Looked up via the non-unified node. A central node that was merged away may have no
			// visual node and is then not marked central.
			IVisualNode visualNode = visualGraph.getVisualByLogicalNode(logicalCentralNode);
			if(visualNode != null) {
				visualGraph.getCentralNodes().add(visualNode);
			}
		}

		return visualGraph;
	}


}

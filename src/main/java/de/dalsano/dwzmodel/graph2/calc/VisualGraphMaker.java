package de.dalsano.dwzmodel.graph2.calc;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph2.logical.LogicalGraph;
import de.dalsano.dwzmodel.graph2.logical.LogicalLinkContainer;
import de.dalsano.dwzmodel.graph2.logical.LogicalNode;
import de.dalsano.dwzmodel.graph2.visual.CaptionEntry;
import de.dalsano.dwzmodel.graph2.visual.RelationPreferences;
import de.dalsano.dwzmodel.graph2.visual.VisualGraph;
import de.dalsano.dwzmodel.graph2.visual.VisualGraphs;
import de.dalsano.dwzmodel.graph2.visual.VisualLink;
import de.dalsano.dwzmodel.graph2.visual.VisualLinkType;
import de.dalsano.dwzmodel.graph2.visual.VisualNode;
import de.dalsano.dwzmodel.graph2.visual.VisualNodeType;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.zallalix.base.XId;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.IPair;
import org.zallalix.index.impl.FastTripleMap;
import org.zallalix.index.impl.MapMapSetIndex;
import org.zallalix.index.impl.MapSetIndex;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.index.query.KeyKeyKeyEntryTuple;
import org.zallalix.index.query.Pair;
import org.zallalix.index.query.Wildcard;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class VisualGraphMaker {

	private static final Logger log = LoggerFactory.getLogger(VisualGraphMaker.class);

	/**
	 * @param resultSizeMax
	 * @param nodePattern2node
	 * @param pattern2excludedPattern
	 * @return a maximal prefix of best patterns (k), where no patterns may
	 *         exclude another
	 */
	private static List<NodePattern> nodePattern_chooseBest_k(int resultSizeMax,
	        MapSetIndex<NodePattern, LogicalNode> nodePattern2node,
	        MapSetIndex<NodePattern, NodePattern> pattern2excludedPattern) {
		/**
		 * Find best combination of selected (and their included) node patterns.
		 */

		// sort by score
		List<NodePattern> chosenPatterns = new ArrayList<>();
		// This return keeps bestPath non-null below. The exclusion map has exactly the keys of
		// nodePattern2node, so an empty input would leave the search loop unrun.
		if (nodePattern2node.isEmpty()) {
			return chosenPatterns;
		}
		List<NodePattern> topNodePatterns = new ArrayList<>(nodePattern2node.keySet());
		Collections.sort(topNodePatterns);
		// start search from all patterns
		// FIXME how to make this work for resultSizeMax != 4 ???
		Set<NodePattern> bestPath = null;
		double bestPathScore = 0;
		// This is a greedy search from every start pattern. Each pattern excludes itself, and
		// nodePattern_findBestNext skips excluded patterns, so no pattern enters a path twice. The
		// path with the highest total score wins, and ties keep the earlier one.
		for (NodePattern startPattern : pattern2excludedPattern.keySet()) {
			double pathScore = 0;
			Set<NodePattern> path = new HashSet<>();
			path.add(startPattern);
			pathScore += startPattern.getScore();
			Set<NodePattern> excluded = new HashSet<>();
			excluded.addAll(pattern2excludedPattern.lookup(startPattern).toSet());
			// A path ends at resultSizeMax patterns or when no non-excluded pattern with a
			// positive score remains.
			while (path.size() < resultSizeMax) {
				NodePattern nodePattern = nodePattern_findBestNext(pattern2excludedPattern, excluded);
				if (nodePattern == null) {
					break;
				}
				// This holds because triples_nodePattern2logicalNode drops patterns covering fewer
				// than 2 nodes.
				assert nodePattern2node.lookup(nodePattern).size() >= VisualGraphs.MIN_NODES_PER_PATTERN : "size="
				        + nodePattern2node.lookup(nodePattern).size() + " in " + nodePattern;
				path.add(nodePattern);
				excluded.addAll(pattern2excludedPattern.lookup(nodePattern).toSet());
				double bestNextPatternScore = nodePattern.getScore();
				pathScore += bestNextPatternScore;
			}
			if (pathScore > bestPathScore) {
				bestPathScore = pathScore;
				bestPath = path;
			}
		}
		// The list follows the set's iteration order, not score order. nodePattern_execute assigns
		// node types by this index.
		chosenPatterns.addAll(bestPath);
		return chosenPatterns;
	}

	/**
	 * Find the best link (and inverse version) from s to o, if any.
	 * 
	 * @param myBase
	 * @param s
	 * @param o
	 * @param so_linkInfo all links s --(...)--> o
	 * @param os_linkInfo all links o --(...)--> s
	 * @param logicalGraph
	 * @param visualGraph
	 */
	private static void createBestRemainingLinks(IMyBase myBase, XId s, XId o,
	        IEntrySet<LinkInfo> so_linkInfo, IEntrySet<LinkInfo> os_linkInfo,
	        LogicalGraph logicalGraph, VisualGraph visualGraph) {
		assert !s.equals(o);
		log.debug("Looking for best links from [" + s + "]--(...)->[" + o + "]");
		// TreeSet treats LinkInfos that compare equal as duplicates. first() is taken as the best
		// candidate, so the choice rests on LinkInfo's natural ordering.
		SortedSet<LinkInfo> so_stated = new TreeSet<>();
		SortedSet<LinkInfo> os_stated = new TreeSet<>();
		// after filtering out implied links
		Set<XId> so_implied = new HashSet<>();
		Set<XId> os_implied = new HashSet<>();
		if (so_linkInfo != null) {
			for (LinkInfo linkInfo : so_linkInfo) {
				XId p = linkInfo.getRelation();
				Iterator<XId> it = MyBases.get_S_hasSuperType_X__inf(myBase, p);
				Iterators.addAll(it, so_implied);
			}
		}
		if (os_linkInfo != null) {
			for (LinkInfo linkInfo : os_linkInfo) {
				XId p = linkInfo.getRelation();
				Iterator<XId> it = MyBases.get_S_hasSuperType_X__inf(myBase, p);
				Iterators.addAll(it, os_implied);
			}
		}
		if (so_linkInfo != null) {
			for (LinkInfo linkInfo : so_linkInfo) {
				XId p = linkInfo.getRelation();
				if (!so_implied.contains(p)) {
					so_stated.add(linkInfo);
				}
			}
		}
		if (os_linkInfo != null) {
			for (LinkInfo linkInfo : os_linkInfo) {
				XId p = linkInfo.getRelation();
				if (!os_implied.contains(p)) {
					os_stated.add(linkInfo);
				}
			}
		}
		if (log.isTraceEnabled()) {
			log.trace("Candidates '->': " + so_stated);
			log.trace("Candidates '<-': " + os_stated);
		}
		// No link is created when both directions are null or everything was filtered out.
		if (so_stated.isEmpty() && os_stated.isEmpty()) {
			return;
		}
		LinkInfo best;
		boolean reverse;
		// check preference; TODO this has already been computed -> store
		// LinkInfo separately
		double so_score = so_stated.isEmpty() ? 0 : so_stated.first().getScore();
		double os_score = os_stated.isEmpty() ? 0 : os_stated.first().getScore();
		// An empty direction scores 0, and ties favour s to o.
		if (so_score >= os_score) {
			best = so_stated.first();
			reverse = false;
		} else {
			best = os_stated.first();
			reverse = true;
		}
		// The reverse case draws o to s, so the link keeps the direction in which it was stated.
		if (reverse) {
			LogicalNode logicalSource = logicalGraph.getNodeById(o);
			LogicalNode logicalTarget = logicalGraph.getNodeById(s);
			visualGraph.createLink(logicalSource, best.getRelation(), logicalTarget);
		} else {
			LogicalNode logicalSource = logicalGraph.getNodeById(s);
			LogicalNode logicalTarget = logicalGraph.getNodeById(o);
			visualGraph.createLink(logicalSource, best.getRelation(), logicalTarget);
		}
	}

	@SuppressWarnings("unused")
	private static void dumpNodes(FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
	        LogicalGraph logicalGraph) {
		// * Dump log of log nodes and their explored state
		Set<LogicalNode> nodes = new HashSet<>();
		{
			Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> it = triple2linkInfo.tupleIterator(
			        (XId)null, null, (XId)null);
			while (it.hasNext()) {
				KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = it.next();
				XId s = ket.s();
				LogicalNode sNode = logicalGraph.getNodeById(s);
				nodes.add(sNode);
				XId o = ket.o();
				LogicalNode oNode = logicalGraph.getNodeById(o);
				nodes.add(oNode);
			}
		}
		{
			int fullyExplored = 0;
			for (LogicalNode node : nodes) {
				fullyExplored += node.isFrontier() ? 0 : 1;
			}
			log.info("Logical nodes: " + nodes.size() + ", " + fullyExplored + " fully explored");
			if (log.isTraceEnabled()) {
				for (LogicalNode node : nodes) {
					if (!node.isFrontier()) {
						log.trace("  Logical node, fully explored: " + node);
					}
				}
			}
		}
	}

	/**
	 * This returns the highest-scoring pattern not in excluded, or null. Because the start value
	 * is 0 and the test is strict, patterns scoring 0 or less are never returned. On ties the
	 * first one seen is kept.
	 */
	private static NodePattern nodePattern_findBestNext(
	        MapSetIndex<NodePattern, NodePattern> pattern2excludedPattern, Set<NodePattern> excluded) {
		double bestNextPatternScore = 0;
		NodePattern bestNextPattern = null;
		for (NodePattern nextPattern : pattern2excludedPattern.keySet()) {
			if (excluded.contains(nextPattern)) {
				continue;
			}
			double nextScore = nextPattern.getScore();
			if (nextScore > bestNextPatternScore) {
				bestNextPatternScore = nextScore;
				bestNextPattern = nextPattern;
			}
		}
		return bestNextPattern;
	}

	/**
	 * A triple (a, p, b) yields (a, p, null) and (null, p, b), where null marks the open position.
	 * The second is the XPO shape, whose covered item is a; the first is SPX, covering b.
	 */
	public static Iterable<NodePattern> triple_generateNodePatterns(ITriple<XId, XId, XId> triple) {
		List<NodePattern> list = new ArrayList<>();
		list.add(new NodePattern(triple.s(), triple.p(), null));
		list.add(new NodePattern(null, triple.p(), triple.o()));
		return list;
	}

	/**
	 * @param logicalGraph
	 * @param triple2linkInfo
	 * @param minLinksPerPattern
	 * @return the link pattern with highest score, or null
	 */
	private static LinkPattern linkPattern_findBestNext(LogicalGraph logicalGraph,
	        FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, int minLinksPerPattern) {
		// There is one LinkPattern per distinct relation, scored only the first time it is seen.
		Map<XId, LinkPattern> id2linkPattern = new HashMap<>();
		{
			// Null in every position iterates all indexed triples.
			Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator(
			        (XId)null, null, (XId)null);
			while (it.hasNext()) {
				ITriple<XId, XId, XId> coveredTriple = it.next();
				XId p = coveredTriple.p();
				LogicalNode sourceNode = logicalGraph.getNodeById(coveredTriple.s());
				LogicalNode targetNode = logicalGraph.getNodeById(coveredTriple.o());
				// sanity check; should be checked before (LinkInfo created)
				assert !sourceNode.isFrontier() || !targetNode.isFrontier() : "these should never be in triple2linkInfo: "
				        + sourceNode + "--(" + p + ")--" + targetNode;

				if (id2linkPattern.containsKey(p)) {
					continue;
				}
				LinkPattern linkPattern = new LinkPattern(p);
				id2linkPattern.put(p, linkPattern);
				linkPattern_score(triple2linkInfo, logicalGraph, linkPattern);
			}
		}
		List<LinkPattern> bestLinks = new ArrayList<>();
		bestLinks.addAll(id2linkPattern.values());
		// Patterns are filtered on the count of non-frontier pairs only. Frontier pairs are
		// counted but never decide.
		for (LinkPattern linkPattern : id2linkPattern.values()) {
			if (linkPattern.countNonFrontier < minLinksPerPattern) {
				bestLinks.remove(linkPattern);
			}
		}
		if (bestLinks.isEmpty()) {
			return null;
		}
		// This relies on LinkPattern's ordering putting the best pattern first.
		Collections.sort(bestLinks);
		return bestLinks.get(0);
	}

	private static void linkPattern_score(FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
	        LogicalGraph logicalGraph, LinkPattern linkPattern) {
		if (log.isTraceEnabled()) {
			log.trace("Score link pattern " + linkPattern.p());
		}
		// The score is the relation preference, plus each non-reflexive triple with this relation,
		// plus each super or inverse triple still present in triple2linkInfo. Triples already
		// removed by earlier patterns no longer add to it.
		linkPattern.addScore(RelationPreferences.getRelationPreference(linkPattern.p()));
		Set<IPair<XId, XId>> coveredLinksNonFrontier = new HashSet<>();
		Set<IPair<XId, XId>> coveredLinksFrontier = new HashSet<>();
		{
			Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> memberIt = triple2linkInfo
			        .tupleIterator((XId)null, linkPattern.p(), (XId)null);
			while (memberIt.hasNext()) {
				KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = memberIt.next();
				if (ket.s().equals(ket.o())) {
					continue;
				}
				LinkInfo linkInfo = ket.getEntry();
				linkPattern.addScore(linkInfo.getScore());
				if (log.isTraceEnabled()) {
					log.trace("Score link pattern " + linkPattern.p() + " with " + ket);
				}
				for (ITriple<XId, XId, XId> impliedTriple : Iterators.from(MyBases
				        .getSuperAndInverseTriples(ket.s(), ket.p(), ket.o(),
				                logicalGraph.getMyBase()))) {
					if (impliedTriple.s().equals(impliedTriple.o())) {
						continue;
					}
					LinkInfo impliedLinkInfo = triple2linkInfo.lookup(impliedTriple.s(),
					        impliedTriple.p(), impliedTriple.o());
					if (impliedLinkInfo != null) {
						if (log.isTraceEnabled()) {
							log.trace("Score link pattern " + linkPattern.p() + " with "
							        + impliedTriple);
						}
						linkPattern.addScore(impliedLinkInfo.getScore());
					}
				}
				// add link to list of links connected by p
				// * note: create only one IPair per unordered node pair
				XId s = ket.s();
				XId o = ket.o();
				LogicalNode sNode = logicalGraph.getNodeById(s);
				LogicalNode oNode = logicalGraph.getNodeById(o);
				// skip reflexive links
				if (s.equals(o)) {
					continue;
				} else if (s.compareTo(o) < 0) {
					XId a = s;
					s = o;
					o = a;
				}
				IPair<XId, XId> pair = new Pair<>(s, o);
				// The frontier test is symmetric, so sNode and oNode may stay as looked up before
				// the swap.
				if (!sNode.isFrontier() && !oNode.isFrontier()) {
					coveredLinksNonFrontier.add(pair);
				} else {
					coveredLinksFrontier.add(pair);
				}
				// These counts are overwritten after every triple, so the final values are the
				// numbers of distinct pairs.
				linkPattern.countFrontier(coveredLinksFrontier.size());
				linkPattern.countNonFrontier(coveredLinksNonFrontier.size());
			}
		}
		if (log.isTraceEnabled()) {
			log.trace("Score link pattern " + linkPattern + " as " + linkPattern.getScore());
		}
	}

	private static LogicalNode nodePattern_getCoveredNode(LogicalGraph logicalGraph,
	        NodePattern pattern, XId s, XId p, XId o) {
		return logicalGraph.getNodeById(nodePattern_getCoveredItemId(pattern, s, p, o));
	}

	/**
	 * Find the item covered by the wildcard position of the pattern in the
	 * triple (s,p,o).
	 * 
	 * @param pattern
	 * @param s
	 * @param p
	 * @param o
	 * @return the covered XID
	 */
	private static XId nodePattern_getCoveredItemId(NodePattern pattern, XId s, XId p, XId o) {
		// XPO leaves the subject open, so the subject is covered; SPX covers the object. Any other
		// type is treated as a programming error.
		switch (pattern.getType()) {
		case XPO:
			return s;
		case SPX:
			return o;
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Frontier nodes and links are left out of all counts, while every caption is counted.
	 */
	public static GraphEntropy measureEntropy(VisualGraph visualGraph) {
		GraphEntropy entropy = new GraphEntropy();
		for (VisualNode node : visualGraph.getNodes()) {
			if (!node.hasCssClass("frontier")) {
				entropy.nodeCount++;
				String label = node.getLabel();
				entropy.nodeLabelChars += label.length();
			}
		}
		for (VisualLink link : visualGraph.getLinks()) {
			if (!link.hasCssClass("frontier")) {
				entropy.linkCount++;
				String label = link.getLabel();
				entropy.linkLabelChars += label.length();
			}
		}
		for (CaptionEntry ce : visualGraph.getCaptions()) {
			entropy.captionCount++;
			// TODO add link relation captions?
			for (String label : ce.getLabels()) {
				entropy.captionLabelChars += label.length();
			}
		}
		return entropy;
	}

	/**
	 * NOT a meaningful score, but close enough. Higher is better.
	 * 
	 * @param linkContainer
	 * @param p the relation type
	 * @return a score for a link, the higher, the better the link
	 */
	private static double score(LogicalLinkContainer linkContainer, XId p) {
		// The weights 100/10/1 make the score almost lexicographic. With b and c at most 1, 10b +
		// c is at most 11, so any link with a non-frontier end outranks any frontier-only link.
		// Preference differences below 0.1 can still be outweighed by c. Example: non-frontier,
		// preference 0.5, 40 links gives 100 + 5 + 0.4 = 105.4.
		double a = linkContainer.isFrontier() ? 0 : 1;
		assert 0 <= a && a <= 1;
		double b = RelationPreferences.getRelationPreference(p);
		assert 0 <= b && b <= 1;
		int linkCount = linkContainer.getSource().getLinkCount()
		        + linkContainer.getTarget().getLinkCount();
		// The 100d divisor forces floating-point division, so small counts do not truncate to 0.
		// Combined counts of 100 or more all cap at 1.
		double c = Math.min(1, linkCount / 100d);
		assert 0 <= c && c <= 1 : "c = " + c;
		double score = 100 * a + 10 * b + 1 * c;
		if (log.isTraceEnabled()) {
			log.trace("score " + score + " for " + linkContainer.getSource() + "--" + p + "--"
			        + linkContainer.getTarget() + " from a=" + a + " b=" + b + " c=" + c);
		}
		return score;
	}

	/**
	 * The order of steps matters because every step shares triple2linkInfo and removes the triples
	 * it covers. Link patterns see only what node patterns left, and the remaining-link step sees
	 * only what both left. Pruning runs last, over every link created so far.
	 */
	public static VisualGraph toVisualGraph_2(LogicalGraph logicalGraph) {
		log.info("====== Creating VisualGraph from " + logicalGraph.getStats());
		// * Dump log of log nodes and their explored state
		if (log.isTraceEnabled()) {
			for (LogicalNode node : logicalGraph.getNodes()) {
				if (!node.isFrontier()) {
					log.trace("  Fully explored: " + node);
				}
			}
		}
		// * Generate graph
		IMyBase myBase = logicalGraph.getMyBase();
		VisualGraph visualGraph = new VisualGraph(logicalGraph);
		FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo = logicalGraph_Triple2LinkInfo(logicalGraph);
		// * Calculate patterns around nodes (XPO or SPX)
		MapSetIndex<NodePattern, LogicalNode> nodePattern2node = triples_nodePattern2logicalNode(
		        myBase, logicalGraph, triple2linkInfo);
		MapSetIndex<NodePattern, NodePattern> nodePattern2excludedNodePattern = calcNodePattern2excludedNodePattern(
		        myBase, triple2linkInfo, nodePattern2node);
		// Node types are taken from VisualNodeType.values()[i + 1] for i up to 3, so that enum
		// needs at least five constants.
		List<NodePattern> best_k_nodePatterns = nodePattern_chooseBest_k(VisualGraphs.MAX_NODE_PATTERNS, nodePattern2node,
		        nodePattern2excludedNodePattern);
		nodePattern_execute(myBase, triple2linkInfo, best_k_nodePatterns, logicalGraph, visualGraph);
		// * maximum 4 link patterns
		log.debug("=== Link Patterns");
		// Each pass rescans the remaining triples because linkPattern_execute removed the previous
		// pattern's triples. Without that removal the same pattern would be found again.
		for (int i = 0; i < VisualGraphs.MAX_LINK_PATTERNS; i++) {
			// pick best pattern from remaining links
			// TODO this looks at entailed links, break dependency by applying link deletion right away when picking a best link relation
			// note: entailed links obviously share. If we apply them, the best doesn't remain the best, as this one needs to be computed anew
			LinkPattern linkPattern = linkPattern_findBestNext(logicalGraph, triple2linkInfo,
			        VisualGraphs.MIN_LINKS_PER_PATTERN);
			if (linkPattern == null) {
				break;
			}
			// Link types likewise start at values()[1], so VisualLinkType needs at least five
			// constants.
			VisualLinkType linkType = VisualLinkType.values()[i + 1];
			log.debug("Link pattern " + linkPattern + " type=" + linkType);
			linkPattern_execute(myBase, triple2linkInfo, logicalGraph, visualGraph, linkPattern,
			        linkType);
		}
		// * link nodes
		addRemainingNodesAndLinks(myBase, triple2linkInfo, logicalGraph, visualGraph);
		pruneVisualGraphToSingleLink(myBase, visualGraph);
		return visualGraph;
	}

	/**
	 * Remaining LinkInfos are grouped by (source, target), regardless of relation.
	 */
	private static void addRemainingNodesAndLinks(IMyBase myBase,
	        FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, LogicalGraph logicalGraph,
	        VisualGraph visualGraph) {
		// * collect remaining links by s--?-->o (collecting all links between two nodes in the map)
		MapMapSetIndex<XId, XId, LinkInfo> plannedLinks_sop = MapMapSetIndex.createWithFastSets();
		{
			Iterator<KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo>> tupleIt = triple2linkInfo
			        .tupleIterator((XId)null, (XId)null, (XId)null);
			while (tupleIt.hasNext()) {
				KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> ket = tupleIt.next();
				// TODO redundant Links
				plannedLinks_sop.index(ket.s(), ket.o(), ket.getEntry());
			}
		}
		// * remove covered links
		{
			// A visual node may hold several logical nodes, so every source and target combination
			// is dropped in both directions. Pairs already joined by a visual link get no second
			// link here.
			for (VisualLink visualLink : visualGraph.getLinks()) {
				for (LogicalNode logicalSource : visualLink.getSource().getLogicalNodes()) {
					for (LogicalNode logicalTarget : visualLink.getTarget().getLogicalNodes()) {
						plannedLinks_sop.deIndex(logicalSource.getItemId(),
						        logicalTarget.getItemId());
						plannedLinks_sop.deIndex(logicalTarget.getItemId(),
						        logicalSource.getItemId());
					}
				}
			}
		}
		// * create remaining links
		{
			// FIXME consider neighbours of implied links for more interesting
			// direct links.
			for (KeyEntryTuple<XId, XId> ket : Iterators.from(plannedLinks_sop.keyKeyIterator(
			        new Wildcard<XId>(), new Wildcard<XId>()))) {
				XId s = ket.getFirst();
				XId o = ket.getSecond();
				if (s.equals(o)) {
					// relation to self
					continue;
				}
				IEntrySet<LinkInfo> so = plannedLinks_sop.lookup(s, o);
				IEntrySet<LinkInfo> os = plannedLinks_sop.lookup(o, s);
				if (so != null) {
					if (os != null) {
						// When both directions are planned, only the key with s greater than o
						// proceeds. createBestRemainingLinks then gets both directions and draws
						// one link for the pair.
						if (s.compareTo(o) <= 0) {
							// this pair is handled from the other direction, ignore
							continue;
						}
					}
					createBestRemainingLinks(myBase, s, o, so, os, logicalGraph, visualGraph);
				} else if (os != null) {
					createBestRemainingLinks(myBase, s, o, so, os, logicalGraph, visualGraph);
				}
			}
		}
	}

	/**
	 * Reduce the links between each pair of visual nodes to a single labelled
	 * link.
	 * 
	 * @param myBase
	 * @param visualGraph
	 */
	private static void pruneVisualGraphToSingleLink(IMyBase myBase, VisualGraph visualGraph) {
		// Every ordered pair is visited, so each unordered pair comes up twice. After the first
		// visit at most one link is left, so the second visit does nothing.
		for (VisualNode source : visualGraph.getNodes()) {
			for (VisualNode target : visualGraph.getNodes()) {
				// find set of visual links inc. inverse from -to
				SortedSet<VisualLink> candidates = new TreeSet<>();
				// A null relation here looks up links of any relation between the two nodes.
				Iterators.addAll(
						visualGraph.getLinkIndex().lookup(source, null, target), candidates);
				SortedSet<VisualLink> invCandidates = new TreeSet<>();
				Iterators.addAll(
						visualGraph.getLinkIndex().lookup(target, null, source),
						invCandidates);
				if (candidates.size() + invCandidates.size() > 1) {
					SortedSet<VisualLink> primary, secondary;
					// The direction with more links wins, and ties favour source to target.
					// bestLink is the first one in VisualLink's ordering.
					if (candidates.size() >= invCandidates.size()) {
						primary = candidates;
						secondary = invCandidates;
					} else {
						primary = invCandidates;
						secondary = candidates;
					}
					VisualLink bestLink = primary.iterator().next();
					{
						// remove secondary links that are inverses of primary links
						Set<XId> inversePs = new HashSet<>();
						{
							for (VisualLink link : primary) {
								XId p = link.getRelationType();
								Iterators.addAll(MyBases.getInverses(myBase, p),
								        inversePs);
							}
							Iterator<VisualLink> it = secondary.iterator();
							while (it.hasNext()) {
								VisualLink visualLink = it.next();
								if (inversePs.contains(visualLink
										.getRelationType())) {
							        it.remove();
									visualGraph.remove(visualLink);
								}
							}
						}
						// * expressions of remaining links
						int moreLinks = primary.size() - 1;
						int moreInvLinks = secondary.size();
						String label = VisualGraphs.toLabel(visualGraph, bestLink.getRelationType());
						// * append counts of further links
						if (moreLinks > 0 || moreInvLinks > 0) {
							// Example: 3 primary links and 1 remaining secondary link give "label
							// (+2/1)".
							label += " (+" + moreLinks + "/" + moreInvLinks + ")";
						}
						// * update label
						bestLink.setLabel(label);
					}
					// delete the other links (but not the best link)
					for (VisualLink link : candidates) {
						if (bestLink != link) {
							visualGraph.remove(link);
						}
					}
					for (VisualLink link : invCandidates) {
						if (bestLink != link) {
							visualGraph.remove(link);
						}
					}
				}
			}
		}
	}

	private static void linkPattern_execute(IMyBase myBase,
	        FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo, LogicalGraph logicalGraph,
	        VisualGraph visualGraph, LinkPattern linkPattern, VisualLinkType linkType) {
		XId linkRelation = linkPattern.p(); // FIXME multiple p?
		{ // add caption for rendering
			String pLabel = VisualGraphs.toLabel(visualGraph, linkRelation);
			// TODO add counts
			CaptionEntry caption = visualGraph.createCaption(VisualType.Link, pLabel);
			// The caption uses the same type number as the links created below, which ties the two
			// together.
			caption.setTypeNumber(linkType.ordinal());
			caption.setLinkedId(linkRelation);
		}

		// create nodes and single link of this type; TODO need type XPO case! outside of loop
		for (KeyKeyEntryTuple<XId, XId, XId> triple : Iterators.toList(triple2linkInfo
		        .keyKeyKeyIterator(null, linkRelation, null))) {
			LogicalNode sourceNode = logicalGraph.getNodeById(triple.s());
			LogicalNode targetNode = logicalGraph.getNodeById(triple.o());
			VisualLink visualLink = visualGraph.createLink(sourceNode, linkRelation, targetNode);
			visualLink.setType(linkType);
		}

		// Deletions are collected first and applied after iterating. Deleting from triple2linkInfo
		// while its iterator runs could disturb the iteration.
		List<ITriple<XId, XId, XId>> toDelete = new ArrayList<>();
		// delete links for all possible evaluations of linkPattern
		// * this is not a straight forward operation as an inverse link
		// or some wildcard version of an inverse link may exist
		Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator(
		        linkPattern.s(), linkPattern.p(), linkPattern.o());
		while (it.hasNext()) {
			ITriple<XId, XId, XId> t = it.next();
			if (log.isTraceEnabled()) {
				log.trace("Link Pattern " + linkPattern + " includes " + t);
			}
			toDelete.add(t);
			// Super and inverse triples are removed too, so the remaining-link step does not
			// redraw the same connection under another relation.
			Iterator<ITriple<XId, XId, XId>> impliedTripleIt = MyBases
			        .getSuperAndInverseTriples(t.s(), t.p(), t.o(), myBase);
			while (impliedTripleIt.hasNext()) {
				ITriple<XId, XId, XId> impliedTriple = impliedTripleIt.next();
				if (log.isTraceEnabled()) {
					log.trace("Link Pattern " + linkPattern + " includes " + impliedTriple);
				}
				toDelete.add(impliedTriple);
			}
		}
		for (ITriple<XId, XId, XId> triple : toDelete) {
			triple2linkInfo.deIndex(triple.s(), triple.p(), triple.o());
		}
	}

	private static void nodePattern_execute(IMyBase myBase,
	        FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
	        List<NodePattern> best_k_nodePatterns, LogicalGraph logicalGraph, VisualGraph visualGraph) {
		// At most four patterns are applied, each with its own node type.
		int patternCount = Math.min(VisualGraphs.MAX_NODE_PATTERNS, best_k_nodePatterns.size());
		for (int i = 0; i < patternCount; i++) {
			NodePattern nodePattern = best_k_nodePatterns.get(i);
			VisualNodeType nodeType = VisualNodeType.values()[i + 1];
			if (log.isDebugEnabled()) {
				log.debug("Node pattern: " + nodePattern + " -> type '" + nodeType + "'");
			}
			switch (nodePattern.getType()) {
			case XPO: { // e.g. = measureWaveLength µ-> nm
				String pLabel = VisualGraphs.toLabel(visualGraph, nodePattern.p());
				String oLabel = VisualGraphs.toLabel(visualGraph, nodePattern.o());
				CaptionEntry caption = visualGraph.createCaption(VisualType.Node, "= " + pLabel
				        + " \u2192 " + oLabel);
				caption.setTypeNumber(nodeType.ordinal());
				break;
			}
			case SPX: { // e.g. a point -/-> D
				String sLabel = VisualGraphs.toLabel(visualGraph, nodePattern.s());
				String pLabel = VisualGraphs.toLabel(visualGraph, nodePattern.p());
				CaptionEntry caption = visualGraph.createCaption(VisualType.Node, sLabel + "  -("
				        + pLabel + ")\u2192  X");
				caption.setTypeNumber(nodeType.ordinal());
				break;
			}
			default:
				break;
			}
			// delete relations in triple2linkInfo
			List<ITriple<XId, XId, XId>> toDelete = new ArrayList<>();

			// Unlike pattern collection, frontier nodes covered here still get a visual node. If
			// two chosen patterns cover the same node, the later pattern's type wins.
			Iterator<KeyKeyEntryTuple<XId, XId, XId>> it = triple2linkInfo.keyKeyKeyIterator(
			        nodePattern.s(), nodePattern.p(), nodePattern.o());
			while (it.hasNext()) {
				ITriple<XId, XId, XId> t = it.next();
				LogicalNode coveredNode = nodePattern_getCoveredNode(logicalGraph, nodePattern,
				        t.s(), t.p(), t.o());
				VisualNode visualNode = visualGraph.getOrCreateNode(coveredNode);
				visualNode.setType(nodeType);
				if (log.isTraceEnabled()) {
					log.trace("Pattern " + nodePattern + " includes " + t);
				}
				toDelete.add(t);
				// Implied triples are deleted as well, so later steps do not draw a super or
				// inverse version of a link this pattern already covers.
				Iterator<ITriple<XId, XId, XId>> impliedTripleIt = MyBases
				        .getSuperAndInverseTriples(t.s(), t.p(), t.o(), logicalGraph.getMyBase());
				while (impliedTripleIt.hasNext()) {
					ITriple<XId, XId, XId> impliedTriple = impliedTripleIt.next();
					if (log.isTraceEnabled()) {
						log.trace("Pattern " + nodePattern + " includes " + impliedTriple);
					}
					toDelete.add(impliedTriple);
				}
			}
			for (ITriple<XId, XId, XId> triple : toDelete) {
				triple2linkInfo.deIndex(triple.s(), triple.p(), triple.o());
			}
		}
	}

	/**
	 * Scores each node pattern and calculates which patterns exclude each
	 * other.
	 * 
	 * @param myBase
	 * @param triple2linkInfo
	 * @param nodePattern2node
	 * @return a map which for each nodePattern (XPO or SPX) links to all
	 *         nodePatterns which it excludes: itself and every pattern that
	 *         covers one of its nodes (directly or via implied triples)
	 */
	private static MapSetIndex<NodePattern, NodePattern> calcNodePattern2excludedNodePattern(
	        IMyBase myBase, FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo,
	        MapSetIndex<NodePattern, LogicalNode> nodePattern2node) {
		// first, calculate the items covered by each pattern, including via implied triples
		MapSetIndex<XId, NodePattern> itemId2nodePattern = MapSetIndex
		        .createWithFastEntrySets();
		MapSetIndex<NodePattern, NodePattern> nodePattern2excludedNodePattern = MapSetIndex
		        .createWithFastEntrySets();
		// nodePattern_score and addScore only add to a pattern's score. Running this twice over
		// the same patterns would double their scores.
		for (NodePattern pattern : nodePattern2node.keySet()) {
			// calculate score based on pattern
			nodePattern_score(pattern);
			// calculate score by scoring all corresponding links
			int coveredTriples = 0;
			for (KeyKeyKeyEntryTuple<XId, XId, XId, LinkInfo> tripleInfo : Iterators
					.from(triple2linkInfo.tupleIterator(pattern.s(), pattern.p(),
							pattern.o()))) {
				LinkInfo linkInfo = tripleInfo.getEntry();
				double tripleScore = linkInfo.getScore();
				pattern.addScore(tripleScore);
				coveredTriples++;
				XId coveredItemId = nodePattern_getCoveredItemId(pattern, tripleInfo.s(),
						tripleInfo.p(), tripleInfo.o());
				// Covered items are recorded for direct and implied triples alike. This lets a
				// pattern exclude others that reach the same item only through a super or inverse
				// relation.
				itemId2nodePattern.index(coveredItemId, pattern);
				for (ITriple<XId, XId, XId> impliedTriple : Iterators.from(MyBases
						.getSuperAndInverseTriples(tripleInfo.s(), tripleInfo.p(),
								tripleInfo.o(), myBase))) {
					assert impliedTriple != null;
					LinkInfo impliedLinkInfo = triple2linkInfo.lookup(impliedTriple.s(),
							impliedTriple.p(), impliedTriple.o());
					if (impliedLinkInfo != null) {
						double superTripleScore = impliedLinkInfo.getScore();
						pattern.addScore(superTripleScore);
						coveredTriples++;
						XId coveredSuperItemId = nodePattern_getCoveredItemId(pattern,
								impliedTriple.s(), impliedTriple.p(), impliedTriple.o());
						itemId2nodePattern.index(coveredSuperItemId, pattern);
					}
				}
			}
			if (log.isTraceEnabled()) {
				log.trace("Scoring pattern " + pattern + " as " + pattern.getScore()
				        + " coveredTriples=" + coveredTriples);
			}
		}
		// create exclusion map
		for (NodePattern pattern : nodePattern2node.keySet()) {
			// exclude itself (to avoid including the same pattern twice)
			nodePattern2excludedNodePattern.index(pattern, pattern);
			// A pattern excludes every pattern that covers any of its non-frontier nodes.
			for (LogicalNode node : nodePattern2node.lookup(pattern)) {
				for (NodePattern excludedPattern : itemId2nodePattern.lookup(node.getItemId())) {
					nodePattern2excludedNodePattern.index(pattern, excludedPattern);
				}
			}
		}
		return nodePattern2excludedNodePattern;
	}

	/**
	 * Scores node patterns so the best can be chosen. Adds to its internal
	 * score. Prefers XPO over SPX and relations with better relation
	 * preference.
	 * 
	 * @param pattern to be scored
	 */
	private static void nodePattern_score(NodePattern pattern) {
		// TODO set score back to 0? sum up?
		if (pattern.p() == null) {
			// any "link relation" would be better than no relation
			pattern.addScore(1);
		} else {
			pattern.addScore(RelationPreferences.getRelationPreference(pattern.p()));
		}
		if (pattern.s() == null) {
			// a free node would be better than a fixed one
			pattern.addScore(1);
		}
	}

	/**
	 * @param logicalGraph
	 * @return a {@link FastTripleMap} mapping all logical links (where not both
	 *         ends are frontier nodes) to scored {@link LinkInfo} objects.
	 */
	private static FastTripleMap<XId, XId, XId, LinkInfo> logicalGraph_Triple2LinkInfo(
	        LogicalGraph logicalGraph) {
		FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo = new FastTripleMap<>();
		int tripleCount = 0;
		for (LogicalLinkContainer linkContainer : Iterators.from(logicalGraph.getOutgoingLinks())) {
			LogicalNode sourceNode = linkContainer.getSource();
			LogicalNode targetNode = linkContainer.getTarget();
			// Links whose two ends are both frontier nodes are never indexed. The assert in
			// linkPattern_findBestNext relies on that.
			if (sourceNode.isFrontier() && targetNode.isFrontier()) {
				continue;
			}
			for (XId p : linkContainer.getRelationTypes()) {
				LinkInfo linkInfo = new LinkInfo(p);
				// The same LinkInfo object receives its score after indexing, so the indexed entry
				// carries the score.
				triple2linkInfo.index(sourceNode.getItemId(), p, targetNode.getItemId(), linkInfo);
				double score = score(linkContainer, p);
				linkInfo.addScore(score);
				tripleCount++;
				if (log.isTraceEnabled()) {
					log.trace("Scoring triple " + linkContainer.getSource() + "," + p + ","
					        + linkContainer.getTarget() + " as " + score);
				}
			}
		}
		log.debug("Indexed " + tripleCount + " triples");
		return triple2linkInfo;
	}

	/**
	 * For all links, extracts all patterns (XPO or SPX) that cover the link.
	 * 
	 * @return a 1:N index of patterns with at least 2 non-frontier nodes
	 */
	private static MapSetIndex<NodePattern, LogicalNode> triples_nodePattern2logicalNode(
	        IMyBase myBase, LogicalGraph logicalGraph,
	        FastTripleMap<XId, XId, XId, LinkInfo> triple2linkInfo) {
		MapSetIndex<NodePattern, LogicalNode> nodePattern2node = MapSetIndex
		        .createWithFastEntrySets();
		for (ITriple<XId, XId, XId> triple : Iterators.from(triple2linkInfo
		        .keyKeyKeyIterator(null, (XId)null, null))) {
			for (NodePattern nodePattern : triple_generateNodePatterns(triple)) {
				// This relies on NodePattern equality. The first sighting already walked every
				// matching triple, so later duplicates add nothing.
				if (nodePattern2node.containsKey(nodePattern)) {
					continue;
				}
				if (log.isTraceEnabled()) {
					log.trace("Found new, unscored node pattern " + nodePattern);
				}
				// collect the non-frontier nodes covered by the pattern
				for (ITriple<XId, XId, XId> matchingTriple : Iterators
				        .from(triple2linkInfo.keyKeyKeyIterator(nodePattern.s(), nodePattern.p(),
				                nodePattern.o()))) {
					if (log.isTraceEnabled()) {
						log.trace("Pattern includes " + matchingTriple);
					}
					boolean indexed = triples_nodePattern2logicalNode_index(logicalGraph,
					        nodePattern, matchingTriple, nodePattern2node);
					// Implied triples are followed only when the direct triple's covered node is
					// not a frontier node.
					if (indexed) {
						for (ITriple<XId, XId, XId> impliedTriple : Iterators
						        .from(MyBases.getSuperAndInverseTriples(matchingTriple.s(),
						                matchingTriple.p(), matchingTriple.o(),
						                logicalGraph.getMyBase()))) {
							if (log.isTraceEnabled()) {
								log.trace("Pattern includes implied " + impliedTriple);
							}
							triples_nodePattern2logicalNode_index(logicalGraph, nodePattern,
							        impliedTriple, nodePattern2node);
						}
					}
				}
			}
		}
		log.debug("Patterns with at least 1 node:  " + nodePattern2node.size());
		{
			// remove patterns that only match one node
			Iterator<Map.Entry<NodePattern, IEntrySet<LogicalNode>>> it = nodePattern2node.getEntries()
			        .iterator();
			while (it.hasNext()) {
				Map.Entry<NodePattern, IEntrySet<LogicalNode>> e = it.next();
				// Later steps assume every remaining pattern covers at least 2 nodes.
				if (e.getValue().size() < VisualGraphs.MIN_NODES_PER_PATTERN) {
					it.remove();
				}
			}
			log.debug("Patterns with at least 2 nodes: " + nodePattern2node.size());
		}
		return nodePattern2node;
	}

	private static boolean triples_nodePattern2logicalNode_index(LogicalGraph logicalGraph,
	        NodePattern nodePattern, ITriple<XId, XId, XId> triple,
	        MapSetIndex<NodePattern, LogicalNode> nodePattern2node) {
		LogicalNode coveredNode = nodePattern_getCoveredNode(logicalGraph, nodePattern,
		        triple.s(), triple.p(), triple.o());
		if (coveredNode.isFrontier()) {
			// ignore covered nodes that only represent a
			// frontier
			return false;
		}
		nodePattern2node.index(nodePattern, coveredNode);
		return true;
	}

	/**
	 * Quick hack to generate something for the UI.
	 * 
	 * @param logicalGraph
	 * @return a silly graph :-)
	 */
	public static VisualGraph toVisualGraph_naive(LogicalGraph logicalGraph) {
		VisualGraph visualGraph = new VisualGraph(logicalGraph);
		// Every logical node gets a visual node, even without links.
		for (LogicalNode logicalNode : logicalGraph.getNodes()) {
			visualGraph.getOrCreateNode(logicalNode);
			for (LogicalLinkContainer logicalLink : logicalNode.getOutgoingLinks()) {
				// Only the first relation of each container is drawn. An empty relation set makes
				// next() throw NoSuchElementException.
				XId relationType = logicalLink.getRelationTypes().iterator().next();
				LogicalNode logicalSource = logicalLink.getSource();
				LogicalNode logicalTarget = logicalLink.getTarget();
				visualGraph.createLink(logicalSource, relationType, logicalTarget);
			}
		}

		return visualGraph;
	}

	public static VisualGraph tryToShrinkNodeNumberDownTo(VisualGraph visualGraph, int maxTotalNodes) {
		return visualGraph;
	}

}

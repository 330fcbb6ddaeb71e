/*
 * Simplifies a visual graph in place in two passes. The first pass counts how many links share
 * each relation/end-node pattern, seen from either end when the relation has an inverse. For the
 * most frequent patterns it replaces their links with a node caption and styles the member nodes,
 * then drops orphaned nodes, trims to the node limit and removes captions left without members.
 * The second pass groups the remaining links by relation, folding each relation together with its
 * inverse, and gives the most used groups a link caption and a CSS class. The node "marked" flag
 * set in the first pass stops a node from joining two patterns and keeps it from being removed as
 * an orphan.
 */
package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.dwzmodel.graph.GraphJob;
import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.impl.VisualFactory;
import de.dalsano.dwzmodel.graph.visual.impl.VisualGraph;
import de.dalsano.itemset.IItem;
import de.dalsano.itemset.impl.ItemSets;
import de.dalsano.json.JON;
import de.dalsano.mybase.model.MyBases;
import de.dalsano.mybase.model.api.IMyBase;
import de.dalsano.mybase.model.content.UriFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zallalix.base.XId;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.impl.CountingMap;
import org.zallalix.index.impl.MapSetIndex;
import org.zallalix.index.query.ITriple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * Take a (non-simplified) {@link VisualGraph} and replace link/node groups with
 * caption-entries with the aim at "simplifying" the graph.
 */
public class GraphSimplifier {

	private static final Logger log = LoggerFactory.getLogger(GraphSimplifier.class);

	public static void simplify(final IMyBase myBase, final GraphJob job, final VisualGraph visualGraph) {

		/* Analyze the graph to find the most-used xyo patterns. */
		MapSetIndex<GraphTriplePattern, IVisualLink> pattern2memberLinks = MapSetIndex.createWithSmallEntrySets();
		// Each link adds one to its forward pattern and, if p has an inverse, one to its inverse
		// pattern, so a single link can count toward two patterns.
		final CountingMap<GraphTriplePattern> patternCounts = new CountingMap<GraphTriplePattern>();
		/* index how many links share a particular triple pattern */
		for(IVisualLink visualLink : visualGraph.getLinks()) {
			ITriple<XId, XId, XId> triple = visualLink.getLogicalLink().asTriple();
			XId s = triple.s();
			XId p = triple.p();
			XId o = triple.o();
			/* Get inverse of p (if any) */
			XId pInv = MyBases.getSingleInverse(myBase, p);
			/* xpo pattern */
			GraphTriplePattern xpoPattern = new GraphTriplePattern(p, o);
			// Forward pattern (p, o): a link A -p-> B falls into the group of all links pointing
			// to B via p.
			pattern2memberLinks.index(xpoPattern, visualLink);
			patternCounts.index(xpoPattern);
			/* xpinvs pattern */
			if(pInv != null) {
				// The same link seen from its subject side: if p has inverse q, A -p-> B also
				// matches (q, A), as if B -q-> A were stored.
				GraphTriplePattern xpinvsPattern = new GraphTriplePattern(pInv, s);
				pattern2memberLinks.index(xpinvsPattern, visualLink);
				patternCounts.index(xpinvsPattern);
			}
		}

		/* sort most used patterns into the front */
		List<GraphTriplePattern> mostUsedPatterns = new ArrayList<GraphTriplePattern>();
		mostUsedPatterns.addAll(patternCounts.keySet());
		// Sorts by descending count; counts are non-negative, so the difference cannot overflow,
		// and the stable sort keeps keySet order among ties.
		Collections.sort(mostUsedPatterns, new Comparator<GraphTriplePattern>() {
			@Override
			public int compare(GraphTriplePattern a, GraphTriplePattern b) {
				return patternCounts.getCount(b) - patternCounts.getCount(a);
			}
		});

		{
			// Counts only accepted patterns; it drives both the maxNodeTypes limit and the
			// typenumber of the next accepted pattern.
			int pickedPatterns = 0;
			// Records which nodes each caption styled, so captions whose members were all removed
			// later can be dropped.
			MapSetIndex<ICaptionEntry, IVisualNode> caption2members = MapSetIndex.createWithFastEntrySets();
			// The shared pattern-end nodes whose links get removed; they may be left without any
			// link.
			Set<IVisualNode> potentiallyOrphanedNodes = new HashSet<IVisualNode>();
			{
				Iterator<GraphTriplePattern> patternsIt = mostUsedPatterns.iterator();
				while(patternsIt.hasNext() && pickedPatterns < job.maxNodeTypes) {
					GraphTriplePattern pattern = patternsIt.next();
					int memberCount = patternCounts.getCount(pattern);
					// Type patterns and other patterns use different minimum sizes; the first
					// pattern below its minimum ends the loop.
					int requiredMinMembers = pattern.isTypePattern() ? job.minNodeTypeMembers : job.minNodePatternMembers;
					if(memberCount < requiredMinMembers) {
						/*
						 * cannot pick others, since they come in order of
						 * usage count
						 */
						break;
					}
					/* pick this pattern, it's used often enough */
					Set<IVisualLink> visualLinksInPattern = pattern2memberLinks.lookup(pattern).toSet();
					// Computed before acceptance, so a rejected pattern does not use up a number:
					// if the second pattern is rejected, the third accepted one still gets
					// "type2".
					int typenumber = pickedPatterns + 1;
					String patternCssClass = "type" + typenumber;
					/*
					 * Check if any node is already part of another pattern
					 */
					boolean foundNodeMemberOfAnotherPattern = false;
					// A pattern is skipped entirely if any member node was already styled by an
					// earlier, more frequent pattern, so each node carries at most one pattern
					// style.
					for(IVisualLink visualLinkInPattern : visualLinksInPattern) {
						LogicalNode otherEnd = visualLinkInPattern.getLogicalLink().getOtherEnd(pattern.o);
						IVisualNode rootNode = visualGraph.getVisualByLogicalNode(otherEnd);
						if(VisualNodes.isMarked(rootNode)) {
							foundNodeMemberOfAnotherPattern = true;
							break;
						}
					}
					if(!foundNodeMemberOfAnotherPattern) {
						/* create a caption for this pattern */
						pickedPatterns++;
						ICaptionEntry caption = VisualFactory.createCaptionEntry(VisualType.Node);
						caption.getJON().putInt("typenumber", typenumber);
						IItem patternRelItem = myBase.itemSet().getItemById(pattern.p);
						assert patternRelItem != null : "found no item for '" + pattern.p + "'";
						IItem patternNodeItem = myBase.itemSet().getItemById(pattern.o);
						String prettyRelLabel = visualGraph.getLogicalGraph().toDisplayString(patternRelItem);
						String prettyNodeLabel = visualGraph.getLogicalGraph().toDisplayString(patternNodeItem);
						// With display labels "type" and "Person" the caption reads "= type:
						// Person".
						caption.setLabel("= " + prettyRelLabel + ": " + prettyNodeLabel);
						caption.setLinkedId(patternNodeItem.getId());
						JON.addCssClasses(caption.getJON(), "class", patternCssClass);
						/* add caption */
						visualGraph.getCaptions().add(caption);
						/*
						 * remove links represented by node-styling, but add
						 * respective styling to the nodes
						 */
						for(IVisualLink visualLinkInPattern : visualLinksInPattern) {
							if(log.isTraceEnabled()) {
								log.trace("remove link represented by node styling now " + visualLinkInPattern);
							}
							// The link is removed because the node styling now expresses the same
							// relation.
							visualGraph.removeLink(visualLinkInPattern);
							/*
							 * the end holding the pattern's 'o' is part of the
							 * pattern, the other end gets the styling
							 */
							XId patternNodeId = pattern.o;
							IVisualNode nodeMemberOfPattern;
							IVisualNode nodePartOfPattern;
							// The end holding the pattern's node id is the shared node; the
							// opposite end is the member that receives the style.
							if(visualLinkInPattern.getStart().getLogicalNodes().contains(patternNodeId)) {
								nodeMemberOfPattern = visualLinkInPattern.getEnd();
								nodePartOfPattern = visualLinkInPattern.getStart();
							} else {
								assert visualLinkInPattern.getEnd().getLogicalNodes().contains(patternNodeId);
								nodeMemberOfPattern = visualLinkInPattern.getStart();
								nodePartOfPattern = visualLinkInPattern.getEnd();
							}
							// Marking makes later patterns skip this node and protects it from the
							// orphan removal below.
							VisualNodes.setMarked(nodeMemberOfPattern, true);
							nodeMemberOfPattern.getJsonAttributes().putInt("typenumber", typenumber);
							nodeMemberOfPattern.getCssClasses().add(patternCssClass);
							potentiallyOrphanedNodes.add(nodePartOfPattern);
							caption2members.index(caption, nodeMemberOfPattern);
						}
					}
				}
			}
			/* check if there are orphaned nodes */
			for(IVisualNode nodePartOfPattern : potentiallyOrphanedNodes) {
				Set<IVisualLink> usedLinks = visualGraph.getLinksConnectedTo(nodePartOfPattern);
				// A shared node is removed only when all its links are gone and it is not itself a
				// styled member of another pattern.
				if(usedLinks.size() == 0 && !VisualNodes.isMarked(nodePartOfPattern)) {
					if(log.isTraceEnabled()) {
						log.trace("remove orphaned node " + nodePartOfPattern);
					}
					visualGraph.removeNode(nodePartOfPattern);
				}
			}
			/*
			 * If remaining #nodes still greater than max, remove the most
			 * BORING nodes until #nodes is at the desired level
			 */
			if(visualGraph.getNodeCount() > job.maxNodes) {
				// The ordering is computed once; each loop step removes the next node in it until
				// the node count reaches maxNodes.
				List<IVisualNode> boringList = visualGraph.sortMostBoringNodesFirst();
				int i = 0;
				while(visualGraph.getNodeCount() > job.maxNodes) {
					IVisualNode boringNode = boringList.get(i);
					i++;
					visualGraph.removeNode(boringNode);
				}
			}
			/* check for empty captions */
			final List<ICaptionEntry> captions = new ArrayList<ICaptionEntry>(visualGraph.getCaptions());
			for(ICaptionEntry ce : captions) {
				IEntrySet<IVisualNode> entry = caption2members.lookup(ce);
				int count = 0;
				if(entry != null) {
					for(IVisualNode member : entry.toSet()) {
						if(visualGraph.containsNode(member)) {
							count++;
						}
					}
				}
				// Counts only members still in the graph after orphan and boring-node removal; a
				// caption not recorded in caption2members also counts zero and is removed.
				if(count == 0) {
					/* remove this caption, as nothing uses it any more */
					visualGraph.getCaptions().remove(ce);
				}
			}

		}

		/* frequency count link types and index links */
		MapSetIndex<XId, IVisualLink> linkUsage = MapSetIndex.createWithFastEntrySets();
		// Each link is indexed under its relation and under that relation's inverse, so a
		// relation's entry also gathers links stored in the opposite direction.
		for(IVisualLink visualLink : visualGraph.getLinks()) {
			XId p = visualLink.getLogicalLink().asTriple().p();
			linkUsage.index(p, visualLink);
			XId pInv = MyBases.getSingleInverse(myBase, p);
			if(pInv != null) {
				linkUsage.index(pInv, visualLink);
			}
		}

		/* sort frequently used relations into the front */
		ArrayList<Map.Entry<XId, IEntrySet<IVisualLink>>> list = new ArrayList<Map.Entry<XId, IEntrySet<IVisualLink>>>();

		list.addAll(linkUsage.getEntries());
		Collections.sort(list, new Comparator<Map.Entry<XId, IEntrySet<IVisualLink>>>() {

			@Override
			public int compare(Map.Entry<XId, IEntrySet<IVisualLink>> a, Map.Entry<XId, IEntrySet<IVisualLink>> b) {
				// Larger groups first; for two groups of five links, relation preferences 0.8 and
				// 0.5 put the 0.8 relation first, and equal preferences fall back to the shorter
				// label.
				int i = b.getValue().size() - a.getValue().size();
				if(i != 0) {
					return i;
				} else {
					XId relA = a.getKey();
					XId relB = b.getKey();
					/* break ties: higher relation preference first */
					double d = VisualGraphs.getRelationPreference(relB) - VisualGraphs.getRelationPreference(relA);
					i = (int)Math.signum(d);
					if(i != 0) {
						return i;
					} else {
						/* break ties more: shorter labels first */
						String labelA = ItemSets.getContent(myBase.itemSet(), relA);
						String labelB = ItemSets.getContent(myBase.itemSet(), relB);
						return labelA.length() - labelB.length();
					}
				}
			}
		});

		/*
		 * "merge inverse property links", introduce captions, add css classes
		 */
		int pickedLinkTypes = 0;
		// Holds picked relations and their inverses, so the inverse's entry, holding the same
		// links, is skipped later.
		Set<XId> pickedLinkTypeIds = new HashSet<XId>();
		for(Map.Entry<XId, IEntrySet<IVisualLink>> entry : list) {

			if(pickedLinkTypes == job.maxLinkTypes) {
				break;
			}

			XId p = entry.getKey();

			if(pickedLinkTypeIds.contains(p)) {
				continue;
			}

			Set<IVisualLink> memberLinks = entry.getValue().toSet();

			// A group that is too small is skipped, but scanning continues with the next entry.
			if(memberLinks.size() < job.minLinkTypeMembers) {
				continue;
			}

			pickedLinkTypeIds.add(p);
			XId pInv = MyBases.getSingleInverse(myBase, p);
			// Label of the picked relation, shown on member links that are stored under the
			// inverse relation.
			String reverseLabel = ItemSets.getContent(myBase.itemSet(), p);
			if(pInv != null) {
				pickedLinkTypeIds.add(pInv);
			}

			// Link numbering starts at 1 independently of the node pattern numbering, so "type1"
			// can mark both a node pattern and a link type.
			int typeNumber = pickedLinkTypes + 1;
			ICaptionEntry linkCaption = VisualFactory.createCaptionEntry(VisualType.Link);
			/* set label */
			String rawLinkLabel = ItemSets.getContent(myBase.itemSet(), p);
			Map<String, String> nsMap = visualGraph.getLogicalGraph().getNamespaces();
			// Shortens the relation's content using the logical graph's namespace map.
			String prettyLinkLabel = UriFormatter.toShortAndRelevantString(rawLinkLabel, nsMap, true);
			linkCaption.setLabel(prettyLinkLabel);
			/* add click-reference to rel */
			linkCaption.setLinkedId(p);
			/* set css class */
			String cssClass = "type" + typeNumber;
			linkCaption.getJON().putInt("typenumber", typeNumber);
			linkCaption.getJON().putString("class", cssClass);
			visualGraph.getCaptions().add(linkCaption);

			for(IVisualLink link : memberLinks) {
				/* link-specific styles */
				link.getJsonAttributes().putInt("typenumber", typeNumber);
				link.getCssClasses().add(cssClass);
				/* link-specific reverse label */
				XId linkP = link.getLogicalLink().asTriple().p();
				// A link whose predicate differs from p was grouped through the inverse; marking
				// it reversed with p's label lets it display under this caption's relation.
				if(!linkP.equals(p)) {
					assert pInv != null : "found no inverse of p '" + p + "' while at " + link;
					assert linkP.equals(pInv) : "linkP=" + linkP + " == pInv=" + pInv;
					link.getLogicalLink().setReversed(reverseLabel);
				}
			}

			// Incremented only after a caption was created, so maxLinkTypes caps the number of
			// link captions.
			pickedLinkTypes++;
		}

	}
}

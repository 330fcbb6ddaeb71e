/*
 * Builds the concrete visual nodes, links and caption entries that stand behind the IVisualNode,
 * IVisualLink and ICaptionEntry interfaces. Nodes and links keep the JSON object passed in as
 * their attributes, so writes made later through getJsonAttributes land in that same object. Their
 * CSS class sets start empty and are filled by callers through the getters.
 */
package de.dalsano.dwzmodel.graph.visual.impl;

import de.dalsano.dwzmodel.graph.VisualType;
import de.dalsano.dwzmodel.graph.logical.LogicalLink;
import de.dalsano.dwzmodel.graph.logical.LogicalNode;
import de.dalsano.dwzmodel.graph.visual.ICaptionEntry;
import de.dalsano.dwzmodel.graph.visual.IVisualLink;
import de.dalsano.dwzmodel.graph.visual.IVisualNode;
import de.dalsano.itemset.IEntity;
import de.dalsano.json.JON;

import java.util.HashSet;
import java.util.Set;

import org.zallalix.base.XId;

/**
 * Creates the visual nodes, links and captions of a {@link VisualGraph}.
 */
public class VisualFactory {

	/**
	 * @param jsonAtts kept and returned by the node's getJsonAttributes
	 */
	public static IVisualNode createVisualNode(VisualGraph visualGraph, LogicalNode logicalNode, JON jsonAtts) {
		return new VisualNode(logicalNode, jsonAtts);
	}

	/**
	 * @param jsonAtts kept and returned by the link's getJsonAttributes
	 */
	public static IVisualLink createVisualLink(VisualGraph visualGraph, LogicalLink logicalLink, IVisualNode source,
			IVisualNode target, JON jsonAtts) {
		return new VisualLink(logicalLink, source, target, jsonAtts);
	}

	public static ICaptionEntry createCaptionEntry(VisualType visualType) {
		return new CaptionEntry(visualType);
	}

	private static class VisualNode implements IVisualNode {

		private final LogicalNode logicalNode;
		private final JON jsonAtts;
		private final Set<String> cssClasses = new HashSet<String>();
		/**
		 * Filled once in the constructor from getBaseEntities, so there is one id for a plain
		 * logical node and every equivalent id for a unified one. Callers can still add ids
		 * through getLogicalNodes.
		 */
		private final Set<XId> ids = new HashSet<XId>();
		/**
		 * Starts at 0 and changes only through setLinkCount; this class never counts links itself.
		 */
		private int linkCount;

		VisualNode(LogicalNode logicalNode, JON jsonAtts) {
			this.logicalNode = logicalNode;
			this.jsonAtts = jsonAtts;
			for(IEntity entity : logicalNode.getBaseEntities()) {
				this.ids.add(entity.getId());
			}
		}

		@Override
		public JON getJsonAttributes() {
			return this.jsonAtts;
		}

		@Override
		public Set<String> getCssClasses() {
			return this.cssClasses;
		}

		@Override
		public int getLinkCount() {
			return this.linkCount;
		}

		@Override
		public void setLinkCount(int linkCount) {
			this.linkCount = linkCount;
		}

		@Override
		public LogicalNode getPrimaryLogicalNode() {
			return this.logicalNode;
		}

		@Override
		public Set<XId> getLogicalNodes() {
			return this.ids;
		}

		@Override
		public String toString() {
			return "VisualNode " + this.ids + " links=" + this.linkCount + " css=" + this.cssClasses;
		}

	}

	private static class VisualLink implements IVisualLink {

		private final LogicalLink logicalLink;
		private final IVisualNode start;
		private final IVisualNode end;
		private final JON jsonAtts;
		private final Set<String> cssClasses = new HashSet<String>();

		/**
		 * The start and end visual nodes are stored as given and are not checked against the ends
		 * of the logical link.
		 */
		VisualLink(LogicalLink logicalLink, IVisualNode start, IVisualNode end, JON jsonAtts) {
			this.logicalLink = logicalLink;
			this.start = start;
			this.end = end;
			this.jsonAtts = jsonAtts;
		}

		@Override
		public IVisualNode getStart() {
			return this.start;
		}

		@Override
		public IVisualNode getEnd() {
			return this.end;
		}

		@Override
		public LogicalLink getLogicalLink() {
			return this.logicalLink;
		}

		@Override
		public JON getJsonAttributes() {
			return this.jsonAtts;
		}

		@Override
		public Set<String> getCssClasses() {
			return this.cssClasses;
		}

		@Override
		public String toString() {
			// Relies on LogicalLink.toString, which shows the start, relation, end, base type and
			// any reversal.
			return "VisualLink " + this.logicalLink + " css=" + this.cssClasses;
		}

	}

}

package de.dalsano.dwzmodel.graph.logical;

import de.dalsano.dwzmodel.graph.LinkBaseType;
import de.dalsano.json.JON;

import org.zallalix.base.XId;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * A directed link start --p--> end between two nodes of a {@link LogicalGraph}. The end points are
 * looked up by id in the graph the link was explored in.
 */
public class LogicalLink extends LogicalEntity {

	private final ITriple<XId, XId, XId> triple;

	private final LinkBaseType linkBaseType;

	/** label of the inverse relation, under which a reversed link is shown */
	private String reverseLabel;

	public LogicalLink(LogicalGraph graph, XId startId, XId p, XId endId, LinkBaseType linkBaseType) {
		super(graph);
		this.triple = new KeyKeyEntryTuple<XId, XId, XId>(startId, p, endId);
		this.linkBaseType = linkBaseType;
	}

	public ITriple<XId, XId, XId> asTriple() {
		return this.triple;
	}

	public XId getStartId() {
		return this.triple.s();
	}

	public XId getEndId() {
		return this.triple.o();
	}

	public LogicalNode getStart() {
		return getGraph().getNode(getStartId());
	}

	public LogicalNode getEnd() {
		return getGraph().getNode(getEndId());
	}

	/**
	 * @param id of one end
	 * @return the node at the other end
	 */
	public LogicalNode getOtherEnd(XId id) {
		return id.equals(getStartId()) ? getEnd() : getStart();
	}

	public LinkBaseType getLinkBaseType() {
		return this.linkBaseType;
	}

	/**
	 * Shows this link under the label of the inverse relation, so that it reads in the direction
	 * of a caption for that relation.
	 */
	public void setReversed(String reverseLabel) {
		this.reverseLabel = reverseLabel;
	}

	/**
	 * @return the reverse label if reversed, else the display string of the relation item (its id
	 *         if there is no such item)
	 */
	public String getLabel() {
		if(this.reverseLabel != null) {
			return this.reverseLabel;
		}
		String label = getGraph().toDisplayString(getGraph().getMyBase().itemSet().getItemById(this.triple.p()));
		return label == null ? this.triple.p().toString() : label;
	}

	@Override
	public JON getJsonAtts() {
		return JON.create().putString("basetype", this.linkBaseType.toString());
	}

	@Override
	Object key() {
		return this.triple;
	}

	@Override
	public String toString() {
		return getStartId() + " --(" + this.triple.p() + ")--> " + getEndId() + " [" + this.linkBaseType
				+ (this.reverseLabel == null ? "" : ", reversed") + "]";
	}

}

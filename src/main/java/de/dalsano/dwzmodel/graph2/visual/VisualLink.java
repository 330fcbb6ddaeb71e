/*
 * An edge of the visual graph between two VisualNodes for one relation type. Links sort by source,
 * then target, then relation preference with higher first, then relation XId. equals and hashCode
 * use only source, target and relation. The link exports label, type ordinal and relation XId as
 * JSON attributes, and it gains the frontier CSS class when either endpoint is frontier.
 */
package de.dalsano.dwzmodel.graph2.visual;

import com.google.common.collect.Sets;

import de.dalsano.json.JON;

import java.util.Set;

import org.zallalix.base.XId;

/**
 * A link edge in the visual graph (visual here means that this is actually
 * rendered in the GUI) that covers for an {@link XId} relation type between a
 * {@link VisualNode} source and a {@link VisualNode} target.
 */
public class VisualLink extends VisualEntity implements Comparable<VisualLink> {

	private final XId relationType;
	private final VisualNode source;
	private final VisualNode target;
	/**
	 * Its ordinal is exported as "typenumber", so normal gives 0.
	 */
	private VisualLinkType type = VisualLinkType.normal;
	private String label;

	public VisualLink(VisualGraph visualGraph, VisualNode source, XId relationType, VisualNode target) {
		super(visualGraph);
		assert source != null;
		assert target != null;
		assert relationType != null;
		this.source = source;
		this.relationType = relationType;
		this.target = target;
	}

	@Override
	public int compareTo(VisualLink o) {
		// Nodes order by their primary logical node, per VisualNode.compareTo.
		int i = getSource().compareTo(o.getSource());
		if (i != 0) {
			return i;
		}
		i = getTarget().compareTo(o.getTarget());
		if (i != 0) {
			return i;
		}

		// prefer (order first) more "valuable" relation types, then compare
		// based on actual relation type ID to be deterministic
		double preference = RelationPreferences.getRelationPreference(getRelationType());
		double otherPreference = RelationPreferences.getRelationPreference(o.getRelationType());
		// Subtracting this preference from the other puts higher preferences first, e.g. this 0.8
		// and other 0.5 gives -0.3, signum -1, so this link sorts first.
		double comp = otherPreference - preference;
		i = (int) Math.signum(comp);
		if (i != 0) {
			return i;
		}

		// The final XId comparison keeps links with equal preference but different relation types
		// apart; otherwise a TreeSet of links would keep only one of them.
		return this.relationType.compareTo(o.getRelationType());
	}

	@Override
	public boolean equals(Object other) {
    	if(other instanceof  VisualLink) {
    		VisualLink o = (VisualLink) other;
    		return getSource().equals(o.getSource()) && getTarget().equals(o.getTarget()) && getRelationType().equals(o.getRelationType());
    	}
		return false;
	}

	@Override
	public JON getJsonAttributes() {
		JON jsonAttributes = JON.create();
		// getLabel is used, so the fallback relation label is exported when no label was set.
		jsonAttributes.putString("label", getLabel());
		jsonAttributes.putInt("typenumber", this.type.ordinal());
		jsonAttributes.putString("xid", getRelationType().toString());
		return jsonAttributes;
	}
	
    @Override
    public Set<String> getCssClasses() {
        // The superclass set is copied into a new HashSet, so adding frontier does not alter it.
        Set<String> css = Sets.newHashSet(super.getCssClasses());
        if(isFrontier()) {
            css.add(VisualGraphs.CSS_CLASS_FRONTIER);
        }
        return css;
    }

	private boolean isFrontier() {
		// The link counts as frontier if either endpoint contains any frontier logical node.
		return getSource().isFrontier() || getTarget().isFrontier();
	}

	public String getLabel() {
        if(this.label == null) {
            // The fallback is looked up again on every call, not stored.
            return VisualGraphs.toLabel(getVisualGraph(), getRelationType());
        }
        return this.label;
	}

	public XId getRelationType() {
		return this.relationType;
	}

	public VisualNode getSource() {
		return this.source;
	}

	public VisualNode getTarget() {
		return this.target;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields equals compares, so equal links get equal hashes.
		return getSource().hashCode() * getRelationType().hashCode() * getTarget().hashCode();
	}

	@Override
	public String toString() {
		return "VisualLink " + getSource().toString() + "--(" + this.relationType + ")-->"
				+ getTarget().toString();
	}

	public void setType(VisualLinkType type) {
		this.type = type;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
}

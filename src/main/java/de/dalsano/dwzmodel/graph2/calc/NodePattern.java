package de.dalsano.dwzmodel.graph2.calc;

import org.zallalix.base.XId;

/**
 * A pattern covering the nodes at its open position, e.g. XPO "x --p--> o" covers all x. Equality
 * ignores the score; the order puts the highest score first.
 */
public class NodePattern extends TriplePattern<XId, XId, XId> implements Comparable<NodePattern> {

	private double score;

	public NodePattern(XId s, XId p, XId o) {
		super(s, p, o);
	}

	public double getScore() {
		return this.score;
	}

	public void addScore(double score) {
		this.score += score;
	}

	@Override
	public int compareTo(NodePattern other) {
		int i = Double.compare(other.score, this.score);
		return i != 0 ? i : toString().compareTo(other.toString());
	}

	@Override
	public String toString() {
		return super.toString() + " (" + this.score + ")";
	}

}

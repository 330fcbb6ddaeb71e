package de.dalsano.dwzmodel.graph2.calc;

import org.zallalix.base.XId;

/**
 * All links with one relation, "x --p--> y". Equality ignores score and counts; the order puts the
 * highest score first.
 */
public class LinkPattern extends TriplePattern<XId, XId, XId> implements Comparable<LinkPattern> {

	private double score;

	/** Number of distinct node pairs linked by p where neither node is a frontier node */
	public int countNonFrontier;

	/** Number of distinct node pairs linked by p where a node is a frontier node */
	private int countFrontier;

	public LinkPattern(XId p) {
		super(null, p, null);
	}

	public double getScore() {
		return this.score;
	}

	public void addScore(double score) {
		this.score += score;
	}

	public void countFrontier(int count) {
		this.countFrontier = count;
	}

	public void countNonFrontier(int count) {
		this.countNonFrontier = count;
	}

	@Override
	public int compareTo(LinkPattern other) {
		int i = Double.compare(other.score, this.score);
		return i != 0 ? i : p().compareTo(other.p());
	}

	@Override
	public String toString() {
		return super.toString() + " (" + this.score + ", pairs " + this.countNonFrontier + "+" + this.countFrontier + ")";
	}

}

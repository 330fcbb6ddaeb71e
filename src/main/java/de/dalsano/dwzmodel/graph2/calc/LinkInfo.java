package de.dalsano.dwzmodel.graph2.calc;

import org.zallalix.base.XId;

/**
 * The score of one relation between two nodes. The order puts the highest score first and tells
 * different relations apart.
 */
public class LinkInfo implements Comparable<LinkInfo> {

	private final XId relation;

	private double score;

	public LinkInfo(XId relation) {
		this.relation = relation;
	}

	public XId getRelation() {
		return this.relation;
	}

	public double getScore() {
		return this.score;
	}

	public void addScore(double score) {
		this.score += score;
	}

	@Override
	public int compareTo(LinkInfo other) {
		int i = Double.compare(other.score, this.score);
		return i != 0 ? i : this.relation.compareTo(other.relation);
	}

	@Override
	public String toString() {
		return "LinkInfo [" + this.relation + "] " + this.score;
	}

}

package de.dalsano.dwzmodel.graph.visual;

import de.dalsano.itemset.CDS;

import java.util.Objects;

import org.zallalix.base.XId;

/**
 * The pattern "x --p--> o" shared by all links with relation p to the node o.
 */
public class GraphTriplePattern {

	public final XId p;

	public final XId o;

	public GraphTriplePattern(XId p, XId o) {
		this.p = p;
		this.o = o;
	}

	/** @return true for "x hasType o", i.e. the instances of a type */
	public boolean isTypePattern() {
		return CDS.INSTANCE.hasType.equals(this.p);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof GraphTriplePattern && Objects.equals(this.p, ((GraphTriplePattern)other).p)
				&& Objects.equals(this.o, ((GraphTriplePattern)other).o);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.p, this.o);
	}

	@Override
	public String toString() {
		return "x --(" + this.p + ")--> " + this.o;
	}

}

package de.dalsano.dwzmodel.graph2.calc;

import java.util.Objects;

/**
 * A triple with open positions: null stands for any value.
 */
public class TriplePattern<S, P, O> {

	/**
	 * Which of subject and object are fixed: X marks the open one, e.g. XPO for "x --p--> o".
	 */
	public enum Type {
		SPO, XPO, SPX, XPX
	}

	private final S s;
	private final P p;
	private final O o;

	public TriplePattern(S s, P p, O o) {
		this.s = s;
		this.p = p;
		this.o = o;
	}

	public S s() {
		return this.s;
	}

	public P p() {
		return this.p;
	}

	public O o() {
		return this.o;
	}

	public Type getType() {
		if(this.s == null) {
			return this.o == null ? Type.XPX : Type.XPO;
		}
		return this.o == null ? Type.SPX : Type.SPO;
	}

	@Override
	public boolean equals(Object other) {
		if(other == null || other.getClass() != getClass()) {
			return false;
		}
		TriplePattern<?, ?, ?> t = (TriplePattern<?, ?, ?>)other;
		return Objects.equals(this.s, t.s) && Objects.equals(this.p, t.p) && Objects.equals(this.o, t.o);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.s, this.p, this.o);
	}

	@Override
	public String toString() {
		return (this.s == null ? "*" : "[" + this.s + "]") + "-" + (this.p == null ? "*" : "[" + this.p + "]") + "->"
				+ (this.o == null ? "*" : "[" + this.o + "]");
	}

}

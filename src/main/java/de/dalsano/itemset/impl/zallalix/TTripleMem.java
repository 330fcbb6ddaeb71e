package de.dalsano.itemset.impl.zallalix;

/**
 * An immutable triple whose three parts have the same type.
 */
public class TTripleMem<T> extends AbstractTripleMem<T, T, T> {

	private final T s, p, o;

	public TTripleMem(T s, T p, T o) {
		this.s = s;
		this.p = p;
		this.o = o;
	}

	@Override
	public T getKey1() {
		return this.s;
	}

	@Override
	public T getKey2() {
		return this.p;
	}

	@Override
	public T getEntry() {
		return this.o;
	}

}

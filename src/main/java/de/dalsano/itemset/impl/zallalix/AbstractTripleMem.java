/*
 * Base for in-memory triples whose subclasses supply getKey1, getKey2 and getEntry; s, p and o map
 * onto these. hashCode and equals are built from s, p and o, so this triple equals any ITriple
 * with the same three parts, whatever its concrete class.
 */
package de.dalsano.itemset.impl.zallalix;

import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;

/**
 * A triple
 * 
 */
public abstract class AbstractTripleMem<K, L, M> implements ITriple<K, L, M> {
	
	@Override
	public int hashCode() {
		return KeyKeyEntryTuple.hashCode(s(), p(), o());
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(obj == null)
			return false;
		
		if(!(obj instanceof ITriple<?, ?, ?>))
			return false;
		ITriple<K, L, M> oTriple = (ITriple<K, L, M>)obj;
		return KeyKeyEntryTuple.equals(s(), oTriple.s(), p(), oTriple.p(), o(), oTriple.o());
		
	}
	
	@Override
	public String toString() {
		return "(" + getKey1() + ", " + getKey2() + ", " + getEntry() + ")";
	}
	
	@Override
	public K s() {
		return getKey1();
	}
	
	@Override
	public L p() {
		return getKey2();
	}
	
	@Override
	public M o() {
		return getEntry();
	}
	
}

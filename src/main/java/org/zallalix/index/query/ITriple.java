package org.zallalix.index.query;

/**
 * A (subject, predicate, object) triple, also read as (key1, key2, entry). Implementations are
 * equal and hash-equal by (s,p,o), see {@link KeyKeyEntryTuple#equals(Object, Object, Object, Object, Object, Object)}.
 */
public interface ITriple<K, L, M> {
	
	K s();
	
	L p();
	
	M o();
	
	K getKey1();
	
	L getKey2();
	
	M getEntry();
	
}

package org.zallalix.index.iterator;

/**
 * Maps one value to another.
 */
public interface ITransformer<I, O> {
	
	O transform(I in);
	
}

package org.zallalix.base.value;

/**
 * An immutable list or set of values.
 */
public interface XCollectionValue<E> extends XValue, Iterable<E> {

	ValueType getComponentType();

	int size();

}

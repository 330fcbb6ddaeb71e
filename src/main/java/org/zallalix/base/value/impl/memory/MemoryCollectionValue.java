package org.zallalix.base.value.impl.memory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.zallalix.base.value.ValueType;
import org.zallalix.base.value.XCollectionValue;

/**
 * An immutable list, set or sorted set of elements. Sets hold no duplicates, sorted sets keep their
 * elements sorted. The change methods return new element lists and leave this value as it is.
 */
public class MemoryCollectionValue<E> implements XCollectionValue<E> {

	private static final long serialVersionUID = 1L;

	private final ValueType type;
	private final List<E> list;

	/**
	 * @param type a collection type
	 * @param elements are copied; for sets duplicates are dropped, sorted sets are sorted
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public MemoryCollectionValue(ValueType type, Iterable<? extends E> elements) {
		assert type.isCollection();
		this.type = type;
		this.list = new ArrayList<E>();
		for (E e : elements) {
			if (!type.isSet() || !this.list.contains(e)) {
				this.list.add(e);
			}
		}
		if (type.name().endsWith("SortedSet")) {
			Collections.sort((List<Comparable>) this.list);
		}
	}

	@Override
	public ValueType getType() {
		return this.type;
	}

	@Override
	public ValueType getComponentType() {
		return this.type.getComponentType();
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableList(this.list).iterator();
	}

	@Override
	public int size() {
		return this.list.size();
	}

	public E get(int index) {
		return this.list.get(index);
	}

	protected List<E> withAdded(int index, E e) {
		List<E> copy = new ArrayList<E>(this.list);
		copy.add(index, e);
		return copy;
	}

	protected List<E> withAdded(E e) {
		return withAdded(this.list.size(), e);
	}

	protected List<E> withRemoved(int index) {
		List<E> copy = new ArrayList<E>(this.list);
		copy.remove(index);
		return copy;
	}

	protected List<E> withRemoved(E e) {
		List<E> copy = new ArrayList<E>(this.list);
		copy.remove(e);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MemoryCollectionValue) || ((MemoryCollectionValue<?>) o).type != this.type) {
			return false;
		}
		List<?> other = ((MemoryCollectionValue<?>) o).list;
		return this.type.isSet() ? new HashSet<Object>(this.list).equals(new HashSet<Object>(other))
		        : this.list.equals(other);
	}

	@Override
	public int hashCode() {
		return this.type.isSet() ? new HashSet<Object>(this.list).hashCode() : this.list.hashCode();
	}

	@Override
	public String toString() {
		return this.list.toString();
	}

}

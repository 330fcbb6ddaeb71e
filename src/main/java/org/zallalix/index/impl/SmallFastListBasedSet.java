/*
 * Implements a set on an ArrayList by checking for an equal element before each add, so the list
 * never holds duplicates and every membership test is a linear equals scan.
 */
package org.zallalix.index.impl;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set kept in a list: little memory and fast for few elements; contains is linear.
 */
public class SmallFastListBasedSet<E> extends AbstractSet<E> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final ArrayList<E> list;
	
	public SmallFastListBasedSet(int initialCapacity) {
		this.list = new ArrayList<E>(initialCapacity);
	}
	
	@Override
	public boolean add(E e) {
		if(this.list.contains(e))
			return false;
		return this.list.add(e);
	}
	
	@Override
	public boolean contains(Object o) {
		return this.list.contains(o);
	}
	
	@Override
	public boolean remove(Object o) {
		// List.remove(Object) drops the first equal element, which is the only one because add
		// keeps elements unique.
		return this.list.remove(o);
	}
	
	@Override
	public void clear() {
		this.list.clear();
	}
	
	@Override
	public Iterator<E> iterator() {
		return this.list.iterator();
	}
	
	@Override
	public int size() {
		return this.list.size();
	}
	
}

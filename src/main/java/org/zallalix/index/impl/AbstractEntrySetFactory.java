/*
 * Builds entry sets that pass every operation to a java.util.Set supplied by the subclass through
 * createSet. Each entry set keeps its factory, so after deserialisation it asks that factory for a
 * fresh backing set and refills it. The backing set itself never has to be serialisable. The
 * concurrent flag is only stored here; subclasses read it in createSet.
 */
package org.zallalix.index.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;

/**
 * Creates entry sets backed by a java.util.Set that the subclass chooses. With concurrent=true the
 * sets are thread-safe and their iterators never fail on concurrent change.
 */
abstract class AbstractEntrySetFactory<E> implements Factory<IEntrySet<E>>, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected final boolean concurrent;
	
	AbstractEntrySetFactory(boolean concurrent) {
		this.concurrent = concurrent;
	}
	
	abstract Set<E> createSet();
	
	@Override
	public IEntrySet<E> createInstance() {
		return new SetEntrySet<E>(this);
	}
	
	/**
	 * Serialised as its factory and its elements, so also non-serialisable backing sets work.
	 */
	static class SetEntrySet<E> implements IEntrySet<E> {
		
		private static final long serialVersionUID = 1L;
		
		private final AbstractEntrySetFactory<E> factory;
		/**
		 * Transient because writeObject writes it by hand and readObject rebuilds it.
		 */
		private transient Set<E> set;
		
		SetEntrySet(AbstractEntrySetFactory<E> factory) {
			this.factory = factory;
			this.set = factory.createSet();
		}
		
		@Override
		public Iterator<E> iterator() {
			return this.set.iterator();
		}
		
		@Override
		public boolean index(E entry) {
			return this.set.add(entry);
		}
		
		@Override
		public boolean deIndex(E entry) {
			return this.set.remove(entry);
		}
		
		@Override
		public boolean contains(E entry) {
			return this.set.contains(entry);
		}
		
		@Override
		public int size() {
			return this.set.size();
		}
		
		@Override
		public boolean isEmpty() {
			return this.set.isEmpty();
		}
		
		@Override
		public void clear() {
			this.set.clear();
		}
		
		@Override
		public Set<E> toSet() {
			// Always a HashSet copy, whatever the backing set is, so the snapshot is detached from
			// it.
			return new HashSet<E>(this.set);
		}
		
		@Override
		public String toString() {
			return this.set.toString();
		}
		
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			// Count and elements come from one copy, so the count written always matches the
			// number of elements written, even if the set changes meanwhile.
			Set<E> copy = toSet();
			out.writeInt(copy.size());
			for(E e : copy)
				out.writeObject(e);
		}
		
		@SuppressWarnings("unchecked")
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// Restores the factory first, because createSet below needs it.
			in.defaultReadObject();
			this.set = this.factory.createSet();
			for(int n = in.readInt(); n > 0; n--)
				this.set.add((E)in.readObject());
		}
	}
	
}

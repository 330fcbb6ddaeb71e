/*
 * Stores key-to-entry pairs in two separate map-set indexes, a base layer and an inferred layer,
 * both built from one entry-set factory. Each read method takes an InfLayerRead that picks Base,
 * Infd or Both, and Both concatenates, ORs or merges the two layers' answers. Write methods take
 * an InfLayerWrite and touch one layer only. Through index, a pair is kept out of both layers at
 * once: adding it to base removes it from the inferred layer, and an inferred add is skipped while
 * base holds it.
 */
package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.cmodel.fact.ICanDebug;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Iterator;

import org.zallalix.index.Factory;
import org.zallalix.index.IEntrySet;
import org.zallalix.index.ISerializableMapSetIndex;
import org.zallalix.index.IndexUtils;
import org.zallalix.index.impl.EntrySets;
import org.zallalix.index.impl.FastEntrySetFactory;
import org.zallalix.index.impl.FastWeakEntrySetFactory;
import org.zallalix.index.impl.SerializableMapSetIndex;
import org.zallalix.index.impl.SmallEntrySetFactory;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.KeyEntryTuple;
import org.zallalix.index.query.Wildcard;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * An {@link ISerializableMapSetIndex} comprising a 'base' and an 'inferred'
 * level. A shadowing inference policy is employed:
 * 
 * <ul>
 * <li>new triples added to the 'base' level are immediately added (re-indexed)
 * in the same layer, and in case they were to be present in the 'inferred'
 * layer, removed again from there. This guarantees that any triple is unique.
 * 
 * <li>new triples (inferred) are only added to the 'inferred' layer, if there
 * is not an identical triple in the 'base' layer. This means, that if it were
 * inferred again later on, no action occurs.
 * </ul>
 */
public class TwoLayerMapSetIndex<K extends Serializable, E extends Serializable> implements
        Serializable, ICanDebug {

	private static final Logger log = LoggerFactory.getLogger(TwoLayerMapSetIndex.class);

	protected final ISerializableMapSetIndex<K, E> base;
	/**
	 * Kept after construction so that lookup can merge the two layers' entry sets with the same
	 * kind of set that built them.
	 */
	private final Factory<IEntrySet<E>> entrySetFactory;
	protected final ISerializableMapSetIndex<K, E> infd;

	public static <K extends Serializable, E extends Serializable>
            TwoLayerMapSetIndex<K, E> createWithFastEntrySets() {
		return new TwoLayerMapSetIndex<K, E>(new FastEntrySetFactory());
	}

	public static <K extends Serializable, E extends Serializable>
            TwoLayerMapSetIndex<K, E> createWithFastWeakEntrySets() {
		return new TwoLayerMapSetIndex<K, E>(new FastWeakEntrySetFactory());
	}

	public static <K extends Serializable, E extends Serializable>
            TwoLayerMapSetIndex<K, E> createWithSmallEntrySets() {
		return new TwoLayerMapSetIndex<K, E>(new SmallEntrySetFactory());
	}

	/**
	 * Both layers get the same factory, so their entry sets are of one kind.
	 */
	public TwoLayerMapSetIndex(Factory<IEntrySet<E>> entrySetFactory) {
		this.entrySetFactory = entrySetFactory;
		this.base = new SerializableMapSetIndex<K, E>(entrySetFactory);
		this.infd = new SerializableMapSetIndex<K, E>(entrySetFactory);
	}

	public void clear(InfLayerWrite infLayer) {
		switch(infLayer) {
		case Base:
			this.base.clear();
			break;
		case Infd:
			this.infd.clear();
			break;
		default:
			// Reached only for a layer value not handled by the cases above.
			throw new AssertionError();
		}
	}

	public Iterator<E> constraintIterator(Constraint<K> c1,
                                          InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.constraintIterator(c1);
		case Infd:
			return this.infd.constraintIterator(c1);
		case Both:
			// Base results come first, then inferred ones; the two iterators are not filtered
			// against each other.
			return Iterators.concat(this.base.constraintIterator(c1),
			        this.infd.constraintIterator(c1));
		default:
			throw new AssertionError();
		}
	}

	public boolean contains(Constraint<K> c1, Constraint<E> entryConstraint,
                            InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.contains(c1, entryConstraint);
		case Infd:
			return this.infd.contains(c1, entryConstraint);
		case Both:
			// Short-circuits, so the inferred layer is queried only when base has no match.
			return this.base.contains(c1, entryConstraint)
			        || this.infd.contains(c1, entryConstraint);
		default:
			throw new AssertionError();
		}
	}

	public boolean contains(K k, E e, InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.contains(k, e);
		case Infd:
			return this.infd.contains(k, e);
		case Both:
			return this.base.contains(k, e) || this.infd.contains(k, e);
		default:
			throw new AssertionError();
		}
	}

	public boolean containsKey(K k, InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.containsKey(k);
		case Infd:
			return this.infd.containsKey(k);
		case Both:
			// A key can hold entries in both layers at once, since the no-overlap rule of index
			// covers whole pairs, not keys.
			return this.base.containsKey(k) || this.infd.containsKey(k);
		default:
			throw new AssertionError();
		}
	}

	/**
	 * @return true if the index changed
	 */
	public boolean deIndex(K key, E entry, InfLayerWrite infLayer) {
		// Removing a pair from base does not touch the inferred layer, so nothing removed here
		// reappears as inferred without a new index call.
		switch(infLayer) {
		case Base:
			return this.base.deIndex(key, entry);
		case Infd:
			return this.infd.deIndex(key, entry);
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Drops every entry under the key, but only in the chosen layer.
	 */
	public boolean deIndex(K key, InfLayerWrite infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.deIndex(key);
		case Infd:
			return this.infd.deIndex(key);
		default:
			throw new AssertionError();
		}
	}

	/**
	 * The text goes to the log at info level; callers always get an empty string back.
	 */
	public String dump() {
		log.info(toDebugString());
		return "";
	}

	/**
	 * Each size call walks all tuples of its layer, so this costs time linear in the index size.
	 */
	public String getStats() {
		return "size.base=" + size(InfLayerRead.Base) + " size.infd="
		        + size(InfLayerRead.Infd);
	}

	/**
	 * @return true iff the index changed
	 */
	public boolean index(K key, E entry, InfLayerWrite infLayer) {

		boolean changes;
		switch(infLayer) {
		case Base:
			// True only if base did not already hold the pair.
			changes = this.base.index(key, entry);
			if(changes) {
				// If the pair was inferred before, it was already visible through Both, so the
				// visible content is unchanged and the result turns false. Example: with (k, e)
				// only in infd, base.index gives true, infd.deIndex gives true, changes becomes
				// false, and the pair now sits in base alone.
				changes = !this.infd.deIndex(key, entry);
			}
			break;
		case Infd:
			// A pair already in base shadows the inference, so re-inferring a base fact never
			// changes anything.
			if(this.base.contains(key, entry)) {
				// we have this already as base fact
				return false;
			}
			// we do not have this as base fact, so better add it
			changes = this.infd.index(key, entry);
			break;
		default:
			throw new AssertionError("Index in layer " + infLayer
			        + " is not supported");
		}
		return changes;
	}

	public boolean isEmpty(InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.isEmpty();
		case Infd:
			return this.infd.isEmpty();
		case Both:
			// Both counts as empty only when neither layer has any entry.
			return this.base.isEmpty() && this.infd.isEmpty();
		default:
			throw new AssertionError();
		}
	}

	public Iterator<K> keyIterator(InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.keyIterator();
		case Infd:
			return this.infd.keyIterator();
		case Both:
			// A key present in both layers is returned twice.
			return Iterators.concat(this.base.keyIterator(),
			        this.infd.keyIterator());
		default:
			throw new AssertionError();
		}
	}

	public IEntrySet<E> lookup(K key, InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.lookup(key);
		case Infd:
			return this.infd.lookup(key);
		case Both: {
			// Either layer may have no set for the key; EntrySets.merge combines what each
			// returns, using the factory shared by both layers.
			IEntrySet<E> baseSet = this.base.lookup(key);
			IEntrySet<E> infdSet = this.infd.lookup(key);
			return EntrySets.merge(baseSet, infdSet, this.entrySetFactory);
		}
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Yields the entries under keys matching cA, the same as constraintIterator.
	 */
	public Iterator<E> query_aX_project_X(Constraint<K> cA,
                                          InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.constraintIterator(cA);
		case Infd:
			return this.infd.constraintIterator(cA);
		case Both:
			return Iterators.concat(this.base.constraintIterator(cA),
			        this.infd.constraintIterator(cA));
		default:
			throw new AssertionError();
		}
	}

	/**
	 * Yields the keys having an entry that matches cB, layer by layer, so with Both a key can come
	 * out twice.
	 */
	public Iterator<K> query_Xb_project_X(Constraint<E> cB,
                                          InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return IndexUtils.keyIterator(this.base, cB);
		case Infd:
			return IndexUtils.keyIterator(this.infd, cB);
		case Both:
			return Iterators.concat(
			        IndexUtils.keyIterator(this.base, cB),
			        IndexUtils.keyIterator(this.infd, cB));
		default:
			throw new AssertionError();
		}
	}

	public int size(InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			// Counts key-entry pairs by iterating a full wildcard tuple scan, so every call is
			// linear in the layer size.
			return Iterators.count(this.base.tupleIterator(new Wildcard<K>(),
			        new Wildcard<E>()));
		case Infd:
			return Iterators.count(this.infd.tupleIterator(new Wildcard<K>(),
			        new Wildcard<E>()));
		case Both:
			// The sum equals the number of distinct pairs only while no pair sits in both layers,
			// which index maintains.
			return Iterators.count(this.base.tupleIterator(new Wildcard<K>(),
			        new Wildcard<E>()))
			        + Iterators.count(this.infd.tupleIterator(
			                new Wildcard<K>(), new Wildcard<E>()));
		default:
			throw new AssertionError();
		}
	}

	@Override
	public String toDebugString() {
		return toDebugString(InfLayerRead.Both);
	}

	public String toDebugString(InfLayerRead infLayer) {
		StringBuilder b = new StringBuilder();
		// Base and Both print the base section; Infd and Both print the inferred section.
		if(infLayer != InfLayerRead.Infd) {
			b.append("=== base ===\n");
			b.append(this.base.toString());
		}
		if(infLayer != InfLayerRead.Base) {
			b.append("=== inf ===\n");
			b.append(this.infd.toString());
		}
		return b.toString();
	}

	public Iterator<KeyEntryTuple<K, E>> tupleIterator(Constraint<K> c1,
                                                       Constraint<E> entryConstraint, InfLayerRead infLayer) {
		switch(infLayer) {
		case Base:
			return this.base.tupleIterator(c1, entryConstraint);
		case Infd:
			return this.infd.tupleIterator(c1, entryConstraint);
		case Both:
			// As with the other Both reads, base tuples come before inferred ones.
			return Iterators.concat(
			        this.base.tupleIterator(c1, entryConstraint),
			        this.infd.tupleIterator(c1, entryConstraint));
		default:
			throw new AssertionError();
		}
	}
}

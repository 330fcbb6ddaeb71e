package de.dalsano.mybase.model.inference.impl.twolayer;

import de.dalsano.cds.CdsIdT;
import de.dalsano.tupleinf.InfLayerRead;
import de.dalsano.tupleinf.InfLayerWrite;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.zallalix.index.IRemovableTripleSink;
import org.zallalix.index.ITripleIndex;
import org.zallalix.index.iterator.ITransformer;
import org.zallalix.index.iterator.Iterators;
import org.zallalix.index.query.Constraint;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The stated (base) triples and the inferred ones, as two layers of a {@link TwoLayer_POS_Index}.
 * A second one holds each triple reversed, (o,p,s), so that queries with a subject and no object
 * look up instead of scanning. The inferred layer always holds the CDS axioms. Two views serve as
 * {@link ITripleIndex}: the base view reads and writes the base layer and tells the listener of
 * every triple it really adds or removes; the other view reads both layers and writes the inferred
 * layer, for the rules.
 *
 * @param <T> id type
 */
public class TwoLayer_TripleCore<T extends Comparable<T> & Serializable> {

	private static final Logger log = LoggerFactory.getLogger(TwoLayer_TripleCore.class);

	private final CdsIdT<T> cds;

	private final IRemovableTripleSink<T, T, T> baseListener;

	private final TwoLayer_POS_Index<T> index;

	/** p -> s -> o */
	private final TwoLayer_POS_Index<T> reverse;

	private final ITripleIndex<T, T, T> baseView = new View(InfLayerRead.Base, InfLayerWrite.Base);

	private final ITripleIndex<T, T, T> readBothWriteInfdView = new View(InfLayerRead.Both, InfLayerWrite.Infd);

	public TwoLayer_TripleCore(CdsIdT<T> cds, IRemovableTripleSink<T, T, T> baseListener) {
		this.cds = cds;
		this.baseListener = baseListener;
		this.index = new TwoLayer_POS_Index<T>(true, cds.hasInverse);
		this.reverse = new TwoLayer_POS_Index<T>(true, cds.hasInverse);
		cds.addAxiomaticTriples(this.readBothWriteInfdView);
	}

	public ITripleIndex<T, T, T> asBaseTripleIndex() {
		return this.baseView;
	}

	public ITripleIndex<T, T, T> asReadBothWriteInfdTripleIndex() {
		return this.readBothWriteInfdView;
	}

	/** Null means any. */
	public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o, InfLayerRead infLayer) {
		if (s == null || o != null) {
			return this.index.getTriples(s, p, o, infLayer);
		}
		return Iterators.transform(this.reverse.getTriples(null, p, s, infLayer),
				new ITransformer<ITriple<T, T, T>, ITriple<T, T, T>>() {
					@Override
					public ITriple<T, T, T> transform(ITriple<T, T, T> in) {
						return new KeyKeyEntryTuple<T, T, T>(in.o(), in.p(), in.s());
					}
				});
	}

	private boolean add(T s, T p, T o, InfLayerWrite infLayer) {
		this.reverse.index(o, p, s, infLayer);
		return this.index.index(s, p, o, infLayer);
	}

	private boolean remove(T s, T p, T o, InfLayerWrite infLayer) {
		this.reverse.deIndex(o, p, s, infLayer);
		return this.index.deIndex(s, p, o, infLayer);
	}

	public boolean isEmpty(InfLayerRead infLayer) {
		return this.index.isEmpty(infLayer);
	}

	/**
	 * Clearing the inferred layer puts the CDS axioms back. Clearing the base layer tells the
	 * listener of each removed triple.
	 */
	public synchronized void clear(InfLayerWrite infLayer) {
		if (infLayer == InfLayerWrite.Infd) {
			this.index.clear(InfLayerWrite.Infd);
			this.reverse.clear(InfLayerWrite.Infd);
			this.cds.addAxiomaticTriples(this.readBothWriteInfdView);
			return;
		}
		List<ITriple<T, T, T>> removed = Iterators.toList(this.index.getTriples((T) null, null, null,
				InfLayerRead.Base));
		this.index.clear(InfLayerWrite.Base);
		this.reverse.clear(InfLayerWrite.Base);
		for (ITriple<T, T, T> t : removed) {
			this.baseListener.deIndex(t.s(), t.p(), t.o());
		}
	}

	/** @return the number of triples in both layers */
	public int size() {
		return this.index.size(InfLayerRead.Both);
	}

	public String toDebugString(InfLayerRead infLayer) {
		return this.index.toDebugString(infLayer);
	}

	/** Reads one layer or both, writes one layer. */
	private class View implements ITripleIndex<T, T, T> {

		private final InfLayerRead read;

		private final InfLayerWrite write;

		View(InfLayerRead read, InfLayerWrite write) {
			this.read = read;
			this.write = write;
		}

		@Override
		public boolean index(T s, T p, T o) {
			if (this.write == InfLayerWrite.Infd) {
				return add(s, p, o, InfLayerWrite.Infd);
			}
			// checked first: adding a triple that was inferred moves it to the base layer, and the POS
			// index then answers false
			if (TwoLayer_TripleCore.this.index.contains(s, p, o, InfLayerRead.Base)) {
				return false;
			}
			add(s, p, o, InfLayerWrite.Base);
			TwoLayer_TripleCore.this.baseListener.index(s, p, o);
			return true;
		}

		@Override
		public boolean deIndex(T s, T p, T o) {
			boolean changed = remove(s, p, o, this.write);
			if (changed && this.write == InfLayerWrite.Base) {
				TwoLayer_TripleCore.this.baseListener.deIndex(s, p, o);
			}
			return changed;
		}

		@Override
		public void clear() {
			TwoLayer_TripleCore.this.clear(this.write);
		}

		@Override
		public boolean isEmpty() {
			return TwoLayer_TripleCore.this.index.isEmpty(this.read);
		}

		@Override
		public String dump() {
			log.info(toString());
			return "";
		}

		@Override
		public boolean contains(T s, T p, T o) {
			// the POS index looks up only fully given triples
			if (s == null || p == null || o == null) {
				return getTriples(s, p, o).hasNext();
			}
			return TwoLayer_TripleCore.this.index.contains(s, p, o, this.read);
		}

		@Override
		public boolean contains(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
			return contains(c1.getExpected(), c2.getExpected(), c3.getExpected());
		}

		@Override
		public Iterator<ITriple<T, T, T>> getTriples(T s, T p, T o) {
			return TwoLayer_TripleCore.this.getTriples(s, p, o, this.read);
		}

		@Override
		public Iterator<ITriple<T, T, T>> getTriples(Constraint<T> c1, Constraint<T> c2, Constraint<T> c3) {
			return getTriples(c1.getExpected(), c2.getExpected(), c3.getExpected());
		}

		@Override
		public Iterator<T> getObjects_XXX() {
			return Iterators.distinct(TwoLayer_TripleCore.this.index.getObjects_XXX(this.read));
		}

		@Override
		public Iterator<T> getObjects_SPX(T s, T p) {
			return TwoLayer_TripleCore.this.reverse.getSubjects_XPO(p, s, this.read);
		}

		@Override
		public Iterator<T> getPredicates_XXX() {
			return TwoLayer_TripleCore.this.index.getPredicates(this.read);
		}

		@Override
		public Iterator<T> getPredicates_SXX(T s) {
			return Iterators.distinct(TwoLayer_TripleCore.this.reverse.getPredicates_SXO(null, s, this.read));
		}

		@Override
		public Iterator<T> getPredicates_SXO(T s, T o) {
			return Iterators.distinct(TwoLayer_TripleCore.this.index.getPredicates_SXO(s, o, this.read));
		}

		@Override
		public Iterator<T> getSubjects_XXX() {
			return Iterators.distinct(TwoLayer_TripleCore.this.index.getSubjects_XXX(this.read));
		}

		@Override
		public Iterator<T> getSubjects_XPO(T p, T o) {
			return TwoLayer_TripleCore.this.index.getSubjects_XPO(p, o, this.read);
		}

		@Override
		public String toString() {
			return TwoLayer_TripleCore.this.index.toDebugString(this.read);
		}
	}
}

/*
 * Views a stored object as a statement whose subject, predicate and object are three ID fields of
 * that object. The setters write those fields, and s(), p() and o() read them back. The same three
 * values feed the ITriple view as key1, key2 and entry. Hash and equality are based on the triple,
 * so a statement equals any ITriple with the same S, P and O. create marks a new object with the
 * Statement type; wrap only adapts an existing one.
 */
package de.dalsano.itemset.impl.zallalix;

import de.dalsano.cmodel.fact.CTriple;
import de.dalsano.cmodel.fact.VocabularyCModel;
import de.dalsano.cmodel.util.ZallalixUtils;
import de.dalsano.itemset.IStatement;
import de.dalsano.itemset.VocabularyItemSet;

import java.io.Serializable;

import org.zallalix.base.XAddress;
import org.zallalix.base.XId;
import org.zallalix.base.rmof.XWritableObject;
import org.zallalix.base.util.DumpUtilsBase;
import org.zallalix.index.query.ITriple;
import org.zallalix.index.query.KeyKeyEntryTuple;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * A {@link IStatement} based on its subject (S), predicate (P) and object (O).
 * 
 * 
 */
public class StatementXy extends EntityXy implements IStatement, CTriple, ITriple<XId,XId,XId>, Serializable {

	protected StatementXy(ItemSetXy model, XWritableObject object) {
		super(model, object);
	}

	/**
	 * Unlike wrap, this writes the type field, so use it for objects that are new as statements.
	 */
	public static StatementXy create(ItemSetXy itemModelXy, XWritableObject o) {
		StatementXy statement = StatementXy.wrap(itemModelXy, o);
		statement.setType(VocabularyCModel.Type.Statement);
		return statement;
	}

	/**
	 * Writes nothing to the object, so it suits objects that are already statements.
	 */
	public static StatementXy wrap(ItemSetXy itemModelXy, XWritableObject o) {
		return new StatementXy(itemModelXy, o);
	}
	
	@Override
	public XId getId() {
		return xobject.getId();
	}
	
	@Override
	public XAddress getAddress() {
		return xobject.getAddress();
	}

	// --------------------------------------------------------------------------
	
	@Override
	public String toDebugString() {
		return "id= " + getId() + " xobject=" + xobject.toString();
	}
	
	@Override
	public String toString() {
		return "[" + getId() + "]: (" + s() + "," + p() + "," + o() + ")";
	}
	
	@Override
	public String dump() {
		DumpUtilsBase.dump("", xobject);
		return "";
	}
	
	// --------------------------------------------------------------------------
	
	/**
	 * S, P, O own code
	 */
	
	public boolean setStatementSubject(XId subject) {
		return ZallalixUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_SUBJECT, subject);
	}

	public boolean setStatementPredicate(XId predicate) {
		return ZallalixUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_PREDICATE, predicate);
	}
	
	public boolean setStatementObject(XId object) {
		return ZallalixUtils.setFieldValue(xobject, VocabularyItemSet.PROP_STMT_OBJECT, object);
	}
	
	/**
	 * Three separate field writes; the booleans each setter returns are discarded here.
	 */
	public void setSPO(XId s, XId p, XId o) {
		setStatementSubject(s);
		setStatementPredicate(p);
		setStatementObject(o);
	}
	
	// --------------------------------------------------------------------------
	
	@Override
	public XId s() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_SUBJECT);
	}
	
	@Override
	public XId p() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_PREDICATE);
	}
	
	@Override
	public XId o() {
		return getFieldValueAsId(VocabularyItemSet.PROP_STMT_OBJECT);
	}

	/**
	 * Entry, key1 and key2 map to O, S and P, matching the KeyKeyEntryTuple order used in hashCode
	 * and equals.
	 */
	@Override
	public XId getEntry() {
		return o();
	}

	@Override
	public XId getKey1() {
		return s();
	}

	@Override
	public XId getKey2() {
		return p();
	}

	private static final Logger log = LoggerFactory.getLogger(StatementXy.class);

	// cached hash, transient, not part of state
	transient int hash = 0;
	
	@Override
	public int hashCode() {
		// Zero marks the hash as not yet computed. It is computed from the current S, P and O on
		// the first call and reused afterwards; a triple whose hash is 0 is recomputed each time.
		if(this.hash == 0) {
			this.hash = KeyKeyEntryTuple.hashCode(s(), p(), o());
		}
		return this.hash;
	}
	
	@Override
	public boolean equals(Object other) {
		// Matches any ITriple implementation, not only other statements, by comparing S, P and O
		// pairwise.
		if(other instanceof ITriple<?, ?, ?>) {
			ITriple<?,?,?> oTriple = (ITriple<?,?,?>) other;
			return KeyKeyEntryTuple.equals(s(), oTriple.s(), p(), oTriple.p(), o(), oTriple.o());
		}
		// Non-triples fall back to the inherited comparison.
		return super.equals(other);
	}

	@Override
	public CTriple getTriple() {
		// The statement serves as its own triple.
		return this;
	}
	
}

/*
 * Mirrors item-set triples and property values into an in-memory RDF repository so they can be
 * queried with SPARQL. Each XId becomes a URI made of PREFIX plus the id text. Triple callbacks
 * add or remove statements made only of URIs, while property callbacks use a plain literal of the
 * content string as the object. The wrapper registers itself with the index manager at
 * construction, and isEmpty, size and query first ask the index state to ensure the index is
 * computed. Instances come only from create, which opens the repository and the connection that
 * the other methods use.
 */
package de.dalsano.mybase.model.api;

import com.google.web.bindery.event.shared.EventBus;

import de.dalsano.cmodel.content.CBrowserRenderableContent;
import de.dalsano.itemset.IProperty;
import de.dalsano.itemset.index.IItemSetPropertyIndex;
import de.dalsano.itemset.index.IItemSetTripleIndex;
import de.dalsano.itemset.index.IndexManager;
import de.dalsano.itemset.index.IndexState;

import org.openrdf.model.Literal;
import org.openrdf.model.Resource;
import org.openrdf.model.Statement;
import org.openrdf.model.URI;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryEvaluationException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.TupleQuery;
import org.openrdf.query.TupleQueryResult;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryConnection;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.sail.memory.MemoryStore;
import org.zallalix.base.Base;
import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.index.IIndex;

public class SesameWrapper implements IIndex, IItemSetPropertyIndex, IItemSetTripleIndex {

	public final static String PREFIX = "zallalix://";

	/**
	 * The MemoryStore keeps statements only in memory. A failure to initialize the repository or
	 * open the connection is rethrown unchecked, so a returned wrapper always has a connection.
	 */
	public static SesameWrapper create(EventBus eventBus, IndexManager indexManager) {
		SesameWrapper sw = new SesameWrapper(indexManager);
		sw.repo = new SailRepository(new MemoryStore());
		try {
			sw.repo.initialize();
			sw.con = sw.repo.getConnection();
		} catch (RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
		return sw;
	}

	/**
	 * Tests only the prefix, telling URIs built by toUri apart from other URIs in query results.
	 */
	public static boolean isXid(String s) {
		return s.startsWith(PREFIX);
	}

	/**
	 * Precondition: the string starts with PREFIX. This is checked only when assertions are
	 * enabled.
	 */
	public static XId toXId(String uriStr) {
		assert uriStr.startsWith(PREFIX);
		String idStr = uriStr.substring(PREFIX.length());
		return Base.toId(idStr);
	}

	private RepositoryConnection con;
	private final ValueFactory factory = ValueFactoryImpl.getInstance();

	private Repository repo;

	private final IndexState indexState;

	/**
	 * Registers under the id _sesameIndex, the same text getId returns, and keeps the returned
	 * state for the computed checks.
	 */
	private SesameWrapper(IndexManager indexManager) {
		this.indexState = indexManager.register(this, Base.toId("_sesameIndex"), "Semantic Query Index");
	}

	@Override
	public void clear() {
		try {
			// An empty context array makes the clear apply to the whole repository. Unlike the
			// read methods, it does not trigger a recompute first.
			this.con.clear(new Resource[] {});
		} catch (RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	@Override
	public boolean isEmpty() {
		// Ensuring computation first means an empty answer reflects the mirrored item set, not an
		// index that was never filled.
		ensureIsComputed(null);
		try {
			return this.con.isEmpty();
		} catch (RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	/**
	 * Unlike the other methods, repository, syntax and evaluation errors are passed to the caller
	 * as checked exceptions.
	 */
	public TupleQueryResult query(String sparqlQueryStr) throws RepositoryException, MalformedQueryException,
	        QueryEvaluationException {
		ensureIsComputed(null);
		TupleQuery tupleQuery = this.con.prepareTupleQuery(QueryLanguage.SPARQL, sparqlQueryStr);
		return tupleQuery.evaluate();
	}

	@Override
	public int size() {
		ensureIsComputed(null);
		try {
			// The repository reports a long count, which is narrowed to int for the index
			// interface.
			return (int)this.con.size(new Resource[] {});
		} catch (RepositoryException e) {
			throw new RuntimeException("Error", e);
		}
	}

	private Statement toSesameStmt(XId s, XId p, XId o) {
		URI sURI = toUri(s);
		URI pURI = toUri(p);
		URI oURI = toUri(o);
		return this.factory.createStatement(sURI, pURI, oURI);
	}

	public URI toUri(XId xid) {
		assert xid != null;
		return this.factory.createURI(PREFIX, xid.toString());
	}

	/**
	 * The statement is entity id, property key, literal content. A null content string stores
	 * nothing, and adding an identical statement again leaves one copy in the RDF store.
	 */
	@Override
	public void onPropertyAdd(IProperty property, CBrowserRenderableContent newContent) throws RepositoryException {
		assert property.getWritableContent().getContentValue() != null;
		String newContentStr = newContent.getContentAsString();
		if (newContentStr != null) {
			URI s = toUri(property.getSourceEntityId());
			URI p = toUri(property.getPropertyKey());
			Literal oLit = this.factory.createLiteral(newContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.add(sesameStmt, new Resource[] {});
		}
	}

	@Override
	public void onPropertyRemove(IProperty property, CBrowserRenderableContent oldContent) throws RepositoryException {
		assert property.getWritableContent().getContentValue() != null;
		String oldContentStr = oldContent.getContentAsString();
		if (oldContentStr != null) {
			URI s = toUri(property.getSourceEntityId());
			URI p = toUri(property.getPropertyKey());
			Literal oLit = this.factory.createLiteral(oldContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.remove(sesameStmt, new Resource[] {});
		}
	}

	/**
	 * Removes the old literal, then adds the new one; either side is skipped when its string is
	 * null. If old and new strings are equal, the statement ends up present.
	 */
	@Override
	public void onPropertyChange(IProperty property, CBrowserRenderableContent oldContent,
	        CBrowserRenderableContent newContent) throws RepositoryException {
		URI s = toUri(property.getSourceEntityId());
		URI p = toUri(property.getPropertyKey());

		String oldContentStr = oldContent.getContentAsString();
		if (oldContentStr != null) {
			Literal oLit = this.factory.createLiteral(oldContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.remove(sesameStmt, new Resource[] {});
		}

		String newContentStr = newContent.getContentAsString();
		if (newContentStr != null) {
			Literal oLit = this.factory.createLiteral(newContentStr);
			Statement sesameStmt = this.factory.createStatement(s, p, oLit);

			this.con.add(sesameStmt, new Resource[] {});
		}
	}

	@Override
	public void onTripleAdd(XId s, XId p, XId o) throws RepositoryException {
		// Subject, predicate and object all become prefixed URIs, so triples never carry literals
		// here.
		Statement sesameStmt = toSesameStmt(s, p, o);
		this.con.add(sesameStmt, new Resource[] {});
	}

	@Override
	public void onTripleRemove(XId s, XId p, XId o) throws RepositoryException {
		Statement sesameStmt = toSesameStmt(s, p, o);
		this.con.remove(sesameStmt, new Resource[] {});
	}

	@Override
	public boolean ensureIsComputed(IndexManager.IIndexProgress indexProgress) {
		return this.indexState.ensureIsComputed(indexProgress);
	}

	@Override
	public boolean isComputed() {
		return this.indexState.isComputed();
	}

	@Override
	public String getStats() {
		// Returns fixed text; no counts are gathered.
		return "no stats yet";
	}

	@Override
	public XId getId() {
		return XX.toId("_sesameIndex");
	}

}

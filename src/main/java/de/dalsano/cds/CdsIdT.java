package de.dalsano.cds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.zallalix.index.IRemovableTripleSink;
import org.zallalix.index.iterator.ITransformer;

/**
 * The ids of the CDS vocabulary (built-in relations and types) for any id type, and its axioms.
 * Each field holds the id its own name maps to.
 *
 * @param <T> id type
 */
public class CdsIdT<T> {

	public final T hasType, hasInstance, hasSubType, hasSuperType, hasPart, isPartOf, hasTag,
	        hasTagMember, hasAnnotation, hasAnnotationMember, hasDetail, hasContext, hasBefore,
	        hasAfter, hasTarget, hasSource, hasManualLinkTarget, hasManualLinkSource, hasAutoLinkTarget,
	        hasAutoLinkSource, hasAlias, isAliasOf, replacedBy, replaces, hasInverse, hasSimilar,
	        sameAs, hasRelated;

	public final T type_relation, type_transitiveRelation, type_symmetricRelation;

	private final ITransformer<String, T> mapper;

	/** All ids with their names, relations first */
	private final Map<T, String> names = new LinkedHashMap<T, String>();

	/** All relations, in declaration order */
	private final List<T> relations = new ArrayList<T>();

	/** Pairs (a, b) with b the inverse of a */
	private final List<T> inversePairs = new ArrayList<T>();

	private final List<T> transitives = new ArrayList<T>();

	private final List<T> symmetrics = new ArrayList<T>();

	/**
	 * @param mapper turns a vocabulary name such as "hasType" into an id
	 */
	public CdsIdT(ITransformer<String, T> mapper) {
		this.mapper = mapper;
		this.hasType = rel("hasType");
		this.hasInstance = inverse(rel("hasInstance"), this.hasType);
		this.hasSubType = transitive(rel("hasSubType"));
		this.hasSuperType = inverse(transitive(rel("hasSuperType")), this.hasSubType);
		this.hasPart = transitive(rel("hasPart"));
		this.isPartOf = inverse(transitive(rel("isPartOf")), this.hasPart);
		this.hasTag = rel("hasTag");
		this.hasTagMember = inverse(rel("hasTagMember"), this.hasTag);
		this.hasAnnotation = rel("hasAnnotation");
		this.hasAnnotationMember = inverse(rel("hasAnnotationMember"), this.hasAnnotation);
		this.hasDetail = transitive(rel("hasDetail"));
		this.hasContext = inverse(transitive(rel("hasContext")), this.hasDetail);
		this.hasBefore = transitive(rel("hasBefore"));
		this.hasAfter = inverse(transitive(rel("hasAfter")), this.hasBefore);
		this.hasTarget = rel("hasTarget");
		this.hasSource = inverse(rel("hasSource"), this.hasTarget);
		this.hasManualLinkTarget = rel("hasManualLinkTarget");
		this.hasManualLinkSource = inverse(rel("hasManualLinkSource"), this.hasManualLinkTarget);
		this.hasAutoLinkTarget = rel("hasAutoLinkTarget");
		this.hasAutoLinkSource = inverse(rel("hasAutoLinkSource"), this.hasAutoLinkTarget);
		this.hasAlias = rel("hasAlias");
		this.isAliasOf = inverse(rel("isAliasOf"), this.hasAlias);
		this.replacedBy = transitive(rel("replacedBy"));
		this.replaces = inverse(transitive(rel("replaces")), this.replacedBy);
		this.hasInverse = symmetric(rel("hasInverse"));
		this.hasSimilar = symmetric(rel("hasSimilar"));
		this.sameAs = symmetric(transitive(rel("sameAs")));
		this.hasRelated = symmetric(rel("hasRelated"));
		this.type_relation = id("type_relation");
		this.type_transitiveRelation = id("type_transitiveRelation");
		this.type_symmetricRelation = id("type_symmetricRelation");
	}

	private T id(String name) {
		T id = this.mapper.transform(name);
		this.names.put(id, name);
		return id;
	}

	private T rel(String name) {
		T id = id(name);
		this.relations.add(id);
		return id;
	}

	private T inverse(T b, T a) {
		this.inversePairs.add(a);
		this.inversePairs.add(b);
		return b;
	}

	private T transitive(T id) {
		this.transitives.add(id);
		return id;
	}

	private T symmetric(T id) {
		this.symmetrics.add(id);
		return id;
	}

	/**
	 * @return every id of the vocabulary with its name (e.g. "hasType"): the relations, then the
	 *         three types
	 */
	public Map<T, String> getNames() {
		return Collections.unmodifiableMap(this.names);
	}

	/**
	 * Writes the axioms: each relation hasType type_relation; each transitive or symmetric
	 * relation hasType type_transitiveRelation or type_symmetricRelation; each inverse pair
	 * hasInverse in both directions.
	 */
	public void addAxiomaticTriples(IRemovableTripleSink<T, T, T> sink) {
		for (T r : this.relations) {
			sink.index(r, this.hasType, this.type_relation);
		}
		for (T r : this.transitives) {
			sink.index(r, this.hasType, this.type_transitiveRelation);
		}
		for (T r : this.symmetrics) {
			sink.index(r, this.hasType, this.type_symmetricRelation);
		}
		for (int i = 0; i < this.inversePairs.size(); i += 2) {
			T a = this.inversePairs.get(i);
			T b = this.inversePairs.get(i + 1);
			sink.index(a, this.hasInverse, b);
			sink.index(b, this.hasInverse, a);
		}
	}

}

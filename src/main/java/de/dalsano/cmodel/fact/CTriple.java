package de.dalsano.cmodel.fact;

import org.zallalix.base.XId;
import org.zallalix.index.query.ITriple;

/**
 * A fact relating two things: (subject, predicate, object), with an id of its own. Equal to any
 * {@link ITriple} with the same subject, predicate and object.
 */
public interface CTriple extends CEntity, ITriple<XId, XId, XId> {

}

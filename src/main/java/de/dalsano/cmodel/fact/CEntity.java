package de.dalsano.cmodel.fact;

import org.zallalix.base.IHasXId;

/**
 * A fact: a symbol or a triple, identified by its id.
 */
public interface CEntity extends IHasXId {

}

package de.dalsano.cmodel.fact;

/**
 * A fact about a single thing: an id with attributes.
 */
public interface CSymbol extends CEntity, IHasAttributes {

}

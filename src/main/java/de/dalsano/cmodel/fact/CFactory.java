package de.dalsano.cmodel.fact;

/**
 * The factory of the facts of a fact source.
 */
public interface CFactory {

}

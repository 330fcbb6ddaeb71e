package de.dalsano.cmodel.fact;

/**
 * Receives facts, e.g. read from an external store.
 */
public interface CFactSink {

}

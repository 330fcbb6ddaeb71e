package de.dalsano.tupleinf;

/**
 * Which layer of a two-layer index a read sees: the stated (base) triples, the inferred ones, or
 * both together.
 */
public enum InfLayerRead {
	Base, Infd, Both
}

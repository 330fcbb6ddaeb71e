package de.dalsano.tupleinf;

/**
 * Which layer of a two-layer index a write goes to. There is no combined value: a write changes
 * exactly one layer.
 */
public enum InfLayerWrite {
	Base, Infd;

	/** @return the read access to the same layer */
	public InfLayerRead asReadAccess() {
		return this == Base ? InfLayerRead.Base : InfLayerRead.Infd;
	}
}

package de.dalsano.mybase.model.api;

/**
 * The parts of a knowledge base that requests lock for reading or writing.
 */
public enum MyBaseComponent {
	MyBase, ItemSet, InfModel, SearchEngine
}

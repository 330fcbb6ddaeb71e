package de.dalsano.dwzmodel.graph;

/**
 * Where a logical link comes from: a stated statement, or the inference. A stated link beats an
 * inferred one when the best link between two nodes is picked.
 */
public enum LinkBaseType {

	StatedTriple, InferredTriple;

}

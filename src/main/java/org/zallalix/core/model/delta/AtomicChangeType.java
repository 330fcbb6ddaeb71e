package org.zallalix.core.model.delta;

/** How a single entity or value changed. */
public enum AtomicChangeType {
	Add, Remove, Change
}

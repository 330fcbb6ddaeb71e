/*
 * Unchecked exception that keeps the canonical name several items matched; the ids of those items
 * appear only in the message, not in a field.
 */
package de.dalsano.mybase.model.names;

import java.util.Set;

import org.zallalix.base.XId;

/**
 * Several items have a name where one was expected.
 */
public class AmbiguousNameException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final CanonicalName name;

	public AmbiguousNameException(CanonicalName name, Set<XId> itemIds) {
		super("Items " + itemIds + " all have the name '" + name.getName() + "'");
		this.name = name;
	}

	public CanonicalName getName() {
		return this.name;
	}

}

package org.zallalix.base;

/** Something with a human-readable label. */
public interface IHasLabel {

	String getLabel();

}

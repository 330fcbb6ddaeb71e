package org.zallalix.base;

/** Something identified by an {@link XId}. */
public interface IHasXId {

	XId getId();

}

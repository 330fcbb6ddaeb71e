package org.zallalix.base;

/** The kind of an addressed entity. */
public enum XType {
	XOBJECT, XFIELD
}

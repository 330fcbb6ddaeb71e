package org.zallalix.base.change;

/** What a change or event does. */
public enum ChangeType {
	ADD, REMOVE, CHANGE, TRANSACTION
}

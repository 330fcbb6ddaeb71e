package org.zallalix.core.model.delta;

import org.zallalix.base.value.XValue;

/**
 * The change of one field between two versions of an object.
 */
public class SummaryField {

	private final XValue oldValue, newValue;
	private final AtomicChangeType type;

	SummaryField(AtomicChangeType type, XValue oldValue, XValue newValue) {
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/** @return Add if the field is new, Remove if it is gone, else Change */
	public AtomicChangeType getAtomicChangeType() {
		return this.type;
	}

	/** @return the value in the old version, null if there was none */
	public XValue getOldValue() {
		return this.oldValue;
	}

	/** @return the value in the new version, null if there is none */
	public XValue getNewValue() {
		return this.newValue;
	}

}

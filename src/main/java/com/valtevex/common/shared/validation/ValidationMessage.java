package com.valtevex.common.shared.validation;

/**
 * The outcome of a validation: a level and the key of the page message that explains it. Equal by
 * level and key.
 */
public class ValidationMessage {

	/** Ordered from least to most critical. */
	public static enum Level {
		Ok, Missing, ErrorWrong;

		public boolean isValid() {
			return this == Ok;
		}

		/** Strict: a level is not more critical than itself. */
		public boolean moreCriticalThan(Level other) {
			return compareTo(other) > 0;
		}
	}

	public static final ValidationMessage ALL_OK = new ValidationMessage(Level.Ok, null);

	public final Level level;

	/** null for {@link #ALL_OK} */
	public final String messageKey;

	public ValidationMessage(Level level, String messageKey) {
		this.level = level;
		this.messageKey = messageKey;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ValidationMessage)) {
			return false;
		}
		ValidationMessage m = (ValidationMessage) o;
		return this.level == m.level
		        && (this.messageKey == null ? m.messageKey == null : this.messageKey.equals(m.messageKey));
	}

	@Override
	public int hashCode() {
		return this.level.hashCode() * 31 + (this.messageKey == null ? 0 : this.messageKey.hashCode());
	}

	@Override
	public String toString() {
		return this.level + (this.messageKey == null ? "" : " " + this.messageKey);
	}

}

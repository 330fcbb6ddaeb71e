/*
 * Stand-in for the in-memory event of the SonicMetrics event logging library, which no package
 * registry serves: an immutable event made with a builder.
 */
package com.sonicmetrics.core.shared.impl.memory;

import com.sonicmetrics.core.shared.ISonicEvent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SonicEvent implements ISonicEvent {

	public static class Builder {

		private final SonicEvent event;

		private Builder(long timestamp) {
			this.event = new SonicEvent(timestamp);
		}

		public Builder category(String category) {
			this.event.category = category;
			return this;
		}

		public Builder action(String action) {
			this.event.action = action;
			return this;
		}

		public Builder subject(String subject) {
			this.event.subject = subject;
			return this;
		}

		public Builder source(String source) {
			this.event.source = source;
			return this;
		}

		/** copies the map */
		public Builder withParams(Map<String, String> params) {
			this.event.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
			return this;
		}

		public ISonicEvent build() {
			return this.event;
		}
	}

	public static Builder create(long timestamp) {
		return new Builder(timestamp);
	}

	private final long timestamp;

	private String category, action, subject, source;

	private Map<String, String> params = Collections.emptyMap();

	private SonicEvent(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public long getTimestamp() {
		return this.timestamp;
	}

	@Override
	public String getCategory() {
		return this.category;
	}

	@Override
	public String getAction() {
		return this.action;
	}

	@Override
	public String getSubject() {
		return this.subject;
	}

	@Override
	public String getSource() {
		return this.source;
	}

	@Override
	public Map<String, String> getParams() {
		return this.params;
	}

	@Override
	public String toString() {
		return this.timestamp + " " + this.category + "/" + this.action + " subject=" + this.subject + " source="
				+ this.source + " " + this.params;
	}

}

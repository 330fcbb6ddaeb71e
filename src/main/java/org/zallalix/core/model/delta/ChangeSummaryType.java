package org.zallalix.core.model.delta;

/** How an entity changed between two versions: added, removed or (Neutral) kept but changed. */
public enum ChangeSummaryType {
	Added, Removed, Neutral
}

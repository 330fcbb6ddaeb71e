package com.valtevex.common.server.services.bilog;

/**
 * Plain data holder; fields are package-private with no accessors, so only this package reads or
 * sets them.
 */
public class BiEvent {

	String category;

	/**
	 * E.g. "user visited", "user imports", "user creates board"
	 */
	String action;

	/**
	 * ISO date "YYYY-MM-dd" when this event was first tracked. Could be null if
	 * untracked.
	 */
	String trackedSinceIsoDate;

	/**
	 * ISO date "YYYY-MM-dd" until when this event was tracked. Could be null if
	 * still active.
	 */
	String trackedUntilIsoDate;

	BiEvent previousEvent;

	/**
	 * A short description (a sentence) of this event
	 */
	String documentation;

	/**
	 * Some information on changes since last event. Recommended to mention
	 * client application and version since when the event is collected (from no
	 * collectiong--> from vN.N.N <--until vN.N.N --> until normal death/context change).
	 */
	String changeLog;

}

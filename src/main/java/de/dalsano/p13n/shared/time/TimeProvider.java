package de.dalsano.p13n.shared.time;

import de.dalsano.texthtml.text.HumanReadableText;

/**
 * The clock of the app: the system clock.
 */
public class TimeProvider {

	public static long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * @return false, as nothing sets a fake time
	 */
	public static boolean isFakeTime() {
		return false;
	}

	/**
	 * @return the current time in ISO 8601 form
	 */
	public static String getCurrentTime() {
		return HumanReadableText.fullDateTimeIso(getCurrentTimeInMillis());
	}

}

package de.dalsano.p13n.shared.time;

import de.dalsano.texthtml.text.HumanReadableText;

/**
 * The clock of the app. A fake time, once set, stands still until it is set again or cleared.
 */
public class TimeProvider {

	private static volatile Long fakeTime = null;

	public static long getCurrentTimeInMillis() {
		Long fake = fakeTime;
		return fake == null ? System.currentTimeMillis() : fake;
	}

	public static boolean isFakeTime() {
		return fakeTime != null;
	}

	/**
	 * @param millis the time to report from now on; null goes back to the system clock
	 */
	public static void setFakeTime(Long millis) {
		fakeTime = millis;
	}

	/**
	 * @return the current time in ISO 8601 form
	 */
	public static String getCurrentTime() {
		return HumanReadableText.fullDateTimeIso(getCurrentTimeInMillis());
	}

}

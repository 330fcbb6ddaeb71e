package de.dalsano.texthtml.text;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * Sizes and times as people read them, in the local time zone.
 */
public class HumanReadableText {

	private static final DateTimeFormatter FULL_DATE = DateTimeFormatter
			.ofPattern("yyyy-MM-dd_HH-mm-ss", Locale.ROOT);

	private static final DateTimeFormatter ISO = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);

	private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

	/**
	 * @return e.g. "512 bytes", "1.5 KB", "20.0 MB" (units of 1024)
	 */
	public static String fileSize(long bytes) {
		if(bytes < 1024) {
			return bytes + " bytes";
		}
		double v = bytes;
		int unit = -1;
		while(v >= 1024 && unit < UNITS.length - 1) {
			v /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", v, UNITS[unit]);
	}

	/**
	 * @return date and time such as "2024-05-01_13-45-02", usable in file names
	 */
	public static String fullDate(long millis) {
		return FULL_DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	/**
	 * @return ISO 8601 date and time with milliseconds and offset, e.g.
	 *         "2024-05-01T13:45:02.123+02:00"
	 */
	public static String fullDateTimeIso(long millis) {
		return ISO.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

}

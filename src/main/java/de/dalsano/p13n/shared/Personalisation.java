/*
 * Holds an immutable pair of a supported locale and a whole-hour UTC offset, plus shared presets
 * for common users; it is serializable so it can be stored or sent.
 */
package de.dalsano.p13n.shared;

import java.io.Serializable;

/**
 * A user's locale and time zone offset.
 */
public class Personalisation implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Personalisation DEFAULT = new Personalisation(MiniLocale.En_US, 0);

	public static final Personalisation GERMANY = new Personalisation(MiniLocale.De_DE, 1);

	public static final Personalisation EN_US__SAN_FRANCISCO = new Personalisation(MiniLocale.En_US, -8);

	private final MiniLocale locale;

	private final int utcOffsetHours;

	/**
	 * @param utcOffsetHours hours ahead of UTC, e.g. 1 for Berlin in winter
	 */
	public Personalisation(MiniLocale locale, int utcOffsetHours) {
		this.locale = locale;
		this.utcOffsetHours = utcOffsetHours;
	}

	public MiniLocale getLocale() {
		return this.locale;
	}

	@Override
	public String toString() {
		// A negative offset already carries its minus sign, so only non-negative ones get "+": -8
		// gives "UTC-8" and 0 gives "UTC+0".
		return "Personalisation[" + this.locale + ", UTC" + (this.utcOffsetHours < 0 ? "" : "+")
				+ this.utcOffsetHours + "]";
	}

}

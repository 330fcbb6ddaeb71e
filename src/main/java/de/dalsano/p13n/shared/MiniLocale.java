package de.dalsano.p13n.shared;

/**
 * The locales the apps support: language and country.
 */
public enum MiniLocale {

	De_DE("de", "DE"), En_US("en", "US");

	private final String language;

	private final String country;

	private MiniLocale(String language, String country) {
		this.language = language;
		this.country = country;
	}

	/**
	 * @return the ISO 639 code, e.g. "de"
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * @return the ISO 3166 code, e.g. "DE"
	 */
	public String getCountry() {
		return this.country;
	}

}

/*
 * Maps raw strings to a normalised form; LOWERCASE lowercases with the default locale.
 */
package de.dalsano.textsearch.util;

public interface INormaliser {

	public static INormaliser LOWERCASE = new INormaliser() {
		@Override
		public String normalise(String raw) {
			return raw.toLowerCase();
		}
	};

	String normalise(String raw);

}

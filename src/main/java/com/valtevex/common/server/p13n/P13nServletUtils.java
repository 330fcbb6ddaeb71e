package com.valtevex.common.server.p13n;

import de.dalsano.p13n.shared.Personalisation;

import javax.servlet.http.HttpServletRequest;

/**
 * Personalisation from the HTTP request.
 */
public class P13nServletUtils {

	/**
	 * Picks the first of German and English in the order of preference of the 'Accept-Language'
	 * header.
	 * 
	 * @param p13nDe used for German speakers; null means {@link Personalisation#GERMANY}
	 * @param p13nEn used for English speakers; null means
	 *            {@link Personalisation#EN_US__SAN_FRANCISCO}
	 * @return defaultP13n if the header names neither language
	 */
	public static Personalisation computePersonalisation(HttpServletRequest req, Personalisation p13nDe,
			Personalisation p13nEn, Personalisation defaultP13n) {
		String header = req.getHeader("Accept-Language");
		if (header == null) {
			return defaultP13n;
		}
		String best = null;
		double bestQ = 0;
		// entries look like "de-DE", "en;q=0.8"; the first of equal quality wins
		for (String entry : header.split(",")) {
			String[] parts = entry.trim().split(";");
			String lang = parts[0].trim().toLowerCase();
			int dash = lang.indexOf('-');
			if (dash > 0) {
				lang = lang.substring(0, dash);
			}
			double q = 1;
			for (int i = 1; i < parts.length; i++) {
				String p = parts[i].trim();
				if (p.startsWith("q=")) {
					try {
						q = Double.parseDouble(p.substring(2));
					} catch (NumberFormatException e) {
						q = 0;
					}
				}
			}
			if ((lang.equals("de") || lang.equals("en")) && q > bestQ) {
				best = lang;
				bestQ = q;
			}
		}
		if ("de".equals(best)) {
			return p13nDe == null ? Personalisation.GERMANY : p13nDe;
		}
		if ("en".equals(best)) {
			return p13nEn == null ? Personalisation.EN_US__SAN_FRANCISCO : p13nEn;
		}
		return defaultP13n;
	}

}

/*
 * Derives per-request values from the host name and request parameters: a client id from the
 * subdomain, a Personalisation from a locale parameter, the Accept-Language header or the domain,
 * and the reverse mapping from a Personalisation's language to a domain. German and English are
 * the only languages mapped; every method is static and keeps no state.
 */
package com.valtevex.common.server.util;

import com.valtevex.common.server.p13n.P13nServletUtils;

import de.dalsano.p13n.shared.Personalisation;

import javax.servlet.http.HttpServletRequest;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.utils.ServletUtils;

public class ServletTools {

    private static final Logger log = LoggerFactory.getLogger(ServletTools.class);

    public static String getClientId(HttpServletRequest req, String thirdLevel, String[] domainsDe,
            String[] domainsEn) {
        String host = req.getServerName();
        // A missing, empty or local host gives www without any domain check.
        if (host == null || host.equals("") || host.equals("localhost") || host.equals("127.0.0.1")) {
            return "www";
        } else {
            String prefix = "";
            boolean languageByDomain = false;

            if (domainsDe != null) {
                for (String domainDe : domainsDe) {
                    // Matching uses endsWith with no break, so the last matching German domain
                    // sets the prefix; English domains are tried only when none of them matched.
                    if (host.endsWith(domainDe)) {
                        prefix = host.substring(0, host.length() - domainDe.length());
                        languageByDomain = true;
                    }
                }
            }
            if (!languageByDomain && domainsEn != null) {
                for (String domainEn : domainsEn) {
                    if (host.endsWith(domainEn)) {
                        prefix = host.substring(0, host.length() - domainEn.length());
                        languageByDomain = true;
                    }
                }
            }

            // A host ending in none of the given domains is an error, not a fallback.
            if (!languageByDomain) {
                throw new RuntimeException("We run on an unknown host: '" + host + "'");
            }

            if (prefix.equals("")) {
                return "www";
            } else if (prefix.equals("www.")) {
                return "www";
            } else {
                assert prefix.length() >= 2;

                // Only the length of thirdLevel is used. That many trailing chars, and the dot
                // before them, are cut from the prefix without checking that they match.
                int usesLength = thirdLevel.length() + 1;
                // For example a prefix of 7 chars with a 2-char thirdLevel cuts 3 chars and
                // returns the first 4; a prefix of 3 chars or fewer gives www with a warning.
                if (prefix.length() > usesLength) {
                    return prefix.substring(0, prefix.length() - usesLength);
                } else {
                    log.warn("Could not extract clientId from prefix '" + prefix + "', return 'www'");
                    return "www";
                }

            }
        }
    }

    public static Personalisation getP13nFromServerName(HttpServletRequest req, String domainDe,
            String domainEn, Personalisation defaultP13n) {

        // An explicit locale parameter wins over the host; an unknown value yields
        // Personalisation.DEFAULT, not the defaultP13n argument.
        String locale = ServletUtils.getRequestparametersAsMap(req).get("locale");

        if (locale != null) {
            if (locale.equals("de")) {
                return Personalisation.GERMANY;
            } else if (locale.equals("en")) {
                return Personalisation.EN_US__SAN_FRANCISCO;
            } else {
                log.warn("Did not understand locale override '" + locale + "', using default");
                return Personalisation.DEFAULT;
            }
        }

        String serverName = req.getServerName();

        // German is checked first, so a host ending in both domains maps to
        // Personalisation.GERMANY.
        if (serverName.endsWith(domainDe)) {
            return Personalisation.GERMANY;
        } else if (serverName.endsWith(domainEn)) {
            return Personalisation.EN_US__SAN_FRANCISCO;
        } else {
            log.warn("Servername could not be used for p13n: '" + serverName + "'");
            return defaultP13n;
        }
    }

    public static String getServerNameFromP13n(Personalisation p13n, String domainDe, String domainEn,
            String defaultDomain) {
        if (p13n == null)
            throw new IllegalArgumentException("p13n is null");
        // A missing locale or language fails with IllegalArgumentException instead of falling back
        // to defaultDomain.
        if (p13n.getLocale() == null || p13n.getLocale().getLanguage() == null)
            throw new IllegalArgumentException("p13n imprecise, found no language " + p13n);
        // Languages compare ignoring case, so DE and de both choose domainDe.
        if (p13n.getLocale().getLanguage().equalsIgnoreCase("de")) {
            return domainDe;
        } else if (p13n.getLocale().getLanguage().equalsIgnoreCase("en")) {
            return domainEn;
        } else {
            log.warn("No special domain for lang '" + p13n.getLocale() + "' using default");
            return defaultDomain;
        }
    }

    /**
     * Order: locale parameter, then Accept-Language via P13nServletUtils, then the host name only
     * when that header is absent.
     */
    public static Personalisation getP13nFromRequest(HttpServletRequest req, Personalisation defaultP13n,
            String domainDe, String domainEn) {

        // priority 1. param locale
        String locale = ServletUtils.getRequestparametersAsMap(req).get("locale");
        if (locale != null) {
            if (locale.equals("de")) {
                return Personalisation.GERMANY;
            } else if (locale.equals("en")) {
                return Personalisation.EN_US__SAN_FRANCISCO;
            } else {
                log.warn("Did not understand locale override '" + locale + "', using default");
                return Personalisation.DEFAULT;
            }
        }

        // priority 2. Accept-Language header
        if (req.getHeader("Accept-Language") == null) {
            // Without the header the host decides; the locale parameter is already known to be
            // absent here, so the check inside getP13nFromServerName finds nothing.
            return getP13nFromServerName(req, domainDe, domainEn, defaultP13n);
        } else {
            return P13nServletUtils.computePersonalisation(req, null, null, defaultP13n);
        }
    }
}

/*
 * Decides whether a string is a known top-level domain by a case-insensitive lookup in one fixed
 * set, built once at class load from a generic list and a country list.
 */
package de.dalsano.mybase.model.names;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The known top-level domains: a host name counts as such only if it ends in one of them.
 */
public class TopLevelDomainName {

	private static final String GENERIC = "com net org edu gov mil int arpa info biz name pro aero coop museum "
	        + "mobi asia tel travel jobs cat post app dev blog shop online site xyz club wiki top";

	/**
	 * Entries must be lower case and separated by single spaces, because the set is built by
	 * splitting on one space.
	 */
	private static final String COUNTRY = "ac ad ae af ag ai al am ao aq ar as at au aw ax az ba bb bd be bf bg bh bi "
	        + "bj bm bn bo bq br bs bt bw by bz ca cc cd cf cg ch ci ck cl cm cn co cr cu cv cw cx cy cz de dj dk dm "
	        + "do dz ec ee eg er es et eu fi fj fk fm fo fr ga gb gd ge gf gg gh gi gl gm gn gp gq gr gs gt gu gw gy "
	        + "hk hm hn hr ht hu id ie il im in io iq ir is it je jm jo jp ke kg kh ki km kn kp kr kw ky kz la lb lc "
	        + "li lk lr ls lt lu lv ly ma mc md me mg mh mk ml mm mn mo mp mq mr ms mt mu mv mw mx my mz na nc ne nf "
	        + "ng ni nl no np nr nu nz om pa pe pf pg ph pk pl pm pn pr ps pt pw py qa re ro rs ru rw sa sb sc sd se "
	        + "sg sh si sk sl sm sn so sr ss st su sv sx sy sz tc td tf tg th tj tk tl tm tn to tr tt tv tw tz ua ug "
	        + "uk us uy uz va vc ve vg vi vn vu wf ws ye yt za zm zw";

	/**
	 * The join adds one space so the last generic and first country entries stay apart; a doubled
	 * or trailing space would add an empty entry.
	 */
	private static final Set<String> NAMES = new HashSet<String>(Arrays.asList((GENERIC + " " + COUNTRY).split(" ")));

	/**
	 * @param tld e.g. "de" or "COM"; case does not matter
	 */
	public static boolean isValid(String tld) {
		// Locale.ROOT keeps the lower-casing the same under any default locale, so "INFO" always
		// becomes "info"; a null tld throws NullPointerException.
		return NAMES.contains(tld.toLowerCase(Locale.ROOT));
	}

}

package de.dalsano.p13n.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The messages of a {@link Personalisation}'s language. Each message package "a.b" holds the
 * bundle a/b/messages.properties, with translations such as a/b/messages_de.properties (UTF-8).
 * Templates read a message as $msg.get("key") or $msg.key.
 */
public class PersonalisedMessageBundle {

	private static final Logger log = LoggerFactory.getLogger(PersonalisedMessageBundle.class);

	private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

	/**
	 * @param messagePackages searched in this order; packages without a bundle are skipped
	 */
	public PersonalisedMessageBundle(Personalisation p13n, String[] messagePackages) {
		Locale locale = new Locale(p13n.getLocale().getLanguage(), p13n.getLocale().getCountry());
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		for(String pkg : messagePackages) {
			try {
				this.bundles.add(ResourceBundle.getBundle(pkg + ".messages", locale,
						cl == null ? PersonalisedMessageBundle.class.getClassLoader() : cl,
						ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)));
			} catch (MissingResourceException e) {
				log.warn("No message bundle in package '" + pkg + "'");
			}
		}
	}

	/**
	 * @return the message, or "???key???" if no bundle has it
	 */
	public String get(String key) {
		for(ResourceBundle bundle : this.bundles) {
			if(bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		log.warn("No message for key '" + key + "'");
		return "???" + key + "???";
	}

}

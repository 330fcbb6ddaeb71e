package de.dalsano.ksource.impl.jspwiki;

import java.util.Set;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;
import org.zallalix.env.Env;

/**
 * Which wiki pages the JspWiki source reads besides the built-in pages.
 */
public class MaxWikiConfig implements IConfigProvider {

	public static final String ALL = "*";

	@ConfDoc("Names of the wiki pages to read besides the built-in pages; '*' reads all pages")
	@ConfType(String[].class)
	public final static String selectedPages = "homewikiSync-selectedPages";

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(selectedPages, new String[0], false);
	}

	/** @return true if the page is configured to be read */
	public static boolean isSelected(String pageName) {
		Set<String> selected = Env.get().conf().getStringSet(selectedPages);
		return selected.contains(ALL) || selected.contains(pageName);
	}

}

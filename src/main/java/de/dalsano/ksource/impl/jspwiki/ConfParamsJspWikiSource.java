/*
 * Declares the two configuration keys the JspWiki source reads: the directory holding the wiki
 * text files and their encoding. configureDefaults sets no defaults, so both values come from
 * configureRequired or other writes to the config, and JspWikiSource reads both in its
 * constructor.
 */
package de.dalsano.ksource.impl.jspwiki;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

/**
 * Conf Parameters.
 */
public class ConfParamsJspWikiSource implements IConfigProvider {

	@ConfDoc("Where the wiki text files can be read")
	@ConfType(String.class)
	public final static String wikiTextDir = "homewikiSync-textDir";

	@ConfDoc("Encoding of wiki source files")
	@ConfType(String.class)
	public final static String wikiSourceEncoding = "homewikiSync-sourceEncoding";

	@Override
	public void configureDefaults(IConfig conf) {
		// required configuration
	}

	/**
	 * Call this before constructing a JspWikiSource, because that constructor reads both keys once
	 * and does not re-read them.
	 */
	public static void configureRequired(IConfig conf, String textRootDir,
			String encoding) {
		conf.set(wikiTextDir, textRootDir);
		conf.set(wikiSourceEncoding, encoding);
	}

}

package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.vocabulary.Vocabulary;

import org.zallalix.base.XId;

/**
 * Attribute ids the JspWiki source sets on the items of wiki pages.
 */
public class VocabularySourceJspWiki {

	public static final Vocabulary _VOC = new Vocabulary(JspWikiSource.PREFIX);

	/** An attribute with values of type Long. */
	public static final class LongAttribute {

		private final XId id;

		LongAttribute(XId id) {
			this.id = id;
		}

		public XId id() {
			return this.id;
		}

	}

	/** When the current version of the page was saved in the wiki, in milliseconds */
	public static final LongAttribute ATTRIBUTE_JSPWIKI_LASTMODIFIED = new LongAttribute(_VOC.id("lastModified"));

	/** The number of the current version of the page in the wiki */
	public static final LongAttribute ATTRIBUTE_JSPWIKI_VERSION = new LongAttribute(_VOC.id("version"));

}

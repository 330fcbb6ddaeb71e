package de.dalsano.jspwiki;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

/**
 * The pages of a JSPWiki page directory (see {@link VersioningFileProvider}) with an index of
 * their names, built by {@link #indexFiles()}. Page names are matched ignoring case.
 */
public class HomewikiSource {

	private static final Logger log = LoggerFactory.getLogger(HomewikiSource.class);

	private final VersioningFileProvider provider;

	/** lower-cased name to name, replaced as a whole on change */
	private volatile SortedMap<String, String> pages = new TreeMap<String, String>();

	/**
	 * @param encoding of the page files; null for UTF-8
	 */
	public HomewikiSource(File rootDir, String encoding) {
		this.provider = new VersioningFileProvider(rootDir, encoding == null ? "UTF-8" : encoding);
	}

	/** (Re-)builds the index of page names from the directory. */
	public void indexFiles() {
		SortedMap<String, String> map = new TreeMap<String, String>();
		for (String name : this.provider.getPageNames()) {
			String previous = map.put(lower(name), name);
			if (previous != null) {
				log.warn("Pages '" + previous + "' and '" + name + "' differ only in case; using the latter");
			}
		}
		this.pages = map;
	}

	public Collection<String> getPageNameSetLowerCased() {
		return Collections.unmodifiableSet(this.pages.keySet());
	}

	/** @return the page names in the order of their lower-cased form */
	public Iterator<String> pageNamesCaseSensitiveIterator() {
		return new ArrayList<String>(this.pages.values()).iterator();
	}

	public int countPages() {
		return this.pages.size();
	}

	public VersioningFileProvider.VersionedTextFile getVersionedTextFile(String page) {
		return this.provider.getVersionedTextFile(resolve(page));
	}

	public String getWikiSource(String page) throws IOException {
		return getVersionedTextFile(page).read();
	}

	/**
	 * Saves the text as a new version of the page and adds a new page to the index.
	 *
	 * @param replaceCurrentVersion true to overwrite the current version without keeping it
	 */
	public synchronized void setWikiSource(String page, String text, boolean replaceCurrentVersion)
			throws IOException {
		String name = resolve(page);
		this.provider.getVersionedTextFile(name).write(text, replaceCurrentVersion);
		if (!this.pages.containsKey(lower(name))) {
			SortedMap<String, String> map = new TreeMap<String, String>(this.pages);
			map.put(lower(name), name);
			this.pages = map;
		}
	}

	/** @return the indexed spelling of the page name, or the name itself for an unknown page */
	private String resolve(String page) {
		String name = this.pages.get(lower(page));
		return name == null ? page : name;
	}

	private static String lower(String name) {
		return name.toLowerCase();
	}

}

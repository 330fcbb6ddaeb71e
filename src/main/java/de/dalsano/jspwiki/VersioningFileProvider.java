package de.dalsano.jspwiki;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A directory of wiki pages in the JSPWiki file layout: the current text of page NAME is
 * "NAME.txt" (NAME url-encoded), its older versions N are "OLD/NAME/N.txt". Versions count from 1;
 * the current version is one more than the newest old version. A version's time is the
 * modification time of its file.
 */
public class VersioningFileProvider {

	public static final String EXTENSION = ".txt";

	private static final String OLD_DIR = "OLD";

	private final File pageDir;

	private final Charset charset;

	public VersioningFileProvider(File pageDir, String encoding) {
		this.pageDir = pageDir;
		this.charset = Charset.forName(encoding);
	}

	/** @return the names of all pages, in no particular order */
	public List<String> getPageNames() {
		List<String> names = new ArrayList<String>();
		File[] files = this.pageDir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			String n = f.getName();
			if (f.isFile() && n.endsWith(EXTENSION)) {
				names.add(URLDecoder.decode(n.substring(0, n.length() - EXTENSION.length()), this.charset));
			}
		}
		return names;
	}

	public VersionedTextFile getVersionedTextFile(String pageName) {
		return new VersionedTextFile(URLEncoder.encode(pageName, this.charset));
	}

	/** The files of one page. */
	public class VersionedTextFile {

		private final File current;

		private final File oldDir;

		VersionedTextFile(String fileName) {
			this.current = new File(VersioningFileProvider.this.pageDir, fileName + EXTENSION);
			this.oldDir = new File(new File(VersioningFileProvider.this.pageDir, OLD_DIR), fileName);
		}

		/** @return 0 if the page does not exist */
		public int getCurrentVersionNumber() {
			if (!this.current.isFile()) {
				return 0;
			}
			int newest = 0;
			String[] names = this.oldDir.list();
			for (String n : names == null ? new String[0] : names) {
				if (n.matches("[0-9]+\\" + EXTENSION)) {
					newest = Math.max(newest, Integer.parseInt(n.substring(0, n.length() - EXTENSION.length())));
				}
			}
			return newest + 1;
		}

		/** @return when the version was saved, in milliseconds; -1 if there is no such version */
		public long timestamp(int version) {
			File f = version == getCurrentVersionNumber() ? this.current : new File(this.oldDir, version + EXTENSION);
			return version > 0 && f.isFile() ? f.lastModified() : -1;
		}

		/** @return the text of the current version */
		public String read() throws IOException {
			return new String(Files.readAllBytes(this.current.toPath()), VersioningFileProvider.this.charset);
		}

		/**
		 * Saves text as the new current version. The former current text becomes an old version
		 * and keeps its time.
		 *
		 * @param replaceCurrentVersion true to overwrite the current version without keeping it
		 */
		public void write(String text, boolean replaceCurrentVersion) throws IOException {
			int version = getCurrentVersionNumber();
			if (version > 0 && !replaceCurrentVersion) {
				this.oldDir.mkdirs();
				Files.move(this.current.toPath(), new File(this.oldDir, version + EXTENSION).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			this.current.getParentFile().mkdirs();
			Files.write(this.current.toPath(), text.getBytes(VersioningFileProvider.this.charset));
		}

	}

}

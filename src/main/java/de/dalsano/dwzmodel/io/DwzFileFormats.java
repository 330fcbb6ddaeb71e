/*
 * Declares the file formats this model reads and writes as shared constants and registers most of
 * them with the global FileFormats registry. The static initializer calls init, so loading the
 * class is enough to register them. init is synchronized and guarded by a flag, so repeated calls
 * register nothing twice and RdfCommon.init runs once. getKnownFileFormats reads the global
 * registry, so its result can also hold formats registered by other code.
 */
package de.dalsano.dwzmodel.io;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.rdf.RdfCommon;

import de.dalsano.files.FilenameUtils;

import java.util.Collection;

public class DwzFileFormats {

	/**
	 * HISTORY uses the same dstore extension array, so the extension alone does not tell the two
	 * apart; only their full name strings differ.
	 */
	public final static FileFormat AUTOSAVED_CHANGES = new FileFormat("DwzAutosavedChanges", "DWZ Auto-saved changes", "fst",
			"autosaved-changes.dstore", new String[] { "dstore" }, "application/binary", 1.0,
			"DWZ internal format for auto-saved changes, see product-docs.example. Stores auto-saved changes from event X+1 to currentRevision. This is typicall a small file.");

	public final static FileFormat CACHE = new FileFormat("dwzcache", "DWZ Cache File", "binary", null, new String[] { "dcache" },
			"application/binary", 1.0, "Internal cache file format of product-home.example. These files can safely be deleted. "
					+ "They are used to speed up the load process and are re-created as needed.");

	public final static FileFormat DATAFILES = new FileFormat("datafiles", "DataFiles", "many textfiles", null, null, null, 1.0,
			"Author: dev@maker.example; DenkWerkZeug 1.0.0 format (deprecated)");

	/**
	 * The extension array is derived from the name string by FilenameUtils.getExtension rather
	 * than written out, and this format is not among the ones init registers.
	 */
	public final static FileFormat DIR_LOCK = new FileFormat("dirlock", "Directory Lock File", null,

	"dir.lock", new String[] { FilenameUtils.getExtension("dir.lock") },

	null, 0d,

	"Internal DWZ File.");

	/**
	 * Given an empty extension array and null where most other formats give a file name, so it
	 * lists neither a name nor an extension.
	 */
	public final static FileFormat FILEFORMAT_DWZ = new FileFormat("dwz", "DenkWerkZeug 1.5.x Format", "Database", null, new String[] {

	},

	null, 1.0, "See product-docs.example");

	public final static FileFormat HISTORY = new FileFormat("DwzHistory", "DWZ persistent history", "fst", "stored-changes.dstore",
			new String[] { "dstore" }, "application/binary", 1.0,
			"DWZ internal format for file history (including content), see product-docs.example. Stores history from event 0 up to an event X.");

	public final static FileFormat ITEMS_XML = new FileFormat("dwz100", "Zallalix XML Format", "XML", "items.zallalix.xml",
			new String[] { "zallalix.xml" }, "application/zallalix+xml", 1.0, "See zallalix.org");

	public final static FileFormat NEXT = new FileFormat("dwznext", "DWZ internal file", "binary", null, new String[] { "next" },
			"application/binary", 1.0, "Internal file used by product-home.example during transactional writes. These files can safely be deleted.");

	public final static FileFormat PROJECT_PROPERTIES = new FileFormat("dwzproperties", "DWZ Project Properties", "Java Properties format",
			"project.properties", new String[] { "properties" }, "text/plain", 1.0,
			"Meta-data for a knowledge file in DenkWerkZeug. " + "Stores the current revision number. Deleting this file is not recommended.");

	public final static FileFormat XSTREAM_XML = new FileFormat("xstream", "XStream XML Format", "XML", "items.xstream.xml",
			new String[] { "xstream.xml" }, "application/xstream+xml", 1.0, "No documentation");

	/**
	 * Returns every format in the global registry, not only the ones declared here; the static
	 * initializer has registered these by the time this method can run.
	 */
	public static Collection<FileFormat> getKnownFileFormats() {
		return FileFormats.getRegisteredFileFormats();
	}

	/**
	 * Read and written only inside the synchronized init, so the registrations and RDF setup
	 * happen once per loaded class.
	 */
	private static boolean initialized = false;

	/**
	 * Registers the DWZ file formats (once) and initialises the RDF formats.
	 */
	public static synchronized void init() {
		if (initialized) {
			return;
		}
		// The flag is set only after every register call and RdfCommon.init return, so an
		// exception here leaves it false and the next init call starts again from the first
		// registration.
		FileFormats.register(XSTREAM_XML);
		FileFormats.register(ITEMS_XML);
		FileFormats.register(DATAFILES);
		FileFormats.register(FILEFORMAT_DWZ);
		FileFormats.register(HISTORY);
		FileFormats.register(AUTOSAVED_CHANGES);
		FileFormats.register(CACHE);
		FileFormats.register(PROJECT_PROPERTIES);
		FileFormats.register(NEXT);

		RdfCommon.init();
		initialized = true;
	}

	static {
		// static initialize
		init();
	}

}

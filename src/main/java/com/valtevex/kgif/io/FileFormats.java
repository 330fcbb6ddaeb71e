package com.valtevex.kgif.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The global registry of file formats, keyed by name. It always knows {@link #KGIF}.
 */
public class FileFormats {

	private static final Map<String, FileFormat> formats = new ConcurrentHashMap<String, FileFormat>();

	/**
	 * The native format: nodes, links and properties with their metadata as XML, see
	 * com.valtevex.kgif.v1_1_0.write.KgifXmlExporter.
	 */
	public static final FileFormat KGIF = new FileFormat("kgif", "KGIF Knowledge Graph Interchange Format", "XML",
			"knowledge.kgif.xml", new String[] { "kgif.xml" }, "application/kgif+xml", 1.1,
			"Nodes (items with label, metadata and wiki content), links (statements) and properties, version 1.1.0");

	static {
		register(KGIF);
	}

	/**
	 * Registers the format under its name; a format registered before under the same name is
	 * replaced.
	 */
	public static void register(FileFormat fileFormat) {
		formats.put(fileFormat.getName(), fileFormat);
	}

	/** @return a snapshot of all registered formats */
	public static Collection<FileFormat> getRegisteredFileFormats() {
		return Collections.unmodifiableList(new ArrayList<FileFormat>(formats.values()));
	}

	/** @return the format or null if none is registered under this name */
	public static FileFormat getFormatByName(String name) {
		return name == null ? null : formats.get(name);
	}

}

package com.valtevex.kgif.io.rdf;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;

import org.openrdf.rio.RDFFormat;

/**
 * The RDF export formats. Ids become URIs NAMESPACE + id, the same as in the SPARQL mirror of
 * the knowledge base (SesameWrapper.PREFIX).
 */
public class RdfCommon {

	public static final String NAMESPACE = "zallalix://";

	/** Predicate of the content (e.g. wiki text) of a node */
	public static final String CONTENT = NAMESPACE + "kgif-content";

	private static final String DESCRIPTION = "Labels, content, properties and links as RDF triples; ids become URIs "
			+ NAMESPACE + "ID; metadata is left out";

	public static final FileFormat TURTLE = new FileFormat("turtle", "RDF Turtle", "RDF", "knowledge.ttl",
			new String[] { "ttl" }, "text/turtle", 1.0, DESCRIPTION);

	public static final FileFormat NTRIPLES = new FileFormat("ntriples", "RDF N-Triples", "RDF", "knowledge.nt",
			new String[] { "nt" }, "application/n-triples", 1.0, DESCRIPTION);

	/** Registers the RDF formats with {@link FileFormats}; calling it again does no harm. */
	public static void init() {
		FileFormats.register(TURTLE);
		FileFormats.register(NTRIPLES);
	}

	/** @return the Sesame format, null if the file format is no RDF format */
	public static RDFFormat getRdfFormat(FileFormat fileFormat) {
		if (TURTLE.equals(fileFormat)) {
			return RDFFormat.TURTLE;
		}
		return NTRIPLES.equals(fileFormat) ? RDFFormat.NTRIPLES : null;
	}

}

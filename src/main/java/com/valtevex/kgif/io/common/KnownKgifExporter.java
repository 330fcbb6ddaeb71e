package com.valtevex.kgif.io.common;

import com.valtevex.kgif.io.FileFormat;
import com.valtevex.kgif.io.FileFormats;
import com.valtevex.kgif.io.rdf.RdfCommon;
import com.valtevex.kgif.io.rdf.RdfExporter;
import com.valtevex.kgif.v1_1_0.write.KgifXmlExporter;

import org.openrdf.rio.RDFFormat;

/**
 * Finds the exporter for a file format: KGIF XML and the RDF formats of {@link RdfCommon}.
 */
public class KnownKgifExporter {

	/** @return a new exporter, null if there is none for this format */
	public static IKgifExporter getKgifExporter(FileFormat fileFormat) {
		if (FileFormats.KGIF.equals(fileFormat)) {
			return new KgifXmlExporter();
		}
		RDFFormat rdfFormat = RdfCommon.getRdfFormat(fileFormat);
		return rdfFormat == null ? null : new RdfExporter(rdfFormat);
	}

}

package com.valtevex.kgif.io;

/**
 * Describes a file format: a unique name, a label and description for humans, the kind of data,
 * the usual file name and extensions, the MIME type and the version.
 */
public interface IFileFormat {

	/** @return the unique name the format is looked up by */
	String getName();

	String getLabel();

	/** @return e.g. "XML" or "RDF", may be null */
	String getTechnicalKind();

	/** @return may be null */
	String getDefaultFileName();

	/** @return never null, may be empty */
	String[] getExtensions();

	/** @return the first extension, null if there is none */
	String getDefaultExtension();

	/** @return the MIME type, may be null */
	String getContentType();

	double getVersion();

	String getDescription();

}

package com.valtevex.kgif.io;

/**
 * An immutable file format descriptor. Two formats are equal if their names are equal; they sort
 * by label, then by name.
 */
public class FileFormat implements IFileFormat, Comparable<FileFormat> {

	private final String name;
	private final String label;
	private final String technicalKind;
	private final String defaultFileName;
	private final String[] extensions;
	private final String contentType;
	private final double version;
	private final String description;

	/**
	 * @param technicalKind may be null
	 * @param defaultFileName may be null
	 * @param extensions without leading dot, e.g. "zallalix.xml"; may be null
	 * @param contentType may be null
	 */
	public FileFormat(String name, String label, String technicalKind, String defaultFileName, String[] extensions,
			String contentType, double version, String description) {
		assert name != null;
		this.name = name;
		this.label = label == null ? name : label;
		this.technicalKind = technicalKind;
		this.defaultFileName = defaultFileName;
		this.extensions = extensions == null ? new String[0] : extensions.clone();
		this.contentType = contentType;
		this.version = version;
		this.description = description;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getLabel() {
		return this.label;
	}

	@Override
	public String getTechnicalKind() {
		return this.technicalKind;
	}

	@Override
	public String getDefaultFileName() {
		return this.defaultFileName;
	}

	@Override
	public String[] getExtensions() {
		return this.extensions.clone();
	}

	@Override
	public String getDefaultExtension() {
		return this.extensions.length == 0 ? null : this.extensions[0];
	}

	@Override
	public String getContentType() {
		return this.contentType;
	}

	@Override
	public double getVersion() {
		return this.version;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public int compareTo(FileFormat other) {
		int c = this.label.compareToIgnoreCase(other.label);
		return c != 0 ? c : this.name.compareTo(other.name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileFormat && ((FileFormat) o).name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.name + " (" + this.label + ", v" + this.version + ")";
	}

}

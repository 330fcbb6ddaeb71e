package de.dalsano.dwzmodel.state;

/**
 * One knowledge file in the data folder.
 */
public class FileMeta {

	private final String filename;
	private final long lastModified;
	private final long revision;
	private final boolean active;

	FileMeta(String filename, long lastModified, long revision, boolean active) {
		this.filename = filename;
		this.lastModified = lastModified;
		this.revision = revision;
		this.active = active;
	}

	/** @return the name that {@link FileManager#doOpen} accepts */
	public String getFilename() {
		return this.filename;
	}

	/** @return milliseconds since the epoch of the last save */
	public long getLastModified() {
		return this.lastModified;
	}

	/** @return the number of changes saved, -1 if unknown */
	public long getRevision() {
		return this.revision;
	}

	/** @return true for the file that is open now */
	public boolean isActive() {
		return this.active;
	}

}

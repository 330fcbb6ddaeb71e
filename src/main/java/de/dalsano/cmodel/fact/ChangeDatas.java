package de.dalsano.cmodel.fact;

import de.dalsano.p13n.shared.time.TimeProvider;

import java.io.Serializable;

/**
 * Creates {@link IChangeData} instances.
 */
public class ChangeDatas {

	private static class ChangeData implements IChangeData, Serializable {

		private static final long serialVersionUID = 1L;

		private final long creationDate;
		private final long lastModified;
		private final String createdBy;
		private final String creationSource;

		ChangeData(long creationDate, long lastModified, String createdBy, String creationSource) {
			this.creationDate = creationDate;
			this.lastModified = lastModified;
			this.createdBy = createdBy;
			this.creationSource = creationSource;
		}

		@Override
		public long getCreationDateUTC() {
			return this.creationDate;
		}

		@Override
		public long getLastModifiedUTC() {
			return this.lastModified;
		}

		@Override
		public String getCreationSource() {
			return this.creationSource;
		}

		@Override
		public String getCreatedBy() {
			return this.createdBy;
		}

		@Override
		public String toString() {
			return this.createdBy + "@" + this.creationSource + " created=" + this.creationDate
			        + " modified=" + this.lastModified;
		}
	}

	/**
	 * @return change data for something created now; the last-modified date stays unset
	 */
	public static IChangeData createWithCreationDate_Now(String createdBy, String creationSource) {
		return new ChangeData(TimeProvider.getCurrentTimeInMillis(), 0, createdBy, creationSource);
	}

	/**
	 * @return change data for something changed now; the creation date stays unset, so it does not
	 *         overwrite the stored one
	 */
	public static IChangeData createWithLastModifiedDate_Now(String createdBy, String creationSource) {
		return new ChangeData(0, TimeProvider.getCurrentTimeInMillis(), createdBy, creationSource);
	}

	/**
	 * @return the later of creation and last-modified date, 0 if both are unset
	 */
	public static long getLastCreationOrModifiedDate(IChangeData changeData) {
		return Math.max(changeData.getCreationDateUTC(), changeData.getLastModifiedUTC());
	}

}

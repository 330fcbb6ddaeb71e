package de.dalsano.cmodel.fact;

/**
 * Who created or changed something, from where and when. Dates are UTC milliseconds; 0 means
 * unset.
 */
public interface IChangeData {

	long getCreationDateUTC();

	long getLastModifiedUTC();

	String getCreationSource();

	String getCreatedBy();

}

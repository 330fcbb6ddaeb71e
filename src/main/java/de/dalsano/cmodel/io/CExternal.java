package de.dalsano.cmodel.io;

import de.dalsano.cmodel.fact.CFactSink;
import de.dalsano.cmodel.fact.CFactSource;

/**
 * An external store of facts that can be synchronised with.
 */
public interface CExternal {

	void readExternalAndWriteToFactSink(CFactSink sink);

	/**
	 * @param utcChangeDate only facts changed after this date are read
	 */
	void readExternalSinceAndWriteToFactSink(long utcChangeDate, CFactSink sink);

	void readFactSourceAndWriteBackToExternal(CFactSource source);

}

/*
 * Implements CExternal for the jsp wiki with empty bodies, so reading into a fact sink, reading
 * changes since a date and writing facts back each return without effect.
 */
package de.dalsano.ksource.impl.jspwiki;

import de.dalsano.cmodel.fact.CFactSink;
import de.dalsano.cmodel.fact.CFactSource;
import de.dalsano.cmodel.io.CExternal;

/**
 * {@link CExternal} for jsp wiki.
 */
public class JspWikiExternal implements CExternal {

	@Override
	public void readExternalAndWriteToFactSink(CFactSink sink) {
	}

	@Override
	public void readExternalSinceAndWriteToFactSink(long utcChangeDate,
			CFactSink sink) {
	}

	@Override
	public void readFactSourceAndWriteBackToExternal(CFactSource source) {
	}

}

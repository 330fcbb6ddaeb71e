/*
 * GWT client entry point whose only work on module load is to log an info line showing the client
 * script started.
 */
package de.dalsano.dwz1.webgui.client;

import com.google.gwt.core.client.EntryPoint;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class DummyEntryPoint implements EntryPoint {

	private static final Logger log = LoggerFactory.getLogger(DummyEntryPoint.class);

	@Override
	public void onModuleLoad() {
		log.info("GWT runs");
	}
}

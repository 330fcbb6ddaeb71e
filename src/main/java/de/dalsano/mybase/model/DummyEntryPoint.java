/*
 * Supplies a GWT module entry point whose load hook does nothing.
 */
package de.dalsano.mybase.model;

import com.google.gwt.core.client.EntryPoint;

public class DummyEntryPoint implements EntryPoint {

	@Override
	public void onModuleLoad() {
		// do nothing
	}

}

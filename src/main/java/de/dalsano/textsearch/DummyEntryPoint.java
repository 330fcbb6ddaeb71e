package de.dalsano.textsearch;

import com.google.gwt.core.client.EntryPoint;

/**
 * A GWT entry point that does nothing.
 */
public class DummyEntryPoint implements EntryPoint {
	
	/**
	 * Empty body: loading this module runs no code.
	 */
	public void onModuleLoad() {
	}
	
}

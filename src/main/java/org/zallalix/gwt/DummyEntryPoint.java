/*
 * Supplies a GWT module entry point whose load hook performs no work.
 */
package org.zallalix.gwt;

import com.google.gwt.core.client.EntryPoint;

public class DummyEntryPoint implements EntryPoint {
	
	@Override
	public void onModuleLoad() {
	}
	
}

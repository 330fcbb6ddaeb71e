/*
 * Exposes the shared stylesheet as a GWT client bundle whose implementation is generated at
 * compile time.
 */
package com.valtevex.common.client.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface CommonResourceBundle extends ClientBundle {

	CommonResourceBundle INSTANCE = GWT.create(CommonResourceBundle.class);

	@Source("css/common.css")
	public Css css();

}

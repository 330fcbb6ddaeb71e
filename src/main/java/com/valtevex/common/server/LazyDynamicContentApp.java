package com.valtevex.common.server;

import com.valtevex.common.server.admin.ConfResource;

import org.zallalix.restless.Restless;

/**
 * {@link Restless} with a less aggressive {@link DynamicContentBase} setup as possible and just
 * enough to deliver the config UI (to fix the initial config).
 * 
 * 
 */
public class LazyDynamicContentApp {
	
	public static void restless(Restless restless, String urlPrefix) {
		ConfResource.restless(restless, urlPrefix);
	}
}

/*
 * Holds the setup steps that the dynamic app runs against Restless and the shared config.
 * configure fills the config from AppBase, from a local default and from the web.xml init params.
 * The other steps read that config to register an error handler, optionally attach a Google
 * Analytics log listener, and wrap each request in ZallalixRuntime start and finish calls.
 */
package com.valtevex.common.server;

import com.valtevex.common.server.services.crashreport.SimpleRestlessExceptionHandler;

import de.dalsano.googleanalytics.logsink.GALogListener;

import java.util.Enumeration;

import javax.servlet.ServletConfig;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.annotations.RequireConf;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.sharedutils.XyAssert;
import org.zallalix.store.ZallalixRuntime;

@RequireConf({
		ConfParamsValtevexCommonServer.IN_PRODUCTION,
		ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_DomainName,
		ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_UACode })
public class DynamicContentBase {
	
	private static final Logger log = LoggerFactory.getLogger(DynamicContentBase.class);
	
	public static void redirectLoggingToGoogleAnalytics() {
		IConfig conf = Env.get().conf();
		// Nothing happens unless server-side logging is on, and the default set by
		// configureDefaults is false.
		if(conf.getBoolean(ConfParamsValtevexCommonServer.ServerSideLogging)) {
			
			// setup Google Analytics backend logging of warn/errors
			conf.assertDefined(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_UACode);
			conf.assertDefined(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_DomainName);
			// Both keys are asserted whenever logging is on, but the listener itself is only added
			// in production.
			if(conf.getBoolean(ConfParamsValtevexCommonServer.IN_PRODUCTION)) {
				LoggerFactory.addLogListener(new GALogListener(conf
						.getString(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_UACode), conf
						.getString(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_DomainName)));
			}
			
		}
	}
	
	/**
	 * Turn Restless errors into servlet errors by registering an exception handler that redirects
	 * after the configured delay unless running locally.
	 */
	public static void turnRestlessErrorsToServletErrors(Restless restless) {
		IConfig conf = Env.get().conf();
		// The handler redirects only when RUN_LOCAL is false. The long delay is cast to int, so
		// 2000 stays 2000 ms.
		restless.addExceptionHandler(new SimpleRestlessExceptionHandler(!conf.getBoolean(ConfParamsValtevexCommonServer.RUN_LOCAL), (int)conf
				.getLong(ConfParamsValtevexCommonServer.error_redirectMs), restless));
	}
	
	/**
	 * Forward web requests to Zallalix
	 */
	public static void forwardWebRequestsToZallalix(Restless restless) {
		// Every request that Restless handles is wrapped in a start call and a finish call on the
		// runtime.
		restless.addRequestListener(new Restless.IRequestListener() {
			
			public void onRequestFinished(IRestlessContext context) {
				ZallalixRuntime.finishRequest();
			}
			
			public void onRequestStarted(IRestlessContext context) {
				ZallalixRuntime.startRequest();
			}
			
		});
	}
	
	public static void configureFromWebXml(IConfig config, ServletConfig servletConfig) {
		log.info("Configure from web.xml");
		// store all web.xml init params into Env.config
		Enumeration<?> en = servletConfig.getInitParameterNames();
		// Each init parameter is copied as a plain string under its own name; this runs last in
		// configure, after the defaults.
		while(en.hasMoreElements()) {
			String name = (String)en.nextElement();
			String value = servletConfig.getInitParameter(name);
			config.set(name, value);
		}
	}
	
	/**
	 * The base task to run before everything else for configuring the app
	 * 
	 */
	public static void configure(Restless restless) {
		// general initialisers
		AppBase.configure();
		XyAssert.enable();
		
		// special initialisers
		IConfig config = Env.get().conf();
		// Runs after AppBase.configure and before the web.xml params are copied in.
		configureDefaults(config);
		
		configureFromWebXml(config, restless.getServletConfig());
	}
	
	private static void configureDefaults(IConfig config) {
		// for gwt
		config.setDefault(ConfParamsValtevexCommonServer.staticPathPrefixes, "/s/", true);
	}
	
}

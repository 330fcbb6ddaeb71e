package com.valtevex.common.server;

import com.valtevex.common.server.services.bilog.IBiLogger;
import com.valtevex.common.server.services.bilog.SonicMetricsBiLogger;

import de.dalsano.p13n.shared.MiniLocale;
import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.time.TimeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.zallalix.base.XId;
import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.IResolver;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;
import org.zallalix.conf.annotations.RequireConf;

public class ConfParamsValtevexCommonServer implements IConfigProvider {
	
	@ConfDoc("The default modelId for the user model")
	@ConfType(XId.class)
	public static final String MODEL_ID_USER = "modelIdUser";
	
	// deployment-specific parameters for error handling
	
	/**
	 * Whether server-side logging is enabled. Expects 'true' or 'false'.
	 */
	@ConfType(boolean.class)
	public static final String ServerSideLogging = "log-serverSideLogging";
	
	@ConfDoc("Google Analytics UA code to log warn/error events")
	@ConfType(String.class)
	public static final String ServerSideLogging_GoogleAnalytics_UACode = "log-serverSideLogging_GoogleAnalytics_UACode";
	
	@ConfType(String.class)
	@ConfDoc("Domain name for Google Analytics for which to log server-side errors/warnings")
	public static final String ServerSideLogging_GoogleAnalytics_DomainName = "log-serverSideLogging_GoogleAnalytics_DomainName";
	
	@ConfDoc("When to redirect if an error occurs, time in milliseconds")
	@ConfType(long.class)
	public static final String error_redirectMs = "error_redirectMs";
	
	@ConfDoc("ga tracker id for backend stats")
	@ConfType(String.class)
	public static final String ga_backend_uacode = "ga_backend_uacode";
	
	@ConfDoc("ga tracker for user behaviour in the BiLogger that gets exported to CXO")
	@ConfType(String.class)
	public static final String ga_userstats_uacode = "ga_userstats_uacode";
	
	@ConfType(boolean.class)
	@ConfDoc("If true, we run in production and skip a number of slow internal checks, but do run more security things.")
	public static final String IN_PRODUCTION = "inProduction";
	
	@ConfDoc("TODO @@ document")
	public static final String INSTANCE_CACHE = "instanceCache";
	
	@ConfType(Personalisation.class)
	@ConfDoc("TODO @@ document")
	public static final String P13N = "p13n";
	
	@ConfDoc("TODO @@ document")
	public static final String p13nMessagePrefixedUsedOnlyOnServer = "p13nMessagePrefixedUsedOnlyOnServer";
	
	@ConfType(String.class)
	@ConfDoc("TODO @@ document")
	public static final String pageMessagePackage = "pageMessagePackage";
	
	@ConfType(boolean.class)
	@ConfDoc("TODO @@ document")
	public static final String RUN_LOCAL = "runLocal";
	
	@ConfType(String[].class)
	@ConfDoc("TODO @@ document")
	public static final String staticPathPrefixes = "staticPathPrefixes";
	
	@ConfDoc("Should match the GWT module names as defined in pom.xml")
	@ConfType(String[].class)
	public static final String gwtModuleNames = "gwtModuleNames";
	
	/**
	 * @return a new Personalisation object with some defaults that can be overridden later on by the
	 *         app.
	 */
	private static final Personalisation createDefaultP13n() {
		// here is only the default cet tz
		DateTimeZone tzBerlin = DateTimeZone.forID("Europe/Berlin");
		// larger when tz is east of gmt (cet +1)
		long offsetMillis = tzBerlin.getOffset(TimeProvider.getCurrentTimeInMillis());
		int offsetHours = (int)(offsetMillis / 1000 / 60 / 60);
		return new Personalisation(MiniLocale.De_DE, offsetHours);
	}
	
	public void configure(IConfig conf) {
		configureDefaults(conf);
		
		// default p13n maybe add more to that
		conf.setDefault(ConfParamsValtevexCommonServer.P13N, ConfParamsValtevexCommonServer.createDefaultP13n(), true);
		
		// default in production at this low level (changed later by configureExplicit)
		conf.setDefault(ConfParamsValtevexCommonServer.IN_PRODUCTION, true, true);
		
		// backend -> bi logging
		conf.setInstance(IBiLogger.class, new SonicMetricsBiLogger());
		conf.setResolver(IBiLogger.class, new IResolver<IBiLogger>() {
			public boolean canResolve() {
				return true;
			}
			
			@Override
			public IBiLogger resolve() {
				return new SonicMetricsBiLogger();
			}
		});
	}
	
	public void configureDefaults(IConfig conf) {
		conf.setDefault("app.version", "2012-02-12", true);
		conf.setDefault("ga.domain_name", "www.example", true);
		
		conf.setDefault(ConfParamsValtevexCommonServer.ServerSideLogging, false, true);
		conf.setDefault(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_UACode, "GA_SERVERSIDE_LOGGING_UA_CODE", true);
		conf.setDefault(ConfParamsValtevexCommonServer.ServerSideLogging_GoogleAnalytics_DomainName, "staging.example",
				true);
	}
	
	/**
	 * Sets the explicit configuration values.
	 * 
	 * @param conf
	 *            the config to write to
	 */
	@RequireConf(ConfParamsValtevexCommonServer.IN_PRODUCTION)
	public void configureExplicit(IConfig conf) {
		// not in production
		conf.set(ConfParamsValtevexCommonServer.IN_PRODUCTION, false);
		
		conf.set(ConfParamsValtevexCommonServer.error_redirectMs, 2000L);
		// System will think the app runs locally unless unset
		conf.setBoolean(ConfParamsValtevexCommonServer.RUN_LOCAL, true);
		
		conf.setDefault(ConfParamsValtevexCommonServer.error_redirectMs, conf
				.getBoolean(ConfParamsValtevexCommonServer.IN_PRODUCTION) ? 3000L : 60000L, true);
		
		// demo value
		conf.set("ga_serversideapp_uacode", "123");
		
		// demo value
		conf.set("serversidefavr_app_valtevex_com", "example.com");
		
		conf.setStrings("gwtModuleNames", new String[] { "browserapp", "gwt" });
		
		// config from GA setup for tracking
		conf.set("ga_backend_uacode", "GA_BACKEND_UA_CODE");
		conf.set("ga_userstats_uacode", "GA_USERSTATS_UA_CODE");
		
		// config default parts of URI where the browser is allowed to cache stuff under that path.
		ArrayList<String> staticPathPrefixes = new ArrayList<String>();
		staticPathPrefixes.addAll(Arrays.asList(new String[] { "/s/" }));
		// one static path prefix per gwt module
		Set<String> gwtModuleNames = conf.getStringSet("gwtModuleNames");
		for(String s : gwtModuleNames)
			staticPathPrefixes.add("/" + s + "/");
		conf.setStrings("staticPathPrefixes", staticPathPrefixes.toArray(new String[0]));
	}
	
}

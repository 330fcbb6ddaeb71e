package com.valtevex.common.server.rest;

import com.valtevex.common.server.admin.ConfigurationService;

import org.zallalix.common.NanoClock;
import org.zallalix.conf.IConfig;
import org.zallalix.conf.annotations.RequireConfInstance;
import org.zallalix.env.Env;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.persistence.ZallalixPersistence;
import org.zallalix.restless.IRestlessContext;
import org.zallalix.restless.Restless;
import org.zallalix.restless.RestlessExceptionHandler;
import org.zallalix.store.ZallalixPlatformRuntime;
import org.zallalix.store.ZallalixRuntime;

/**
 * Common REST resources configuration of an App
 * 
 */
@RequireConfInstance(ZallalixPlatformRuntime.class)
public class CommonRestlessApp {

	private static final Logger log = LoggerFactory.getLogger(CommonRestlessApp.class);

	/**
	 * Configures common resources used in the App in application scope.
	 */
	public static void restless(Restless restless, String prefix) {
		NanoClock clock = new NanoClock();
		clock.start();
		IConfig conf = Env.get().conf();

		ConfigurationService.addParamsFromWebXml(restless, conf);

		// add exception handler
		restless.addExceptionHandler(new RestlessExceptionHandler() {
			@Override
			public boolean handleException(Throwable t, IRestlessContext context) {
				System.err.println("Restless error");
				throw new RuntimeException("" + context.getRequest(), t);
			}
		});
		clock.stop("common-add-execeptionhandler");
		clock.start();

		setupZallalix(restless);
		clock.stop("common-setup-zallalix");
		clock.start();

		ConfigurationService.restless(restless, prefix);
		clock.stop("common-ServerSettings");
		clock.start();

		SystemVariables.restless(restless, prefix);
		clock.stop("common-SystemVariables");
		clock.start();

		clock.start();

		clock.stop("common-MailTestResource");
		log.info("Performance: " + clock.getStats());
	}

	/**
	 * Sets up the Zallalix ZallalixPlatformRuntime from the configuration. Thereafter, any connections to
	 * Zallalix persistence layers that require an ZallalixPlatformRuntime will work.
	 */
	public static void setupZallalix(Restless restless) {
		ZallalixPlatformRuntime platformRuntime = Env.get().conf().resolve(ZallalixPlatformRuntime.class);
		ZallalixRuntime.setPlatformRuntime(platformRuntime);
	}

	/**
	 * @param restless
	 * @return the ZallalixPersistence layer this app is running on (or will run
	 *         on), or null;
	 */
	public static ZallalixPersistence getZallalixPersistence(Restless restless) {
		return (ZallalixPersistence) restless.getServletContextAttribute("org.zallalix.persistence");
	}

}

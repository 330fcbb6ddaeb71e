package com.valtevex.common.server.local;

import com.google.inject.Guice;
import com.sonicmetrics.core.shared.ISonicDB;
import com.sonicmetrics.core.shared.impl.memory.SonicMemoryDB;
import com.valtevex.common.server.DynamicContentApp;
import com.valtevex.common.server.LazyDynamicContentApp;
import com.valtevex.common.server.mail.MailHandlerServlet;
import com.valtevex.common.server.rest.CommonAdminDashboardResource;
import com.valtevex.common.server.rest.CommonRestlessApp;
import com.valtevex.common.server.rest.DereferrerResource;
import com.valtevex.common.server.rest.ErrorTestResource;
import com.valtevex.common.server.services.Factory;
import com.valtevex.common.server.services.LoggingMessageBus;
import com.valtevex.common.server.services.ServerMessageSender;
import com.valtevex.common.server.services.crashreport.ClientErrorResource;
import com.valtevex.common.server.services.crashreport.CrashReportUserDb;
import com.valtevex.common.server.services.crashreport.ISendErrorMailService;
import com.valtevex.common.server.services.crashreport.LoggingErrorMailService;
import com.valtevex.common.shared.services.ICrashReportUserDb;
import com.valtevex.common.shared.services.IMessageBus;

import java.net.URL;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.zallalix.conf.IConfig;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.restless.Restless;
import org.zallalix.store.ZallalixPlatformRuntime;

/**
 * An embedded Jetty on the user's machine: the Restless servlet with the given apps, the mail
 * handler at /_ah/mail/*, static files under /s/ (WebJars and the classpath folder "s"), the
 * servlet "default" for requests Restless delegates, and a {@link ShutdownServer} that stops it.
 */
public class LocalServer {

	private static final Logger log = LoggerFactory.getLogger(LocalServer.class);

	/**
	 * The Restless apps of the common server routes, in the order they register; the exception
	 * handler registered first is asked first.
	 */
	public static final Class<?>[] COMMON_APPS = { DynamicContentApp.class, CommonRestlessApp.class,
			LazyDynamicContentApp.class, CommonAdminDashboardResource.class, DereferrerResource.class,
			ErrorTestResource.class, ClientErrorResource.class };

	/** held here, as java.util.logging keeps its loggers weakly and would forget the level */
	private static final java.util.logging.Logger MAIL_LOG = java.util.logging.Logger.getLogger(MailHandlerServlet.class
			.getName());

	/** where the WebJars keep their files in their jars */
	private static final String WEBJARS = "META-INF/resources/webjars";

	private final Server jetty;

	private final ServerConnector connector;

	private final ShutdownServer shutdownServer;

	/**
	 * Binds the services of a server without mail transport or cluster: an in-memory event store,
	 * error mails and messages written to the log, the crash report user data, the platform runtime.
	 * Incoming mails are logged part by part.
	 */
	public static void bindLocalServices(IConfig conf) {
		conf.setInstance(ISonicDB.class, new SonicMemoryDB());
		conf.setInstance(ISendErrorMailService.class, new LoggingErrorMailService());
		conf.setInstance(ICrashReportUserDb.class, new CrashReportUserDb());
		conf.setInstance(ZallalixPlatformRuntime.class, new LocalPlatformRuntime(conf));
		Factory.setInjector(Guice.createInjector(binder -> binder.bind(IMessageBus.class).to(LoggingMessageBus.class)));
		conf.setResolver(ServerMessageSender.class, Factory::getMike);
		// the parts of incoming mails are logged at debug level
		if (MAIL_LOG.getLevel() != Level.FINE) {
			ConsoleHandler handler = new ConsoleHandler();
			handler.setLevel(Level.FINE);
			MAIL_LOG.setLevel(Level.FINE);
			MAIL_LOG.addHandler(handler);
			MAIL_LOG.setUseParentHandlers(false);
		}
	}

	/**
	 * Starts Jetty and the shutdown server; port 0 picks a free port.
	 * 
	 * @param appClassNames classes with a static restless(Restless, String)
	 */
	public LocalServer(String host, int port, int shutdownPort, List<String> appClassNames) throws Exception {
		this.jetty = new Server();
		this.connector = new ServerConnector(this.jetty);
		this.connector.setHost(host);
		this.connector.setPort(port);
		this.jetty.addConnector(this.connector);

		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		ServletHolder restless = new ServletHolder("restless", Restless.class);
		restless.setInitParameter(Restless.INIT_PARAM_APPS, String.join(",", appClassNames));
		restless.setInitOrder(1);
		context.addServlet(restless, "/*");
		context.addServlet(new ServletHolder("mail", MailHandlerServlet.class), "/_ah/mail/*");
		ServletHolder statics = new ServletHolder("static", new StaticServlet());
		statics.setInitParameter("dirAllowed", "false");
		context.addServlet(statics, "/s/*");
		context.addServlet(new ServletHolder("default", DefaultServlet.class), "/");
		this.jetty.setHandler(context);
		try {
			this.jetty.start();
			this.shutdownServer = new ShutdownServer(shutdownPort, this::stop);
		} catch (Exception e) {
			// a port in use: Jetty's threads would keep the JVM alive
			stop();
			throw e;
		}
	}

	/** @return the base URL, ending in a slash */
	public String getUrl() {
		return "http://" + this.connector.getHost() + ":" + getPort() + "/";
	}

	public int getPort() {
		return this.connector.getLocalPort();
	}

	public int getShutdownPort() {
		return this.shutdownServer.getPort();
	}

	public boolean isStopped() {
		return this.jetty.isStopped();
	}

	/** waits until Jetty has stopped */
	public void join() throws InterruptedException {
		this.jetty.join();
	}

	/** Stops Jetty; the stop command of the shutdown server does the same. */
	public void stop() {
		try {
			this.jetty.stop();
		} catch (Exception e) {
			log.error("Could not stop Jetty", e);
		}
	}

	/**
	 * Serves /s/NAME/VERSION/FILE from the WebJars on the classpath and /s/FILE from the classpath
	 * folder "s".
	 */
	private static class StaticServlet extends DefaultServlet {

		private static final long serialVersionUID = 1L;

		@Override
		public Resource getResource(String pathInContext) {
			// Jetty hands in a canonical path, so it cannot climb out of "/s/"
			if (!pathInContext.startsWith("/s/")) {
				return null;
			}
			String path = pathInContext.substring("/s/".length());
			ClassLoader cl = LocalServer.class.getClassLoader();
			URL url = cl.getResource(WEBJARS + "/" + path);
			if (url == null) {
				url = cl.getResource("s/" + path);
			}
			return url == null ? null : Resource.newResource(url);
		}
	}

}

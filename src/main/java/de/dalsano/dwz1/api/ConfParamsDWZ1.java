/*
 * Builds the default configuration for the dwz1 application. Several library configuration
 * providers fill the given config first, and setLocalDefaults runs last, so the application's own
 * settings are applied after theirs.
 */
package de.dalsano.dwz1.api;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;
import com.valtevex.common.server.local.ConfParamsValtevexCommonServerLocal;
import com.valtevex.common.shared.ConfParamsValtevexCommonShared;

import de.dalsano.dwz1.DWZ;
import de.dalsano.dwzmodel.api.ConfParamsDwzModel;
import de.dalsano.dwzmodel.wiki.InterwikiSchemeHandler;
import de.dalsano.kfacet.impl.wiki.spi.IEntity2Href;
import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.jetty.ConfParamsJetty;

public class ConfParamsDWZ1 implements IConfigProvider {

	public void configureDefaults(IConfig conf) {
		new ConfParamsDwzModel().configureDefaults(conf);
		new ConfParamsValtevexCommonServerLocal().configureDefaults(conf);
		new ConfParamsValtevexCommonShared().configureDefaults(conf);
		new ConfParamsValtevexCommonServer().configureExplicit(conf);
		new ConfParamsJetty().configureDefaults(conf);
		setLocalDefaults(conf);
	}

	/**
	 * Switches on local running, sets which URL prefixes count as static resources, the package
	 * for page messages, the artifact id and version, and registers the objects used to link
	 * entities and to handle wiki schemes.
	 */
	private static void setLocalDefaults(IConfig conf) {
		conf.set("runLocal", true);
		conf.setStrings("staticPathPrefixes", new String[] { "/s/", "/gwt/" });
		conf.set("log-serverSideLogging", false);
		conf.setStrings("pageMessagePackage", new String[] { "de.dalsano.mybase.web.messages" });
		conf.set("appArtifactId", "dwz1");
		conf.set("appMavenVersion", "0.1.0-SNAPSHOT");

		// delegate unhandled requests to the default servlet
		conf.setBoolean("delegateUnhandledRequestsToDefaultServlet", true);

		conf.setBoolean("cssTemplateCompiler", false);
		conf.setBoolean("gwtI18nBundleWriter", false);

		// The config hands out this DWZ-built instance wherever an IEntity2Href is asked for.
		conf.setInstance(IEntity2Href.class, DWZ.createEntity2Href());
		
		// Installs the interwiki handler as the default scheme handler for the wiki namespace
		// registry.
		conf.setDefault(WikiNamespaceRegistry.ISchemeHandler.class, new InterwikiSchemeHandler(), true);
	}

}

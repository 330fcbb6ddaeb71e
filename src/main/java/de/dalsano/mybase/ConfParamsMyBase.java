/*
 * Declares configuration defaults for this module: the dirty-inference flag starts as true, and
 * the scheme-handler slot starts with a placeholder handler from the namespace registry.
 */
package de.dalsano.mybase;

import de.dalsano.mybase.model.names.WikiNamespaceRegistry;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

public class ConfParamsMyBase implements IConfigProvider {

	@ConfDoc("if this feature is on, inference is no longer triggered automatically")
	@ConfType(Boolean.class)
	public static final String USE_DIRTY_INFERENCE = "useDirtyInference";

	@Override
	public void configureDefaults(IConfig conf) {
		conf.setDefault(USE_DIRTY_INFERENCE, true, true);

		// The default is keyed by the handler interface's class, not by a string name like the
		// flag above.
		conf.setDefault(WikiNamespaceRegistry.ISchemeHandler.class, new WikiNamespaceRegistry.DummySchemeHandler(),
				true);
	}

}

/*
 * Registers the default for one boolean configuration key that switches on a local log file for
 * each pipe in the stack.
 */
package de.dalsano.tokenpipe;

import org.zallalix.conf.IConfig;
import org.zallalix.conf.IConfigProvider;
import org.zallalix.conf.annotations.ConfDoc;
import org.zallalix.conf.annotations.ConfType;

@SuppressWarnings("unused")
public class ConfParamsTokenPipe implements IConfigProvider {
	
	@ConfDoc("Sandbox generates a local log file for each TokenPipe in the stack")
	@ConfType(Boolean.class)
	public final static String TokenSandbox = "parser-tokenSandbox";

	@Override
	public void configureDefaults(IConfig conf) {
		// The default is stored as the string "false", so the sandbox stays off unless it is set
		// elsewhere.
		conf.setDefault(TokenSandbox, "false", true);
	}

	
}

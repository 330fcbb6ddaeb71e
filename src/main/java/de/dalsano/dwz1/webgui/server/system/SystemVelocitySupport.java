/*
 * Holds a command and a parameter string, both fixed at construction, plus a success flag that
 * callers can change. Getters return all three, and isSuccess reports false until setSuccess
 * stores true.
 */
package de.dalsano.dwz1.webgui.server.system;

import de.dalsano.dwz1.webgui.DwzBaseVelocitySupport;
import de.dalsano.dwz1.webgui.Router;
import de.dalsano.p13n.shared.Personalisation;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class SystemVelocitySupport extends DwzBaseVelocitySupport {

	@SuppressWarnings("unused")
	private static final Logger log = LoggerFactory.getLogger(SystemVelocitySupport.class);

	private final String param;

	private final String command;

	/**
	 * Starts false; only setSuccess changes it.
	 */
	private boolean success;

	public String getParam() {
		return this.param;
	}

	public String getCommand() {
		return this.command;
	}

	public boolean isSuccess() {
		return this.success;
	}

	/**
	 * command and param are stored as given, null included, and the getters return them unchanged.
	 */
	public SystemVelocitySupport(SystemResource systemResource, Personalisation p13n, String[] messagePackages, String requestId, Router router, boolean interpretMarkdown,
			String command, String param) {
		// The base constructor always gets the literal strings "system" and "index" and false. Of
		// the arguments, only p13n, messagePackages and requestId are passed on.
		super(p13n, messagePackages, requestId, "system", "index", false);
		this.param = param;
		this.command = command;
	}

	/**
	 * The last call wins, because no other code writes the field.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
}

package com.valtevex.common.server.util;

import de.dalsano.p13n.shared.Personalisation;
import de.dalsano.p13n.shared.PersonalisedMessageBundle;
import de.dalsano.velocity.AbstractVelocitySupport;
import de.dalsano.velocity.IVelocitySupport;

import org.zallalix.annotations.Template;
import org.zallalix.store.ZallalixRuntime;

/**
 * Base {@link IVelocitySupport} with access to a {@link Personalisation}, the
 * message packages and the request id.
 * 
 * This is just base information. You can use {@link BasePageVelocitySupport} and hold a reference
 * to it in you an own PageTemplateBean where you can add all supported data.
 */
public class BasePageVelocitySupport extends AbstractVelocitySupport implements IVelocitySupport {

	private final String[] messagePackages;
	private final String requestId;
	private final boolean interpretMarkdown;

	/**
	 * Stays null until setPersonalisedMessageBundle is called.
	 */
	protected PersonalisedMessageBundle personalisedMessageBundle;

	public BasePageVelocitySupport(Personalisation p13n, String[] messagePackages, String requestId, boolean interpretMarkdown) {
		super(p13n);
		this.messagePackages = messagePackages;
		this.requestId = requestId;
		this.interpretMarkdown = interpretMarkdown;
	}

	@Override
	public Object getDataForContext() {
		// Templates see this object itself, so every public getter here is reachable from a
		// template.
		return this;
	}

	@Override
	public Object getDebugDataForContext() {
		// This support exposes no debug data.
		return null;
	}

	public Personalisation getPersonalisation() {
		// This is the Personalisation passed to the constructor and held by the superclass.
		return p13n;
	}

	@Override
	public String[] getMessagePackages() {
		return this.messagePackages;
	}

	@Template("requestId for tracking/debugging")
	public String getRequestId() {
		return this.requestId;
	}

	@Template("Zallalix instance ID")
	public String getInstanceId() {
		// This comes from the runtime and is not stored in this object.
		return ZallalixRuntime.getInstanceId();
	}

	/**
	 * @return true if content should be interpreted as markdown
	 */
	public boolean interpretMarkdown() {
		return this.interpretMarkdown;
	}

	public void setPersonalisedMessageBundle(PersonalisedMessageBundle pmb) {
		this.personalisedMessageBundle = pmb;
	}

}

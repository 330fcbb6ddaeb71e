package de.dalsano.velocity;

import de.dalsano.p13n.shared.Personalisation;

/**
 * An {@link IVelocitySupport} for a {@link Personalisation}, without debug data.
 */
public abstract class AbstractVelocitySupport implements IVelocitySupport {

	protected final Personalisation p13n;

	public AbstractVelocitySupport(Personalisation p13n) {
		this.p13n = p13n;
	}

	@Override
	public Object getDebugDataForContext() {
		return null;
	}

}
